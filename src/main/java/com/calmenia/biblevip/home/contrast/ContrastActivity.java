/*
 * Runs a pager of contrast pages, one per chapter position of the reading translation, and holds
 * the state its ContrastFragment pages share. initWidget loads translation summaries, colours,
 * voice settings and verse voices through loadContrastData, opens the pager at the saved read
 * record and registers the speech listener. Pages call back through public methods to read that
 * data, toggle selected verse keys, open the link or dictionary panel and start speech. Speech
 * runs through AiSpeakUtil, and its done callback drives onSpeakDone, which repeats, loops or ends
 * a single play.
 */
package com.calmenia.biblevip.home.contrast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Contrast reading: one ContrastFragment page per chapter position of the reading translation,
 * each showing the chapter in every translation of the contrast list. It holds what the pages
 * share: the selected verse keys, the translations' summaries, colours and voice settings, the
 * text-to-speech state, and the panel for dictionary words and verse links.
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_contrast)
public class ContrastActivity extends BaseBibleActivity {
    /**
     * Read in initWidget into startVerseIndex; a missing extra leaves it at -1.
     */
    public static String extraStartVerse = "BIBLE_VIPcontrast_verse";

    /**
     * Opens at the saved read record and scrolls its page to the given verse. The request code
     * is the one the reading screen uses for contrast, so it refreshes its list on return.
     */
    public static void start(Activity activity, int verse) {
        Intent intent = new Intent(activity, ContrastActivity.class);
        intent.putExtra(extraStartVerse, verse);
        activity.startActivityForResult(intent, 1076);
    }

    @ViewInject(R.id.contrast_pager)
    public ViewPager contrastPager;
    @ViewInject(R.id.contrast_title)
    public TextView contrastTitle;
    @ViewInject(R.id.contrast_top)
    public LinearLayout topContainer;
    @ViewInject(R.id.read_info_layout)
    public LinearLayout readInfoLayout;
    @ViewInject(R.id.read_info_text)
    public TextView readInfoText;
    @ViewInject(R.id.search_layout)
    public LinearLayout searchLayout;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    @ViewInject(R.id.drag_layout)
    public LinearLayout dragLayout;
    @ViewInject(R.id.drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.content_list)
    public RecyclerView contentList;
    @ViewInject(R.id.layout_fragment)
    public FrameLayout fragmentLayout;

