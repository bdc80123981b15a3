/*
 * Same grid as the "new" search page, but the catalog query passes the flag true. Clicks toggle a
 * book id in the host's choices, and the grid then redraws. Calling loadCatalogBooks before
 * initWidget dereferences null fields.
 */
package com.calmenia.biblevip.home.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.SearchCatalogActivity;
import com.calmenia.biblevip.home.adapter.SearchCatalogAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_search_catalog)
public class SearchOldFragment extends BaseFragment {

    @ViewInject(R.id.search_catalog)
    public GridView catalogGrid;

    public SearchCatalogAdapter catalogAdapter;
    public SearchCatalogActivity catalogActivity;

    public final void loadCatalogBooks(){
        // Each call refetches the list from the host's DAO and swaps it into the adapter
        // wholesale.
        catalogAdapter.setList(catalogActivity.getReadDao().getCatalogBooks(catalogActivity.getBibleId(), true));
    }

    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        catalogActivity = (SearchCatalogActivity) getHostActivity();
        catalogAdapter = new SearchCatalogAdapter(getContext());
        catalogGrid.setAdapter(catalogAdapter);
        catalogGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, so the id toggled is that of
                // the tapped book.
                catalogActivity.toggleChoice(catalogAdapter.getValue(position).getId());
                catalogAdapter.notifyDataSetChanged();
            }
        });
        loadCatalogBooks();
    }
}
