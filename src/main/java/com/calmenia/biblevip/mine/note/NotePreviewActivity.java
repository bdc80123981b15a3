/*
 * Shows one saved note read-only: its title, its HTML body in two web views, a collapsible list of
 * the Bible passages it cites, and a wrapped one-line summary of those passages. initWidget builds
 * the helpers and the passage adapter, loads the note through initData, configures both web views,
 * intercepts link taps to open passage dialogs or web pages, and sets up the drag handle and the
 * share popup. Passage rows share the adapter's selectedPositions list, where a listed position
 * means that row's text is collapsed; both the close-all button and row taps edit it. Sharing
 * renders shareScrollView into a bitmap and sends it to a social platform, the system chooser or
 * the gallery. Editing finishes with result 2023 carrying the note id, and a 2017 result for
 * request 1016 reloads the note and passes 2017 back to the caller.
 */
package com.calmenia.biblevip.mine.note;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PublicWebTools;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UrlParse;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.view.VivoWebview;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_note_preview)
@SuppressLint("NonConstantResourceId")
public class NotePreviewActivity extends BaseBibleActivity {
    /**
     * Intent extra key under which startNotePreview passes the note id that initData later looks
     * up.
     */
    public static String EXTRA_NOTE_ID = "extraNoteId";
    @ViewInject(R.id.note_title)
    public TextView titleView;
    @ViewInject(R.id.note_content_web)
    public VivoWebview bibleWebView;
    @ViewInject(R.id.preview_line)
    public View previewLine;
    @ViewInject(R.id.move_bar)
    public FrameLayout moveBar;
    @ViewInject(R.id.note_bible_list)
    public ListView bibleListView;
    @ViewInject(R.id.close_all)
    public TextView closeAllButton;
    @ViewInject(R.id.move_tool)
    public View moveTool;
    @ViewInject(R.id.share_title)
    public TextView shareTitle;
    @ViewInject(R.id.note_preview)
    public LinearLayout previewLayout;
    @ViewInject(R.id.note_preview_verse)
    public TextView previewVerseText;
    @ViewInject(R.id.note_content)
    public VivoWebview contentWebView;
    @ViewInject(R.id.share_all)
    public ScrollView shareScrollView;
    @ViewInject(R.id.drag_img)
    public ImageView dragImage;

    /**
     * Estimated number of digit-width characters that fit on one line of previewVerseText,
     * computed in initData and used to wrap the passage summary.
     */
    public int charsPerLine = 0;

    public BibleReadDao bibleReadDao;
    public String noteId;
    public BibleNoteDto note;
    public NoteBibleAdapter adapter;
    public LinearLayout.LayoutParams contentLayoutParams;
    public PopupWindows sharePopup;
    /**
     * True when a local database for the note's Bible could be opened; it decides whether book
     * names come from that database or from the name stored in the note.
     */
    public boolean hasLocalBibleDb = false;
    public HighLightDao highLightDao;
    public Gson gson;
    public PublicWebTools webTools;
    /**
     * Bible id for the passage link currently being handled; it starts as the reading Bible and is
     * replaced by the link's t parameter when that database opens, and the copy callback reads it
     * later.
     */
    public String bibleId;

    /**
     * Chapter verse texts keyed as bid + "%" + cid; getChapterVerseText reads from it before
     * querying the database.
     */
    public Map<String, List<String>> chapterCache = new HashMap<>();

    /**
     * Starts the preview with request code 1016; the edit button answers with result 2023 and
     * onActivityResult reacts to a 2017 result for this same code.
     */
    public static void startNotePreview(Activity activity, String noteId) {
        Intent intent = new Intent(activity, NotePreviewActivity.class);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        activity.startActivityForResult(intent, 1016);
    }

