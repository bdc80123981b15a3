/*
 * Lists the notes posted for one Bible chapter, paged from the server under three tabs, and lets a
 * logged-in user write, like and open them. initWidget reads the book and chapter from the intent,
 * wires the list and builds the input dialog, then calls loadIdeaCount. When the counts arrive,
 * loadIdeaCount fills the tab labels, picks the starting tab and makes the first loadIdeas call.
 * pageOffset and pageSize are shared by refresh, load-more, tab switches, submission and the
 * results of child screens. Verses picked on the choice screen come back through onActivityResult,
 * and buildQuoteList groups them into runs of consecutive verses.
 */
package com.calmenia.biblevip.idea.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.bible.IdeaListAdapter;
import com.calmenia.biblevip.bible.IdeaQuoteAdapter;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.IdeaNumDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaNumResponse;
import com.calmenia.httplib.resp.IdeaResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 圣经某一章的所有笔记
@ContentView(R.layout.activity_idea_list)
public class IdeaListActivity extends BaseTranslateActivity {
    /**
     * Pull-to-refresh list with a load-more footer; it shows ideaAdapter through wrapperAdapter.
     */
    @ViewInject(R.id.idea_list)
    public LRecyclerView ideaListView;
    @ViewInject(R.id.write_idea)
    public TextView writeIdeaView;
    @ViewInject(R.id.my_idea)
    public TextView myIdeaView;
    @ViewInject(R.id.my_line)
    public View myLineView;
    @ViewInject(R.id.suggest_idea)
    public TextView suggestIdeaView;
    @ViewInject(R.id.all_idea)
    public TextView allIdeaView;
    /**
     * Count of items already loaded for the current tab, sent as the start offset of the next
     * page. It is reset to 0 on refresh and tab switch, and lowered by one when a child screen
     * reports a deleted item, so the next page does not skip an entry.
     */
    public int pageOffset = 0;
    /**
     * Page size requested, starting at 30. After each response it holds the number of items
     * actually returned, or 0 on error. onLoadMore stops when this is below 30: if the second page
     * returns 12 items, pageSize becomes 12 and the next load-more shows the end footer.
     */
    public int pageSize = 30;

    public Gson gson;
    public static String extraChapterKey = "extraChapter";
    public static String extraBookKey = "extraBook";

    public int bookId;
    public int chapterId;
    public UserDto userDto;
    public IdeaListAdapter ideaAdapter;
    public LRecyclerViewAdapter wrapperAdapter;
    public IdeaQuoteAdapter quoteAdapter;
    /**
     * Verse numbers chosen for quoting. They are kept sorted after each return from the choice
     * screen and sent as a JSON array when an idea is submitted.
     */
    public ArrayList<Integer> selectedVerses = new ArrayList<>();
    public EditText quoteEdit;
    public RecyclerView quoteList;
    public BibleReadDao bibleDao;
    public String bookName;
    /**
     * Adapter position of the last tapped item, read when request 1040 returns; -1 means nothing
     * was tapped.
     */
    public int clickedPosition = -1;
    public String instanceTag = toString();

    /**
     * Uses request code 1044, so the caller receives this screen's result, such as 2001 when it
     * closes for a login.
     */
    public static void launch(Activity activity, int bookId, int chapterId) {
        Intent intent = new Intent(activity, IdeaListActivity.class);
        intent.putExtra(extraChapterKey, chapterId);
        intent.putExtra(extraBookKey, bookId);
        activity.startActivityForResult(intent, 1044);
    }

