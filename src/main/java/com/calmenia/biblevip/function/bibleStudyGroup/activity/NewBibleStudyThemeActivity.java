/*
 * Lets a user compose one daily study topic for a group and submit it, either as a new topic or as
 * an edit of an existing one. A topic has a title, a date or date range, a body text and an
 * ordered list of scripture ranges. initWidget reads the group id and any existing topic from the
 * shared dataM store, builds verse tables from BibleReadDao and fills a reorderable list of
 * PlanAddDto rows. Tapping a row's start or end opens the catalog picker; selectKey remembers the
 * row and side, and onActivityResult writes the pick back after order checks. sava normalises the
 * rows, converts them through StudyThemeUtils and sends a create or update request, while the
 * submitting flag blocks repeat taps.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.DateCalendarChooseAnywayDialog;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDailyTopicDto;
import com.calmenia.httplib.dto.BileStudyFindDailyTopicDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.NewBibleStudyThemeDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.resp.BibleStudyGroupDailyTopicResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新建主题
 */
@ContentView(R.layout.activity_new_bible_study_theme)
public class NewBibleStudyThemeActivity extends BaseBibleActivity {
    /**
     * Read from dataM under "gid" in initWidget, sent with create requests and kept across
     * instance-state saves.
     */
    public long groupId=0;

    //标题
    @ViewInject(R.id.input_group_name)
    public EditText inputGroupName;
    //时间
    @ViewInject(R.id.tv_date)
    public TextView tvDate;
    //经文主题
    @ViewInject(R.id.tv_theme_body)
    public TextView tvThemeBody;
    /**
     * Holds one PlanAddDto row per scripture range; rows can be dragged through the
     * ItemTouchHelper attached in addWordList.
     */
    @ViewInject(R.id.word_add_list)
    public RecyclerView wordAddList;

    /**
     * Hidden as soon as a row is added; setViewLocation sets its top margin.
     */
    @ViewInject(R.id.layout_bottom)
    public LinearLayout layoutBottom;
    /**
     * The submit button, hidden after a successful save just before the screen closes.
     */
    @ViewInject(R.id.tv_finish)
    public TextView tvFinish;
    /**
     * Local source of the book catalog for the current reading Bible id.
     */
    public BibleReadDao bibleReadDao;
    //主题ID
    public String topicId;

    //经文的书名
    public List<String> books;
    /**
     * Chapter count per book, in the same order as books; one less than getChapterCount() when
     * getHasSum() is 1.
     */
    public List<Integer> bookChapter;
    /**
     * For each book, the verse counts of its chapters whose id is above zero.
     */
    public List<List<Integer>> bookChapterVerseCount;
    //每本书所有经文的总数量
    public List<Integer> bibleBookSumVerses;

    /**
     * Parses chapter JSON from the catalog and serialises plans both for requests and for saved
     * instance state.
     */
    public Gson gson;
    /**
     * Gives the anonymous adapter listener this activity as the context for starting the catalog
     * picker.
     */
    public NewBibleStudyThemeActivity thisActivity;
    //圣经列表适配器
    public BibleSetAdapter bibleSetAdapter;
    /**
     * Format is "rowIndex_side": onActivityResult parses the first part as the adapter index, and
     * a second part of "0" means the start side, anything else the end side. For example, "2_0"
     * targets the start of row 2.
     */
    public String selectKey = "a_a";
    /**
     * scrollToItem checks the first visible position through this manager and also scrolls with an
     * offset through it.
     */
    public LinearLayoutManager layoutManager;

    /**
     * Set when an existing topic arrives through dataM; sava then sends an update instead of a
     * create.
     */
    public boolean isEdit = false;
    /**
     * Epoch day of the topic: today by default, and the range start once the date picker reports a
     * choice. Only the create request reads this field.
     */
    public long topicDay=0;
    /**
     * End epoch day of a picked range, or 0 for a single day; only the create request carries it.
     */
    public long enDay=0;

