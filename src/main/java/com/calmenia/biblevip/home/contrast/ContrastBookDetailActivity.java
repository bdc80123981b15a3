/*
 * Shows the details of one Bible version and lets the user change how that version is used: add it
 * to or remove it from a saved comparison list, pick a reading voice and speed, pick a text color,
 * pick a typeface, and download a newer copy. initWidget reads the launch extras and a cached
 * voice list, then fills the page and builds the voice and speed popups that drive each other. The
 * voice and speed are kept in voiceId as "aid%speed", and changes to the list, voice, speed or
 * color set the changed flag. When the flag is set, leaving the page returns voiceId, colorId and
 * the version id as a RESULT_OK result.
 */
package com.calmenia.biblevip.home.contrast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.resource.TypefaceActivity;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.dto.VerseVoiceDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_contrast_detail)
@SuppressLint("NonConstantResourceId")
public class ContrastBookDetailActivity extends BaseBibleActivity {

    /**
     * start() stores the launch values under these keys and initWidget reads them back under the
     * same keys.
     */
    public static String EXTRA_BIBLE_ID = "extraBibleId";
    public static String EXTRA_OLD_ITEM = "extraOldItem";
    public static String EXTRA_VOICE = "extraVoice";
    public static String EXTRA_COLOR = "extraColor";

    @ViewInject(R.id.introduce_text)
    public TextView introduceText;
    @ViewInject(R.id.bible_copyright)
    public TextView bibleCopyright;
    @ViewInject(R.id.top_title)
    public TextView topTitle;
    @ViewInject(R.id.copyright_title)
    public TextView copyrightTitle;
    @ViewInject(R.id.bible_warn_text)
    public TextView bibleWarnText;
    @ViewInject(R.id.bible_update)
    public TextView bibleUpdate;
    @ViewInject(R.id.join_contrast)
    public TextView joinContrast;
    @ViewInject(R.id.voice_set)
    public TextView voiceSet;
    @ViewInject(R.id.color_set)
    public TextView colorSet;

    @ViewInject(R.id.data_container)
    public LinearLayout dataContainer;
    @ViewInject(R.id.data_provider)
    public TextView dataProvider;
    @ViewInject(R.id.img_more)
    public ImageView imgMore;

    @ViewInject(R.id.layout_font)
    public LinearLayout layoutFont;
    @ViewInject(R.id.tv_style)
    public TextView tvStyle;
    @ViewInject(R.id.img_style)
    public ImageView imgStyle;

    public Gson gson;
    public BibleV2ItemDto bible;
    public BibleV2ItemDto oldItem;
    /**
     * Holds a copy of the saved comparison list; a LinkedHashSet keeps the saved order and drops
     * duplicate ids, and the whole set is written back on each toggle.
     */
    public Set<String> contrastIds;
    /**
     * voiceId has the form "aid%speed", for example "5%2" for aid 5 at speed 2; colorId is either
     * an index into NumSetUtils.contrastTextColor() or "colorInt_rest", where only the part before
     * the first underscore is used.
     */
    public String voiceId, colorId;
    /**
     * verseVoices is the ordered list given to the voice popup, including padding and alto rows;
     * verseVoiceMap indexes only the real voices by aid, and a later duplicate aid overwrites an
     * earlier one.
     */
    public List<VerseVoiceDto> verseVoices;
    public Map<String, VerseVoiceDto> verseVoiceMap;
    public VoiceChangePopupWindows voicePopup;
    public ReadSpeedPopWindows speedPopup;
    /**
     * Pixel height passed to the voice popup, recomputed whenever the orientation changes.
     */
    public int popupHeight;
    /**
     * Set by any change that the caller must hear about; back navigation returns a result only
     * when it is true.
     */
    public boolean changed = false;
    public final int typefaceRequestCode = 512341;//字体调整的code
    /**
     * Stays -1 until it is parsed from the incoming voiceId or chosen in the speed popup, and -1
     * is then written into voiceId as is.
     */
    public int speed = -1;

