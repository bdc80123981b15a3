package com.calmenia.biblevip;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.OtherHomeFragment;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.xutils.view.annotation.ViewInject;

/**
 * Main screen that starts playback of the chapter being read and pulls the user's notices,
 * highlight labels and follow list from the server.
 */
public class MainActivity extends BaseTranslateActivity {

    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;

    @ViewInject(R.id.layout_body_bg)
    public LinearLayout layoutBodyBg;

    @ViewInject(R.id.tab_home)
    public LinearLayout homeTab;

    @ViewInject(R.id.tab_voice)
    public LinearLayout tabVoice;

    @ViewInject(R.id.tab_container)
    public LinearLayout tabContainer;

    @ViewInject(R.id.tab_home_text)
    public TextView homeTabText;

    @ViewInject(R.id.home_icon)
    public ImageView homeIcon;

    @ViewInject(R.id.person_icon)
    public ImageView personIcon;

    @ViewInject(R.id.exchange_icon)
    public ImageView exchangeIcon;

    public int currentTabIndex;
    public TextView accountLoginText;
    public TextView noticeText;
    public OtherHomeFragment otherHomeFragment;
    public BibleReadDao bibleReadDao;

    public PayDto payDto;

    /**
     * Picks which voice plays the given book and chapter: it resumes, asks before switching,
     * offers a choice, or shows a tip when none fits.
     */
    public final void startReadingPlayback(int book, int chapter) {
        if (getVoiceReadBinder() == null) {
            showTipsText("音频配置错误，请重试");
            return;
        }
        if (getVoiceReadBinder().getPlayingVoice() != null) {
            if (getVoiceReadBinder().getPlayingVoice().getTid().equals(PersonPre.getReadingBibleId())) {// 正在播放的译本即当前阅读的译本
                // A playing book of 0, or the same book and chapter, lets it play straight away;
                // any other position asks before switching.
                if (getVoiceReadBinder().getPlayingBook() == 0
                || (getVoiceReadBinder().getPlayingBook() == book
                    && getVoiceReadBinder().getPlayingChapter() == zeroAsOne(getVoiceReadBinder().getPlayingVoice().getHasSummary() == 1, chapter))) {
                    // The chapter goes through zeroAsOne with the voice's summary flag, as in the
                    // comparison above, so the check and the playback use the same chapter number.
                    playVoice(getVoiceReadBinder().getPlayingVoice(), book,
                            zeroAsOne(getVoiceReadBinder().getPlayingVoice().getHasSummary() == 1,
                                    zeroAsOne(getVoiceReadBinder().getPlayingVoice().getHasSummary() == 1, chapter)));
                } else {
                    DialogHelper.showEasyDialog(AppManager.getAppManager().currentActivity(),
                        getString(R.string.right_slide_notice, getVoiceReadBinder().getPlayingBookName() + getChapterTitle(getVoiceReadBinder().getPlayingChapter()),
                        otherHomeFragment.getCurrentVerse().getBnm() + getChapterTitle(zeroAsOne(getVoiceReadBinder().getPlayingVoice().getHasSummary() == 1, chapter))),
                        (di, which) -> onSummaryDialogClick(book, chapter, di, which));
                }
            } else {
                // A different translation is playing, so a saved record for the reading
                // translation is tried first.
                String bibleId = PersonPre.getReadingBibleId();
                VoiceRecordSaveDto record = VoiceRecordDao.getInstance(this).hasTidRecord(bibleId);
                if (record != null) {
                    Map<String, VoiceListItemDto> maps = getAllVoiceItems();
                    // Without the voice map or the recorded item, this returns without any tip.
                    if (maps == null) {
                        return;
                    }
                    VoiceListItemDto dto = maps.get(record.getV());
                    if (dto == null) {
                        return;
                    }
                    playVoice(dto, book, zeroAsOne(dto.getHasSummary() == 1, chapter));
                } else {
                    List<VoiceListItemDto> test = new ArrayList<>();
                    String id = PersonPre.getReadingBibleId();
                    // Voices for bible_cuvs_simple are looked up under bible_cuv_simple.
                    if ("bible_cuvs_simple".equals(id)) {
                        id = "bible_cuv_simple";
                    }
                    for (String key : getAllVoiceItems().keySet()) {
                        if (getAllVoiceItems().get(key).getTid().equals(id)) {
                            test.add(getAllVoiceItems().get(key));
                        }
                    }
                    // Sorting uses VoiceListItemDto's own ordering, so the chooser lists voices in
                    // that order.
                    Collections.sort(test);
                    if (!test.isEmpty()) {
                        if (test.size() == 1) {
                            VoiceListItemDto dto = test.get(0);
                            // A voice is already playing here, so one match still needs
                            // confirmation; the text shows the playing position against the
                            // requested one.
                            DialogHelper.showEasyDialog(AppManager.getAppManager().currentActivity(),
                                getString(R.string.right_slide_notice, getVoiceReadBinder().getPlayingVoice().getTnm() + " " + getVoiceReadBinder().getPlayingBookName() + getChapterTitle(getVoiceReadBinder().getPlayingChapter()),
                                bibleReadDao.getBibleName(PersonPre.getReadingBibleId()) + " " +
                                    otherHomeFragment.getCurrentVerse().getBnm() + getChapterTitle(zeroAsOne(dto.getHasSummary() == 1, chapter))),
                                    (di, which) -> onVoiceDialogClick(dto, book, chapter, di, which));
                        } else {
                            showVoiceChooseDialog(test, book, chapter);
                        }
                    } else {
                        showTipsText(getString(R.string.can_not_find_goal_voice));
                    }
                }
            }
        } else {
            // Nothing is playing, so the latest listening record is tried before the voice list.
            VoiceRecordSaveDto record = VoiceRecordDao.getInstance(this).hasReadingHistory();
            if (record != null) {
                VoiceListItemDto dto = getAllVoiceItems().get(record.getV());
                // Play mode is 2 by default and 1 only when the recorded total time is over 1000.
                int playMode = 2;
                if (record.getAllTime() > 1000) {
                    playMode = 1;
                }
                // -1 means no resume offset; the saved listen time is used only when the record is
                // on the same book and chapter.
                long playTime = -1;
                if (record.getB() == book
                    && record.getC() == zeroAsOne(dto.getHasSummary() == 1, chapter)) {
                    playTime = record.getListenTime();
                }
                openVoiceRead(dto, book, zeroAsOne(dto.getHasSummary() == 1, chapter), playTime, playMode);
            } else {
                List<VoiceListItemDto> test = new ArrayList<>();
                String id = PersonPre.getReadingBibleId();
                if ("bible_cuvs_simple".equals(id)) {
                    id = "bible_cuv_simple";
                }
                Map<String, VoiceListItemDto> maps = getAllVoiceItems();
                for (String key : maps.keySet()) {
                    if (maps.get(key).getTid().equals(id)) {
                        test.add(maps.get(key));
                    }
                }
                Collections.sort(test);
                if (!test.isEmpty()) {
                    if (test.size() == 1) {
                        VoiceListItemDto dto = test.get(0);
                        // With nothing playing, a single match starts without a dialog.
                        playVoice(dto, book, zeroAsOne(dto.getHasSummary() == 1, chapter));
                    } else {
                        showVoiceChooseDialog(test, book, chapter);
                    }
                } else {
                    showTipsText(getString(R.string.can_not_find_goal_voice));
                }
            }
        }
    }

