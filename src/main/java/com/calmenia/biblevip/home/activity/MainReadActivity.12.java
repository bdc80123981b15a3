package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_main_read)
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    public VersesDto currentVerses = new VersesDto();
    public static String extraStartPositionKey = "extraStartPosition";
    public static String extraStartVerseKey = "extraStartVerse";
    @ViewInject(R.id.hide_book_name)
    public TextView hideBookName;
    @ViewInject(R.id.hide_chapter_name)
    public TextView hideChapterName;
    @ViewInject(R.id.hide_left)
    public View hideLeft;
    @ViewInject(R.id.home_note)
    public TextView homeNote;
    @ViewInject(R.id.handle)
    public RelativeLayout handleLayout;
    @ViewInject(R.id.home_set)
    public TextView homeSet;
    @ViewInject(R.id.home_catalog)
    public TextView homeCatalog;
    @ViewInject(R.id.home_search)
    public TextView homeSearch;
    @ViewInject(R.id.activity_back)
    public TextView activityBack;
    @ViewInject(R.id.show_book_name)
    public TextView showBookName;
    @ViewInject(R.id.translate_change)
    public TextView translateChange;
    @ViewInject(R.id.translate_change_cha)
    public TextView translateChangeChapter;
    @ViewInject(R.id.idea_container)
    public FrameLayout ideaContainer;
    @ViewInject(R.id.translate_bar)
    public LinearLayout translateBar;
    public BatteryView batteryView;
    public ScrollView scrollView;
    public TreeMap<Long, List<String>> readRecordMap;
    // last first-visible item position that was handled
    public int startPosition = 0;
    public boolean isDataLoaded = false;
    public Gson gson;
    /**
     * Keeps the full generic type, so Gson can rebuild a Map<Long, List<String>> despite type
     * erasure.
     */
    public Type mapType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    public Map<String, VoiceListItemDto> voiceItemMap = new HashMap<>();
    public BibleReadDao bibleReadDao;
    public AlertDialog alertDialog2;
    public ProgressDialog progressDialog;
    public LinearLayoutManager layoutManager;
    public AlertDialog alertDialog;
    public BaseBibleActivity bibleActivity;
    public int batteryLevel;
    public int extraState;
    public BatteryReceiver batteryReceiver = null;


    public final void refreshCurrentPosition() {
        // Does nothing unless the first visible item has changed, so scrolling within one item
        // does not re-query the DAO or save records again.
        if (startPosition == layoutManager.findFirstVisibleItemPosition())
            return;
        startPosition = layoutManager.findFirstVisibleItemPosition();
        currentVerses = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                layoutManager.findFirstVisibleItemPosition());
        // A cid of 0 is not shown as a chapter while intros are hidden, so the item after it is
        // read instead.
        if (currentVerses.getCid() == 0 && !PersonPre.getIntroVisible()) {
            currentVerses = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                    layoutManager.findFirstVisibleItemPosition() + 1);
        }
        // Reading progress is saved only once data has loaded. Before that, only the titles are
        // refreshed.
        if (isDataLoaded) {
            PersonPre.saveReadRecord(layoutManager.findFirstVisibleItemPosition());
            saveReadRecord(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(), -1);
            // Saved only for a logged-in user, as bibleId&bid&cid&day. For example, 90000000 ms /
            // 86400000 gives day 1.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                // the last part is the current day number
                PersonalPre.addPersonRead(PersonPre.getReadingBibleId() + "&" + currentVerses.getBid() + "&" +
                        currentVerses.getCid() + "&" + (System.currentTimeMillis() / 86400000L));
            }
        }
        hideBookName.setText(currentVerses.getBn());
        hideChapterName.setText(getChapterTitle(currentVerses.getCid()));
        translateChange.setText(currentVerses.getBn());
        translateChangeChapter.setText(getChapterTitle(currentVerses.getCid()));
    }

    /**
     * Builds and configures the dialog but does not show it. Dark mode picks the holo dark theme.
     */
    public final void showProgressDialog() {
        if (PersonPre.getDark()) {
            progressDialog = new ProgressDialog(this, android.app.AlertDialog.THEME_HOLO_DARK);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置风格为水平进度条
        // Together with the outside-touch setting, neither back nor touches can dismiss the
        // dialog.
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        //设置提示信息
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        //设置进度条是否可以退出
        progressDialog.setCanceledOnTouchOutside(false);
    }


    public final void loadReadRecords() {
        // A new map replaces any earlier one on each call, so records loaded before are dropped
        // rather than merged.
        readRecordMap = new TreeMap<>(new Comparator<Long>() {
            @Override
            public int compare(Long arg0, Long arg1) {
                // Sorts keys in descending order, so the largest key comes first when the map is
                // iterated.
                return (int) (arg1 - arg0);
            }
        });
        try {
            // An empty stored string skips parsing. Any parse error is only logged and leaves the
            // map empty, and the first-down flag below is still saved.
            if (!TextUtils.isEmpty(PersonPre.getReadRecordList())) {
                Map<Long, List<String>> readRecordList = gson.fromJson(PersonPre.getReadRecordList(), mapType);
                readRecordMap.putAll(readRecordList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PersonPre.saveFirstDown(true);
    }

    @Override
    public void onStartFloatWindowPlay() {

    }

    @Override
    public void onClickFloatCloseBtn() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onMoreVideo() {

    }

    @Override
    public void helpVideoDiscuss() {

    }

    @Override
    public void helpVideoShare() {

    }

    @Override
    public void helpVideoBottomSpeedClick() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onPicInPic() {

    }


    public class RecordAdapter extends BGARecyclerViewAdapter<String> {

        public RecordAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_cata_record);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            helper.f(R.id.record_text);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, String item) {
            TextView textView = helper.getTextView(R.id.record_text);
            ImageView img = helper.getImageView(R.id.img_icon);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReadRecordLabelActivity.launch(bibleActivity, false);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(bibleActivity);
                    firebaseUtils.getBundle().putString("from", "1");
                    firebaseUtils.getBundle().putString("target", "2");
                    firebaseUtils.doLogEvent("page_me_bookmark");
                }
            });
            // Only the first row shows the icon. The visibility is set both ways because holders
            // are reused.
            if (position == 0) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
            String bookName = "";
            // If the lookup fails, the book name stays empty and the text starts with a space.
            try {
                bookName = getBibleReadDao(MainReadActivity.this).getBookNameAdapter(item.split("#")[0], item.split("#")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An item is split on '#' as book parts, chapter and an optional verse, and needs at
            // least three parts. "a#b#3#16" ends in "3:16".
            String verseText = bookName + " " + processText(MainReadActivity.this, item.split("#")[2]);
            if (item.split("#").length == 4) {
                verseText = verseText + ":" + item.split("#")[3];
            }
            textView.setText(verseText);
            textView.setTextColor(getResources().getColor(R.color.text_gray_light));
        }
    }

    /**
     * Keeps the cid when a chapter parameter is given, even 0. Otherwise a cid of 0 becomes
     * chapter 1. (false, 0) gives 1, (false, 5) gives 5, and (true, 0) gives 0.
     */
    public final int resolveChapter(boolean hasChapterParam, int currentCid) {
        if (hasChapterParam)
            return currentCid;
        else if (currentCid == 0)
            return 1;
        return currentCid;
    }


    public class BatteryReceiver extends BroadcastReceiver {
        private BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int current = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);// 获得当前电量
            int total = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);// 获得总电量
            // Scales the raw level to a percentage, with integer division truncating. A level of
            // 45 on a scale of 50 gives 90.
            batteryLevel = current * 100 / total;
        }
    }
}
