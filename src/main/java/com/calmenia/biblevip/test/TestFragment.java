/*
 * Fragment bound to the fragment_test layout through the xUtils ContentView annotation; during
 * widget setup it reads a page number from its arguments.
 */
package com.calmenia.biblevip.test;

import android.view.View;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_test)
public class TestFragment extends BaseFragment {

    public int pageNum;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);

        // The default of -1 marks a missing page_num argument, and setup returns early in that
        // case.
        pageNum = getArguments().getInt("page_num",-1);
        if(pageNum == -1 ) return;

        TestActivity act = ((TestActivity)getHostActivity());
    }
}