    /**
     * Opens the notice centre for path "notice" or a web page with the given id for "links"; any
     * other or missing path is ignored.
     */
    public void handlePushMessage(String pushMsg) {
        JSONObject json = JSON.parseObject(pushMsg);
        String path = null;
        String id = null;
        try {
            path = json.getString("path");
            id = json.getString("id");
        } catch (Exception e) {
            // A failure while reading the fields leaves path null, so the message is dropped.
            e.printStackTrace();
        }
        if (path != null) {
            if (path.equals("notice")) {
                MessageCenterActivity.start2(this, 0);
            } else if (path.equals("links")) {
                PublicWebActivity.start(this, id, false);
            }
        }
    }

    public Map<String, VoiceListItemDto> voiceListMap = new HashMap<>();

    /**
     * Returns the live map, so changes made by callers reach this activity.
     */
    public Map<String, VoiceListItemDto> getVoiceListItems() {
        return voiceListMap;
    }

    public final void loadExchangeNotices() {
        UserHttpHelper.getInstace(MainActivity.this)
                .findExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, MainActivity.this) {
            @Override
            public void onStarted() {
                // Set before super so the flag is in place when the base callback starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, ExchangeMessageResponse response) {
                // Every notice is stored with type 0, and the highest idx seen is kept; an empty
                // list leaves it at 0.
                long maxIdx = 0;
                for (ExchangeMessageDto dto : response.getData()) {
                    dto.setType(0);
                    ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(dto);
                    if (dto.getIdx() > maxIdx) {
                        maxIdx = dto.getIdx();
                    }
                }
                // The second flag is true when the reply holds 50 or more notices.
                updateLongBooleanTwo(MainActivity.this, maxIdx, response.getData().size() >= 50);
            }

            @Override
            public void onResultFail(Object tag, ExchangeMessageResponse response) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    public final void loadFavorLabels() {
        UserHttpHelper.getInstace(MainActivity.this).getMyFavor(PersonPre.getUserID(), PersonPre.getUserToken(),
                -1L, new BaseHttpCallBack<LabelResponse>(LabelResponse.class, MainActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, LabelResponse response) {
                if (response.getData() != null) {
                    for (LabelDto dto : response.getData()) {
                        dto.setUserId(PersonPre.getUserID());
                        // Ids split on "&". With 5 parts, parts 2 to 4 are book, chapter and
                        // verse, e.g. "a&b&40&5&3" gives 40, 5, 3. Otherwise the first all-digit
                        // part starts the triple and must be the third from last, e.g. "x&40&5&3"
                        // gives 40, 5, 3.
                        if (dto.getId().split("&").length != 5) {
                            int start = -1;
                            for (int i = 0; i < dto.getId().split("&").length; i++) {
                                if (TextUtils.isDigitsOnly(dto.getId().split("&")[i])) {
                                    start = i;
                                    break;
                                }
                            }
                            if (start != -1 && dto.getId().split("&").length == start + 3) {
                                dto.setBookId(Integer.parseInt(dto.getId().split("&")[start]));
                                dto.setChapterId(Integer.parseInt(dto.getId().split("&")[start + 1]));
                                dto.setVerseId(Integer.parseInt(dto.getId().split("&")[start + 2]));
                            }
                        } else {
                            dto.setBookId(Integer.parseInt(dto.getId().split("&")[2]));
                            dto.setChapterId(Integer.parseInt(dto.getId().split("&")[3]));
                            dto.setVerseId(Integer.parseInt(dto.getId().split("&")[4]));
                        }
                        // Labels are stored even when no book, chapter or verse could be read from
                        // the id.
                        getHighLightDao(MainActivity.this).addHigh(dto);
                    }
                }
            }
        });
    }

    public final void loadFollowList() {
        UserHttpHelper.getInstace(MainActivity.this).getFollowList(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, MainActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonStringArryResponse response) {
                // The set drops duplicate ids before the list is saved.
                PersonalPre.saveFollowList(new HashSet<>(response.getData()));
            }

            @Override
            public void onResultFail(Object tag, CommonStringArryResponse response) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }
}
