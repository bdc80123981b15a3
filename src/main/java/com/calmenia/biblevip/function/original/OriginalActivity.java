/*
 * Shows a downloaded original-language Bible one verse per page, using the data files stored for
 * the reading original in PersonPre. Setup checks that the .db file exists, reads the
 * _Bible_Indexes.json book-name map and the _Catalog.json catalog, and builds verseKeys, the
 * ordered list of "book-chapter-verse" keys that backs the pager. When a verse-id list arrives in
 * the launch intent the pager holds only those verses of one chapter, and navigation, search and
 * catalog are limited. Player events, the set popup (text size and resources), the speed popup,
 * the catalog dialog and activity results all act on the same shared fields and then move the
 * pager or refresh the attached OriginalPagerFragment pages.
 */
package com.calmenia.biblevip.function.original;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.function.original.fragment.OriginalPagerFragment;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.OriginalDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.calmenia.httplib.dto.bible.CatalogDto;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_original)
@SuppressLint("NonConstantResourceId")
public class OriginalActivity extends BaseBibleActivity {

    @ViewInject(R.id.original_pager)
    public ViewPager pager;
    @ViewInject(R.id.book_name)
    public TextView bookNameView;
    @ViewInject(R.id.original_verse_text)
    public TextView verseTextView;

    @ViewInject(R.id.search_original)
    public View searchButton;
    @ViewInject(R.id.to_left)
    public ImageView leftArrow;

    /**
     * Book id (as a string) to display name, parsed from the _Bible_Indexes.json file; stays null
     * when that file cannot be read, which initWidget treats as an unusable download.
     */
    public Map<String, String> bookNames;
    // keys in the form "book-chapter-verse"
    public List<String> verseKeys;
    /**
     * Gson cannot infer a generic map type from a class literal, so this TypeToken carries
     * Map<String, String> for parsing bookNames.
     */
    public Type mapType = new TypeToken<Map<String, String>>() {
    }.getType();
    public OriginalDao originalDao;
    public PopupWindows setPopup;
    /**
     * Orientation and pixel size of the display; initWidget sets them and onConfigurationChanged
     * updates them, and the height/width ratio is used to convert scroll offsets between
     * orientations.
     */
    public boolean landscape = false;
    public float screenHeight = 0;
    public float screenWidth = 0;
    public HomePagerAdapter pagerAdapter;
    /**
     * True while audio started from this screen is playing; page changes, the idle listener and
     * onDestroy all check it before stopping playback.
     */
    public boolean playing = false;
    /**
     * Number of further idle-song events to let pass before playback is stopped; the idle listener
     * decrements it by one per event.
     */
    public int countdown;
    private OnAudioPlayerPlanListener idleListener;
    /**
     * Playback speed value shown in the speed popup; 75 is handed to the popup as its starting
     * value in initSpeedPopup.
     */
    public int speed = 75;
    public ReadSpeedPopWindows speedPopup;
    /**
     * The value -1 means no scroll position is known; onDestroy only stores values above 1.
     */
    public float savedScrollY = -1;//保存的滚动进度，退出程序时保存
    public TextView textSizeView;
    public SeekBar sizeSeekBar;
    public Gson gson;
    public AlertDialog catalogDialog;
    public CatalogDto catalog;
    public ScrollView catalogScroll;
    /**
     * Intent extra keys shared by start, startWithVerseIds and initWidget.
     */
    public static String chooseIdExtra = "extraChooseId";
    public static String verseIdsExtra = "extraVerseIds";
    /**
     * In full mode a complete "book-chapter-verse" key to open at; in subset mode a "book-chapter"
     * prefix that each verse id is appended to.
     */
    public String chooseId;
    public OriginalSearchDto searchResult = null;
    public String searchText = "";
    /**
     * Non-null only in subset mode; every branch that differs between the two modes tests this
     * field.
     */
    public List<Integer> verseIds;
    public CatalogChapterAdapter chapterAdapter;

