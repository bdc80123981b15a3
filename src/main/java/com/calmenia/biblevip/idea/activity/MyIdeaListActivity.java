/*
 * Lists the signed-in user's ideas for one Bible in a paged LRecyclerView, with a header card
 * showing the Bible's name, image and idea count. Paging state is shared by initData and the
 * refresh and load-more listeners. initData asks the server for items from offset and advances
 * offset by the number returned. It also stores that number in pageSize, which load-more checks to
 * decide whether another page can exist. Tapping an idea opens its web page, and onActivityResult
 * later removes or replaces the tapped row. The caller gets 2021 when every idea is gone and 2006
 * when rows changed.
 */
package com.calmenia.biblevip.idea.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.idea.adapter.MyIdeaListAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyIdeaListResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_idea_list)
public class MyIdeaListActivity extends BaseBibleActivity {
    /**
     * Written by start and read in initWidget; the two must use the same keys.
     */
    public static String bibleIdExtraKey = "extraBibleId";
    public static String bibleNameExtraKey = "extraBibleName";
    public static String ideaNumExtraKey = "extraIdeaNum";

    @ViewInject(R.id.idea_list)
    public LRecyclerView ideaListView;
    public MyIdeaListAdapter ideaAdapter;
    public LRecyclerViewAdapter wrapAdapter;
    public Gson gson;
    public UserDto userDto;
    public String bibleId;
    public String bibleName;
    public int ideaNum;
    /**
     * offset is how many items have been loaded, and the next request starts there. pageSize
     * starts at 30 and afterwards holds the size of the last page returned.
     */
    public int offset = 0;
    public int pageSize = 30;
    /**
     * Set on each item tap and read back in onActivityResult to find the row to update; -1 until
     * the first tap.
     */
    public int clickedPosition = -1;
    /**
     * Set only when a row is removed after a returned result; the back button and onBackPressed
     * then report 2006.
     */
    public boolean dataChanged = false;

