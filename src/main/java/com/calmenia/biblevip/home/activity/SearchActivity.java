/*
 * Searches the verses of one bible edition within a chosen scope and lets the user pick results to
 * jump to, copy, share, annotate or hand back as note verses. initWidget chooses the bible and
 * wires the edition bar, keyboard and list listeners, then calls initResultList and
 * initSharePopup. performSearch (on submit, scope change or edition change) and searchText (live,
 * while typing) both query BibleReadDao with bibleId, searchScope and the cleaned keyword, and
 * fill searchAdapter. The positions selected in searchAdapter are the shared state that the bottom
 * action bar and the copy, share and jump handlers read. The text shown in bottomText doubles as a
 * mode flag that refreshBottomBar and the input_search button both test.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.adapter.EditionSelectAdapter;
import com.calmenia.biblevip.home.adapter.SearchAdapter;
import com.calmenia.biblevip.home.adapter.SearchHistoryAdapter;
import com.calmenia.biblevip.home.catalog.CatalogCheckActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseDto;
import com.calmenia.httplib.dto.BibleSearchDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseBibleActivity {

    /**
     * The raw text from getEditText() only decides whether a field is empty; the query actually
     * sent to the DAO is always Tools.strReplace of it.
     */
    @ViewInject(R.id.view_search)
    public MySearchEditText searchView;

    /**
     * Used to store the history list as JSON, to send grouped verses to other screens and to parse
     * the saved copy template.
     */
    public Gson gson;
    /**
     * History rows; the history list is persisted through PersonPre as a JSON string array after
     * every change made here.
     */
    public SearchHistoryAdapter historyAdapter;
    /**
     * Result rows plus the selection state that drives the bottom action bar; positions in it are
     * item indexes, not ListView positions.
     */
    public SearchAdapter searchAdapter;
    /**
     * Edition being searched: the launch extra or the reading bible at start, then replaced by
     * edition bar taps or by the fallback id chosen in a can-not-search dialog.
     */
    public String bibleId;

    @ViewInject(R.id.search_history_list)
    public ListView searchHistoryList;
    /**
     * Result list; initResultList adds one header view, so ListView position p maps to adapter
     * index p - 1 and position 0 is the header.
     */
    @ViewInject(R.id.search_list)
    public ListView searchList;


    @ViewInject(R.id.search_under)
    public FrameLayout searchUnder;

    @ViewInject(R.id.search_container)
    public FrameLayout searchContainer;


    @ViewInject(R.id.no_search)
    public LinearLayout noSearch;
    @ViewInject(R.id.all_book_select)
    public FrameLayout allBookSelect;
    @ViewInject(R.id.point_book)
    public TextView pointBook;
    @ViewInject(R.id.point_book_c)
    public FrameLayout pointBookContainer;
    @ViewInject(R.id.old_t)
    public FrameLayout oldTestament;
    @ViewInject(R.id.new_t)
    public FrameLayout newTestament;
    /**
     * The "more search" link inside the result header; shown only for whole-bible or testament
     * scopes that returned results, and opens SearchStaticsActivity.
     */
    public TextView moreSearchText;
    @ViewInject(R.id.jump_search)
    public TextView jumpSearch;
    @ViewInject(R.id.line_search)
    public View lineSearch;
    @ViewInject(R.id.search_choose_container)
    public LinearLayout searchChooseContainer;
    @ViewInject(R.id.choose_all_search)
    public TextView chooseAllSearch;
    @ViewInject(R.id.choose_all_line)
    public View chooseAllLine;

    @ViewInject(R.id.edition_list)
    public RecyclerView editionList;
    /**
     * Horizontal edition bar; its selected id is kept in step with bibleId by the click listener
     * and by loadEditions.
     */
    public EditionSelectAdapter editionAdapter;
    @ViewInject(R.id.layout_select)
    public LinearLayout layoutSelect;
    @ViewInject(R.id.history_container)
    public LinearLayout historyContainer;
    @ViewInject(R.id.search_edition_container)
    public LinearLayout searchEditionContainer;
    /**
     * Every lookup in this page goes through this one instance: search, names, short book names
     * and the isNc check.
     */
    public BibleReadDao bibleReadDao;
    /**
     * Share sheet built once in initSharePopup and shown from the share_search button.
     */
    public PopupWindows sharePopup;
    @ViewInject(R.id.search_book)
    public TextView searchBook;

    /**
     * Live-search flag: when true and the bible is searchable, each text change runs searchText
     * without hiding the keyboard. Restored from and saved to PersonPre.
     */
    public boolean searchInputMode;

    @Event(value = {R.id.activity_back, R.id.layout_select,R.id.search_book,R.id.copy_search,R.id.layout_re_enter,
            R.id.share_search, R.id.delete_mode, R.id.cancel_delete_mode, R.id.cancel_choose_note, R.id.cancel_choose, R.id.search_under_text, R.id.delete_all, R.id.old_t, R.id.new_t,
            R.id.point_book, R.id.all_book_select, R.id.jump_search, R.id.choose_all_search,R.id.check_search,R.id.input_search},
            type = View.OnClickListener.class)
    private void onClick(View v) {
        // When Tools.isButtonDubleClick500() returns true the tap is dropped before any case runs.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            // One button with two jobs. When bottomText is not in input mode it flips the saved
            // "click to jump" preference and shows or hides layoutSelect to match; in input mode
            // it flips live search.
            case R.id.input_search:
                if (!getString(R.string.input_search_now).equals(bottomText.getText().toString())) {
                    if(PersonPre.isBottomClickJump()){
                        PersonPre.saveBottomClickJump(false);
                        layoutSelect.setVisibility(View.GONE);
                    }else{
                        PersonPre.saveBottomClickJump(true);
                        layoutSelect.setVisibility(View.VISIBLE);
                    }
                    inputSearch.setSelected(PersonPre.isBottomClickJump());
                }else {
                    if (searchInputMode) {
                        inputSearch.setSelected(false);
                        searchInputMode = false;
                        PersonPre.saveSearchInput(searchInputMode);
                    } else {
                        inputSearch.setSelected(true);
                        searchInputMode = true;
                        PersonPre.saveSearchInput(searchInputMode);
                        // Turning live search on runs the current text at once, so results appear
                        // without retyping; skipped when the bible can not be searched.
                        if(searchInputMode && !bibleNotSearchable){
                            searchText(searchView.getEditText());
                        }
                    }
                }

                break;
            // Sends every selected result to SearchPageActivity as a "position%verseId" string,
            // kept in the order returned by getSelectedPositions.
            case R.id.check_search:
                ArrayList<String> checkSearchList1 = new ArrayList<>();
                for (int i = 0; i < searchAdapter.getSelectedPositions().size(); i++) {
                    List<Integer> checkPosition1 = searchAdapter.getSelectedPositions();
                    BibleSearchDto bibleSearchDto = searchAdapter.getValue(checkPosition1.get(i));
                    if (bibleSearchDto != null) {
                        // For example, a result with position 12 and verse 5 becomes "12%5".
                        checkSearchList1.add(bibleSearchDto.getPosition() + "%" + bibleSearchDto.getVerseId());
                    }
                }
                SearchPageActivity.launch(this,bibleId,checkSearchList1);
                break;
            // Copies the selected results grouped by their position value, one rendered block per
            // group.
            case R.id.copy_search:
                List<BibleSearchDto> checkSearchList = new ArrayList<>();
                for (Integer integer : searchAdapter.getSelectedPositions()) {
                    BibleSearchDto bibleSearchDto = searchAdapter.getValue(integer);
                    checkSearchList.add(bibleSearchDto);
                }
                // TreeMap keys iterate in ascending order, so the blocks are copied in position
                // order whatever the selection order was.
                Map<Integer, SearchCopyDto>map = new TreeMap<>();
                for (BibleSearchDto s : checkSearchList) {
                    boolean hasKey = false;
                    try{
                        hasKey = map.containsKey(s.getPosition());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    SearchCopyDto copyDto;
                    // The group's lists are copied before appending, so the result replaces the
                    // old lists instead of changing them in place.
                    if(hasKey){
                        copyDto = map.get(s.getPosition());
                        List<Integer> verses = new ArrayList<>(copyDto.getVerses());
                        List<String> contents = new ArrayList<>(copyDto.getContents());
                        contents.add(s.getVerseText());
                        verses.add(s.getVerseId());
                        copyDto.setVerses(verses);
                        copyDto.setContents(contents);
                    }else{
                        copyDto = new SearchCopyDto();
                        List<Integer> verses = new ArrayList<>();
                        verses.add(s.getVerseId());

                        List<String> contents = new ArrayList<>();
                        contents.add(s.getVerseText());
                        copyDto.setBid(s.getBookId());
                        copyDto.setCid(s.getChapterId());
                        copyDto.setBn(s.getBookName());
                        // The short book name is not taken from the search row; it is looked up
                        // for this bibleId and book id.
                        copyDto.setBnm(bibleReadDao.getBookNameMin(bibleId,String.valueOf(s.getBookId())));
                        copyDto.setVerses(verses);
                        copyDto.setContents(contents);
                    }
                    map.put(s.getPosition(),copyDto);
                }

               // Blocks are joined with a newline after each one. For two groups A and B the
               // clipboard gets A + "\n" + B + "\n".
               String copyText = "";
                for(Integer s:map.keySet()){
                    String text = copyText+renderCopyText(map.get(s));
                    copyText = text +"\n";
                }

                Log.e("com.biblevip.tag","onClick: "+copyText);
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(copyText);
                showTipsId(R.string.copy_success);
                break;
            // Ends selection mode outside the launched flow: clears the selection and hides the
            // action row, then gives the bottom bar back to inputIn.
            case R.id.cancel_choose:
                searchAdapter.clearSelection();
                searchChooseContainer.setVisibility(View.GONE);
                cancelChooseNote.setVisibility(View.GONE);
                searchBook.setVisibility(View.GONE);
                lineSearch.setVisibility(View.GONE);
                jumpSearch.setVisibility(View.GONE);

                // inputIn shows only while nothing is selected, and never when the page was opened
                // with a bible id.
                inputIn.setVisibility(View.VISIBLE);
                if(launchedWithBible){
                    inputIn.setVisibility(View.GONE);
                }
                break;
            // The launched-mode counterpart of cancel_choose: it clears the selection but does not
            // touch inputIn, which stays hidden in that mode.
            case R.id.cancel_choose_note:
                searchAdapter.clearSelection();
                cancelChooseNote.setVisibility(View.GONE);
                lineSearch.setVisibility(View.GONE);
                jumpSearch.setVisibility(View.GONE);
                break;
            // Edit mode is entered only when there is history to delete.
            case R.id.delete_mode:
                if (!historyAdapter.isEmpty()) {
                    historyAdapter.setEditMode(true);
                }

                break;
            case R.id.cancel_delete_mode:
                historyAdapter.setEditMode(false);
                break;
            // Both buttons lead to the same confirm dialog. Saving "" makes initResultList take
            // its no-history branch on the next start.
            case R.id.delete_all:
            case R.id.search_under_text:
                DialogHelper.showEasyDialog(this, getString(R.string.confirm_clear_all_history), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        historyAdapter.clear();
                        PersonPre.saveSearchHistory("");
                        searchUnder.setVisibility(View.VISIBLE);
                        searchUnderLabel.setVisibility(View.GONE);
                        searchHistoryList.setVisibility(View.GONE);
                        noSearchResult.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });

                break;
            // Scope is replaced by the OLD_TESTAMENT sentinel, and the selected look of the four
            // scope buttons is set so that exactly one is marked.
            case R.id.old_t:
                searchScope.clear();
                searchScope.add(OLD_TESTAMENT);
                allBookSelect.setSelected(false);
                oldTestament.setSelected(true);
                newTestament.setSelected(false);
                pointBookContainer.setSelected(false);
                // Re-runs the search only when there is text and the results panel is showing;
                // otherwise the new scope waits for the next search.
                if (!TextUtils.isEmpty(searchView.getEditText()) && searchContainer.getVisibility() == View.VISIBLE) {
                    performSearch();
                }
                break;
            case R.id.new_t:
                searchScope.clear();
                searchScope.add(NEW_TESTAMENT);
                allBookSelect.setSelected(false);
                oldTestament.setSelected(false);
                newTestament.setSelected(true);
                pointBookContainer.setSelected(false);
                if (!TextUtils.isEmpty(searchView.getEditText()) && searchContainer.getVisibility() == View.VISIBLE) {
                    performSearch();
                }
                break;
            // Opens the book catalog; the chosen scope comes back through onActivityResult.
            case R.id.point_book:
                SearchCatalogActivity.launchForResult(this, bibleId);
                break;
            // An empty searchScope means the whole bible, for the DAO and for getScopeName and
            // getSearchTypeValue.
            case R.id.all_book_select:
                searchScope.clear();
                allBookSelect.setSelected(true);
                oldTestament.setSelected(false);
                newTestament.setSelected(false);
                pointBookContainer.setSelected(false);
                if (!TextUtils.isEmpty(searchView.getEditText()) && searchContainer.getVisibility() == View.VISIBLE) {
                    performSearch();
                }
                break;
            // The label decides the action: jump_to (set when exactly one result is selected)
            // returns that verse, any other label opens the annotation screen for every selected
            // verse.
            case R.id.jump_search:
                if(jumpSearch.getText().equals(getString(R.string.jump_to))){
                    // Returns the bible, book, chapter and verse of searchAdapter.getLastItem() to
                    // the caller and closes the page.
                    Intent intent = new Intent();
                    //返回至哪一本圣经
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    //返回至哪一本书
                    intent.putExtra("BIBLE_VIPBACK_BOOK_ID", searchAdapter.getLastItem().getBookId());
                    //返回至哪一章
                    intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", searchAdapter.getLastItem().getChapterId());
                    //返回至哪一节
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", searchAdapter.getLastItem().getVerseId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else {
                    // Groups the selected verses by book and chapter, numbering each group by the
                    // order in which it first appears.
                    List<CommonChooseDto> chooseDtos = new ArrayList<>();
                    List<Integer> checkArr = searchAdapter.getSelectedPositions();
                    List<BibleSearchDto>list = searchAdapter.getmDataList();
                    // Trace: picks in book 1 chapter 1 verse 2, book 1 chapter 1 verse 3, then
                    // book 2 chapter 4 verse 1 give group 1 with verses 2 and 3, and group 2 with
                    // verse 1.
                    int curPage = 1;
                    for(Integer i:checkArr){
                        BibleSearchDto bibleSearchDto = list.get(i);
                        CommonChooseDto commonChooseDto = new CommonChooseDto();
                        commonChooseDto.setBid(bibleSearchDto.getBookId());
                        commonChooseDto.setCid(bibleSearchDto.getChapterId());
                        ArrayList<Integer>vs = new ArrayList<>();
                        vs.add(bibleSearchDto.getVerseId());
                        commonChooseDto.setVerses(vs);
                        commonChooseDto.setPosition(curPage);
                        boolean hasContains = false;
                        // A verse from an existing book and chapter is added to that group's own
                        // list and does not start a new group or advance curPage.
                        for(int j = 0;j<chooseDtos.size();j++){
                            CommonChooseDto existingGroup = chooseDtos.get(j);
                            if(existingGroup.getBid()==bibleSearchDto.getBookId()&&existingGroup.getCid()==bibleSearchDto.getChapterId()){
                                ArrayList<Integer>vs1 = existingGroup.getVerses();
                                vs1.add(bibleSearchDto.getVerseId());
                                chooseDtos.get(j).setVerses(vs1);
                                hasContains = true;
                            }
                        }
                        if(!hasContains){
                            curPage++;
                            chooseDtos.add(commonChooseDto);

                        }
                    }
                    // The groups go over as JSON together with the bible id and a mode of 1.
                    CatalogCheckActivity.launch(this,gson.toJson(chooseDtos),bibleId,1);
                }
                break;
            // Clears the query and puts the bottom bar back in input mode. The keyboard is
            // requested only when the keyboard listener last reported a close.
            case R.id.layout_re_enter:
                searchView.getEdit_text().setText("");
                if(!keyboardClosed){
                    Tools.getFocusAndKeyborad(searchView.getEdit_text());
                }
                bottomText.setText(R.string.input_search_now);
                refreshBottomBar();
                break;
            // Selects the first result (index 0) and opens the action row, the same way a first
            // tap on a result does.
            case R.id.layout_select:
                searchAdapter.toggleSelection(0);
                searchBook.setVisibility(View.VISIBLE);
                lineSearch.setVisibility(View.VISIBLE);
                jumpSearch.setVisibility(View.VISIBLE);

                // One selection offers jump_to. Several selections offer annotation only when
                // PersonPre holds a non-empty annotation list; otherwise the jump control and its
                // divider are hidden.
                if(searchAdapter.getSelectedPositions().size()==1){
                    jumpSearch.setText(R.string.jump_to);
                }else{
                    if(!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())){
                        jumpSearch.setText(R.string.annotation);
                    }else{
                        lineSearch.setVisibility(View.GONE);
                        jumpSearch.setVisibility(View.GONE);
                    }
                }
                if(launchedWithBible){
                    cancelChooseNote.setVisibility(View.VISIBLE);
                    inputIn.setVisibility(View.GONE);
                }else{
                    searchChooseContainer.setVisibility(View.VISIBLE);
                    inputIn.setVisibility(View.GONE);
                }
                // Select-all is offered only for 100 results or fewer; choose_all_search checks
                // the same limit again before acting.
                if (searchAdapter.getmDataList().size() > 100) {
                    chooseAllSearch.setVisibility(View.GONE);
                    chooseAllLine.setVisibility(View.GONE);
                } else {
                    chooseAllSearch.setVisibility(View.VISIBLE);
                    chooseAllLine.setVisibility(View.VISIBLE);
                }
                break;
            // Toggles between all and none. When that leaves nothing selected, the action row is
            // dismissed as cancel_choose does, and the bottom bar returns to input mode.
            case R.id.choose_all_search:
                if (searchAdapter.getmDataList().size() <= 100) {
                    searchAdapter.toggleSelectAll();
                    if(searchAdapter.getSelectedPositions().size()==0){
                        searchChooseContainer.setVisibility(View.GONE);
                        cancelChooseNote.setVisibility(View.GONE);
                        searchBook.setVisibility(View.GONE);
                        lineSearch.setVisibility(View.GONE);
                        jumpSearch.setVisibility(View.GONE);

                        inputIn.setVisibility(View.VISIBLE);
                        if(launchedWithBible){
                            inputIn.setVisibility(View.GONE);
                        }
                        bottomText.setText(R.string.input_search_now);
                        refreshBottomBar();
                    }
                    // The label shows deselect_all only when every result is selected, so a
                    // partial selection still offers choose_all.
                    if (searchAdapter.getSelectedPositions().size() == searchAdapter.getmDataList().size()) {
                        chooseAllSearch.setText(R.string.deselect_all);
                    } else {
                        chooseAllSearch.setText(R.string.choose_all);
                    }
                }

                break;
            case R.id.share_search:
                sharePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            // Outside launched mode this opens SearchBookChooseActivity. In launched mode the
            // selected verses are turned into note verses and returned to the caller.
            case R.id.search_book:
                if(!launchedWithBible){
                    SearchBookChooseActivity.launchForResult(this,bibleId);
                }else{
                    List<CommonChooseDto>chooseDtos = new ArrayList<>();
                    for(int i =0;i<searchAdapter.getSelectedPositions().size();i++){
                        CommonChooseDto dto = null;
                        int index = -1;
                        // The group is found by the result's position value, so verses that share
                        // a position end up in one CommonChooseDto.
                        for(int j = 0;j<chooseDtos.size();j++){
                            //找到相同章就放在一起
                            if(chooseDtos.get(j).getPosition()==searchAdapter.getValue(searchAdapter.getSelectedPositions().get(i)).getPosition()){
                                dto = chooseDtos.get(j);
                                index = j;
                            }
                        }
                        //本来集合里面有，那就添加对应节即可
                        if(dto!=null){
                            // The list is copied before the verse is added, then the group is
                            // written back at the same index.
                            ArrayList<Integer>integers = new ArrayList<>(dto.getVerses());
                            integers.add(searchAdapter.getValue(searchAdapter.getSelectedPositions().get(i)).getVerseId());
                            dto.setVerses(integers);
                            chooseDtos.set(index,dto);
                        }else {
                            CommonChooseDto commonChooseDto = new CommonChooseDto();
                            commonChooseDto.setBid(searchAdapter.getValue(searchAdapter.getSelectedPositions().get(i)).getBookId());
                            commonChooseDto.setCid(searchAdapter.getValue(searchAdapter.getSelectedPositions().get(i)).getChapterId());
                            commonChooseDto.setBnm(searchAdapter.getValue(searchAdapter.getSelectedPositions().get(i)).getBnm());
                            commonChooseDto.setPosition(searchAdapter.getValue(searchAdapter.getSelectedPositions().get(i)).getPosition());
                            ArrayList<Integer>integers = new ArrayList<>();
                            integers.add(searchAdapter.getValue(searchAdapter.getSelectedPositions().get(i)).getVerseId());
                            commonChooseDto.setVerses(integers);
                            chooseDtos.add(commonChooseDto);
                        }
                    }
                    // Groups are ordered by CommonChooseDto's own natural order before they become
                    // notes.
                    Collections.sort(chooseDtos);
                    List<NoteBibleDto>list = new ArrayList<>();
                    for(CommonChooseDto commonChooseDto:chooseDtos){
                        List<String>strings = new ArrayList<>();
                        // Splits each group's verses, in list order, into runs of neighbours: a
                        // gap of more than 1 starts a new run. For 3, 4, 5, 8 the runs are "3,4,5"
                        // and "8".
                        int preV = 0;//当前，前面一个
                        for(Integer i:commonChooseDto.getVerses()){
                            if(strings.isEmpty()){
                                preV = i;
                                strings.add(String.valueOf(i));
                                continue;
                            }
                            if(i-preV>1){
                                strings.add(String.valueOf(i));
                            }else{
                                strings.set(strings.size()-1,strings.get(strings.size()-1)+","+String.valueOf(i));
                            }
                            preV = i;
                        }
                        // Each run becomes one NoteBibleDto, so the example above yields two
                        // notes, with vids [3,4,5] and [8].
                        for(String verseRun:strings){
                            NoteBibleDto noteBibleDto = new NoteBibleDto();
                            noteBibleDto.setBid(commonChooseDto.getBid());
                            noteBibleDto.setbName(commonChooseDto.getBnm());
                            noteBibleDto.setCid(commonChooseDto.getCid());
                            String[]ss = verseRun.split(",");
                            List<Integer>is = new ArrayList<>();
                            for(String d:ss){
                                is.add(Integer.valueOf(d));
                            }
                            noteBibleDto.setVids(is);
                            list.add(noteBibleDto);
                        }
                    }

                    // The notes go back as JSON under BIBLE_VIPNOTE_VERSE with RESULT_OK, and the
                    // page closes.
                    Intent intent = new Intent();
                    //笔记经文结果
                    intent.putExtra("BIBLE_VIPNOTE_VERSE", gson.toJson(list));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }


    /**
     * Chapter 0 is shown as the introduce string; any other chapter is shown as its number, so 3
     * becomes "3".
     */
    public final String formatChapterName(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(chapterId);
    }


    /**
     * Header line that shows the bible name, scope name and result count; hidden when a search
     * finds nothing.
     */
    public TextView searchResultText;
    @ViewInject(R.id.search_under_text)
    public TextView searchUnderLabel;
    @ViewInject(R.id.no_search_history)
    public LinearLayout noSearchHistory;
    @ViewInject(R.id.no_search_jl)
    public LinearLayout noSearchResult;
    /**
     * Sentinels stored in searchScope in place of book ids. getScopeName and getSearchTypeValue
     * test the same literal values -1 and -2, and the search methods treat any negative first
     * entry as a testament scope.
     */
    private int OLD_TESTAMENT = -1;
    private int NEW_TESTAMENT = -2;
    /**
     * Set when the launch extra carries a bible id. It hides the edition bar and inputIn, and
     * makes search_book return note verses.
     */
    public boolean launchedWithBible = false;
    /**
     * Mirrors bibleReadDao.isNc(bibleId); it gates live search and is recomputed every time
     * bibleId changes.
     */
    public boolean bibleNotSearchable = true;

    /**
     * Opens the page for a given bible with request code 1018, so the caller can receive the note
     * verses built by search_book.
     */
    public static void launch(Activity activity, String bibleId) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(EXTRA_BIBLE, bibleId);
        activity.startActivityForResult(intent,1018);
    }

    /**
     * Extra key for the bible id; a non-empty value switches on launched mode in initWidget.
     */
    public static String EXTRA_BIBLE = "extraBible";
    /**
     * Set to true by the keyboard-opened callback and to false by the keyboard-closed callback;
     * layout_re_enter asks for focus and the keyboard only while it is false.
     */
    public boolean keyboardClosed = true;//初始关闭,游标存在

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initWidget(Bundle bundle) {
        // gson and bibleReadDao are created first because the edition bar setup, loadEditions and
        // the result list setup all use them.
        super.initWidget(bundle);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        allBookSelect.setSelected(true);
        // With a bible id extra the edition bar is hidden, and search_book gets the complete label
        // but stays hidden until something is selected.
        String extraBibleId  =getIntent().getStringExtra(EXTRA_BIBLE);
        if(!TextUtils.isEmpty(extraBibleId)){
            launchedWithBible = true;
            bibleId = extraBibleId;
            searchEditionContainer.setVisibility(View.GONE);

            searchBook.setText(getString(R.string.complete));
            searchBook.setVisibility(View.GONE);
        }else{
            bibleId = PersonPre.getReadingBibleId();
        }
        // Restores live-search mode and its icon from the saved preference.
        searchInputMode = PersonPre.isSearchInput();
        inputSearch.setSelected(searchInputMode);

        editionAdapter = new EditionSelectAdapter(editionList);
        editionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        editionList.setAdapter(editionAdapter);
        // Tapping an edition switches bibleId, recomputes the searchable flag, moves the highlight
        // and, if a query is present, searches again in the new bible.
        editionAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                bibleId = editionAdapter.getItem(i).getId();
                bibleNotSearchable = bibleReadDao.isNc(bibleId);
                editionAdapter.setSelectedId(bibleId);
                if (!TextUtils.isEmpty(Tools.strReplace(searchView.getEditText()))) {
                    performSearch();
                }
            }
        });
        // Computed before loadEditions so that live search has the right flag even if no edition
        // is tapped.
        bibleNotSearchable = bibleReadDao.isNc(bibleId);
        loadEditions();
        // The keyboard callbacks read searchAdapter and historyAdapter, which are assigned only by
        // initResultList further down.
        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(allBack);
        softKeyBroadManager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardClosed(int keybHeight) {
                keyboardClosed = false;
                // After the keyboard closes the bottom bar offers click_to_jump when there are
                // results, and input_search_now otherwise.
                if (searchAdapter.getmDataList().isEmpty()) {
                    bottomText.setText(R.string.input_search_now);
                } else {
                    bottomText.setText(R.string.click_to_jump);
                }
                refreshBottomBar();
                // Live search never writes history, so in that mode the query is saved to history
                // when the keyboard closes.
                if(searchInputMode){
                    if(!TextUtils.isEmpty(searchView.getEditText())){
                        String s = Tools.strReplace(searchView.getEditText());
                        historyAdapter.addHistory(s);
                        PersonPre.saveSearchHistory(gson.toJson(historyAdapter.getmDataList()));
                    }
                }
            }

            @Override
            public void onSoftKeyboardOpened(int keybHeight) {
                // An open keyboard always puts the bottom bar back in input mode; inputIn stays
                // hidden in launched mode.
                inputIn.setVisibility(View.VISIBLE);
                if(launchedWithBible){
                    inputIn.setVisibility(View.GONE);
                }
                keyboardClosed = true;
                bottomText.setText(R.string.input_search_now);
                refreshBottomBar();
            }
        });

        //键盘关闭隐藏自己
        findViewById(R.id.search_container).setOnClickListener((v)->{
            // Tapping the results panel switches the bottom bar to jump mode before the keyboard
            // is hidden.
            bottomText.setText(R.string.click_to_jump);
            refreshBottomBar();
            InputMethodUtils.hide(SearchActivity.this);
        });

        // Any scroll state change of the edition bar, including the start of a drag, hides the
        // keyboard and switches to jump mode.
        editionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                bottomText.setText(R.string.click_to_jump);
                refreshBottomBar();
                InputMethodUtils.hide(SearchActivity.this);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Returning false lets the ListView still handle the touch, so item clicks and scrolling
        // keep working after the keyboard is hidden.
        searchList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                bottomText.setText(R.string.click_to_jump);
                refreshBottomBar();
                InputMethodUtils.hide(SearchActivity.this);
                return false;
            }
        });
        initResultList();
        initSharePopup();
        // After 200 ms the search field takes focus and the soft keyboard is shown.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.getEdit_text().setFocusable(true);
                searchView.getEdit_text().requestFocus();
                InputMethodUtils.show(SearchActivity.this, searchView.getEdit_text());
            }
        }, 200);

        //点击搜索按钮回调
        searchView.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String s) {
                String result = Tools.strReplace(s);
                // A query that strReplace turns into a single space is ignored without a tip.
                if (" ".equals(result)) {
                    return;
                }
                if (TextUtils.isEmpty(result)) {
                    // An empty query only shows a tip; nothing is searched and no history is
                    // written.
                    showTipsText(getString(R.string.search_text_empty));
                } else {
                    //执行搜索
                    performSearch();
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("data", result);
                    // The event records the query and the scope code from getSearchTypeValue.
                    firebaseUtils.getBundle().putString("target", getSearchTypeValue());
                    firebaseUtils.doLogEvent("page_home_search");
                }
            }

            @Override
            public void onTextChanged() {
                // Runs on every edit. A cleared field brings back the history view, and other text
                // triggers a live search when that mode is on.
                String result = Tools.strReplace(searchView.getEditText());
                if (" ".equals(result)) {
                    return;
                }
                if(TextUtils.isEmpty(result)){
                    // With history the history panel shows and any selection bar is hidden;
                    // without history the empty-history panel searchUnder shows instead.
                    if (!historyAdapter.isEmpty()) {
                        historyContainer.setVisibility(View.VISIBLE);
                        searchUnder.setVisibility(View.GONE);
                        searchChooseContainer.setVisibility(View.GONE);
                        cancelChooseNote.setVisibility(View.GONE);
                    } else {
                        searchUnder.setVisibility(View.VISIBLE);
                    }
                    if (editionAdapter.getData().isEmpty()) {
                        noSearchResult.setVisibility(View.VISIBLE);
                    } else {
                        noSearchResult.setVisibility(View.GONE);
                    }
                    searchContainer.setVisibility(View.GONE);
                    bottomText.setText(R.string.input_search_now);
                    refreshBottomBar();
                }else {
                    // Live search runs only when the mode is on and the current bible is
                    // searchable, and each run is logged like a submitted search.
                    if(searchInputMode && !bibleNotSearchable){
                        searchText(result);

                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("data", result);
                        firebaseUtils.getBundle().putString("target", getSearchTypeValue());
                        firebaseUtils.doLogEvent("page_home_search");
                    }

                }
            }

        });
    }
    /**
     * Returns all_bible for an empty scope, new_t or old_t for the sentinels, and otherwise the
     * DAO's joined names of the chosen books. Only the first entry is checked.
     */
    public final String getScopeName(){
        if(searchScope.isEmpty()){
            return getString(R.string.all_bible);
        }
        switch (searchScope.get(0)){
            case -2:
                return getString(R.string.new_t);
            case -1:
                return getString(R.string.old_t);
            default:
                return bibleReadDao.getManyBookName(searchScope,bibleId);
        }
    }

    /**
     * Scope code sent with analytics: "1" whole bible, "2" old, "3" new, "4" chosen books.
     */
    public final String getSearchTypeValue(){
        if(searchScope.isEmpty()){
            return "1";
        }
        switch (searchScope.get(0)){
            case -2:
                return "3";
            case -1:
                return "2";
            default:
                return "4";
        }
    }

    /**
     * In input mode the toggle icon reflects live search and layoutSelect is hidden. In jump mode
     * both follow the saved click-to-jump preference.
     */
    public final void refreshBottomBar() {
        if (getString(R.string.input_search_now).equals(bottomText.getText().toString())) {
            inputSearch.setSelected(searchInputMode);
            layoutSelect.setVisibility(View.GONE);
        } else {
            if(PersonPre.isBottomClickJump()){
                layoutSelect.setVisibility(View.VISIBLE);
            }else{
                layoutSelect.setVisibility(View.GONE);
            }
            inputSearch.setSelected(PersonPre.isBottomClickJump());
        }
    }

    /**
     * The cancel control used in launched mode in place of searchChooseContainer.
     */
    @ViewInject(R.id.cancel_choose_note)
    public TextView cancelChooseNote;

    public final void initResultList() {
        //历史列表
        historyAdapter = new SearchHistoryAdapter(this);
        // Shows the history label and list only while there is at least one history row.
        historyAdapter.setOnChangeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新两个删除
                if (historyAdapter.getCount() > 0) {
                    searchUnderLabel.setVisibility(View.VISIBLE);
                    searchHistoryList.setVisibility(View.VISIBLE);
                } else {
                    searchUnderLabel.setVisibility(View.GONE);
                    searchHistoryList.setVisibility(View.GONE);
                }
            }
        });
        searchAdapter = new SearchAdapter(this);

        // The header holds the result summary and the more-search link. Skin styling is applied by
        // hand because it is inflated outside the activity layout.
        View view = LayoutInflater.from(this).inflate(R.layout.header_search_result, null);
        SkinManager.getInstance().injectSkin(view);
        searchResultText = view.findViewById(R.id.search_result);
        moreSearchText = view.findViewById(R.id.more_search);
        moreSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // bookType is -1 for the whole bible, 1 for old and 2 for new; a scope of chosen
                // books also stays -1.
                int bookType = -1;
                if(!searchScope.isEmpty()){
                    if(searchScope.get(0)==OLD_TESTAMENT){
                        bookType = 1;
                    }else if(searchScope.get(0)==NEW_TESTAMENT){
                        bookType = 2;
                    }
                }
                String word = Tools.strReplace(searchView.getEditText());
                SearchStaticsActivity.start(SearchActivity.this,word,bibleId,bookType);
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        searchList.addHeaderView(view);
        searchHistoryList.setAdapter(historyAdapter);
        searchList.setAdapter(searchAdapter);

        //加载历史数据
        if (!TextUtils.isEmpty(PersonPre.getSearchHistory())) {
            // Stored history is a JSON string array; a parse error is printed and leaves the
            // history list empty.
            try {
                noSearchResult.setVisibility(View.GONE);
                List<String> his = Arrays.asList(gson.fromJson(PersonPre.getSearchHistory(),String[].class));
                historyAdapter.setList(his);
                if (!historyAdapter.isEmpty()) {
                    searchUnder.setVisibility(View.GONE);
                    historyContainer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            searchUnder.setVisibility(View.VISIBLE);
            noSearchResult.setVisibility(View.VISIBLE);

        }
        searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //历史列表的排布
                if (position == historyAdapter.getmDataList().size()) {
                    return;
                }
                searchView.getEdit_text().setText(historyAdapter.getValue(position));
                searchView.getEdit_text().setSelection(historyAdapter.getValue(position).length());
                performSearch();
            }
        });
        // In edit mode a row's action asks before deleting that entry and saving the shortened
        // list; outside edit mode it only fills the field.
        historyAdapter.setUpHistoryListener(new SearchHistoryAdapter.UpHistoryListener() {
            @Override
            public void onUpload(int position) {
                if (historyAdapter.isEditMode()) {
                    DialogHelper.showEasyDialog(SearchActivity.this, getString(R.string.are_you_sure_delete_history), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            historyAdapter.remove(position);
                            PersonPre.saveSearchHistory(gson.toJson(historyAdapter.getmDataList()));
                            // The empty-history panels come back once the last entry is deleted.
                            if (historyAdapter.isEmpty()) {
                                searchUnder.setVisibility(View.VISIBLE);
                                noSearchResult.setVisibility(View.VISIBLE);
                            } else {
                                noSearchResult.setVisibility(View.GONE);
                            }
                        }
                    });

                } else {
                    searchView.getEdit_text().setText(historyAdapter.getValue(position));
                }
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view and is not a result.
                if(position==0){
                    return;
                }
                // With the click-to-jump preference on and no selection in progress (inputIn
                // visible), a tap returns that verse at once instead of selecting it.
                if(PersonPre.isBottomClickJump() && inputIn.getVisibility()==View.VISIBLE){
                    BibleSearchDto dto = searchAdapter.getItem(position-1);

                    Intent intent = new Intent();
                    //返回至哪一本圣经
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    //返回至哪一本书
                    intent.putExtra("BIBLE_VIPBACK_BOOK_ID", dto.getBookId());
                    //返回至哪一章
                    intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", dto.getChapterId());
                    //返回至哪一节
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", dto.getVerseId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }

                // Otherwise a tap toggles selection of adapter index position - 1 and rebuilds the
                // action row for the new count.
                searchAdapter.toggleSelection(position-1);
                if (searchAdapter.getSelectedPositions().isEmpty()) {
                    searchChooseContainer.setVisibility(View.GONE);
                    cancelChooseNote.setVisibility(View.GONE);
                    searchBook.setVisibility(View.GONE);
                    lineSearch.setVisibility(View.GONE);
                    jumpSearch.setVisibility(View.GONE);
                    inputIn.setVisibility(View.VISIBLE);
                    if(launchedWithBible){
                        inputIn.setVisibility(View.GONE);
                    }
                } else {
                    searchBook.setVisibility(View.VISIBLE);
                    lineSearch.setVisibility(View.VISIBLE);
                    jumpSearch.setVisibility(View.VISIBLE);
                    if(searchAdapter.getSelectedPositions().size()==1){
                        jumpSearch.setText(R.string.jump_to);
                    }else{
                        if(!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())){
                            jumpSearch.setText(R.string.annotation);
                        }else{
                            lineSearch.setVisibility(View.GONE);
                            jumpSearch.setVisibility(View.GONE);
                        }
                    }

                    if(launchedWithBible){
                        cancelChooseNote.setVisibility(View.VISIBLE);
                        inputIn.setVisibility(View.GONE);
                    }else {
                        searchChooseContainer.setVisibility(View.VISIBLE);
                        inputIn.setVisibility(View.GONE);
                    }
                    if (searchAdapter.getmDataList().size() > 100) {
                        chooseAllSearch.setVisibility(View.GONE);
                        chooseAllLine.setVisibility(View.GONE);
                    } else {
                        chooseAllSearch.setVisibility(View.VISIBLE);
                        chooseAllLine.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // A long press always toggles selection, even when tapping would jump, and returns true so
        // no click event follows.
        searchList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is consumed without effect.
                if(position==0){
                    return true;
                }
                searchAdapter.toggleSelection(position-1);
                if (searchAdapter.getSelectedPositions().isEmpty()) {
                    searchChooseContainer.setVisibility(View.GONE);
                    cancelChooseNote.setVisibility(View.GONE);
                    searchBook.setVisibility(View.GONE);
                    lineSearch.setVisibility(View.GONE);
                    jumpSearch.setVisibility(View.GONE);

                    inputIn.setVisibility(View.VISIBLE);
                    if(launchedWithBible){
                        inputIn.setVisibility(View.GONE);
                    }
                } else {
                    searchBook.setVisibility(View.VISIBLE);
                    lineSearch.setVisibility(View.VISIBLE);
                    jumpSearch.setVisibility(View.VISIBLE);
                    if(searchAdapter.getSelectedPositions().size()==1){
                        jumpSearch.setText(R.string.jump_to);
                    }else{
                        if(!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())){
                            jumpSearch.setText(R.string.annotation);
                        }else{
                            lineSearch.setVisibility(View.GONE);
                            jumpSearch.setVisibility(View.GONE);
                        }
                    }

                    if(launchedWithBible){
                        cancelChooseNote.setVisibility(View.VISIBLE);
                        inputIn.setVisibility(View.GONE);
                    }else {
                        searchChooseContainer.setVisibility(View.VISIBLE);
                        inputIn.setVisibility(View.GONE);
                    }
                    if (searchAdapter.getmDataList().size() > 100) {
                        chooseAllSearch.setVisibility(View.GONE);
                        chooseAllLine.setVisibility(View.GONE);
                    } else {
                        chooseAllSearch.setVisibility(View.VISIBLE);
                        chooseAllLine.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 初始化分享弹窗
     */
    public final void initSharePopup() {
        // Builds the share sheet once. WeChat rows follow whether the app is present now, and the
        // QQ row follows the availability callback.
        sharePopup = new PopupWindows(this);
        View contentView = sharePopup.initPopupWindow(R.layout.pop_share);
        TextView weChat = contentView.findViewById(R.id.share_we_chat);
        TextView weChatF = contentView.findViewById(R.id.share_we_chat_firend);
        TextView qq = contentView.findViewById(R.id.share_qq);

        if (JudgeUtils.isWeixinAvilible(this)) {
            weChat.setVisibility(View.VISIBLE);
            weChatF.setVisibility(View.VISIBLE);
        } else {
            weChat.setVisibility(View.GONE);
            weChatF.setVisibility(View.GONE);
        }

        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean yes) {
                if (yes) {
                    qq.setVisibility(View.VISIBLE);
                } else {
                    qq.setVisibility(View.GONE);
                }
            }
        });

        // Installation is checked again on tap, because it may have changed since the popup was
        // built.
        weChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(SearchActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                } else {
                    String word = "";
                    List<BibleSearchDto> checkSearchList = new ArrayList<>();
                    for (Integer integer : searchAdapter.getSelectedPositions()) {
                        BibleSearchDto bibleSearchDto = searchAdapter.getValue(integer);
                        checkSearchList.add(bibleSearchDto);
                    }
                    for (BibleSearchDto word1 : checkSearchList) {
                        // Each line is the converted verse text, then the reference in brackets,
                        // then a newline. Chapter 0 uses the introduce label, so a verse from
                        // chapter 3 verse 16 ends with " 3:16)".
                        String b = TextChangeUtils.changeGodText(word1.getVerseText());
                        b = b + " (" + word1.getBookName() + " " + formatChapterName(word1.getChapterId()) + ":" + word1.getVerseId() + ")";
                        b = b + "\n";
                        word += b;
                    }
                    Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_TEXT);
                    sp.setText(word);
                    weChat.share(sp);
                    sharePopup.dismiss();
                }
            }
        });
        weChatF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(SearchActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                } else {
                    String word = "";
                    List<BibleSearchDto> checkSearchList = new ArrayList<>();
                    for (Integer integer : searchAdapter.getSelectedPositions()) {
                        BibleSearchDto bibleSearchDto = searchAdapter.getValue(integer);
                        checkSearchList.add(bibleSearchDto);
                    }
                    for (BibleSearchDto word1 : checkSearchList) {
                        String b = TextChangeUtils.changeGodText(word1.getVerseText());
                        b = b + " (" + word1.getBookName() + " " + formatChapterName(word1.getChapterId()) + ":" + word1.getVerseId() + ")";
                        b = b + "\n";
                        word += b;
                    }
                    // Same text as the WeChat share; only the target platform differs.
                    Platform weChat = ShareSDK.getPlatform(WechatMoments.NAME);
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_TEXT);
                    sp.setText(word);
                    weChat.share(sp);
                    sharePopup.dismiss();
                }
            }
        });

        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ availability is checked again on tap; if it is missing the user only sees a
                // tip.
                JudgeUtils.isQQClientAvailable(SearchActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean yes) {
                        if (yes) {
                            String word = "";
                            List<BibleSearchDto> checkSearchList = new ArrayList<>();
                            for (Integer integer : searchAdapter.getSelectedPositions()) {
                                BibleSearchDto bibleSearchDto = searchAdapter.getValue(integer);
                                checkSearchList.add(bibleSearchDto);
                            }
                            for (BibleSearchDto word1 : checkSearchList) {
                                String b = TextChangeUtils.changeGodText(word1.getVerseText());
                                b = b + " (" + word1.getBookName() + " " + formatChapterName(word1.getChapterId()) + ":" + word1.getVerseId() + ")";
                                b = b + "\n";
                                word += b;
                            }

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, word);
                            intent.setType("text/plain");

                            // The text is sent as plain text to the QQ activity through a chooser.
                            // If starting the chooser throws, the bare intent is started instead.
                            try {
                                intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                                Intent chooserIntent = Intent.createChooser(intent, "选择分享途径");
                                if (chooserIntent == null) {
                                    return;
                                }
                                startActivity(chooserIntent);
                            } catch (Exception e) {
                                startActivity(intent);
                            }
                            sharePopup.dismiss();
                        } else {
                            showTipsText(getString(R.string.no_qq_notice));
                        }
                    }
                });

            }
        });

        contentView.findViewById(R.id.cancel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

    }

    /**
     * Handles the results of the screens launched from here. Scope results re-run the search when
     * a query is showing, and some results close this page or pass data on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1011 replaces the scope with the returned list of ids and marks the chosen-book
        // scope as selected. The more-search link is hidden because it is not offered for book
        // scopes.
        if (requestCode == 1011 && data != null) {
            this.searchScope = data.getIntegerArrayListExtra("BIBLE_VIPSEARCH_CATALOG");
            pointBook.setText(getString(R.string.point_book));
            pointBookContainer.setSelected(true);
            oldTestament.setSelected(false);
            newTestament.setSelected(false);
            moreSearchText.setVisibility(View.GONE);
            allBookSelect.setSelected(false);
            if (!TextUtils.isEmpty(searchView.getEditText()) && searchContainer.getVisibility() == View.VISIBLE) {
                performSearch();
            }
        }
        // Result 1065 sets the scope to the single returned book id, with 1 as the default.
        if (requestCode == 1065 && data != null) {
            this.searchScope.clear();
            this.searchScope.add(data.getIntExtra("BIBLE_VIPBOOK_RESULT", 1));
            pointBook.setText(getString(R.string.point_book));
            pointBookContainer.setSelected(true);
            oldTestament.setSelected(false);
            newTestament.setSelected(false);
            moreSearchText.setVisibility(View.GONE);
            allBookSelect.setSelected(false);
            if (!TextUtils.isEmpty(searchView.getEditText()) && searchContainer.getVisibility() == View.VISIBLE) {
                performSearch();
            }
        }

        // Result 1012 with data closes the page, and result 1010 with data is passed on unchanged
        // to this page's caller.
        if (requestCode == 1012 && data != null) {
            finish();
        }
        if (requestCode == 1010 && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }

        // Result 1063 with RESULT_OK repacks the bible, book, chapter and verse list and returns
        // them with result code 2014.
        if (requestCode == 1063 && resultCode == Activity.RESULT_OK) {
            String b = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
            int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
            int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
            ArrayList<Integer> verseIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", b);
            intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
            intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
            intent.putExtra("BIBLE_VIPhome_verse_result_id", verseIds);
            setResult(2014, intent);
            finish();
        }

    }


    /**
     * Its text is the page's mode: input_search_now means typing, and click_to_jump means browsing
     * results. refreshBottomBar and input_search compare against this text.
     */
    @ViewInject(R.id.tv_bottom_text)
    public TextView bottomText;
    /**
     * Bottom input bar; it is visible only when nothing is selected and the page was not launched
     * with a bible id.
     */
    @ViewInject(R.id.input_in)
    public FrameLayout inputIn;
    @ViewInject(R.id.all_back)
    public LinearLayout allBack;
    @ViewInject(R.id.input_search)
    public ImageView inputSearch;

    /**
     * Empty means the whole bible. A single OLD_TESTAMENT or NEW_TESTAMENT value means a
     * testament, and any other content is treated as book ids from the catalog screens.
     */
    public ArrayList<Integer> searchScope = new ArrayList<>();

    /**
     * Full search: it resets the selection UI, refuses can-not-search bibles, hides the keyboard,
     * records history and shows the results with a summary line.
     */
    public final void performSearch() {
        bottomText.setText(R.string.click_to_jump);
        refreshBottomBar();
        searchAdapter.clearSelection();
        searchBook.setVisibility(View.GONE);
        lineSearch.setVisibility(View.GONE);
        jumpSearch.setVisibility(View.GONE);

        inputIn.setVisibility(View.VISIBLE);
        if(launchedWithBible){
            inputIn.setVisibility(View.GONE);
        }
        // For a non-searchable bible, this stops before the keyboard is hidden or the containers
        // switch. Confirming switches bibleId and the edition bar's selection to bible_cuv_simple.
        if (bibleReadDao.isNc(bibleId)) {
            // Confirming switches to bible_cuv_simple but does not search; the user has to search
            // again.
            DialogHelper.showEasyDialog(this, getString(R.string.bible_can_not_search), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface iOk, int which) {
                    bibleId = "bible_cuv_simple";
                    bibleNotSearchable = bibleReadDao.isNc(bibleId);
                    editionAdapter.setSelectedId(bibleId);
                    iOk.dismiss();
                }
            });
            return;
        }
        // Switches to the results panel even when the query later proves empty after trimming.
        InputMethodUtils.hide(this);
        historyContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        searchUnder.setVisibility(View.GONE);
        String result = Tools.strReplace(searchView.getEditText());
        if (TextUtils.isEmpty(result.trim())) {
            return;
        }
        // The adapter gets the keyword before the new list is set; the selection is cleared again
        // here.
        searchAdapter.setKeyword(result);
        searchAdapter.clearSelection();
        searchChooseContainer.setVisibility(View.GONE);
        cancelChooseNote.setVisibility(View.GONE);
        // Unlike searchText, a full search saves the query to history and persists the list at
        // once.
        historyAdapter.addHistory(result);
        PersonPre.saveSearchHistory(gson.toJson(historyAdapter.getmDataList()));

        //搜索
        List<BibleSearchDto> bibleSearchDtos = new ArrayList<>(bibleReadDao.getSearchList(bibleId, searchScope, result));
        // Which empty-result panel shows depends on the Applanguage string: CN and TW show
        // noSearchHistory, and every other value shows noSearch.
        if (bibleSearchDtos.isEmpty()) {
            String lan = getString(R.string.Applanguage);
            if ("CN".equals(lan) || "TW".equals(lan)) {
                noSearchHistory.setVisibility(View.VISIBLE);
                noSearch.setVisibility(View.GONE);
            } else {
                noSearch.setVisibility(View.VISIBLE);
                noSearchHistory.setVisibility(View.GONE);

            }
            bottomText.setText(R.string.input_search_now);
            refreshBottomBar();
        } else {
            noSearch.setVisibility(View.GONE);
            noSearchHistory.setVisibility(View.GONE);
            bottomText.setText(R.string.click_to_jump);
            refreshBottomBar();
        }
        // The summary is formatted from the bible's name, getScopeName and the hit count, and is
        // hidden when there are 0 hits.
        searchResultText.setText(getString(R.string.search_result,bibleReadDao.getBibleName(bibleId),getScopeName(),bibleSearchDtos.size()));
        if (bibleSearchDtos.size() == 0) {
            searchResultText.setVisibility(View.GONE);
        } else {
            searchResultText.setVisibility(View.VISIBLE);
        }
        searchAdapter.setList(bibleSearchDtos);
        // Scrolls back to the header for each new result set.
        searchList.setSelection(0);
        if (!bibleSearchDtos.isEmpty()) {
            // The more-search link shows only when there are hits and the scope is the whole bible
            // or a testament (a negative first entry); book scopes hide it.
            if(this.searchScope.isEmpty()){
                //说明没过滤，正常显示更多搜索
                moreSearchText.setVisibility(View.VISIBLE);
            }else{
                int scope = this.searchScope.get(0).intValue();
                if(scope<0){
                    //说明是新约 旧约，否则是书
                    moreSearchText.setVisibility(View.VISIBLE);
                }else{
                    moreSearchText.setVisibility(View.GONE);
                }
            }

        }else{
            moreSearchText.setVisibility(View.GONE);
        }
    }
    /**实时搜索*/
    public final void searchText(String s) {

        // Live version of performSearch, run while typing. It keeps the keyboard, writes no
        // history, leaves the bottom bar text alone and does not check isNc itself; callers check
        // bibleNotSearchable.
        searchBook.setVisibility(View.GONE);
        lineSearch.setVisibility(View.GONE);
        jumpSearch.setVisibility(View.GONE);
        inputIn.setVisibility(View.VISIBLE);
        if(launchedWithBible){
            inputIn.setVisibility(View.GONE);
        }
        String result = Tools.strReplace(s);
        // If strReplace leaves nothing, the field is emptied and no search runs.
        if(TextUtils.isEmpty(result)){
            searchView.getEdit_text().setText("");
            return;
        }
        historyContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
        searchUnder.setVisibility(View.GONE);

        // The results panel is already showing when a query made of spaces stops here.
        if (TextUtils.isEmpty(result.trim())) {
            return;
        }

        searchAdapter.setKeyword(result);
        searchAdapter.clearSelection();
        searchChooseContainer.setVisibility(View.GONE);
        cancelChooseNote.setVisibility(View.GONE);

        //搜索
        List<BibleSearchDto> bibleSearchDtos = new ArrayList<>(bibleReadDao.getSearchList(bibleId, searchScope, result));
        // Empty results use the same language rule as performSearch.
        if (bibleSearchDtos.isEmpty()) {
            String lan = getString(R.string.Applanguage);
            if ("CN".equals(lan) || "TW".equals(lan)) {
                noSearchHistory.setVisibility(View.VISIBLE);
                noSearch.setVisibility(View.GONE);
            } else {
                noSearch.setVisibility(View.VISIBLE);
                noSearchHistory.setVisibility(View.GONE);

            }
        } else {
            noSearch.setVisibility(View.GONE);
            noSearchHistory.setVisibility(View.GONE);
        }
        searchResultText.setText(getString(R.string.search_result,bibleReadDao.getBibleName(bibleId),getScopeName(),bibleSearchDtos.size()));
        if (bibleSearchDtos.size() == 0) {
            searchResultText.setVisibility(View.GONE);
        } else {
            searchResultText.setVisibility(View.VISIBLE);
        }
        searchAdapter.setList(bibleSearchDtos);
        searchList.setSelection(0);
        if (!bibleSearchDtos.isEmpty()) {
            if(this.searchScope.isEmpty()){
                //说明没过滤，正常显示更多搜索
                moreSearchText.setVisibility(View.VISIBLE);
            }else{
                int scope = this.searchScope.get(0).intValue();
                if(scope<0){
                    //说明是新约 旧约，否则是书
                    moreSearchText.setVisibility(View.VISIBLE);
                }else{
                    moreSearchText.setVisibility(View.GONE);
                }
            }

        }else{
            moreSearchText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the edition bar with the translation bibles and makes sure bible_cuv_simple is among
     * them. That id is the fallback both can-not-search dialogs switch to, so it has to be present
     * for setSelectedId to find it.
     */
    public final void loadEditions() {
        try {
            BibleTranslateDataTools translateDataTools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> translateEditions = translateDataTools.getTranslationBibles();

            boolean has = false;
            //判断translateEditions是否包含bible_cuv_simple
            for(BibleV2ItemDto dto:translateEditions){
                if(dto.getId().equals("bible_cuv_simple")){
                    has = true;
                }
            }
            // When the fallback is missing it is added as the first entry, carrying only an id and
            // a short label.
            if(!has){
                BibleV2ItemDto simple = new BibleV2ItemDto();
                simple.setAbbr("和合本");
                simple.setId("bible_cuv_simple");
                translateEditions.add(0,simple);
            }
            editionAdapter.setData(translateEditions);
            // If the starting bible can not be searched, the dialog offers the switch and nothing
            // is highlighted until the user confirms. Any exception in this setup is printed and
            // leaves the edition bar as far as it got.
            if(bibleReadDao.isNc(bibleId)){
                DialogHelper.showEasyDialog(SearchActivity.this,
                        getString(R.string.bible_can_not_search), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //切换到合和本
                                bibleId = "bible_cuv_simple";
                                bibleNotSearchable = bibleReadDao.isNc(bibleId);
                                editionAdapter.setSelectedId(bibleId);
                                dialog.dismiss();
                            }
                        });
            }else{
                editionAdapter.setSelectedId(bibleId);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * One copy block: the book, chapter and names plus two parallel lists, where contents.get(i)
     * is the text of verses.get(i), in selection order.
     */
    public class SearchCopyDto extends BaseDto{
        public int bookId;
        public int chapterId;
        public String bookName;
        public String bookNameMin;
        public List<Integer>verses;
        public List<String>contents;

        /**
         * Inner class with a private constructor, so only this activity creates groups.
         */
        private SearchCopyDto() {
        }

        public String getBn() {
            return bookName;
        }

        public String getBnm() {
            return bookNameMin;
        }

        public int getCid() {
            return chapterId;
        }

        public List<String> getContents() {
            return contents;
        }

        public List<Integer> getVerses() {
            return verses;
        }

        public void setBid(int bookId) {
            this.bookId = bookId;
        }

        public void setBn(String bookName) {
            this.bookName = bookName;
        }

        public void setBnm(String bookNameMin) {
            this.bookNameMin = bookNameMin;
        }

        public void setCid(int chapterId) {
            this.chapterId = chapterId;
        }

        public void setContents(List<String> contents) {
            this.contents = contents;
        }

        public void setVerses(List<Integer> verses) {
            this.verses = verses;
        }
    }

    /**
     * Renders one copy block with the saved copy template, the full and short bible names, and the
     * group's book names and chapter.
     */
    public final String renderCopyText(SearchCopyDto dto){
        ScriptureCopyTemplate template = null;
        try{
            // An unreadable saved template is printed and leaves template null, and null is passed
            // on to ScriptureCopyUtil.renderByMore.
            template = gson.fromJson(PersonPre.getCopySaveTemp(),ScriptureCopyTemplate.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ScriptureCopyUtil.renderByMore(
                dto.getContents(),
                dto.getVerses(),
                bibleReadDao.getBibleAllName(bibleId),
                bibleReadDao.getBibleName(bibleId),
                template,
                dto.getBn(),
                dto.getBnm(),
                dto.getCid()
        );
    }
}
