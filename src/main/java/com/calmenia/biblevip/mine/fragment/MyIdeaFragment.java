/*
 * Shows the current user's idea entries grouped by bible, one row per bible id with its count,
 * title and image, and opens MyIdeaListActivity for a tapped group. Titles come from a map keyed
 * by bible id, built once from BibleTranslateDataTools; both the click handler and the inner
 * MyIdeaAdapter read it. The whole list is loaded from the server when the fragment is set up and
 * on each pull-to-refresh, with no paging. After the detail screen returns, handleActivityResult
 * either removes the tapped row or reloads. Every load path ends by switching between the list and
 * the empty-state container.
 */
package com.calmenia.biblevip.mine.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.idea.activity.MyIdeaListActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.MyIdeaDto;
import com.calmenia.httplib.resp.MyIdeaResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的感悟
 */
@ContentView(R.layout.fragment_my_idea)
public class MyIdeaFragment extends BaseFragment {


    @ViewInject(R.id.idea_list)
    public LRecyclerView ideaList;

    @ViewInject(R.id.no_idea_container)
    public LinearLayout noIdeaContainer;

    public MyIdeaAdapter ideaAdapter;
    public Gson gson;
    public LRecyclerViewAdapter wrapperAdapter;
    /**
     * Maps bible id to title. initWidget fills it before creating the adapter, so binding never
     * runs ahead of it.
     */
    public Map<String, String> bibleTitles;
    public List<BibleV2ItemDto> bibleItems;
    /**
     * The row tapped most recently, recorded before the detail screen opens and read by
     * handleActivityResult. It is -1 until the first tap.
     */
    public int selectedPosition = -1;


    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        gson = new Gson();
        bibleTitles = new HashMap<>();
        loadBibleTitles();

        ideaAdapter = new MyIdeaAdapter();
        wrapperAdapter = new LRecyclerViewAdapter(ideaAdapter);
        ideaList.setLayoutManager(new LinearLayoutManager(getContext()));
        ideaList.setAdapter(wrapperAdapter);
        // loadIdeas sends no offset or size, so load-more is turned off and pull-to-refresh
        // reloads everything.
        ideaList.setLoadMoreEnabled(false);
        ideaList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadIdeas();
            }
        });
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click for which Tools.isButtonDubleClick500() is true is dropped before
                // selectedPosition changes.
                if(Tools.isButtonDubleClick500()){
                    return;
                }
                selectedPosition = position;
                // Passes the group's bible id, its title (null if the map has no entry) and its
                // idea count.
                MyIdeaListActivity.start(getHostActivity(),
                        ideaAdapter.getItem2(position).getBibleId(),
                        bibleTitles.get(ideaAdapter.getItem2(position).getBibleId()),
                        ideaAdapter.getItem2(position).getCount());
            }
        });
        loadIdeas();
    }

    /**
     * Any exception is printed and swallowed, leaving bibleTitles with whatever entries were added
     * before it; missing ids then look up as null titles.
     */
    public final void loadBibleTitles() {
        try {
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            bibleItems = bibleTranslateDataTools.getAllBibles();
            for (BibleV2ItemDto bibleItem : bibleItems) {
                bibleTitles.put(bibleItem.getId(), bibleItem.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This is not an override of onActivityResult, so it acts only when a caller forwards results.
     * For request 1042, result 2021 removes the row at selectedPosition locally with no server
     * call, and 2006 refetches the whole list. Other codes are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode == 1042){
            if (resultCode == 2021) {
                ideaAdapter.removeItem(selectedPosition);
                wrapperAdapter.notifyDataSetChanged();
                if (ideaAdapter.isEmpty2()) {
                    noIdeaContainer.setVisibility(View.VISIBLE);
                    ideaList.setVisibility(View.GONE);
                } else {
                    noIdeaContainer.setVisibility(View.GONE);
                    ideaList.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == 2006) {
                loadIdeas();
            }
        }
    }

    /**
     * A success with non-null data replaces all rows. Null data, a failure or an error keeps the
     * current rows. Each of the three callbacks then redraws, stops the refresh indicator and
     * shows either the list or the empty container.
     */
    public final void loadIdeas() {
        UserHttpHelper.getInstace(getContext()).myIdea(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<MyIdeaResponse>(MyIdeaResponse.class, getContext()) {
            @Override
            public void onError(Throwable throwable, boolean flag) {
                super.onError(throwable, flag);
                wrapperAdapter.notifyDataSetChanged();
                ideaList.refreshComplete(0);
                if (ideaAdapter.isEmpty2()) {
                    noIdeaContainer.setVisibility(View.VISIBLE);
                    ideaList.setVisibility(View.GONE);
                } else {
                    noIdeaContainer.setVisibility(View.GONE);
                    ideaList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResultFail(Object rawResult, MyIdeaResponse data) {
                super.onResultFail(rawResult, data);
                wrapperAdapter.notifyDataSetChanged();
                ideaList.refreshComplete(0);
                if (ideaAdapter.isEmpty2()) {
                    noIdeaContainer.setVisibility(View.VISIBLE);
                    ideaList.setVisibility(View.GONE);
                } else {
                    noIdeaContainer.setVisibility(View.GONE);
                    ideaList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResultSuccess(Object rawResult, MyIdeaResponse data) {
                if (data.getData() != null) {
                    ideaAdapter.replaceData(data.getData());
                }
                wrapperAdapter.notifyDataSetChanged();
                ideaList.refreshComplete(0);
                if (ideaAdapter.isEmpty2()) {
                    noIdeaContainer.setVisibility(View.VISIBLE);
                    ideaList.setVisibility(View.GONE);
                } else {
                    noIdeaContainer.setVisibility(View.GONE);
                    ideaList.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * An inner class, so it can read the fragment's bibleTitles and call getString.
     */
    public class MyIdeaAdapter extends BaseAdapter<MyIdeaDto> {
        public boolean dark;
        public LayoutInflater inflater;

        public MyIdeaAdapter() {
            context = MyIdeaFragment.this.getContext();
            // The dark setting is read once here, so a theme change shows only when a new adapter
            // is built.
            dark = PersonPre.getDark();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // The count is formatted through idea_num, and the title is looked up by bible id; a
            // missing title is set as null.
            viewHolder.ideaNum.setText(getString(R.string.idea_num, ((MyIdeaDto) data.get(position)).getCount()));

            viewHolder.bibleName.setText(bibleTitles.get(((MyIdeaDto) data.get(position)).getBibleId()));

            // The cover image is chosen by bible id through NumSetUtils and loaded by GlideHelper.
            GlideHelper.showChapterImg(NumSetUtils.getBibleImg(((MyIdeaDto) data.get(position)).getBibleId()), viewHolder.bibleImg);

            viewHolder.ideaNum.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_color_not_dark : R.color.text_color_not_light));

            viewHolder.bibleName.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));

            viewHolder.topLine.setBackgroundResource(dark ? R.drawable.line_color_dark : R.drawable.line_color_light);

            // The top divider is hidden on the first row, so lines appear only between rows.
            if (position == 0) {
                viewHolder.topLine.setVisibility(View.GONE);
            } else {
                viewHolder.topLine.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_my_idea, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.idea_num)
            public TextView ideaNum;

            @ViewInject(R.id.bible_name)
            public TextView bibleName;

            @ViewInject(R.id.bible_img)
            public ImageView bibleImg;

            @ViewInject(R.id.top_line)
            public View topLine;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // xUtils fills the @ViewInject fields from itemView; without this call they stay
                // null.
                x.view().inject(this, itemView);
            }
        }

    }
}