    @Override
    public void initWidget(Bundle bundle) {
        // judgeUtils is created before the extras check, so it exists even when the screen
        // finishes at once.
        super.initWidget(bundle);
        gson = new Gson();
        bookId = getIntent().getIntExtra(extraBookKey, -1);
        chapterId = getIntent().getIntExtra(extraChapterKey, -1);
        judgeUtils = new JudgeUtils(this);
        // getIntExtra falls back to -1, so a missing book or chapter closes the screen before any
        // list or network setup.
        if (bookId == -1 || chapterId == -1) {
            finish();
            return;
        }
        new FirebaseUtils(this).doLogEvent("page_home_thought");
        // A non-empty user id counts as logged in. Anonymous users get the login prompt text, and
        // the "my" tab and its divider are hidden.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            writeIdeaView.setText(getString(R.string.write_down_idea));
            myIdeaView.setVisibility(View.VISIBLE);
            myLineView.setVisibility(View.VISIBLE);
        } else {
            writeIdeaView.setText(getString(R.string.write_down_idea_unlogin));
            myIdeaView.setVisibility(View.GONE);
            myLineView.setVisibility(View.GONE);
        }
        // Any exception during setup is shown in a confirm dialog instead of closing the activity;
        // the steps after the failing one are not run.
        try {
            // Stored user JSON supplies the nickname, icon and gag flag used when posting and
            // liking.
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            bibleDao = new BibleReadDao();
            bookName = bibleDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId));
            ideaAdapter = new IdeaListAdapter(this);
            wrapperAdapter = new LRecyclerViewAdapter(ideaAdapter);
            ideaListView.setLayoutManager(new LinearLayoutManager(this));
            //添加分割线
            ideaListView.addItemDecoration(new DividerDecoration.Builder(this)
                    .setHeight(R.dimen.image_padding)
                    .setColorResource(R.color.transparent)
                    .build());
            ideaListView.setAdapter(wrapperAdapter);
            ideaListView.setOnRefreshListener(new OnRefreshListener() {
                public void onRefresh() {
                    // Resetting the offset makes the next success clear the adapter before adding
                    // the first page again.
                    pageOffset = 0;
                    pageSize = 30;
                    loadIdeas();
                }
            });
            ideaListView.setFooterViewHint(getString(R.string.list_footer_loading), getString(R.string.list_footer_end), getString(R.string.list_footer_network_error));

            ideaListView.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (pageSize < 30) {
                        ideaListView.setNoMore(true);
                        return;
                    }
                    loadIdeas();
                }
            });
            wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position is remembered so the result handled under request 1040 can
                    // update or remove this entry.
                    clickedPosition = position;
                    IdeaAllDto classicDto = ideaAdapter.getItem2(position);
                    String id = "";
                    // A null item leaves the id empty, and the thought path is still opened.
                    if (classicDto != null) {
                        id = Long.toString(classicDto.getThinkId());
                    }
                    ExchangeWebActivity.launch(IdeaListActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(id), position);
                }
            });

            ideaAdapter.setViewClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(int vid, int position) {
                    switch (vid) {
                        case R.id.idea_avatar://点击头像
                            // Avatar taps open the author's profile and log a profile event tagged
                            // with from=1.
                            PersonPageActivity.launchPersonPage2(IdeaListActivity.this, ideaAdapter.getItem2(position).getUserId());
                            FirebaseUtils firebaseUtils = new FirebaseUtils(IdeaListActivity.this);
                            firebaseUtils.getBundle().putString("from", "1");
                            firebaseUtils.doLogEvent("page_community_profile");
                            break;
                        case R.id.idea_like://点击赞
                            // Liking needs a login; when isLoginAfter returns false nothing is
                            // sent.
                            if (!isLoginAfter()) {
                                return;
                            }
                            // The liked state comes from the locally stored list of liked think
                            // ids, so praiseIdea4 sends the opposite action.
                            boolean liked = PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaAdapter.getItem2(position).getThinkId()));
                            praiseIdea4(position, liked);
                            break;
                    }
                }
            });
            // The list is not requested here; loadIdeaCount starts the first loadIdeas only after
            // the counts arrive.
            initInputDialog();
            loadIdeaCount();
        } catch (Exception e) {
            DialogHelper.showConfirmDialog(this, e.getMessage());
        }
    }

    /**
     * Last counts from the server, null until the first success; an audited post raises the all
     * and my counts locally.
     */
    public IdeaNumDto ideaNumDto = null;

    /**
     * On success it writes each tab label as its string followed by the count. The starting tab is
     * chosen from the selected count: with 8 selected ideas the screen opens on tab 2, with 7 it
     * opens on tab 0.
     */
    public final void loadIdeaCount() {
        UserHttpHelper.getInstace(this).getChapterCountNum(PersonPre.getReadingBibleId(), bookId, chapterId, PersonPre.getUserID(), new BaseHttpCallBack<IdeaNumResponse>(IdeaNumResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns off the progress display for this background request.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, IdeaNumResponse response) {
                ideaNumDto = response.getData();
                allIdeaView.setText(String.format("%s%s", getString(R.string.all), String.valueOf(ideaNumDto.getAcount())));
                suggestIdeaView.setText(String.format("%s%s", getString(R.string.selected), String.valueOf(ideaNumDto.getEcount())));
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    myIdeaView.setText(String.format("%s%s", getString(R.string.my), String.valueOf(ideaNumDto.getMcount())));
                }
                if (ideaNumDto.getEcount() > 7) {
                    tabType = 2;
                } else {
                    tabType = 0;
                }
                updateTabStyles();
                loadIdeas();
            }
        });
    }

    /**
     * Each tab button sets tabType, resets paging to the first page of 30 and reloads. The write
     * button sends result 2001 and finishes when no user is logged in; otherwise it opens the
     * input dialog.
     */
    @Event({R.id.write_idea, R.id.my_idea, R.id.suggest_idea, R.id.close_idea, R.id.all_idea})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_idea:
                finish();
                break;
            case R.id.all_idea:
                tabType = 0;
                pageOffset = 0;
                pageSize = 30;
                updateTabStyles();
                loadIdeas();
                break;
            case R.id.my_idea:
                tabType = 1;
                pageOffset = 0;
                pageSize = 30;
                updateTabStyles();
                loadIdeas();
                break;
            case R.id.suggest_idea:
                tabType = 2;
                pageOffset = 0;
                pageSize = 30;
                updateTabStyles();
                loadIdeas();
                break;
            case R.id.write_idea:
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    setResult(2001);
                    finish();
                    return;
                }
                inputDialog.show();
                // The 100 ms delay lets the dialog show before focus is requested and the keyboard
                // is opened.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quoteEdit.setFocusable(true);
                        quoteEdit.setFocusableInTouchMode(true);
                        quoteEdit.requestFocus();
                        InputMethodUtils.show(IdeaListActivity.this, quoteEdit);
                    }
                }, 100);
                break;
        }
    }

    // 0-全部   1-我的   2-精选
    public int tabType = 0;

    /**
     * The selected state always follows tabType. In dark mode all three labels are set to the dark
     * tab color, then the active one is set to white; in light mode only the selected state
     * changes.
     */
    public final void updateTabStyles() {
        allIdeaView.setSelected(tabType == 0);
        suggestIdeaView.setSelected(tabType == 2);
        myIdeaView.setSelected(tabType == 1);
        if (PersonPre.getDark()) {
            allIdeaView.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_dark));
            suggestIdeaView.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_dark));
            myIdeaView.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_dark));
            switch (tabType) {
                case 0:
                    allIdeaView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;
                case 1:
                    myIdeaView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;
                case 2:
                    suggestIdeaView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;
            }
        }

    }

    public final void loadIdeas() {
        // Requests the page at pageOffset with pageSize items for the current tab and the user id.
        UserHttpHelper.getInstace(this).getChapterIdea(PersonPre.getReadingBibleId(), bookId, chapterId, pageOffset, pageSize, tabType, PersonPre.getUserID(), new BaseHttpCallBack<IdeaResponse>(IdeaResponse.class, this) {
            @Override
            public void onResultError(String errorMsg) {
                super.onResultError(errorMsg);
                // Setting pageSize to 0 on error makes the next load-more show the end footer
                // instead of retrying; refreshComplete ends the refresh or loading indicator.
                pageSize = 0;
                ideaListView.refreshComplete(0);
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object data, IdeaResponse errorResponse) {
                super.onResultFail(data, errorResponse);
                pageSize = 0;
                ideaListView.refreshComplete(0);
            }

            @Override
            public void onResultSuccess(Object data, IdeaResponse response) {
                // A zero offset means a refresh or tab switch, so old items are dropped before the
                // new page is added.
                if (pageOffset == 0) {
                    ideaAdapter.clear();
                }
                // A missing data object or content list is treated as an empty page.
                if (response.getData() == null || response.getData().getContent() == null) {
                    pageSize = 0;
                } else {
                    pageSize = response.getData().getContent().size();
                    // Example: offset 30 with 30 returned gives offset 60 and keeps load-more
                    // going; 5 returned gives offset 35 and pageSize 5, which ends paging.
                    pageOffset += pageSize;
                    ideaAdapter.addAllItems(response.getData().getContent());
                }
                wrapperAdapter.notifyDataSetChanged();
                ideaListView.refreshComplete(0);
            }
        });
    }

    /**
     * Builds the bottom-aligned, full-width input dialog once. Backgrounds and text colors follow
     * the dark-mode setting at build time, so a later theme change does not restyle it.
     */
    public final void initInputDialog() {
        inputDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        inputDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = inputDialog.getWindow().getAttributes();
        params.width = DensityUtil.getScreenWidth();
        inputDialog.getWindow().setAttributes(params);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_idea_input, null);
        view.findViewById(R.id.write_container).setBackgroundResource(PersonPre.getDark() ? R.drawable.idea_back_radius_12_dark : R.drawable.idea_back_radius_12_light);
        view.findViewById(R.id.quote_container).setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_light_back_light);
        view.findViewById(R.id.center_line).setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.line_color_light);
        ((TextView) view.findViewById(R.id.quote_text)).setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        submitView = view.findViewById(R.id.submit_idea);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting is refused within 30 000 ms of the last successful post, whose time
                // submitIdea saves. A post 20 seconds after the previous one only shows the wait
                // tip.
                if ((System.currentTimeMillis() - PersonPre.getLastTime() < 30 * 1000)) {
                    showTipsText(getString(R.string.submit_time_need_over_30));
                    return;
                }
                submitIdea();
            }
        });
        view.findViewById(R.id.add_quote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current selection so the choice screen can show it; the result comes
                // back under request 1018.
                IdeaChoiceActivity.launchActivity(IdeaListActivity.this, bookId, chapterId, selectedVerses);
            }
        });

        quoteEdit = view.findViewById(R.id.quote_write);
        quoteList = view.findViewById(R.id.quote_list);

        quoteEdit.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        quoteEdit.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        quoteAdapter = new IdeaQuoteAdapter(quoteList);
        quoteList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        quoteList.setAdapter(quoteAdapter);
        quoteAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (childView.getId() == R.id.delete_quote) {
                    // removeAll drops every verse in the deleted group from selectedVerses, so the
                    // choice screen will not show them as selected again.
                    selectedVerses.removeAll(quoteAdapter.getItem(position).getVids());
                    quoteAdapter.removeItem(position);
                }
            }
        });

        quoteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Seven or more characters turn the submit label to the accent color. This is only
                // visual; submitIdea still runs its own text check.
                if (s.length() > 6) {
                    submitView.setTextColor(ContextCompat.getColor(IdeaListActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    submitView.setTextColor(ContextCompat.getColor(IdeaListActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });

        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hiding the keyboard after a short delay gives the dialog time to go away first.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(IdeaListActivity.this);
                    }
                }, 100);
            }
        });

        inputDialog.setView(view);
    }

    public AlertDialog inputDialog;
    public TextView submitView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Quote result: the returned list replaces the selection, then it is sorted for
            // buildQuoteList. Null data keeps the current selection.
            case 1018:
                //引用返回
                if (null != data) {
                    selectedVerses.clear();
                    if (null != data.getIntegerArrayListExtra("BIBLE_VIPidea_quote_verses")) {
                        selectedVerses.addAll(data.getIntegerArrayListExtra("BIBLE_VIPidea_quote_verses"));
                    }
                    Collections.sort(selectedVerses);
                    buildQuoteList();
                }
                break;
            case 1067:
                // Result 2001 from the child is passed on to this screen's caller, and this screen
                // finishes.
                if (resultCode == 2001) {
                    setResult(2001);
                    finish();
                    return;
                }
                if (data == null) {
                    return;
                }
                // The returned position of a deleted item is removed, and the offset is lowered to
                // match the server's shorter list.
                int pos = data.getIntExtra("BIBLE_VIPmessage_result", -1);
                if (pos == -1) {
                    return;
                }
                ideaAdapter.removeItem(pos);
                pageOffset--;
                wrapperAdapter.notifyDataSetChanged();
                break;
            case 1040:
                // The result is ignored when no item was tapped.
                if (clickedPosition == -1) {
                    return;
                }
                // 2020 removes the tapped item and lowers the offset. 2006 removes it and leaves
                // the offset unchanged. Any other code replaces the item with the returned
                // IdeaAllDto when one is present.
                if (resultCode == 2020) {
                    ideaAdapter.removeItem(clickedPosition);
                    pageOffset--;
                    wrapperAdapter.notifyDataSetChanged();
                } else if (resultCode == 2006) {
                    ideaAdapter.removeItem(clickedPosition);
                    wrapperAdapter.notifyDataSetChanged();
                } else {
                    if (data == null) {
                        return;
                    }
                    IdeaAllDto dto = (IdeaAllDto) data.getSerializableExtra("BIBLE_VIPidea_all_data");
                    if (dto != null) {
                        ideaAdapter.setItem(dto, clickedPosition);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }

    }

    public JudgeUtils judgeUtils;

    /**
     * Runs the text check, then blocks users whose gag flag is 1, and logs the create event with
     * from=2. It also computes the audit value from the text, and sends level 1 when the identify
     * status is above 2, otherwise 0. Selected verses go as JSON such as [3,4,7], together with
     * the Bible name, book name, nickname and icon.
     */
    public final void submitIdea() {
        if (!judgeUtils.isIdeaWrite(quoteEdit.getText().toString())) {
            return;
        }
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            return;
        }
        FirebaseUtils utils = new FirebaseUtils(IdeaListActivity.this);
        utils.getBundle().putString("from", "2");
        utils.doLogEvent("event_verse_thought_create");
        final int audit = NumSetUtils.getAudit(quoteEdit.getText().toString());
        int level = PersonalPre.getIdentifyStatus() > 2 ? 1 : 0;
        UserHttpHelper.getInstace(this).postIdea(PersonPre.getReadingBibleId(), bookId, chapterId, gson.toJson(selectedVerses), PersonPre.getUserID(), PersonPre.getUserToken(), bibleDao.getBibleName(PersonPre.getReadingBibleId()), bookName, quoteEdit.getText().toString(), userDto.getNickName(), userDto.getIcon(), audit, level, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object data, CommonResponse response) {
                // Saving the time here starts the 30-second wait checked by the submit button.
                PersonPre.saveLastTime(System.currentTimeMillis());
                inputDialog.dismiss();
                // Clears the quoted verses, the quote chips and the text, so the next dialog
                // starts empty.
                selectedVerses.clear();
                quoteAdapter.clear();
                quoteEdit.setText("");
                //是否审核
                if (audit == 1) {
                    showTipsText(getString(R.string.idea_post_success));
                    //重新刷新
                    pageOffset = 0;
                    pageSize = 30;
                    loadIdeas();
                    if (ideaNumDto != null) {
                        ideaNumDto.setAcount(ideaNumDto.getAcount() + 1);
                        ideaNumDto.setMcount(ideaNumDto.getMcount() + 1);
                        allIdeaView.setText(String.format("%s%s", getString(R.string.all), String.valueOf(ideaNumDto.getAcount())));
                        suggestIdeaView.setText(String.format("%s%s", getString(R.string.selected), String.valueOf(ideaNumDto.getEcount())));
                        myIdeaView.setText(String.format("%s%s", getString(R.string.my), String.valueOf(ideaNumDto.getMcount())));
                    }
                } else {
                    showTipsText(getString(R.string.idea_post_success_no_audit));
                }
            }


        });
    }

    /**
     * Sends 0 to remove a like and 1 to add one. On success it updates the stored list of liked
     * ids and sets the item's praiser count from the response data. The item is looked up by
     * position again when the response arrives.
     */
    public final void praiseIdea4(final int position, final boolean liked) {
        UserHttpHelper.getInstace(this).praiseIdea(ideaAdapter.getItem2(position).getThinkId(), liked ? 0 : 1, PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object Object, CommonResponse response) {
                if (liked) {
                    PersonalPre.removeIdeaLike(String.valueOf(ideaAdapter.getItem2(position).getThinkId()));
                } else {
                    PersonalPre.addIdeaLike(String.valueOf(ideaAdapter.getItem2(position).getThinkId()));
                }
                IdeaAllDto dto = ideaAdapter.getItem2(position);
                dto.setPraiserCount(response.getData());
                ideaAdapter.setItem(dto, position);
            }
        });
    }

    /**
     * Splits the sorted selectedVerses into runs of consecutive numbers, each stored as a
     * NoteBibleDto for this book and chapter. For example [3,4,5,9,10] gives [3,4,5] and [9,10]. A
     * duplicate starts a new run, so [3,3,4] gives [3] and [3,4]. An empty selection gives an
     * empty chip list.
     */
    public final void buildQuoteList() {
        List<Integer> pointList = new ArrayList<>();
        List<NoteBibleDto> dtoList = new ArrayList<>();
        for (int i = 0; i < selectedVerses.size(); ++i) {
            if (pointList.isEmpty()) {
                pointList.add(selectedVerses.get(i));
            } else if ((pointList.get(pointList.size() - 1) == selectedVerses.get(i) - 1)) {
                pointList.add(selectedVerses.get(i));
            } else {
                //保存上一组连续经文
                NoteBibleDto bibleDto = new NoteBibleDto();
                bibleDto.setBid(bookId);
                bibleDto.setbName(bookName);
                bibleDto.setCid(chapterId);
                bibleDto.setVids(pointList);
                dtoList.add(bibleDto);
                pointList = new ArrayList<>();
                pointList.add(selectedVerses.get(i));
            }
            // Checked after the branch above, so the final run includes the last verse before it
            // is stored.
            if (i == selectedVerses.size() - 1) {
                //保存最后一组连续经文
                NoteBibleDto bibleDto = new NoteBibleDto();
                bibleDto.setBid(bookId);
                bibleDto.setbName(bookName);
                bibleDto.setCid(chapterId);
                bibleDto.setVids(pointList);
                dtoList.add(bibleDto);
            }
        }

        quoteAdapter.setData(dtoList);
    }
}
