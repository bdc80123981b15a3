/*
 * Shows where one Strong's number occurs: a header with a verse's text, its Strong's numbers
 * inline and the chosen one coloured, then a list of occurrence counts per book. `start()` packs
 * the Strong's text, a `book&chapter&verse` string and the `common` flag into the intent.
 * `initWidget` reads them, loads book names from the preference JSON and builds the header at
 * once. It then runs the count query in the background and appends the total on the UI thread.
 * Tapping a book opens a slide-up panel of the matching verses, and tapping a verse returns it to
 * the caller as the activity result.
 */
package com.calmenia.biblevip.function.original;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.original.adapter.OriginalSearchAdapter;
import com.calmenia.biblevip.function.original.adapter.RelevantAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.OriginalDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.dto.BodyDto;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.calmenia.httplib.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//原文：相关体例form
@ContentView(R.layout.activity_relevant_dialog_book)
public class RelevantActivity extends BaseBibleActivity {
    private String strongText;//strongNum，如：3820
    private String verseInfo;//经文信息，格式：书卷&章&节
    private Map<String, String> bookNames;//书卷编号与书名的map
    /**
     * Extra keys shared by `start()`, which writes them, and `initWidget`, which reads them back.
     */
    private static String extraStrongTextKey = "extraStrongText";
    private static String extraVerseInfoKey = "extraVerseInfo";
    private static String extraCommonKey = "extraCommon";
    /**
     * Chooses the header source: true shows the first verse the Strong's search finds in the book
     * taken from `verseInfo`; false shows the exact verse named by `verseInfo`.
     */
    private boolean common = false;

    /**
     * Rows are the entries of `relevantCounts`; because the list has a header view at position 0,
     * adapter row i sits at list position i+1.
     */
    private RelevantAdapter relevantAdapter;
    private Map<Integer, Integer> relevantCounts;//定义排序好的Map,key是book，value是次数，默认升序
    private OriginalDao originalDao;
    /**
     * Created only in `showSearchPanel`, and the close/expand and result-row listeners dereference
     * it, so they depend on a book having been tapped first.
     */
    private OriginalSearchAdapter searchAdapter;

