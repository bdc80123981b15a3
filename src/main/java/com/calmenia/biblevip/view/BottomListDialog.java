/*
 * Builds a bottom sheet that lists strings, with a finish button, an optional catalog section, and
 * a classified toggle with a check mark. Each constructor calls Build only after context, list and
 * isMyCollection are set. Build wires a CommonRecyclerAdapter whose rows report their position to
 * OnItemClickListener and then close the sheet. The classified button flips the stored PersonPre
 * flag and reports 100 instead of a row index. The listener is attached afterwards through the
 * chainable setClickListener and must be present before any tap; show then displays the sheet.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class BottomListDialog {

    private OnItemClickListener clickListener;
    /**
     * Read only inside Build, so it must be set before Build runs; changing it later does not
     * affect the layout already built.
     */
    public boolean isMyCollection = false;
    public List<String> list;
    public Context context;
    public final BottomSheetDialog dialog;

    public BottomListDialog(@NonNull Context context, List<String> list) {
        this.context=context;
        this.list=list;
        dialog = new BottomSheetDialog(context,R.style.BottomSheetDialogVideo);
        Build();
    }

    public BottomListDialog(@NonNull Context context, List<String> list,Boolean isMyCollection) {
        this.context=context;
        this.list=list;
        // Assigned before Build so the catalog section becomes visible; a null argument throws
        // when it is unboxed here.
        this.isMyCollection=isMyCollection;
        dialog = new BottomSheetDialog(context,R.style.BottomSheetDialogVideo);
        Build();
    }
    private void Build(){
        CommonRecyclerAdapter<String> adapter=new CommonRecyclerAdapter<String>(context,list,R.layout.item_menu_string) {
            @Override
            public void convert(ViewHolder holder, String o,final int posi) {
                SkinManager.getInstance().injectSkin(holder.itemView);
                holder.setText(R.id.tv_sub,o);
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener runs before dismiss, so the sheet is still showing when it
                        // is called.
                        clickListener.onItemClick(posi);
                        dialog.dismiss();
                    }
                });
                // Hides the divider under the last row only; the else branch is needed because a
                // recycled holder may still carry GONE from an earlier last-row bind. With three
                // items, row 2 has no line.
                if (posi==list.size()-1){
                    holder.setVisibility2(R.id.line,View.GONE);
                }else {
                    holder.setVisibility2(R.id.line,View.VISIBLE);
                }
            }
        };
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_menu,null);
        RecyclerView recycler= contentView.findViewById(R.id.recycler_menu);
        LinearLayout linearBook= contentView.findViewById(R.id.ll_book_catalog);
        // Only switches the section on; otherwise the layout's own default visibility applies.
        if (isMyCollection){
            linearBook.setVisibility(View.VISIBLE);
        }
        contentView.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ImageView imgClassified = contentView.findViewById(R.id.img_classified);
        // The check image is a fixed red drawable in dark mode; otherwise it is looked up by name
        // from the style-colour preference.
        imgClassified.setImageResource(PersonPre.getDark()? R.drawable.hook_red:UIUtils.getResId(context,"hook_"+PersonPre.getStyleColor()));
        // The check mark is hidden when the classified flag is on and shown when it is off,
        // decided once per Build.
        if (PersonPre.getClassified()){
            imgClassified.setVisibility(View.GONE);
        }else {
            imgClassified.setVisibility(View.VISIBLE);
        }
        contentView.findViewById(R.id.btn_classified).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PersonPre.getClassified()){
                    PersonPre.saveClassified(false);
                }else {
                    PersonPre.saveClassified(true);
                }
                // Passes 100 rather than a row index, so the listener must tell it apart from real
                // positions; the flag has already been toggled when the listener runs.
                clickListener.onItemClick(100);
                dialog.dismiss();
            }
        });
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));
        recycler.setAdapter(adapter);
        dialog.setContentView(contentView);

        // The skin is applied to the whole content view after it is attached; rows are skinned
        // again in convert as they are bound.
        SkinManager.getInstance().injectSkin(contentView);
    }

    public BottomListDialog setClickListener(OnItemClickListener listener) {
        this.clickListener=listener;
        return this;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    /**
     * 显示
     */
    public void show() {
        dialog.show();
    }
}
