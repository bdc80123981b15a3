/*
 * Shows a swipeable pager of cross-reference ("beats") lists for one chapter, with one page per
 * selected verse, each page a BibleBeatsFragment whose position argument is that verse's number.
 * initWidget reads the book, chapter and verses from the launch intent, sorts the verses, loads
 * the reading translation and builds the adapter. Getters then expose the translation, typeface,
 * DAOs and ids. The header button toggles expansion of the visible page, and the copy button puts
 * all of that page's entries on the clipboard. showBeatsPopup records a chosen entry so the bottom
 * menu can open, jump to, copy or share it.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.fragment.BibleBeatsFragment;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.BottomCommonPopupWindows;
import com.calmenia.httplib.dto.BeatsListDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_beats)
@SuppressLint("NonConstantResourceId")
public class BibleBeatsActivity extends BaseBibleActivity {

    /**
     * Intent extra keys. A missing book or chapter id reads back as -1 and a missing back flag as
     * false.
     */
    public static String extraBookIdKey = "extraBookID";
    public static String extraChapterIdKey = "extraChapterID";
    public static String extraVerseIdKey = "extraVerseID";
    public static String isBackMainActivityKey = "isBackMainActivity";

    /**
     * The back flag is never set here, so "jump to" starts MainActivity instead of returning a
     * result to the caller.
     */
    public static void launch(final Activity activity, int bookId, int chapterId, ArrayList<Integer> verseIds) {
        Intent intent = new Intent(activity, BibleBeatsActivity.class);
        intent.putExtra(extraBookIdKey, bookId);
        intent.putExtra(extraChapterIdKey, chapterId);
        intent.putIntegerArrayListExtra(extraVerseIdKey, verseIds);
        activity.startActivityForResult(intent, 1046);
    }

    /**
     * When isBackMainActivity is true, "jump to" hands the book, chapter and verses back through
     * setResult under request code 1046 instead of starting MainActivity.
     */
    public static void launchWithBackFlag(final Activity activity, int bookId, int chapterId, ArrayList<Integer> verseIds, boolean isBackMainActivity) {
        Intent intent = new Intent(activity, BibleBeatsActivity.class);
        intent.putExtra(extraBookIdKey, bookId);
        intent.putExtra(extraChapterIdKey, chapterId);
        intent.putIntegerArrayListExtra(extraVerseIdKey, verseIds);
        intent.putExtra(isBackMainActivityKey, isBackMainActivity);
        activity.startActivityForResult(intent, 1046);
    }

    /**
     * Index into verseIds of the visible page, updated on page selection and on each copy click.
     */
    public int currentPage = 0;

    public boolean backToMainActivity;

    public int bookId;
    public int chapterId;
    /**
     * Sorted ascending in initWidget. Page i shows verse verseIds.get(i), and fragments are
     * matched to pages by comparing getPosition() with this value.
     */
    public ArrayList<Integer> verseIds;

    @ViewInject(R.id.beats_pager)
    public ViewPager beatsPager;
    @ViewInject(R.id.open_all)
    public TextView openAllText;
    @ViewInject(R.id.title_text)
    public TextView titleText;
    @ViewInject(R.id.tv_copy)
    public TextView copyText;
    @Event({R.id.activity_back, R.id.open_all})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.open_all:
                // The FragmentManager can hold several attached pages, so only the fragment whose
                // verse equals the current page's verse is toggled. A true return from
                // onPositionChanged means it is now expanded, so the button offers "retract".
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BibleBeatsFragment) {
                        if (((BibleBeatsFragment) fragment).getPosition() == verseIds.get(beatsPager.getCurrentItem())) {
                            if (((BibleBeatsFragment) fragment).onPositionChanged(verseIds.get(beatsPager.getCurrentItem()))) {
                                openAllText.setText(getString(R.string.retract));
                                openAllText.setCompoundDrawables(null, putAwayDrawable, null, null);
                            } else {
                                openAllText.setText(getString(R.string.expand));
                                openAllText.setCompoundDrawables(null, unfoldDrawable, null, null);
                            }

                        }
                    }
                }

                break;
        }
    }

    public BibleBeatsDao beatsDao;
    public BibleReadDao readDao;
    public Gson gson;
    public Drawable unfoldDrawable,putAwayDrawable;
    public BeatPagerAdapter pagerAdapter;

    public BottomCommonPopupWindows popupWindows;

    public Typeface typeface;

    public String toStringValue = toString();

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();
        readDao = new BibleReadDao();
        beatsDao = new BibleBeatsDao();

        typeface = BibleTTfTools.loadTypeface(PersonPre.getReadingBibleId());

        bookId = getIntent().getIntExtra(extraBookIdKey, -1);
        chapterId = getIntent().getIntExtra(extraChapterIdKey, -1);
        verseIds = new ArrayList<>(getIntent().getIntegerArrayListExtra(extraVerseIdKey));
        backToMainActivity = getIntent().getBooleanExtra(isBackMainActivityKey, false);

        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        firebaseUtils.doLogEvent("page_verse_relation");

        // Bounds are set because setCompoundDrawables, unlike the intrinsic-bounds variant, draws
        // nothing without them.
        unfoldDrawable = ContextCompat.getDrawable(mContext,PersonPre.getDark() ? R.drawable.nav_unfold_dark : R.drawable.nav_unfold_light);
        unfoldDrawable.setBounds(0, 0, unfoldDrawable.getMinimumWidth(), unfoldDrawable.getMinimumHeight());
        putAwayDrawable = ContextCompat.getDrawable(mContext,PersonPre.getDark() ? R.drawable.nav_put_away_dark : R.drawable.nav_put_away_light);
        putAwayDrawable.setBounds(0, 0, putAwayDrawable.getMinimumWidth(), putAwayDrawable.getMinimumHeight());

        // For example, verses [5, 2, 3] become [2, 3, 5], so page 0 and the first title show verse
        // 2.
        Collections.sort(verseIds);

        // finish() does not stop this method. The early return happens only for an empty list,
        // because verseIds.get(0) below would throw. With a bad book or chapter id, setup still
        // runs while the activity closes.
        if (bookId == -1 || chapterId==-1 || verseIds.isEmpty()) {
            finish();
            if (verseIds.isEmpty()) {
                return;
            }
        }

        // The swipe hint is shown only when there is more than one page to swipe to.
        if (verseIds.size()>1) {
            showTipsText(getString(R.string.change_beats_left_right));
        }

        // With short book name "Gen", chapter 1 and first verse 3, the title reads "Gen 1:3"
        // followed by the beats label.
        titleText.setText(String.format("%s %s:%s %s", readDao.getBookNameMin(PersonPre.getReadingBibleId(), String.valueOf(bookId)), String.valueOf(chapterId), String.valueOf(verseIds.get(0)), getString(R.string.beats)));

        loadBible();

        pagerAdapter = new BeatPagerAdapter(getSupportFragmentManager());
        beatsPager.setAdapter(pagerAdapter);

        // The button starts in the "retract" state. onPageSelected and the toggle later sync it
        // with each fragment.
        openAllText.setText(getString(R.string.retract));
        openAllText.setCompoundDrawables(null, putAwayDrawable, null, null);

        beatsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                titleText.setText(String.format("%s %s:%s %s", readDao.getBookNameMin(PersonPre.getReadingBibleId(), String.valueOf(bookId)), String.valueOf(chapterId), String.valueOf(verseIds.get(position)), getString(R.string.beats)));

                // On each page change, the title and the expand button are resynced with the newly
                // selected verse's fragment.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BibleBeatsFragment) {
                        if (((BibleBeatsFragment) fragment).getPosition() == verseIds.get(position)) {
                            if (((BibleBeatsFragment) fragment).isAllExpanded()) {
                                openAllText.setText(getString(R.string.retract));
                                openAllText.setCompoundDrawables(null, putAwayDrawable, null, null);
                            } else {
                                openAllText.setText(getString(R.string.expand));
                                openAllText.setCompoundDrawables(null, unfoldDrawable, null, null);
                            }
                        }
                    }
                }

                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        initPopup();

        Drawable copyDraw = ContextCompat.getDrawable(this,PersonPre.getDark() ? R.drawable.nav_choose_copy_dark : R.drawable.nav_choose_copy_light);
        copyDraw.setBounds(0, 0, copyDraw.getMinimumWidth(), copyDraw.getMinimumHeight());
        copyText.setCompoundDrawables(null, copyDraw, null, null);
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment for the visible page is looked up in the FragmentManager by its
                // verse number. getItem is used only if none is attached.
                currentPage = beatsPager.getCurrentItem();
                // Every attached fragment is scanned, and the last one whose verse matches wins.
                BibleBeatsFragment currentFragment = null;
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BibleBeatsFragment && ((BibleBeatsFragment) fragment).getPosition() == verseIds.get(currentPage)) {
                        currentFragment = (BibleBeatsFragment) fragment;
                    }
                }
                if (currentFragment == null) {
                    currentFragment = pagerAdapter.getItem(currentPage);
                }
                List<BeatsListDto> beatsListDtos = new ArrayList<>();
                // If getDataList throws, the list stays empty and the click ends silently below.
                try {
                    beatsListDtos = currentFragment.getDataList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (beatsListDtos.isEmpty()) {
                    return;
                }

                Map<String, VersesDto> verseMap = currentFragment.getVerseMap();

                StringBuilder sb = new StringBuilder();
                for (BeatsListDto beat : beatsListDtos) {
                    List<VersesDto> tempVerseDto = new ArrayList<>();

                    // Each entry's verse string is expanded so every verse can be looked up under
                    // its "book_chapter_verse" key. A missing verse becomes an empty VersesDto,
                    // which keeps the list non-empty for get(0) and adds a line with null id and
                    // text.
                    List<Integer> verses = parseVerses(beat.getVs());
                    for (int i = 0; i < verses.size(); i++) {
                        if (verseMap.get(buildVerseKey(beat.getB(),beat.getC(),verses.get(i)))==null) {
                            tempVerseDto.add(new VersesDto());
                        } else {
                            tempVerseDto.add(verseMap.get(buildVerseKey(beat.getB(),beat.getC(),verses.get(i))));
                        }
                    }
                    // The block title uses the first verse's book name, for example "John
                    // 3:16-17", followed by one line per verse and a blank separator line.
                    sb.append(buildReferenceTitle(tempVerseDto.get(0).getBn(),beat.getC(),beat.getVs()));
                    sb.append(buildVersesText(tempVerseDto));
                    sb.append("\n");
                }

                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(sb);
                showTipsId(R.string.copied_all);
            }
        });

    }

    public BeatsListDto beatsList;
    public String selectedText;

    /**
     * Stores the entry and its text for the popup handlers, which dereference beatsList. This must
     * be called before any menu item is tapped.
     */
    public void showBeatsPopup(BeatsListDto beatsList, String selectedText) {
        this.beatsList = beatsList;
        this.selectedText = selectedText;
        popupWindows.showAtLocation(beatsPager, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A null book name becomes empty. For example, (null, 3, "2-4") gives " 3:2-4".
     */
    public final String buildReferenceTitle(String bookName, int chapterId, String verse) {
        return (bookName==null?"":bookName) + " " + chapterId + ":" + verse;

    }
    /**
     * Each verse goes on its own line with the id directly followed by the text, without a
     * separator. Verses 16 and 17 give "\n16<text>\n17<text>".
     */
    public final String buildVersesText(List<VersesDto> versesDtos) {
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<versesDtos.size();i++) {
            sb.append("\n");
            sb.append(versesDtos.get(i).getId());
            sb.append(versesDtos.get(i).getText());
        }
        return sb.toString();
    }

    /**
     * For example, (43, 3, 16) gives "43_3_16", the key format used to look up the fragment's
     * verse map in the copy handler.
     */
    public final String buildVerseKey(int bookId, int chapterId, int verseId) {
        return bookId + "_" + chapterId + "_" +verseId;
    }

    /**
     * Returns null when loadBible found no translation matching the reading id or hit an
     * exception.
     */
    public BibleV2ItemDto getBible() {
        return bible;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public BibleBeatsDao getBeatsDao() {
        return beatsDao;
    }

    public BibleReadDao getReadDao() {
        return readDao;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public BibleV2ItemDto bible;

    /**
     * Scans every translation for the id stored as the reading Bible, and the last match wins.
     * With no match, or if loading throws, bible stays null.
     */
    public final void loadBible() {
        bible = null;
        try {
            List<BibleV2ItemDto> bibles = new BibleTranslateDataTools().getTranslationBibles();
            for (BibleV2ItemDto bibleV2ItemDto : bibles) {
                if (bibleV2ItemDto.getId().equals(PersonPre.getReadingBibleId())) {
                    bible = bibleV2ItemDto;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initPopup() {
        // The order of this list fixes what each index means in itemClick: 0 is full text, 1 is
        // jump, 2 is copy and 3 is share.
        List<String> optionList = new ArrayList<>();
        optionList.add(getString(R.string.view_full_text));
        optionList.add(getString(R.string.jump_to));
        optionList.add(getString(R.string.copy));
        optionList.add(getString(R.string.share));

        popupWindows = new BottomCommonPopupWindows(this, optionList);
        popupWindows.setItemClickListener(new BottomCommonPopupWindows.BottomItemClickListener() {
            @Override
            public void itemClick(int index) {
                // When Tools.isButtonDubleClick500 reports true, the tap is dropped and the popup
                // stays open.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }

                switch (index) {
                    case 0:
                        BibleAllActivity.start(mContext, "" + beatsList.getB(), "" + beatsList.getC());
                        popupWindows.dismiss();
                        break;
                    case 1:
                        Intent intent;
                        // With the back flag set, a bare result intent goes back to the launching
                        // activity. Otherwise MainActivity is started with bridge_type 5. Both
                        // carry the same book, chapter and verse extras, and the activity finishes
                        // in either case.
                        if (backToMainActivity) {
                            intent = new Intent();
                        } else {
                            intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("bridge_type", 5);
                        }
                        intent.putExtra("BIBLE_VIPhome_book_result_id", beatsList.getB());
                        intent.putExtra("BIBLE_VIPhome_chapter_result_id", beatsList.getC());
                        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", parseVerses(beatsList.getVs()));
                        if (backToMainActivity) {
                            setResult(RESULT_OK, intent);
                        } else {
                            startActivity(intent);
                        }
                        popupWindows.dismiss();
                        finish();
                        break;
                    case 2:
                        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(selectedText);
                        showTipsId(R.string.copy_success);
                        popupWindows.dismiss();
                        break;
                    case 3:
                        HomeShareActivity.startWithChapterVerses(BibleBeatsActivity.this, beatsList.getB(), beatsList.getC(), parseVerses(beatsList.getVs()));
                        popupWindows.dismiss();
                        break;
                    default:
                        break;
                }

            }

        });
    }

    // Parses a verse string such as "3", "1,4" or "2-5,7" into single verse numbers.
    public final ArrayList<Integer> parseVerses(String vs) {
        ArrayList<Integer> vsList = new ArrayList<>();
        // A plain number skips splitting. "2-5,7" splits into "2-5" and "7", giving 2, 3, 4, 5, 7,
        // with ranges inclusive at both ends. A reversed range such as "5-2" adds nothing, and any
        // non-numeric part throws NumberFormatException.
        if (vs.contains(",") || vs.contains("-")) {
            String []vsArray = vs.split(",");
            for (int i=0;i<vsArray.length;i++) {
                if (vsArray[i].contains("-")) {
                    for (int j=Integer.parseInt(vsArray[i].split("-")[0]);j<=Integer.parseInt(vsArray[i].split("-")[1]);j++) {
                        vsList.add(j);
                    }
                } else {
                    vsList.add(Integer.valueOf(vsArray[i]));
                }
            }
        } else {
            vsList.add(Integer.parseInt(vs));
        }
        return vsList;
    }

    /**
     * One page per sorted verse. fragmentCache is keyed by page index, so repeated getItem calls
     * for the same page, including the copy handler's fallback, return one instance.
     */
    public class BeatPagerAdapter extends FragmentPagerAdapter {
        public Map<Integer, BibleBeatsFragment> fragmentCache = new HashMap<>();

        public BeatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BibleBeatsFragment getItem(int position) {

            BibleBeatsFragment beatsFragment = fragmentCache.get(position);

            if (beatsFragment == null) {
                beatsFragment = new BibleBeatsFragment();
                Bundle bundle = new Bundle();
                // The argument is the verse number, not the page index, and it is what the
                // activity compares against getPosition().
                bundle.putInt("BIBLE_VIPsearch_page_position", verseIds.get(position));
                beatsFragment.setArguments(bundle);

                fragmentCache.put(position, beatsFragment);
            }

            return beatsFragment;
        }


        @Override
        public int getCount() {
            // The page count equals the number of selected verses, which initWidget guarantees is
            // at least one before the adapter is set.
            return verseIds.size();
        }
    }
}
