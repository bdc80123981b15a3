/*
 * Shows one day's reading as a list of chapters and lets the user mark that day done. initWidget
 * reads the launch extras and loads the reading translation's book names. It then parses the body
 * through parseReads into PlanReadAdapter rows. The complete button calls recordDay, which either
 * goes straight to saveDayLocal or first asks the server through UserHttpHelper. saveDayLocal
 * writes the day into the stored plan, posts an EventBus event, returns the day as the result and
 * finishes.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BiblePlayTools;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

/**
 * Reads one day of a plan (or a group topic) in the reading Bible and records the day as read.
 * The body is the day's passage list as JSON; "complete" is offered only while hadRead is false,
 * and a day other than today (canRead) is recorded as a patch (f = 1).
 */
@ContentView(R.layout.activity_start_read_plan)
public class StartReadPlanActivity extends BaseBibleActivity {
    public static String bodyExtraKey = "extraPlanBody";
    public static String planIdExtraKey = "extraPlanId";
    public static String dayExtraKey = "extraPlanDay";
    public static String canReadExtraKey = "extraCanRead";
    public static String hadReadExtraKey = "extraHadRead";

    @ViewInject(R.id.plan_play_list)
    public RecyclerView planList;
    @ViewInject(R.id.complete_button)
    public TextView completeButton;

    /**
     * Filled from the launch extras in initWidget; a missing day reads as 0 and missing flags as
     * false.
     */
    public String planId;
    public int day;
    public boolean canRead;
    public boolean hadRead;
    /**
     * The reading translation at launch; book names, verse text and the encrypted flag all come
     * from it.
     */
    public String bibleId;
    public boolean encrypted;
    public BibleReadDao readDao;
    /**
     * Indexed by book id minus one, as fillData reads it.
     */
    public List<String> bookNames = new ArrayList<>();
    public PlanReadAdapter planAdapter;

    public static void startPlanActivity(Activity activity, String body, String planId, int day, boolean canRead, boolean hadRead) {
        Intent intent = new Intent(activity, StartReadPlanActivity.class);
        intent.putExtra(bodyExtraKey, body);
        intent.putExtra(planIdExtraKey, planId);
        intent.putExtra(dayExtraKey, day);
        intent.putExtra(canReadExtraKey, canRead);
        intent.putExtra(hadReadExtraKey, hadRead);
        // the plan page takes the recorded day back under request 1061
        activity.startActivityForResult(intent, 1061);
    }

    @Event({R.id.activity_back, R.id.complete_button})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.complete_button:
                recordDay();
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        String body = getIntent().getStringExtra(bodyExtraKey);
        planId = getIntent().getStringExtra(planIdExtraKey);
        day = getIntent().getIntExtra(dayExtraKey, 0);
        canRead = getIntent().getBooleanExtra(canReadExtraKey, false);
        hadRead = getIntent().getBooleanExtra(hadReadExtraKey, false);
        bibleId = PersonPre.getReadingBibleId();
        readDao = new BibleReadDao();
        // When isNc is true for this translation, each verse row is passed through
        // AESCBC128Util.decode before it is shown.
        encrypted = readDao.isNc(bibleId);
        bookNames.addAll(readDao.getAllBookName(bibleId));

        planAdapter = new PlanReadAdapter(planList);
        planList.setLayoutManager(new LinearLayoutManager(this));
        planList.setAdapter(planAdapter);
        // An empty or missing body gives an empty list and so no rows.
        planAdapter.setData(parseReads(body));

