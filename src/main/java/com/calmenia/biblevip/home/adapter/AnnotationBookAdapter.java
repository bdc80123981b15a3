/*
 * Shows one row per annotation book id: the book's short name, looked up through
 * AnnotationListDao, and a selection bar that is visible only for the id that matches PersonPre's
 * stored annotation read id. Text and bar share one gray, lighter in dark mode, and taps on the
 * name go to the base adapter's item-child click listener.
 */
package com.calmenia.biblevip.home.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;

public class AnnotationBookAdapter extends BGARecyclerViewAdapter<String> {
    public AnnotationListDao annotationDao;

    public AnnotationBookAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_annotation_book);
        // Each adapter owns its own DAO instance, which fillData queries once per bound row.
        annotationDao = new AnnotationListDao();
    }

    @Override
    public void setItemChildListener(BGAViewHolderHelper viewHolderHelper, int position) {
        viewHolderHelper.setItemChildClickListener(R.id.book_name);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, String model) {
        //切换皮肤设置颜色

        TextView bookName = helper.getTextView(R.id.book_name);
        View selectBar = helper.getView(R.id.select_bar);
        // When no record matches the id, the name text is cleared.
        if (annotationDao.findData(model) != null){
            bookName.setText(annotationDao.findData(model).getNameMin());
        } else {
            bookName.setText("");
        }
        bookName.setTextColor(PersonPre.getDark()?0xFFA4A4A4:0xFF666666);
        selectBar.setBackgroundColor(PersonPre.getDark()?0xFFA4A4A4:0xFF666666);

        // model must be non-null, since equals is called on it; exactly one row is marked when the
        // stored id appears once in the data.
        if (model.equals(PersonPre.getAnnotationReadId())) {
            selectBar.setVisibility(View.VISIBLE);
        } else {
            selectBar.setVisibility(View.GONE);
        }


    }

}
