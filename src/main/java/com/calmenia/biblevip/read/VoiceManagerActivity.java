/*
 * Lists the audio programs that have been downloaded and lets the user open or delete them.
 * initWidget needs the cached voice list file voice_data_save.json. If the file is missing, or
 * parsing leaves items null, it shows a tip and finishes. onResume rescans on every visit: for
 * each cached item it looks under musicDownDir for a folder named by the MD5 of the item's aid. It
 * keeps items whose folder has a nonzero size, records that size, drops repeated aids and shows
 * the rest. An empty list swaps in the empty-state view and hides clear all.
 */
package com.calmenia.biblevip.read;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DataCleanManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.VoiceListItemDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_voice_load_manager)
public class VoiceManagerActivity extends BaseBibleActivity {

    @ViewInject(R.id.load_list)
    public RecyclerView recyclerView;
    @ViewInject(R.id.no_load_container)
    public LinearLayout noLoadContainer;
    @ViewInject(R.id.clear_all)
    public View clearAll;
    public Gson gson;
    public LoadManagerAdapter adapter;
    /**
     * Stays null until the cache file parses. onResume skips its scan while it is null.
     */
    public VoiceListItemDto[] items = null;

    @Event(value = {R.id.activity_back, R.id.clear_all})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.clear_all:
                DialogHelper.showEasyDialog(VoiceManagerActivity.this, getString(R.string.are_you_sure_delete_all_mp_file), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is cleared only if deleting the whole download directory
                        // reports success. The empty-state views are refreshed in either case.
                        if (DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir)) {
                            showTipsId(R.string.delete_success);
                            adapter.clear();
                        }
                        if (adapter.getData().isEmpty()) {
                            noLoadContainer.setVisibility(View.VISIBLE);
                            clearAll.setVisibility(View.GONE);
                        } else {
                            noLoadContainer.setVisibility(View.GONE);
                            clearAll.setVisibility(View.VISIBLE);
                        }
                    }
                });

                break;
        }
    }

    /**
     * Keeps the first item for each aid and preserves order, so aids [a, b, a] give [a, b].
     */
    public final List<VoiceListItemDto> distinctByAid(List<VoiceListItemDto> data) {
        List<VoiceListItemDto> result = new ArrayList<>();
        List<String> aidList = new ArrayList<>();
        for (VoiceListItemDto item : data) {
            if (!aidList.contains(item.getAid())) {
                aidList.add(item.getAid());
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();

        File file = new File(DownloadUtils.cacheTextSave + "/" + "voice_data_save" + ".json");
        // Returning before the adapter exists is possible because items stays null, so onResume
        // never touches the adapter.
        if (!file.exists()) {
            showTipsText(getString(R.string.can_not_get_voice_cache));
            finish();
            return;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LoadManagerAdapter(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                // Opens the detail screen for the tapped program.
                VoiceDetailActivity.start(VoiceManagerActivity.this, getAdapter(VoiceManagerActivity.this).getItem(position), 1);
            }
        });
        adapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup viewGroup, View view, int position) {

                DialogHelper.showEasyDialog(VoiceManagerActivity.this, getString(R.string.are_you_sure_delete_all_voice_file), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes only this program's folder. The folder is named by the MD5 of
                        // its aid, the same name the onResume scan looks for.
                        if (DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(getAdapter(VoiceManagerActivity.this).getItem(position).getAid()))) {
                            showTipsId(R.string.delete_success);
                            getAdapter(VoiceManagerActivity.this).removeItem(position);
                        }
                        if (adapter.getData().isEmpty()) {
                            noLoadContainer.setVisibility(View.VISIBLE);
                            clearAll.setVisibility(View.GONE);
                        } else {
                            noLoadContainer.setVisibility(View.GONE);
                            clearAll.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Returning true consumes the long press, so it does not also act as a click.
                return true;
            }
        });


        String data = FileUtil.readTxtFile(file);
        try {
            // A parse exception is caught and leaves items null, so the null check below covers
            // both failure cases.
            items = gson.fromJson(data, VoiceListItemDto[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items == null) {
            showTipsText(getString(R.string.voice_cache_file_wrong));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (items == null) {
            return;
        }
        //目前已经下载的节目
        List<VoiceListItemDto> data = new ArrayList<>();
        for (VoiceListItemDto item : items) {
            File downFile = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(item.getAid()));
            // Skips items that have no folder, or whose path is not a directory.
            if (!(downFile.exists() && downFile.isDirectory())) {
                continue;
            }
            // Folders with size 0 are left out. The size is stored on the item so the row can show
            // it.
            if (FileUtil.getFolderSize(downFile) > 0) {
                item.setLoadSize(FileUtil.getFolderSize(downFile));
                data.add(item);
            }
        }

        // Duplicates are removed after filtering, so the first item for an aid that has a folder
        // is the one kept.
        adapter.setData(distinctByAid(data));
        if (adapter.getData().isEmpty()) {
            noLoadContainer.setVisibility(View.VISIBLE);
            clearAll.setVisibility(View.GONE);
        } else {
            noLoadContainer.setVisibility(View.GONE);
            clearAll.setVisibility(View.VISIBLE);
        }
    }

    public static LoadManagerAdapter getAdapter(VoiceManagerActivity activity) {
        return activity.adapter;
    }

    /**
     * Rows built from VoiceListItemDto. Clicks on item_back go to the child listeners set in
     * initWidget.
     */
    public class LoadManagerAdapter extends BGARecyclerViewAdapter<VoiceListItemDto> {

        public LoadManagerAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_load);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, VoiceListItemDto model) {
            TextView nameView = helper.getTextView(R.id.down_name);
            View lineBottomView = helper.getView(R.id.bottom_line);
            View backView = helper.getView(R.id.item_back);

            // The trailing space separates the name from the size that is appended after it.
            nameView.setText(model.getAname() + " ");
            lineBottomView.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            nameView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            SpannableString bgSpan = new SpannableString(DataCleanManager.getFormatSize(model.getLoadSize()));
            // The size text is set to 12dp, because the true flag makes the value density
            // independent, and it is coloured gray for the current theme.
            bgSpan.setSpan(new AbsoluteSizeSpan(12, true), 0, bgSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bgSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light)), 0, bgSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.append(bgSpan);
            // The divider is hidden on the last row only.
            if (position == mData.size() - 1) {
                lineBottomView.setVisibility(View.GONE);
            } else {
                lineBottomView.setVisibility(View.VISIBLE);
            }
            backView.setBackgroundResource(PersonPre.getDark() ?
                    R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            helper.setItemChildClickListener(R.id.item_back);
            helper.setItemChildLongClickListener(R.id.item_back);
        }
    }
}
