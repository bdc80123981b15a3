/*
 * Lists the Bible books returned by the read DAO with its flag set to true, in rows of four cells
 * drawn by CatalogTwoBookAdapter. Book ids here start at 1. initWidget installs the adapter, loads
 * the data and sets up a layout listener. That listener scrolls the list down when the host's
 * selected book id is past 32. A tap on a cell becomes a book id. Depending on the
 * chapter-visibility preference, the id is either toggled in the host with a list redraw, or sent
 * to the host as a direct choice. Testament is derived from the first loaded book.
 */
package com.calmenia.biblevip.home.catalog.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.catalog.CatalogTwoBookAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.CatalogBookDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_two_catalog)
public class CatalogTwoOldFragment extends BaseFragment {
    @ViewInject(R.id.catalog_list)
    public RecyclerView catalogList;
    public CatalogTwoBookAdapter catalogAdapter;
    public HomeCatalogClassicActivity activity;
    /**
     * Default used when loading fails or returns nothing; loadCatalogData otherwise overwrites it.
     */
    public int testament = 1;

    public void loadCatalogData() {

        // Starts from an empty list, so an exception in the DAO call gives the adapter no rows and
        // leaves testament at its default.
        List<CatalogBookDto> catalogBookDtos = new ArrayList<>();
        try {
            catalogBookDtos = activity.getReadDao().getCatalogDataList(activity.getCurrentBibleId(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!catalogBookDtos.isEmpty()) {
            // Testament is 1 minus the first book's hasSum: hasSum 0 gives 1, and hasSum 1 gives
            // 0.
            testament = 1 - catalogBookDtos.get(0).getHasSum();
        }
        catalogAdapter.setData(catalogBookDtos);
    }

    /**
     * The null check lets the host call this before initWidget has built the adapter.
     */
    public void refreshAdapter() {
        if (catalogAdapter == null) return;
        catalogAdapter.notifyDataSetChanged();
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        activity = (HomeCatalogClassicActivity) getHostActivity();
        catalogList.setLayoutManager(new LinearLayoutManager(getContext()));
        catalogAdapter = new CatalogTwoBookAdapter(catalogList);
        catalogList.setAdapter(catalogAdapter);
        // Runs after the adapter is created because loadCatalogData hands its result to the
        // adapter.
        loadCatalogData();

        //所选书卷靠后时向下滚动
        catalogList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list scrolls down by 400 pixels once, and only when the selected book id is
                // above 32. The listener removes itself only after it scrolls, so while the id is
                // 32 or less it stays attached and checks again on every layout change.
                if (activity.getSelectedBookId()>32) {
                    catalogList.scrollBy(0, 400);
                    v.removeOnLayoutChangeListener(this);
                }
            }
        });
        catalogAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // The host page is refreshed with true on every tap, before the tapped cell is
                // handled.
                activity.refreshPage(true);
                switch (childView.getId()) {
                    case R.id.first_choose:
                        if (PersonPre.getChapterVisible()) {//展示章节
                            // Cell k (0 to 3) in row p maps to book id 4p + 1 + k. For example,
                            // the first cell of row 0 gives 1, and the fourth cell of row 8 gives
                            // 36. The list is then redrawn so it reflects the toggle.
                            activity.toggleBook(position * 4 + 1);
                            catalogAdapter.notifyDataSetChanged();
                        } else {
                            // With chapters hidden, the book is chosen directly, together with the
                            // derived testament and -1.
                            activity.onBookChapterVerseChosen(position * 4 + 1, testament, -1);
                        }
                        break;
                    case R.id.second_choose:
                        if (PersonPre.getChapterVisible()) {
                            activity.toggleBook(position * 4 + 2);
                            catalogAdapter.notifyDataSetChanged();
                        } else {
                            activity.onBookChapterVerseChosen(position * 4 + 2, testament, -1);
                        }
                        break;
                    case R.id.third_choose:
                        if (PersonPre.getChapterVisible()) {
                            activity.toggleBook(position * 4 + 3);
                            catalogAdapter.notifyDataSetChanged();
                        } else {
                            activity.onBookChapterVerseChosen(position * 4 + 3, testament, -1);
                        }
                        break;
                    case R.id.four_choose:
                        if (PersonPre.getChapterVisible()) {
                            activity.toggleBook(position * 4 + 4);
                            catalogAdapter.notifyDataSetChanged();
                        } else {
                            activity.onBookChapterVerseChosen(position * 4 + 4, testament, -1);
                        }
                        break;
                }
            }
        });
    }
}
