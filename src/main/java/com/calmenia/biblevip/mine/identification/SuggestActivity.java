/*
 * Lets the user pick up to three people, either from a list of suggested references or from a
 * paged search by name, and returns the picks as a JSON array in the result intent. initWidget
 * first builds the list and its wrapping adapter, then calls initHeader to add the search header,
 * then initData to load suggestions. The header listeners, the HTTP callbacks and the adapter
 * share a few fields. The searching flag picks the mode, offset and pageSize form the search
 * paging cursor, chosenPersons holds the picks by user ID, and references caches the suggestions.
 * Clearing the search box restores the cached suggestions without another request.
 */
package com.calmenia.biblevip.mine.identification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdentifyUserDto;
import com.calmenia.httplib.dto.ReferenceDto;
import com.calmenia.httplib.resp.ReferenceResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_find_suggest)
public class SuggestActivity extends BaseBibleActivity {

    @ViewInject(R.id.reference_persons)
    public LRecyclerView referencePersons;
    @ViewInject(R.id.no_person)
    public TextView noPerson;
    @ViewInject(R.id.confirm_choose)
    public TextView confirmChoose;

    /**
     * These two views live in the list header, so they stay null until initHeader runs; the text
     * watcher and the refresh listener read them.
     */
    public ClearableEditTextWithIcon searchEdit;
    public TextView confirmButton;
    public SuggestAdapter suggestAdapter;
    public LRecyclerViewAdapter lRecyclerAdapter;
    public Drawable noPersonDrawable;
    public Gson gson;
    /**
     * Picks are keyed by user ID, so tapping the same person again toggles the pick rather than
     * adding a duplicate. The item click handler keeps the size at three or fewer.
     */
    public Map<String, ReferenceDto> chosenPersons = new HashMap<>();
    /**
     * Copy of the last suggestion list, put back into the adapter when the search box is emptied,
     * so clearing the box does not refetch.
     */
    public List<ReferenceDto> references = new ArrayList<>();

    /**
     * 是否处于搜索推荐
     */
    public boolean searching = false;

    /**
     * Paging cursor for name search: offset counts the rows already received, and pageSize is the
     * request size before a reply and the size of the last reply after it. Every fresh search
     * resets them to 0 and 30. Example: replies of 30 and then 12 rows leave offset 42 and
     * pageSize 12, so the next load-more sees 12 < 30 and stops.
     */
    public int offset = 0;
    public int pageSize = 30;//最大一次拉取30个人

    /**
     * Handles the back arrow and the bottom confirm bar; xUtils binds this private method to both
     * ids through the annotation.
     */
    @Event(value = {R.id.confirm_choose, R.id.activity_back}, type = View.OnClickListener.class)
    private void onClick(View view){
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.confirm_choose:
                // Each pick is copied into an IdentifyUserDto with its icon as the avatar, its
                // nickname and its user ID. The list follows HashMap iteration order, not the
                // order in which people were tapped.
                List<IdentifyUserDto> chosenPersons4send = new ArrayList<>();
                for (String chosenPerson:chosenPersons.keySet()){
                    IdentifyUserDto chosenPer = new IdentifyUserDto();
                    chosenPer.setAvatar(chosenPersons.get(chosenPerson).getIcon());
                    chosenPer.setNickName(chosenPersons.get(chosenPerson).getNickName());
                    chosenPer.setUserId(chosenPersons.get(chosenPerson).getUserId());
                    chosenPersons4send.add(chosenPer);
                }
                Intent intent = new Intent();
                // The picks go back as one JSON array string under this key, together with
                // RESULT_OK.
                intent.putExtra("BIBLE_VIPidentify_user_result", gson.toJson(chosenPersons4send));
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
    /**
     * Builds the search header and wires its listeners. It must run after lRecyclerAdapter exists,
     * because its last step adds the header to that adapter.
     */
    public final void initHeader(){
        // The header is inflated with no parent because it is handed to LRecyclerViewAdapter
        // instead of being attached here; injectSkin then applies the current skin to it.
        @SuppressLint("InflateParams") View headView = LayoutInflater.from(this).inflate(R.layout.header_reference,null);
        SkinManager.getInstance().injectSkin(headView);
        searchEdit = headView.findViewById(R.id.search_edit);
        searchEdit.setIconResource(PersonPre.getDark() ? R.drawable.home_search_default_dark : R.drawable.home_search_default_light);
        searchEdit.setDeleteImage(PersonPre.getDark() ? R.drawable.home_delete_dark : R.drawable.home_delete_light);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key starts a new search from the first page. Returning false
                // leaves the editor's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    offset = 0;
                    pageSize = 30;
                    searchByName(v.getText().toString());
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box leaves search mode: cached suggestions replace the results, the
                // rerun button hides and load-more is switched off. The empty hint shows only if
                // there are no suggestions, and it keeps whatever text was last set on it.
                if (TextUtils.isEmpty(s)){
                    //还原推荐
                    suggestAdapter.replaceData(references);
                    confirmButton.setVisibility(View.GONE);
                    searching = false;
                    referencePersons.setLoadMoreEnabled(false);
                    if (suggestAdapter.isEmpty2()){
                        noPerson.setVisibility(View.VISIBLE);
                    }else {
                        noPerson.setVisibility(View.GONE);
                    }
                }else {
                    // Any non-empty text only shows the rerun button; typing by itself never
                    // starts a search.
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The rerun button stays hidden until text is entered; a click reruns the search from the
        // first page with the current text.
        confirmButton = headView.findViewById(R.id.confirm_button);
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//重新检索
                offset = 0;
                pageSize = 30;
                searchByName(searchEdit.getText().toString());
            }
        });

