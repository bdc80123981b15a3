/*
 * Runs a drill-down picker for country, province, city and district in which each level is a new
 * instance of this activity. initWidget reads a level flag, a parent entity and an optional chosen
 * label from the dataM store, then fetches that level's list; every fetch shares one callback that
 * hands the result to showCities. Tapping a row writes the picked title and the next flag into
 * dataM and either ends the pick or starts the next level for result 2032. When a deeper level
 * returns RESULT_OK, each instance above it also returns RESULT_OK and finishes, so the whole
 * stack closes.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CountryCity;
import com.calmenia.httplib.dto.CountryCityResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_country_city)
public class CountryCityActivity extends BaseBibleActivity {

    @ViewInject(R.id.recyclerView)
    public RecyclerView recyclerView;

    @ViewInject(R.id.layout_chosen)
    public LinearLayout chosen_layout;

    @ViewInject(R.id.tv_chosen)
    public TextView chosen_title;

    /**
     * Read from dataM in initWidget and checked again on each row tap to decide which key the
     * picked title is stored under.
     */
    public String flag;//0国家 1省级 2市级 3区级
    /**
     * Parent row picked at the level above; its id selects which provinces, cities or districts
     * are fetched, so it must be non-null whenever flag is 1, 2 or 3.
     */
    public CountryCity entity;

    public BaseHttpCallBack<CountryCityResponse> countryCityCallBack;
    /**
     * Label of an earlier choice; it is only read and shown at the country level.
     */
    public String chosen;

    @Event(value = {R.id.activity_back})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        chosen_layout.setVisibility(View.GONE);
        // A missing or empty flag means there is no level to load, so the screen closes before
        // anything is fetched.
        flag = (String) dataM.getData("flag");
        if (TextUtils.isEmpty(flag)){
            finish();
            return;
        }
        entity = (CountryCity) dataM.getData("entity");

        // Must run before the switch below, because every fetch passes countryCityCallBack and
        // would otherwise pass null.
        initCallBack();
        switch (flag){
            case "":
                finish();
                break;
            case "0":
                chosen = (String) dataM.getData("chosen");
                if (!TextUtils.isEmpty(chosen)){
                    chosen_title.setText(chosen);
                    chosen_layout.setVisibility(View.VISIBLE);
                }
                getCountrys();
                break;
            case "1":
                getProvinces(entity);
                break;
            case "2":
                getCity(entity);
                break;
            case "3":
                getDistrict(entity);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2032 is the request code used when a row starts the next level; an OK result from a
        // child is passed up so every level in the chain closes.
        if (requestCode == 2032 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    public final void initCallBack(){
        // All four levels share this callback, so any successful response, whatever its level,
        // replaces the list through showCities.
        countryCityCallBack = new BaseHttpCallBack<CountryCityResponse>(CountryCityResponse.class, this){
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CountryCityResponse result) {
                List<CountryCity> list = result.getData();
                showCities(list);
            }
        };
    }

    public final void getCountrys(){
        UserHttpHelper.getInstace(this).getCountry("wdsj_android", countryCityCallBack);
    }

    public final void getProvinces(CountryCity entity){
        // Uses the parent's id; for example, a country row picked at level 0 supplies the id whose
        // provinces are listed here.
        UserHttpHelper.getInstace(this).getProvince("wdsj_android", entity.getId(), countryCityCallBack);
    }

    public final void getDistrict(CountryCity entity){
        UserHttpHelper.getInstace(this).getDistrict("wdsj_android", entity.getId(), countryCityCallBack);
    }

    public final void getCity(CountryCity entity){
        UserHttpHelper.getInstace(this).getCity("wdsj_android", entity.getId(), countryCityCallBack);
    }

    public final void showCities(List<CountryCity> list){
        // A new adapter and layout manager are set on each response rather than updating an
        // existing adapter.
        CountryCityAdapter adapter = new CountryCityAdapter(list);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(CountryCity entity) {
                // At level 0 the country title is stored and the next flag becomes 1; at level 1
                // the province is stored and the next flag becomes 2. A city pick at level 2 ends
                // the flow at once, so no district screen is opened from a row tap.
                switch (flag){
                    case "0":
                        dataM.putData("country", entity.getTitle());
                        dataM.putData("flag", "1");
                        break;
                    case "1":
                        dataM.putData("province", entity.getTitle());
                        dataM.putData("flag", "2");
                        break;
                    case "2":
                        dataM.putData("city", entity.getTitle());
                        setResult(Activity.RESULT_OK);
                        finish();
                        return;
                }
                // A row whose getChild() is 1 ends the pick here with RESULT_OK instead of opening
                // another level.
                if (entity.getChild() == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    return;
                }
                // The next instance reads this entity and the flag written above from dataM in its
                // own initWidget.
                dataM.putData("entity", entity);
                startActivityForResult(new Intent(CountryCityActivity.this, CountryCityActivity.class), 2032);
            }
        });

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The entity was saved as a Gson JSON string, so it is parsed back into a CountryCity
        // here.
        String entity_str = (String) savedInstanceState.getSerializable("entity");
        flag = (String) savedInstanceState.getSerializable("flag");
        chosen = (String) savedInstanceState.getSerializable("chosen");
        entity = new Gson().fromJson(entity_str, CountryCity.class);
        // initWidget reads its flag from dataM rather than from the field, so resetting dataM to
        // flag 0 with an empty chosen label makes the restored screen reload the country list and
        // replace the flag just read from the bundle.
        dataM.putData("chosen", "");
        dataM.putData("flag", "0");

        initWidget(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // CountryCity is stored as a JSON string through Gson, so it goes into the bundle as a
        // String.
        outState.putSerializable("entity",  new Gson().toJson(entity));
        outState.putSerializable("flag", flag);
        outState.putSerializable("chosen", chosen);
    }

    /**
     * Binds CountryCity rows to item_country_city views and reports taps through the listener set
     * by showCities.
     */
    public class CountryCityAdapter extends RecyclerView.Adapter{
        public LayoutInflater inflater;
        public List<CountryCity> cities;
        public OnItemClickListener itemClickListener;

        public CountryCityAdapter(List<CountryCity> list){
            cities = list;
            inflater = LayoutInflater.from(mContext);
        }

        public void setItemClickListener(OnItemClickListener listener){
            itemClickListener = listener;
        }

        @Override
        public int getItemCount() {
            // The list comes straight from the response; a null data list would fail here.
            return cities.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CountryCity entity = cities.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.title.setText(entity.getTitle());
            // A fresh click listener is set on every bind so that a recycled row reports the
            // entity now bound to it; setItemClickListener must have been called first, because
            // the listener is used without a null check.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(entity);
                }
            });

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_country_city, parent, false);
            return new ViewHolder(view);
        }


        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView title;
            public LinearLayout bodyLayout;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_name);
                bodyLayout = itemView.findViewById(R.id.layout_body);
                // Row background, title colour and divider colour follow the dark-mode setting
                // from PersonPre, applied once when the holder is created.
                bodyLayout.setBackgroundColor(ContextCompat.getColor(mContext,
                        PersonPre.getDark() ? R.color.layout_color_dark : R.color.layout_color_light));
                Tools.initTitleColor(mContext, title);
                View line = itemView.findViewById(R.id.line);
                Tools.initLineColo2(mContext, line);
            }
        }

    }

    public interface OnItemClickListener{
        void onItemClick(CountryCity entity);
    }
}
