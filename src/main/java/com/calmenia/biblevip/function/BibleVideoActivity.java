/*
 * Shows a list of Bible book animation videos, lets the user download or delete each video file
 * and shares a book's page to WeChat or QQ. On start, initWidget loads the book names from the
 * local database, then builds the list from cached video info or fetches that info first. Row
 * clicks in BibleVideoAdapter go through its OnDownloadListener to downloadVideo or
 * showDeleteDialog, depending on whether the book's mp4 exists. Download progress lives in
 * mStringIntegerMap, which getView reads on each refresh. shareItemId carries the chosen book from
 * a share button to the popup handlers built in setupSharePopup.
 */
package com.calmenia.biblevip.function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.VideoBookDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.intf.OnDownloadListener;
import com.calmenia.httplib.resp.VideoImgResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_video)
public class BibleVideoActivity extends BaseBibleActivity {

    @ViewInject(R.id.video_data_list)
    public ListView videoDataList;
    @ViewInject(R.id.played_name)
    public TextView playedName;
    @ViewInject(R.id.played_time)
    public TextView playedTime;
    @ViewInject(R.id.all_back)
    public LinearLayout allBack;
    /**
     * Names from the database, indexed by book position (index 0 is book 1); initData reads 66 of
     * them.
     */
    public List<String> bookName;
    /**
     * The rows actually shown, built by initData and handed to the adapter; row positions here
     * match adapter positions.
     */
    public List<VideoBookDto> videoBooks;
    public Gson gson;
    public BibleReadDao bibleReadDao;
    public PopupWindows mPopupWindows;
    /**
     * Book id the share popup will send, set just before the popup opens, either from the header
     * button or from a row's share button.
     */
    public int shareItemId = 0;
    /**
     * Book id of the row selected in the header; it starts at 1, so the header share works before
     * any row is clicked.
     */
    public int currentItemId = 1;
    public BibleVideoAdapter adapter;
    /**
     * Download state per book id: -1 means queued and not yet reporting progress, 0 to 100 is a
     * percentage, and no entry means no download is running.
     */
    public Map<Integer, Integer> mStringIntegerMap;
    /**
     * Time in milliseconds of the last progress-driven list refresh, used to throttle onLoading.
     */
    public long cureentTime =0;

