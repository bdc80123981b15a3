/*
 * Lists the highlight labels saved for one book, lets the user re-sort them, return a chosen verse
 * to the caller, or delete labels locally and on the server. initWidget reads the book id, loads
 * the downloaded Bible ids and the book's labels, builds the adapter, and finishes with
 * setupSortPop, whose applySort call fills the list for the first time. applySort either shows the
 * sorted labels list directly or, in merge mode, builds a separate list of merged copies recorded
 * in mergedLabels. removeLabel uses that map to turn one merged row back into every original label
 * it stands for. The caller learns the outcome from the result code set on finish.
 */
package com.calmenia.biblevip.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_collection_detail)
@SuppressLint("NonConstantResourceId")
public class CollectionDetailActivity extends BaseBibleActivity {

    /**
     * Intent extra for the book id; launch writes it and initWidget reads it, falling back to 1
     * when it is absent.
     */
    public static String extraBookIdKey="extraBookId";

    @ViewInject(R.id.collection_list)
    public RecyclerView collectionList;
    @ViewInject(R.id.sort_text)
    public TextView sortText;
    @ViewInject(R.id.collection_title)
    public TextView collectionTitle;

    /**
     * Its rows come from applySort, which hands it either labels itself or a separate merged list.
     */
    public DetailAdapter adapter;

    /**
     * Ids of the downloaded Bibles; fillData shows verse text only for labels whose Bible id is in
     * this list.
     */
    public List<String> bibleIds=new ArrayList<>();
    public List<String> otherBibleIds=new ArrayList<>();
    public Gson gson;
    public int bookId;

    public BibleReadDao bibleReadDao;
    public HighLightDao highLightDao;
    public CommonFunctionPop sortPop;
    /**
     * Downloaded Bible entries; prepareVerseText looks up the encryption flag here by Bible id.
     */
    public List<BibleV2ItemDto> bibleItems =new ArrayList<>();
    /**
     * Every highlight of this book, sorted in place by applySort; removeLabel compares the
     * adapter's data with it by reference to tell whether it must be pruned separately.
     */
    public List<LabelDto> labels=new ArrayList<>();
    /**
     * Maps each merged copy shown in the list to the original labels folded into it. Identity keys
     * mean only the exact copy object in the adapter finds its entry, whatever equality LabelDto
     * defines. Cleared and rebuilt each time merge mode is applied.
     */
    private final Map<LabelDto,List<LabelDto>> mergedLabels=new IdentityHashMap<>();

    /**
     * Starts the screen with request code 1020; the caller gets RESULT_OK with a verse location
     * after a tap, or 2004/2005 after a deletion.
     */
    public static void launch(Activity activity, int bookId){
        Intent intent=new Intent(activity, CollectionDetailActivity.class);
        intent.putExtra(extraBookIdKey,bookId);
        activity.startActivityForResult(intent,1020);
    }

