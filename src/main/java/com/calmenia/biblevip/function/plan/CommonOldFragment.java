/*
 * Lists the reading Bible's catalog, queried with the flag true, inside a CommonCatalogActivity
 * and passes clicks back to it. A book click hands the book back with chapter -1. A chapter click
 * opens CommonChoiceActivity when the host wants a verse, and otherwise returns the book and
 * chapter directly.
 */
package com.calmenia.biblevip.function.plan;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.inter.CatalogClickListener;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_catalog_testament)
public class CommonOldFragment extends BaseFragment {

    @ViewInject(R.id.bible_catalog)
    public LRecyclerView catalogView;
    public CommonCatalogAdapter catalogAdapter;
    public LRecyclerViewAdapter wrapAdapter;

    public CommonCatalogActivity catalogActivity;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The host must be a CommonCatalogActivity, or this cast throws ClassCastException.
        catalogActivity = (CommonCatalogActivity) getHostActivity();
        catalogAdapter = new CommonCatalogAdapter(getHostActivity(), false);
        // The plain adapter is wrapped because LRecyclerView expects an LRecyclerViewAdapter.
        wrapAdapter = new LRecyclerViewAdapter(catalogAdapter);
        catalogView.setLayoutManager(new LinearLayoutManager(getContext()));
        catalogView.setAdapter(wrapAdapter);
        // Refresh and paging are turned off since all entries are supplied at once.
        catalogView.setPullRefreshEnabled(false);
        catalogView.setLoadMoreEnabled(false);
        // Passing true here is what sets this list apart from CommonNewFragment's.
        catalogAdapter.replaceData(catalogActivity.getReadDao().getCatalogDataList(PersonPre.getReadingBibleId(), true));
        catalogAdapter.setCatalogClickListener(new CatalogClickListener() {
            @Override
            public void onBookClick(int book) {
                // -1 as the chapter marks a book-level selection.
                catalogActivity.returnSelection(book, -1);
            }

            @Override
            public void onCatalogClick(int book, int chapter, List<Integer> verse) {
                if (catalogActivity.isExtraVerse()) {
                    // The clicked verse list is ignored; CommonChoiceActivity receives the book,
                    // the chapter and the book name looked up from the book number.
                    CommonChoiceActivity.launch(getHostActivity(), true, book, chapter, catalogActivity.getReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(book)), "");
                } else {
                    catalogActivity.returnSelection(book, chapter);
                }
            }
        });
    }
}
