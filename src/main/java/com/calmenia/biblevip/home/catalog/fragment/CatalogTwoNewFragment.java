/*
 * Lists the Bible books returned by the read DAO with its flag set to false, in rows of four cells
 * drawn by CatalogTwoBookAdapter. initWidget installs the adapter and calls loadCatalogData to
 * fill it. That call also derives the testament value from the first book. A tap on a cell becomes
 * a book id from 40 upward. Depending on the chapter-visibility preference, the id is either
 * toggled in the host activity, which redraws the list, or sent to the host as a direct choice.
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

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_two_catalog)
public class CatalogTwoNewFragment extends BaseFragment {
    @ViewInject(R.id.catalog_list)
    public RecyclerView catalogList;
    public CatalogTwoBookAdapter catalogAdapter;
    /**
     * Default used when the list is empty; loadCatalogData otherwise overwrites it.
     */
    public int testament = 1;
    public HomeCatalogClassicActivity activity;

    /**
     * Uses both activity and catalogAdapter, so it must run after initWidget has assigned them.
     */
    public void loadCatalogData() {
        List<CatalogBookDto> catalogBookDtos = activity.getReadDao().getCatalogDataList(activity.getCurrentBibleId(), false);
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
        catalogAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {

                // The host page is refreshed with false on every tap, before the tapped cell is
                // handled.
                activity.refreshPage(false);
                switch (childView.getId()) {
                    case R.id.first_choose:
                        if (PersonPre.getChapterVisible()) {
                            // Cell k (0 to 3) in row p maps to book id 4p + 40 + k. For example,
                            // the third cell of row 2 gives 50. The list is then redrawn so it
                            // reflects the toggle.
                            activity.toggleBook(position * 4 + 40);
                            catalogAdapter.notifyDataSetChanged();
                        } else {
                            // With chapters hidden, the book is chosen directly, together with the
                            // derived testament and -1.
                            activity.onBookChapterVerseChosen(position * 4 + 40, testament, -1);
                        }
                        break;
                    case R.id.second_choose:
                        if (PersonPre.getChapterVisible()) {
                            activity.toggleBook(position * 4 + 41);
                            catalogAdapter.notifyDataSetChanged();
                        } else {
                            activity.onBookChapterVerseChosen(position * 4 + 41, testament, -1);
                        }
                        break;
                    case R.id.third_choose:
                        if (PersonPre.getChapterVisible()) {
                            activity.toggleBook(position * 4 + 42);
                            catalogAdapter.notifyDataSetChanged();
                        } else {
                            activity.onBookChapterVerseChosen(position * 4 + 42, testament, -1);
                        }
                        break;
                    case R.id.four_choose:
                        if (PersonPre.getChapterVisible()) {
                            activity.toggleBook(position * 4 + 43);
                            catalogAdapter.notifyDataSetChanged();
                        } else {
                            activity.onBookChapterVerseChosen(position * 4 + 43, testament, -1);
                        }
                        break;
                }
            }
        });
    }
}
