/*
 * Shows a bottom-anchored dialog listing Bible translations for the reader to switch between, with
 * an add button that opens resource management and a cancel button. initDialog builds the views
 * and then calls initTransData. initTransData loads translations from BibleTranslateDataTools,
 * marks the current reading translation as selected and sizes the list. A tapped row is passed to
 * OnChangeListener as a BibleV2ItemDto, and then the dialog closes. initTransData is public and
 * can be run again to reload the list.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.catalog.TransChooseAdapter;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class ChageBibleDialog extends Dialog {

    public TextView add_bible;
    public ListView transChooseList;
    public TransChooseAdapter transChooseAdapter;
    public OnChangeListener changeListener;
    public String bibleId;
    public BaseBibleActivity context;

    public TextView getAdd_bible() {
        return add_bible;
    }
    public ChageBibleDialog(@NonNull BaseBibleActivity context) {
        // Window size and gravity are set after initDialog has called setContentView, so the
        // dialog spans the full width at the bottom of the screen.
        super(context, R.style.BottomSheetDialog);
        this.context=context;
        initDialog();
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initDialog() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.pop_trans_choose,null);
        setContentView(root);
        SkinManager.getInstance().injectSkin(root);
        add_bible= root.findViewById(R.id.add_bible);
        add_bible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity for a result through the hosting BaseBibleActivity with
                // request code 1008; the dialog itself stays open.
                ResourceManageActivity.launchForResult(context, false, 0,1008);
            }
        });
        root.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChageBibleDialog.this.dismiss();
            }
        });

        transChooseList= (ListView)root.findViewById(R.id.trans_choose_list);
        transChooseList.setDivider(ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));

        transChooseAdapter = new TransChooseAdapter(context);
        transChooseList.setAdapter(transChooseAdapter);
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // changeListener must be set before a row is tapped, since it is called without a
                // null check and before dismiss.
                changeListener.onChange(transChooseAdapter.getValue(position));
                dismiss();
            }
        });
        initTransData();
    }

    /**
     * 初始化译本数据
     */
    public  void initTransData() {
        // bibleId starts as the stored reading id; it falls back to the first loaded translation
        // if that id is not in the list.
        bibleId = PersonPre.getReadingBibleId();
        transChooseAdapter.setSelectedId(PersonPre.getReadingBibleId());
        // Cleared before loading, so if the load throws, the adapter is left empty rather than
        // holding the previous list.
        transChooseAdapter.clear();
        try {
            //获取译本list
            List<BibleV2ItemDto> bibleItemDtos=new BibleTranslateDataTools().getTranslationBibles();
            transChooseAdapter.setList(bibleItemDtos);
            boolean hasId=false;
            // Every entry is checked and the loop does not stop at a match; an entry with a null
            // id throws and ends the method in the catch.
            for (BibleV2ItemDto dto:bibleItemDtos){
                if (dto.getId().equals(bibleId)){
                    hasId=true;
                }
            }
            if (!hasId){
                // With an empty list this get(0) throws IndexOutOfBoundsException, which is caught
                // below, and the list height is left unchanged.
                bibleId = bibleItemDtos.get(0).getId();
                transChooseAdapter.setSelectedId(bibleId);
            }


            LinearLayout.LayoutParams layoutParams;
            // With four or more translations the list is capped at 171 dp and scrolls; three or
            // fewer wrap their content.
            if (bibleItemDtos.size() > 3) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(171.0f));
            }else {
                layoutParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            transChooseList.setLayoutParams(layoutParams);
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    public void setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface  OnChangeListener{
       void onChange(BibleV2ItemDto bibleItem);
    }
}
