/*
 * Runs the reading settings screen, where each setting is read from PersonPre, shown as a view's
 * selected state, and saved again when tapped. initWidget runs first: it hides rows according to
 * easy mode, login and parent switches, sets every indicator from the stored values, and builds
 * the conversion popup. A single click handler dispatches on the view ID. Most branches flip the
 * stored boolean, update the indicator to match, and post a MessageEvent with a fixed text, so
 * screens subscribed on the default EventBus can refresh. The store, not the view, decides each
 * new value, because every branch reads the saved value first.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.CommonFunctionPop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_set)
public class SettingActivity extends BaseBibleActivity {
    @ViewInject(R.id.screen_on)
    public ImageView screenOnImage;
    @ViewInject(R.id.show_idea)
    public ImageView showIdeaImage;
    /**
     * The row holding the idea-scroll switch. It is visible only while the show-idea setting is
     * on, both at start and after each show_idea tap.
     */
    @ViewInject(R.id.idea_list_container)
    public FrameLayout ideaListContainer;
    @ViewInject(R.id.idea_list_show)
    public ImageView ideaListShowImage;
    /**
     * The whole idea section, which is hidden in easy mode.
     */
    @ViewInject(R.id.idea_all)
    public LinearLayout ideaAllLayout;
    @ViewInject(R.id.verse_title_visible)
    public ImageView verseTitleVisibleImage;
    @ViewInject(R.id.verse_next)
    public ImageView verseNextImage;
    @ViewInject(R.id.daily_show_container)
    public FrameLayout dailyShowContainer;
    @ViewInject(R.id.in_to_show_container)
    public LinearLayout inToShowContainer;
    @ViewInject(R.id.every_bible_high)
    public ImageView everyBibleHighImage;
    /**
     * Set only by initCommonFunctionPop at the end of initWidget, which must run before a
     * god_change tap is handled, since that branch shows this popup.
     */
    public CommonFunctionPop commonFunctionPop;
    @ViewInject(R.id.scroll_max_container)
    public FrameLayout scrollMaxContainer;
    @ViewInject(R.id.move_to_max)
    public ImageView moveToMaxImage;
    @ViewInject(R.id.scroll_by_volume_container)
    public FrameLayout scrollByVolumeContainer;
    @ViewInject(R.id.use_voice_up_down)
    public ImageView useVoiceUpDownImage;
    @ViewInject(R.id.note_num_container)
    public FrameLayout noteNumContainer;
    @ViewInject(R.id.bible_note_visible)
    public ImageView bibleNoteVisibleImage;
    @ViewInject(R.id.card_mode_container)
    public FrameLayout cardModeContainer;
    @ViewInject(R.id.date_mode)
    public ImageView dateModeImage;
    /**
     * The row for the card follow-on switch. It is visible only while card mode is on; at start it
     * also needs easy mode off and a stored user ID.
     */
    @ViewInject(R.id.into_next)
    public FrameLayout intoNextContainer;
    @ViewInject(R.id.date_into_next)
    public ImageView dateIntoNextImage;
    /**
     * bibleChooseLayout and catalogChooseLayout act as a two-way choice backed by one stored
     * number, 0 or 1.
     */
    @ViewInject(R.id.bible_choose)
    public LinearLayout bibleChooseLayout;
    @ViewInject(R.id.catalog_choose)
    public LinearLayout catalogChooseLayout;
    @ViewInject(R.id.visible_intro_video)
    public ImageView visibleIntroVideoImage;
    @ViewInject(R.id.visible_chapter_image)
    public ImageView visibleChapterImage;
    @ViewInject(R.id.verse_num_visible)
    public ImageView verseNumVisibleImage;
    @ViewInject(R.id.daily_word_visible)
    public ImageView dailyWordVisibleImage;
    @ViewInject(R.id.bible_history_show)
    public ImageView bibleHistoryShowImage;
    @ViewInject(R.id.intro_show)
    public ImageView introShowImage;
    /**
     * A divider that is shown and hidden together with cardModeContainer.
     */
    @ViewInject(R.id.card_line)
    public View cardLine;


    /**
     * Sets row visibility first and indicator states after. Because the indicators are filled even
     * for hidden rows, a row that appears later, such as the idea list or the follow-on row,
     * already shows its stored state.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // These two rows are hidden at every start, and no click branch shows them again.
        dailyShowContainer.setVisibility(View.GONE);
        inToShowContainer.setVisibility(View.GONE);
        // In easy mode the card, scroll, note-count, follow-on and idea rows are hidden whatever
        // their stored values are. Those values are still loaded into the indicators below.
        if (PersonPre.isReadEasyMode()) { //简易模式将略略繁杂的内容都隐藏
            scrollMaxContainer.setVisibility(View.GONE);
            scrollByVolumeContainer.setVisibility(View.GONE);
            noteNumContainer.setVisibility(View.GONE);
            cardModeContainer.setVisibility(View.GONE);
            cardLine.setVisibility(View.GONE);
            intoNextContainer.setVisibility(View.GONE);
            ideaAllLayout.setVisibility(View.GONE);
        } else {
            ideaAllLayout.setVisibility(View.VISIBLE);
            if (PersonPre.isIdeaShow()) {
                ideaListContainer.setVisibility(View.VISIBLE);
            } else {
                ideaListContainer.setVisibility(View.GONE);
            }

            // Card mode rows need a non-empty user ID. With an ID set, the follow-on row is hidden
            // first and shown only if card mode is on. For example, ID set and card mode false
            // leaves intoNextContainer GONE. With no ID, all three views are hidden.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                cardModeContainer.setVisibility(View.VISIBLE);
                cardLine.setVisibility(View.VISIBLE);
                intoNextContainer.setVisibility(View.GONE);
                if (PersonPre.getCardMode()) {
                    intoNextContainer.setVisibility(View.VISIBLE);
                }
            } else {
                cardLine.setVisibility(View.GONE);
                cardModeContainer.setVisibility(View.GONE);
                intoNextContainer.setVisibility(View.GONE);
            }
        }

        ideaListShowImage.setSelected(PersonPre.isIdeaScroll());
        showIdeaImage.setSelected(PersonPre.isIdeaShow());
        useVoiceUpDownImage.setSelected(PersonPre.getPagingVolume());
        bibleNoteVisibleImage.setSelected(PersonPre.getHomeNoteShow());
        introShowImage.setSelected(PersonPre.getIntroVisible());
        moveToMaxImage.setSelected(PersonPre.getScrollMax());
        introShowImage.setSelected(PersonPre.getIntroVisible());

        dateIntoNextImage.setSelected(PersonPre.getCardToNext());
        // The stored choice selects exactly one layout only when it is 0 or 1: 0 selects
        // bibleChooseLayout and 1 selects catalogChooseLayout. Any other stored value leaves both
        // unselected.
        bibleChooseLayout.setSelected(PersonPre.getBibleChoose() == 0);
        catalogChooseLayout.setSelected(PersonPre.getBibleChoose() == 1);
        visibleChapterImage.setSelected(PersonPre.getChapterImgShow());
        visibleIntroVideoImage.setSelected(PersonPre.getIntroVideoShow());
        dateModeImage.setSelected(PersonPre.getCardMode());
        screenOnImage.setSelected(PersonPre.isKeepScreenOn());
        dailyWordVisibleImage.setSelected(PersonPre.getDailyWordShow());
        verseNumVisibleImage.setSelected(PersonPre.getIsVerseNumShow());
        bibleHistoryShowImage.setSelected(PersonPre.getShowTranslate());
        verseTitleVisibleImage.setSelected(PersonPre.getShowVerseTitle());
        verseNextImage.setSelected(PersonPre.getReadMode());
        everyBibleHighImage.setSelected(PersonPre.getEveryBibleHigh());

        // Built last, so the popup starts with the saved conversion choice already selected.
        initCommonFunctionPop();
    }

    /**
     * Every case in the switch below has its ID in this list. A case whose ID was left out of the
     * annotation would never be reached, because xUtils only routes clicks for the listed IDs.
     */
    @Event({R.id.activity_back, R.id.bible_history_show, R.id.god_change, R.id.intro_show, R.id.bible_choose, R.id.catalog_choose, R.id.visible_chapter_image, R.id.visible_intro_video, R.id.verse_num_visible, R.id.use_voice_up_down, R.id.move_to_max,R.id.verse_title_visible, R.id.screen_on, R.id.daily_word_visible,R.id.show_idea,R.id.idea_list_show,R.id.verse_next,R.id.copy_style_choose,R.id.bible_note_visible,R.id.date_into_next,R.id.date_mode,R.id.every_bible_high})
    private void onClick(View view) {
        // Each toggle reads the saved value, not the view's selected state, to choose the new
        // value. The indicator is then set to the same value that was saved, which keeps the two
        // in step.
        switch (view.getId()) {
            case R.id.every_bible_high:
                if (PersonPre.getEveryBibleHigh()) {
                    PersonPre.saveEveryBibleHigh(false);
                    everyBibleHighImage.setSelected(false);
                } else {
                    PersonPre.saveEveryBibleHigh(true);
                    everyBibleHighImage.setSelected(true);
                }
                // Posted after the save, so a receiver that reads PersonPre on this message sees
                // the new value.
                EventBus.getDefault().post(new MessageEvent("every_high"));
                break;
            // Besides the setting, the follow-on row is shown or hidden at once, keeping the rule
            // used in initWidget.
            case R.id.date_mode:
                if (PersonPre.getCardMode()) {
                    dateModeImage.setSelected(false);
                    PersonPre.saveCardMode(false);
                    intoNextContainer.setVisibility(View.GONE);
                } else {
                    dateModeImage.setSelected(true);
                    PersonPre.saveCardMode(true);
                    intoNextContainer.setVisibility(View.VISIBLE);
                }
                EventBus.getDefault().post(new MessageEvent("date"));
                break;
            // Only saved. No event is posted, so no other screen is told of the change.
            case R.id.date_into_next:
                if (PersonPre.getCardToNext()) {
                    dateIntoNextImage.setSelected(false);
                    PersonPre.saveCardToNext(false);
                } else {
                    dateIntoNextImage.setSelected(true);
                    PersonPre.saveCardToNext(true);
                }
                break;
            case R.id.bible_note_visible:
                if (PersonPre.getHomeNoteShow()) {
                    PersonPre.saveHomeNoteShow(false);
                    bibleNoteVisibleImage.setSelected(false);
                } else {
                    PersonPre.saveHomeNoteShow(true);
                    bibleNoteVisibleImage.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("note"));
                break;
            // Opens a separate screen. No setting is changed here.
            case R.id.copy_style_choose:
                startActivityClass(CopyStyleActivity.class);
                break;
            // Turning this off takes effect at once. Turning it on is saved and shown only when
            // the confirm button of the notice dialog runs, so cancelling leaves it off. The
            // "note" message is sent after the setting is saved.
            case R.id.verse_next:
                if (PersonPre.getReadMode()) {
                    verseNextImage.setSelected(false);
                    PersonPre.saveReadMode(false);
                    EventBus.getDefault().post(new MessageEvent("note"));
                } else {

                    DialogHelper.showEasyDialog(SettingActivity.this, getString(R.string.open_line_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verseNextImage.setSelected(true);
                            PersonPre.saveReadMode(true);
                            EventBus.getDefault().post(new MessageEvent("note"));
                        }
                    });

                }
                break;
            case R.id.idea_list_show:
                if (PersonPre.isIdeaScroll()) {
                    PersonPre.saveIdeaScroll(false);
                    ideaListShowImage.setSelected(false);
                } else {
                    PersonPre.saveIdeaScroll(true);
                    ideaListShowImage.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("idea_scroll"));
                break;
            // The idea-scroll row is hidden or shown together with this switch, so its option is
            // only on screen while ideas are shown.
            case R.id.show_idea:
                if (PersonPre.isIdeaShow()) {
                    PersonPre.saveIdeaShow(false);
                    showIdeaImage.setSelected(false);
                    ideaListContainer.setVisibility(View.GONE);
                } else {
                    PersonPre.saveIdeaShow(true);
                    showIdeaImage.setSelected(true);
                    ideaListContainer.setVisibility(View.VISIBLE);
                }
                EventBus.getDefault().post(new MessageEvent("idea_show"));
                break;
            // Turning the daily word off asks first. The first listener only dismisses the dialog.
            // The second saves false, clears the indicator and posts "daily_share_show_close".
            // Turning it on needs no dialog, saves true, and posts no event.
            case R.id.daily_word_visible:
                if (PersonPre.getDailyWordShow()) {
                    DialogHelper.showEasyDialog(this, getString(R.string.daily_show_notice), getString(R.string.cancel), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PersonPre.saveDailyWordShow(false);
                            dailyWordVisibleImage.setSelected(false);
                            EventBus.getDefault().post(new MessageEvent("daily_share_show_close"));
                            dialog.dismiss();
                        }
                    });
                } else {
                    PersonPre.saveDailyWordShow(true);
                    dailyWordVisibleImage.setSelected(true);
                }
                break;
            // The value is written with saveIntroVisibleIn and read with getIntroVisible; both
            // must refer to the same setting for this toggle to flip.
            case R.id.intro_show:
                if (PersonPre.getIntroVisible()) {
                    PersonPre.saveIntroVisibleIn(false);
                    introShowImage.setSelected(false);
                } else {
                    PersonPre.saveIntroVisibleIn(true);
                    introShowImage.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("intro_visible_change"));
                break;
            // Nothing is saved on leaving, because every tap above has already written its value.
            case R.id.activity_back:
                finish();
                break;
            case R.id.screen_on:
                if (PersonPre.isKeepScreenOn()) {
                    PersonPre.saveKeepScreenOn(false);
                    screenOnImage.setSelected(false);
                } else {
                    PersonPre.saveKeepScreenOn(true);
                    screenOnImage.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("screen"));
                break;
            case R.id.verse_title_visible:
                if (PersonPre.getShowVerseTitle()) {
                    PersonPre.saveShowVerseTitle(false);
                    verseTitleVisibleImage.setSelected(false);
                } else {
                    PersonPre.saveShowVerseTitle(true);
                    verseTitleVisibleImage.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("note"));
                break;
            // Only turning this off posts an event, "scroll_max_close". Turning it on is saved
            // without telling other screens.
            case R.id.move_to_max:
                if (PersonPre.getScrollMax()) {
                    moveToMaxImage.setSelected(false);
                    PersonPre.saveScrollMax(false);
                    EventBus.getDefault().post(new MessageEvent("scroll_max_close"));
                } else {
                    moveToMaxImage.setSelected(true);
                    PersonPre.saveScrollMax(true);
                }

                break;
            // Saved only, with no event. Any reader must fetch the value from PersonPre itself.
            case R.id.use_voice_up_down:
                if (PersonPre.getPagingVolume()) {
                    PersonPre.savePagingVolume(false);
                    useVoiceUpDownImage.setSelected(false);
                } else {
                    PersonPre.savePagingVolume(true);
                    useVoiceUpDownImage.setSelected(true);
                }

                break;
            // Shows the conversion popup along the bottom of the window. The chosen item is
            // handled by the listener set in initCommonFunctionPop, not here.
            case R.id.god_change:
                commonFunctionPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

                break;
            // The stored flag and this indicator change together, then "trans_show" is posted.
            case R.id.bible_history_show:
                if (PersonPre.getShowTranslate()) {
                    PersonPre.saveShowTranslate(false);
                    bibleHistoryShowImage.setSelected(false);
                } else {
                    PersonPre.saveShowTranslate(true);
                    bibleHistoryShowImage.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("trans_show"));
                break;
            // "verse_change" is posted after the save, for screens that redraw verse numbers.
            case R.id.verse_num_visible:
                if (PersonPre.getIsVerseNumShow()) {
                    PersonPre.saveIsVerseNumShow(false);
                    verseNumVisibleImage.setSelected(false);
                } else {
                    PersonPre.saveIsVerseNumShow(true);
                    verseNumVisibleImage.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("verse_change"));
                break;
            // Like the chapter image switch below, this one reuses the "note" message instead of a
            // message of its own.
            case R.id.visible_intro_video:
                if (PersonPre.getIntroVideoShow()) {
                    PersonPre.saveIntroVideoShow(false);
                    visibleIntroVideoImage.setSelected(false);
                } else {
                    PersonPre.saveIntroVideoShow(true);
                    visibleIntroVideoImage.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("note"));
                break;
            case R.id.visible_chapter_image:
                if (PersonPre.getChapterImgShow()) {
                    PersonPre.saveChapterImgShow(false);
                    visibleChapterImage.setSelected(false);
                } else {
                    PersonPre.saveChapterImgShow(true);
                    visibleChapterImage.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("note"));
                break;
            // These two branches act as a pair. Each saves its own number, selects its own layout
            // and clears the other. No event is posted.
            case R.id.catalog_choose:
                PersonPre.saveBibleChoose(1);
                bibleChooseLayout.setSelected(false);
                catalogChooseLayout.setSelected(true);
                break;
            case R.id.bible_choose:
                PersonPre.saveBibleChoose(0);
                bibleChooseLayout.setSelected(true);
                catalogChooseLayout.setSelected(false);
                break;

        }
    }


    /**
     * Builds the popup with three options: no conversion and two opposite conversions between two
     * terms. An item's position in the list is the number that is stored, so 0 means no
     * conversion. Reordering these adds would change what existing saved values mean.
     */
    public final void initCommonFunctionPop() {
        List<String> commonFunctionList = new ArrayList<>();
        commonFunctionList.add("不转换");
        commonFunctionList.add("将 神转换为上帝");
        commonFunctionList.add("将上帝转换为 神");
        commonFunctionPop = new CommonFunctionPop(this, commonFunctionList);
        // Marks the stored position as selected, so reopening the popup shows the current choice.
        commonFunctionPop.setSelectPosition(PersonPre.getChangeGod());
        commonFunctionPop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Saves the picked position and posts "note" so readers redraw with the new
                // conversion. It then closes the popup through the static accessor.
                PersonPre.saveChangeGod(position);
                EventBus.getDefault().post(new MessageEvent("note"));
                SettingActivity.getCommonFunctionPop(SettingActivity.this).dismiss();
            }
        });
    }


    /**
     * Returns the given activity's popup field. The anonymous listener above uses it to reach and
     * dismiss the popup.
     */
    public static CommonFunctionPop getCommonFunctionPop(SettingActivity activity) {
        return activity.commonFunctionPop;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "color" is posted only when the request code is 1007 and the result code is 2008. Any
        // other result is only passed to the base class above.
        if (requestCode == 1007 && resultCode == 2008) {
            EventBus.getDefault().post(new MessageEvent("color"));
        }
    }
}
