/*
 * ViewPager adapter whose page count is the size of items. isViewFromObject matches by identity,
 * so the object kept for a page must be that page's View.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calmenia.biblevip.R;

import java.util.List;

public class ScanViewAdapter extends PagerAdapter {

    private Context mContext;
    public List<String> items;

    public ScanViewAdapter(Context mContext, List<String> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public View getView(){
        // Inflates empty_foot without a parent, giving a new detached view on every call.
        View view= LayoutInflater.from(mContext).inflate(R.layout.empty_foot,null);
        return view;
    }

    public void addContent(View view,int position){

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view==o;
    }

}
