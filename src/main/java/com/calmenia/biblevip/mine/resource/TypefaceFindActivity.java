/*
 * Lists the fonts passed in as JSON, marks those already extracted on disk, and lets the user
 * download one or apply one. The choice is saved globally, or for one bible when a bible id is
 * given. initData parses and sorts the list, builds the adapter and routes its callbacks into
 * downloadFont and chooseFont. The static call helpers let this package's listener classes reach
 * those instance methods. Download progress lives in the adapter's percent map keyed by font id,
 * and downloadedIds is shared with the adapter and the delete listener.
 */
package com.calmenia.biblevip.mine.resource;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.resource.adapter.TypefaceAdapter;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TypefaceFindActivity extends BaseBibleActivity {
    public RecyclerView recyclerView;
    public TypefaceAdapter adapter;

    public String fontJsonCode;
    public List<FindfontsItemDto> fontList;
    public List<String> downloadedIds;

    public String bibleId;
    public TextView tipView;

    /**
     * These static forwarders give the package's listener classes access to this activity's
     * download, choose, dialog and count-reporting logic.
     */
    public static void callDownloadFont(TypefaceFindActivity activity, FindfontsItemDto font, int position) {
        activity.downloadFont(font, position);
    }

    public static void callChooseFont(TypefaceFindActivity activity, FindfontsItemDto font) {
        activity.chooseFont(font);
    }

    public static AlertDialog getDialog(TypefaceFindActivity activity) {
        return activity.dialog;
    }

    public static void callPostFontCount(TypefaceFindActivity activity, String id) {
        activity.postFontCount(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_type_face);
        // Both extras may be absent. An empty bible id makes chooseFont save the general choice
        // instead of a per-bible one.
        bibleId = getIntent().getStringExtra("BIBLEID");
        fontJsonCode = getIntent().getStringExtra("FINDLIST");
        // initViews must run first, because initData sets the adapter on the recycler view that
        // initViews finds.
        initViews();
        initData();
    }

    public final void initViews() {
        findViewById(R.id.activity_back).setOnClickListener(this::onBackClick);
        tipView = (TextView) findViewById(R.id.tv_tip);
        // The tip is shown only when no bible id was passed.
        if (TextUtils.isEmpty(bibleId)) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        findViewById(R.id.read_bible).setOnClickListener(this::onReadClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onReadClick(View view) {
        // Result code 10001 is returned whatever the changed flag says, unlike a back press.
        setResult(10001);
        finish();
    }

    public final void initData() {
        Type type = new TypeToken<List<FindfontsItemDto>>() {
        }.getType();
        // Parses the FINDLIST extra into font items, which are sorted and scanned below.
        fontList = Tools.getJson2ArrayList(fontJsonCode, type);
        // Orders by sorts ascending, so sorts 3, 1, 2 become 1, 2, 3. Equal values return 0 and
        // keep their relative order, since Collections.sort is stable.
        Collections.sort(fontList, new Comparator<FindfontsItemDto>() {
            @Override
            public int compare(FindfontsItemDto lhs, FindfontsItemDto rhs) {
                if (lhs.getSorts() == rhs.getSorts()) return 0;
                return lhs.getSorts() > rhs.getSorts() ? 1 : -1;
            }
        });
        // A font counts as downloaded when its extracted "<id>.ttf" exists in the font folder; for
        // example, id 12 checks "12.ttf". The set is rebuilt from disk on every create.
        downloadedIds = new ArrayList<>();
        List<FindfontsItemDto> list = new ArrayList<>();
        for (FindfontsItemDto dto : fontList) {
            FindfontsItemDto info = dto;
            list.add(info);
            String fName = dto.getId() + ".ttf";
            File sys = new File(String.format("%s/%s", DownloadUtils.textTypeSave, fName));
            if (sys.exists()) {
                downloadedIds.add(dto.getId());
            }
        }

        // The adapter gets list, a separate ArrayList from fontList, holding the same sorted
        // items.
        adapter = new TypefaceAdapter(this, list, bibleId);
        adapter.setItemClickListener(new TypefaceAdapter.ItemClickListener() {
            @Override
            public void onLoadClick(FindfontsItemDto dto, int position) {
                callDownloadFont(TypefaceFindActivity.this, dto, position);
                changed = true;
            }

            @Override
            public void onUseClick(FindfontsItemDto dto) {
                callChooseFont(TypefaceFindActivity.this, dto);
                changed = true;
            }

            @Override
            public void onItemLongClick(FindfontsItemDto dto) {

            }

            @Override
            public void onItemClick(FindfontsItemDto dto, int position) {

            }
        });
        adapter.setSelectedIds(downloadedIds);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Set by the adapter's load and use callbacks and read only in onBackPressed, to decide
     * whether to return result code 10002.
     */
    public boolean changed;


    @Override
    public void onBackPressed() {
        // If nothing was downloaded or chosen, no result is set before finishing.
        if (changed) {
            setResult(10002);
        }
        super.onBackPressed();
    }

    public final void downloadFont(FindfontsItemDto font, int position) {
        // The position is kept in a field and copied per download, so each download's callbacks
        // refresh their own row.
        this.position = position;
        if (Tools.isButtonDubleClick500()) return;
        // When the device has too little space, a tip is shown and the method returns before any
        // row is marked.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        //下载字体
        if (this.position == -1) {
            List<FindfontsItemDto> list = adapter.getmDatas();
            list.add(font);
            Collections.sort(list, new Comparator<FindfontsItemDto>() {
                @Override
                public int compare(FindfontsItemDto lhs, FindfontsItemDto rhs) {
                    if (lhs.getSorts() == rhs.getSorts()) return 0;
                    return lhs.getSorts() > rhs.getSorts() ? 1 : -1;
                }
            });
            for (int i = 0; i < list.size(); i++) {
                FindfontsItemDto info = list.get(i);
                if (font.getId().equals(info.getId())) {
                    this.position = i;
                    break;
                }
            }
            adapter.setList(list);
        }
        // A font whose id already has a progress entry is still downloading, so a second request
        // for it is dropped.
        if (adapter.getPercentMap().containsKey(font.getId())) {
            return;
        }
        // The waiting label stays in the row until onLoading replaces it with a percentage.
        adapter.getPercentMap().put(font.getId(), getString(R.string.in_loading_list));
        adapter.notifyItemChanged(this.position);

        final int rowPosition = this.position;
        // The URL is the font's host joined directly to its url, and the archive is saved as
        // "<id>.7z" in the font folder.
        RequestParams params = new RequestParams(font.getHost() + font.getUrl());
        params.setHeader("Referer", "http://app.example");
        params.setSaveFilePath(DownloadUtils.textTypeSave + "/" + font.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                // Extracting into textTypeSave produces the "<id>.ttf" that initData and the
                // delete listener look for; the font is marked downloaded only once it succeeds.
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.textTypeSave, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        // The downloaded archive is deleted once extraction succeeds.
                        DownloadUtils.deleteFile(result.getPath());
                        try {
                            FirebaseUtils event = new FirebaseUtils(mContext);
                            event.getBundle().putString("dataid", font.getId());
                            event.getBundle().putString("title", font.getTitle());
                            event.doLogEvent("event_source_font_down");
                            // Removing the progress entry and adding the id lets the row show the
                            // font as downloaded. An exception thrown anywhere in this block is
                            // only printed, and the remaining steps are skipped.
                            adapter.getPercentMap().remove(font.getId());
                            callPostFontCount(TypefaceFindActivity.this, font.getId());
                            downloadedIds.add(font.getId());
                            adapter.setSelectedIds(downloadedIds);
                            adapter.notifyItemChanged(rowPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        // If extraction fails, the progress entry is cleared and an error tip is
                        // shown; the archive stays on disk.
                        adapter.getPercentMap().remove(font.getId());
                        adapter.notifyItemChanged(rowPosition);
                        showTipsId(R.string.data_error);
                    }
                });
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The percentage is an integer: total 2000 and current 500 give "25%". A total of
                // 0 or less shows "0%" rather than dividing by zero.
                adapter.getPercentMap().put(font.getId(), String.valueOf(total > 0 ? current * 100L / total : 0) + "%");
                adapter.notifyItemChanged(rowPosition);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download only clears the row's progress entry, with no tip, so the font
                // can be requested again.
                adapter.getPercentMap().remove(font.getId());
                adapter.notifyItemChanged(rowPosition);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }

    /**
     * Holds the row of the latest download request. A value of -1 asks downloadFont to add the
     * font to the list and find its row.
     */
    public int position;

    //选择字体
    public final void chooseFont(FindfontsItemDto font) {
        if (Tools.isButtonDubleClick500()) return;

        // An empty bible id saves the font as the general choice; otherwise the choice is stored
        // for that bible only.
        if (TextUtils.isEmpty(bibleId)) {
            PersonPre.saveTypeFaceChoiceID(font.getId());
        } else {
            PersonPre.saveTypefaceChoiceBible(bibleId, font.getId());
        }
        // Subscribers on the default EventBus are told of the change, and all rows are redrawn to
        // reflect the new choice.
        EventBus.getDefault().post(new MessageEvent("typeface_change"));
        adapter.notifyDataSetChanged();
    }


    public final void postFontCount(String id) {
        // Reports the font id and the user id to the server; both the success and failure results
        // are ignored.
        UserHttpHelper.getInstace(this).postfontCount(id, PersonPre.getUserID(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object object, CommonResponse response) {

            }

            @Override
            public void onResultFail(Object object, CommonResponse response) {

            }

            @Override
            public void onStarted() {
                // Turns off the progress display for this call before the base callback's
                // onStarted runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }
        });
    }

    /**
     * The action listener reads this through getDialog and dismisses it after each tap.
     */
    public AlertDialog dialog;
}