    @Event(value = {R.id.activity_back, R.id.clear})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                if (dataChanged) {
                    setResult(2006);
                }
                finish();
                break;
            case R.id.clear:
                // Clearing needs two nested confirmations; requestClearIdeas runs only when the
                // second dialog is accepted.
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_clear_all_idea), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogHelper.showEasyDialog(MyIdeaListActivity.this, getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestClearIdeas();
                            }
                        });
                    }
                });
                break;
        }
    }

    public static void start(Activity context, String bibleId, String bibleName, int ideaNum) {
        Intent intent = new Intent(context, MyIdeaListActivity.class);
        intent.putExtra(bibleIdExtraKey, bibleId);
        intent.putExtra(bibleNameExtraKey, bibleName);
        intent.putExtra(ideaNumExtraKey, ideaNum);
        // The caller receives this activity's result under request code 1042.
        context.startActivityForResult(intent, 1042);
    }


    public final void addBibleHeader() {
        // Inflated with no parent and added to the wrapping adapter as a header. initWidget calls
        // this before setAdapter, so the header is in place when the list first binds.
        View header = LayoutInflater.from(this).inflate(R.layout.item_my_idea, null);
        TextView bibleNameView = (TextView) header.findViewById(R.id.bible_name);
        TextView ideaNumView = (TextView) header.findViewById(R.id.idea_num);
        ImageView bibleImg = (ImageView) header.findViewById(R.id.bible_img);
        ideaNumView.setText(getString(R.string.idea_num, ideaNum));
        bibleNameView.setText(bibleName);
        GlideHelper.showChapterImg(NumSetUtils.getBibleImg(bibleId), bibleImg);
        // Both text colours follow the dark-mode flag in PersonPre.
        ideaNumView.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        bibleNameView.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        wrapAdapter.addHeaderView(header);
    }

    public final void requestClearIdeas() {
        // Clears every idea for this bibleId. Only a data value of 1 counts as success, returning
        // 2021 and closing; any other value leaves the screen as it was.
        UserHttpHelper.getInstace(this).clearIdea(PersonPre.getUserID(), PersonPre.getUserToken(), bibleId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object call, CommonResponse response) {
                if (response.getData() == 1) {
                    setResult(2021);
                    finish();
                }
            }
        });
    }

    public final void initData() {
        UserHttpHelper.getInstace(this).myIdeaList(PersonPre.getUserID(), PersonPre.getUserToken(), offset, pageSize, bibleId, new BaseHttpCallBack<MyIdeaListResponse>(MyIdeaListResponse.class, this) {
            @Override
            public void onResultSuccess(Object call, MyIdeaListResponse response) {
                // An offset of 0 means a first load or a refresh, so old rows are cleared before
                // the new page is added.
                if (offset == 0) {
                    ideaAdapter.clear();
                }
                if (response.getData() != null) {
                    ideaAdapter.addAllItems(response.getData());
                    // If 30 come back at offset 0, offset becomes 30 and pageSize stays 30, so
                    // load-more fetches again. If 12 come back, pageSize becomes 12, which is
                    // below 30, so the next load-more marks the end.
                    pageSize = response.getData().size();
                    offset = offset + pageSize;
                } else {
                    // Null data, failures and errors all set pageSize to 0, so the next load-more
                    // shows no more and makes no request.
                    pageSize = 0;
                }
                wrapAdapter.notifyDataSetChanged();
                // Every outcome calls refreshComplete, so the refresh or load indicator never
                // stays spinning.
                ideaListView.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object call, MyIdeaListResponse response) {
                super.onResultFail(call, response);
                pageSize = 0;
                wrapAdapter.notifyDataSetChanged();
                ideaListView.refreshComplete(0);
            }

            @Override
            public void onResultError(String requestApi) {
                super.onResultError(requestApi);
                pageSize = 0;
                wrapAdapter.notifyDataSetChanged();
                ideaListView.refreshComplete(0);
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Missing or unreadable stored user JSON falls back to an empty UserDto, so later reads of
        // userDto do not hit null.
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            userDto = new UserDto();
            e.printStackTrace();
        }
        bibleId = getIntent().getStringExtra(bibleIdExtraKey);
        bibleName = getIntent().getStringExtra(bibleNameExtraKey);
        ideaNum = getIntent().getIntExtra(ideaNumExtraKey, 0);
        ideaAdapter = new MyIdeaListAdapter(this);
        wrapAdapter = new LRecyclerViewAdapter(ideaAdapter);
        ideaListView.setLayoutManager(new LinearLayoutManager(this));
        addBibleHeader();
        ideaListView.setAdapter(wrapAdapter);
        ideaListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 30 matches the initial page size, so a page shorter than that ends paging.
                // Setting all footer colours transparent hides the footer.
                if (pageSize < 30) {
                    ideaListView.setFooterViewColor(R.color.transparent, R.color.transparent, R.color.transparent);
                    ideaListView.setNoMore(true);
                } else {
                    initData();
                }
            }
        });
        ideaListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both values makes initData clear the adapter and allows load-more
                // again after the end was reached.
                offset = 0;
                pageSize = 30;
                initData();
            }
        });
        wrapAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickedPosition = position;
                // The tapped item is changed in place to carry the current user's icon, nickname
                // and id.
                IdeaAllDto allDto = ideaAdapter.getItem2(position);
                allDto.setAvatar(userDto.getIcon());
                allDto.setNickName(userDto.getNickName());
                allDto.setUserId(PersonPre.getUserID());
                IdeaAllDto dto = ideaAdapter.getItem2(position);
                String path = dto != null ? Long.toString(dto.getThinkId()) : "";
                // The page URL is exchangeHost plus the thought path built from the item's
                // thinkId; the adapter position is passed along with it.
                ExchangeWebActivity.launch(MyIdeaListActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(path), position);
            }
        });
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1040 are handled; all others are ignored.
        if (requestCode == 1040) {
            switch (resultCode) {
                // The tapped row is removed and offset drops by one so the next page does not skip
                // an item. With 30 loaded and one deleted, offset becomes 29, matching the server
                // list, which is now one shorter. An empty list returns 2021 and closes.
                case 2020:
                    ideaAdapter.removeItem(clickedPosition);
                    offset--;
                    wrapAdapter.notifyDataSetChanged();
                    dataChanged = true;
                    if (ideaAdapter.isEmpty2()) {
                        setResult(2021);
                        finish();
                    }
                    break;
                // The returned idea replaces the tapped row and has its audit status reset to 0.
                case 2006:
                    if (data != null) {
                        IdeaAllDto allDto = (IdeaAllDto) data.getSerializableExtra("BIBLE_VIPidea_all_data");
                        if (allDto != null) {
                            allDto.setAuditStatus(0);
                            ideaAdapter.setItem(allDto, clickedPosition);
                            wrapAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // For any other code the returned idea replaces the row without touching its audit
                // status; a missing extra leaves the row unchanged.
                default:
                    if (data != null) {
                        IdeaAllDto allDto = (IdeaAllDto) data.getSerializableExtra("BIBLE_VIPidea_all_data");
                        if (allDto != null) {
                            ideaAdapter.setItem(allDto, clickedPosition);
                            wrapAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the back button: report 2006 only when a row was removed.
        if (dataChanged) {
            setResult(2006);
        }
        super.onBackPressed();
    }
}
