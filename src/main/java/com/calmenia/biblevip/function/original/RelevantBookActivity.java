/*
 * Lists every verse in one book that contains a given Strong's number and returns the tapped verse
 * to the caller. `initWidget` reads the Strong's text and book id from the intent and chooses an H
 * or G search key. It then runs the search synchronously, fills the adapter and writes a header
 * giving the match count.
 */
package com.calmenia.biblevip.function.original;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.original.adapter.OriginalSearchAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.OriginalDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 同一本书中，相关体例
 */
@ContentView(R.layout.activity_relevant)
public class RelevantBookActivity extends BaseBibleActivity {
    private String strongText;//strongNum，如：3820
    private Map<String, String> bookNames;//书卷编号与书名的map
    private static String extraStrongTextKey = "extraStrongText";
    /**
     * No default for the book id exists in the caller; when it is absent `initWidget` uses 1.
     */
    private static String extraBookIdKey = "extraBookID";
    @ViewInject(R.id.relevant_list)
    private ListView relevantList;
    private int bookId;
    private String searchKey;

    private OriginalDao originalDao;
    private OriginalSearchAdapter searchAdapter;
    private Gson gson;


    @Event(R.id.activity_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }



    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        originalDao = new OriginalDao();
        strongText = getIntent().getStringExtra(extraStrongTextKey);
        // A missing book id gives 1, which leads to the H prefix below.
        bookId = getIntent().getIntExtra(extraBookIdKey, 1);
         // Books above 39 take the G prefix. For example, book 40 with "3820" gives "G3820>"; book
         // 1 gives "H3820>".
         searchKey = "H" + strongText + ">";//含有的strong
        if (bookId > 39) {
            searchKey = "G" + strongText + ">";
        }

        // A parse failure leaves an empty map, so the header's book name lookup still runs.
        try {
            bookNames = gson.fromJson(PersonPre.getOriginalSim(), mapType);
        } catch (Exception e) {
            bookNames = new HashMap<>();
            e.printStackTrace();
        }


        //初始化header
        View headerView = LayoutInflater.from(this).inflate(R.layout.head_relevant, null);
        TextView headView = headerView.findViewById(R.id.relevant_head);
        headView.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.text_gray_dark) : getResources().getColor(R.color.text_gray_light));
        // The header uses `strongText` as passed, keeping any leading zeros, and looks up the book
        // name by the string form of the id.
        headView.setText(getString(R.string.relevant_head,strongText,bookNames.get(String.valueOf(bookId))));

        searchAdapter = new OriginalSearchAdapter(this);
        searchAdapter.setBookNames(bookNames);
        List<Integer> bookIds = new ArrayList<>();
        bookIds.add(bookId);
        searchAdapter.setList(originalDao.searchVerse(searchKey, bookIds));
        searchAdapter.setSearchText(strongText);

        // The count shown is the number of verses the search returned.
        SpannableString times_s = new SpannableString(String.valueOf(searchAdapter.getmDataList().size()));
        times_s.setSpan(new ForegroundColorSpan(UIUtils.getStyleColor(this)), 0, times_s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        headView.append(times_s);
        headView.append(getString(R.string.time));

        relevantList.addHeaderView(headerView);
        relevantList.setAdapter(searchAdapter);
        relevantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view holds position 0, so it is ignored and later positions map to
                // adapter index `position - 1`.
                if (position <= 0)return;
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_RESULT", searchAdapter.getValue(position - 1));
                intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_TEXT", strongText);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Gson type token for `Map<String, String>`; it is set at construction, before `initWidget`
     * parses with it.
     */
    Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();

}