    /**
     * Uses request code 1073 so the caller gets the voice, color and version id back when
     * something changed.
     */
    public static void start(Activity activity, BibleV2ItemDto item, BibleV2ItemDto latestItem, String aid, String colorList) {
        Intent intent = new Intent(activity, ContrastBookDetailActivity.class);
        intent.putExtra(EXTRA_BIBLE_ID, item);
        intent.putExtra(EXTRA_OLD_ITEM, latestItem);
        intent.putExtra(EXTRA_VOICE, aid);
        intent.putExtra(EXTRA_COLOR, colorList);
        activity.startActivityForResult(intent, 1073);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        // All four extras are read before the null check, and the provider row starts hidden while
        // the font row is shown.
        oldItem = (BibleV2ItemDto) getIntent().getSerializableExtra(EXTRA_OLD_ITEM);
        bible = (BibleV2ItemDto) getIntent().getSerializableExtra(EXTRA_BIBLE_ID);
        voiceId = getIntent().getStringExtra(EXTRA_VOICE);
        colorId = getIntent().getStringExtra(EXTRA_COLOR);
        dataContainer.setVisibility(View.GONE);
        layoutFont.setVisibility(View.VISIBLE);
        // Calling finish() during creation makes Android skip onStart and onResume, which matters
        // because onResume dereferences bible.
        if (bible == null) {
            finish();
            return;
        }
        // Integer division happens before the multiply: in landscape a shorter side of 1080 gives
        // 1080/5*3 = 648, and in portrait a longer side of 2400 gives 2400/4*3 = 1800.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            popupHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        verseVoices = new ArrayList<>();
        verseVoiceMap = new HashMap<>();
        copyrightTitle.setText(getString(R.string.copyright));
        // Reads the cached voice list from the download text cache; it is parsed as a JSON array
        // of VerseVoiceDto.
        String verseJson = FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/" + "verse_voice_data_save.json"));
        // A missing file, bad JSON or a voice with a null tid throws inside this block, and the
        // page then continues with whatever voices were loaded, possibly none.
        try {
            verseVoices.addAll(filterVoices(Arrays.asList(gson.fromJson(verseJson, VerseVoiceDto[].class))));
            for (int m = 0; m < verseVoices.size(); m++) {
                verseVoiceMap.put(verseVoices.get(m).getAid(), verseVoices.get(m));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For languages JudgeUtils accepts, an odd voice count gets one empty row first, so the
        // two alto rows always sit together as a pair; for example 3 voices become 4, and the alto
        // rows land at positions 4 and 5 with hasSummary 0 and 1.
        if (JudgeUtils.isInLanguage(bible.getLang())) {
            if (verseVoices.size() % 2 == 1) {
                verseVoices.add(new VerseVoiceDto());//保留一个占位的，以便应对高音其实需要单独一行配一个的情况
            }
            for (int m = 0; m < 2; m++) {
                VerseVoiceDto verseVoice = new VerseVoiceDto();
                verseVoice.setHasSummary(m);
                verseVoice.setAname(getString(R.string.alto_play));
                verseVoices.add(verseVoice);
            }
        }

        SpannableString spannableStringState = new SpannableString(getOwningText(bible.getOwning()));
        spannableStringState.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableStringState.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyrightTitle.append(spannableStringState);
        introduceText.setText(!TextUtils.isEmpty(bible.getSummary()) ? bible.getSummary() : getString(R.string.no));
        if (TextUtils.isEmpty(bible.getCopyright())) {
            bibleCopyright.setVisibility(View.GONE);
        } else {
            bibleCopyright.setText(bible.getCopyright());
        }

        // The provider row becomes visible only when a provider name exists, and it becomes
        // clickable, with the arrow shown, only when a provider link also exists.
        if (!TextUtils.isEmpty(bible.getProviders())) {//是否显示数据提供源
            dataContainer.setVisibility(View.VISIBLE);
            dataProvider.setText(bible.getProviders());
            if (!TextUtils.isEmpty(bible.getProviderLink())) {
                imgMore.setVisibility(View.VISIBLE);
                dataContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicWebActivity.startWithHasDown(mContext, bible.getProviderLink(), false);
                    }
                });
            }
        }