    @Event({R.id.activity_back, R.id.layout_date, R.id.layout_theme, R.id.add_word})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.add_word:
                layoutBottom.setVisibility(View.GONE);
                // The new row's sort id equals the current row count, so it matches the position
                // the row takes at the end of the list.
                bibleSetAdapter.addDataItem(new PlanAddDto(bibleSetAdapter.getmDatas().size()));//带入排序ID
                 // The 100 ms delay gives the RecyclerView time to lay out the new row, so a view
                 // holder exists when scrollToItemOffset looks for it.
                 new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                         scrollToItem(bibleSetAdapter.getItemCount()-1,0);
                    }
                }, 100);
                break;
            case R.id.layout_date:
                // Closes the soft keyboard before the date dialog opens.
                Tools.getCloseAndKeyborad(this);
                showDatePicker(tvDate);
                break;
            case R.id.layout_theme:
                String themeText=tvThemeBody.getText().toString();
                // EditTextActivity receives the current body through dataM under "lastStr" and
                // returns its text under "saveNote", which is read back for request code 2035.
                dataM.putData("lastStr",themeText);
                startActivityForResult(new Intent(this, EditTextActivity.class), 2035);
                break;
        }
    }

    /**
     * 加载每日主题
     */
    public final void loadDailyTopic(String tid) {
        // Fetches only the body of topic tid; initWidget has already filled the title, date and
        // ranges from the passed dto.
        UserHttpHelper.getInstace(this).getBibleStudyGroupDailyTopic(PersonPre.getUserID(),
                PersonPre.getUserToken(), tid, 1, new BaseHttpCallBack<BibleStudyGroupDailyTopicResponse>(BibleStudyGroupDailyTopicResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object dto, BibleStudyGroupDailyTopicResponse objResp) {
                        BibleStudyGroupDailyTopicDto dd = objResp.getData();
                        tvThemeBody.setText(dd.getBody());
                    }
                });
    }


    /**
     * 保存主题
     */
    public final void sava(){
        String title = inputGroupName.getText().toString();

        // An empty title is replaced by the current time as formatted by
        // DateStampUtils.formatUnixTime2.
        if (TextUtils.isEmpty(title)) {
            title= DateStampUtils.formatUnixTime2(System.currentTimeMillis());
        }
        String body = tvThemeBody.getText().toString();
        String day = tvDate.getText().toString();
        SimpleDateFormat simpledate = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try {
            // DateFormat.parse reads from the start of the text and ignores what follows, so range
            // text such as "start-end" yields the start date.
            date = simpledate.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This local value shadows the topicDay field. It is what the update request sends, while
        // the create request sends the field.
        long topicDay = Tools.getTimeNoeEpochDay(date.getTime());
        //规则验证
        List<PlanAddDto> plan =new ArrayList<>(bibleSetAdapter.getmDatas());
        //补齐每项的结束位置，没有选节的清空节
        List<PlanAddDto> alldata=new ArrayList<>();
        // The list copy is shallow, so the setters below act on the same PlanAddDto objects the
        // adapter returned.
        for(PlanAddDto pd:plan){
            if(pd.isHasVerse()){

                // A verse row with no end becomes a single verse: start book 1, chapter 3, verse 5
                // gets end 1/3/5.
                if(pd.getEndB()==0&&pd.getEndC()==0&&pd.getEndVerse()==0){
                    pd.setEndB(pd.getStartB());
                    pd.setEndC(pd.getStartC());
                    pd.setEndVerse(pd.getStartVerse());
                }
                else{
                    pd.setEndB(pd.getEndB());
                    pd.setEndC(pd.getEndC());
                    pd.setEndVerse(pd.getEndVerse());
                }

            }
            else{
                // A chapter row drops its verse numbers, and with no end book it spans just its
                // start chapter, for example 2:4 to 2:4.
                pd.setStartVerse(0);
                if(pd.getEndB()<=0){
                    pd.setEndB(pd.getStartB());
                    pd.setEndC(pd.getStartC());
                }
                pd.setEndVerse(0);
            }
            alldata.add(pd);
        }

        // Reloads the adapter so the filled-in ends show on screen, even when the check below then
        // blocks the submit.
        bibleSetAdapter.cleanData();
        bibleSetAdapter.addData(alldata);

        List<NewBibleStudyThemeDto> param=new ArrayList<>();
        List<PlanAddDto> dayAllList=new ArrayList<>();


        // Submission is blocked when there are no rows or any row has start book 0, meaning no
        // passage was chosen.
        boolean hasB=plan.isEmpty()?true:false;

        for(PlanAddDto mm:plan){
            if(mm.getStartB()==0){
                hasB=true;
            }
        }
        // StudyThemeUtils turns the edited rows into PlanItemDto items. initWidget reads the same
        // PlanItemDto JSON back from an existing topic, mapping fb/fc/fv to the start and tb/tc/tv
        // to the end.
        StudyThemeUtils studyThemeUtils=new StudyThemeUtils();
        studyThemeUtils.setPlanList(plan);
        List<PlanItemDto> p= studyThemeUtils.getPlanList();

        // On this early return the submitting flag is cleared so the user can submit again.
        if(hasB){
            showTipsText("请选择经文内容");
            submitting =false;
            return;
        }


        // A create request sends a JSON array of topics, so the single topic is wrapped in a
        // one-item list.
        NewBibleStudyThemeDto ddl=new NewBibleStudyThemeDto();
        ddl.setTitle(title);
        ddl.setBody(body);
        ddl.setTopicDay(this.topicDay);

        ddl.setEnday(enDay);
        ddl.setBibles(gson.toJson(p));
        param.add(ddl);
        // An update identifies the topic by topicId and sends its fields separately; a create
        // sends groupId plus the JSON array.
        if(isEdit){
            UserHttpHelper.getInstace(this).putDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(),
                    topicId,
                    title,
                    body,
                    topicDay,
                    gson.toJson(p),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                        }
                        @Override
                        public void onHttpFinish() {
                            // Clearing the flag when the request finishes lets the finish button
                            // submit again after a failure or a non-positive result.
                            submitting =false;
                        }
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object dto, CommonResponse objResp) {
                            // Only a positive data value counts as success; otherwise the screen
                            // stays open and this callback shows no tip.
                            if(objResp.getData()>0) {
                                showTipsText("打卡主题修改成功");
                                tvFinish.setVisibility(View.GONE);
                                // RESULT_OK tells the activity that started this one that a topic
                                // was saved.
                                setResult(RESULT_OK);
                                NewBibleStudyThemeActivity.this.finish();
                            }
                        }
                    });
        }
        else {
            UserHttpHelper.getInstace(this).postDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(),
                    groupId,
                    gson.toJson(param), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                        }
                        @Override
                        public void onHttpFinish() {
                            submitting =false;
                        }

                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object dto, CommonResponse objResp) {
                            if (objResp.getData() > 0) {
                                showTipsText("打卡主题添加成功");
                                tvFinish.setVisibility(View.GONE);
                                setResult(RESULT_OK);
                                NewBibleStudyThemeActivity.this.finish();
                            }
                        }
                    });
        }
    }

    /**
     * 加载所有圣经的列表
     * 同时加载圣经经文的数据
     * */
    public final void loadBible(){
        // Builds four lists that run in parallel, all indexed by book position in the order the
        // DAO returns; the adapter is given books.
        books=new ArrayList<>();
        bookChapter=new ArrayList<>();
        //其中的一章有多少节？
        bookChapterVerseCount=new ArrayList<>();
        //每本书有多少节？（前端计算
        bibleBookSumVerses=new ArrayList<>();
        List<CatalogBookDto> dd = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (CatalogBookDto dt : dd) {
            books.add(dt.getNameMin());
            // For example, getChapterCount() 51 with getHasSum() 1 stores 50.
            if(dt.getHasSum()==1){
                bookChapter.add(dt.getChapterCount()-1);
            }
            else{
                bookChapter.add(dt.getChapterCount());
            }
            CatalogVerseDto[] hh =
                    gson.fromJson(dt.getChapters(), CatalogVerseDto[].class);
            List<Integer> bookItem = new ArrayList<>();
            int Sum = 0;
            // Chapters with id 0 are left out of both the per-chapter list and the sum: verse
            // counts 10 and 12 under ids 1 and 2, plus an id-0 entry, give [10, 12] and 22.
            for (CatalogVerseDto ph : hh) {
                //记录每章的数量(过滤掉0)
                if (ph.getId() > 0) {
                    bookItem.add(ph.getVerses());
                    Sum += ph.getVerses();
                }
            }
            //一整本书的经文总数
            bibleBookSumVerses.add(Sum);
            //一书的所有章数据(部分）
            bookChapterVerseCount.add(bookItem);
        }
    }
    /**
     * Flattens the verse counts of every chapter of every book into verseCounts, book after book.
     * Clearing first keeps a repeated initWidget run, as in onRestoreInstanceState, from doubling
     * the list.
     */
    public final void loadBibleData(){
        //记录所有书每一章的节数
        verseCounts.clear();
        List<CatalogBookDto> ddd = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < ddd.size(); i++) {
            CatalogBookDto dt = ddd.get(i);
            CatalogVerseDto[] hhh =
                    gson.fromJson(dt.getChapters(), CatalogVerseDto[].class);

            for (CatalogVerseDto phd : hhh) {
                    if (phd.getId() == 0) {
                        continue;
                    }
                    verseCounts.add(phd.getVerses());
                }
        }
    }

    /**
     * Sets the bottom layout's top margin to the screen height in pixels minus
     * Tools.dip2px(this,670).
     */
    private void setViewLocation(){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutBottom.getLayoutParams();
        lp.setMargins(0,getResources().getDisplayMetrics().heightPixels- Tools.dip2px(this,670),0,0);
        layoutBottom.setLayoutParams(lp);
    }
    public final void addWordList(){
        bibleSetAdapter = new BibleSetAdapter(this, R.layout.item_bible_new_theme, books);
        // Start and end taps behave the same here: each stores the row key and opens the catalog
        // with flag type 7 and the row's verse mode. The side is told apart later through
        // selectKey.
        bibleSetAdapter.setListener(new BibleSetAdapter.OnSetClickListener() {
            @Override
            public void onStartClick(String key,PlanAddDto data){
                selectKey = key;
                onTuNvWaClick =false;
                HomeCatalogClassicActivity.startCatalogWithFlagType(thisActivity, PersonPre.getReadingBibleId(),data.isHasVerse(),7);
            }
            @Override
            public void onEndClick(String key,PlanAddDto data) {
                selectKey = key;
                onTuNvWaClick =false;
                HomeCatalogClassicActivity.startCatalogWithFlagType(thisActivity,PersonPre.getReadingBibleId(),data.isHasVerse(),7);
            }
        });
        // BibleSetTouchHelperCallback decides which drag or swipe gestures act on the adapter's
        // rows.
        ItemTouchHelper.Callback callback = new BibleSetTouchHelperCallback(bibleSetAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(wordAddList);
        layoutManager = new LinearLayoutManager(this);
        wordAddList.setLayoutManager(layoutManager);
        wordAddList.setAdapter(bibleSetAdapter);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        // gson must exist before loadBibleData and loadBible, which parse chapter JSON with it.
        super.initWidget(savedInstanceState);
        thisActivity=this;
        gson=new Gson();


        bibleReadDao=new BibleReadDao();
        // Defaults the topic day to today, so a create without opening the picker still sends a
        // day.
        topicDay=Tools.getNoeEpochDay();

        loadBibleData();
        try {
            // Setup stops here when the group id is missing or not a Long, because unboxing a null
            // or the wrong type throws.
            groupId=(Long)dataM.getData("gid");
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        // Shows today's date in the same yyyy/MM/dd form that sava parses.
        String day= DateStampUtils.formatUnixTime1(Calendar.getInstance().getTimeInMillis(),"yyyy/MM/dd");

        tvDate.setText(day);

        // loadBible must run before addWordList, because the adapter is built over the books list.
        loadBible();

        addWordList();

        // A new topic starts with one empty row; the edit branch below replaces it.
        bibleSetAdapter.addDataItem(new PlanAddDto());
        // A dto passed under this key switches the screen into edit mode.
        BileStudyFindDailyTopicDto d2=(BileStudyFindDailyTopicDto)dataM.getData("NewBibleStudyThemeActivitydto");

        if(d2!=null){
            topicId=d2.getTid();
            inputGroupName.setText(d2.getTitle());
            // Epoch day times 86,400,000 ms gives the timestamp to format; day 1 gives 86,400,000.
            // Only the text is set, and the update request later parses it.
            String p2=DateStampUtils.formatUnixTime1(d2.getTopicDay()*24L*3600L*1000L,"yyyy/MM/dd");
            tvDate.setText(p2);
            String bibles=d2.getBibles();
            List<PlanItemDto> rrr=
                    gson.fromJson(bibles,new TypeToken<List<PlanItemDto>>(){}.getType());
            List<PlanAddDto> dddd=new ArrayList<>();
            for (PlanItemDto pp:rrr){
                PlanAddDto mm=new PlanAddDto();
                mm.setStartB(pp.getFb());
                mm.setStartC(pp.getFc());
                mm.setStartVerse(pp.getFv());
                mm.setEndB(pp.getTb());
                mm.setEndC(pp.getTc());
                mm.setEndVerse(pp.getTv());
                // A row counts as a verse range only when its end verse is above zero; otherwise
                // it stays a chapter range.
                if(pp.getTv()>0){
                    mm.setHasVerse(true);
                }
                dddd.add(mm);
            }
            bibleSetAdapter.cleanData();
            bibleSetAdapter.addData(dddd);
            // The body is not part of the dto used here, so loadDailyTopic fetches it after the
            // list is filled.
            isEdit=true;
            loadDailyTopic(d2.getTid());
        }
        setViewLocation();

        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored while a submission is already in progress.
                if(submitting){
                    return;
                }
                Log.d("tests","提交");
                onTuNvWaClick =true;
                // The flag is set before sava so a second tap during the request returns at the
                // check above.
                submitting =true;
                sava();
            }
        });
    }
    public boolean onTuNvWaClick =false;
    public boolean submitting =false;
    /**
     * When p is not the first visible item, the list jumps there first and waits 100 ms for layout
     * before applying the offset; otherwise it applies the offset at once.
     */
    public final void scrollToItem(int p,int s){
        Logger.d("scrollTo","p:"+p+",s:"+s);
        if(layoutManager.findFirstVisibleItemPosition()!=p){
            wordAddList.scrollToPosition(p);
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    scrollToItemOffset(p,s);
                }
            }, 100);
        }else{
            scrollToItemOffset(p,s);
        }
    }
    /**
     * Scrolls row position so that the verse child at startVerse-1 sits at the top. It takes that
     * child's Y inside the row's third child and passes it as a negative offset. startVerse 5 uses
     * child 4, and anything below 2 uses child 0. Any exception from a missing view or a wrong
     * cast is caught, so the scroll simply does not happen.
     */
    public final void scrollToItemOffset(int position,int startVerse) {
        try{
            if(wordAddList!=null){
                if(wordAddList.findViewHolderForAdapterPosition(position)!=null
                        &&wordAddList.findViewHolderForAdapterPosition(position).itemView!=null){
                    if(wordAddList.findViewHolderForAdapterPosition(position).itemView instanceof  LinearLayout){
                        LinearLayout layout = (LinearLayout)wordAddList.findViewHolderForAdapterPosition(position).itemView;
                        if(layout!=null){
                            //main layout
                            if(layout.getChildAt(2)!=null){
                                //list layout
                                LinearLayout vp = (LinearLayout)layout.getChildAt(2);
                                if(vp!=null){
                                    float offSet = 0;
                                    if(startVerse<2){
                                        offSet = vp.getChildAt(0).getY();
                                    }else {
                                        offSet = vp.getChildAt(startVerse-1).getY();
                                    }
                                    layoutManager.scrollToPositionWithOffset(position,-(int)offSet);
                                }
                            }
                        }
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //章节中的总节一共有多少
    public List<Integer> verseCounts =new ArrayList<>();
    /**
     * The dialog opens on today's date. A chosen range sets topicDay and enDay and shows
     * "start-end", or just the start when the end is 0; sava then parses only the leading date.
     */
    public final void showDatePicker(TextView etForm){
        Date inputDate =Calendar.getInstance().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        final DateCalendarChooseAnywayDialog noticeDialog = new DateCalendarChooseAnywayDialog(this);
        noticeDialog.setInitialDate(inputDate);
        noticeDialog.setOnTimeClickListener(new DateCalendarChooseAnywayDialog.OnTimeClickListener() {
            @Override
            public void onRangeSelected(long startDate, long endDate) {
                topicDay=startDate;
                enDay=endDate;

                String ds = DateStampUtils.formatUnixTime1(Tools.getNoeEpochDayToTime(startDate),"yyyy/MM/dd");
                if(enDay>0) {
                    String endStr = DateStampUtils.formatUnixTime1(Tools.getNoeEpochDayToTime(enDay),"yyyy/MM/dd");
                    etForm.setText(ds+"-"+endStr);
                }else {
                    etForm.setText(ds);
                }
            }
        });
        noticeDialog.show();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, @Nullable Intent data) {
        // Code 2035 applies the edited body when the result is OK, then falls through into the
        // picker handling, which acts only when the result intent is non-null.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 2035:
                if(resultCode== RESULT_OK){
                    String savedNote=(String)dataM.getData("saveNote");
                    tvThemeBody.setText(savedNote);
                }
                // falls through
            case 1034:
                if(data!=null){
                    // Missing book or chapter extras come back as -1; verse is the first selected
                    // verse, or 0 when none were picked.
                    int book = data.getIntExtra("BIBLE_VIPhome_book_result_id",-1);//目录结果拿出来
                    int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id",-1);
                    ArrayList<Integer> verseList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    int verse =0;
                    if(verseList.size()>0){
                        verse = verseList.get(0);
                    }
                    if(TextUtils.isEmpty(selectKey)){
                        return;
                    }
                    // The row index and side come from selectKey, which the adapter listener set
                    // when the picker opened.
                    int index = Integer.parseInt(selectKey.split("_")[0]);
                    PlanAddDto setting = bibleSetAdapter.getItem(index);
                    if(selectKey.split("_")[1].equals("0")){
                        // A new start is refused when it would lie after the row's end. With end
                        // at book 2 chapter 3, a start of 2:5 fails the chapter check. An end
                        // verse of 0 at 2:3 also refuses a start verse of 4 in that chapter.
                        if(setting.getEndB()>0&&setting.getEndB()<book){
                            showTipsText("开始章节不能大于结束章节");
                            return;
                        }
                        if(setting.getEndB()==book&&setting.getEndC()<chapter){
                            showTipsText("开始章节不能大于结束章节");
                            return;
                        }
                        if(setting.getEndB()==book&&setting.getEndC()==chapter&&!verseList.isEmpty()){
                            if(setting.getEndVerse()<verseList.get(0)){
                                showTipsText("开始章节不能大于结束章节");
                                return;
                            }
                        }
                        setting.setStartB(book);
                        setting.setStartC(chapter);
                        if(verse>0){
                            setting.setStartVerse(verse);
                        }else {
                            setting.setStartVerse(0);
                        }

                        // With one verse picked, only the start verse changes. With several, the
                        // row becomes one chapter from the smallest to the largest, replacing any
                        // earlier end: [7,3,5] sorts to start 3 and end 7.
                        if(!verseList.isEmpty()){
                            if(verseList.size()==1){
                                int startVerse = verseList.get(0);
                                setting.setStartVerse(startVerse>0?startVerse:0);
                            }else if(verseList.size()>=2){
                                //多选节：起止都在同一章
                                setting.setEndB(book);
                                setting.setEndC(chapter);
                                setting.setStartB(setting.getEndB());
                                setting.setStartC(setting.getEndC());
                                Collections.sort(verseList);
                                int startVerse = verseList.get(0);
                                int endVerse = verseList.get(verseList.size()-1);
                                setting.setStartVerse(startVerse>0?startVerse:0);
                                setting.setEndVerse(endVerse>0?endVerse:0);
                            }
                        }

                    }else{
                        //limit rule
                        if(setting.getStartB()>0&&setting.getStartB()>book){
                            showTipsText(getString(R.string.end_chapter_large_than_start));
                            return;
                        }
                        if(setting.getStartB()==book&&chapter<setting.getStartC()){
                            showTipsText(getString(R.string.end_chapter_large_than_start));
                            return;
                        }

                        // A single end verse in the start chapter must not come before the start
                        // verse: with start at verse 10 in that chapter, an end verse of 4 is
                        // refused.
                        if(!verseList.isEmpty()){
                            if(verseList.size()==1){
                                int endVerse = verseList.get(0)>0?verseList.get(0):0;
                                if(setting.getStartB()==book&&chapter==setting.getStartC()&&endVerse<setting.getStartVerse()){
                                    showTipsText(getString(R.string.end_chapter_large_than_start));
                                    return;
                                }
                                setting.setEndB(book);
                                setting.setEndC(chapter);
                                setting.setEndVerse(endVerse);
                            }else if(verseList.size()>=2){
                                //多选节：起止都在同一章
                                setting.setEndB(book);
                                setting.setEndC(chapter);
                                setting.setStartB(setting.getEndB());
                                setting.setStartC(setting.getEndC());
                                Collections.sort(verseList);
                                int startVerse = verseList.get(0);
                                int endVerse = verseList.get(verseList.size()-1);
                                setting.setStartVerse(startVerse>0?startVerse:0);
                                setting.setEndVerse(endVerse>0?endVerse:0);
                            }
                        }else {
                            //无节信息，表示章节目标
                            setting.setEndB(book);
                            setting.setEndC(chapter);
                            setting.setEndVerse(verse);
                        }


                    }
                    // This method only ever sets hasVerse to true; picking a chapter with no verse
                    // leaves an earlier true value in place.
                    if(verse>0){
                        setting.setHasVerse(true);
                    }
                    // Writes the changed row back at its index in the adapter.
                    bibleSetAdapter.setItem(index,setting);
                }
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        groupId=(Long)savedInstanceState.getSerializable("gid");

        // initWidget reads the group id from dataM, so it is put back there before initWidget runs
        // again.
        dataM.putData("gid",groupId);
        initWidget(savedInstanceState);
        String title = (String)savedInstanceState.getSerializable("title");
        String body = (String)savedInstanceState.getSerializable("body");
        String topicDay = (String)savedInstanceState.getSerializable("topicDay");
        String bibles = (String)savedInstanceState.getSerializable("PlanAddDto");
        isEdit=savedInstanceState.getBoolean("isEdit");
        inputGroupName.setText(title);
        tvThemeBody.setText(body);
        // The saved topicDay is the displayed date text, not an epoch day. The topicDay and enDay
        // fields are restored from their own saved values.
        tvDate.setText(topicDay);
        // Each value falls back to what initWidget just set when its key is absent from the
        // bundle.
        this.topicDay=savedInstanceState.getLong("topicDayEpoch", this.topicDay);
        enDay=savedInstanceState.getLong("enDay", enDay);
        // The saved rows replace whatever initWidget put in the list, including rows from an edit
        // dto.
        List<PlanAddDto> first=gson.fromJson(bibles,new TypeToken<List<PlanAddDto>>(){}.getType());
        bibleSetAdapter.cleanData();
        bibleSetAdapter.addData(first);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each key written here is read back under the same name in onRestoreInstanceState.
        outState.putSerializable("gid",groupId);

        //保存主题
        String title = inputGroupName.getText().toString();
        String body = tvThemeBody.getText().toString();
        String day = tvDate.getText().toString();

        // Saving the plan as JSON lets onRestoreInstanceState rebuild the rows with a TypeToken
        // for List<PlanAddDto>.
        List<PlanAddDto> plan =bibleSetAdapter.getmDatas();

        outState.putSerializable("title",title);
        outState.putSerializable("body",body);
        outState.putSerializable("topicDay",day);
        outState.putLong("topicDayEpoch",topicDay);
        outState.putLong("enDay",enDay);
        outState.putSerializable("PlanAddDto",gson.toJson(plan));

        // Stored as a serializable Boolean; onRestoreInstanceState reads it back with getBoolean.
        outState.putSerializable("isEdit",isEdit);

    }
}