        completeButton.setText(getString(R.string.complete));
        // A day already read shows neither the complete button nor its container, so recordDay
        // cannot be reached from here.
        completeButton.setVisibility(hadRead ? View.GONE : View.VISIBLE);
        findViewById(R.id.complete_container).setVisibility(hadRead ? View.GONE : View.VISIBLE);
        // The play and plan settings controls of the shared layout are not used on this screen.
        findViewById(R.id.play_plan).setVisibility(View.GONE);
        findViewById(R.id.plan_set).setVisibility(View.GONE);
    }

    /**
     * The body lists passage ranges (fb/fc/fv..tb/tc/tv); an older caller passes chapters already
     * split (bookId/chapterId/verseIds), which are taken as they are.
     */
    public final List<PlanReadDto> parseReads(String body) {
        if (TextUtils.isEmpty(body)) {
            return new ArrayList<>();
        }
        // The two forms are told apart only by the text "chapterId" in the JSON: a body like
        // [{"bookId":1,"chapterId":2,"verseIds":[]}] is read straight into PlanReadDto, and any
        // other body goes to BiblePlayTools.parsePlanReads.
        if (body.contains("\"chapterId\"")) {
            return gson.fromJson(body, new TypeToken<List<PlanReadDto>>() {
            }.getType());
        }
        return new BiblePlayTools().parsePlanReads(body);
    }

    /**
     * A signed-in user's day goes to the server first; the local copy of the plan is updated
     * when the server took it, or straight away for a plan kept on this device only.
     */
    public final void recordDay() {
        // When the day is already read or there is no plan id, nothing is sent or stored, so a
        // repeat tap after success does nothing.
        if (hadRead || TextUtils.isEmpty(planId)) {
            return;
        }
        final int f = canRead ? 1 : 0;
        // Taken once so the server record, the local copy and the returned DayDto all carry the
        // same time.
        final long time = System.currentTimeMillis();
        // With no signed-in user the plan lives only on this device, so it is stored at once.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            saveDayLocal(f, time);
            return;
        }
        UserHttpHelper.getInstace(this).addPlanRecord(PersonPre.getUserID(), PersonPre.getUserToken(), planId, day, f, time, new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonLongResponse response) {
                // Only a positive data value counts as accepted; otherwise nothing is stored and
                // the button stays for another try.
                if (response.getData() > 0) {
                    saveDayLocal(f, time);
                }
            }
        });
    }

    /**
     * Writes the day under "d" plus the day number, for example day 3 under "d3", replacing any
     * earlier entry for that day. When the plan or its records map is not found, the stored plan
     * is left alone, but the day is still marked read, announced and returned.
     */
    public final void saveDayLocal(int f, long time) {
        PlanSaveDao planSaveDao = new PlanSaveDao();
        MyPlanDto plan = planSaveDao.findData(planId);
        if (plan != null && plan.getRecords() != null) {
            plan.getRecords().put("d" + day, new DayDto(f, time));
            planSaveDao.saveOrUpdate(plan);
        }
        hadRead = true;
        completeButton.setVisibility(View.GONE);
        showTipsText(getString(R.string.today_has_card));
        // Posted for any subscriber of MessageEvent that reacts to "plan_change".
        EventBus.getDefault().post(new MessageEvent("plan_change"));
        // The day goes back as a long, together with a DayDto holding the flag and the time.
        setResult(RESULT_OK, new Intent().putExtra("BIBLE_VIPplan_complete_day", (long) day)
                .putExtra("BIBLE_VIPplan_complete_info", new DayDto(f, time)));
        finish();
    }

    public class PlanReadAdapter extends BGARecyclerViewAdapter<PlanReadDto> {

        public PlanReadAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
        }

        /**
         * One row per chapter: the book and chapter as title, then its verses (all of them when
         * the row names none).
         */
        @Override
        public void fillData(BGAViewHolderHelper helper, int position, PlanReadDto item) {
            TextView title = helper.getTextView(R.id.read_title);
            LinearLayout container = (LinearLayout) helper.getView(R.id.read_main_container);
            // Only the last row shows the bottom area.
            helper.getView(R.id.bottom_show).setVisibility(position == getData().size() - 1 ? View.VISIBLE : View.GONE);
            // The title is two units larger than the verse text size from the user's setting.
            title.setTextSize(PersonPre.getBibleSize() + 2);
            // Book ids start at 1, so book 1 takes the first name of the list; with chapter 3 the
            // title is that name followed by 3.
            title.setText(String.format("%s %s", bookNames.get(item.getBookId() - 1), String.valueOf(item.getChapterId())));
            container.removeAllViews();
            List<String> verses = readDao.getChapterContents(bibleId, item.getBookId(), item.getChapterId());
            // Copied so that filling in every verse below does not change the item's own list.
            List<Integer> verseIds = new ArrayList<>(item.getVerseIds());
            // No verse ids means the whole chapter: a chapter of 31 verses gives ids 1 to 31.
            if (verseIds.isEmpty()) {
                for (int i = 1; i <= verses.size(); i++) {
                    verseIds.add(i);
                }
            }
            for (Integer verseId : verseIds) {
                // Ids outside the chapter are skipped, for example verse 40 of a 31-verse chapter,
                // so the list index below stays in range.
                if (verseId < 1 || verseId > verses.size()) {
                    continue;
                }
                TextView verseText = new TextView(mContext);
                verseText.setTextSize(PersonPre.getBibleSize());
                String text = verses.get(verseId - 1);
                // Decoding comes before TextChangeUtils.changeGodText, so the change works on
                // readable text.
                verseText.setText(verseId + " " + TextChangeUtils.changeGodText(encrypted ? AESCBC128Util.decode(text) : text));
                container.addView(verseText);
            }
        }
    }
}
