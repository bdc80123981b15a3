/*
 * Lets the user assign Bible passages to each day of a reading plan, then either passes the plan
 * to the next setup screen or submits it as an edit. The plan arrives as JSON in the intent.
 * initWidget decodes it, builds an ordered catalog of every chapter and verse of the current Bible
 * from the local database, and fills a grid with one cell per day. Tapping a cell, or the
 * spread-over-days entry, opens PlanAddActivity; its result returns in onActivityResult, where
 * ranges spanning several days are cut into near-equal daily slices using the catalog's reference
 * lists. Next step rebuilds the plan body from the grid and accepts it only when every day has
 * content.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleNumTools;
import com.calmenia.biblevip.bibletools.BiblePlayTools;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanSetBodyDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_plan_set)
@SuppressLint("NonConstantResourceId")
public class PlanSetActivity extends BaseBibleActivity {
    @ViewInject(R.id.set_grid)
    public GridView setGrid;
    /**
     * Holds one PlanSetBodyDto per plan day, in day order; its list is the working copy of the
     * plan body until next step writes it back into plan.
     */
    public WordSetAdapter wordSetAdapter;
    /**
     * Intent extra keys shared by start, startEdit and initWidget; the plan travels as a JSON
     * string under planDataExtraKey.
     */
    public static String planDataExtraKey = "extraPlanData";
    public static String isEditExtraKey = "extraIsEdit";
    public String planJson;
    public Gson gson;
    @ViewInject(R.id.alto_set_in_word)
    public LinearLayout setInWordLayout;
    @ViewInject(R.id.next_step)
    public TextView nextStepView;
    /**
     * Decoded from planJson, or a blank MyPlanDto when no JSON was passed; its days count fixes
     * how many grid cells exist.
     */
    public MyPlanDto plan;
    /**
     * Read once at startup for the current Bible; assigned here but not read again within this
     * class.
     */
    public boolean hasSum = false;
    /**
     * True only when opened through startEdit; it decides whether next step submits to the server
     * or moves on to PlanOverSetActivity.
     */
    public boolean isEdit = false;
    public StudyThemeUtils themeUtils = new StudyThemeUtils();
    public BibleReadDao bibleReadDao;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        gson = new Gson();
        // The data intent must be read before anything uses plan, because the grid size and the
        // visibility of the spread entry both depend on plan.getDays().
        hasSum = bibleReadDao.hasSum(PersonPre.getReadingBibleId());
        planJson = getIntent().getStringExtra(planDataExtraKey);
        isEdit = getIntent().getBooleanExtra(isEditExtraKey, false);
        if (!TextUtils.isEmpty(planJson)) {
            plan = gson.fromJson(planJson, MyPlanDto.class);
        } else {
            plan = new MyPlanDto();
        }
        setInWordLayout.setVisibility(View.INVISIBLE);
        if (isEdit) nextStepView.setText(getString(R.string.complete));

        // The catalog lists are created at the top of loadBibleCatalog, so they stay non-null even
        // if loading fails part way; a failure is only printed, and later range splitting then
        // works on whatever was collected.
        try {
            loadBibleCatalog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Spreading a range over several days only makes sense with at least two days, so for a
        // plan of 0 or 1 days the entry is removed from the layout entirely.
        if (plan.getDays() < 2) {
            setInWordLayout.setVisibility(View.GONE);
        } else {
            setInWordLayout.setVisibility(View.VISIBLE);
        }
        wordSetAdapter = new WordSetAdapter();
        setGrid.setAdapter(wordSetAdapter);
        setGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Ignores repeated taps within the debounce window so that two PlanAddActivity
                // screens are not stacked. The day's current ranges are sent as JSON together with
                // the 1-based day number and its intro, so the add screen can open pre-filled.
                if (Tools.isButtonDubleClick500()) return;
                PlanAddActivity.startWithDay(PlanSetActivity.this, gson.toJson(wordSetAdapter.getValue(index).getDtoList()), index + 1, wordSetAdapter.getValue(index).getIntro());
            }
        });
        // Must run after the adapter is created, because loadDaysIntoAdapter pushes its list into
        // wordSetAdapter.
        loadDaysIntoAdapter();
    }

    /**
     * 跳转到配置页
     *
     * @param context
     * @param planJson
     */
    public static void start(Activity context, String planJson) {
        // Starts a fresh setup; request code 1057 is the same one onActivityResult listens for, so
        // result code 4 from a later screen also closes this one.
        Intent intent = new Intent(context, PlanSetActivity.class);
        intent.putExtra(planDataExtraKey, planJson);
        context.startActivityForResult(intent,1057);
    }

    /**
     * Same as start, but sets the edit flag so next step submits the plan through submitPlanEdit
     * instead of continuing the setup flow.
     */
    public static void startEdit(Activity context, String planJson) {
        Intent intent = new Intent(context, PlanSetActivity.class);
        intent.putExtra(planDataExtraKey, planJson);
        intent.putExtra(isEditExtraKey, true);
        context.startActivityForResult(intent,1057);
    }

    @Event(value = {R.id.activity_back, R.id.next_step, R.id.alto_set_in_word})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                // Back asks for confirmation first, since leaving discards every day assigned on
                // this screen; finish runs only from the dialog's click listener.
                DialogHelper.showEasyDialog(PlanSetActivity.this, getString(R.string.plan_add_set_notice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                break;
            case R.id.next_step:
                // Converts each grid cell into the server body form, numbering days from 1 by
                // position. If any day converts to a null or empty item list, nothing is saved and
                // a tip is shown instead.
                boolean hasEmpty = false;
                List<MyPlanBodyDto> bodyDtos = new ArrayList<>();
                BiblePlayTools biblePlayTools = new BiblePlayTools();
                for (int i = 0; i < wordSetAdapter.getmDataList().size(); i++) {
                    MyPlanBodyDto dto = new MyPlanBodyDto();
                    dto.setDay(i + 1);
                    dto.setIntro(wordSetAdapter.getValue(i).getIntro());
                    List<PlanItemDto> items = biblePlayTools.toPlanItems(wordSetAdapter.getValue(i).getDtoList());
                    dto.setItems(items);
                    if (items == null || items.isEmpty()) hasEmpty = true;
                    bodyDtos.add(dto);
                }
                if (hasEmpty) {
                    showTipsText(getString(R.string.has_daily_empty));
                    return;
                }
                // The body is written into plan only after every day has passed the check, so a
                // rejected attempt leaves plan unchanged.
                plan.setBody(bodyDtos);
                if (!isEdit) {

                    PlanOverSetActivity.start(PlanSetActivity.this, gson.toJson(plan));
                } else {
                    submitPlanEdit();
                }
                break;
            case R.id.alto_set_in_word:
                // Opens the add screen for a range that will be spread across all plan days; its
                // answer returns with result code 2.
                PlanAddActivity.startForTotalDays(PlanSetActivity.this, plan.getDays());
                break;
            default:
        }
    }

    /**
     * Builds exactly plan.getDays() cells. With no saved body each cell just gets its day number.
     * Otherwise cell i copies body entry i when one exists. For example, with 5 days and a body of
     * 3 entries, cells 4 and 5 stay blank, with no day, intro or ranges.
     */
    public final void loadDaysIntoAdapter() {
        List<PlanSetBodyDto> dtos = new ArrayList<>();

        if (plan.getBody() == null) {
            for (int i = 0; i < plan.getDays(); i++) {
                PlanSetBodyDto dto = new PlanSetBodyDto();
                dto.setDay(i + 1);
                dtos.add(dto);
            }
        } else {
            BiblePlayTools biblePlayTools = new BiblePlayTools();
            for (int i = 0; i < plan.getDays(); i++) {
                PlanSetBodyDto dto = new PlanSetBodyDto();
                if (plan.getBody().size() > i) {
                    dto.setDay(plan.getBody().get(i).getDay());
                    dto.setIntro(plan.getBody().get(i).getIntro());
                    dto.setDtoList(biblePlayTools.toPlanAdds(plan.getBody().get(i).getItems()));
                }
                dtos.add(dto);
            }
        }
        wordSetAdapter.setList(dtos);
    }

    /**
     * A start book of 0 marks an unset range and yields an empty string; any other range is
     * rendered by StudyThemeUtils.
     */
    public final String getPassageText(PlanAddDto planAddDto) {
        String text = "";
        if (planAddDto.getStartB() == 0) {
            return text;
        }
        text = themeUtils.getBibleText(planAddDto);
        return text;

    }

    /**
     * Sends the plan id, day count and body JSON using the stored user id and token. On success it
     * broadcasts a plan_change event and finishes with result 4, the code a caller's
     * onActivityResult treats as done.
     */
    public final void submitPlanEdit() {
        UserHttpHelper.getInstace(this).planEdit(PersonPre.getUserID(), PersonPre.getUserToken(), plan.getPlanid(), plan.getDays(), gson.toJson(plan.getBody()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object msg, CommonResponse t) {
                EventBus.getDefault().post(new MessageEvent("plan_change"));
                setResult(4);
                finish();
            }
        });
    }

    /**
     * Grid adapter for the day cells; cell text is rebuilt from the day's ranges on every bind, so
     * changes appear after setList or set.
     */
    public class WordSetAdapter extends BaseListAdapter<PlanSetBodyDto> {

        public LayoutInflater inflater;

        public WordSetAdapter() {
            mContext = PlanSetActivity.this;
            inflater = LayoutInflater.from(PlanSetActivity.this);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Reuses the row's ViewHolder when the grid recycles a view, so the xUtils view
            // injection only runs once per inflated row.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plan_set, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Day labels come from the position, not from the stored day field, so cells left
            // blank by loadDaysIntoAdapter still show their number.
            holder.numText.setText(getString(R.string.num_of_day, i + 1));
            holder.numText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            holder.wordText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.emptyText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            String wordText = joinBibleTexts(mDataList.get(i).getDtoList());

            // joinBibleTexts returns an empty string only when the day has no range list or an
            // empty one; then the placeholder shows in place of the passage text.
            if (TextUtils.isEmpty(wordText)) {
                holder.emptyText.setVisibility(View.VISIBLE);
                holder.wordText.setVisibility(View.GONE);
            } else {
                holder.emptyText.setVisibility(View.GONE);
                holder.wordText.setVisibility(View.VISIBLE);
                holder.wordText.setText(wordText);
            }
            holder.backLayout.setBackgroundResource(!PersonPre.getDark() ? R.drawable.common_item_back_light : R.drawable.common_item_back_dark);
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.set_num)
            public TextView numText;
            @ViewInject(R.id.word_set_in)
            public TextView wordText;
            @ViewInject(R.id.word_no_data)
            public TextView emptyText;
            @ViewInject(R.id.item_back)
            public FrameLayout backLayout;

            /**
             * Fills the annotated fields from the row view through xUtils injection.
             */
            public ViewHolder(View v) {
                x.view().inject(this, v);
            }
        }
    }

    /**
     * Parallel catalog lists filled by loadBibleCatalog in database order. verseRefs holds every
     * verse as book%chapter%verse and chapterRefs every chapter as book%chapter, so an index in
     * them is a position in reading order and adding n moves n verses or chapters forward.
     */
    public List<String> verseRefs;
    public List<String> chapterRefs;
    public List<String> bookNames;
    public List<Integer> chapterCounts;
    public List<Integer> verseCounts;
    public List<List<Integer>> verseLists;

    /**
     * Rebuilds all six lists from scratch. Chapters whose id is 0 or less are skipped, and books
     * flagged hasSum report one chapter fewer. For example, book 1 whose chapter 1 has 3 verses
     * adds 1%1 to chapterRefs and 1%1%1, 1%1%2, 1%1%3 to verseRefs, and contributes 3 to that
     * book's verse total.
     */
    public final void loadBibleCatalog() {
        bookNames = new ArrayList<>();
        chapterCounts = new ArrayList<>();
        verseLists = new ArrayList<>();
        verseRefs = new ArrayList<>();
        verseCounts = new ArrayList<>();
        chapterRefs = new ArrayList<>();
        List<CatalogBookDto> dtos = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (CatalogBookDto dto : dtos) {
            bookNames.add(dto.getNameMin());
            if (dto.getHasSum() == 1) {
                chapterCounts.add(dto.getChapterCount() - 1);
            } else
                chapterCounts.add(dto.getChapterCount());
            CatalogVerseDto[] verseDtos = gson.fromJson(dto.getChapters(), CatalogVerseDto[].class);
            List<Integer> verseIts = new ArrayList<>();
            int verseTotal = 0;
            for (int i = 0; i < verseDtos.length; i++) {
                CatalogVerseDto verseDto = verseDtos[i];
                if (verseDto.getId() > 0) {
                    verseIts.add(verseDto.getVerses());
                    verseTotal += verseDto.getVerses();
                    chapterRefs.add(dto.getId() + "%" + verseDto.getId());
                    for (int j = 1; j <= verseDto.getVerses(); j++) {
                        verseRefs.add(dto.getId() + "%" + verseDto.getId() + "%" + j);
                    }
                }
            }
            verseCounts.add(verseTotal);
            verseLists.add(verseIts);
        }

    }

    /**
     * Gives the number of units a range is split by: verses when the range is verse-based,
     * otherwise chapters, both counted by BibleNumTools.
     */
    public final int countVerses(PlanAddDto planItem) {
        BibleNumTools bibleNumTools = new BibleNumTools();
        if (planItem.isHasVerse()) {
            return bibleNumTools.countPlanVerses(planItem);
        } else {

            return bibleNumTools.countPlanChapters(planItem);
        }
    }

    //把total平均分成parts份，余数分给前面几天
    public final List<Integer> splitEvenly(int total, int parts) {
        List<Integer> perDay = new ArrayList<>();
        if (total % parts == 0) {
            int count = total / parts;
            for (int i = 0; i < parts; i++) {
                perDay.add(count);
            }
        } else {
            int min = total / parts;
            int max = min + 1;
            int maxNum = max * parts - total;
            for (int i = 0; i < parts - maxNum; i++) {
                perDay.add(max);
            }
            for (int i = 0; i < maxNum; i++) {
                perDay.add(min);
            }
        }
        return perDay;
    }


    /**
     * Produces one line per range, each ending in a newline, so a non-empty list never gives an
     * empty string even if every range is unset.
     */
    public final String joinBibleTexts(List<PlanAddDto> dtos) {
        String result = "";
        if (dtos == null) return result;
        for (PlanAddDto dto : dtos) {
            result += getPassageText(dto);
            result += "\n";
        }
        return result;
    }

    /**
     * Compares ranges by their Gson JSON, so two entries match only when every serialized field is
     * equal.
     */
    public final boolean containsPlan(PlanAddDto planAddDto, List<PlanAddDto> planAddDtos) {
        String planJson = gson.toJson(planAddDto);
        boolean has = false;
        for (PlanAddDto dto : planAddDtos) {
            String addString = gson.toJson(dto);
            if (addString.equals(planJson)) {
                has = true;
            }
        }
        return has;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 means a later screen finished the whole flow, so this screen forwards the
        // same code and closes before reading any data.
        if (requestCode == 1057) {
            if (resultCode == 4) {
                setResult(4);
                finish();
                return;
            }
            if (data == null) return;
            String planAddsJson = data.getStringExtra("BIBLE_VIPplan_add_start_word");
            String intro = data.getStringExtra("BIBLE_VIPplan_add_intro");
            // The add screen returns its ranges as a JSON list plus an optional intro; each range
            // carries the start and end day it should cover.
            List<PlanAddDto> planAddDtos = gson.fromJson(planAddsJson, new TypeToken<List<PlanAddDto>>() {
            }.getType());
            StudyThemeUtils studyThemeUtils = new StudyThemeUtils();
            // Result code 2 comes from the spread-over-days entry and may touch many days. Any
            // other code replaces the single day it was opened for.
            if (resultCode == 2) {
                List<PlanSetBodyDto> bodyDtos = new ArrayList<>(wordSetAdapter.getmDataList());
                for (PlanAddDto planAddDto : planAddDtos) {
                    //如果是开始结束一天
                    if (planAddDto.getStartDay() == planAddDto.getEndDay()) {
                        PlanSetBodyDto planSetBodyDto = bodyDtos.get(planAddDto.getStartDay() - 1);
                        List<PlanAddDto> addDtos = new ArrayList<>();
                        if (planSetBodyDto.getItems() != null) {
                            addDtos = planSetBodyDto.getDtoList();
                        }
                        PlanAddDto dto = new PlanAddDto();
                        dto.setStartB(planAddDto.getStartB());
                        dto.setStartC(planAddDto.getStartC());
                        dto.setStartVerse(planAddDto.getStartVerse());
                        dto.setEndB(planAddDto.getEndB());
                        dto.setEndC(planAddDto.getEndC());
                        dto.setEndVerse(planAddDto.getEndVerse());
                        dto.setHasVerse(planAddDto.isHasVerse());
                        if (!containsPlan(dto, addDtos)) {
                            addDtos.add(dto);
                        }
                        // The day's list is passed through StudyThemeUtils and its output becomes
                        // the day's stored range list.
                        studyThemeUtils.initQcList();
                        if (planSetBodyDto.getDtoList() == null) {
                            studyThemeUtils.setPlanList(addDtos);
                            planSetBodyDto.setDtoList(studyThemeUtils.getQcList());
                        } else {
                            List<PlanAddDto> addDtos1 = planSetBodyDto.getDtoList();
                            addDtos1.addAll(addDtos);
                            studyThemeUtils.setPlanList(addDtos1);
                            planSetBodyDto.setDtoList(studyThemeUtils.getQcList());
                        }
                        bodyDtos.set(planAddDto.getStartDay() - 1, planSetBodyDto);
                    } else {
                        // Works out how many days the range covers and how many units each gets.
                        // When there are fewer units than days, days shrinks so each day gets at
                        // least one; for example, 2 verses over 5 days uses only the first 2 days,
                        // one verse each, and leaves the rest unchanged.
                        int verseCount = countVerses(planAddDto);
                        int days = planAddDto.getEndDay() - planAddDto.getStartDay() + 1;

                        if (verseCount < days) days = verseCount;
                        List<Integer> perDay = splitEvenly(verseCount, days);

                        //是分节
                        if (planAddDto.isHasVerse()) {
                            // Finds the range's first verse in reading order; each day then takes
                            // perDay(i) consecutive entries. For example, 7 verses over 3 days
                            // gives [3,2,2]: day 1 spans positions p to p+2, day 2 p+3 to p+4, day
                            // 3 p+5 to p+6.
                            int startPosition = verseRefs.indexOf(planAddDto.getStartB() + "%" + planAddDto.getStartC() + "%" + planAddDto.getStartVerse());
                            for (int i = 0; i < days; i++) {
                                PlanSetBodyDto planSetBodyDto = bodyDtos.get(planAddDto.getStartDay() - 1 + i);
                                //读出原来的dto，避免覆盖的
                                List<PlanAddDto> addDtos = new ArrayList<>();
                                if (planSetBodyDto.getItems() != null) {
                                    addDtos = planSetBodyDto.getDtoList();
                                }
                                PlanAddDto dto = new PlanAddDto();
                                dto.setStartB(Integer.parseInt(verseRefs.get(startPosition).split("%")[0]));
                                dto.setStartC(Integer.parseInt(verseRefs.get(startPosition).split("%")[1]));
                                dto.setStartVerse(Integer.parseInt(verseRefs.get(startPosition).split("%")[2]));

                                // A day's share of one verse makes start and end the same verse; a
                                // larger share moves the cursor to the last verse of the share
                                // before reading the end.
                                if (perDay.get(i) - 1 > 0) {
                                    startPosition += perDay.get(i) - 1;
                                    dto.setEndB(Integer.parseInt(verseRefs.get(startPosition).split("%")[0]));
                                    dto.setEndC(Integer.parseInt(verseRefs.get(startPosition).split("%")[1]));
                                    dto.setEndVerse(Integer.parseInt(verseRefs.get(startPosition).split("%")[2]));
                                } else {
                                    dto.setEndB(Integer.parseInt(verseRefs.get(startPosition).split("%")[0]));
                                    dto.setEndC(Integer.parseInt(verseRefs.get(startPosition).split("%")[1]));
                                    dto.setEndVerse(Integer.parseInt(verseRefs.get(startPosition).split("%")[2]));
                                }
                                dto.setHasVerse(true);
                                // Moves the cursor past the day's last verse so the next day
                                // starts on the following verse, even across chapter and book
                                // boundaries.
                                startPosition++;

                                if (!containsPlan(dto, addDtos)) {
                                    addDtos.add(dto);
                                }
                                studyThemeUtils.initQcList();
                                if (planSetBodyDto.getDtoList() == null) {
                                    studyThemeUtils.setPlanList(addDtos);
                                    planSetBodyDto.setDtoList(studyThemeUtils.getQcList());
                                } else {
                                    List<PlanAddDto> addDtos1 = planSetBodyDto.getDtoList();
                                    addDtos1.addAll(addDtos);
                                    studyThemeUtils.setPlanList(addDtos1);
                                    planSetBodyDto.setDtoList(studyThemeUtils.getQcList());
                                }
                                bodyDtos.set(planAddDto.getStartDay() - 1 + i, planSetBodyDto);
                            }
                        } else {
                            // Same stepping as the verse branch, but over chapterRefs, so slices
                            // end on whole chapters and may cross into the next book.
                            int startPosition = chapterRefs.indexOf(planAddDto.getStartB() + "%" + planAddDto.getStartC());
                            if (Integer.parseInt(verseRefs.get(startPosition).split("%")[0]) == -1) finish();
                            for (int i = 0; i < days; i++) {
                                PlanSetBodyDto planSetBodyDto = bodyDtos.get(planAddDto.getStartDay() - 1 + i);
                                //读出原来的dto，避免覆盖的
                                List<PlanAddDto> addDtos = new ArrayList<>();
                                if (planSetBodyDto.getItems() != null) {
                                    // The day's list is copied here, so the duplicate check and
                                    // the adding work on a separate list from the one stored in
                                    // the cell.
                                    addDtos = new ArrayList<>(planSetBodyDto.getDtoList());
                                }
                                PlanAddDto dto = new PlanAddDto();

                                // A range inside one chapter is assigned only on the first day; on
                                // later days dto stays unfilled, and the startB > 0 check below
                                // keeps it out of the list.
                                if (planAddDto.getStartB() == planAddDto.getEndB() && planAddDto.getStartC() == planAddDto.getEndC()) {
                                    if (i == 0) {
                                        dto.setStartB(planAddDto.getStartB());
                                        dto.setStartC(planAddDto.getStartC());
                                        dto.setEndB(planAddDto.getStartB());
                                        dto.setEndC(planAddDto.getStartC());
                                    }
                                } else {
                                    dto.setStartB(Integer.parseInt(chapterRefs.get(startPosition).split("%")[0]));
                                    dto.setStartC(Integer.parseInt(chapterRefs.get(startPosition).split("%")[1]));
                                    startPosition += perDay.get(i) - 1;
                                    dto.setEndB(Integer.parseInt(chapterRefs.get(startPosition).split("%")[0]));
                                    dto.setEndC(Integer.parseInt(chapterRefs.get(startPosition).split("%")[1]));
                                    startPosition++;
                                }

                                if (!containsPlan(dto, addDtos) && dto.getStartB() > 0) {
                                    addDtos.add(dto);
                                }
                                studyThemeUtils.initQcList();
                                if (planSetBodyDto.getDtoList() == null) {
                                    studyThemeUtils.setPlanList(addDtos);
                                    planSetBodyDto.setDtoList(studyThemeUtils.getQcList());
                                } else {
                                    List<PlanAddDto> addDtos1 = planSetBodyDto.getDtoList();
                                    addDtos1.addAll(addDtos);
                                    studyThemeUtils.setPlanList(addDtos1);
                                    planSetBodyDto.setDtoList(studyThemeUtils.getQcList());
                                }

                                bodyDtos.set(planAddDto.getStartDay() - 1 + i, planSetBodyDto);
                            }
                        }
                    }
                }
                // Replaces the adapter list with the updated copy so the grid redraws every
                // changed day at once.
                wordSetAdapter.setList(bodyDtos);
            } else {
                // Builds a new cell for the day given by the first range's start day, replacing
                // that cell at position start day minus 1 together with its intro.
                PlanSetBodyDto planSetBodyDto = new PlanSetBodyDto();
                planSetBodyDto.setIntro(intro);
                planSetBodyDto.setDay(planAddDtos.get(0).getStartDay());
                studyThemeUtils.initQcList();
                studyThemeUtils.setPlanList(planAddDtos);
                planSetBodyDto.setDtoList(studyThemeUtils.getQcList());
                wordSetAdapter.set(planSetBodyDto, planAddDtos.get(0).getStartDay() - 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key asks for the same confirmation as the on-screen back button, so
        // assigned days are not lost by accident.
        DialogHelper.showEasyDialog(PlanSetActivity.this, getString(R.string.plan_add_set_notice), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
    }
}
