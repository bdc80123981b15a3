package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.ChageBibleDialog;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements  SuperPlayerView.OnSuperPlayerViewCallback {


    @ViewInject(R.id.hide_book_name)
    public TextView hideBookName;
    @ViewInject(R.id.hide_chapter_name)
    public TextView hideChapterName;

    @ViewInject(R.id.home_search)
    public TextView homeSearch;
    @ViewInject(R.id.home_set)
    public TextView homeSet;
    @ViewInject(R.id.home_voice)
    public TextView homeVoice;
    @ViewInject(R.id.home_catalog)
    public TextView homeCatalog;
    @ViewInject(R.id.bible_trans_name)
    public TextView bibleTransName;

    @ViewInject(R.id.hide_left)
    public View hideLeft;
    @ViewInject(R.id.hide_right)
    public View hideRight;

    @ViewInject(R.id.read_main_list)
    public RecyclerView readMainList;

    @ViewInject(R.id.content)
    public RecyclerView contentList;

    @ViewInject(R.id.layout_fragment)
    public FrameLayout fragmentLayout;
    @ViewInject(R.id.show_book_name)
    public TextView showBookName;

    @ViewInject(R.id.translate_list)
    public RecyclerView translateList;

    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    @ViewInject(R.id.view_top)
    public View viewTop;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBg;
    public TranslateAdapter translateAdapter;
    public MainReadAdapter mainReadAdapter;
    public RecordAdapter recordAdapter;


    @ViewInject(R.id.slide_left_text)
    public TextView slideLeftText;


    public DictionaryFragment dictionaryFragment;

    @ViewInject(R.id.translate_change_cha)
    public TextView translateChangeChapter;



    public boolean catalogClicked;

    public BibleReadDao bibleReadDao;


    public Gson gson;


    /**
     * Gson needs this Type to read a Map<Long, List<String>>, since a class literal loses the
     * generic arguments.
     */
    public Type mapType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();

    public Map<String, Integer> bookIndexMap = new HashMap<>();
    public SuperPlayerView playerView;

    public BibleLinkAdapter bibleLinkAdapter;

    public String bibleName;
    /**
     * A TreeMap keeps entries sorted by their Long key.
     */
    public TreeMap<Long, List<String>> readRecordMap;

    @ViewInject(R.id.bible_draw)
    public TextView bibleDraw;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;

    public BaseBibleActivity bibleActivity;

    public HighLightDao highLightDao;
    @ViewInject(R.id.superVodPlayerView)
    public SuperPlayerView superVodPlayerView;// 点播布局控件
    public BatteryView batteryView;
    public AlertDialog alertDialog2;

    /**
     * -1 means no position yet.
     */
    public int lastIdeaPosition = -1;
    public VoiceSetDialogAdapter voiceSetAdapter;

    public SuperPlayerModel playerModel = new SuperPlayerModel();

    @ViewInject(R.id.idea_avatar_list)
    public RecyclerView ideaAvatarList;
    public boolean isDataLoaded = false;

    @ViewInject(R.id.img_change)
    public ImageView imgChange;

    @ViewInject(R.id.idea_container)
    public FrameLayout ideaContainer;

    @ViewInject(R.id.idea_num)
    public TextView ideaNum;

    @ViewInject(R.id.translate_bar)
    public LinearLayout translateBar;

    /**
     * -1 means nothing selected.
     */
    public int selectedIndex =-1;

    public ChageBibleDialog changeBibleDialog;

    public int orientation;

    public TextView extraTextView;

    public ImageView extraImageView;



    public final void showChangeBibleDialog(){
         changeBibleDialog =new ChageBibleDialog(this);
         changeBibleDialog.getAdd_bible().setText(getString(R.string.add_bible_book));
         changeBibleDialog.setChangeListener(new ChageBibleDialog.OnChangeListener() {
             @Override
             public void onChange(BibleV2ItemDto item) {

                 // Picking the version already in use does nothing.
                 if (item.getId().equals(PersonPre.getReadingBibleId())) {
                     return;
                 }
                 if(getVersesDto(MainReadActivity.this) ==null){
                     return;
                 }
                //检查文件是否存在
                 File bibleFile =new File(DownloadUtils.downBook+"/"+item.getId()+".db");
                 int index =-1;
                 String newSelect ="";
                 // A version whose database file is gone is not switched to; the reading id stays
                 // unchanged.
                 if(!bibleFile.exists()){
                     showTipsId(R.string.this_bible_trans_has_delete);
                     return;
                 }

                 getTranslateAdapter(MainReadActivity.this).notifyDataSetChanged();
                 // Saved before onBibleChanged and getPosition below, which read the reading id
                 // and so must see the new version.
                 PersonPre.saveReadingBibleId(item.getId());

                 // The first selected verse key is split on "&" with the book id at [1], the
                 // chapter id at [2] and the verse at [3]. It is kept only when it lies in the
                 // chapter now shown.
                 if (!getMainReadAdapter(MainReadActivity.this).getSelectedVerses().isEmpty()
                         && getMainReadAdapter(MainReadActivity.this).getSelectedVerses().get(0).split("&")[1].equals(String.valueOf(getVersesDto(MainReadActivity.this).getBid()))
                         && getMainReadAdapter(MainReadActivity.this).getSelectedVerses().get(0).split("&")[2].equals(String.valueOf(getVersesDto(MainReadActivity.this).getCid()))
                 ) {
                     newSelect =getMainReadAdapter(MainReadActivity.this).getSelectedVerses().get(0);
                     //保留选中项
                 }else if(!TextUtils.isEmpty(getMainReadAdapter(MainReadActivity.this).getPressedKey())
                         && getMainReadAdapter(MainReadActivity.this).getPressedKey().split("%")[0].equals(String.valueOf(getVersesDto(MainReadActivity.this).getBid()))
                         && getMainReadAdapter(MainReadActivity.this).getPressedKey().split("%")[1].equals(String.valueOf(getVersesDto(MainReadActivity.this).getCid()))){
                     // The pressed key uses "%" between its fields. Swapping to "&" and prefixing
                     // "id&" puts it in the selected-key layout, so "5%3%7" becomes "id&5&3&7".
                     newSelect ="id&"+getMainReadAdapter(MainReadActivity.this).getPressedKey().replace("%","&");
                     //保留选中项
                 }else{
                     // With nothing to keep, the position is looked up in the newly chosen
                     // version, because saveReadingBibleId has already run above.
                     index = getBibleReadDao(MainReadActivity.this).getPosition(PersonPre.getReadingBibleId(), String.valueOf(getVersesDto(MainReadActivity.this).getBid()), String.valueOf(getVersesDto(MainReadActivity.this).getCid()), "2");
                 }
                 getMainReadAdapter(MainReadActivity.this).onBibleChanged();
                 bibleTransName.setText(getBibleReadDao(MainReadActivity.this).getBibleName(getMainReadAdapter(MainReadActivity.this).getBibleId()));

                 // A position from the lookup wins. Otherwise the kept verse, if any, is shown
                 // again by book, chapter and verse.
                 if(index!=-1) {
                     getLinearLayoutManager(MainReadActivity.this).scrollToPositionWithOffset(index, 0);
                 }else{
                     if(newSelect.split("&").length>2){
                         showVerse(MainReadActivity.this,Integer.parseInt(newSelect.split("&")[1]),Integer.parseInt(newSelect.split("&")[2]), Integer.parseInt(newSelect.split("&")[3]));
                     }
                 }
                 //重新加载 联想/解析
                 if(!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow() ) {
                     if (PersonPre.isIdeaScroll() && !isLoading(MainReadActivity.this)) {
                         scrollToVerse(MainReadActivity.this, getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                     } else {
                         selectChapter(MainReadActivity.this, getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                     }
                 }else{
                     // With easy mode on or ideas hidden, the panel and its count are hidden.
                     ideaContainer.setVisibility(View.GONE);
                     ideaNum.setVisibility(View.GONE);
                 }
                 showBookName.setText(item.getAbbr());


             }
         });

         changeBibleDialog.show();
    }

    public final String getChapterTitle(int cid) {
        // Chapter 0 is titled as the introduction only while introductions are shown; otherwise it
        // gets the normal chapter label with 0.
        if (cid == 0 && PersonPre.getIntroVisible()) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, cid);
        }
    }

    /**
     * 显示经文链接列表
     *
     * @param bibleLinkEntity 经文链接
     */
    public void showBibleLinks(BibleLinkEntity bibleLinkEntity) {
        clearIdeaPanel();
        dragTitle.setOnClickListener(v -> {
            // Records the catalog style for the event: style 0 logs 1, style 1 logs 3, style 2
            // logs 2. The "from" value sent is always "3".
            int from = 1;
            catalogClicked = true;
            int homeCatalogStyle =PersonPre.getHomeCatalogStyle();
            switch (homeCatalogStyle){
                case  0:
                    // Only the classic catalog sets this flag before opening.
                    ZBCache.setShowFulu(true);
                    from =1;
                    HomeCatalogClassicActivity.startCatalogWithFlag(bibleActivity, PersonPre.getReadingBibleId(),true);
                    break;
                case  1:
                    from =3;
                    HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(bibleActivity,PersonPre.getReadingBibleId(),true);
                    break;
                case  2:
                    from =2;
                    HomeCatalogTraditionalActivity.launchWithConfirm(bibleActivity,PersonPre.getReadingBibleId(),true);
                    break;
                default:
                    break;
            }
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from","3");
            firebaseUtils.getBundle().putString("style",from+"");
            firebaseUtils.doLogEvent("page_catalog");

        });
        dragLayout.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.GONE);
        bibleLinkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), bibleLinkEntity.getDtos());
        bibleLinkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity bibleReadEntity, String s) {
            }

            @Override
            public void onVerseLongClick(BibleReadEntity bibleReadEntity, String s) {
            }

            @Override
            public void onUnderlineClick(UnderlineEntity underlineEntity) {
                applyUnderline(MainReadActivity.this, underlineEntity);

            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                // A link inside the list replaces this list with the linked one.
                showBibleLinks(bibleLinkEntity);

            }
        });
        contentList.setAdapter(bibleLinkAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(mContext));


        // The "{{}}" markers are stripped, then titles over 19 characters are cut to 19 plus
        // "...", so 25 characters become 22.
        String title = bibleLinkEntity.getMsg().replace("{{}}", "");
        if (title.length() > 19) {
            dragTitle.setText(title.substring(0, 19) + "...");
        } else {
            dragTitle.setText(title);
        }
        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);


    }



    /**
     * 刷新背景和经文文本字体
     */
    public final void refreshTheme() {
        // In dark mode the backgrounds are left as they are; the adapters refresh in both modes.
        if (!PersonPre.getDark()) {
            readMainList.setBackgroundColor(PersonPre.getBibleBackColor());
            translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
            Drawable gradientDrawable = new ColorDrawable(PersonPre.getBibleBackColor());
            gradientDrawable.setBounds(new Rect(20,20,20,20));
            bodyBg.setBackground(gradientDrawable);
        }
        mainReadAdapter.refreshSettings();
        translateAdapter.notifyDataSetChanged();
        recordAdapter.notifyDataSetChanged();
        refreshExtendButton();

    }


    public final void showDictionary(UnderlineEntity underlineEntity) {
        clearIdeaPanel();
        dragTitle.setOnClickListener(v -> {
            // A title equal to the search engine name opens the search engine screen; any other
            // title opens resource management with 2.
            if (dragTitle.getText().equals(PersonPre.getSearchEngine())) {
                SearchEngineActivity.launch(mContext);
            } else {
                ResourceManageActivity.launch(mContext, false, 2);

            }
            dragLayout.setVisibility(View.GONE);

            dictionaryFragment.refresh();

        });
        // The path is built before the empty check; with an empty id it is not used.
        File id = new File(DownloadUtils.downDictionary+"/"+ PersonPre.getDictionaryRead()+".db");
        if(TextUtils.isEmpty(PersonPre.getDictionaryRead())){
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> {
                ResourceManageActivity.launch(mContext, false, 2);
            });
        }else{
            if (!id.exists()) {
                //去下载字典
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> {
                    // Clearing the saved id sends the next call into the empty-id branch above.
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.launch(mContext, false, 2);
                });
            }else {
                dragLayout.setVisibility(View.VISIBLE);
                dragShowAll.setText(PersonPre.getSearchEngine());
                String dictionaryName = "";
                // If the lookup fails the title stays empty.
                try { dictionaryName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin(); } catch (Exception e) { e.printStackTrace(); }
                dragTitle.setText(dictionaryName);
                contentList.setVisibility(View.GONE);
                fragmentLayout.setVisibility(View.VISIBLE);
                dictionaryFragment.showContent(underlineEntity.getBody());
            }
        }       
    }

    public final void updateFavorites(){
        // The button text decides the mode: when it reads the "clear" string the selected verses
        // are removed, otherwise they are added.
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
            List<String> deleteList =new ArrayList<>();
            for(String key:mainReadAdapter.getSelectedVerses()){
                // Stored ids are the user id, "&", then the verse key.
                deleteList.add(PersonPre.getUserID()+"&"+key);
                // Local highlights are removed before the server request, and the empty callbacks
                // leave them removed even if the request fails.
                highLightDao.deleteHigh(PersonPre.getUserID()+"&"+ key);
            }
            // Runs after the loop, so the loop sees the selection as it stood.
            clearIdeaPanel();
            UserHttpHelper.getInstace(MainReadActivity.this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(deleteList),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,MainReadActivity.this){
                @Override
                public void onStarted() {
                    // Set before super.onStarted() runs.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse result) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onResultFail(Object tag, CommonResponse result) {

                }
            });
        } else {
            List<FavorDto> favorList =new ArrayList<>();
            long unixStap = DateStampUtils.getUnixTimeByCalendar();
            for(String key:mainReadAdapter.getSelectedVerses()){
                // After splitting the key on "&", [1] is the book, [2] the chapter and [3] the
                // verse. All favorites of one call share one timestamp, while each label takes
                // System.currentTimeMillis().
                FavorDto favorDto = new FavorDto(PersonPre.getUserID() + "&" + key, key.split("&")[0], bibleName, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), key.split("&")[1]), unixStap);
                favorList.add(favorDto);
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + key, key.split("&")[0], bibleName, Integer.parseInt(key.split("&")[1]),bibleReadDao.getBookName(PersonPre.getReadingBibleId(), key.split("&")[1]), Integer.parseInt(key.split("&")[2]), Integer.parseInt(key.split("&")[3]), System.currentTimeMillis(), PersonPre.getUserID());
                // Local labels are written before the upload and stay even if it fails.
                highLightDao.addHigh(labelDto);
            }
            clearIdeaPanel();
            UserHttpHelper.getInstace(MainReadActivity.this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorList),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,MainReadActivity.this){
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse result) {

                }


            });

        }
    }

    /**
     * 图集
     *
     * @param BookName  书卷
     * @param chapterId 第几章
     */
    public final void showPhotos(int BookName, int chapterId) {
        // The map holds, per "key_<book>_<chapter>", the count of extra images. A count of 2 gives
        // extra URLs 1 and 2 followed by the main image; with no entry only the main image is
        // shown.
        String key = "key_" + BookName + "_" + chapterId;
        ArrayList<String> photoAll = new ArrayList<>();
        if ( bookIndexMap.containsKey(key)) {
            for (int i = 0; i < bookIndexMap.get(key); i++) {
                photoAll.add(NumSetUtils.getMoreImgUrl(BookName, chapterId, i+1));
                }
        }
        photoAll.add(NumSetUtils.getImgUrl(BookName, chapterId));
        PhotoShowActivity.launch(this,photoAll);

    }


    public final void loadBibleName() {
        bibleName =bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
    }




    public final void showVoiceDialog(List<VoiceListItemDto> voiceList,int book,int chapter) {
        if (voiceSetAdapter == null) {
            voiceSetAdapter = new VoiceSetDialogAdapter(mContext);
        }
        // Built on the current top activity from AppManager, which need not be this one.
        alertDialog2 = new AlertDialog.Builder(AppManager.getAppManager().currentActivity(), R.style.voice_bottom_dialog).create();
        LayoutInflater infla = LayoutInflater.from(this);
        View view = infla.inflate(R.layout.dialog_contrast_choose_voice, null);
        SkinManager.getInstance().injectSkin(view);
        StickyGridHeadersGridView mListView = view.findViewById(R.id.voice_list);
        view.findViewById(R.id.confirm_button).setVisibility(View.GONE);

        mListView.setAdapter(voiceSetAdapter);
        // The book and chapter of this call are passed on with every item click.
        mListView.setOnItemClickListener((parent, view1, position, id) -> onListItemClick(book,chapter,parent, view1, position, id));

        if(JudgeUtils.isInIso(voiceList.get(0).getIso())){
            //补齐为双数，再追加两条中音播放项
            if(voiceList.size()%2==1){
               voiceList.add( new VoiceListItemDto());
            }
            VoiceListItemDto  voiceListItemDto =voiceList.isEmpty()?null:voiceList.get(0);
            // The alto entries copy the first voice with sorts 0 and 1. They are added to the
            // caller's list itself, not to a copy.
            for(int i=0;i<2;i++){
                if(voiceListItemDto!=null){
                    VoiceListItemDto newItem =new VoiceListItemDto(voiceListItemDto);
                    newItem.setSorts(i);
                    newItem.setAname(getString(R.string.alto_play));
                    voiceList.add(newItem);
                }
            }
        }
        voiceSetAdapter.setData(voiceList);

        // The list cap starts at a fifth of the short screen side in landscape (2, as in
        // Configuration.ORIENTATION_LANDSCAPE) or a quarter of the long side otherwise. The next
        // line triples it: a 1080x2340 portrait screen gives 2340/4 = 585, so 1755 px.
        int maxListHeight = orientation ==2? Math.min(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth())/5:Math.max(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth())/4;
        maxListHeight +=maxListHeight*2;
        if(voiceList.size()>2 && voiceList.get(voiceList.size()-1).getAname().equals(getString(R.string.alto_play))){
            // Items sit two per row at 70dp, plus 60dp extra. Six items give 3*70+60 = 270dp,
            // capped at maxListHeight.
            int height2 =voiceList.size()/2*DensityUtil.dip2px(70f)+DensityUtil.dip2px(60f);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(height2,maxListHeight));
            mLayoutParams.setMargins(DensityUtil.dip2px(10f) , 0, DensityUtil.dip2px(10f), 0);
            mListView.setLayoutParams(mLayoutParams);

        }else if(voiceList.size()==2 && voiceList.get(voiceList.size()-1).getAname().equals(getString(R.string.alto_play))){
            // Exactly two items with an alto entry last get a fixed 170dp.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(170f));
            mLayoutParams.setMargins(DensityUtil.dip2px(10f) , 0, DensityUtil.dip2px(10f), 0);
            mListView.setLayoutParams(mLayoutParams);
        }else{
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(120f));
            mLayoutParams.setMargins(DensityUtil.dip2px(10f) , 0, DensityUtil.dip2px(10f), 0);
            mListView.setLayoutParams(mLayoutParams);
        }
        view.findViewById(R.id.cancel_button).setOnClickListener(view1 -> onDismissClick(view1));
        alertDialog2.setView(view);
        alertDialog2.show();

    }

}