    @Event(value = {R.id.activity_back, R.id.share_video, R.id.explain_video})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                this.finish();
                break;
            case R.id.share_video:
                // The header share button always shares the book currently shown in the header,
                // not the last row shared.
                shareItemId = currentItemId;
                mPopupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.explain_video:
                startActivityClass(ExplainVideoActivity.class);
                break;
        }
    }


    public final void showDeleteDialog(final int bookId) {
        DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_to_delete_this_video), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The path must match the one built in downloadVideo and getView, or the row icon
                // would not flip back to the download state after the refresh.
                File file = new File(DownloadUtils.videoSave + "/" + bookId + ".mp4");
                file.delete();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }

    public String defaultTag=this.toString();
    public String moviePathPrefix = "biblemovies/";

    public final void downloadVideo(final int bookId) {

        // When space is short, nothing is queued and only a tip is shown.
        if (DownloadUtils.hasEnoughSpace()) {
            // A book that already has an entry keeps its current value, so a repeat tap does not
            // reset a shown percentage to the queued label.
            if (!mStringIntegerMap.containsKey(bookId)) {
                mStringIntegerMap.put((bookId), -1);
            }
            // Refreshes at once so the row shows the queued label before the first progress
            // callback arrives.
            adapter.notifyDataSetChanged();
            RequestParams requestParams = new RequestParams(
                    NumSetUtils.getVideoDownUrl(bookId));
            requestParams.setHeader("Referer", "http://referer.example");
            // The file name is the book id plus ".mp4" under DownloadUtils.videoSave, which is how
            // every existing-file check in this class finds it.
            requestParams.setSaveFilePath(DownloadUtils.videoSave + "/" + bookId + ".mp4");
            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Stores the whole-number percentage, e.g. 500 of 2000 bytes gives
                    // (500*100)/2000 = 25. An unknown or zero total stores 0 rather than dividing
                    // by zero.
                    mStringIntegerMap.put(bookId, total > 0 ? (int) ((current * 100) / total) : 0);
                    // Refreshes the list at most once every 1500 ms so that frequent progress
                    // callbacks do not rebuild rows constantly. The map still holds the latest
                    // value for the next refresh.
                    if (System.currentTimeMillis()-cureentTime>1500){
                        cureentTime=System.currentTimeMillis();
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSuccess(File result) {
                    // Removing the entry is what ends the progress display; the refresh then finds
                    // the file and shows the trash icon.
                    mStringIntegerMap.remove(bookId);

                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Each failure path clears the entry, so the row leaves the loading state and
                    // can be tapped again.
                    mStringIntegerMap.remove(bookId);
                    adapter.notifyDataSetChanged();
                    showTipsId(R.string.load_failed);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    mStringIntegerMap.remove(bookId);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            showTipsId(R.string.your_space_full);
        }
    }


    /**
     * Reads Activity.mActivityInfo via reflection.
     *
     * @return whether the field could be accessed
     */
    public final boolean checkActivityInfoField() {
        // Any reflection failure is caught and logged, and the method then returns false instead
        // of throwing.
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void loadVideoInfo() {
        // Sends the stored version so the server can reply with its current version, which is
        // compared below.
        UserHttpHelper.getInstace(this).getMovieAndImg(PersonPre.getImageVideoVersion(), new BaseHttpCallBack<VideoImgResponse>(VideoImgResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns off the progress display for this request before the base class handles
                // the start.
                this.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, VideoImgResponse entity) {
                // Everything is saved and the list is built only when the server's version is
                // newer than the stored one. An equal or older version leaves the preferences
                // untouched and does not call initData.
                if (entity.getData().getVersion() > PersonPre.getImageVideoVersion()) {
                    PersonPre.saveImageVideoVersion(entity.getData().getVersion());
                    PersonPre.saveTopVideoNoList(entity.getData().getMovies());
                    PersonPre.saveTopImageNoList(entity.getData().getImages());
                    PersonPre.saveVideoInfo(entity.getData().getMoviesInfo());
                    PersonPre.saveImageInfos(entity.getData().getImagesInfo());
                    initData();
                }
            }

            @Override
            public void onResultFail(Object result, VideoImgResponse entity) {
                showTipsId(R.string.error_1000);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsId(R.string.error_1000);
            }
        });

    }

    public final void initData() {
        VideoInfoDto[] lens = null;
        try {
            // A parse failure leaves lens null; the rows are still built, only without length and
            // size.
            lens = gson.fromJson(PersonPre.getVideoInfo(), VideoInfoDto[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds one entry per book id 1 to 66. Indices 10, 12, 14 and 61 get combined titles
        // because one video covers several books.
        for (int i = 0; i < 66; i++) {
            VideoBookDto videoBookDto = new VideoBookDto();
            videoBookDto.setBookId(i + 1);
            if (i == 61) {
                videoBookDto.setBookName("约翰一、二、三书");
            } else if (i == 14) {
                videoBookDto.setBookName("以斯拉与尼希米记");
            } else if (i == 12) {
                videoBookDto.setBookName("历代志上下");
            } else if (i == 10) {
                videoBookDto.setBookName("列王记上下");
            } else {
                videoBookDto.setBookName(bookName.get(i));
            }
            if (lens != null) {
                // lens is read by book position, so the stored array needs at least 66 entries in
                // book order.
                videoBookDto.setLen(lens[i].getLen());
                videoBookDto.setSize(lens[i].getSize());
            }
            videoBooks.add(videoBookDto);
        }
        // Drops the books already covered by a combined title (ids 64, 63, 16, 14, 12). Removal
        // runs from the highest index down so earlier indices do not shift, and 66 entries become
        // 61.
        videoBooks.remove(63);
        videoBooks.remove(62);
        videoBooks.remove(15);
        videoBooks.remove(13);
        videoBooks.remove(11);
        // The header starts on the first row, which matches currentItemId's initial value of 1.
        playedName.setText(videoBooks.get(0).getBookName());
        playedTime.setText(videoBooks.get(0).getLen());
        adapter.setList(videoBooks);
    }

    @Override
    public void initWidget(Bundle b) {
        super.initWidget(b);
        // In landscape the content is narrowed to the shorter screen side and centred;
        // onConfigurationChanged applies the same rule on rotation.
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            int a = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(a, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(layoutParams);
        }
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        bookName = new ArrayList<>();
        videoBooks = new ArrayList<>();
        mStringIntegerMap=new HashMap<>();

        bookName = bibleReadDao.getAllBookName("bible_cuv_simple");
        // An empty name list means the database is unusable, so the activity shows a tip and
        // closes. The return stops the adapter and listeners from being set up.
        if (bookName.isEmpty()) {
            showTipsText(
                    "数据库数据错误，请前往设置，高级设置中清除所有数据后并重启app");
            finish();
            return;
        }

        adapter = new BibleVideoAdapter();
        videoDataList.setAdapter(adapter);
        // Cached video info is used if present; otherwise the list stays empty until loadVideoInfo
        // succeeds and calls initData.
        if (TextUtils.isEmpty(PersonPre.getVideoInfo())) {
            loadVideoInfo();
        } else {
            initData();
        }

        adapter.setDownloadListener(new OnDownloadListener() {
            @Override
            public void onDownLoad(int bookId) {
                // The same file check that getView uses to pick the icon decides the action, so a
                // tap on the trash icon deletes and a tap on the download icon downloads.
                File file = new File(DownloadUtils.videoSave + "/" + bookId + ".mp4");
                //已经下载的状态
                if (file.exists()) {
                    showDeleteDialog(bookId);
                } else {
                    downloadVideo(bookId);
                }
            }
        });

        videoDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header text changes only when a different book is picked. It reads videoBooks by
                // position, which works because the adapter was given this same list.
                if (currentItemId != adapter.getValue(position).getBookId()) {
                    currentItemId = adapter.getValue(position).getBookId();
                    playedName.setText(videoBooks.get(position).getBookName());
                    playedTime.setText(videoBooks.get(position).getLen());
                    new File(DownloadUtils.videoSave + "/" + currentItemId + ".mp4").exists();
                }

            }
        });
        setupSharePopup();
        // Runs the translucency check at startup on API 26 only, the same condition
        // setRequestedOrientation uses.
        if (Build.VERSION.SDK_INT == 26) {
            if (isActivityTranslucent()) {
                checkActivityInfoField();
            }
        }
    }

    public final void setupSharePopup() {
        mPopupWindows = new PopupWindows(this);
        View contentView = mPopupWindows.initPopupWindow(R.layout.pop_share);
        SkinManager.getInstance().injectSkin(contentView);
        // The three share entries come from pop_share after the skin is applied, so they pick up
        // the current theme.
        TextView shareWeChat = (TextView) contentView.findViewById(R.id.share_we_chat);
        TextView shareWchatFriend = (TextView) contentView.findViewById(R.id.share_we_chat_firend);
        TextView shareQQ = (TextView) contentView.findViewById(R.id.share_qq);
        // WeChat availability is checked once here to hide its two entries. QQ is checked through
        // a callback, so its entry's visibility is set whenever that answer arrives.
        if (JudgeUtils.isWeixinAvilible(BibleVideoActivity.this)) {
            shareWeChat.setVisibility(View.VISIBLE);
            shareWchatFriend.setVisibility(View.VISIBLE);
        } else {
            shareWeChat.setVisibility(View.GONE);
            shareWchatFriend.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed) {
                    shareQQ.setVisibility(View.VISIBLE);
                } else {
                    shareQQ.setVisibility(View.GONE);
                }
            }
        });
        shareWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Availability is checked again on click, because the app may have been removed
                // after the popup was built.
                if (!JudgeUtils.isWeixinAvilible(BibleVideoActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }

                    // shareItemId is read at click time, so it holds whichever book opened the
                    // popup most recently.
                    shareToWechat(shareItemId);
                mPopupWindows.dismiss();
            }
        });
        shareWchatFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(BibleVideoActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }

                    shareToWechatMoments(shareItemId);
                mPopupWindows.dismiss();
            }
        });
        shareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The QQ check is asynchronous, so the share and the dismiss happen only inside
                // the callback once it confirms the client is installed.
                JudgeUtils.isQQClientAvailable(BibleVideoActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {

                                shareToQq(shareItemId);
                            mPopupWindows.dismiss();
                        } else {
                            showTipsText(getString(R.string.no_qq_notice));
                        }
                    }
                });


            }
        });
        // Cancel only closes the popup and leaves shareItemId as it was.
        View viewById = contentView.findViewById(R.id.cancel_share);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindows.dismiss();
            }
        });
    }

    /**
     * Checks via reflection whether the window theme is translucent or floating.
     */
    @SuppressLint("PrivateApi")
    public final boolean isActivityTranslucent() {
        boolean result = false;
        try {
            // Loads the platform's internal Window attribute array and resolves it against this
            // activity's theme. It then calls ActivityInfo.isTranslucentOrFloating on the result.
            // Any missing class, field or method ends in the catch and gives false.
            Class cls = Class.forName("com.android.internal.R$styleable");
            Field field = cls.getField("Window");
            int[] styleable = (int[]) field.get(null);
            if (styleable == null) {
                return false;
            }
            TypedArray typedArray = this.obtainStyledAttributes(styleable);
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            method.setAccessible(true);
            result = (Boolean) method.invoke(null, typedArray);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The page URL is the share host, moviePathPrefix and the book id plus ".html"; book 5 gives a
     * path ending in biblemovies/5.html. The title uses the adapter's book name, so a combined
     * entry shares its combined title.
     */
    public final void shareToWechatMoments(int bookid) {
        Platform.ShareParams wechatMoments = new Platform.ShareParams();
        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setShareType(4);
        wechatMoments.setTitle("《圣经》动画创意解读——"+adapter.getBookNameById(bookid));
        wechatMoments.setImageData(Tools.changeColor(BitmapFactory.decodeResource(getResources(), R.drawable.wd_share_out_logo)));
        wechatMoments.setUrl("http://share.example/" + moviePathPrefix + bookid + ".html");
        plat.share(wechatMoments);

    }

    /**
     * The QQ share sends a fixed title and text; only the link depends on the book id.
     */
    public final void shareToQq(int bookId) {
        Platform.ShareParams sp = new Platform.ShareParams();
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        sp.setTitle("唯独圣经");
        sp.setText("示例团队又一匠心大作，欢迎家人们下载体验");
        sp.setTitleUrl("http://share.example/" + moviePathPrefix + bookId + ".html");
        qq.share(sp);
    }

    /**
     * Same link and logo as the Moments share, but the book name goes into the text and a fixed
     * title is used.
     */
    public final void shareToWechat(int bookId) {
        Platform.ShareParams sp = new Platform.ShareParams();
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        sp.setShareType(4);
        sp.setTitle("唯独圣经");
        sp.setText("《圣经》动画创意解读——"+adapter.getBookNameById(bookId));
        sp.setImageData(Tools.changeColor(BitmapFactory.decodeResource(getResources(), R.drawable.wd_share_out_logo)));
        sp.setUrl("http://share.example/" + moviePathPrefix + bookId + ".html");
        wechat.share(sp);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores full width, undoing the centred narrow layout set for landscape.
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            int a = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(a, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            allBack.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the rows from mDataList and reads the activity's mStringIntegerMap and file state on
     * every getView. For this reason each notifyDataSetChanged shows the current download state.
     */
    public class BibleVideoAdapter extends BaseListAdapter<VideoBookDto> {
        public OnDownloadListener downloadListener;
        public LayoutInflater inflater;

        public BibleVideoAdapter() {
            inflater = LayoutInflater.from(BibleVideoActivity.this);
        }

        public void setDownloadListener(OnDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        /**
         * Scans the whole list and keeps the last match. It returns an empty string when no row
         * has that id, such as an id removed by initData.
         */
        public String getBookNameById(int bookId) {
            String bookName="";
            for (VideoBookDto videoBookDto:mDataList){
                if (videoBookDto.getBookId()==bookId){
                    bookName=videoBookDto.getBookName();
                }
            }
            return bookName;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and injects views only for a new row; a recycled row reuses the ViewHolder
            // kept in its tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_bible_video, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(mDataList.get(position).getBookName());
            // Shows length and size; both are unset when the video info could not be parsed.
            viewHolder.statusView.setText(String.format("%s 丨 %s", mDataList.get(position).getLen(), mDataList.get(position).getSize()));
            viewHolder.nameView.setTextColor(ContextCompat.getColor(BibleVideoActivity.this,
                    PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.statusView.setTextColor(ContextCompat.getColor(BibleVideoActivity.this,
                    PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            viewHolder.shareButton.setImageResource(PersonPre.getDark() ? R.drawable.video_share_item_dark : R.drawable.video_share_item_light);
            viewHolder.percentView.setTextColor(UIUtils.getStyleColor(BibleVideoActivity.this));
            //显示下载状态
            File file = new File(DownloadUtils.videoSave + "/" + mDataList.get(position).getBookId() + ".mp4");
            //已经下载的状态
            if (file.exists()) {
                viewHolder.downloadButton.setImageResource(PersonPre.getDark() ? R.drawable.trash_dark : R.drawable.trash_light);
            } else {
                // The light-mode download icon is looked up by name from the current style colour,
                // so each colour theme needs a matching "download_ing_" drawable.
                viewHolder.downloadButton.setImageResource(PersonPre.getDark() ? R.drawable.download_ing_dark : UIUtils.getResId(BibleVideoActivity.this, "download_ing_" + PersonPre.getStyleColor()));
            }
            viewHolder.downloadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are reattached on every bind so a recycled row acts on its current
                    // position, not the one it was first built for.
                    downloadListener.onDownLoad(mDataList.get(position).getBookId());
                }
            });
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row sharing overrides shareItemId with that row's book, independent of the
                    // header selection.
                    shareItemId = mDataList.get(position).getBookId();
                    mPopupWindows.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            });

            // Rows with a map entry show the percent label and a selected download button. A value
            // of -1 shows the queued text; any other value shows a number such as "25%".
            if (mStringIntegerMap.containsKey(mDataList.get(position).getBookId())) {
                viewHolder.percentView.setVisibility(View.VISIBLE);
                viewHolder.downloadButton.setSelected(true);
                if (-1 == mStringIntegerMap.get(mDataList.get(position).getBookId())) {
                    viewHolder.percentView.setText(getString(R.string.in_loading_list));
                } else {
                    viewHolder.percentView.setText(String.format("%s%%", String.valueOf(mStringIntegerMap.get(mDataList.get(position).getBookId()))));
                }
            } else {
                viewHolder.downloadButton.setSelected(false);
                viewHolder.percentView.setVisibility(View.GONE);
            }


            viewHolder.lineView.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.book_name)
            public TextView nameView;
            @ViewInject(R.id.share_video)
            public ImageView shareButton;
            @ViewInject(R.id.book_video_statue)
            public TextView statusView;
            @ViewInject(R.id.load_book_video)
            public ImageView downloadButton;
            @ViewInject(R.id.load_percent)
            public TextView percentView;
            @ViewInject(R.id.video_line)
            public View lineView;
            @ViewInject(R.id.load_container)
            public FrameLayout downloadContainer;

            public ViewHolder(View view) {
                // xUtils fills the annotated fields from the row view, so the ids above must exist
                // in item_bible_video.
                x.view().inject(this, view);
            }
        }

    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 the platform rejects orientation requests from translucent or floating
        // activities, so the call is dropped there instead of reaching the superclass.
        if (Build.VERSION.SDK_INT == 26) {
            if (isActivityTranslucent()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
