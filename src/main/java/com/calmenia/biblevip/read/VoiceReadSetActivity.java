/*
 * Lets the user adjust voice reading options (follow style, loop range, theme, speed, floating
 * control, auto-advance and which voice reads) and reports each change through EventBus
 * MessageEvents, mostly tagged "voice_set_change" or "voice_set_over", while saving settings
 * through PersonPre. The start method passes the mode flag and the current voice as extras.
 * initWidget reads them, loads the cached voice list from a JSON file, filters it to the current
 * voice's tid and appends two alto entries when the ISO qualifies. It then fills three option
 * grids and builds the speed and voice popups. The altoMode flag decides which preferences, loop
 * labels and voice actions apply throughout. Returns from other screens arrive in onActivityResult
 * under request codes 12, 1007 and 1078, and rotation rebuilds the voice popup with a new height
 * cap.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.home.activity.ReadSettingActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.read.adapter.VoiceSetGirdAdapter;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.biblevip.voice.StarrSkyTools;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_voice_read_set)
@SuppressLint("NonConstantResourceId")
public class VoiceReadSetActivity extends BaseTranslateActivity {
    @ViewInject(R.id.follow_grid)
    public GridView followGrid;

    @ViewInject(R.id.loop_grid)
    public GridView loopGrid;

    @ViewInject(R.id.them_grid)
    public GridView themeGrid;

    @ViewInject(R.id.voice_next)
    public FrameLayout voiceNextLayout;

    @ViewInject(R.id.show_set)
    public ImageView showSetButton;

    @ViewInject(R.id.all_float_show)
    public FrameLayout floatShowLayout;

    @ViewInject(R.id.voice_into_next)
    public ImageView intoNextButton;

    @ViewInject(R.id.voice_speed)
    public TextView speedText;

    @ViewInject(R.id.voice_copyright)
    public TextView copyrightText;

    /**
     * True selects text-to-speech reading, where speed, loop and default voice come from the alto
     * preferences and the label shows the tts_read string; false selects person reading. Set from
     * the intent extra and cleared by the person_read button.
     */
    public boolean altoMode = false;

    public int readMode = 0;

    /**
     * Extra keys shared by start and initWidget; renaming one side alone would make initWidget
     * fall back to its defaults or a null voice.
     */
    public static String extraAiKey = "extraAi";
    public static String extraAiModeKey = "extraAiMode";
    public static String extraDataKey = "extraData";
    /**
     * All four loop labels in grid order; person mode shows only indices 1 to 3, so the same grid
     * position means a different loop in each mode.
     */
    public List<String> loopNames;
    public VoiceListItemDto selectedVoice;
    public ReadSpeedPopWindows speedPopup;
    public Gson gson;
    /**
     * Voices shown in the voice popup after filtering, possibly padded with one blank item and
     * followed by two alto entries with sorts 0 and 1.
     */
    public List<VoiceListItemDto> voiceList;
    public PopupWindows voiceListPopup;
    /**
     * Height cap for the voice grid, recomputed on rotation.
     */
    public int popupMaxHeight;
    public VoiceSetGirdAdapter followAdapter;
    public VoiceSetDialogAdapter voiceDialogAdapter;
    public VoiceSetGirdAdapter loopAdapter;
    public VoiceSetGirdAdapter themeAdapter;

    /**
     * The DTO goes in as a Serializable extra, which is how initWidget reads it back with
     * getSerializableExtra.
     */
    public static void  start(Context context,boolean altoMode,int mode, VoiceListItemDto voiceListItemDto){
        Intent intent = new Intent(context,VoiceReadSetActivity.class);
        intent.putExtra(extraAiKey,altoMode);
        intent.putExtra(extraAiModeKey,mode);
        intent.putExtra(extraDataKey,voiceListItemDto);
        context.startActivity(intent);
    }

    /**
     * One handler bound by xUtils to nine view ids; back and the bottom area both close the screen
     * without posting anything.
     */
    @Event({R.id.activity_back, R.id.person_read, R.id.read_set, R.id.show_set, R.id.voice_type, R.id.voice_speed, R.id.voice_speed_frame, R.id.voice_into_next, R.id.bottom})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
            case R.id.bottom:
                finish();
                break;
            case R.id.person_read:
                // Only leaving alto mode does anything; tapping person_read while already in
                // person mode is ignored.
                if (!altoMode) {
                    return;
                }
                altoMode = false;
                // With altoMode now false this posts play_type 1 and closes the screen.
                finishWithPlayType();
                break;
            case R.id.voice_speed:
            case R.id.voice_speed_frame:
                speedPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.voice_into_next:
                // Flips the saved auto-advance flag and mirrors it on the button's selected state.
                if (PersonPre.getVoiceToNext()) {
                    PersonPre.saveVoiceToNext(false);
                    intoNextButton.setSelected(false);
                } else {
                    PersonPre.saveVoiceToNext(true);
                    intoNextButton.setSelected(true);
                }
                break;
            case R.id.voice_type:
                // Checks only the adapter's first item, which is the alto entry when filtering
                // kept no voices and the alto entries were appended; if AiSpeakUtil reports the
                // engine unusable, a dialog offering the system TTS settings replaces the voice
                // popup.
                VoiceListItemDto selectedVoice = voiceDialogAdapter.getItemSafe(0);
                if (selectedVoice != null && getString(R.string.alto_play).equals(selectedVoice.getAname()) && !AiSpeakUtil.aiCanUse()) {
                    DialogHelper.showEasyDialog(VoiceReadSetActivity.this,getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                            startActivity(intent);
                        }
                    });
                    return;
                }
                voiceListPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.show_set:
                // Turning the float off needs no check and posts close_float; turning it on
                // requires overlay permission, otherwise the permission dialog starts a flow that
                // ends in onActivityResult case 12.
                if (PersonPre.getVoiceShowOutside()) {
                    PersonPre.saveVoiceShowOutside(false);
                    EventBus.getDefault().post(new MessageEvent("voice_frag_change", "close_float"));
                    showSetButton.setSelected(false);
                } else {
                    if (PermissionUtil.hasPermissionOnActivityResult(VoiceReadSetActivity.this)) {
                        PersonPre.saveVoiceShowOutside(true);
                        showSetButton.setSelected(true);
                        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "show_float"));
                    } else {
                        showOverlayPermissionDialog();
                    }
                }
                break;
            case R.id.read_set:
                // Request code 1007 makes onActivityResult refresh grids, icons and both popups
                // when the reading settings screen returns.
                startActivityResult(ReadSettingActivity.class, 1007);
                break;
        }
    }

    public final String getTtsReadLabel() {
        return getString(R.string.tts_read);
    }

    /**
     * Keeps items with the same tid as selectedVoice and a shows value of 0, but only when
     * selectedVoice has a nonzero hasPeo; otherwise the list is empty and the no-audio tip appears
     * later. Sorting uses VoiceListItemDto's own ordering, so that type must be Comparable. A null
     * allVoices throws, which initWidget catches.
     */
    public final List<VoiceListItemDto> filterVoices(List<VoiceListItemDto> allVoices) {
        List<VoiceListItemDto> voices = new ArrayList<>();
        for (VoiceListItemDto item : allVoices) {
            if (selectedVoice.getTid().equals(item.getTid())) {
                if (selectedVoice.getHasPeo() != 0 && item.getShows() == 0) {
                    voices.add(item);
                }
            }
        }
        Log.e("com.biblevip.tag", "getBibleVoice: " + gson.toJson(voices));
        Collections.sort(voices);
        return voices;
    }

    // Maps the stored loop setting to its position in the loop grid
    public final int getLoopIndex() {
        // Alto mode stores 0, 1 or 2 as-is, and any other value, such as the -1 written for the
        // last cell, lands on index 3. Person mode stores 1 and 2 for its first two cells and -1
        // for the third, so 1 maps to 0, 2 to 1 and anything else to 2. This must stay the inverse
        // of the save logic in the loop grid listener.
        if (altoMode) {
            switch (PersonPre.getAltoReadLoop()) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                default:
                    return 3;
            }
        } else {
            switch (PersonPre.getPersonReadLoop()) {
                case 1:
                    return 0;
                case 2:
                    return 1;
                default:
                    return 2;
            }
        }
    }

    /**
     * Held in a field so the button listeners built inside showOverlayPermissionDialog can dismiss
     * it; each call replaces it with a new dialog.
     */
    public AlertDialog alertDialog;

    public final void showOverlayPermissionDialog() {
        alertDialog = new AlertDialog.Builder(VoiceReadSetActivity.this, R.style.voice_dialog).create();
        alertDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(VoiceReadSetActivity.this).inflate(R.layout.dialog_voice_open_notice, null);
        SkinManager.getInstance().injectSkin(view);
        alertDialog.setView(view);
        // The not_warn option of the shared layout is hidden on this screen.
        view.findViewById(R.id.not_warn).setVisibility(View.GONE);
        view.findViewById(R.id.not_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining stores the current day stamp and leaves the float setting off.
                PersonPre.saveVoiceShowDate(DateStampUtils.absDayTime());
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system overlay permission page for this package; request code 12
                // re-checks permission on return and turns the float on only if it was granted.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 12);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds a fresh popup on each call, seeded with the current mode's saved speed. A change is
     * saved per mode, alto through PersonPre and person through StarrSkyTools, then the speed
     * label is refreshed and a speed event is posted.
     */
    public final void setupSpeedPopup() {
        speedPopup = new ReadSpeedPopWindows(VoiceReadSetActivity.this);
        if (altoMode) {
            speedPopup.setSpeed(PersonPre.getAltoSpeed());
        } else {
            speedPopup.setSpeed(PersonPre.getPersonSpeed());
        }
        speedPopup.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                if (altoMode) {
                    PersonPre.saveAltoSpeed(speed);
                    speedText.setText(NumSetUtils.speedText(speed));
                } else {
                    StarrSkyTools.savePersonSpeed(speed);
                    speedText.setText(NumSetUtils.speedText(speed));
                }
                EventBus.getDefault().post(new MessageEvent("voice_set_change", "speed"));
            }
        });
    }

    public final void refreshSpeedAndLabels() {
        if (!altoMode) {
            speedText.setText(NumSetUtils.speedText(PersonPre.getPersonSpeed()));
            copyrightText.setText(selectedVoice.getAnamem());
        } else {
            speedText.setText(NumSetUtils.speedText(PersonPre.getAltoSpeed()));
            copyrightText.setText(getTtsReadLabel());
        }
        loopAdapter.setList(altoMode ? loopNames : loopNames.subList(1, 4));
    }

    /**
     * Resets the loop labels for the current mode, then posts play_type 0 for alto or 1 for person
     * before closing.
     */
    public final void finishWithPlayType() {
        loopAdapter.setList(altoMode ? loopNames : loopNames.subList(1, 4));
        EventBus.getDefault().post(new MessageEvent("voice_set_change", "play_type", altoMode ? 0 : 1));
        finish();
    }

    /**
     * Rebuilds the voice popup from voiceList; called from initWidget, after returning from
     * reading settings and on rotation.
     */
    public final void setupVoiceListPopup() {
        voiceListPopup = new PopupWindows(VoiceReadSetActivity.this);
        View voiceView = voiceListPopup.initPopupWindow(R.layout.pop_contrast_choose_voice);
        SkinManager.getInstance().injectSkin(voiceView);
        StickyGridHeadersGridView stickyGridHeadersGridView = voiceView.findViewById(R.id.voice_list);
        TextView confirmButton = voiceView.findViewById(R.id.confirm_button);
        confirmButton.setTextColor(ContextCompat.getColor(this,PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
        confirmButton.setVisibility(View.GONE);
        voiceDialogAdapter = new VoiceSetDialogAdapter(VoiceReadSetActivity.this);
        stickyGridHeadersGridView.setAdapter(voiceDialogAdapter);
        stickyGridHeadersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Blank-name items are the padding entry added in initWidget, so taps on them do
                // nothing.
                if (TextUtils.isEmpty(voiceDialogAdapter.getItemSafe(position).getAname())) {
                    return;
                }
                // Same TTS availability guard as the voice_type button, applied to whichever alto
                // entry was tapped.
                if (getString(R.string.alto_play).equals(voiceDialogAdapter.getItemSafe(position).getAname()) && !AiSpeakUtil.aiCanUse()) {
                    DialogHelper.showEasyDialog(VoiceReadSetActivity.this,getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                            startActivity(intent);
                        }
                    });
                    return;
                }
                // Selection is set before the branches because each one reads the chosen voice
                // back through getSelectedVoice.
                voiceDialogAdapter.setSelectedIndex(position); 
                if (altoMode) {
                    if (voiceDialogAdapter.getSelectedVoice().getAname().equals(getString(R.string.alto_play))) {
                        // The alto entry with sorts 0 is the TTS reading choice itself; in alto
                        // mode it is already active, so the popup just closes.
                        if (voiceDialogAdapter.getSelectedVoice().getSorts() == 0) {
                            voiceListPopup.dismiss();
                            return;
                        } else {
                            // The sorts 1 alto entry opens system TTS settings instead of choosing
                            // a voice. Selection moves back to position - 1, the sorts 0 entry
                            // appended just before it, and request code 1078 reports the outcome
                            // when the user returns.
                            voiceDialogAdapter.setSelectedIndex(position - 1);
                            startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                            voiceListPopup.dismiss();
                            return;
                        }
                    } else {
                        // In alto mode, tapping the voice the caller passed in switches to person
                        // reading with play_type 1, and any other voice is sent whole as JSON
                        // under voice_set_over.
                        if (voiceDialogAdapter.getSelectedVoice().getId().equals(selectedVoice.getId())) {
                            EventBus.getDefault().post(new MessageEvent("voice_set_change", "play_type", 1));
                        } else {
                            EventBus.getDefault().post(new MessageEvent("voice_set_over", gson.toJson(voiceDialogAdapter.getSelectedVoice())));
                        }
                    }
                } else {
                    if (voiceDialogAdapter.getSelectedVoice().getAname().equals(getString(R.string.alto_play))) {
                        if (voiceDialogAdapter.getSelectedVoice().getSorts() == 0) {
                            // From person mode the sorts 0 entry switches to TTS reading with
                            // play_type 0.
                            EventBus.getDefault().post(new MessageEvent("voice_set_change", "play_type", 0));
                        } else {
                            voiceDialogAdapter.setSelectedIndex(position - 1);
                            startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                            voiceListPopup.dismiss();
                            return;
                        }
                    } else {
                        // Tapping the current voice again in person mode closes the popup without
                        // finishing the screen.
                        if (voiceDialogAdapter.getSelectedVoice().getId().equals(selectedVoice.getId())) {
                            voiceListPopup.dismiss();
                            return;
                        }
                        VoiceListItemDto selectedVoice = voiceDialogAdapter.getSelectedVoice();
                        EventBus.getDefault().post(new MessageEvent("voice_set_over", gson.toJson(selectedVoice)));
                    }
                }
                // Every branch that reaches here has posted an event, so the screen closes and
                // leaves the reaction to the receivers.
                voiceListPopup.dismiss();
                finish();
            }
        });
        // With no voices the tip is shown and the method returns before filling the adapter,
        // setting the default selection or sizing the grid.
        if (voiceList.isEmpty()) {
            showTipsText(getString(R.string.this_bible_has_no_audio));
            return;
        }
        voiceDialogAdapter.setItems(voiceList);
        if (altoMode) {
            // Alto mode selects by the saved alto read type; person mode selects the entry
            // matching the passed voice's aid.
            voiceDialogAdapter.selectDefaultVoice(PersonPre.getAltoReadType());
        } else {
            voiceDialogAdapter.selectVoiceById(selectedVoice.getAid());
        }
        // Heights assume rows of two. With more than two items and an alto entry last, the grid
        // gets size/2 rows of 70dp plus 60dp, capped at popupMaxHeight; six items give 3 × 70 + 60
        // = 270dp. Exactly two items ending in alto get a fixed 170dp, and every other list gets
        // 120dp.
        if (voiceList.size() > 2 && voiceList.get(voiceList.size() - 1).getAname().equals(getString(R.string.alto_play))) {
            int height = voiceList.size() / 2 * DensityUtil.dip2px(70) + DensityUtil.dip2px(60);
            height = Math.min(height, popupMaxHeight);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            stickyGridHeadersGridView.setLayoutParams(layoutParams);
        }else if (voiceList.size() ==2 && voiceList.get(voiceList.size() - 1).getAname().equals(getString(R.string.alto_play))) {
            int height = DensityUtil.dip2px(170);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            stickyGridHeadersGridView.setLayoutParams(layoutParams);
        }else {
            int height = DensityUtil.dip2px(120);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            stickyGridHeadersGridView.setLayoutParams(layoutParams);
        }
        voiceView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceListPopup.dismiss();
            }
        });
    }

    /**
     * Setup order matters: the extras come first because filtering and labels read selectedVoice,
     * voiceList and popupMaxHeight must be set before setupVoiceListPopup, and the grid adapters
     * and loopNames must exist before refreshSpeedAndLabels.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson =  new Gson();
        altoMode = getIntent().getBooleanExtra(extraAiKey,false);
        readMode = getIntent().getIntExtra(extraAiModeKey,0);
        selectedVoice = (VoiceListItemDto)getIntent().getSerializableExtra(extraDataKey);

        // Landscape caps the popup at three fifths of the shorter screen side and portrait at
        // three quarters of the longer side, with integer division first: for a 1080 by 2340
        // screen that is 1080 / 5 × 3 = 648 or 2340 / 4 × 3 = 1755.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupMaxHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            popupMaxHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        followAdapter = new VoiceSetGirdAdapter(VoiceReadSetActivity.this);
        loopAdapter = new VoiceSetGirdAdapter(VoiceReadSetActivity.this);
        themeAdapter = new VoiceSetGirdAdapter(VoiceReadSetActivity.this);
        followGrid.setAdapter(followAdapter);
        loopGrid.setAdapter(loopAdapter);
        themeGrid.setAdapter(themeAdapter);
        voiceList = new ArrayList<>();
        // A saved float preference is cleared when overlay permission has been lost, so the switch
        // never shows on without it.
        if (PermissionUtil.hasPermissionOnActivityResult(VoiceReadSetActivity.this)) {
            showSetButton.setSelected(PersonPre.getVoiceShowOutside());
        } else {
            PersonPre.saveVoiceShowOutside(false);
            showSetButton.setSelected(false);
        }
        // Below API 23 the floating option row is hidden entirely.
        if (Build.VERSION.SDK_INT < 23) {
            floatShowLayout.setVisibility(View.GONE);
        }
        // Any failure while reading or parsing the cached file is caught and adds nothing, so
        // voiceList stays empty and the no-audio tip shows later.
        String readString = FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/voice_data_save.json"));
        try {
            voiceList.addAll(filterVoices(Arrays.asList(gson.fromJson(readString, VoiceListItemDto[].class))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For a qualifying ISO with shows 0, an odd count is padded with one blank item so the two
        // alto entries share a row: three voices become four, then six. The entry with sorts 0
        // picks TTS reading and the one with sorts 1 opens TTS settings.
        if (JudgeUtils.isInIso(selectedVoice.getIso()) && selectedVoice.getShows() == 0) {
            if (voiceList.size() % 2 == 1) {
                voiceList.add(new VoiceListItemDto());
            }
            for (int i = 0; i < 2; i++) {
                VoiceListItemDto ai = new VoiceListItemDto();
                ai.setSorts(i);
                ai.setAname(getString(R.string.alto_play));
                voiceList.add(ai);
            }
        }
        // Label order fixes grid positions: follow position 1 and theme position 1 save true.
        String[] followNames = new String[]{getString(R.string.up_down_follow), getString(R.string.point_follow)};
        loopNames = new ArrayList<>(Arrays.asList(getString(R.string.single_verse_loop), getString(R.string.chapter_loop), getString(R.string.book_loop), getString(R.string.bible_loop)));
        String[] filterNames = new String[]{getString(R.string.simple_theme), getString(R.string.filter_theme)};
        followAdapter.setList(Arrays.asList(followNames));
        themeAdapter.setList(Arrays.asList(filterNames));  
        // Dark mode uses the fixed switch icon; otherwise the icon is looked up by name from the
        // style color.
        showSetButton.setImageResource(PersonPre.getDark() ? R.drawable.voice_switch_icon : UIUtils.getResId(this, "set_switch_" + PersonPre.getStyleColor())); 
        intoNextButton.setImageResource(!PersonPre.getDark() ? UIUtils.getResId(this, "set_switch_" + PersonPre.getStyleColor()) : R.drawable.voice_switch_icon);
        followAdapter.setSelectedPosition(PersonPre.getReadVoiceMode() ? 1 : 0); 
        loopAdapter.setSelectedPosition(getLoopIndex()); 
        themeAdapter.setSelectedPosition(PersonPre.getReadStyleBack() ? 1 : 0);

        followGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonPre.saveReadVoiceMode(position == 1);
                followAdapter.setSelectedPosition(position);
                EventBus.getDefault().post(new MessageEvent("voice_set_change", "follow"));
            }
        });
        loopGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The event carries the loop value stored before this tap, because it is read
                // before the save. Alto mode stores the position, with the last cell as -1; person
                // mode stores position + 1, with the last cell as -1, so tapping the second person
                // cell stores 2.
                int mode;
                int loopMode;
                if (altoMode) {
                    mode = PersonPre.getAltoReadLoop();
                    PersonPre.saveAltoReadLoop(position == 3 ? -1 : position);
                } else {
                    mode = PersonPre.getPersonReadLoop();
                    loopMode = (position == 2) ? -1 : position + 1;
                    PersonPre.savePersonReadLoop(loopMode);
                }
                loopAdapter.setSelectedPosition(position);
                EventBus.getDefault().post(new MessageEvent("voice_set_change", "loop", mode));
            }
        });
        themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonPre.saveReadStyleBack(position == 1);
                themeAdapter.setSelectedPosition(position);
                EventBus.getDefault().post(new MessageEvent("voice_set_change", "filter"));
            }
        });
        refreshSpeedAndLabels();
        // The auto-advance row appears only for a signed-in user in card mode.
        if (!TextUtils.isEmpty(PersonPre.getUserID())&&PersonPre.getCardMode()) {
            voiceNextLayout.setVisibility(View.VISIBLE);
            intoNextButton.setSelected(PersonPre.getVoiceToNext());
        } else {
            voiceNextLayout.setVisibility(View.GONE);
        }
        // Popups come last because they read the mode, the speeds, voiceList and popupMaxHeight
        // set above.
        setupSpeedPopup();
        setupVoiceListPopup();
    }

    /**
     * Request 12 returns from overlay permission settings, 1007 from the reading settings screen
     * and 1078 from system TTS settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                if (PermissionUtil.hasPermissionOnActivityResult(VoiceReadSetActivity.this)) {
                    PersonPre.saveVoiceShowOutside(true);
                    showSetButton.setSelected(true);
                    EventBus.getDefault().post(new MessageEvent("voice_frag_change", "show_float"));
                } else {
                    showTipsText(getString(R.string.permission_open_fail));
                }
                break;
            case 1007:
                // Grids are redrawn and icons and popups rebuilt so appearance settings changed on
                // the settings screen take effect here; a color change is then posted.
                followAdapter.notifyDataSetChanged();
                loopAdapter.notifyDataSetChanged();
                themeAdapter.notifyDataSetChanged();

                showSetButton.setImageResource(PersonPre.getDark() ? R.drawable.voice_switch_icon : UIUtils.getResId(this, "set_switch_" + PersonPre.getStyleColor()));
                intoNextButton.setImageResource(!PersonPre.getDark() ? UIUtils.getResId(this, "set_switch_" + PersonPre.getStyleColor()) : R.drawable.voice_switch_icon);

                setupSpeedPopup();
                setupVoiceListPopup();

                EventBus.getDefault().post(new MessageEvent("voice_set_change", "color"));
                break;
            case 1078:
                // Back from TTS settings, alto mode asks the receivers to reload the voice mode
                // while person mode switches to TTS playback, and the screen closes either way.
                if(altoMode){
                    EventBus.getDefault().post(new MessageEvent("voice_set_change", "voice_mode"));
                }else{
                    EventBus.getDefault().post(new MessageEvent("voice_set_change", "play_type", 0));
                }
                finish();
                break;
        }
    }

    /**
     * The popup is dismissed and rebuilt so its grid height uses the cap for the new orientation,
     * computed with the same formulas as initWidget.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        voiceListPopup.dismiss();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupMaxHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            popupMaxHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        setupVoiceListPopup();
    }

}