        lRecyclerAdapter.addHeaderView(headView);
    }

    /**
     * Requests one page of name search using the current offset and pageSize. An empty key returns
     * at once and leaves searching unchanged. Otherwise searching is set before the request, so
     * refresh, load-more and the reply check all treat the screen as being in search mode.
     */
    public final void searchByName(String key){
        if (TextUtils.isEmpty(key)){
            return;
        }
        searching = true;
        UserHttpHelper.getInstace(this).referencesByName(PersonPre.getUserID(), PersonPre.getUserToken(), key, offset, pageSize, new BaseHttpCallBack<ReferenceResponse>(ReferenceResponse.class,this) {
            @Override
            public void onResultSuccess(Object httpTag, ReferenceResponse response) {
                // A reply that arrives after the box was emptied must not replace the suggestions.
                if (!searching){
                    referencePersons.refreshComplete(0);
                    return;
                }
                // An offset of 0 marks a first page, so the old rows, whether suggestions or
                // earlier results, are cleared only once a reply arrives. A failed first page
                // leaves the previous rows on screen.
                if (offset == 0){
                    suggestAdapter.clear();
                }
                // pageSize becomes the size of this reply and offset advances by it. A reply
                // shorter than 30 rows marks the last page for onLoadMore.
                pageSize = response.getData().size();
                offset += pageSize;
                suggestAdapter.addAllItems(response.getData());
                lRecyclerAdapter.notifyDataSetChanged();
                referencePersons.refreshComplete(0);
                // Load-more is turned on after any successful search page, including an empty one.
                referencePersons.setLoadMoreEnabled(true);
                if (suggestAdapter.isEmpty2()){
                    noPerson.setVisibility(View.VISIBLE);
                    noPerson.setText(R.string.can_not_find_person_change_key);
                }else {
                    noPerson.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object httpTag, ReferenceResponse response) {
                super.onResultFail(httpTag, response);
                // Setting pageSize to 0 makes the next load-more treat the search as finished
                // instead of retrying; a pull-to-refresh sets it back to 30.
                pageSize = 0;
                lRecyclerAdapter.notifyDataSetChanged();
                referencePersons.refreshComplete(0);
                if (suggestAdapter.isEmpty2()){
                    noPerson.setVisibility(View.VISIBLE);
                    noPerson.setText(R.string.can_not_find_person_change_key);
                }else {
                    noPerson.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network error ends paging in the same way as a failed reply.
                pageSize = 0;
                lRecyclerAdapter.notifyDataSetChanged();
                referencePersons.refreshComplete(0);
                if (suggestAdapter.isEmpty2()){
                    noPerson.setVisibility(View.VISIBLE);
                    noPerson.setText(R.string.can_not_find_person_change_key);
                }else {
                    noPerson.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the suggested people. On success it refills both the references cache and the adapter,
     * so a later clear of the box restores this same list.
     */
    public final void initData(){
        UserHttpHelper.getInstace(this).findReference(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ReferenceResponse>(ReferenceResponse.class,this) {
            @Override
            public void onResultSuccess(Object httpTag, ReferenceResponse response) {
                references.clear();
                references.addAll(response.getData());
                suggestAdapter.replaceData(response.getData());
                lRecyclerAdapter.notifyDataSetChanged();
                referencePersons.refreshComplete(0);
                if (suggestAdapter.isEmpty2()){
                    noPerson.setVisibility(View.VISIBLE);
                    // An empty suggestion list uses its own empty-state text, not the
                    // can_not_find_person_change_key text that search uses.
                    noPerson.setText(R.string.you_have_not_focus_person);
                }else {
                    noPerson.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object httpTag, ReferenceResponse response) {
                super.onResultFail(httpTag, response);
                // On failure neither the cache nor the rows change; only the refresh indicator
                // stops and the empty hint is updated.
                lRecyclerAdapter.notifyDataSetChanged();
                referencePersons.refreshComplete(0);
                if (suggestAdapter.isEmpty2()){
                    noPerson.setVisibility(View.VISIBLE);
                    noPerson.setText(R.string.you_have_not_focus_person);
                }else {
                    noPerson.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                lRecyclerAdapter.notifyDataSetChanged();
                referencePersons.refreshComplete(0);
                if (suggestAdapter.isEmpty2()){
                    noPerson.setVisibility(View.VISIBLE);
                    noPerson.setText(R.string.you_have_not_focus_person);
                }else {
                    noPerson.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The order of steps matters: the adapter pair must exist before initHeader adds the header to
     * it, and initData runs last so its callbacks find the adapter and views ready.
     */
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        noPersonDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.no_person_default_dark : R.drawable.no_person_default_light);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height before it is placed above the text.
        noPersonDrawable.setBounds(0,0,noPersonDrawable.getMinimumWidth(),noPersonDrawable.getMinimumHeight());
        noPerson.setCompoundDrawables(null,noPersonDrawable,null,null);
        suggestAdapter = new SuggestAdapter();
        lRecyclerAdapter = new LRecyclerViewAdapter(suggestAdapter);
        referencePersons.setLayoutManager(new LinearLayoutManager(this));
        referencePersons.setAdapter(lRecyclerAdapter);
        // Load-more starts off because suggestions are not paged; a successful search page turns
        // it on.
        referencePersons.setLoadMoreEnabled(false);

        referencePersons.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page in whichever mode is active.
                offset = 0;
                pageSize = 30;
                if (searching){
                    //网络检索
                    searchByName(searchEdit.getText().toString());
                }else {
                    //还原推荐
                    initData();
                }
            }
        });
        referencePersons.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (searching){
                    //翻页
                    if (pageSize < 30){//最后一页了
                        if (suggestAdapter.isEmpty2()){
                            referencePersons.setNoMore(false);
                        }else {
                            referencePersons.setNoMore(true);
                        }
                    }else {
                        searchByName(searchEdit.getText().toString());
                    }
                }else {
                    //推荐没有翻页
                }
            }
        });

        lRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap toggles the person: a picked one is removed, otherwise the person is added
                // unless three are already picked, and then the tap is silently ignored. Example:
                // with three picked, tapping a fourth does nothing, while tapping one of the three
                // drops the count to two.
                if (chosenPersons.containsKey(suggestAdapter.getItem2(position).getUserId())){
                    chosenPersons.remove(suggestAdapter.getItem2(position).getUserId());
                }else {
                    if (chosenPersons.size() >= 3){
                        return;
                    }
                    chosenPersons.put(suggestAdapter.getItem2(position).getUserId(),suggestAdapter.getItem2(position));
                }
                if (!chosenPersons.isEmpty()){
                    confirmChoose.setVisibility(View.VISIBLE);
                    // The label shows the count out of three, for example the confirm text
                    // followed by "2/3"; the bar hides when nothing is picked.
                    confirmChoose.setText(getString(R.string.confirm) + chosenPersons.size() + "/3");
                }else {
                    confirmChoose.setVisibility(View.GONE);
                }
                // Both adapters are notified so that the bound rows redraw their select mark from
                // chosenPersons.
                suggestAdapter.notifyDataSetChanged();
                lRecyclerAdapter.notifyDataSetChanged();
            }
        });
        initHeader();
        initData();
    }

    /**
     * Adapter over ReferenceDto rows. It reads selection from the activity's chosenPersons and
     * keeps no selection state of its own.
     */
    public class SuggestAdapter extends BaseAdapter<ReferenceDto>{

        public LayoutInflater inflater;

        public SuggestAdapter() {
            super();
            // context is inherited from BaseAdapter and is used below for colors and for looking
            // up a resource by name.
            context = SuggestActivity.this;
            inflater = LayoutInflater.from(SuggestActivity.this);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder vh = (ViewHolder) holder;
            // data is the row list inherited from BaseAdapter, filled by replaceData, addAllItems
            // and clear.
            GlideHelper.showCircleUserAvatar(data.get(position).getIcon(), vh.avatar);
            vh.nameView.setText(data.get(position).getNickName());
            vh.signView.setText(data.get(position).getSign());
            vh.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            vh.nameView.setTextColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            vh.signView.setTextColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            vh.topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            // In dark mode the mark is always the red hook. In light mode its drawable name is
            // built from "hook_" plus the stored style color and resolved by name at runtime.
            vh.selectPoint.setImageResource(PersonPre.getDark() ? R.drawable.hook_red : UIUtils.getResId(context, "hook_" + PersonPre.getStyleColor()));
            // The first row hides its top divider, so no line is drawn above the first person.
            if (position == 0){
                vh.topLine.setVisibility(View.GONE);
            }else {
                vh.topLine.setVisibility(View.VISIBLE);
            }
            if (chosenPersons.containsKey(data.get(position).getUserId())){
                vh.selectPoint.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                // person is picked.
                vh.selectPoint.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_search_suggest,parent,false);
            return new ViewHolder(v);
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            @ViewInject(R.id.user_avatar)
            public ImageView avatar;
            @ViewInject(R.id.user_name)
            public TextView nameView;
            @ViewInject(R.id.user_sign)
            public TextView signView;
            @ViewInject(R.id.select_point)
            public ImageView selectPoint;
            @ViewInject(R.id.item_back)
            public FrameLayout itemBack;
            @ViewInject(R.id.top_line)
            public View topLine;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                x.view().inject(this,itemView);
            }
        }
    }
}
