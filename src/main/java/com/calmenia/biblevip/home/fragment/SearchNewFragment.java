/*
 * Shows a grid of catalog books for the host activity's current bible id, queried with the flag
 * false. Tapping a cell toggles that book's id in the host's choices and redraws the grid.
 * initWidget must run first, because it sets the host and adapter fields that loadCatalogBooks
 * reads.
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
public class SearchNewFragment extends BaseFragment {

    @ViewInject(R.id.search_catalog)
    public GridView catalogGrid;

    public SearchCatalogAdapter catalogAdapter;
    public SearchCatalogActivity catalogActivity;

    public final void loadCatalogBooks(){
        // Replaces the adapter's whole list on each call, so a repeat call after the bible id
        // changes rebuilds the grid.
        catalogAdapter.setList(catalogActivity.getReadDao().getCatalogBooks(catalogActivity.getBibleId(), false));
    }

    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        // The cast throws ClassCastException unless the host is a SearchCatalogActivity.
        catalogActivity = (SearchCatalogActivity) getHostActivity();
        catalogAdapter = new SearchCatalogAdapter(getContext());
        catalogGrid.setAdapter(catalogAdapter);
        catalogGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                catalogActivity.toggleChoice(catalogAdapter.getValue(position).getId());
                // Rebinds the visible cells so that they reflect the toggled choice.
                catalogAdapter.notifyDataSetChanged();
            }
        });
        loadCatalogBooks();
    }
}