    @ViewInject(R.id.relevant_list)
    private ListView relevantList;
    private TextView headView;
    private Gson gson;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Uses request code 1029, the same code `onActivityResult` checks, so a result from a
     * RelevantActivity started with it is passed on to this activity's own caller. `verseId` is
     * split on "&": index 0 is always read, and indexes 1 and 2 are also read when `common` is
     * false.
     */
    public static void start(Activity context, String strongText, String verseId, boolean common) {
        Intent i = new Intent(context, RelevantActivity.class);
        i.putExtra(extraStrongTextKey, strongText);
        i.putExtra(extraVerseInfoKey, verseId);
        i.putExtra(extraCommonKey, common);
        context.startActivityForResult(i, 1029);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        strongText = getIntent().getStringExtra(extraStrongTextKey);
        verseInfo = getIntent().getStringExtra(extraVerseInfoKey);
        common = getIntent().getBooleanExtra(extraCommonKey, false);
        // The comparator keeps entries in ascending book id, so the list shows books in numeric
        // order; `putAll` overwrites any repeated book key.
        relevantCounts = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 - o2;//升序：前-后 //降序：后-前
            }
        });
        relevantAdapter = new RelevantAdapter(this);
        gson = new Gson();
        originalDao = new OriginalDao();
        // A JSON parse failure falls back to an empty map, so later `bookNames.get` calls still
        // run instead of throwing on a null map.
        try {
            bookNames = gson.fromJson(PersonPre.getOriginalSim(), mapType);
        } catch (Exception e) {
            bookNames = new HashMap<>();
            e.printStackTrace();
        }

        //初始化header
        View headerView = LayoutInflater.from(this).inflate(R.layout.head_relevant, null);
        headView = headerView.findViewById(R.id.relevant_head);
        headView.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.text_gray_dark) : getResources().getColor(R.color.text_gray_light));
        // The header is filled before the total is known; the background task later appends the
        // count and unit to this same `TextView`.
        fillHeadView(headView);
        relevantList.addHeaderView(headerView);
        relevantList.setAdapter(relevantAdapter);
        relevantAdapter.setBookNames(bookNames);
        relevantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so it is ignored and later positions are shifted
                // by one into adapter indexes.
                if (position == 0) return;
                if (Tools.isButtonDubleClick500()) return;
                int bookId = relevantAdapter.getValue(position - 1).getKey();
                showSearchPanel(bookId);
            }
        });

        showProgress(getString(R.string.search));
        // The count query runs on an xUtils background task and receives only the book part of
        // `verseInfo`; view updates are posted back with `runOnUiThread`.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                relevantCounts.putAll(originalDao.getRelevantNum(strongText, verseInfo.split("&")[0]));
                dismissProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The total is the sum of all per-book counts. For example, entries {1=3,
                        // 40=2} give 5, which is appended in colour and followed by the `time`
                        // string.
                        relevantAdapter.setList(relevantCounts.entrySet());//填充
                        //计算所有次数
                        int times = 0;
                        for (int m = 0; m < relevantAdapter.getmDataList().size(); m++)
                            times += relevantAdapter.getmDataList().get(m).getValue();
                        SpannableString times_s = new SpannableString(String.valueOf(times));
                        // Dark mode uses one fixed colour; otherwise the colour resource is looked
                        // up by the name "bible_color_" plus the current style colour.
                        int color = PersonPre.getDark() ? getResources().getColor(R.color.bible_color_dark) : getResources().getColor(UIUtils.getColorId(RelevantActivity.this, "bible_color_" + PersonPre.getStyleColor()));
                        times_s.setSpan(new ForegroundColorSpan(color), 0, times_s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        headView.append(times_s);
                        headView.append(getString(R.string.time));
                    }
                });
            }
        });
        bindListeners();

    }


    /**
     * Builds the whole header: the reference line at 16dp, then the verse text split into text and
     * number runs, then the summary line naming the Strong's number.
     */
    private void fillHeadView(TextView headerView) {
        String contentText = "";
        SpannableString headString;

        if (common) {//共同体例
            // The search key's H/G prefix comes from the book id in `verseInfo`, and the same id
            // limits the search to that book.
            OriginalSearchDto originalSearchDto = originalDao.getFirstSearch(buildSearchKey(Integer.parseInt(verseInfo.split("&")[0])), Integer.parseInt(verseInfo.split("&")[0]));
            //根据strong和bookId，拿到第一个经文，给出这节经文的内容
            if (originalSearchDto != null) {
                contentText = originalSearchDto.getVerse();
                // Book names are keyed by the string form of the book id.
                headString = new SpannableString(bookNames.get(String.valueOf(originalSearchDto.getBookId())) + " " + originalSearchDto.getChapterId() + ":" + originalSearchDto.getVerseId());
            } else {
                headString = new SpannableString("");
            }

        } else {
            // Reads the stored text of the exact book, chapter and verse passed in `verseInfo`.
            contentText = originalDao.getOriginalWord(verseInfo.split("&")[0], verseInfo.split("&")[1], verseInfo.split("&")[2]);
            headString = new SpannableString(bookNames.get(verseInfo.split("&")[0]) + " " + verseInfo.split("&")[1] + ":" + verseInfo.split("&")[2]);
        }

        // With `SPAN_EXCLUSIVE_EXCLUSIVE` the size applies only to the reference text; text
        // appended later does not inherit it.
        headString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(16)), 0, headString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerView.setText(headString);

        headerView.append("\n");
        // Removes these marker strings so that only plain text and digit runs are left to
        // tokenize.
        contentText = contentText.replace("WTH", "").replace("WAH", "").replace("WH", "");
        contentText = contentText.replace("WTG", "").replace("WAG", "").replace("WG", "");
        // Splitting on the empty pattern yields one string per character, which the loop below
        // regroups.
        String[] strings = contentText.split("");


        // 把经文拆成文字段(0)、数字段(1)和当前strong数字段(2)
        List<BodyDto> bodyDtos = new ArrayList<>();
        String s = "";
        for (String text : strings) {
            if (TextUtils.isEmpty(s)) {
                s = s + text;
            } else {
                if (TextUtils.isDigitsOnly(s)) {
                    if (TextUtils.isDigitsOnly(text)) {
                        s = s + text;
                    } else {
                        if (s.equals(strongText)) {
                            bodyDtos.add(new BodyDto(2, s));
                        } else {
                            bodyDtos.add(new BodyDto(1, s));
                        }
                        s = text;
                    }
                } else {
                    if (TextUtils.isDigitsOnly(text)) {
                        bodyDtos.add(new BodyDto(0, s));
                        s = text;
                    } else {
                        s += text;
                    }
                }
            }
        }


        // Flushes the final run, which the loop never emits because no change of kind follows it.
        if (!TextUtils.isEmpty(s)) {
            if (TextUtils.isDigitsOnly(s)) {
                bodyDtos.add(new BodyDto(s.equals(strongText) ? 2 : 1, s));
            } else {
                bodyDtos.add(new BodyDto(0, s));
            }
        }

        // Type 0 is appended as is; types 1 and 2 lose leading zeros, and type 2 also gets the
        // style colour.
        for (BodyDto fontDto : new ArrayList<>(bodyDtos)) {
            //数字消0
            switch (fontDto.getType()) {
                case 0:
                    headerView.append(fontDto.getContent());
                    break;
                case 1:
                    headerView.append(formatNumber(fontDto.getContent()));
                    break;
                case 2: {
                    SpannableString spannableString = new SpannableString(formatNumber(fontDto.getContent()));
                    spannableString.setSpan(new ForegroundColorSpan(UIUtils.getStyleColor(this)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    headerView.append(spannableString);
                    break;
                }
            }
        }

        headerView.append("\n\n");
        // The summary shows the Strong's number without leading zeros.
        headerView.append(getString(R.string.relevant_head, formatNumber(strongText), getString(R.string.bible)));
    }

    /**
     * Strips leading zeros by parsing to int, e.g. "0430" becomes "430"; empty or non-digit input
     * is returned unchanged.
     */
    private String formatNumber(String num) {
        if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num)) {
            int n = Integer.parseInt(num);
            return String.valueOf(n);
        } else {
            return num;
        }
    }

    // 新约(bookId > 39)用G，旧约用H
    private String buildSearchKey(int bookId) {
        if (bookId > 39) {
            return "G" + strongText + ">";
        }
        return "H" + strongText + ">";
    }

    @Event(R.id.activity_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    /**
     * Runs the verse query synchronously on the UI thread and builds a fresh adapter on every tap,
     * so the panel always reflects the last book tapped.
     */
    private void showSearchPanel(int bookId) {
        String searchKey = "H" + strongText + ">";//含有的strong
        if (bookId > 39) {
            searchKey = "G" + strongText + ">";
        }
        List<Integer> bookIds = new ArrayList<>();
        bookIds.add(bookId);
        List<OriginalSearchDto> searchDtos = originalDao.searchVerse(searchKey, bookIds);
        //显示搜索结果面板
        searchAdapter = new OriginalSearchAdapter(this);
        searchAdapter.setBookNames(bookNames);
        bookIds.add(bookId);
        searchAdapter.setList(searchDtos);
        searchAdapter.setSearchText(strongText);
        // Sets the label to `close_all` so that the first tap on it takes the `deselectAll`
        // branch.
        dragCloseText.setText(R.string.close_all);
        dialogLayout.setVisibility(View.VISIBLE);
         // The panel title reports how many verses matched.
         int size = searchAdapter.getmDataList().size();
        dragTitle.setText(mContext.getString(R.string.appear, size));
        contentList.setAdapter(searchAdapter);
    }

    @ViewInject(R.id.layout_dialog)
    private LinearLayout dialogLayout;
    @ViewInject(R.id.dragLayout)
    private DragLayout dragLayout;
    @ViewInject(R.id.content)
    private ListView contentList;
    @ViewInject(R.id.handle)
    private RelativeLayout handleLayout;
    @ViewInject(R.id.tv_drag_title)
    private TextView dragTitle;
    @ViewInject(R.id.tv_drag_close)
    private TextView dragCloseText;
    @ViewInject(R.id.layout_drag_body)
    private LinearLayout dragBodyLayout;

    private void bindListeners() {
        // The panel starts hidden; tapping the dimmed `dialogLayout` area hides it again.
        dialogLayout.setVisibility(View.GONE);
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLayout.setVisibility(View.GONE);
            }
        });

        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {

            }

            // Sets the body height to the parent height minus 30dp minus the drag offset. For
            // example, a parent of 1000px, 30dp = 90px at density 3 and an offset of 300 give
            // 610px.
            @Override
            public void onDrag(int height) {
                int windonHeight = dragLayout.getParentHeight();
                windonHeight = windonHeight - DensityUtil.dip2px(30);
                int h = windonHeight - height;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + height);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            }

            // Sizes the body to the given height minus the 30dp handle area, then animates the
            // panel open.
            @Override
            public void initLayout(int height) {
                int h = height - DensityUtil.dip2px(30);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }
        });

        // Giving the handle and body click listeners makes them clickable, so taps on them are
        // consumed there and do not reach `dialogLayout`, which would hide the panel.
        handleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dragBodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Toggles on the current label text: while it reads `expand_all` the tap selects all rows;
        // otherwise it deselects them.
        dragCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.expand_all).equals(dragCloseText.getText().toString())) {
                    searchAdapter.selectAll();
                    dragCloseText.setText(R.string.close_all);
                } else {
                    searchAdapter.deselectAll();
                    dragCloseText.setText(R.string.expand_all);
                }
            }
        });

        // This list has no header, so `position` indexes the search adapter directly.
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_RESULT", searchAdapter.getValue(position));
                intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_TEXT", strongText);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    /**
     * Gson type token for `Map<String, String>`; as a field initializer it is set during
     * construction, before `initWidget` uses it.
     */
    Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a child's result for request 1029 straight through and closes, so picking a verse
        // deeper in the chain also closes this screen.
        if (requestCode == 1029 && data != null){
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