    /**
     * xUtils binds this single handler to all seven listed view ids; the switch picks the action
     * by view id.
     */
    @Event({R.id.activity_back, R.id.book_name, R.id.to_left, R.id.to_right,
            R.id.original_set, R.id.original_verse_text,R.id.search_original})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            // Subset mode only moves the pager, while full mode first stores the new index and
            // then reads it back, so the saved reading position and the pager stay in step.
            case R.id.to_left:
                if (verseIds != null) {
                    if (pager.getCurrentItem() > 0) {
                        pager.setCurrentItem(pager.getCurrentItem() - 1);
                    }
                }else {
                    if (pager.getCurrentItem() > 0) {
                        PersonPre.saveOriginalRead(pager.getCurrentItem() - 1);
                        pager.setCurrentItem(PersonPre.getOriginalRead());
                    }
                }
                break;
            case R.id.to_right:
                // In full mode onPageSelected will save the same index again when the page
                // changes, so this early save only matters if the change is ignored.
                if (verseIds != null) {
                    // Subset mode bounds on the key count. Full mode stops at the last key before
                    // saving.
                    if (pager.getCurrentItem() < verseKeys.size()) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                }else {
                    if (pager.getCurrentItem() < verseKeys.size() - 1) {
                        PersonPre.saveOriginalRead(pager.getCurrentItem() + 1);
                        pager.setCurrentItem(PersonPre.getOriginalRead());
                    }
                }
                break;
            // Opening the book catalog, the verse catalog dialog and search are all blocked in
            // subset mode, because those paths look up keys that the subset list may not contain.
            case R.id.book_name:
                if (verseIds != null) {
                    return;
                }
                HomeCatalogClassicActivity.startCatalogWithFlagType(OriginalActivity.this, PersonPre.getReadingBibleId(),true,2);
                new FirebaseUtils(mContext).doLogEvent("page_original_catalog");
                break;
            case R.id.original_verse_text:
                if (verseIds != null) {
                    return;
                }
                // showCatalogDialog reads the current key, so with no keys (catalog failed to
                // load) it would have nothing to index.
                if (verseKeys.isEmpty()) {
                    return;
                }
                showCatalogDialog();
                break;
            case R.id.original_set:
                setPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                new FirebaseUtils(mContext).doLogEvent("page_original_set");
                break;
            case R.id.search_original:
                if (verseIds != null) {
                    return;
                }
                startActivityResult(OriginalSearchActivity.class, 1027);
                break;
            default:
                break;
        }
    }

    /**
     * Launches the full reader, optionally opening at chooseId, and logs the page event with
     * "from" set to "2".
     */
    public static void start(Context window, String chooseId) {
        Intent intent = new Intent(window, OriginalActivity.class);
        intent.putExtra(chooseIdExtra, chooseId);
        window.startActivity(intent);

        FirebaseUtils firebaseUtils = new FirebaseUtils(window);
        firebaseUtils.getBundle().putString("from", "2");
        firebaseUtils.doLogEvent("page_original");
    }

    /**
     * Launches the reader in subset mode; the verse ids are sorted in initWidget, so page order
     * follows verse number whatever order the caller gives.
     */
    public static void startWithVerseIds(Context window, String chooseId, ArrayList<Integer> verseIds) {
        Intent intent = new Intent(window, OriginalActivity.class);
        intent.putExtra(chooseIdExtra, chooseId);
        intent.putIntegerArrayListExtra(verseIdsExtra, verseIds);
        window.startActivity(intent);

        FirebaseUtils firebaseUtils = new FirebaseUtils(window);
        firebaseUtils.getBundle().putString("from", "2");
        firebaseUtils.doLogEvent("page_original");
    }

    /**
     * Position 0 maps to the introduction string and any other position n to the formatted chapter
     * name, so for example 3 gives the chapter_name string filled with 3.
     */
    public String getChapterTitle(int pos) {
        if (pos == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, pos);
    }

    /**
     * Asks each OriginalPagerFragment currently held by the fragment manager to resync its page
     * selection; pages the state adapter has released are not reached.
     */
    public void refreshFragments() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OriginalPagerFragment) {
                ((OriginalPagerFragment) fragment).syncPageSelection();
            }
        }
    }

    /**
     * Reads <downOriginal>/<id>/<id>_Catalog.json for the current reading original and parses it
     * into a CatalogDto; any failure, such as a missing file or bad JSON, is printed and turned
     * into null.
     */
    public final CatalogDto readCatalog() {
        CatalogDto dto;
        try {
            File jsonFile = new File(DownloadUtils.downOriginal + "/"
                    + PersonPre.getReadingOriginal() + "/" + PersonPre.getReadingOriginal() + "_Catalog.json");
            // The buffer is sized from the file length in one step, so the whole file is held in
            // memory before being decoded as UTF-8.
            byte[] buffer = new byte[(int) jsonFile.length()];
            FileInputStream fSteam = new FileInputStream(jsonFile);
            fSteam.read(buffer);
            fSteam.close();
            String content = new String(buffer, "UTF-8");
            dto = gson.fromJson(content, CatalogDto.class);
        } catch (Exception e) {
            e.printStackTrace();
            dto = null;
        }
        return dto;
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    public OriginalDao getOriginalDao() {
        return originalDao;
    }

    public Map<String, String> getBookNames() {
        return bookNames;
    }

    public OriginalSearchDto getSearchResult() {
        return searchResult;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Runs the whole screen setup in order: file check, player listener, screen metrics, intent
     * extras, saved scroll offset, book names, page listener, verse keys and adapter, then both
     * popups.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        File originFile = new File(
                DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal() + "/" + PersonPre.getReadingOriginal() + ".db");
        // Without the .db file the reading original is cleared and the screen closes, before any
        // listener is registered.
        if (!originFile.exists()) {
            PersonPre.saveReadingOriginal("");
            finish();
            return;
        }
        // The listener is kept in idleListener so onRestart can register it again after onStop
        // removes it by the "OriginalActivity" tag.
        StarrySky.with().addPlayerEventListener(idleListener = new OnAudioPlayerPlanListener() {
            @Override
            public void onIdleSong(SongInfo info) {
                if (!isPlaying()) {
                    return;
                }
                // With countdown at 2, the first two idle events bring it to 0 and the third stops
                // the music and resets the playback controls of every attached page, so playback
                // stops on event countdown + 1.
                if (countdown > 0) {
                    countdown--;
                } else {
                    StarrySky.with().stopMusic();
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof OriginalPagerFragment) {
                            ((OriginalPagerFragment) fragment).resetPlaybackUi();
                        }
                    }
                }
            }
        }, "OriginalActivity");

        // Pixel sizes come from the current display metrics, so they already reflect the current
        // orientation.
        landscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        gson = new Gson();

        chooseId = getIntent().getStringExtra(chooseIdExtra);
        verseIds = getIntent().getIntegerArrayListExtra(verseIdsExtra);
        leftArrow.setImageResource(PersonPre.getDark() ? R.drawable.home_left_dark : R.drawable.home_left_light);
        // Sorting in place makes page i the i-th smallest verse id.
        if(verseIds != null){Collections.sort(verseIds);}
        if (verseIds != null) {
            searchButton.setVisibility(View.GONE);
        }

        verseKeys = new ArrayList<>();
        originalDao = new OriginalDao();

        // The offset saved for the current orientation is preferred; otherwise the other
        // orientation's value is scaled by height/width. For example, a portrait value of 889 on a
        // 1920x1080 landscape screen gives 889 * (1080 / 1920) ≈ 500.
        if (landscape) {
            if (PersonPre.getHorOriginalSavedY() > 1) {
                savedScrollY = PersonPre.getHorOriginalSavedY();
            } else if (PersonPre.getOriginalSavedY() > 1) {
                savedScrollY = PersonPre.getOriginalSavedY() * (screenHeight / screenWidth);
            }
        } else {
            if (PersonPre.getOriginalSavedY() > 1) {
                savedScrollY = PersonPre.getOriginalSavedY();
            } else if (PersonPre.getHorOriginalSavedY() > 1) {
                savedScrollY = PersonPre.getHorOriginalSavedY() * (screenHeight / screenWidth);
            }
        }

        // gson must already exist here, since readBibleIndexes parses with it.
        readBibleIndexes();
        // A null map means the index file was missing or unreadable, so the whole downloaded
        // folder is deleted, the reading original is cleared and the screen closes.
        if(bookNames == null){
            DownloadUtils.deleteDirectory(DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal());
            PersonPre.saveReadingOriginal("");
            finish();
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only full mode stores the position, so browsing a subset leaves the saved
                // full-mode reading position unchanged.
                if(getVerseIds(OriginalActivity.this) == null){
                    PersonPre.saveOriginalRead(position);
                }
                // The key's first part is looked up in the book map for the title, and its second
                // and third parts become the "chapter:verse" label, for example "40-5-3" gives
                // "5:3".
                if (getBookMap(OriginalActivity.this) != null) {
                    bookNameView.setText((CharSequence) getBookMap(OriginalActivity.this)
                            .get(((String) getVerseKeys(OriginalActivity.this).get(position)).split("-")[0]));
                }
                verseTextView.setText(String.format("%s:%s", ((String) getVerseKeys(OriginalActivity.this).get(position)).split("-")[1],
                        ((String) getVerseKeys(OriginalActivity.this).get(position)).split("-")[2]));
                // Turning the page while audio is playing stops playback on every attached page.
                if (isPlaying()) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof OriginalPagerFragment) {
                            ((OriginalPagerFragment) fragment).stopPlayback();
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Subset keys are built as chooseId plus "-" plus each id, so chooseId must hold book and
        // chapter for the split calls below to find three parts.
        if (verseIds != null) {
            for (Integer item : verseIds) {
                verseKeys.add(chooseId + "-" + item);
            }
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            // ViewPager starts at page 0, so the header is filled from the first key by hand;
            // onPageSelected does not fire for the first page.
            bookNameView.setText(bookNames.get(chooseId.split("-")[0]));
            verseTextView.setText(String.format("%s:%s", verseKeys.get(0).split("-")[1],
                    verseKeys.get(0).split("-")[2]));
        } else {
            // In full mode keys are produced book by book, chapter by chapter and verse
            // 1..getVerses(), first for every getOldt() book and then for every getNewt() book, so
            // the list index is the reading order. If the catalog is null no adapter is set and
            // verseKeys stays empty.
            catalog = readCatalog();
            if (catalog != null) {
                for (int i = 0; i < catalog.getOldt().getBooks().size(); i++) {
                    for (int j = 0; j < catalog.getOldt().getBooks().get(i).getChapters().size(); j++) {
                        for (int k = 0; k < catalog.getOldt().getBooks().get(i).getChapters().get(j).getVerses(); k++) {
                            verseKeys.add(catalog.getOldt().getBooks().get(i).getId() + "-" + catalog.getOldt().getBooks().get(i).getChapters().get(j).getId() + "-" + (k + 1));
                        }
                    }
                }
                for (int i = 0; i < catalog.getNewt().getBooks().size(); i++) {
                    for (int j = 0; j < catalog.getNewt().getBooks().get(i).getChapters().size(); j++) {
                        for (int k = 0; k < catalog.getNewt().getBooks().get(i).getChapters().get(j).getVerses(); k++) {
                            verseKeys.add(catalog.getNewt().getBooks().get(i).getId() + "-" + catalog.getNewt().getBooks().get(i).getChapters().get(j).getId() + "-" + (k + 1));
                        }
                    }
                }
                pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                // indexOf returns -1 when chooseId is not an exact key, and that -1 is what gets
                // stored.
                if(!TextUtils.isEmpty(chooseId)){
                    PersonPre.saveOriginalRead(verseKeys.indexOf(chooseId));
                }
                // A negative stored position is mapped to page 0 for the pager.
                pager.setCurrentItem(PersonPre.getOriginalRead() < 0 ? 0 : PersonPre.getOriginalRead());
                // The header is set here because setCurrentItem on a freshly set adapter may not
                // trigger onPageSelected for the chosen page.
                if(!verseKeys.isEmpty() && verseKeys.get(PersonPre.getOriginalRead()).split("-").length > 1){
                    bookNameView.setText(bookNames.get(verseKeys.get(PersonPre.getOriginalRead()).split("-")[0]));
                    verseTextView.setText(String.format("%s:%s", verseKeys.get(PersonPre.getOriginalRead()).split("-")[1],
                            verseKeys.get(PersonPre.getOriginalRead()).split("-")[2]));
                }
            }
        }

        // Both popups are built last so they read the text size and speed values already in place.
        initSetPopup();
        initSpeedPopup();
    }

    /**
     * Reads <downOriginal>/<id>/<id>_Bible_Indexes.json and parses it into bookNames; on any
     * exception the error is printed and bookNames keeps its previous value.
     */
    public final void readBibleIndexes() {
        try {
            File jsonFile = new File(DownloadUtils.downOriginal + "/"
                    + PersonPre.getReadingOriginal() + "/" + PersonPre.getReadingOriginal() + "_Bible_Indexes.json");
            byte[] buffer = new byte[(int) jsonFile.length()];
            FileInputStream fSteam = new FileInputStream(jsonFile);
            fSteam.read(buffer);
            fSteam.close();
            String content = new String(buffer, "UTF-8");
            // The raw JSON text is also stored through PersonPre before it is parsed.
            PersonPre.saveOriginalSim(content);
            bookNames = gson.fromJson(content, mapType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public static boolean isActivityPlaying(OriginalActivity Activity) {
        return Activity.playing;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public static int getCountdown(OriginalActivity Activity) {
        return Activity.countdown;
    }

    /**
     * Post-decrement: returns the countdown value from before it is lowered by one.
     */
    public static int decrementCountdown(OriginalActivity Activity){
        return Activity.countdown--;
    }

    public void setSearchResult(OriginalSearchDto searchResult) {
        this.searchResult = searchResult;
    }

    public static List getVerseIds(OriginalActivity Activity){
        return Activity.verseIds;
    }

    public static Map getBookMap(OriginalActivity Activity){
        return Activity.bookNames;
    }

    public static List getVerseKeys(OriginalActivity Activity){
        return Activity.verseKeys;
    }

    /**
     * Stores the new speed and returns it.
     */
    public static int setSpeed(OriginalActivity Activity, int i) {
        Activity.speed = i;
        return Activity.speed;
    }

    public int getSpeed() {
        return speed;
    }

    public ReadSpeedPopWindows getSpeedPopup() {
        return speedPopup;
    }

    public static PopupWindows getSetPopup(OriginalActivity Activity) {
        return Activity.setPopup;
    }

    public static TextView getTextSizeView(OriginalActivity Activity) {
        return Activity.textSizeView;
    }

    public static SeekBar getSizeSeekBar(OriginalActivity Activity) {
        return Activity.sizeSeekBar;
    }

    public static AlertDialog getCatalogDialog(OriginalActivity Activity) {
        return Activity.catalogDialog;
    }

    public static ScrollView getCatalogScroll(OriginalActivity Activity) {
        return Activity.catalogScroll;
    }

    public float getSavedScrollY() {
        return savedScrollY;
    }

    public void setSavedScrollY(float savedScrollY) {
        this.savedScrollY = savedScrollY;
    }

    /**
     * Builds the set popup from pop_original_set: the skin is applied to it, the text-size
     * controls are bound, and buttons are wired for closing, resource management and the
     * introduction screen.
     */
    public final void initSetPopup() {
        setPopup = new PopupWindows(this);
        View popView = setPopup.initPopupWindow(R.layout.pop_original_set);
        SkinManager.getInstance().injectSkin(popView);
        textSizeView = popView.findViewById(R.id.text_size);
        sizeSeekBar = popView.findViewById(R.id.size_change);
        popView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSetPopup(OriginalActivity.this).dismiss();
            }
        });
        // Swapping the progress drawable would leave the new one without bounds until the next
        // layout, so the old bounds are copied across to draw it at the same size at once.
        Rect rect = sizeSeekBar.getProgressDrawable().getBounds();
        sizeSeekBar.setProgressDrawable(ContextCompat.getDrawable(OriginalActivity.this,
                PersonPre.getDark() ? R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red));
        sizeSeekBar.getProgressDrawable().setBounds(rect);
        // Seek-bar progress is the text size minus 10, so size 18 shows as progress 8; every write
        // below adds the 10 back.
        sizeSeekBar.setProgress(PersonPre.getOriginalTextSize() - 10);
        textSizeView.setText(String.valueOf(PersonPre.getOriginalTextSize()));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The size is saved and pushed to pages only when the finger is lifted, not on each
            // step of the drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PersonPre.saveOriginalTextSize(seekBar.getProgress() + 10);
                getTextSizeView(OriginalActivity.this).setText(String.valueOf(PersonPre.getOriginalTextSize()));
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof OriginalPagerFragment) {
                        ((OriginalPagerFragment) fragment).notifyTextSizeChanged();
                    }
                }
            }
        });
        popView.findViewById(R.id.minus_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus and plus buttons stop at progress 0 and 30, keeping sizes they set
                // between 10 and 40, and each step saves the size and tells every attached page.
                if (getSizeSeekBar(OriginalActivity.this).getProgress() > 0) {
                    getSizeSeekBar(OriginalActivity.this).setProgress(getSizeSeekBar(OriginalActivity.this).getProgress() - 1);
                    PersonPre.saveOriginalTextSize(getSizeSeekBar(OriginalActivity.this).getProgress() + 10);
                    getTextSizeView(OriginalActivity.this).setText(String.valueOf(PersonPre.getOriginalTextSize()));
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof OriginalPagerFragment) {
                            ((OriginalPagerFragment) fragment).notifyTextSizeChanged();
                        }
                    }
                }
            }
        });
        popView.findViewById(R.id.plus_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSizeSeekBar(OriginalActivity.this).getProgress() < 30) {
                    getSizeSeekBar(OriginalActivity.this).setProgress(getSizeSeekBar(OriginalActivity.this).getProgress() + 1);
                    PersonPre.saveOriginalTextSize(getSizeSeekBar(OriginalActivity.this).getProgress() + 10);
                    getTextSizeView(OriginalActivity.this).setText(String.valueOf(PersonPre.getOriginalTextSize()));
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof OriginalPagerFragment) {
                            ((OriginalPagerFragment) fragment).notifyTextSizeChanged();
                        }
                    }
                }
            }
        });
        // Opens resource management with request code 1028, whose result is handled in
        // onActivityResult, and logs the event with "from" set to "1".
        popView.findViewById(R.id.original_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.launchForResult(mContext, false, 3,1028);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "1");
                firebaseUtils.doLogEvent("page_source_original");
                getSetPopup(OriginalActivity.this).dismiss();
            }
        });
        popView.findViewById(R.id.original_introduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OriginalPlanActivity.startFromActivity(OriginalActivity.this,"show");
                getSetPopup(OriginalActivity.this).dismiss();
            }
        });
    }

    /**
     * Creates the speed popup; a speed change stores the new value, applies
     * NumSetUtils.speedChange of it to the player, and refreshes every attached page's header
     * text.
     */
    public final void initSpeedPopup() {
        speedPopup = new ReadSpeedPopWindows(this);
        speedPopup.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int in) {
                setSpeed(OriginalActivity.this, in);
                StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(in));
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof OriginalPagerFragment) {
                        ((OriginalPagerFragment) fragment).setHeaderText();
                    }
                }
            }
        });
        // The popup starts at the current speed, 75 unless it has already been changed.
        speedPopup.setSpeed(speed);
    }

    /**
     * Builds a chapter/verse picker for the book of the current page from the catalog and shows
     * it; choosing a verse moves the pager to that verse's key.
     */
    public final void showCatalogDialog() {
        // Parsing requires the key's first part to be a number; it is also used below to pick the
        // catalog list.
        int setBookId = Integer.parseInt(verseKeys.get(pager.getCurrentItem()).split("-")[0]);
        catalogDialog = new AlertDialog.Builder(this, R.style.home_dialog).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_catalog, null);
        SkinManager.getInstance().injectSkin(dialogView);
        catalogDialog.setView(dialogView);
        TextView bookName = dialogView.findViewById(R.id.cata_book_name);
        ListView chapterList = dialogView.findViewById(R.id.catalog_list);
        catalogScroll = dialogView.findViewById(R.id.out_scroll);
        // This return comes after the dialog is created but before show, so on empty data nothing
        // is displayed.
        if (bookNames.isEmpty() || verseKeys.isEmpty()) {
            return;
        }
        bookName.setText(bookNames.get(verseKeys.get(pager.getCurrentItem()).split("-")[0]));
        // Ids above 39 index getNewt() books from 40, others index getOldt() books from 1; id 40
        // gives getNewt() index 0 and id 39 gives getOldt() index 38. The chapter list goes to the
        // adapter as JSON.
        String chapters = gson.toJson(
                setBookId > 39 ? catalog.getNewt().getBooks().get(setBookId - 40).getChapters() :
                        catalog.getOldt().getBooks().get(setBookId - 1).getChapters());
        chapterAdapter = new CatalogChapterAdapter(this, chapters, 70, setBookId);
        chapterAdapter.setVersesVisible(true);
        chapterList.setAdapter(chapterAdapter);
        chapterAdapter.setInClickListener(new CatalogChapterAdapter.ItemInClick() {
            @Override
            public void onInnerItemClick(int position, int pos) {
                // A pos of -2 from the adapter is treated as verse 1 of the chosen chapter.
                if (pos == -2) {
                    pos = 1;
                }
                // With book 40, chapter 5 and verse 3 the lookup key is "40-5-3"; indexOf gives -1
                // for a key not in the list.
                pager.setCurrentItem(getVerseKeys(OriginalActivity.this).indexOf(setBookId + "-" + String.valueOf(position) + "-" + pos));
                getCatalogDialog(OriginalActivity.this).dismiss();
            }
        });
        chapterAdapter.setOnClickListener(new CatalogChapterAdapter.ItemOnClick() {
            @Override
            public void onItemClick2(int position) {
                //跳转到当前点击章节
                if (position > 4) {
                    // For positions above 4 the scroll waits 300 ms on the xUtils task runner,
                    // then is posted to the UI thread because scrollTo touches a view; position 6
                    // scrolls to 4 * 45 = 180 dp.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getCatalogScroll(OriginalActivity.this).scrollTo(0, DensityUtil.dip2px((position - 2) * 45));
                                }
                            });
                        }
                    }, 300);
                }
            }
        });
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCatalogDialog(OriginalActivity.this).dismiss();
            }
        });
        // show is called before the window attributes are changed, and the width, height, gravity
        // and 25 dp side padding are applied to the window that exists after it.
        catalogDialog.show();
        Window window = catalogDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(DensityUtil.dip2px(25), 0, DensityUtil.dip2px(25), 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Handles results by request code: search results and verse picks move the pager, and a return
     * from resource management reloads data if the chosen original changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1027 and 1029 are handled the same way: the search result and its text are kept for the
        // pages, and the pager moves to the matching key. A key not in the list gives -1, which
        // ViewPager clamps to the first page.
        if (requestCode == 1027 && data != null) {
            searchResult = (OriginalSearchDto) data.getSerializableExtra("BIBLE_VIPORIGINAL_SEARCH_RESULT");
            searchText = data.getStringExtra("BIBLE_VIPORIGINAL_SEARCH_TEXT");
            int index = verseKeys.indexOf(
                    searchResult.getBookId() + "-" + searchResult.getChapterId() + "-" + searchResult.getVerseId());
            pager.setCurrentItem(index);
        }
        // The book and chapter extras default to -1 and only the first verse id is used, so the
        // key is "book-chapter-firstVerse".
        if (requestCode == 1034 && data != null) {
            ArrayList<Integer> verseIds = data.getIntegerArrayListExtra(
                    "BIBLE_VIPhome_verse_result_id");
            if(verseIds == null || verseIds.isEmpty()){return;}
            String key = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1) +
                    "-" + data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1) +
                    "-" + verseIds.get(0);
            int index = verseKeys.indexOf(key);
            pager.setCurrentItem(index);
        }
        if (requestCode == 1029 && data != null) {
            searchResult = (OriginalSearchDto) data.getSerializableExtra("BIBLE_VIPORIGINAL_SEARCH_RESULT");
            searchText = data.getStringExtra("BIBLE_VIPORIGINAL_SEARCH_TEXT");
            int index = verseKeys.indexOf(
                    searchResult.getBookId() + "-" + searchResult.getChapterId() + "-" + searchResult.getVerseId());
            pager.setCurrentItem(index);
        }
        // If resource management cleared the reading original there is nothing to show, so the
        // screen closes.
        if(requestCode == 1028){
            if(TextUtils.isEmpty(PersonPre.getReadingOriginal())){
                finish();
                return;
            }
            // In subset mode the keys are rebuilt from the same chooseId and verse ids and a new
            // adapter is set so every page is recreated.
            if (verseIds != null) {
                verseKeys.clear();
                for (Integer item : verseIds) {
                    verseKeys.add(chooseId + "-" + item);
                }
                pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                bookNameView.setText(bookNames.get(chooseId.split("-")[0]));
                verseTextView.setText(String.format("%s:%s", verseKeys.get(0).split("-")[1],
                        verseKeys.get(0).split("-")[2]));
            }else if(catalog != null && !TextUtils.isEmpty(catalog.getBible_id()) &&
                    !catalog.getBible_id().replace("_Bible","").replace("_Catalog","")
                            .equals(PersonPre.getReadingOriginal()) ){
                // Reached only when the loaded catalog's bible id, with "_Bible" and "_Catalog"
                // removed, differs from the current reading original; for example "X_Catalog"
                // becomes "X". Book names, the DAO and the catalog are then reloaded and the keys
                // rebuilt in the same order as in initWidget.
                readBibleIndexes();
                originalDao = new OriginalDao();
                catalog = readCatalog();
                if (catalog != null) {
                    verseKeys.clear();
                    for (int i = 0; i < catalog.getOldt().getBooks().size(); i++) {
                        for (int j = 0; j < catalog.getOldt().getBooks().get(i).getChapters().size(); j++) {
                            for (int k = 0; k < catalog.getOldt().getBooks().get(i).getChapters().get(j).getVerses(); k++) {
                                verseKeys.add(catalog.getOldt().getBooks().get(i).getId() + "-" + catalog.getOldt().getBooks().get(i).getChapters().get(j).getId() + "-" + (k + 1));
                            }
                        }
                    }
                    for (int i = 0; i < catalog.getNewt().getBooks().size(); i++) {
                        for (int j = 0; j < catalog.getNewt().getBooks().get(i).getChapters().size(); j++) {
                            for (int k = 0; k < catalog.getNewt().getBooks().get(i).getChapters().get(j).getVerses(); k++) {
                                verseKeys.add(catalog.getNewt().getBooks().get(i).getId() + "-" + catalog.getNewt().getBooks().get(i).getChapters().get(j).getId() + "-" + (k + 1));
                            }
                        }
                    }
                    pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
                    pager.setAdapter(pagerAdapter);
                    // A saved position beyond the new key count is reset to 0 before the header
                    // reads the key at that index.
                    if (PersonPre.getOriginalRead() >= verseKeys.size()) {
                        PersonPre.saveOriginalRead(0);
                    }
                    pager.setCurrentItem(PersonPre.getOriginalRead() < 0 ? 0 : PersonPre.getOriginalRead());
                    bookNameView.setText(bookNames.get(verseKeys.get(PersonPre.getOriginalRead()).split("-")[0]));
                    verseTextView.setText(String.format("%s:%s", verseKeys.get(PersonPre.getOriginalRead()).split("-")[1],
                            verseKeys.get(PersonPre.getOriginalRead()).split("-")[2]));
                }
            }
        }
    }

    /**
     * Updates screen sizes and orientation, converts the remembered scroll offset to the new
     * orientation, and asks every attached page to refresh its children.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        landscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (savedScrollY != -1) {
            // Height and width are already swapped here, so for example 500 from a 1080x1920
            // portrait screen becomes 500 * (1080 / 1920) ≈ 281 in landscape.
            savedScrollY = savedScrollY * (screenHeight / screenWidth);
            // In landscape the offset is capped at the screen height minus 120 dp.
            if (landscape && savedScrollY > screenHeight - DensityUtil.dip2px(120)) {
                savedScrollY = screenHeight - DensityUtil.dip2px(120);
            }
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OriginalPagerFragment) {
                ((OriginalPagerFragment) fragment).refreshChildren();
            }
        }
    }

    /**
     * Saves the scroll offset for the current orientation and sets the other one to -1, so the
     * next start uses this value directly; offsets of 1 or less are not saved.
     */
    @Override
    public void onDestroy() {
        if(savedScrollY > 1){
            if(landscape){
                PersonPre.saveHorOriginalSavedY(savedScrollY);
                PersonPre.saveOriginalSavedY(-1);
            }else{
                PersonPre.saveOriginalSavedY(savedScrollY);
                PersonPre.saveHorOriginalSavedY(-1);
            }
        }
        // Playback started here is stopped before the activity goes away.
        if(playing){
            StarrySky.with().stopMusic();
        }
        super.onDestroy();
    }
    /**
     * Puts back the player listener that onStop removed, so idle events are counted again only
     * while the activity is in the started state.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (idleListener != null) {
            StarrySky.with().addPlayerEventListener(idleListener, "OriginalActivity");
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        StarrySky.with().removePlayerEventListener( "OriginalActivity");
    }
    /**
     * Creates one OriginalPagerFragment per key; the state adapter keeps only nearby pages alive,
     * which is why the broadcast loops above reach only attached fragments.
     */
    public class HomePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count follows verseKeys, so code that changes the list also sets a new adapter.
            return getVerseKeys(OriginalActivity.this).size();
        }

        @Override
        public Fragment getItem(int position) {
            // The key is split into book, chapter and verse ints passed as arguments; every key
            // needs three numeric parts or parseInt or the array index throws here.
            Fragment fragment = new OriginalPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BIBLE_VIPORIGINAL_BOOK", Integer.parseInt(((String) getVerseKeys(OriginalActivity.this).get(position)).split("-")[0]));
            bundle.putInt("BIBLE_VIPORIGINAL_CHAPTER", Integer.parseInt(((String) getVerseKeys(OriginalActivity.this).get(position)).split("-")[1]));
            bundle.putInt("BIBLE_VIPORIGINAL_VERSE", Integer.parseInt(((String) getVerseKeys(OriginalActivity.this).get(position)).split("-")[2]));
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