        topTitle.setText(bible.getTitle());
        // The warning text is built as the opening notice, then two clickable phrases joined by
        // the localized "or"; each phrase opens feedback with choice 8 or 9.
        bibleWarnText.setText(getString(R.string.translate_notice_start) + "\n");
        SpannableString spaText1 = new SpannableString(getString(R.string.bible_use_permission));
        spaText1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Ignores a repeated tap that comes within the double-click window.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                FeedbackActivity.startWithChoose(ContrastBookDetailActivity.this, 8);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(ContrastBookDetailActivity.this, R.color.link_color));
            }
        }, 0, spaText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(spaText1);
        bibleWarnText.append(" " + getString(R.string.or) + " ");

        SpannableString spaText2 = new SpannableString(getString(R.string.translate_notice_end));
        spaText2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                FeedbackActivity.startWithChoose(ContrastBookDetailActivity.this, 9);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(ContrastBookDetailActivity.this, R.color.link_color));
            }
        }, 0, spaText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(spaText2);
        // ClickableSpan clicks only fire when the TextView uses LinkMovementMethod.
        bibleWarnText.setMovementMethod(LinkMovementMethod.getInstance());


        contrastIds = new LinkedHashSet<>(PersonPre.getContrastList());
        // The update button and the ownership notice appear only when an installed older copy was
        // passed in; the button also needs a higher vers on the new item.
        if (oldItem == null) {
            bibleUpdate.setVisibility(View.GONE);
        } else {
            if (bible.getOwning() == 0) {
                bibleCopyright.append("\n" + getString(R.string.owing_notice));
            }
            //修订版本高于原有版本时可更新，bible_cuv_simple 除外
            if (oldItem.getVers() < bible.getVers() && !bible.getId().equals("bible_cuv_simple")) {
                bibleUpdate.setVisibility(View.VISIBLE);
            } else {
                bibleUpdate.setVisibility(View.GONE);
            }
        }
        // The selected state must match membership here, because the toggle in onClick decides
        // what to do from isSelected alone.
        if (contrastIds.contains(bible.getId())) {
            joinContrast.setSelected(true);
            joinContrast.setText(getString(R.string.cancel_contrast));
        } else {
            joinContrast.setSelected(false);
            joinContrast.setText(getString(R.string.join_contrast));
        }
        if (TextUtils.isEmpty(voiceId)) {
            voiceSet.setVisibility(View.GONE);
        } else {
            voiceSet.setVisibility(View.VISIBLE);
            // The part before "%" is the aid; a digits-only aid means system TTS, and an aid not
            // found in the map leaves the label at its layout default.
            if (TextUtils.isDigitsOnly(voiceId.split("%")[0])) {//系统tts播放
                voiceSet.setText(getString(R.string.tts_read));
            } else {
                VerseVoiceDto thisVoice = verseVoiceMap.get(voiceId.split("%")[0]);
                if (thisVoice != null) {
                    String sex = thisVoice.getAnamem();
                    voiceSet.setText(sex);
                }
            }
        }

        // An empty colorId uses the theme default text color; "A_B" uses A parsed as a color int,
        // and a plain number such as "3" uses contrastTextColor()[3].
        if (TextUtils.isEmpty(colorId)) {
            colorSet.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        } else {
            if (colorId.contains("_")) {
                String[] texts = colorId.split("_");
                colorSet.setTextColor(Integer.parseInt(texts[0]));
            } else {
                colorSet.setTextColor(NumSetUtils.contrastTextColor()[Integer.parseInt(colorId)]);
            }
        }
        // Both popups must exist before any click, because each listener reaches the other popup
        // through its field.
        initVoicePopup();
        initSpeedPopup();

        // Opens the typeface screen for this version; the preview is refreshed in onResume when
        // the user comes back, not in onActivityResult.
        layoutFont.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i2 = new Intent(mContext, TypefaceActivity.class);
                i2.putExtra("BIBLEID", bible.getId());
                startActivityForResult(i2, typefaceRequestCode);
            }
        });
    }

    //给出条例表示不同类别的版本有没有拥有权--0未授权，1拥有授权，2公版
    private String getOwningText(int owingId) {
        // Any value other than 1 or 2, including negative ones, falls through to the unauthorized
        // label through the shared default.
        switch (owingId) {
            case 0:
            default:
                return getString(R.string.unauthorized);
            case 1:
                return getString(R.string.authorized);
            case 2:
                return getString(R.string.public_version);
        }
    }

    /**
     * Keeps only voices whose tid equals this version's id, and voices of bible_cuv_simple also
     * count for bible_cuvs_simple. The result is sorted by VerseVoiceDto's natural order, so the
     * popup order does not depend on the file order.
     */
    private List<VerseVoiceDto> filterVoices(List<VerseVoiceDto> items) {
        List<VerseVoiceDto> filterItems = new ArrayList<>();
        for (VerseVoiceDto item : items) {
            if (item.getTid().equals(bible.getId())) {
                filterItems.add(item);
            } else if ("bible_cuvs_simple".equals(bible.getId()) && item.getTid().equals("bible_cuv_simple")) {
                filterItems.add(item);
            }
        }
        Collections.sort(filterItems);
        return filterItems;
    }

    @Event({R.id.activity_back, R.id.color_set, R.id.bible_update, R.id.voice_set, R.id.join_contrast})
    private void onClick(View view) {
        // Every click goes through the same 500 ms double-tap guard before the switch on view id.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                // Without changes the page just finishes, and the caller gets no result data.
                if (changed) {
                    Intent intent = new Intent();
                    intent.putExtra("voiceId", voiceId);
                    intent.putExtra("colorId", colorId);
                    intent.putExtra("bibleId", bible.getId());
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.bible_update://点击联网更新的时候，直接弹出更新操作，更新完成之后更新阅读文件 并发通知
                // Downloads the .7z archive into the main download folder under the version id,
                // and the request carries a fixed Referer header.
                RequestParams bookParams = new RequestParams(bible.getDownUrl());
                bookParams.setHeader("Referer", "http://app.example");
                bookParams.setSaveFilePath(AppConstants.downLoadMain + "/" + bible.getId() + ".7z");
                // The xUtils GET runs asynchronously, and only the success and error callbacks
                // act; cancel, progress and the other callbacks are left empty.
                x.http().get(bookParams, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(final File file) {
                        try {
                            // The old .db is moved aside and its .db-journal removed before
                            // extraction, so the extracted database replaces them and no stale
                            // journal is left beside it. A failed extraction puts the old .db back.
                            final File booktemp = new File(DownloadUtils.downBook + "/" + bible.getId() + ".db");
                            File booktempText = new File(DownloadUtils.downBook + "/" + bible.getId() + ".db-journal");
                            final File backup = new File(DownloadUtils.downBook + "/" + bible.getId() + ".db.bak");
                            if (booktemp.exists()) {
                                booktemp.renameTo(backup);
                            }
                            if (booktempText.exists()) {
                                booktempText.delete();
                            }
                            // Extracts into the book folder, so the extracted .db takes the place
                            // of the file moved aside above.
                            Z7ExtractFile.extractFile(mContext, file.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                                @Override
                                public void onSucceed() {
                                    // On success the archive and backup are removed, and the
                                    // version JSON is posted as a "down_detail_do" event so
                                    // subscribers can reload the book.
                                    DownloadUtils.deleteFile(file.getPath());
                                    backup.delete();
                                    showTipsText(getString(R.string.update_success_open_again));
                                    EventBus.getDefault().post(new MessageEvent("down_detail_do", gson.toJson(bible)));
                                    bibleUpdate.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    // Removes any partial database and renames the backup back
                                    // into place, so the previous copy stays readable.
                                    booktemp.delete();
                                    backup.renameTo(booktemp);
                                    showTipsId(R.string.data_error);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            showTipsText(e.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        showTipsText(throwable.toString());
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long totalLong, long currentLong, boolean b) {
                    }
                });
                break;
            case R.id.join_contrast:
                // Flips the button and the set together and saves at once, so the saved list is
                // already current even if the user leaves without a result.
                if (joinContrast.isSelected()) {
                    joinContrast.setSelected(false);
                    joinContrast.setText(getString(R.string.join_contrast));
                    contrastIds.remove(bible.getId());
                } else {
                    joinContrast.setSelected(true);
                    joinContrast.setText(getString(R.string.cancel_contrast));
                    contrastIds.add(bible.getId());
                }
                PersonPre.saveContrastList(contrastIds);
                changed = true;
                break;
            case R.id.color_set:
                // The chosen color comes back through onActivityResult when it arrives with
                // request code 1071 and result code 2008.
                ContrastColorSetActivity.launch(this, colorId, bible.getId());
                break;
            case R.id.voice_set:
                // Opens the voice popup from the bottom at popupHeight, which depends on the
                // current orientation.
                voicePopup.showVoice(view, Gravity.BOTTOM, 0, 0, popupHeight);
                break;
        }
    }

    /**
     * Choosing a speed rebuilds voiceId from the voice selected in the voice popup and marks the
     * page changed. Closing the speed popup reopens the voice popup 100 ms later through a Handler
     * on the main thread.
     */
    private void initSpeedPopup() {
        speedPopup = new ReadSpeedPopWindows(this);

        speedPopup.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speedNum) {
                speed = speedNum;
                voiceId = voicePopup.getSelectValue().getAid() + "%" + speed;
                voicePopup.setSpeed(String.format("%s%s", getString(R.string.p_voice_speed), NumSetUtils.speedText(speed)));
                changed = true;
                voicePopup.showAtLocation(introduceText, Gravity.BOTTOM, 0, 0);
            }
        });

        speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭速度调整弹框——重写打开语音弹框
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voicePopup.showAtLocation(introduceText, Gravity.BOTTOM, 0, 0);
                    }
                }, 100);
            }
        });
    }

    private void initVoicePopup() {
        // Called again after a rotation, each call replaces voicePopup with a new popup that is
        // filled from the same verseVoices and voiceId.
        voicePopup = new VoiceChangePopupWindows(this);
        voicePopup.showSpeed(true);
        voicePopup.showLoop(false);

        voicePopup.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void changeClick(int selectPos, int operationId) {
                switch (operationId) {
                    // Operation 0 is a tap on a voice row.
                    case 0:
                        // The empty padding row has no aname, so tapping it changes nothing.
                        if (TextUtils.isEmpty(voicePopup.getValue(selectPos).getAname())) {
                            return;
                        }
                        // The alto rows need AiSpeakUtil.aiCanUse(); otherwise a dialog offers the
                        // system TTS settings, and the selection stays as it was.
                        if (getString(R.string.alto_play).equals(voicePopup.getValue(selectPos).getAname()) && !AiSpeakUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(ContrastBookDetailActivity.this, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (com.calmenia.biblevip.utils.Tools.isButtonDubleClick500()) {
                                        return;
                                    }
                                    ContrastBookDetailActivity.this.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                }
                            });
                            return;
                        }

                        voicePopup.setDataSelect(selectPos);
                        // The second alto row (hasSummary 1) only opens TTS settings, so the
                        // selection moves back one row to the first alto row (hasSummary 0), which
                        // always comes just before it.
                        if (voicePopup.getSelectValue().getAname().equals(getString(R.string.alto_play)) && voicePopup.getSelectValue().getHasSummary() == 1) {//选择高音是跳到设置
                            voicePopup.setDataSelect(selectPos - 1);//重新进行设置，都应该落到正常的播放语音上
                            Intent i6 = new Intent("com.android.settings.TTS_SETTINGS");
                            startActivityForResult(i6, 1078);
                        }
                        // For example aid "5" with speed 2 gives "5%2"; before any speed is chosen
                        // it gives "5%-1".
                        voiceId = voicePopup.getSelectValue().getAid() + "%" + speed;//这里加入速度信息
                        if (TextUtils.isDigitsOnly(voicePopup.getSelectValue().getAid())) {//使用系统tts播放的时候
                            voiceSet.setText(getString(R.string.tts_read));
                        } else {
                            voiceSet.setText(voicePopup.getSelectValue().getLangs());
                        }
                        changed = true;
                        break;
                    // Operation 2 opens the speed popup; the voice popup is dismissed first so
                    // only one popup is on screen.
                    case 2://打开速度调整
                        speedPopup.setSpeed(speed);
                        voicePopup.dismiss();
                        speedPopup.showAtLocation(introduceText, Gravity.BOTTOM, 0, 0);
                        break;
                }
            }
        });
        voicePopup.setData(verseVoices);
        // A non-empty voiceId must contain "%" followed by an integer, otherwise this parse
        // throws; the popup then selects the row whose aid matches the part before "%".
        if (!TextUtils.isEmpty(voiceId)) {
            speed = Integer.parseInt(voiceId.split("%")[1]);
            voicePopup.setSpeed(String.format("%s%s", getString(R.string.play_speed_c), NumSetUtils.speedText(speed)));
            voicePopup.setIdSelect(voiceId.split("%")[0]);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the color screen's result with request code 1071 and result code 2008 is handled
        // here; the new colorId replaces the old one even when it is empty.
        if (requestCode == 1071 && resultCode == 2008 && data != null) {//更换了颜色，获取最新颜色 说明本页面也要刷新，改变单独的文字颜色
            colorId = data.getStringExtra("BIBLE_VIPcontrast_color");
            changed = true;
            // An empty value or "defaultColor" falls back to the theme default, and other values
            // are read the same way as in initWidget.
            if (!TextUtils.isEmpty(colorId) && !colorId.equals("defaultColor")) {
                if (colorId.contains("_")) {
                    String[] texts = colorId.split("_");
                    colorSet.setTextColor(Integer.parseInt(texts[0]));
                } else {
                    colorSet.setTextColor(NumSetUtils.contrastTextColor()[Integer.parseInt(colorId)]);
                }
            } else {
                colorSet.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("voiceId", voiceId);
            intent.putExtra("colorId", colorId);
            intent.putExtra("bibleId", bible.getId());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        voicePopup.dismiss();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            popupHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        initVoicePopup();//更换了横竖屏，进行重新构建
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        String bibleStyle = PersonPre.getTypeFaceChoiceBible(bible.getId());
        FindfontsItemDto findfontsItemDto = BibleTTfTools.findFontById(bibleStyle);
        if (TextUtils.isEmpty(bibleStyle)) {
            tvStyle.setText(R.string.follow_system);
            tvStyle.setVisibility(View.VISIBLE);
            imgStyle.setVisibility(View.GONE);
        } else {
            tvStyle.setVisibility(View.GONE);
            imgStyle.setVisibility(View.VISIBLE);

            String url = PersonPre.getDark() ? findfontsItemDto.getHost() + "/night" + findfontsItemDto.getImg() : findfontsItemDto.getHost() + findfontsItemDto.getImg();
            GlideHelper.showTalkImg(mContext, url, imgStyle);
        }
    }
}
