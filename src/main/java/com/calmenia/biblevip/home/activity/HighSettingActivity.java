/*
 * Runs an advanced reading-settings screen where each on/off icon mirrors a value stored through
 * PersonPre. initWidget first hides or shows option groups depending on easy mode, login state and
 * card mode, then sets every icon's selected state from its stored value and builds the conversion
 * popup. The xUtils-wired onClick handler flips a stored value, updates the icon and usually posts
 * an EventBus MessageEvent whose string key tells other screens what to refresh. Some switches
 * also log an analytics event with a "target" value, and a few wait for a dialog confirmation
 * before saving anything.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.CommonFunctionPop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set)
@SuppressLint("NonConstantResourceId")
public class HighSettingActivity extends BaseBibleActivity {
    /**
     * For the switch icons in this class, isSelected() is the visible on/off state and is kept
     * equal to the matching PersonPre value.
     */
    @ViewInject(R.id.img_verse_img)
    public ImageView verseImgImage;

    @ViewInject(R.id.img_verse_underlink)
    public ImageView verseUnderlinkImage;

    @ViewInject(R.id.tv_verse)
    public TextView verseText;

    @ViewInject(R.id.img_press_to_search)
    public ImageView pressToSearchImage;

    @ViewInject(R.id.every_bible_high)
    public ImageView everyBibleHigh;

    @ViewInject(R.id.in_to_show_container)
    public LinearLayout inToShowContainer;

    @ViewInject(R.id.scroll_max_container)
    public FrameLayout scrollMaxContainer;
    @ViewInject(R.id.move_to_max)
    public ImageView moveToMax;

    @ViewInject(R.id.scroll_by_volume_container)
    public FrameLayout scrollByVolumeContainer;
    @ViewInject(R.id.use_voice_up_down)
    public ImageView useVoiceUpDown;

    @ViewInject(R.id.note_num_container)
    public FrameLayout noteNumContainer;
    @ViewInject(R.id.bible_note_visible)
    public ImageView bibleNoteVisible;

    @ViewInject(R.id.card_mode_container)
    public FrameLayout cardModeContainer;
    @ViewInject(R.id.date_mode)
    public ImageView dateMode;

    @ViewInject(R.id.into_next)
    public FrameLayout intoNext;
    @ViewInject(R.id.date_into_next)
    public ImageView dateIntoNext;

    @ViewInject(R.id.bible_choose)
    public LinearLayout bibleChoose;
    @ViewInject(R.id.catalog_choose)
    public LinearLayout catalogChoose;

    @ViewInject(R.id.visible_intro_video)
    public ImageView visibleIntroVideo;
    @ViewInject(R.id.visible_chapter_image)
    public ImageView visibleChapterImage;
    @ViewInject(R.id.verse_num_visible)
    public ImageView verseNumVisible;

    @ViewInject(R.id.daily_word_visible)
    public ImageView dailyWordVisible;

    @ViewInject(R.id.bible_history_show)
    public ImageView bibleHistoryShow;

    @ViewInject(R.id.card_line)
    public View cardLine;

    @ViewInject(R.id.intro_show)
    public ImageView introShow;

    @ViewInject(R.id.screen_on)
    public ImageView screenOn;

    @ViewInject(R.id.show_idea)
    public ImageView showIdea;

    @ViewInject(R.id.idea_list_container)
    public FrameLayout ideaListContainer;

    @ViewInject(R.id.idea_list_show)
    public ImageView ideaListShow;
    @ViewInject(R.id.idea_all)
    public LinearLayout ideaAll;

    @ViewInject(R.id.daily_show_container)
    public FrameLayout dailyShowContainer;

    @ViewInject(R.id.verse_title_visible)
    public ImageView verseTitleVisible;

    @ViewInject(R.id.verse_next)
    public ImageView verseNext;

    /**
     * Created in initGodPop from initWidget and shown by the god_change click, so that click
     * relies on initWidget having run.
     */
    public CommonFunctionPop functionPop;

    @Override
    public void initWidget(Bundle p) {
        super.initWidget(p);
        // The daily-show group is hidden here in every mode, and nothing in this class shows it
        // again.
        dailyShowContainer.setVisibility(View.GONE);

        inToShowContainer.setVisibility(View.GONE);
        // Easy mode hides every advanced group, including the whole ideas block, so only the
        // remaining switches can be reached.
        if (PersonPre.isReadEasyMode()) {
            scrollMaxContainer.setVisibility(View.GONE);
            scrollByVolumeContainer.setVisibility(View.GONE);
            noteNumContainer.setVisibility(View.GONE);
            cardModeContainer.setVisibility(View.GONE);
            cardLine.setVisibility(View.GONE);
            intoNext.setVisibility(View.GONE);
            inToShowContainer.setVisibility(View.GONE);
            ideaAll.setVisibility(View.GONE);
        } else {
            ideaAll.setVisibility(View.VISIBLE);
            // The idea-list sub-option appears only while idea display is on; the show_idea click
            // keeps this visibility in step afterwards.
            if (PersonPre.isIdeaShow()) {
                ideaListContainer.setVisibility(View.VISIBLE);
            } else {
                ideaListContainer.setVisibility(View.GONE);
            }
            // Card-mode options need a non-empty user ID; within them, the into-next row appears
            // only when card mode is already on, matching what the date_mode click does later.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                cardModeContainer.setVisibility(View.VISIBLE);
                cardLine.setVisibility(View.VISIBLE);
                intoNext.setVisibility(View.GONE);
                if (PersonPre.getCardMode()) {
                    intoNext.setVisibility(View.VISIBLE);
                }
            } else {
                cardLine.setVisibility(View.GONE);
                cardModeContainer.setVisibility(View.GONE);
                intoNext.setVisibility(View.GONE);
            }
        }
        // Icons are synced from storage even for groups hidden above, so a hidden switch still
        // shows the correct state if its group becomes visible.
        ideaListShow.setSelected(PersonPre.isIdeaScroll());
        showIdea.setSelected(PersonPre.isIdeaShow());
        useVoiceUpDown.setSelected(PersonPre.getPagingVolume());
        bibleNoteVisible.setSelected(PersonPre.getHomeNoteShow());
        introShow.setSelected(PersonPre.getIntroVisible());
        moveToMax.setSelected(PersonPre.getScrollMax());
        introShow.setSelected(PersonPre.getIntroVisible());
        dateIntoNext.setSelected(PersonPre.getCardToNext());

        // The two choices behave like a radio pair: stored 0 selects bibleChoose, 1 selects
        // catalogChoose, and any other value leaves both unselected.
        bibleChoose.setSelected(PersonPre.getBibleChoose() == 0);
        catalogChoose.setSelected(PersonPre.getBibleChoose() == 1);
        visibleChapterImage.setSelected(PersonPre.getChapterImgShow());
        visibleIntroVideo.setSelected(PersonPre.getIntroVideoShow());
        dateMode.setSelected(PersonPre.getCardMode());
        screenOn.setSelected(PersonPre.isKeepScreenOn());
        dailyWordVisible.setSelected(PersonPre.getDailyWordShow());
        verseNumVisible.setSelected(PersonPre.getIsVerseNumShow());
        bibleHistoryShow.setSelected(PersonPre.getShowTranslate());
        verseTitleVisible.setSelected(PersonPre.getShowVerseTitle());
        // This icon is inverted: it is selected when read mode is off, and the verse_next click
        // keeps that inversion.
        verseNext.setSelected(!PersonPre.getReadMode());
        everyBibleHigh.setSelected(PersonPre.getEveryBibleHigh());
        pressToSearchImage.setSelected(PersonPre.getPressToSearch());
        verseUnderlinkImage.setSelected(PersonPre.getVerseUnderlink());
        verseImgImage.setSelected(PersonPre.getVerseImg());
        // The popup is built after the preferences are read so that it opens on the saved
        // conversion choice.
        initGodPop();
        verseText.setText(R.string.verse_show_with_line_wd);
    }

    /**
     * xUtils routes clicks on every listed id to this method; an id missing from this list never
     * reaches the switch below, even if a case exists for it.
     */
    @Event({R.id.activity_back, R.id.copy_style_choose, R.id.use_voice_up_down, R.id.move_to_max
            , R.id.date_mode, R.id.date_into_next, R.id.bible_note_visible
            , R.id.bible_choose, R.id.catalog_choose, R.id.visible_chapter_image, R.id.intro_show
            , R.id.daily_word_visible, R.id.verse_num_visible, R.id.screen_on, R.id.show_idea
            , R.id.bible_history_show, R.id.idea_list_show, R.id.verse_title_visible, R.id.verse_next, R.id.every_bible_high
            , R.id.god_change, R.id.img_press_to_search, R.id.img_verse_underlink, R.id.visible_intro_video, R.id.img_verse_img})
    private void onClick(View v) {
        // Most cases read the stored value, write its opposite, set the icon to match, and then
        // optionally log and post an event so other screens reload their settings.
        switch (v.getId()) {
            case R.id.activity_back: {
                finish();
            }
            break;
            case R.id.visible_chapter_image: {
                // Each analytics case fills the FirebaseUtils bundle with "target" before
                // doLogEvent, so the logged event carries the new state: "2" when turning off and
                // "1" when turning on.
                FirebaseUtils firebaseUtils = new FirebaseUtils(this);
                if (PersonPre.getChapterImgShow()) {
                    PersonPre.saveChapterImgShow(false);
                    visibleChapterImage.setSelected(false);
                    firebaseUtils.getBundle().putString("target", "2");
                } else {
                    PersonPre.saveChapterImgShow(true);
                    visibleChapterImage.setSelected(true);
                    firebaseUtils.getBundle().putString("target", "1");

                }
                firebaseUtils.doLogEvent("event_read_set_adv_image");
                // The shared "note" key is posted for several unrelated switches, so a listener
                // for it must re-read every setting it depends on.
                EventBus.getDefault().post(new MessageEvent("note"));
            }
            break;
            case R.id.visible_intro_video: {
                FirebaseUtils firebaseUtils = new FirebaseUtils(this);

                if (PersonPre.getIntroVideoShow()) {
                    PersonPre.saveIntroVideoShow(false);
                    visibleIntroVideo.setSelected(false);
                    firebaseUtils.getBundle().putString("target", "2");
                } else {
                    PersonPre.saveIntroVideoShow(true);
                    visibleIntroVideo.setSelected(true);
                    // Turning this option on logs target "3", not "1", so reports for this event
                    // use the values 2 and 3.
                    firebaseUtils.getBundle().putString("target", "3");
                }
                firebaseUtils.doLogEvent("event_read_set_adv_video");
                EventBus.getDefault().post(new MessageEvent("note"));
            }
            break;
            case R.id.bible_choose: {
                // Saving the index before updating both icons keeps exactly one of the pair
                // selected after the click.
                PersonPre.saveBibleChoose(0);
                bibleChoose.setSelected(true);
                catalogChoose.setSelected(false);
            }
            break;
            case R.id.catalog_choose: {
                PersonPre.saveBibleChoose(1);
                bibleChoose.setSelected(false);
                catalogChoose.setSelected(true);
            }
            break;

            case R.id.use_voice_up_down: {
                // No event is posted here, so readers of the volume-paging value must check
                // PersonPre when they next use it.
                if (PersonPre.getPagingVolume()) {
                    PersonPre.savePagingVolume(false);
                    useVoiceUpDown.setSelected(false);
                } else {
                    PersonPre.savePagingVolume(true);
                    useVoiceUpDown.setSelected(true);
                }

            }
            break;
            case R.id.every_bible_high: {
                if (PersonPre.getEveryBibleHigh()) {
                    PersonPre.saveEveryBibleHigh(false);
                    everyBibleHigh.setSelected(false);
                } else {
                    PersonPre.saveEveryBibleHigh(true);
                    everyBibleHigh.setSelected(true);
                }
                // Posted after saving, so a listener that reads the stored value sees the new
                // state.
                EventBus.getDefault().post(new MessageEvent("every_high"));

            }
            break;
            case R.id.screen_on: {
                if (PersonPre.isKeepScreenOn()) {
                    PersonPre.saveKeepScreenOn(false);
                    screenOn.setSelected(false);
                } else {
                    PersonPre.saveKeepScreenOn(true);
                    screenOn.setSelected(true);
                }
                // The "screen" event lets the reader apply or release keep-screen-on without being
                // recreated.
                EventBus.getDefault().post(new MessageEvent("screen"));
            }

            break;
            case R.id.bible_note_visible: {
                if (PersonPre.getHomeNoteShow()) {
                    PersonPre.saveHomeNoteShow(false);
                    bibleNoteVisible.setSelected(false);
                } else {
                    PersonPre.saveHomeNoteShow(true);
                    bibleNoteVisible.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("note"));
            }
            break;
            case R.id.idea_list_show: {
                if (PersonPre.isIdeaScroll()) {
                    PersonPre.saveIdeaScroll(false);
                    ideaListShow.setSelected(false);
                } else {
                    PersonPre.saveIdeaScroll(true);
                    ideaListShow.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("idea_scroll"));
            }
            break;
            // Turning the daily word off needs confirmation: cancel only dismisses the dialog, so
            // the value and the icon stay on. Turning it on happens at once and posts no event.
            case R.id.daily_word_visible: {
                if (PersonPre.getDailyWordShow()) {
                    DialogHelper
                            .showEasyDialog(HighSettingActivity.this,
                                    getString(R.string.daily_show_notice),
                                    getString(R.string.cancel),
                                    getString(R.string.confirm),
                                    (dialog, which) -> dialog.dismiss(),
                                    (dialog, which) -> {
                                        PersonPre.saveDailyWordShow(false);
                                        dailyWordVisible.setSelected(false);
                                        // Only the off path posts "daily_share_show_close";
                                        // listeners are not told when the option is turned back
                                        // on.
                                        EventBus.getDefault().post(new MessageEvent("daily_share_show_close"));
                                        dialog.dismiss();
                                    }
                            );
                } else {
                    PersonPre.saveDailyWordShow(true);
                    dailyWordVisible.setSelected(true);
                }

            }
            break;
            case R.id.verse_num_visible: {
                if (PersonPre.getIsVerseNumShow()) {
                    PersonPre.saveIsVerseNumShow(false);
                    verseNumVisible.setSelected(false);
                } else {
                    PersonPre.saveIsVerseNumShow(true);
                    verseNumVisible.setSelected(true);
                }
                // Uses its own "verse_change" key instead of "note", so only listeners for that
                // key react to verse-number visibility.
                EventBus.getDefault().post(new MessageEvent("verse_change"));

            }
            break;
            case R.id.verse_title_visible: {
                if (PersonPre.getShowVerseTitle()) {
                    PersonPre.saveShowVerseTitle(false);
                    verseTitleVisible.setSelected(false);
                } else {
                    PersonPre.saveShowVerseTitle(true);
                    verseTitleVisible.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("note"));

            }
            break;
            // The into-next row's visibility follows card mode right away, the same rule
            // initWidget applies at startup.
            case R.id.date_mode: {
                if (PersonPre.getCardMode()) {
                    dateMode.setSelected(false);
                    PersonPre.saveCardMode(false);
                    intoNext.setVisibility(View.GONE);
                } else {
                    dateMode.setSelected(true);
                    PersonPre.saveCardMode(true);
                    intoNext.setVisibility(View.VISIBLE);

                }
                EventBus.getDefault().post(new MessageEvent("date"));

            }
            break;
            // Saved without an event, so this value takes effect only where it is next read.
            case R.id.date_into_next: {
                if (PersonPre.getCardToNext()) {
                    dateIntoNext.setSelected(false);
                    PersonPre.saveCardToNext(false);
                } else {
                    dateIntoNext.setSelected(true);
                    PersonPre.saveCardToNext(true);
                }
            }
            break;
            case R.id.intro_show: {
                FirebaseUtils firebaseUtils = new FirebaseUtils(this);
                if (PersonPre.getIntroVisible()) {
                    PersonPre.saveIntroVisibleIn(false);
                    introShow.setSelected(false);
                    firebaseUtils.getBundle().putString("target", "2");
                } else {
                    PersonPre.saveIntroVisibleIn(true);
                    introShow.setSelected(true);
                    firebaseUtils.getBundle().putString("target", "1");

                }
                firebaseUtils.doLogEvent("event_read_set_adv_infos");
                EventBus.getDefault().post(new MessageEvent("intro_visible_change"));

            }
            break;
            // Only the disable path posts "scroll_max_close"; enabling posts nothing and relies on
            // the stored value being read later.
            case R.id.move_to_max: {
                FirebaseUtils firebaseUtils = new FirebaseUtils(this);
                if (PersonPre.getScrollMax()) {
                    moveToMax.setSelected(false);
                    PersonPre.saveScrollMax(false);
                    EventBus.getDefault().post(new MessageEvent("scroll_max_close"));
                    firebaseUtils.getBundle().putString("target", "2");
                } else {
                    moveToMax.setSelected(true);
                    PersonPre.saveScrollMax(true);

                    firebaseUtils.getBundle().putString("target", "1");
                }
                firebaseUtils.doLogEvent("event_read_set_adv_full");

            }
            break;
            case R.id.bible_history_show: {
                if (PersonPre.getShowTranslate()) {
                    PersonPre.saveShowTranslate(false);
                    bibleHistoryShow.setSelected(false);
                } else {
                    PersonPre.saveShowTranslate(true);
                    bibleHistoryShow.setSelected(true);
                }
                EventBus.getDefault().post(new MessageEvent("trans_show"));

            }
            break;
            // Copy style is edited on a separate screen; this case only opens it and logs a page
            // event.
            case R.id.copy_style_choose: {
                startActivityClass(CopyStyleActivity.class);
                new FirebaseUtils(this).doLogEvent("page_read_set_adv_copy");
            }
            break;
            // Turning idea display on or off also shows or hides the idea-list sub-option, keeping
            // it usable only while ideas are shown.
            case R.id.show_idea: {
                FirebaseUtils firebaseUtils = new FirebaseUtils(this);
                if (PersonPre.isIdeaShow()) {
                    PersonPre.saveIdeaShow(false);
                    showIdea.setSelected(false);
                    ideaListContainer.setVisibility(View.GONE);
                    firebaseUtils.getBundle().putString("target", "2");
                } else {
                    PersonPre.saveIdeaShow(true);
                    showIdea.setSelected(true);
                    ideaListContainer.setVisibility(View.VISIBLE);
                    firebaseUtils.getBundle().putString("target", "1");

                }
                firebaseUtils.doLogEvent("event_read_set_adv_through");
                EventBus.getDefault().post(new MessageEvent("idea_show"));
            }
            break;
            // The popup is anchored to the bottom of the window; the choice it saves is handled in
            // initGodPop's listener.
            case R.id.god_change: {
                functionPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
            break;
            case R.id.verse_next: {
                // Turning read mode off happens at once and sets the inverted icon to selected;
                // turning it on goes through the dialog below.
                if (PersonPre.getReadMode()) {
                    verseNext.setSelected(true);
                    PersonPre.saveReadMode(false);
                    EventBus.getDefault().post(new MessageEvent("note"));
                } else {
                    // Only the confirm callback saves read mode. Closing the dialog any other way
                    // leaves the stored value and the icon unchanged.
                    DialogHelper
                            .showEasyDialog(HighSettingActivity.this,
                                    getString(R.string.open_line_notice),
                                    (dialog, which) -> {
                                        verseNext.setSelected(false);
                                        PersonPre.saveReadMode(true);
                                        // Passed from the dialog's confirm callback, after read mode is saved.
                                        EventBus.getDefault().post(new MessageEvent("note"));
                                    }
                            );
                }

            }
            break;
            case R.id.img_press_to_search: {
                FirebaseUtils firebaseUtils = new FirebaseUtils(this);
                if (PersonPre.getPressToSearch()) {
                    pressToSearchImage.setSelected(false);
                    PersonPre.savePressToSearch(false);
                    firebaseUtils.getBundle().putString("target", "2");
                } else {
                    pressToSearchImage.setSelected(true);
                    PersonPre.savePressToSearch(true);
                    firebaseUtils.getBundle().putString("target", "1");

                }
                firebaseUtils.doLogEvent("event_read_set_adv_press");
            }
            break;
            case R.id.img_verse_img: {
                // Turning verse images off happens at once and logs target "2"; turning them on
                // shows an explanation dialog first.
                if (PersonPre.getVerseImg()) {
                    verseImgImage.setSelected(false);
                    PersonPre.saveVerseImg(false);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(this);
                    firebaseUtils.getBundle().putString("target", "2");
                    firebaseUtils.doLogEvent("event_read_set_adv_commimg");
                } else {
                    String content = getString(R.string.verse_img_msg);
                    SpannableStringBuilder builder = new SpannableStringBuilder(content);
                    // The true flag makes 16 a size in dp, and both spans cover the whole message.
                    AbsoluteSizeSpan span = new AbsoluteSizeSpan(16, true);
                    builder.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The text color comes from the dark-mode setting so the message stays
                    // readable on either dialog theme.
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(HighSettingActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    builder.setSpan(colorSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // ImageSpan needs drawable bounds; here they are set to the icon's intrinsic
                    // size.
                    Drawable d = getResources().getDrawable(R.mipmap.home_annotate);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    // replace the "{Image}" placeholder with the annotate icon
                    ImageSpan span2 = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    // The message resource must contain "{Image}"; its 7 characters are covered by
                    // the span. For example, in "Tap {Image} here" the token starts at 4, so the
                    // span runs from 4 to 11.
                    builder.setSpan(span2, content.indexOf("{Image}"), content.indexOf("{Image}") + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Only confirming turns the option on and logs target "1"; dismissing saves
                    // nothing.
                    DialogHelper.showEasyDialog(HighSettingActivity.this, builder,
                            (dialog, which) -> {
                                verseImgImage.setSelected(true);
                                PersonPre.saveVerseImg(true);
                                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                                firebaseUtils.getBundle().putString("target", "1");

                                firebaseUtils.doLogEvent("event_read_set_adv_commimg");
                            }
                    );

                }

            }
            break;
            case R.id.img_verse_underlink: {
                // Turning underlinks off asks whether underlined verses stay clickable. The first
                // button keeps clicks allowed, the second disables them, and both turn the
                // underline off. The third button does nothing, so the switch stays on.
                if (PersonPre.getVerseUnderlink()) {
                    DialogHelper.showMoreDialog(HighSettingActivity.this, getString(R.string.verse_underlink_msg),
                            getString(R.string.allow_click),
                            getString(R.string.dont_allow_clicks),
                            getString(R.string.cancel),
                            (dialog, which) -> {
                                PersonPre.saveVerseUnderlinkClick(true);
                                verseUnderlinkImage.setSelected(false);
                                PersonPre.saveVerseUnderlink(false);
                            }, (dialog, which) -> {
                                PersonPre.saveVerseUnderlinkClick(false);
                                verseUnderlinkImage.setSelected(false);
                                PersonPre.saveVerseUnderlink(false);

                            }, (dialog, which) -> {
                            });

                } else {
                    // Turning underlinks on also re-enables clicking, whatever was chosen when
                    // they were last turned off.
                    verseUnderlinkImage.setSelected(true);
                    PersonPre.saveVerseUnderlink(true);
                    PersonPre.saveVerseUnderlinkClick(true);
                }
            }
            break;

        }
    }

    /**
     * Builds the three-choice popup for converting the divine name; the position of each label (0,
     * 1 or 2) is the value saved, so the label order must match what readers of getChangeGod
     * expect.
     */
    public final void initGodPop() {
        List<String> godPop = new ArrayList<>();
        godPop.add("不转换");
        godPop.add("将 神转换为上帝");
        godPop.add("将上帝转换为 神");
        functionPop = new CommonFunctionPop(HighSettingActivity.this, godPop);
        // Highlights the saved index so the popup opens on the current choice.
        functionPop.setSelectPosition(PersonPre.getChangeGod());
        functionPop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Saves the chosen index, tells screens to re-render via "note", then closes the
                // popup.
                PersonPre.saveChangeGod(position);
                EventBus.getDefault().post(new MessageEvent("note"));

                functionPop.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Posts "color" only when request code 1007 comes back with result code 2008; any other
        // result is ignored here after the base class has handled it.
        if (requestCode == 1007) {
            if (resultCode == 2008) {
                EventBus.getDefault().post(new MessageEvent("color"));
            }
        }
    }
}
