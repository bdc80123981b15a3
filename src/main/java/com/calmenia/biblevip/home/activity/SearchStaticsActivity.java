package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.SearchStaticDto;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search_statics)
public class SearchStaticsActivity extends BaseBibleActivity {

    /**
     * Intent extra keys read in initWidget for the search text, the bible and the search mode.
     */
    public static String EXTRA_SEARCH = "extraSearch";
    public static String EXTRA_BIBLE = "extraBible";
    public static String EXTRA_MODE = "extraMode";

    @ViewInject(R.id.statics_list)
    public ListView staticsList;

    public BibleReadDao dao;

    public Gson gson;

    public StaticsAdapter adapter;

    public String search;

    public String bible;

    /**
     * Defaults to -1; getIntExtra uses the same value when the caller gave no mode.
     */
    public int mode = -1;


    /**
     * Opens the screen with request code 1065; choosing a row returns RESULT_OK with the book id.
     */
    public static void start(Activity activity, String search, String bible, int mode) {
        Intent intent = new Intent(activity, SearchStaticsActivity.class);
        intent.putExtra(EXTRA_SEARCH, search);
        intent.putExtra(EXTRA_BIBLE, bible);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, 1065);
    }

    @Event({R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;

        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        search = getIntent().getStringExtra(EXTRA_SEARCH);
        bible = getIntent().getStringExtra(EXTRA_BIBLE);
        mode = getIntent().getIntExtra(EXTRA_MODE, -1);
        dao = new BibleReadDao();
        gson = new Gson();
        // Asks the DAO for per-book result rows for this bible, search text and mode; the list is
        // handed to the adapter only after the adapter is attached.
        List<SearchStaticDto> staticDtos = dao.getSearchStaticList(bible, search, mode);
        staticsList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        // The divider drawable follows dark mode, and its height of 0.6dp is converted to pixels
        // for the current screen density.
        staticsList.setDividerHeight(DensityUtil.dip2px(0.6f));
        adapter = new StaticsAdapter();
        staticsList.setAdapter(adapter);
        staticsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller reads the chosen row's book id from "BIBLE_VIPBOOK_RESULT"; the
                // screen then closes.
                intent.putExtra("BIBLE_VIPBOOK_RESULT", adapter.getValue(position).getBid());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        adapter.setList(staticDtos);
    }

    /**
     * List adapter whose rows each show a book name and its result count from one SearchStaticDto.
     */
    public class StaticsAdapter extends BaseListAdapter<SearchStaticDto> {

        public LayoutInflater inflater;

        public StaticsAdapter() {
            // mContext must be set here because getView reads it to resolve colours.
            this.mContext = SearchStaticsActivity.this;
            inflater = LayoutInflater.from(SearchStaticsActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored as the view tag, so injection runs only
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_collection, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bookName.setText(mDataList.get(position).getBn());
            // The count is converted to text, since setText with a bare int would be read as a
            // resource id.
            holder.num.setText(String.valueOf(mDataList.get(position).getCound()));
            // Colours are set on every bind, so reused rows always match the current dark-mode
            // setting.
            holder.bookName.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.num.setTextColor(ContextCompat.getColor(mContext,
                     PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.collection_book)
            public TextView bookName;
            @ViewInject(R.id.collection_num)
            public TextView num;

            public ViewHolder(View view) {
                // xUtils fills the annotated fields from views inside the inflated row.
                x.view().inject(this, view);
            }
        }
    }
}