    @Event({R.id.activity_back,R.id.sort_text})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.sort_text:
                // sortPop is only created at the end of initWidget, so this click relies on
                // initWidget having finished.
                sortPop.showAtLocation(view, Gravity.BOTTOM,0,0);
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson=new Gson();
        bookId=getIntent().getIntExtra(extraBookIdKey,1);
        bibleReadDao=new BibleReadDao();
        highLightDao=new HighLightDao();
        // Both id lists must be filled before the adapter binds rows, because fillData and
        // prepareVerseText read them.
        loadBibleIds();
        loadOtherBibleIds();
        // The title uses the book name from the Bible the user is currently reading, not from a
        // label's Bible.
        collectionTitle.setText(bibleReadDao.getBookName(PersonPre.getReadingBibleId(),String.valueOf(bookId)));
        labels.addAll(highLightDao.getBookHigh(bookId));
        adapter=new DetailAdapter(collectionList);
        collectionList.setLayoutManager(new LinearLayoutManager(this));
        collectionList.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Hands the tapped row's location back to the caller. For a merged row the verse
                // id is the last verse of the run, because applySort advances it, so verses 3 to 5
                // return verse 5.
                Intent intent=new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID",adapter.getItem(position).getBibleId());
                intent.putExtra("BIBLE_VIPBACK_BOOK_ID",adapter.getItem(position).getBookId());
                intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID",adapter.getItem(position).getChapterId());
                intent.putExtra("BIBLE_VIPBACK_VERSE_ID",adapter.getItem(position).getVerseId());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        adapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
                // A long press only asks for confirmation; the label is deleted when the dialog's
                // button runs removeLabel.
                DialogHelper.showEasyDialog(CollectionDetailActivity.this, getString(R.string.confirm_delete_this_draw), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeLabel(position);
                    }
                });
                return true;
            }
        });
        setupSortPop();
    }

    /**
     * Resolves the row to the stored labels it represents: a merged copy maps to its folded
     * originals, any other row to itself. Each one is deleted from the local database and its id
     * collected for the server call. The row is then removed, and the result code is set to 2004
     * with the screen closed when nothing is left, or 2005 otherwise.
     */
    public final void removeLabel(final int position){
        List<LabelDto> removed=mergedLabels.get(adapter.getItem(position));
        if(removed==null){
            removed=Collections.singletonList(adapter.getItem(position));
        }
        List<String> delList=new ArrayList<>();
        // The ids are read before removeItem, because afterwards position points at a different row.
        for (LabelDto dto:removed) {
            highLightDao.deleteHigh(dto.getId());
            delList.add(dto.getId());
        }
        // In merge mode the adapter holds a different list, so the originals must also leave
        // labels, or a later re-sort would bring the deleted rows back. When the adapter holds
        // labels, removeItem already removes from it.
        if(adapter.getData()!=labels){
            labels.removeAll(removed);
        }
        adapter.removeItem(position);
        if(adapter.getData().isEmpty()){
            showTipsText(getString(R.string.all_draw_has_delete));
            Intent intent=new Intent();
            intent.putExtra("BIBLE_VIPcleared_collection_book",bookId);
            setResult(2004,intent);
            finish();
        }else{
            Intent intent=new Intent();
            intent.putExtra("BIBLE_VIPcleared_collection_book",bookId);
            setResult(2005,intent);
        }
        // The server is told only when a user id is stored; the ids go as one JSON array and the
        // response is not used.
        if(!TextUtils.isEmpty(PersonPre.getUserID())){
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(delList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                @Override
                public void onResultSuccess(Object requesttag, CommonResponse baseResponse) {
                }
            });
        }
    }

    /**
     * The last downloaded Bible whose id matches decides the case. Text with no match or a flag
     * other than 1 is used as is, and a flag of 1 means it is decoded first; both then pass
     * through changeGodText.
     */
    public final String prepareVerseText(String verse,String bibleId){
        BibleV2ItemDto itemDto=null;
        for (int i = 0; i< bibleItems.size(); i++) {
            if(bibleId.equals(bibleItems.get(i).getId())){
                itemDto= bibleItems.get(i);
            }
        }
        if(itemDto==null||itemDto.getNcrypted()!=1){
            return TextChangeUtils.changeGodText(verse);
        }else{
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(verse));
        }
    }

    /**
     * Chapter 0 shows the introduction string instead of a number.
     */
    public final String chapterLabel(int chapterId){
        if(chapterId==0){
            return getString(R.string.introduce);
        }else{
            return String.valueOf(chapterId);
        }
    }

    /**
     * Sorts the list in place, so the label's own verses list is reordered too; [7,5,6] gives
     * "5-7", [5] gives "5". The list must not be empty.
     */
    public final String formatVerseRange(List<Integer> list){
        Collections.sort(list);
        if(list.size()==1){
            return String.valueOf(list.get(0));
        }else{
            return list.get(0)+"-"+list.get(list.size()-1);
        }
    }

    /**
     * The five options are added in the order of the case numbers 0 to 4 in applySort, so the
     * stored index picks both the highlighted option and the sort. A choice is saved before
     * applySort reads it back.
     */
    public final void setupSortPop(){
        List<String> sorts=new ArrayList<>();
        sorts.add(getString(R.string.latest_add));
        sorts.add(getString(R.string.earlist_add));
        sorts.add(getString(R.string.chapter_sort));
        sorts.add(getString(R.string.chapter_reverse));
        sorts.add(getString(R.string.chapter_sort_verse_merge));
        sortPop=new CommonFunctionPop(this,sorts);
        sortPop.setSelectPosition(PersonPre.getCollectionSort());
        sortPop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                PersonPre.saveCollectionSort(position);
                applySort();
                sortPop.dismiss();
            }
        });
        // Fills the list once with the saved order when the screen opens.
        applySort();
    }

    /**
     * Replaces bibleItems with the downloaded list and copies its ids; a failure is only printed,
     * leaving whatever was added so far.
     */
    public final void loadBibleIds(){
        try {
            BibleTranslateDataTools bibleTools=new BibleTranslateDataTools();
            bibleItems =bibleTools.getDownloadedBibles();
            for (int i = 0; i< bibleItems.size(); i++) {
                bibleIds.add(bibleItems.get(i).getId());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Collects ids from the translation Bible list into otherBibleIds the same way; a failure is
     * only printed.
     */
    public final void loadOtherBibleIds(){
        try {
            BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> others = dataTools.getTranslationBibles();
            for (int i = 0; i < others.size(); i++) {
                otherBibleIds.add(others.get(i).getId());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the saved sort index: 0 newest first by create time, 1 oldest first, 2 by chapter then
     * verse, 3 the same reversed, 4 ascending and then merged. An index outside 0 to 4 matches no
     * case, so labels are shown in their current order.
     */
    public final void applySort(){
        switch (PersonPre.getCollectionSort()){
            case 0:
                sortText.setText(getString(R.string.latest_add));
                Collections.sort(labels, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        return Long.compare(o2.getCreateTime(),o1.getCreateTime());
                    }
                });
                break;
            case 1:
                sortText.setText(getString(R.string.earlist_add));
                Collections.sort(labels, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        return Long.compare(o1.getCreateTime(),o2.getCreateTime());
                    }
                });
                break;
            case 2:
                sortText.setText(getString(R.string.chapter_sort));
                Collections.sort(labels, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        // Compares chapters first and falls back to the verse difference only when
                        // the chapters are equal.
                        return o1.getChapterId()-o2.getChapterId()==0?o1.getVerseId()-o2.getVerseId():o1.getChapterId()-o2.getChapterId();
                    }
                });
                break;
            case 3:
                sortText.setText(getString(R.string.chapter_reverse));
                Collections.sort(labels, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        return o2.getChapterId()-o1.getChapterId()==0?o2.getVerseId()-o1.getVerseId():o2.getChapterId()-o1.getChapterId();
                    }
                });
                break;
            case 4:
                sortText.setText(getString(R.string.chapter_sort_verse_merge));
                // Copies from an earlier run are dropped so stale rows cannot be matched in
                // removeLabel.
                mergedLabels.clear();
                // 按照章节和经文顺序排序
                Collections.sort(labels, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        return o1.getChapterId()-o2.getChapterId()==0?o1.getVerseId()-o2.getVerseId():o1.getChapterId()-o2.getChapterId();
                    }
                });
                // 按译本分组，再合并同一章中相邻的经文
                List<List<LabelDto>> highLightDetails=new ArrayList<>();
                // This local list hides the field of the same name; it holds the distinct Bible
                // ids in the order first seen.
                List<String> bibleIds=new ArrayList<>();
                for (LabelDto labelDto:labels) {
                    if(!bibleIds.contains(labelDto.getBibleId())){
                        bibleIds.add(labelDto.getBibleId());
                    }
                }
                // Each group keeps the chapter and verse order from the sort above.
                for (String bibleId:bibleIds) {
                    List<LabelDto> highLightDetail=new ArrayList<>();
                    for (LabelDto labelDto:labels) {
                        if(labelDto.getBibleId().equals(bibleId)){
                            highLightDetail.add(labelDto);
                        }
                    }
                    highLightDetails.add(highLightDetail);
                }
                List<LabelDto> list=new ArrayList<>();
                for (int i = 0; i < highLightDetails.size(); i++) {
                    for (int j = 0; j < highLightDetails.get(i).size(); j++) {

                        if(list.isEmpty()){
                            list.add(highLightDetails.get(i).get(j));
                        }else{
                            // Groups are processed one after another, so the first label of a new
                            // Bible never merges into the previous group's last row.
                            if(list.get(list.size()-1).getBibleId().equals(highLightDetails.get(i).get(j).getBibleId())){
                                LabelDto labelDto=list.get(list.size()-1);
                                // Merges only a label for the same book and chapter whose verse is
                                // exactly one past the row's verse id. Because that id advances
                                // with each merge, labels at 3, 4 and 5 chain into one row with
                                // verses [3,4,5], while a following 7 starts a new row.
                                if(labelDto.getBookId()==highLightDetails.get(i).get(j).getBookId()
                                        &&labelDto.getChapterId()==highLightDetails.get(i).get(j).getChapterId()
                                        &&labelDto.getVerseId()==highLightDetails.get(i).get(j).getVerseId()-1){
                                    List<Integer> verses;
                                    // On the first merge the run starts with the row's own verse.
                                    if(labelDto.getVerses()==null){
                                        verses= new ArrayList<>();
                                        verses.add(labelDto.getVerseId());
                                    }else{
                                        verses = new ArrayList<>(labelDto.getVerses());
                                    }
                                    verses.add(highLightDetails.get(i).get(j).getVerseId());
                                    // The first time a row merges it is still an original from
                                    // labels; it is cloned through a Gson round trip so the stored
                                    // label is not changed, and the clone is keyed to a list that
                                    // starts with that original.
                                    if(!mergedLabels.containsKey(labelDto)){
                                        List<LabelDto> folded=new ArrayList<>();
                                        folded.add(labelDto);
                                        labelDto=gson.fromJson(gson.toJson(labelDto),LabelDto.class);
                                        mergedLabels.put(labelDto,folded);
                                    }
                                    mergedLabels.get(labelDto).add(highLightDetails.get(i).get(j));
                                    labelDto.setVerses(verses);
                                    labelDto.setVerseId(highLightDetails.get(i).get(j).getVerseId());
                                    // The copy replaces the row, and later merges find it in the
                                    // map by identity.
                                    list.set(list.size()-1,labelDto);
                                }else{
                                    list.add(highLightDetails.get(i).get(j));
                                }
                            }else{
                                list.add(highLightDetails.get(i).get(j));
                            }
                        }
                    }
                }
                // labels stays sorted but is not what the list shows in this mode.
                adapter.setData(list);
                break;
        }
        if(PersonPre.getCollectionSort()!=4){
            adapter.setData(labels);
        }
    }

    /**
     * Binds labels to item_label cards; taps and long presses on the card reach the listeners set
     * in initWidget.
     */
    public class DetailAdapter extends BGARecyclerViewAdapter<LabelDto> {

        public DetailAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_label);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
            // Registering the card makes it the child whose clicks and long clicks are reported.
            helper.setItemChildClickListener(R.id.label_card);
            helper.setItemChildLongClickListener(R.id.label_card);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, LabelDto item) {
            CardView labelCard=helper.getView(R.id.label_card);
            TextView labelTitle=helper.getTextView(R.id.label_title);
            TextView labelTime=helper.getTextView(R.id.label_time);
            View line=helper.getView(R.id.center_line);
            TextView labelContent=helper.getTextView(R.id.label_content);
            labelCard.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.dark_default_color:R.color.white));
            // Single labels show "book chapter:verse" and merged rows a range, such as "book
            // 3:5-7".
            if(item.getVerses()==null||item.getVerses().isEmpty()){
                labelTitle.setText(String.format("%s %s:%s",item.getBookName(),chapterLabel(item.getChapterId()),String.valueOf(item.getVerseId())));
            }else{
                labelTitle.setText(String.format("%s %s:%s",item.getBookName(),chapterLabel(item.getChapterId()),formatVerseRange(item.getVerses())));
            }
            // Shows the Bible name in 《》 followed by the formatted create time.
            labelTime.setText(String.format("《%s》 %s",item.getBibleName(),DateStampUtils.formatUnixTime1(item.getCreateTime())));
            // Verse text and the divider appear only when the label's Bible is downloaded;
            // otherwise both are hidden.
            if(bibleIds.contains(item.getBibleId())){
                labelContent.setVisibility(View.VISIBLE);
                if(item.getVerses()==null||item.getVerses().isEmpty()){
                    // The lookup key joins book, chapter and verse, such as verse_1_3_5.
                    labelContent.setText(prepareVerseText(bibleReadDao.getVerseContent(item.getBibleId(), "verse_"+item.getBookId()+"_"+item.getChapterId()+"_"+item.getVerseId()),item.getBibleId()));
                }else{
                    labelContent.setText(buildVerseText(item.getBibleId(),item.getBookId(),item.getChapterId(),item.getVerses()));
                }
                line.setVisibility(View.VISIBLE);
            }else{
                labelContent.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            line.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
            labelTitle.setTextColor(getResources().getColor(PersonPre.getDark()? R.color.main_text_dark: R.color.main_text_light));
            labelTime.setTextColor(getResources().getColor(PersonPre.getDark()? R.color.text_gray_dark: R.color.text_gray_light));
            labelContent.setTextColor(getResources().getColor(PersonPre.getDark()? R.color.text_color_not_dark: R.color.text_color_not_light));
        }
    }

    /**
     * Loads the whole chapter and joins the entries for the given 1-based verse numbers with
     * newlines, so verses [3,4] give entry 2, a newline, then entry 3. A failed lookup is skipped
     * but its newline stays.
     */
    public final String buildVerseText(String bibleId,int bookId,int chapterId,List<Integer> list){
        List<String> content=bibleReadDao.getBookChapterContents(bibleId,bookId,chapterId);
        String contentStr="";
        for (int i = 0; i <list.size() ; i++) {
            if(i>0){
                contentStr=contentStr+"\n";
            }
            try {
                contentStr = contentStr + content.get(list.get(i) -1);
            } catch (Exception ignore) {
            }
        }
        return contentStr;
    }

}
