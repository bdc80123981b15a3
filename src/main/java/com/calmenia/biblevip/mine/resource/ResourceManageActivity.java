/*
 * Hosts five resource-picker tabs (translation, annotation, dictionary, original text and
 * typeface), each a fragment in the same container, and switches between them by hiding and
 * showing fragments rather than replacing them. The static launch helpers choose the starting tab
 * and flags through intent extras. onCreate reads those extras, logs an entry event, adds the
 * fragments or reuses restored ones, and only then selects a tab. The title-bar action button and
 * incoming EventBus messages open an exchange-code dialog, which hands the entered code to the
 * current tab's fragment. The finishWith methods save the user's choice and decide how to leave:
 * an EventBus post when opened from another activity, or a result code otherwise.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All five tab layouts share this activity as their click listener, so a single onClick dispatches
 * every tab tap by view id.
 */
public class ResourceManageActivity extends BaseBibleActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;
    /**
     * This field is shared by onCreate, where it collects the initial adds, and by showTab, which
     * replaces it with a fresh hide/show transaction on every switch.
     */
    private FragmentTransaction fragmentTransaction;
    private TextView actionButton;
    private TextView titleView;

    private LinearLayout layoutTranslate;   //译本选择按钮
    private LinearLayout layoutAnnotation;  //注释选择按钮
    private LinearLayout layoutDictionary;  //辞书选择按钮
    private LinearLayout layoutOriginal;    //原文选择按钮
    private LinearLayout layoutTypeface;    //字体选择按钮

    private TextView tvTranslate;
    private TextView tvAnnotation;
    private TextView tvDictionary;
    private TextView tvOriginal;
    private TextView tvTypeface;

    private ImageView imgTranslate;
    private ImageView imgAnnotation;
    private ImageView imgDictionary;
    private ImageView imgOriginal;
    private ImageView imgTypeface;

    /**
     * Each tag serves both as the FragmentManager tag and as the fragmentMap key. That lets addTab
     * find fragments restored after the activity is recreated and reuse them.
     */
    private final String tagTranslate = "Tag_translate";
    private final String tagAnnotation = "Tag_annotation";
    private final String tagDictionary = "Tag_dictionary";
    private final String tagOriginal = "Tag_original";
    private final String tagTypeface = "Tag_typeface";

    public static String EXTRA_SELECT_TYPE = "SelectType";
    static String EXTRA_IS_OTHER_IN = "extraIsOtherIn";        //是否是别的Activity进入
    public static String EXTRA_SEARCH_TEXT = "extraSearchText";  //需要显示的内容
    static String EXTRA_CHOOSE_BOOK_ID = "extraChooseBookID";       //指定的书卷ID

    //是否是其他地方使用的搜索的功能
    private static String EXTRA_SEARCH = "extraSearch";
    private static String EXTRA_JUMP = "jumpExtra";
    private String searchText; //搜索的字符
    /**
     * False only when the starting tab is 3 (original text); every other starting tab sets it to
     * true. It is read through getSearchEnabled.
     */
    private boolean searchEnabled;
    /**
     * True only when the activity was started through launchSearch. Every other launcher leaves
     * the extra unset, so it defaults to false.
     */
    private boolean searchMode;
    private String chooseBookId;

    private BibleReadDao bibleReadDao;
    /**
     * Taken from EXTRA_SELECT_TYPE in onCreate. It defaults to 0 (translation) when the extra is
     * absent.
     */
    private int selectType = 0; //选择的页面 0 译本， 1注释，2辞书，3原文，4字体

    /**
     * Filled by addTab with one fragment per tag. showTab and the dialog handlers read it, and the
     * handlers cast each entry to the concrete fragment type for that tag.
     */
    private Map<String, Fragment> fragmentMap = new HashMap<>();
    /**
     * Index of the tab last passed to selectTab. The action button's click switch uses it. Tab 3
     * has no case there because selectTab hides the button for that tab.
     */
    private int currentTab = 0;
    /**
     * Set from EXTRA_IS_OTHER_IN. It decides whether changes are reported through an EventBus post
     * (true) or through setResult (false).
     */
    private boolean isEmbedded = false;

    /**
     * Changed only through setBibleChanged. onBackPressed reads it to decide whether to report a
     * translation change.
     */
    private boolean bibleChanged = false;

    public void setBibleChanged(boolean bibleChanged) {
        this.bibleChanged = bibleChanged;
    }

    public static void launch(Context context, boolean isOtherIn, int selectType) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(EXTRA_IS_OTHER_IN, isOtherIn);
        intent.putExtra(EXTRA_SELECT_TYPE, selectType);
        context.startActivity(intent);
    }

    /**
     * Opens the dictionary tab (2) with a search text and leaves EXTRA_IS_OTHER_IN unset. A
     * non-empty text later makes finishWithDictionary open DictionarySearchActivity with that text
     * instead of setting a result.
     */
    public static void launchWithSearchText(Context context, String text) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(EXTRA_SEARCH_TEXT, text);
        intent.putExtra(EXTRA_SELECT_TYPE, 2);
        context.startActivity(intent);
    }

    /**
     * The caller gets one of the result codes this activity sets: 2009 on back after a translation
     * change, 2011 or 2015 from finishWithDictionary, or 2028 with the "extra_book" code from
     * finishWithBook.
     */
    public static void launchForResult(BaseBibleActivity context, boolean isOtherIn, int selectType, int request) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(EXTRA_IS_OTHER_IN, isOtherIn);
        intent.putExtra(EXTRA_SELECT_TYPE, selectType);
        context.startActivityForResult(intent, request);
    }

    /**
     * Started through the fragment's own startActivityForResult, so the result is delivered to
     * that fragment rather than to its host activity.
     */
    public static void launchForResultFromFragment(BaseFragment context, boolean isOtherIn, int selectType, int request) {
        Intent intent = new Intent(context.getContext(), ResourceManageActivity.class);
        intent.putExtra(EXTRA_IS_OTHER_IN, isOtherIn);
        intent.putExtra(EXTRA_SELECT_TYPE, selectType);
        context.startActivityForResult(intent, request);
    }

    public static void launchJump(Context context, boolean isOtherIn) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(EXTRA_JUMP, isOtherIn);
        intent.putExtra(EXTRA_SELECT_TYPE, 3);
        context.startActivity(intent);
    }

    /**
     * Like launchJump, but it also carries a book id, which is exposed through getChooseBookId.
     */
    public static void launchJumpToBook(Context context, boolean isOtherIn, String bookID) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(EXTRA_JUMP, isOtherIn);
        intent.putExtra(EXTRA_CHOOSE_BOOK_ID, bookID);
        intent.putExtra(EXTRA_SELECT_TYPE, 3);
        context.startActivity(intent);
    }

    /**
     * Opens the original-text tab with searchMode set. searchEnabled stays false because the tab
     * is 3.
     */
    public static void launchSearch(Context context) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(EXTRA_SEARCH, true);
        intent.putExtra(EXTRA_SELECT_TYPE, 3);
        context.startActivity(intent);
    }

    public boolean getSearchEnabled() {
        return searchEnabled;
    }


    public boolean getSearchMode() {
        return searchMode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_manage);
        // Registered here and unregistered in onDestroy, so the Event handler only receives
        // messages while this activity exists.
        EventBus.getDefault().register(this);
        isEmbedded = getIntent().getBooleanExtra(EXTRA_IS_OTHER_IN, false);
        selectType = getIntent().getIntExtra(EXTRA_SELECT_TYPE, 0);

        if (selectType == 3) {
            searchEnabled = false;
        } else {
            searchEnabled = true;
        }

        // The translation tab logs its entry event only when the activity was not opened from
        // another activity. Tabs 1 to 3 log regardless of that, and tab 4 logs nothing on entry.
        // "from" is "3" here and "2" for tab taps in onClick.
        if (selectType == 0 && !isEmbedded) {
            FirebaseUtils firebaseUtils = new FirebaseUtils(ResourceManageActivity.this);
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.doLogEvent("page_source_bible");
        }

        if (selectType == 1) {
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.doLogEvent("page_source_comm");
        }

        if (selectType == 2) {
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.doLogEvent("page_source_dict");
        }

        if (selectType == 3) {
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.doLogEvent("page_source_original");
        }


        // Null when no launcher supplied it. Every later read goes through TextUtils.isEmpty,
        // which treats null as empty.
        searchText = getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
        searchMode = getIntent().getBooleanExtra(EXTRA_SEARCH, false);
        chooseBookId = getIntent().getStringExtra(EXTRA_CHOOSE_BOOK_ID);
        bibleReadDao = new BibleReadDao();
        // Views must be bound before selectTab runs, because selectTab styles the tab labels and
        // sets the title and action button.
        initViews();
        fragmentManager = getSupportFragmentManager();
        // This one transaction collects the adds of tabs not restored. It must exist before addTab and be
        // committed before selectTab, because showTab overwrites fragmentTransaction and an
        // uncommitted add would be lost.
        fragmentTransaction = fragmentManager.beginTransaction();
        addTab(new TranslateRFragment(), tagTranslate);
        addTab(new AnnotationRFragment(), tagAnnotation);
        addTab(new DictionaryRFNragment(), tagDictionary);
        addTab(new OriginalRFragment(), tagOriginal);
        addTab(new TypefaceRFragment(), tagTypeface);
        commitTabs();
        // Every fragment is added after the commit. selectTab then hides all but the
        // requested one.
        selectTab(selectType);
    }

    /**
     * Runs on the main thread, so the dialogs are shown from the UI thread even when the message
     * is posted elsewhere. Messages are matched exactly as spelled, and any other message is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "showTranslateExchange":
                showTranslateExchangeDialog();
                break;
            case "showAnnotaionExchage":
                showAnnotationExchangeDialog();
                break;
            case "showDictionaryExchange":
                showDictionaryExchangeDialog();
                break;
        }
    }

    /**
     * When the FragmentManager already holds a fragment under this tag, that one is kept and the
     * new instance is dropped without being added. Otherwise the new fragment is queued on the
     * shared transaction, which commitTabs commits.
     */
    private void addTab(Fragment fragment, String tag) {
        Fragment restored = fragmentManager.findFragmentByTag(tag);
        if (restored != null) {
            fragmentMap.put(tag, restored);
            return;
        }
        fragmentMap.put(tag, fragment);
        fragmentTransaction.add(R.id.layout_body, fragment, tag);
    }

    private void commitTabs() {
        fragmentTransaction.commit();
    }

    public String getChooseBookId() {
        return chooseBookId;
    }

    private void initViews() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = findViewById(R.id.tv_title);
        actionButton = findViewById(R.id.read_bible);
        // Picks the dark or light search icon from the saved dark-mode preference.
        // setCompoundDrawables draws the drawable at its current bounds, so the bounds are set to
        // its intrinsic size first, or the icon would not appear at its intended size.
        Drawable searchDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.home_topbar_search_dark : R.drawable.home_topbar_search_light);
        searchDrawable.setBounds(0, 0, searchDrawable.getIntrinsicWidth(), searchDrawable.getIntrinsicHeight());
        actionButton.setCompoundDrawables(searchDrawable, null, null, null);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentTab) {
                    case 0:
                        showTranslateExchangeDialog();
                        break;
                    case 1:
                        showAnnotationExchangeDialog();
                        break;
                    case 2:
                        showDictionaryExchangeDialog();
                        break;
                    case 4:
                        refreshTypefaceList();
                        break;
                }
            }
        });
        layoutTranslate = findViewById(R.id.layout_translate);
        layoutAnnotation = findViewById(R.id.layout_annotation);
        layoutDictionary = findViewById(R.id.layout_dictionary);
        layoutOriginal = findViewById(R.id.layout_original);
        layoutTypeface = findViewById(R.id.layout_typeface);

        tvTranslate = findViewById(R.id.tv_translate);
        tvAnnotation = findViewById(R.id.tv_annotation);
        tvDictionary = findViewById(R.id.tv_dictionary);
        tvOriginal = findViewById(R.id.tv_original);
        tvTypeface = findViewById(R.id.tv_typeface);
        imgTranslate = findViewById(R.id.img_translate);
        imgAnnotation = findViewById(R.id.img_annotation);
        imgDictionary = findViewById(R.id.img_dictionary);
        imgOriginal = findViewById(R.id.img_original);
        imgTypeface = findViewById(R.id.img_typeface);

        layoutTranslate.setOnClickListener(this);
        layoutAnnotation.setOnClickListener(this);
        layoutDictionary.setOnClickListener(this);
        layoutOriginal.setOnClickListener(this);
        layoutTypeface.setOnClickListener(this);
    }

    //更新了辞书内容
    public void finishWithDictionary(String fileName) {
        PersonPre.saveDictionaryRead(fileName);
        if (!TextUtils.isEmpty(searchText)) {
            DictionarySearchActivity.launch(this, searchText);
        } else {
            if (isEmbedded) {
                startActivityClass(DictionarySearchActivity.class);
                setResult(2015);
            } else {
                setResult(2011);
            }
        }
        finish();
    }

    //更新了注释
    public void finishWithAnnotation(String annotationId) {
        // When AppManager reports an AnnotationActivity already open, this activity just finishes.
        // Otherwise it looks up the verse at the saved reading position and opens
        // AnnotationActivity at its book and chapter, passing -1. finish runs in both cases.
        PersonPre.saveAnntaationReadId(annotationId);
        if(AppManager.getAppManager().getGoalActivity(AnnotationActivity.class)!=null){
            finish();
        }else{
            VersesDto versesDto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
            AnnotationActivity.startAnnotation(ResourceManageActivity.this, versesDto.getBid(), versesDto.getCid(), -1);
        }
        finish();
    }

    //更新了译本
    public void finishWithBook(String code) {
        // When embedded, the change goes out as an "extra_book_change" event carrying the code. If
        // Tools.isButtonDubleClick500 returns true, nothing is posted and the activity stays open.
        // When not embedded, the code is returned as result 2028.
        if (isEmbedded) {
            if(!Tools.isButtonDubleClick500()) {
                EventBus.getDefault().post(new MessageEvent("extra_book_change", code));
                finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_book", code);
            setResult(2028, intent);
            finish();
        }
    }

    //展示选中的页面
    private void showTab(String tabName) {
        if (!TextUtils.isEmpty(tabName)) {
            fragmentTransaction = fragmentManager.beginTransaction();
            for (String key : fragmentMap.keySet()) {
                if (!key.equals(tabName)) {
                    fragmentTransaction.hide(fragmentMap.get(key));
                }
            }
            fragmentTransaction.show(fragmentMap.get(tabName)).commitAllowingStateLoss();
        }
    }

    //检查字体列表
    private void refreshTypefaceList() {
        if (TextUtils.isEmpty(PersonPre.getFindfontsListJson())) {
            return;
        }
        TypefaceRFragment fragment = (TypefaceRFragment) fragmentMap.get(tagTypeface);
        fragment.showExchangeDialog();
    }

    //选择点击事件
    @Override
    public void onClick(View v) {
        resetTabStyles();
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("from", "2");
        switch (v.getId()) {
            case R.id.layout_translate://译本点击事件
                selectTab(0);
                break;
            case R.id.layout_annotation://注释点击事件
                selectTab(1);
                firebaseUtils.doLogEvent("page_source_comm");
                break;
            case R.id.layout_dictionary://辞书点击事件
                selectTab(2);
                firebaseUtils.doLogEvent("page_source_dict");
                break;
            case R.id.layout_original://原文点击事件
                selectTab(3);
                firebaseUtils.doLogEvent("page_source_original");
                break;
            case R.id.layout_typeface://字体点击事件
                selectTab(4);
                String code = PersonPre.getTypeFaceChoiceID();
                FindfontsItemDto findfontsItemDto = BibleTTfTools.findFontById(code);
                String fontName = getString(R.string.follow_system);
                if(!TextUtils.isEmpty(code)) {
                    fontName = findfontsItemDto.getTitle();
                }
                firebaseUtils.getBundle().putString("title", fontName);
                firebaseUtils.doLogEvent("page_source_font");
                break;
        }
    }

    //根据选中的按钮选择下面的tab
    private void selectTab(int index) {
        if (!Tools.isNetworkAvailable(this)) {
            showTipsId(R.string.please_set_data_after_link_web);
        }
        actionButton.setVisibility(View.VISIBLE);

        currentTab = index;
        switch (index) {
            case 0: //译本
                tvTranslate.setTypeface(Typeface.DEFAULT_BOLD);
                imgTranslate.setVisibility(View.VISIBLE);
                titleView.setText(R.string.bible_translate_choose);
                actionButton.setText(R.string.translate_exchange);
                showTab(tagTranslate);
                break;
            case 1://注释
                tvAnnotation.setTypeface(Typeface.DEFAULT_BOLD);
                imgAnnotation.setVisibility(View.VISIBLE);
                titleView.setText(R.string.annotation_choose);
                actionButton.setText(R.string.annotation_exchange);
                showTab(tagAnnotation);
                break;
            case 2://辞书
                tvDictionary.setTypeface(Typeface.DEFAULT_BOLD);
                imgDictionary.setVisibility(View.VISIBLE);
                titleView.setText(R.string.dictionary_choose);
                actionButton.setText(R.string.dictionary_exchange);
                showTab(tagDictionary);
                break;
            case 3: //原文
                tvOriginal.setTypeface(Typeface.DEFAULT_BOLD);
                imgOriginal.setVisibility(View.VISIBLE);
                titleView.setText(R.string.language_manager);
                actionButton.setVisibility(View.GONE);
                showTab(tagOriginal);
                break;
            case 4: //字体
                tvTypeface.setTypeface(Typeface.DEFAULT_BOLD);
                imgTypeface.setVisibility(View.VISIBLE);
                titleView.setText(R.string.text_type_set_resources);
                actionButton.setText(R.string.font_exchange);
                showTab(tagTypeface);
                break;
        }
    }

    //重置菜单
    private void resetTabStyles() {
        tvTranslate.setTypeface(Typeface.DEFAULT);
        tvAnnotation.setTypeface(Typeface.DEFAULT);
        tvDictionary.setTypeface(Typeface.DEFAULT);
        tvOriginal.setTypeface(Typeface.DEFAULT);
        tvTypeface.setTypeface(Typeface.DEFAULT);
        imgTranslate.setVisibility(View.INVISIBLE);
        imgAnnotation.setVisibility(View.INVISIBLE);
        imgDictionary.setVisibility(View.INVISIBLE);
        imgOriginal.setVisibility(View.INVISIBLE);
        imgTypeface.setVisibility(View.INVISIBLE);
    }

    /*****注释兑换******/
    private void showAnnotationExchangeDialog() {
        DialogHelper.showBottomExchangeDialog(this, getString(R.string.annotation_exchange_dialog), new EditWordListener() {
            @Override
            public void editInput(String code) {
                if (TextUtils.isEmpty(code)) {
                    showTipsId(R.string.code_can_not_be_empty);
                    return;
                }
                AnnotationRFragment fragment = (AnnotationRFragment) fragmentMap.get(tagAnnotation);
                fragment.searchAnnotation(code);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("data", code);
                firebaseUtils.doLogEvent("event_source_comm_exc");
            }
        });
    }

    /*****辞书兑换******/
    private void showDictionaryExchangeDialog() {
        DialogHelper.showBottomExchangeDialog(this, getString(R.string.dictionary_exchange_dialog), new EditWordListener() {
            @Override
            public void editInput(String code) {
                if (TextUtils.isEmpty(code)) {
                    showTipsText(getString(R.string.code_can_not_be_empty));
                    return;
                }
                // handleExchangeCode on the dictionary fragment receives the code.
                DictionaryRFNragment fragment = (DictionaryRFNragment) fragmentMap.get(tagDictionary);

                fragment.handleExchangeCode(code);

                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("data", code);
                firebaseUtils.doLogEvent("event_source_dict_exc");
            }
        });
    }

    /*****译本兑换******/
    private void showTranslateExchangeDialog() {
        DialogHelper.showBottomExchangeDialog(this, getString(R.string.translate_exchange_dialog), new EditWordListener() {
            @Override
            public void editInput(String code) {
                if (TextUtils.isEmpty(code)) {
                    showTipsText(getString(R.string.code_can_not_be_empty));
                    return;
                }
                // openBibleByCode on the translation fragment receives the code.
                TranslateRFragment fragment = (TranslateRFragment) fragmentMap.get(tagTranslate);
                fragment.openBibleByCode(code);

                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("data", code);
                firebaseUtils.doLogEvent("event_source_bible_exc");
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Reports a translation change before super.onBackPressed finishes the activity: as a
        // "bible_trans_change" event when embedded, or as result 2009 otherwise. setResult only
        // reaches the caller if it is called before finishing.
        if (bibleChanged) {
            if (isEmbedded) {
                EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
            } else {
                setResult(2009);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