    public BibleReadDao bibleReadDao;
    public HighLightDao highLightDao;
    public BibleBeatsDao bibleBeatsDao;
    public DictionaryFragment dictionaryFragment;
    public ContrastPageAdapter pageAdapter;
    /**
     * Holds keys built by buildVerseKey; the list is cleared whenever the page changes.
     */
    public List<String> selectedVerseKeys = new ArrayList<>();
    /**
     * Keyed by translation id; loadContrastData fills it with the reading translation and every
     * contrast translation.
     */
    public Map<String, BibleSumDto> bibleSums = new HashMap<>();
    public Map<String, String> contrastColorMap = new HashMap<>();
    public Map<String, String> voiceSettings = new HashMap<>();
    /**
     * Keyed by audio id (getAid); verseVoices keeps the same entries in file order for getAudioId.
     */
    public Map<String, VerseVoiceDto> verseVoiceMap = new HashMap<>();
    public List<VerseVoiceDto> verseVoices = new ArrayList<>();
    /**
     * The number of chapters in the reading translation, which is also the number of pages.
     */
    public int pageCount;
    public int itemVerseIndex;
    public int startVerseIndex = -1;
    public boolean playing = false;
    public boolean speaking = false;
    /**
     * Times a looped verse is still spoken again after the current utterance ends.
     */
    public int speakRepeatCount = 0;
    /**
     * While not null, each finished utterance speaks this text again, until stopSingleText clears
     * it.
     */
    public String loopText;
    /**
     * The text of the latest speak call, spoken again while speakRepeatCount is above zero.
     */
    private String lastSpokenText;
    /**
     * The utterance id of the last verse of the latest batch; onDone treats only that batch id as
     * the end.
     */
    private String lastBatchUtterance;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();
        bibleBeatsDao = new BibleBeatsDao();
        startVerseIndex = getIntent().getIntExtra(extraStartVerse, -1);
        loadContrastData();
        // loadContrastData must run first because it sets pageCount. The saved record is clamped
        // into range: 1200 with 1189 pages gives 1188, a negative record gives 0, and 0 pages also
        // gives 0.
        itemVerseIndex = Math.max(0, Math.min(PersonPre.getReadRecord(), pageCount - 1));
        pageAdapter = new ContrastPageAdapter(getSupportFragmentManager());
        contrastPager.setAdapter(pageAdapter);
        contrastPager.setCurrentItem(itemVerseIndex);
        // Called directly because the listener below is added after setCurrentItem and would not
        // see the first page.
        updateTitle(itemVerseIndex);
        contrastPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A new page stops any speech and drops the verse selection. It also saves the
                // position, which initWidget reads back as the start page next time.
                stopAndHideInfo();
                clearVerseKeys();
                PersonPre.saveReadRecord(position);
                updateTitle(position);
            }
        });
        contentList.setLayoutManager(new LinearLayoutManager(this));
        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean show) {
            }

            @Override
            public void onTabChanged(int index) {
                if (index == 2) {
                    closeDragPanel();
                }
            }
        });
        // Added once and reused: showDictionaryResult searches in it and closeDragPanel resets it.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, dictionaryFragment).commit();
        // This listener replaces the one on the shared AiSpeakUtil instance; onDestroy sets it to
        // null again.
        AiSpeakUtil.getInstance().setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Of a chapter's batch only the last verse ends the play.
                if (utteranceId == null || !(utteranceId.startsWith("contrast_") || utteranceId.equals(lastBatchUtterance))) {
                    return;
                }
                // onSpeakDone touches views, so it is posted through xUtils' x.task(), which runs
                // it on the main thread.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        onSpeakDone();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    /**
     * Reads the summaries of the reading and contrast translations, their colours and voice
     * settings, and the cached list of verse voices.
     */
    public final void loadContrastData() {
        bibleSums.clear();
        // The reading translation goes in first; if it is also a contrast translation, the same
        // key is simply written again.
        bibleSums.put(getCurrentTranslation(), bibleReadDao.getBibleSum(getCurrentTranslation()));
        for (String bibleId : getContrastBibleIds()) {
            bibleSums.put(bibleId, bibleReadDao.getBibleSum(bibleId));
        }
        pageCount = bibleSums.get(getCurrentTranslation()).getChapterNum();
        contrastColorMap.clear();
        voiceSettings.clear();
        // Each map is parsed in its own try, so a bad colour map does not stop the voice settings.
        // After a failure that map stays empty, because it was cleared above.
        try {
            contrastColorMap.putAll(gson.<Map<String, String>>fromJson(PersonPre.getContrastColorMap(), new TypeToken<Map<String, String>>() {
            }.getType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            voiceSettings.putAll(gson.<Map<String, String>>fromJson(PersonPre.getContrastVoiceMap(), new TypeToken<Map<String, String>>() {
            }.getType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        verseVoices.clear();
        verseVoiceMap.clear();
        try {
            // When the cache file cannot be read or parsed, both lists stay empty and getAudioId
            // returns null for every translation.
            String verseJson = FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/" + "verse_voice_data_save.json"));
            for (VerseVoiceDto dto : gson.fromJson(verseJson, VerseVoiceDto[].class)) {
                verseVoices.add(dto);
                // When entries share an aid, the map keeps only the last one, while verseVoices
                // keeps all of them.
                verseVoiceMap.put(dto.getAid(), dto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateTitle(int position) {
        String bibleId = getCurrentTranslation();
        // The page position is turned into a book id and chapter id of the reading translation, so
        // the title reads as the book name followed by the chapter title.
        contrastTitle.setText(bibleReadDao.getBookName(bibleId, String.valueOf(bibleReadDao.getBookId(bibleId, position)))
                + " " + getChapterTitle(bibleReadDao.getChapterId(bibleId, position)));
    }

    @Event(value = {R.id.activity_back, R.id.contrast_translate, R.id.close_pop, R.id.read_info_close, R.id.drag_close})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.contrast_translate:
                startActivityResult(ContrastTranslateChooseActivity.class, 1077);
                break;
            case R.id.close_pop:
                searchLayout.setVisibility(View.GONE);
                break;
            case R.id.read_info_close:
                stopAndHideInfo();
                break;
            case R.id.drag_close:
                closeDragPanel();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2009 from the chooser counts. It is passed on to this screen's caller
        // and the data is reloaded; notifyDataSetChanged then rebuilds every page because
        // getItemPosition returns POSITION_NONE.
        if (requestCode == 1077 && resultCode == 2009) {
            setResult(2009);
            loadContrastData();
            pageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open link or dictionary panel, and only leaves the screen once the
        // panel is hidden.
        if (dragLayout.getVisibility() == View.VISIBLE) {
            closeDragPanel();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Speech is stopped and the listener removed before teardown, so a late onDone does not
        // reach a finished screen.
        stopAndHideInfo();
        AiSpeakUtil.getInstance().setSpeakListener(null);
        super.onDestroy();
    }

    public BibleReadDao getBibleReadDaoField() {
        return bibleReadDao;
    }

    public HighLightDao getHighLightDao() {
        return highLightDao;
    }

    public BibleBeatsDao getBibleBeatsDao() {
        return bibleBeatsDao;
    }

    public String getCurrentTranslation() {
        return PersonPre.getReadingBibleId();
    }

    /**
     * The contrast translations in the order of the downloaded list.
     */
    public Set<String> getContrastBibleIds() {
        // Ids from the downloaded list come first, in that list's order, followed by any contrast
        // id not found there; the LinkedHashSet keeps each id once, at its first place. With
        // downloaded [A, B, C] and contrast {C, X, A}, the result is A, C, X. A malformed
        // downloaded list falls back to the contrast set's own order.
        Set<String> ids = new LinkedHashSet<>();
        Set<String> contrast = PersonPre.getContrastList();
        try {
            for (BibleItemDto item : gson.fromJson(PersonPre.getAlreadyDown(), BibleItemDto[].class)) {
                if (contrast.contains(item.getId())) {
                    ids.add(item.getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ids.addAll(contrast);
        return ids;
    }

    public List<String> getContrastBibleIdsInList() {
        return new ArrayList<>(getContrastBibleIds());
    }

    public Map<String, BibleSumDto> getBibleSums() {
        return bibleSums;
    }

    public Map<String, String> getContrastColorMap() {
        return contrastColorMap;
    }

    public Map<String, String> getVoiceSettings() {
        return voiceSettings;
    }

    /**
     * The whole map is stored at once as JSON, so the next loadContrastData reads it back.
     */
    public void saveVoiceSetting(String bibleId, String setting) {
        voiceSettings.put(bibleId, setting);
        PersonPre.saveContrastVoiceMap(gson.toJson(voiceSettings));
    }

    public Map<String, VerseVoiceDto> getVerseVoiceMap() {
        return verseVoiceMap;
    }

    /**
     * The first verse voice of the translation, or null when it has none.
     */
    public String getAudioId(String bibleId) {
        // The first entry of verseVoices with a matching translation id wins.
        for (VerseVoiceDto dto : verseVoices) {
            if (bibleId.equals(dto.getTid())) {
                return dto.getAid();
            }
        }
        return null;
    }

    /**
     * True when the translation has a stored voice setting or any verse voice; the chapter and
     * book ids do not change the answer.
     */
    public boolean canPlayVerse(String bibleId, int cid, int bid) {
        return voiceSettings.containsKey(bibleId) || getAudioId(bibleId) != null;
    }

    public boolean isTextBold() {
        return PersonPre.isTextBold();
    }

    public int getPageCount() {
        return pageCount;
    }

    public void nextPage() {
        contrastPager.setCurrentItem(contrastPager.getCurrentItem() + 1);
    }

    public void previousPage() {
        contrastPager.setCurrentItem(contrastPager.getCurrentItem() - 1);
    }

    public int getItemVerseIndex() {
        return itemVerseIndex;
    }

    public int getStartVerseIndex() {
        return startVerseIndex;
    }

    public void setStartVerseIndex(int startVerseIndex) {
        this.startVerseIndex = startVerseIndex;
    }

    public String getChapterTitle(int cid) {
        return getString(R.string.chapter_name, String.valueOf(cid));
    }

    public String buildChapterLabel(String bibleId, String bookName, int bookId, int chapterId) {
        // Gives the book name, a space, the chapter_name string filled with the chapter number,
        // then a newline; the translation and book id do not change it.
        return bookName + " " + getChapterTitle(chapterId) + "\n";
    }

    public String buildVerseKey(VersesDto dto) {
        // Joins translation, book, chapter and verse with &, so hid 1, bid 43, cid 3, id 16 gives
        // 1&43&3&16; playVerses uses the same key as its utterance id.
        return dto.getHid() + "&" + dto.getBid() + "&" + dto.getCid() + "&" + dto.getId();
    }

    public List<String> getSelectedVerseKeys() {
        return selectedVerseKeys;
    }

    public void clearVerseKeys() {
        selectedVerseKeys.clear();
    }

    public void toggleVerseSelection(VersesDto dto) {
        // Toggles by key, so the same verse tapped twice ends up unselected.
        String key = buildVerseKey(dto);
        if (selectedVerseKeys.contains(key)) {
            selectedVerseKeys.remove(key);
        } else {
            selectedVerseKeys.add(key);
        }
    }

    public void showSearchText(String text) {
        searchText.setText(text);
        searchLayout.setVisibility(View.VISIBLE);
    }

    public void hideContainer() {
        topContainer.setVisibility(View.GONE);
    }

    public void showContainer() {
        topContainer.setVisibility(View.VISIBLE);
    }

    public void showLinkEntities(BibleLinkEntity entity) {
        // The "{{}}" markers are removed from the message shown as the panel title.
        dragTitle.setText(entity.getMsg().replace("{{}}", ""));
        contentList.setAdapter(new BibleLinkAdapter(this, getCurrentTranslation(), entity.getDtos()));
        contentList.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.GONE);
        dragLayout.setVisibility(View.VISIBLE);
    }

    public void showDictionaryResult(UnderlineEntity entity) {
        // The panel shows the dictionary fragment instead of the link list and searches the tapped
        // word.
        dragTitle.setText(entity.getBody());
        contentList.setVisibility(View.GONE);
        fragmentLayout.setVisibility(View.VISIBLE);
        dragLayout.setVisibility(View.VISIBLE);
        dictionaryFragment.search(entity.getBody());
    }

    public void closeDragPanel() {
        dragLayout.setVisibility(View.GONE);
        dictionaryFragment.reset();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setSpeakingFlag(boolean speaking) {
        this.speaking = speaking;
    }

    public void setSpeakRepeatCount(int speakRepeatCount) {
        this.speakRepeatCount = speakRepeatCount;
    }

    public void showReadInfo(String info, VersesDto dto) {
        // The part before the first % is the voice id, so "a12%fast" gives "a12". An id not in
        // verseVoiceMap is labelled with the alto_play string.
        String voice = info.split("%")[0];
        String name = verseVoiceMap.containsKey(voice) ? verseVoiceMap.get(voice).getAnamem() : getString(R.string.alto_play);
        readInfoText.setText(dto.getBnm() + " " + getChapterTitle(dto.getCid()) + ":" + dto.getId() + " " + name);
        readInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Speaks a verse once at the given speed.
     */
    public void speakTextAtSpeed(String text, String voice, float speed) {
        // Clearing loopText and the repeat count makes onSpeakDone end the play after this one
        // utterance.
        loopText = null;
        speakRepeatCount = 0;
        AiSpeakUtil.getInstance().changeAiSpeed(speed);
        speak(text);
    }

    /**
     * Speaks a verse in a loop at the given speed, until stopped.
     */
    public void speakSingleText(String text, String voice, float speed) {
        loopText = text;
        speakRepeatCount = 0;
        AiSpeakUtil.getInstance().changeAiSpeed(speed);
        speak(text);
    }

    /**
     * Speed and repeat count are left as they are, so a count set through setSpeakRepeatCount
     * still applies.
     */
    public void startSingleText(String text) {
        loopText = null;
        speak(text);
    }

    public final void speak(String text) {
        lastSpokenText = text;
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        // The "contrast_" prefix is what onDone lets through; the time in milliseconds tells
        // utterances apart.
        bag.setUtteranceId("contrast_" + System.currentTimeMillis());
        AiSpeakUtil.getInstance().speakSingle(bag);
    }

    public final void onSpeakDone() {
        // Order matters: a loop wins over the repeat count, and the play ends only when both are
        // spent. With a count of 2 and no loop, the verse is spoken twice more and then
        // resetSingleState runs.
        if (loopText != null) {
            speak(loopText);
            return;
        }
        if (speakRepeatCount > 0) {
            speakRepeatCount--;
            speak(lastSpokenText);
            return;
        }
        resetSingleState();
    }

    public void stopSingleText() {
        // loopText is cleared so that no later done callback starts the verse again.
        loopText = null;
        AiSpeakUtil.getInstance().stop();
    }

    /**
     * Ends a single play: the page clears its playing row.
     */
    public void resetSingleState() {
        // The current page's fragment may be missing from the adapter's map, hence the null check
        // before it clears its playing row.
        playing = false;
        speaking = false;
        readInfoLayout.setVisibility(View.GONE);
        ContrastFragment fragment = pageAdapter.fragments.get(contrastPager.getCurrentItem());
        if (fragment != null) {
            fragment.onSinglePlayFinished(contrastPager.getCurrentItem());
        }
    }

    public void stopAndHideInfo() {
        // speaking is left as it is here; only resetSingleState clears it.
        stopSingleText();
        speakRepeatCount = 0;
        playing = false;
        readInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Stops the chapter playback and clears its highlight on the current page.
     */
    public void resetPlayback() {
        stopAndHideInfo();
        ContrastFragment fragment = pageAdapter.fragments.get(contrastPager.getCurrentItem());
        if (fragment != null) {
            fragment.resetHighlight(contrastPager.getCurrentItem());
        }
    }

    /**
     * Speaks the rows of the page one after another.
     */
    public void playVerses(List<VersesDto> verses) {
        // Builds one bag per verse, with the verse key as its utterance id.
        List<SpeechSynthesizeBag> bags = new ArrayList<>();
        for (VersesDto dto : verses) {
            SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
            bag.setText(dto.getContent());
            bag.setUtteranceId(buildVerseKey(dto));
            bags.add(bag);
        }
        // Only the last bag's id is kept, so onDone acts once, after the final verse; an empty
        // list stores null.
        lastBatchUtterance = bags.isEmpty() ? null : bags.get(bags.size() - 1).getUtteranceId();
        loopText = null;
        playing = true;
        AiSpeakUtil.getInstance().batchSpeak(bags);
    }

    public class ContrastPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Each page made by getItem is stored by position, a newer one replacing the older;
         * resetSingleState and resetPlayback look up the current page here.
         */
        public Map<Integer, ContrastFragment> fragments = new HashMap<>();

        public ContrastPageAdapter(FragmentManager fm) {
            // Only the current page is resumed; the other pages are held at the started state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            ContrastFragment fragment = new ContrastFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BIBLE_VIPcontrast_page", position);
            fragment.setArguments(bundle);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
