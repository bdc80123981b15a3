/*
 * Shows the annotation packages passed in under the "gjzList" key and lets the user download or
 * delete each one. Each onResume reloads the downloaded and selected id lists from PersonPre and
 * rebuilds the adapter. Each row's look depends on downloadState and progressMap, which the
 * download and delete paths change before calling notifyDataSetChanged. A download first asks the
 * server through getBibleDown. It then fetches a .7z archive, extracts it into
 * DownloadUtils.downAnnotation, and saves the annotation to both stored lists. The changed flag
 * becomes RESULT_OK when the user leaves through back.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * All state lives in public mutable fields shared by the row binding code and the asynchronous
 * HTTP and extraction callbacks.
 */
public class AnnotationSQActivity extends BaseBibleActivity {
    public RecyclerView recyclerView;
    public TextView titleView, exchangeView;
    /**
     * Set after a successful extraction, a delete, or an OK result from the detail screen, and
     * read only in onBackPressed.
     */
    public boolean changed; //检查下有下载译本是否需要刷新  。的话设置为 resultok
    public List<BibleAnnotationDto> annoationList;
    /**
     * Rebuilt from preferences in loadLists; a finished download is appended to it and the whole
     * list is saved again.
     */
    public List<BibleAnnotationDto> annotationsDowned;
    /**
     * Keyed by annotation id. A missing key counts as not downloaded, the same as false.
     */
    public Map<String, Boolean> downloadState; //平行本是否有下载
    /**
     * Ids saved through saveAnnotationSelectList; a new download is added here automatically.
     */
    public List<String> selectedTranslateId;
    public CommonRecyclerAdapter adapter;
    /**
     * A key is present only while its download is in flight, and its value is the text shown in
     * the row. It is created once per activity, so loadLists never clears it.
     */
    public Map<String, String> progressMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // bindViews must run before initData, which writes into the title views that bindViews
        // finds; the lists themselves are loaded in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_sq);
        bindViews();
        initData();
    }

    public final void initData() {
        titleView.setText(R.string.annotation_choose);
        exchangeView.setText(R.string.annotation_exchange);
        // Unchecked cast of whatever object is stored under "gjzList"; onResume hands it to
        // setupList as the adapter data.
        annoationList = (List<BibleAnnotationDto>) dataM.getData("gjzList");
    }

    public final void loadLists() {
        // A fresh map on every call, so false entries written by a delete are dropped and the map
        // is rebuilt from the stored list alone.
        downloadState = new HashMap<>();
        annotationsDowned = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList2(), new TypeToken<List<BibleAnnotationDto>>() {
        }.getType());
        // If the parse yields null, an empty list is used so that the later add calls work.
        if (annotationsDowned == null) {
            annotationsDowned = new ArrayList<>();
        }
        for (BibleAnnotationDto translateDto : annotationsDowned) {
            downloadState.put(translateDto.getId(), true);
        }
        String selectAnnotationIds = PersonPre.getAnnotationSelectList();
        // An empty preference string skips parsing and starts with no selections.
        if (!TextUtils.isEmpty(selectAnnotationIds)) {
            selectedTranslateId = Tools.getJson2ArrayList(selectAnnotationIds, new TypeToken<List<String>>() {
            }.getType());

        } else {
            selectedTranslateId = new ArrayList<>();
        }
    }

    @Override
    public void onBackPressed() {//返回携带是否修改过
        // Without a change, the result is left as it was, so the caller sees no RESULT_OK.
        if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    public final void bindViews() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.tv_title);
        exchangeView = findViewById(R.id.read_bible);
        recyclerView = findViewById(R.id.recycler_view);
        findViewById(R.id.read_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() is called directly here, so onBackPressed does not run and the changed
                // flag is not turned into a result on this path.
                EventBus.getDefault().post(new MessageEvent("showAnnotaionExchage"));
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading must come before setupList, because convert reads downloadState and the
        // downloaded list may have changed on the detail screen.
        loadLists();
        setupList(annoationList);
    }

    public final void setupList(List<BibleAnnotationDto> translateDtos) {
        // Each resume replaces the adapter; the download callbacks notify whichever adapter the
        // field holds when they fire.
        recyclerView.setAdapter(adapter = new CommonRecyclerAdapter<BibleAnnotationDto>(mContext, translateDtos, R.layout.item_translat_undown) {
            @Override
            public void convert(ViewHolder holder, final BibleAnnotationDto dto, int pos) {
                TextView nameView = holder.getView(R.id.un_down_name);
                TextView nameShowView = holder.getView(R.id.un_down_label_name);
                ImageView downView = holder.getView(R.id.download_icon);
                TextView downloadingText = holder.getView(R.id.downloading_text);
                TextView languageView = holder.getView(R.id.bible_language);
                View bottomLine = holder.getView(R.id.bottom_line);
                TextView hotView = holder.getView(R.id.load_hot);
                ImageView ratingBar = holder.getView(R.id.hot_star);
                ImageView audioIcon = holder.getView(R.id.has_voice);
                if (PersonPre.getDark()) {
                    downView.setImageResource(R.drawable.new_bible_load_dark);
                } else {
                    downView.setImageResource(UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                }
                nameView.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                nameShowView.setTextColor(mContext.getResources().getColor( PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                languageView.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                hotView.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                ImageView deletView = holder.getView(R.id.img_delete_view);
                SkinManager.getInstance().injectSkin(holder.itemView);

                nameView.setText(dto.getName());
                languageView.setText(dto.getSize());

                // While a download runs, the row shows the placeholder or percentage text and the
                // download icon is selected.
                if (progressMap.containsKey(dto.getId())) {
                    downloadingText.setVisibility(View.VISIBLE);
                    downloadingText.setText(progressMap.get(dto.getId()));
                    downView.setSelected(true);
                } else {
                    downloadingText.setVisibility(View.GONE);
                    downView.setSelected(false);
                }
                Boolean isDowned = downloadState.get(dto.getId());
                // A null Boolean, for an id never recorded, is treated like false and the download
                // icon stays visible.
                if (isDowned != null && isDowned) {
                    downView.setVisibility(View.GONE);
                    deletView.setVisibility(View.VISIBLE);
                } else {
                    deletView.setVisibility(View.GONE);
                    downView.setVisibility(View.VISIBLE);
                }
                deletView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteDialog(dto);
                    }
                });
                if (PersonPre.getDark()) {
                    downView.setImageResource(R.drawable.new_bible_load_dark);
                } else {
                    downView.setImageResource(UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                }
                downView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDownload(dto);
                    }
                });
                nameView.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                languageView.setTextColor(mContext.getResources().getColor( PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light ));
                downloadingText.setTextColor(UIUtils.getStyleColor(mContext));
                bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                // The divider is hidden on the last row; mDatas is the adapter's data list.
                if (pos == mDatas.size() - 1) {
                    bottomLine.setVisibility(View.GONE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
                hotView.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
               nameShowView.setText("("+dto.getNameMin()+")");
                // Only hots values from 1 to 10 choose a drawable by suffix; for example hots 3
                // gives "rating_start_3", while 0, negatives or 11 and up fall back to
                // rating_start_1.
                if(dto.getHots()>0&&dto.getHots()<11){
                    ratingBar.setImageResource(UIUtils.getResId(mContext,"rating_start_"+dto.getHots()));
                 }else{
                    ratingBar.setImageResource(R.drawable.rating_start_1);

                  }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dto goes to the detail screen through the data messenger; request
                        // code 2017 is matched in onActivityResult.
                        MyApp.getDataMessenger().putData("BibleAnnotationDto", dto );
                        startActivityResult(AnnotationDetailActivity.class, 2017);
                    }
                });
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen opened with 2017 marks the list as changed.
        if (requestCode == 2017 && resultCode == RESULT_OK) {
            changed = true;
        }
    }

    public final void requestDownload(final BibleAnnotationDto dto) {
        // Repeated taps on a row that is already downloading send no second server request.
        if (progressMap.containsKey(dto.getId())) {//已在下载中则不重复请求
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        //下载基础接口
        UserHttpHelper.getInstace(mContext).getBibleDown(2, dto.getId(),
                TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(mContext) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse obj) {
                // Only a data value of 1 goes on to downloadAnnotation; any other value shows the
                // request_wrong tip and nothing is fetched.
                if (obj.getData() == 1) {
                    downloadAnnotation(dto);
                } else {
                    showTipsId(R.string.request_wrong);
                    return;
                }
            }
        });
        // The tips dialog opens as soon as the request is sent, without waiting for the response,
        // whenever the dto has non-empty tips.
        if (!TextUtils.isEmpty(dto.getTips()))
            //弹出提示框
           DialogHelper.showConfirmDialog(mContext, dto.getTips(), getString(R.string.i_know_that));
    }

    /**
     * 下载注释
     */
    public final void downloadAnnotation(final BibleAnnotationDto annotationDto) {
        // Second guard: skip if a download is in flight or the item is already recorded as
        // downloaded; Boolean.TRUE.equals also covers a null entry.
        if (progressMap.containsKey(annotationDto.getId()) || Boolean.TRUE.equals(downloadState.get(annotationDto.getId()))) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // The placeholder text marks the item as in flight before the first progress callback, so
        // the guards above block duplicate downloads at once.
        progressMap.put(annotationDto.getId(), getString(R.string.in_loading_list));
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams(annotationDto.getDownUrl());
        params.setHeader("Referer","http://bible-app.example");
         // The archive is saved as <downAnnotation>/<id>.7z and extracted into the same directory.
         params.setSaveFilePath(DownloadUtils.downAnnotation + "/" + annotationDto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                // Extraction runs first; if it fails, none of the state below is updated or
                // saved.
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downAnnotation, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        // Only the archive is deleted; the extracted files stay in the annotation
                        // directory.
                        DownloadUtils.deleteFile(result.getPath());
                        // If any step here throws, the catch clears the row's progress and shows
                        // an error, but earlier steps in the block stay applied.
                        try {
                            changed = true;
                            progressMap.remove(annotationDto.getId());
                            adapter.notifyDataSetChanged();
                            downloadState.put(annotationDto.getId(), true);
                            // A freshly downloaded annotation is marked as selected and both
                            // preference lists are saved with the new entry.
                            selectedTranslateId.add(annotationDto.getId());
                            PersonPre.saveAnnotationSelectList(gson.toJson(selectedTranslateId)); //保存一个查看的
                            annotationsDowned.add(annotationDto);
                            PersonPre.saveAnnotationDownList2(gson.toJson(annotationsDowned));
                         } catch (Exception e) {
                            e.printStackTrace();
                            progressMap.remove(annotationDto.getId());
                            adapter.notifyDataSetChanged();
                            showTipsId(R.string.request_wrong);
                        }
                    }

                    @Override
                    public void onError() {
                        // Extraction failed: the row goes back to the download icon because no
                        // downloaded state was recorded.
                        progressMap.remove(annotationDto.getId());
                        adapter.notifyDataSetChanged();
                        showTipsId(R.string.request_wrong);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or save failure clears the progress entry so that the item can be
                // downloaded again.
                progressMap.remove(annotationDto.getId());
                adapter.notifyDataSetChanged();
                showTipsId(R.string.request_wrong);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The percentage is computed in long arithmetic before the cast; for example 250
                // of 1000 bytes gives 25, shown as "25%". A total of 0 or less shows 0% instead of
                // dividing by zero.
                int pos = total > 0 ? (int) (current * 100 / total) : 0;
                progressMap.put(annotationDto.getId(), pos + "%");
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 删除注释
     */
    public final void showDeleteDialog(BibleAnnotationDto annotationDto) {
        // Only stored lists and in-memory state change after confirmation; this method removes no
        // files.
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_to_delete_translate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // This false entry is short-lived, because loadLists below rebuilds the map, in
                // which the removed id is simply absent.
                downloadState.put(annotationDto.getId(), false);
                List<BibleAnnotationDto> annotationDtos = new ArrayList<>();
                for (BibleAnnotationDto dto : annotationsDowned) {
                    // Every entry with a matching id is dropped, so duplicates of the same
                    // annotation are removed as well.
                    if (!dto.getId().equals(annotationDto.getId()))
                        annotationDtos.add(dto);
                }
                PersonPre.saveAnnotationDownList2(gson.toJson(annotationDtos));
                List<String> translateIds = new ArrayList<>();
                // Keeps only selected ids that still belong to a downloaded annotation, in
                // download-list order and without duplicates.
                for (BibleAnnotationDto dto : annotationDtos) {
                    if (selectedTranslateId.contains(dto.getId())) {
                        if (!translateIds.contains(dto.getId()))
                            translateIds.add(dto.getId());
                    }
                }
                selectedTranslateId.clear();   //本次读列表
                selectedTranslateId.addAll(translateIds);
                PersonPre.saveAnnotationSelectList(gson.toJson(selectedTranslateId));//保存查看数据
                dialogInterface.dismiss();
                // Reloading from preferences keeps annotationsDowned and downloadState in step
                // with what was just saved.
                loadLists();
                changed = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

}