    /**
     * One handler for the back, edit, close-all and share buttons, bound by the annotation rather
     * than by setOnClickListener calls.
     */
    @Event(value = {R.id.activity_back, R.id.edit_note, R.id.close_all, R.id.note_share})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.note_share:
                sharePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            // Editing is not done here: the note id goes back to the caller under note_change_id
            // with result 2023, and this screen closes.
            case R.id.edit_note:
                Intent intent = new Intent();
                intent.putExtra("note_change_id", noteId);
                setResult(2023, intent);
                finish();
                break;
            // An empty selection means every row is expanded, so the first press collapses all
            // rows and offers expand; otherwise the selection is cleared, expanding every row
            // again.
            case R.id.close_all:
                if (adapter.getSelected().isEmpty()) {
                    adapter.selectAll();
                    closeAllButton.setText(getString(R.string.expand_all));
                } else {
                    adapter.clearSelection();
                    closeAllButton.setText(getString(R.string.close_all));
                }
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        webTools = new PublicWebTools(this);
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();
        adapter = new NoteBibleAdapter();
        noteId = getIntent().getStringExtra(EXTRA_NOTE_ID);
        bibleListView.setAdapter(adapter);
        bibleListView.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_e_dark : R.drawable.line_color_e_light));
        bibleListView.setDividerHeight(DensityUtil.dip2px((float) 0.6));
        // A row tap toggles that row's collapsed state; the button text then follows whether any
        // row is still collapsed, matching the close-all logic.
        adapter.setClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int resId, int position) {
                adapter.toggleSelection(position);
                if (adapter.getSelected().isEmpty()) {
                    closeAllButton.setText(getString(R.string.close_all));
                } else {
                    closeAllButton.setText(getString(R.string.expand_all));
                }
            }
        });
        dragImage.setImageResource(R.drawable.drag);
        initData();

        initWebview();
        bibleWebView.setWebViewClient(new WebViewClient() {
            // After each page load the image-click script is injected again, since the handlers
            // live in the page DOM and a new page has none.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                injectImageJs();
            }

            // Returns true on every path, so the web view never navigates itself; each link kind
            // is dispatched by hand and any link kind not listed is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Version 2 links carry a JSON array of passages in the bs parameter; an
                // unparsable or empty array opens nothing.
                if (url.startsWith("bible://v2/openBible")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    List<WebJsonEntity> list = Tools.getJson2ArrayList(params.get("bs"), new TypeToken<List<WebJsonEntity>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        webTools.doOpenBibleV2(list);
                    }
                } else if (url.contains("bible://openBible")) {
                    Map<String, String> params = UrlParse.getUrlParams(url);
                    bibleId = PersonPre.getReadingBibleId();
                    if (params.containsKey("t")) {
                        // The link's Bible is used only when its local database opens; otherwise
                        // the user's reading Bible stays in effect.
                        if (bibleReadDao.initDbNo(params.get("t"))) {
                            bibleId = params.get("t");
                        }
                    }
                    if (params.containsKey("b") && params.containsKey("c")) {
                        List<VersesDto> verseList = queryVersesOf(bibleId, params.get("b"), params.get("c"), params.get("v"));
                        // A link that yields no verses (non-numeric book or chapter, or an empty
                        // verse spec) is consumed silently without a dialog.
                        if (verseList.isEmpty()) {
                            return true;
                        }
                        Alert_Dialog_WebBible bible = new Alert_Dialog_WebBible(NotePreviewActivity.this, new Alert_Dialog_WebBible.WebBibleClickListener() {
                            @Override
                            public void onCopy(ArrayList<VersesDto> verseList) {
                                // Copies the verses the user picked in the dialog, rendered
                                // through the user's saved copy template.
                                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                List<String> keys = new ArrayList<>();
                                List<Integer> selectIds = new ArrayList<>();
                                for (VersesDto dto : verseList) {
                                    // Each key is quoted like 'verse_43_3_16' for book 43, chapter
                                    // 3, verse 16, so getAllData can use the keys as SQL string
                                    // literals.
                                    keys.add("'verse_" + params.get("b") + "_" + params.get("c") + "_" + dto.getId() + "'");
                                    selectIds.add(dto.getId());
                                }
                                List list = bibleReadDao.getAllData(bibleId, keys);
                                // Both lists are sorted so the fetched rows and the selected ids
                                // run in verse order for rendering.
                                Collections.sort(list);
                                Collections.sort(selectIds);
                                ScriptureCopyTemplate entity = null;
                                // A missing or malformed saved template leaves entity null, which
                                // renderByMore then receives as is.
                                try {
                                    entity = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String copyText = ScriptureCopyUtil.renderByMore(list, selectIds, bibleReadDao.getBibleAllName(bibleId), bibleReadDao.getBibleName(bibleId), entity);
                                cmb.setText(copyText);
                                showTipsId(R.string.copy_success);
                            }

                            @Override
                            public void onShowAll() {
                                BibleAllActivity.start(mContext, params.get("b"), params.get("c"));
                            }
                        });
                        String title;
                        // The title reads, for example, "Book 3:16-18" when verses are given and
                        // "Book 3" for a whole chapter.
                        if (params.containsKey("v")) {
                            title = String.format("%s %s:%s", bibleReadDao.getBookName(bibleId, params.get("b")), params.get("c"), params.get("v"));
                        } else {
                            title = String.format("%s %s", bibleReadDao.getBookName(bibleId, params.get("b")), params.get("c"));
                        }
                        bible.setV1Data(title, queryVersesOf(bibleId, params.get("b"), params.get("c"), params.get("v")));
                        bible.show();
                    }
                } else {
                    // Repeated taps within 500 ms are swallowed; the rest open only http and https
                    // links in the in-app browser.
                    if (Tools.isButtonDubleClick500()) return true;
                    Log.e("com.biblevip.tag", "shouldOverrideUrlLoading: " + url);
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        PublicWebActivity.startWithHasDown(NotePreviewActivity.this, url, false);
                    }
                }
                return true;
            }
        });
        // Full-size list parameters with a 28 dp top margin, reused every time a drag resizes the
        // note body above the list.
        contentLayoutParams = new LinearLayout.LayoutParams(-1, -1);
        contentLayoutParams.setMargins(0, DensityUtil.dip2px(28), 0, 0);
        initMoveView();
        initSharePopupWindow();
    }

    /**
     * Gives every img element in the loaded page a click handler that calls the imagelistener
     * bridge with the image src, which reaches MJavascriptInterface.openImage.
     */
    public final void injectImageJs() {
        bibleWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistener.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    /**
     * Chapter 0 stands for a book's introduction and shows the localized introduce text instead of
     * a number; any other id is printed as is.
     */
    public final String chapterTextOf(int cid) {
        if (cid == 0) return getString(R.string.introduce);
        else return String.valueOf(cid);
    }

    /**
     * For Bibles the dao flags with isNc, the stored text is AES decoded first; the changeGodText
     * pass applies to both kinds.
     */
    public final String getVerseText(String bibleId, String verseText) {
        if (bibleReadDao.isNc(bibleId)) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(verseText));
        } else {
            return TextChangeUtils.changeGodText(verseText);
        }
    }

    /**
     * With a local database the book name is looked up by id in the note's Bible; otherwise the
     * name saved inside the passage record is used.
     */
    public final String getBookNameOf(int bid, String thisBookNane) {
        if (hasLocalBibleDb) {
            return bibleReadDao.getBookName(note.getBibleId(), String.valueOf(bid));
        } else {
            return thisBookNane;
        }
    }

    public final void initWebview() {
        // Both web views get the same settings so the note body behaves identically in the visible
        // pane and in the share capture.
        @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"}) WebSettings webSettings = bibleWebView.getSettings();
        //设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //设置支持允许JavaScript开启新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置允许访问本地文件（重要）
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        bibleWebView.setDrawingCacheEnabled(true);
        bibleWebView.setScrollbarFadingEnabled(true);
        // Registered under the name imagelistener, which the injected script calls as
        // window.imagelistener.
        bibleWebView.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");

        @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"}) WebSettings webSetting = contentWebView.getSettings();
        //设置支持Javascript
        webSetting.setJavaScriptEnabled(true);
        //设置支持允许JavaScript开启新窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置允许访问本地文件（重要）
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(true);
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        //设置支持缩放
        webSetting.setSupportZoom(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDatabaseEnabled(true);
        contentWebView.setDrawingCacheEnabled(true);
        contentWebView.setScrollbarFadingEnabled(true);
        contentWebView.addJavascriptInterface(new MJavascriptInterface(), "imagelistener");
    }

    /**
     * Bridge object called from page JavaScript; openImage opens the tapped image's URL in the
     * picture viewer.
     */
    public class MJavascriptInterface {
        @JavascriptInterface
        public void openImage(String img) {
            PicShowActivity.launch(NotePreviewActivity.this, img);
        }
    }


    /**
     * List adapter for verse rows, each shown as "id<tab><tab>text" with the text decoded through
     * the activity's getVerseText for this adapter's bibleId.
     */
    public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {
        public LayoutInflater inflater;
        public String bibleId;
        public NotePreviewActivity activity;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.verseText.setText(String.format("%s\t\t%s", String.valueOf(mDataList.get(position).getId()), activity.getVerseText(bibleId, mDataList.get(position).getContent())));
            holder.verseText.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            return convertView;
        }


        public class ViewHolder {
            @ViewInject(R.id.verse_text)
            public TextView verseText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

    }

    /**
     * Book and chapter must be non-empty and digits only, or an empty list comes back; without a
     * verse spec the whole chapter is returned.
     */
    public final List<VersesDto> queryVersesOf(String bibleId, String bookId, String chapterId, String vid) {
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(chapterId) && TextUtils.isDigitsOnly(bookId) && TextUtils.isDigitsOnly(chapterId)) {
            if (TextUtils.isEmpty(vid)) {
                //如果是空的
                return bibleReadDao.getVerse(bibleId, Integer.parseInt(bookId), Integer.parseInt(chapterId));
            } else {
                // The verse spec is normalized by resetVerseText; a spec that normalizes to empty
                // gives an empty list instead of a query.
                if (TextChangeUtils.resetVerseText(vid).isEmpty()) {
                    return new ArrayList<>();
                }
                return bibleReadDao.getNoteVerseData(bibleId, bookId, chapterId, TextChangeUtils.resetVerseText(vid));
            }
        }
        return new ArrayList<>();
    }

    /**
     * Height is the sum of the scroll view's children, so the capture holds the whole scrollable
     * content and not just the visible part; layout must have run, because Bitmap.createBitmap
     * rejects a zero width or height.
     */
    public Bitmap createShareBitmap() {
        // 以下为生成到内存
        int h = 0;
        for (int i = 0; i < shareScrollView.getChildCount(); i++) {
            h += shareScrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(shareScrollView.getWidth(), h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha, so the theme background is painted first to stand behind
        // transparent regions.
        canvas.drawColor(PersonPre.getDark() ? 0xFF111111 : Color.WHITE);
        shareScrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Writes to one fixed share.jpg, overwritten by each share; on a write failure the error is
     * printed and the file object is still returned.
     */
    public final File saveBitmapToFile(Bitmap bitmap) {
        File file = new File(AppConstants.downLoadMain + "/share.jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Builds the share sheet once; each target re-renders the bitmap at tap time, so the share
     * reflects the current layout.
     */
    public final void initSharePopupWindow() {
        sharePopup = new PopupWindows(this);
        View contentViewMask = sharePopup.initPopupWindow(R.layout.pop_share);
        contentViewMask.findViewById(R.id.layout_main).setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);

        TextView titleText = contentViewMask.findViewById(R.id.tv_title);
        TextView wxText = contentViewMask.findViewById(R.id.share_we_chat);
        TextView fText = contentViewMask.findViewById(R.id.share_we_chat_firend);
        TextView qText = contentViewMask.findViewById(R.id.share_qq);
        TextView moreText = contentViewMask.findViewById(R.id.share_more);
        TextView cancelText = contentViewMask.findViewById(R.id.cancel_share);
        TextView saveText = contentViewMask.findViewById(R.id.save_to_local);
        Tools.initTitleColor(mContext, titleText);
        Tools.initTitleColor(mContext, wxText);
        Tools.initTitleColor(mContext, fText);
        Tools.initTitleColor(mContext, qText);
        Tools.initTitleColor(mContext, moreText);
        Tools.initTitleColor(mContext, cancelText);
        Tools.initTitleColor(mContext, saveText);
        View lineBottom = contentViewMask.findViewById(R.id.line_bottom);
        Tools.initLineColo2(mContext, lineBottom);
        // WeChat and Moments entries are shown only when WeChat is installed at build time; their
        // click handlers check again before sharing.
        if (JudgeUtils.isWeixinAvilible(this)) {
            wxText.setVisibility(View.VISIBLE);
            fText.setVisibility(View.VISIBLE);
        } else {
            wxText.setVisibility(View.GONE);
            fText.setVisibility(View.GONE);
        }
        // The QQ check reports through a callback, so the QQ entry's visibility is set whenever
        // that answer arrives.
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isQQInstalled) {
                if (isQQInstalled) {
                    qText.setVisibility(View.VISIBLE);
                } else {
                    qText.setVisibility(View.GONE);
                }
            }
        });
        moreText.setVisibility(View.VISIBLE);
        wxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(NotePreviewActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setShareType(Platform.SHARE_IMAGE);
                shareParams.setImagePath(saveBitmapToFile(createShareBitmap()).getPath());
                wechat.share(shareParams);
                sharePopup.dismiss();
            }
        });
        fText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(NotePreviewActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }
                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setShareType(Platform.SHARE_IMAGE);
                shareParams.setImagePath(saveBitmapToFile(createShareBitmap()).getPath());
                wechat.share(shareParams);
                sharePopup.dismiss();
            }
        });
        qText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JudgeUtils.isQQClientAvailable(NotePreviewActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean isQQInstalled) {
                        if (isQQInstalled) {
                            Platform share = ShareSDK.getPlatform(QQ.NAME);
                            Platform.ShareParams sp = new Platform.ShareParams();
                            sp.setShareType(Platform.SHARE_IMAGE);
                            sp.setImagePath(saveBitmapToFile(createShareBitmap()).getPath());
                            share.share(sp);
                            sharePopup.dismiss();
                        } else {
                            showTipsText(getString(R.string.no_qq_notice));
                        }
                    }
                });
            }
        });
        // Inserts the rendered image into the media store to get a content Uri that the system
        // share chooser can pass to other apps; any failure is printed and the popup still closes.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), saveBitmapToFile(createShareBitmap()).getPath(), "share_note", "share_img"));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sharePopup.dismiss();
            }
        });
        saveText.setVisibility(View.VISIBLE);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permissions are asked for only below Android Q; when the permission
                // manager's request call returns true, the click ends without saving.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        return;
                    }
                }
                // A millisecond timestamp in the file name keeps each saved image distinct, e.g.
                // np1700000000000.jpg.
                String name = "np" + System.currentTimeMillis() + ".jpg";
                if (Tools.saveImg(mContext, createShareBitmap(), name)) {
                    showTipsText(getString(R.string.photo_save_success));
                } else {
                    showTipsText(getString(R.string.photo_save_failed));
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initMoveView() {
        moveTool.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // event.getY is relative to the touched handle, so adding moveBar's current Y
                // gives the finger's position in the parent.
                float y = moveBar.getY() + event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Limit computed at touch down: screen height minus status bar, title
                        // height and 76 dp; e.g. 2340 - 80 - 150 - 228 px at density 3 gives 1882
                        // px.
                        dragMaxHeight = DensityUtil.getScreenHeight() - ImmerseModeUtils.getStatusBarHeight(NotePreviewActivity.this) - titleView.getHeight() - DensityUtil.dip2px(76);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves outside 0..dragMaxHeight are ignored; dragMaxHeight starts at -1,
                        // so nothing moves until a touch down has set it.
                        if (y > 0 && y < dragMaxHeight) {
                            bibleWebView.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) y));
                            bibleListView.setLayoutParams(contentLayoutParams);
                            moveBar.setY(y);
                        }
                        break;
                }
                // Consuming every event keeps the move stream coming to this listener after the
                // down event.
                return true;
            }
        });
    }

    /**
     * Largest Y the drag bar may reach; -1 until the first touch down.
     */
    public int dragMaxHeight = -1;

    /**
     * Reloads everything from the stored note, so it serves both the first load and the refresh
     * after an edit.
     */
    public final void initData() {
        note = highLightDao.getNote(noteId);
        hasLocalBibleDb = bibleReadDao.initDbNo(note.getBibleId());
        titleView.setText(note.getTitle());
        titleView.setText(note.getTitle());
        shareTitle.setText(note.getTitle());
        adapter.setList(note.getBible());
        // Both web views receive the same HTML; contentWebView sits inside shareScrollView and is
        // the copy captured for sharing.
        bibleWebView.loadDataWithBaseURL(null, TextChangeUtils.contentToHtml(this, note.getContent()), "text/html", "UTF-8", null);
        contentWebView.loadDataWithBaseURL(null, TextChangeUtils.contentToHtml(this, note.getContent()), "text/html", "UTF-8", null);
        List<NoteBibleDto> noteBibleDtos = note.getBible();
        // With no cited passages the list, summary, divider and drag bar are all hidden.
        if (noteBibleDtos == null || noteBibleDtos.isEmpty()) {
            bibleListView.setVisibility(View.GONE);
            previewLayout.setVisibility(View.GONE);
            previewLine.setVisibility(View.GONE);
            moveBar.setVisibility(View.GONE);
        } else {
            previewLayout.setVisibility(View.VISIBLE);
            bibleListView.setVisibility(View.VISIBLE);
            moveBar.setVisibility(View.VISIBLE);
            previewLine.setVisibility(View.VISIBLE);
        }
        // Width available after 52 dp of padding, divided by the width of the digit 6; e.g. (1080
        // - 156) / 30 = 30 characters per line.
        charsPerLine = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(52)) / (int) previewVerseText.getPaint().measureText("6");
        // Greedy wrap: each entry like "Book 3:16-18" plus a full-width space is appended, and a
        // newline goes before any entry that would push the line past charsPerLine.
        if (noteBibleDtos != null && !noteBibleDtos.isEmpty()) {
            int singleLineCount = 0;
            String content = "";
            for (int i = 0; i < noteBibleDtos.size(); i++) {
                String verses = noteBibleDtos.get(i).getbName() + " " + chapterTextOf(noteBibleDtos.get(i).getCid()) + ":" + getVerseRange(noteBibleDtos.get(i).getVids()) + "　";
                // Example with charsPerLine 30 and 12-character entries: the counts go 12, 24,
                // then 36 exceeds 30, so a newline is added and the count restarts at 12.
                if (verses.length() + singleLineCount > charsPerLine) {
                    content = content + "\n";
                    singleLineCount = verses.length();
                } else {
                    singleLineCount += verses.length();
                }
                content = content + verses;
            }

            previewVerseText.setText(content);
        }
    }

    /**
     * Sorts the caller's list in place and shows only its ends, e.g. [5, 3, 4] gives "3-5" and [1,
     * 5] also gives "1-5"; one id prints alone and null or empty gives "".
     */
    public final String getVerseRange(List<Integer> vids) {
        if (vids == null || vids.isEmpty()) return "";
        else if (vids.size() > 1) {
            Collections.sort(vids);
            return vids.get(0) + "-" + vids.get(vids.size() - 1);
        } else return String.valueOf(vids.get(0));
    }

    /**
     * Builds one line per cited verse, "vid text", from the chapter's verse texts; a chapter the
     * database returns empty yields "".
     */
    public final String getChapterVerseText(NoteBibleDto noteBibleDto) {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> chapters;
        if (chapterCache.containsKey(noteBibleDto.getBid() + "%" + noteBibleDto.getCid())) {
            chapters = new ArrayList<>(chapterCache.get(noteBibleDto.getBid() + "%" + noteBibleDto.getCid()));
        } else {
            chapters = new ArrayList<>(bibleReadDao.getBookChapterContents(note.getBibleId(), noteBibleDto.getBid(), noteBibleDto.getCid()));
            if (chapters.isEmpty()) {
                return "";
            }
        }
        // Sorting puts the verses in reading order; this sorts the passage's own list in place.
        Collections.sort(noteBibleDto.getVids());
        for (Integer vid : noteBibleDto.getVids()) {
            // Verse ids are 1-based and the list 0-based; ids past the chapter's end are skipped,
            // e.g. vids [2, 40] in a 30-verse chapter give only the line for verse 2.
            if (vid <= chapters.size()) {
                stringBuilder.append(vid + " " + chapters.get(vid - 1));
                stringBuilder.append("\n");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Adapter for the cited passages; selectedPositions holds the positions of collapsed rows, so
     * an empty list means every row is expanded.
     */
    public class NoteBibleAdapter extends BaseListAdapter<NoteBibleDto> {
        public LayoutInflater inflater;
        public OnViewClickListener clickListener;
        public List<Integer> selectedPositions = new ArrayList<>();

        public NoteBibleAdapter() {
            mContext = NotePreviewActivity.this;
            inflater = LayoutInflater.from(NotePreviewActivity.this);
        }

        public void selectAll() {
            selectedPositions.clear();
            for (int i = 0; i < mDataList.size(); i++) {
                selectedPositions.add(i);
            }
            notifyDataSetChanged();
        }

        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        public List<Integer> getSelected() {
            return selectedPositions;
        }

        public void setClickListener(OnViewClickListener listener) {
            clickListener = listener;
        }


        /**
         * The parameter is an Integer so remove takes the object overload and deletes the value,
         * not the element at that index.
         */
        public void toggleSelection(Integer position) {
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position);
            } else {
                selectedPositions.add(position);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_bible_beats, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.statusImage.setImageResource(PersonPre.getDark() ? R.drawable.open_select_dark : R.drawable.open_select_light);
            holder.titleText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.contentText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            // A selected position is collapsed: its verse text is hidden and the status icon is
            // drawn unselected; unselected rows show their text.
            if (selectedPositions.contains(position)) {
                holder.statusImage.setSelected(false);
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.statusImage.setSelected(true);
                holder.contentText.setVisibility(View.VISIBLE);

            }
            holder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
            // Text size follows the easy-read or normal Bible size from preferences, 4 units
            // smaller.
            holder.contentText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() - 4 : PersonPre.getBibleSize() - 4);
            holder.contentText.setText(getChapterVerseText(mDataList.get(position)));

            holder.titleText.setText(String.format("%s %s:%s", getBookNameOf(mDataList.get(position).getBid(), mDataList.get(position).getbName())

                    , chapterTextOf(mDataList.get(position).getCid())
                    , getVerseRange(mDataList.get(position).getVids())));
            // The listener is set on every bind so a recycled row reports its current position to
            // the click listener.
            holder.linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onViewClick(v.getId(), position);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.item_back)
            public LinearLayout backLayout;
            @ViewInject(R.id.beats_link)
            public TextView titleText;
            @ViewInject(R.id.link_statue)
            public ImageView statusImage;
            @ViewInject(R.id.link_all)
            public LinearLayout linkLayout;
            @ViewInject(R.id.link_text)
            public TextView contentText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
                // Background colour is set once when the holder is created, from the theme in
                // effect at that moment.
                backLayout.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.back_gray_light));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 2017 result means the note changed: initData reloads it, and the same result goes to
        // this screen's caller so it can refresh too.
        if (requestCode == 1016 && resultCode == 2017) {
            //编辑了更新
            initData();
            setResult(2017);
        }
    }
}
