/*
 * Builds a shareable poster from a background image, editable text and a QR code, then renders it
 * into one bitmap that goes to WeChat, QQ, the gallery or the system share sheet. initWidget wires
 * the pieces in a set order: text and image URL from HomeShareActivity, the background via Glide,
 * the drag/resize/tap touch handler, the slider listeners, the starting colour, and finally the
 * typeface popup. The text lives in two views kept in step, an EditText shown only while
 * editingMode is true and a TextView shown otherwise; style changes are written to both, except
 * that some slider callbacks skip the TextView while editing. The R, G and B seek bars are the
 * only store of the text colour, read back by computeArgb, currentColor and captureBitmap.
 * captureBitmap leaves edit mode, picks the QR content by target, and draws all of the scroll
 * view's children into an RGB_565 bitmap.
 */
package com.calmenia.biblevip.home.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.resource.TypefaceActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.ShareWXUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.DisScrollerView;
import com.calmenia.biblevip.view.PopupWindows;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.fragment_poster_share)
public class SharePosterFragment extends BaseFragment {
    /**
     * Set by casting getActivity() in initWidget, so the fragment only works inside
     * HomeShareActivity; any other host makes that cast throw ClassCastException.
     */
    public HomeShareActivity homeActivity;
    @ViewInject(R.id.share_all)
    public DisScrollerView shareScroller;
    @ViewInject(R.id.word_size)
    public TextView wordSizeText;
    @ViewInject(R.id.back_transparent)
    public TextView transparentText;
    @ViewInject(R.id.word_space)
    public TextView wordSpaceText;
    @ViewInject(R.id.line_space)
    public TextView lineSpaceText;
    @ViewInject(R.id.transparent_change)
    public SeekBar transparentSeekBar;
    @ViewInject(R.id.line_change)
    public SeekBar lineSeekBar;
    @ViewInject(R.id.space_change)
    public SeekBar spaceSeekBar;
    @ViewInject(R.id.all_back)
    public LinearLayout allBack;
    @ViewInject(R.id.size_change)
    public SeekBar sizeSeekBar;
    @ViewInject(R.id.right_alignment)
    public ImageView rightAlignIcon;
    @ViewInject(R.id.left_alignment)
    public ImageView leftAlignIcon;
    @ViewInject(R.id.center_alignment)
    public ImageView centerAlignIcon;
    @ViewInject(R.id.alignment_container)
    public LinearLayout alignmentContainer;
    @ViewInject(R.id.space_container)
    public LinearLayout spaceContainer;
    @ViewInject(R.id.font_container)
    public LinearLayout fontContainer;
    @ViewInject(R.id.main_poster_container)
    public LinearLayout mainPosterContainer;
    public int unusedIndex = 0;
    public int alignment = 0;//0-left,1-center,2-right
    @ViewInject(R.id.share_qr_code)
    public ImageView shareQrCode;
    @ViewInject(R.id.qr_show_container)
    public LinearLayout qrShowContainer;
    @ViewInject(R.id.qr_show)
    public ImageView qrImage;
    @ViewInject(R.id.r_change)
    public SeekBar rSeekBar;
    @ViewInject(R.id.r_num)
    public TextView rNum;
    @ViewInject(R.id.b_num)
    public TextView bNum;
    @ViewInject(R.id.g_num)
    public TextView gNum;
    @ViewInject(R.id.b_change)
    public SeekBar bSeekBar;
    @ViewInject(R.id.g_change)
    public SeekBar gSeekBar;
    @ViewInject(R.id.text_move_container)
    public FrameLayout textMoveContainer;
    @ViewInject(R.id.change_left)
    public ImageView leftHandle;
    @ViewInject(R.id.change_right)
    public ImageView rightHandle;
    public int unusedOffset = 0;
    public int touchMode = 0;//0-move,1-left,2-right
    /**
     * True while the two resize handles and the framed background are shown; the touch handler
     * hit-tests the handles only when this is true, so the first touch on a poster without handles
     * always starts a move and shows them.
     */
    public boolean handlesVisible = false;
    @ViewInject(R.id.text_data_change)
    public TextView sizeValueText;
    @ViewInject(R.id.poster_text_container)
    public FrameLayout posterContainer;
    @ViewInject(R.id.poster_text)
    public EditText posterEdit;
    @ViewInject(R.id.poster_show_text)
    public TextView posterText;
    @ViewInject(R.id.text_edit_container)
    public LinearLayout textEditContainer;
    @ViewInject(R.id.share_container)
    public LinearLayout shareContainer;
    @ViewInject(R.id.font_style)
    public TextView fontStyleText;
    @ViewInject(R.id.center_line)
    public View centerLine;
    @ViewInject(R.id.qr_dismiss_show)
    public ImageView qrDismissView;
    @ViewInject(R.id.choose_white)
    public ImageView whiteChoice;
    @ViewInject(R.id.choose_black)
    public ImageView blackChoice;
    @ViewInject(R.id.choose_blue)
    public ImageView blueChoice;
    @ViewInject(R.id.choose_green)
    public ImageView greenChoice;
    @ViewInject(R.id.choose_pink)
    public ImageView pinkChoice;
    @ViewInject(R.id.choose_orange)
    public ImageView orangeChoice;
    @ViewInject(R.id.choose_yellow)
    public ImageView yellowChoice;
    /**
     * True from a tap on the poster (a release under 10 px from the press) until the back area is
     * clicked or captureBitmap runs. While true, the touch handler passes events on and the colour
     * and transparency slider callbacks leave posterText alone, because that view was made fully
     * transparent to let the EditText show.
     */
    public boolean editingMode=false;
    /**
     * Sizes snapshotted at ACTION_DOWN and used by ACTION_MOVE to keep the poster inside
     * textMoveContainer, so every move event of one gesture clamps against the same values even
     * while a resize replaces the poster's layout params.
     */
    public int posterHeight;
    public int containerHeight;
    public int containerWidth;
    public int posterWidth;
    /**
     * Display name of the chosen font; TypefaceAdapter marks the row whose text equals it, so it
     * must match an entry of getAvailableTypefaces exactly for a check mark to appear.
     */
    public String typefaceName = "";
    public PopupWindows popupWindow;
    public ListView transChooseList;
    public TypefaceAdapter typefaceAdapter;
    /**
     * Null means Typeface.DEFAULT is used; otherwise it holds a font created from a downloaded
     * file in the popup's item click.
     */
    public Typeface typeface;
    /**
     * Pointer position at ACTION_DOWN in the poster's parent coordinates (poster x or y plus the
     * event coordinate); ACTION_UP compares the release point with it to tell a tap from a drag.
     */
    public float posterX;
    public float posterY;
    @ViewInject(R.id.text_color_rgb)
    public ImageView textColorIcon;
    @ViewInject(R.id.size_container)
    public LinearLayout sizeContainer;
    @ViewInject(R.id.rgb_container)
    public LinearLayout rgbContainer;
    /**
     * Kept equal to sizeSeekBar progress + 10 and passed to setTextSize in sp; it also sets the
     * smallest width a handle resize allows, dip2px(fontSize + 30).
     */
    public int fontSize = 16;
    /**
     * Offset of the finger inside the poster at ACTION_DOWN; subtracting it from the pointer's
     * parent position gives the poster's new top-left, and it is reset whenever a move is clamped
     * at an edge.
     */
    public float touchStartX, touchStartY;
    /**
     * Edge kept fixed during a handle resize: a left-handle drag keeps anchorRight, a right-handle
     * drag keeps anchorLeft, both read from getHitRect at ACTION_DOWN.
     */
    public int anchorLeft;
    public int anchorRight;
    @ViewInject(R.id.word_space_container)
    public FrameLayout wordSpaceContainer;
    public int selectedColorIndex = 0;//0-白色，1-黑色，2-蓝色，3-绿色，4-粉色，5-橙色，6-黄色,负值表示其他/自定义
    /**
     * The seven preset swatches in selectedColorIndex order plus textColorIcon at index 7; the
     * loops that clear selection therefore also clear the RGB icon, while a preset selects only
     * its own index.
     */
    public ImageView colorViews[];
    public String sharePath;//实现保存过的分享图片可直接分享
    /**
     * Set by the change-picture and edit-text buttons; once true, shareImage no longer hands the
     * stored sharePath to ShareWXUtils.
     */
    public boolean customImageChanged = false;
    /**
     * Log tag taken from the fragment's Object.toString(), which includes the class name and
     * identity hash.
     */
    public String logTag3 = toString();

    /**
     * xUtils routes clicks from every listed id to this one handler, and the switch below tells
     * them apart by view id.
     */
    @Event({R.id.all_back, R.id.decrease_size, R.id.increase_size, R.id.change_pic, R.id.edit_type,
            R.id.share_circle, R.id.more_share, R.id.share_more, R.id.text_color_rgb, R.id.text_data_change,
            R.id.decrease_size, R.id.increase_size, R.id.word_text_size, R.id.text_space, R.id.text_more,
            R.id.we_chat_share, R.id.qq_share, R.id.save_local, R.id.font_finish, R.id.decrease_transparent,
            R.id.increase_transparent, R.id.decrease_transparent, R.id.increase_r, R.id.decrease_r,
            R.id.increase_g, R.id.decrease_g, R.id.increase_b, R.id.decrease_b, R.id.finish_space,
            R.id.decrease_space, R.id.increase_space, R.id.decrease_line, R.id.increase_line,
            R.id.finish_alignment, R.id.share_qr_code, R.id.center_alignment, R.id.left_alignment,
            R.id.right_alignment, R.id.font_style, R.id.choose_white, R.id.choose_blue, R.id.choose_green,
            R.id.choose_pink, R.id.choose_orange, R.id.choose_yellow, R.id.choose_black})
    private void onClick(View view) {
        // When Tools.isButtonDubleClick500() reports a repeat click, the whole click is dropped
        // before any branch runs.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            // Target 0 (we_chat_share) and target 1 (share_circle) are both checked for an
            // installed WeChat first; the same int goes through shareImage to
            // ShareWXUtils.shareImage.
            case R.id.we_chat_share:
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(getString(R.string.no_we_chat_notice));
                    return;
                }
                shareImage(0);
                break;
            case R.id.share_circle:
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(getString(R.string.no_we_chat_notice));
                    return;
                }
                shareImage(1);
                break;
            case R.id.qq_share:
                // The QQ check answers through a listener, so shareImage(2) runs whenever
                // JudgeUtils calls back rather than before the break; target 2 also makes
                // captureBitmap use the common QR code.
                JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean value) {
                        if (value) {
                            shareImage(2);
                        } else {
                            showTips(getString(R.string.no_qq_notice));
                        }
                    }
                });
                break;
            case R.id.save_local:
                //保存本地
                if (Build.VERSION.SDK_INT < 29) {
                    // Below API 29 the storage permissions are requested first; when
                    // requestPermissions returns true the handler returns without saving, so the
                    // image is written only on a later click.
                    if (getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        return;
                    }
                }
                // captureBitmap(false) renders with the common QR code; the name is bv plus the
                // current milliseconds, so saves made in different milliseconds never share a
                // name.
                boolean result = Tools.saveImg(getContext(), captureBitmap(false), "bv" + System.currentTimeMillis() + ".jpg");
                if (result) {
                    showTips(getString(R.string.photo_save_success));
                } else {
                    showTips(getString(R.string.photo_save_failed));
                }
                break;
            case R.id.share_more:
                //更多分享
                showTips(R.string.loading);
                try {
                    // The capture is written to share.jpg first because insertImage below reads
                    // the image from a file path.
                    File imageFile = saveBitmapToFile(captureBitmap(false));
                    // The fixed share.jpg is copied into the media store so a content Uri can be
                    // handed to other apps. Any failure, including a missing path, is logged and
                    // reported to the user.
                    String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), imageFile.getPath(), "share_Poster", "share_img");
                    Uri u = Uri.parse(path);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, u);
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                } catch (Exception e) {
                    e.printStackTrace();
                    showTips(getString(R.string.photo_save_failed));
                }
                break;
            case R.id.increase_size:
                //增加文字大小
                if (sizeSeekBar.getProgress() < sizeSeekBar.getMax()) {
                    // Text size in sp is progress + 10, so from the starting progress 6 one tap
                    // gives 17. The size bar's listener acts only on onStopTrackingTouch, so
                    // setProgress alone changes nothing and the label, fontSize, both text views
                    // and the value text are updated here by hand.
                    sizeSeekBar.setProgress(sizeSeekBar.getProgress() + 1);
                    wordSizeText.setText(getString(R.string.word_text_size) + ":" + (sizeSeekBar.getProgress() + 10));
                    fontSize = sizeSeekBar.getProgress() + 10;
                    posterEdit.setTextSize(sizeSeekBar.getProgress() + 10);
                    posterText.setTextSize(sizeSeekBar.getProgress() + 10);
                    sizeValueText.setText(String.valueOf(fontSize));
                }
                break;
            case R.id.decrease_size:
                //减少文字大小
                if (sizeSeekBar.getProgress() > 0) {
                    // Same update as increase_size one step down; at progress 0 the size bottoms
                    // out at 10 sp.
                    sizeSeekBar.setProgress(sizeSeekBar.getProgress() - 1);
                    wordSizeText.setText(getString(R.string.word_text_size) + ":" + (sizeSeekBar.getProgress() + 10));
                    fontSize = sizeSeekBar.getProgress() + 10;
                    posterEdit.setTextSize(sizeSeekBar.getProgress() + 10);
                    posterText.setTextSize(sizeSeekBar.getProgress() + 10);
                    sizeValueText.setText(String.valueOf(fontSize));
                }
                break;
            case R.id.increase_transparent:
                //增加透明度
                if (transparentSeekBar.getProgress() < transparentSeekBar.getMax()) {
                    // The transparency listener also acts only on onStopTrackingTouch, so both
                    // backgrounds are repainted here directly, even while editing.
                    transparentSeekBar.setProgress(transparentSeekBar.getProgress() + 1);
                    transparentText.setText(String.format("%s:%s", getString(R.string.back_transparent), transparentSeekBar.getProgress()));
                    posterEdit.setBackgroundColor(transparencyToColor(transparentSeekBar.getProgress()));
                    posterText.setBackgroundColor(transparencyToColor(transparentSeekBar.getProgress()));
                }
                break;
            case R.id.decrease_transparent:
                //减少透明度
                if (transparentSeekBar.getProgress() > 0) {
                    // Mirror of increase_transparent; at progress 0 transparencyToColor returns 0,
                    // a fully transparent background.
                    transparentSeekBar.setProgress(transparentSeekBar.getProgress() - 1);
                    transparentText.setText(String.format("%s:%s", getString(R.string.back_transparent), transparentSeekBar.getProgress()));
                    posterEdit.setBackgroundColor(transparencyToColor(transparentSeekBar.getProgress()));
                    posterText.setBackgroundColor(transparencyToColor(transparentSeekBar.getProgress()));
                }
                break;
            case R.id.increase_line:
                //增加行距
                if (lineSeekBar.getProgress() < lineSeekBar.getMax()) {
                    // Progress is extra line spacing in dp, converted by dip2px and added with
                    // multiplier 1; the label shows it zero-padded by formatProgress, so 3 reads
                    // 03.
                    lineSeekBar.setProgress(lineSeekBar.getProgress() + 1);
                    lineSpaceText.setText(String.format("%s:%s", getString(R.string.line_space), formatProgress(lineSeekBar.getProgress())));
                    posterEdit.setLineSpacing(DensityUtil.dip2px(lineSeekBar.getProgress()), 1f);
                    posterText.setLineSpacing(DensityUtil.dip2px(lineSeekBar.getProgress()), 1f);
                }
                break;
            case R.id.decrease_line:
                //减少行距
                if (lineSeekBar.getProgress() > 0) {
                    lineSeekBar.setProgress(lineSeekBar.getProgress() - 1);
                    lineSpaceText.setText(String.format("%s:%s", getString(R.string.line_space), formatProgress(lineSeekBar.getProgress())));
                    posterEdit.setLineSpacing(DensityUtil.dip2px(lineSeekBar.getProgress()), 1f);
                    posterText.setLineSpacing(DensityUtil.dip2px(lineSeekBar.getProgress()), 1f);
                }
                break;
            case R.id.increase_space:
                //增加字距
                if (spaceSeekBar.getProgress() < spaceSeekBar.getMax()) {
                    // Letter spacing is progress / 10 ems, so progress 5 gives 0.5 em;
                    // setLetterSpacing exists only from Lollipop, which is why the call is
                    // version-gated and initWidget hides the control below it.
                    spaceSeekBar.setProgress(spaceSeekBar.getProgress() + 1);
                    wordSpaceText.setText(String.format("%s:%s", getString(R.string.word_text_space), formatProgress(spaceSeekBar.getProgress())));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        posterEdit.setLetterSpacing(spaceSeekBar.getProgress() / 10F);
                        posterText.setLetterSpacing(spaceSeekBar.getProgress() / 10F);
                    }
                }
                break;
            case R.id.decrease_space:
                //减少字距
                if (spaceSeekBar.getProgress() > 0) {
                    // Mirror of increase_space, stopping at zero spacing.
                    spaceSeekBar.setProgress(spaceSeekBar.getProgress() - 1);
                    wordSpaceText.setText(String.format("%s:%s", getString(R.string.word_text_space), formatProgress(spaceSeekBar.getProgress())));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        posterEdit.setLetterSpacing(spaceSeekBar.getProgress() / 10F);
                        posterText.setLetterSpacing(spaceSeekBar.getProgress() / 10F);
                    }
                }
                break;
            case R.id.word_text_size:
                // Each panel replaces the main toolbar: opening one hides mainPosterContainer, and
                // its finish button shows it again.
                fontContainer.setVisibility(View.VISIBLE);
                sizeContainer.setVisibility(View.VISIBLE);
                mainPosterContainer.setVisibility(View.GONE);
                break;
            case R.id.text_space:
                spaceContainer.setVisibility(View.VISIBLE);
                mainPosterContainer.setVisibility(View.GONE);
                break;
            case R.id.text_more:
                alignmentContainer.setVisibility(View.VISIBLE);
                mainPosterContainer.setVisibility(View.GONE);
                break;
            case R.id.finish_space:
                spaceContainer.setVisibility(View.GONE);
                mainPosterContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.font_finish:
                // Hiding the RGB panel and the size value text as well means the next
                // word_text_size click opens on the size panel again.
                fontContainer.setVisibility(View.GONE);
                sizeContainer.setVisibility(View.GONE);
                rgbContainer.setVisibility(View.GONE);
                sizeValueText.setVisibility(View.GONE);
                mainPosterContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.finish_alignment:
                alignmentContainer.setVisibility(View.GONE);
                mainPosterContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.change_pic:
                // Marks the poster as changed so later shares stop reusing sharePath; the picked
                // image comes back in onActivityResult under request code 1056.
                customImageChanged = true;
                startActivityForResult(new Intent(getContext(), DailyLargeChooseActivity.class), 1056);
                break;
            case R.id.share_qr_code:
                // Toggles between the QR block and the logo image; shareQrCode's selected state
                // records which one is shown and starts true from initWidget.
                if (shareQrCode.isSelected()) {
                    shareQrCode.setSelected(false);
                    qrShowContainer.setVisibility(View.GONE);
                    qrDismissView.setVisibility(View.VISIBLE);
                } else {
                    shareQrCode.setSelected(true);
                    qrShowContainer.setVisibility(View.VISIBLE);
                    qrDismissView.setVisibility(View.GONE);
                }
                break;
            case R.id.increase_r:
                // Each RGB button bounds its channel to 0..255 itself. setProgress fires the bar's
                // onProgressChanged, which recolours the text, but not onStopTrackingTouch, so the
                // preset deselection done there is repeated here.
                if (rSeekBar.getProgress() < 255) {
                    rSeekBar.setProgress(rSeekBar.getProgress() + 1);
                    // -1 marks a custom colour; all of colorViews, textColorIcon included, is
                    // cleared only on the first change away from a preset.
                    if (selectedColorIndex != -1) {
                        for (int i = 0; i < colorViews.length; i++) {
                            colorViews[i].setSelected(false);
                        }
                        selectedColorIndex = -1;
                    }
                }
                break;
            case R.id.decrease_r:
                if (rSeekBar.getProgress() > 0) {
                    rSeekBar.setProgress(rSeekBar.getProgress() - 1);
                    if (selectedColorIndex != -1) {
                        for (int i = 0; i < colorViews.length; i++) {
                            colorViews[i].setSelected(false);
                        }
                        selectedColorIndex = -1;
                    }
                }
                break;
            case R.id.increase_g:
                if (gSeekBar.getProgress() < 255) {
                    gSeekBar.setProgress(gSeekBar.getProgress() + 1);
                    if (selectedColorIndex != -1) {
                        for (int i = 0; i < colorViews.length; i++) {
                            colorViews[i].setSelected(false);
                        }
                        selectedColorIndex = -1;
                    }
                }
                break;
            case R.id.decrease_g:
                if (gSeekBar.getProgress() > 0) {
                    gSeekBar.setProgress(gSeekBar.getProgress() - 1);
                    if (selectedColorIndex != -1) {
                        for (int i = 0; i < colorViews.length; i++) {
                            colorViews[i].setSelected(false);
                        }
                        selectedColorIndex = -1;
                    }
                }
                break;
            case R.id.increase_b:
                if (bSeekBar.getProgress() < 255) {
                    bSeekBar.setProgress(bSeekBar.getProgress() + 1);
                    if (selectedColorIndex != -1) {
                        for (int i = 0; i < colorViews.length; i++) {
                            colorViews[i].setSelected(false);
                        }
                        selectedColorIndex = -1;
                    }
                }
                break;
            case R.id.decrease_b:
                if (bSeekBar.getProgress() > 0) {
                    bSeekBar.setProgress(bSeekBar.getProgress() - 1);
                    if (selectedColorIndex != -1) {
                        for (int i = 0; i < colorViews.length; i++) {
                            colorViews[i].setSelected(false);
                        }
                        selectedColorIndex = -1;
                    }
                }
                break;
            case R.id.all_back:
                // Leaving edit mode restores what the tap on the poster cleared: posterText was
                // given a transparent colour and background when the EditText appeared, so both
                // are rebuilt from the sliders before the EditText, handles and keyboard are
                // hidden. Outside edit mode this click does nothing.
                if(editingMode){
                    editingMode=false;
                    posterText.setText(posterEdit.getText());
                    posterText.setBackgroundColor(transparencyToColor(transparentSeekBar.getProgress()));
                    posterText.setTextColor(currentColor());
                    posterText.setText(posterEdit.getText());
                    posterEdit.setVisibility(View.GONE);
                    applyHandlesVisible(false);
                    InputMethodUtils.hide(getContext());
                }
                break;
            case R.id.edit_type:
                // Opening the text panel closes the share panel, and more_share does the reverse;
                // after either click centerLine is visible exactly when the clicked panel is open.
                customImageChanged = true;
                shareContainer.setVisibility(View.GONE);
                if (textEditContainer.getVisibility() == View.GONE) {
                    textEditContainer.setVisibility(View.VISIBLE);
                    centerLine.setVisibility(View.VISIBLE);
                } else {
                    textEditContainer.setVisibility(View.GONE);
                    centerLine.setVisibility(View.GONE);
                }
                break;
            case R.id.more_share:
                textEditContainer.setVisibility(View.GONE);
                if (shareContainer.getVisibility() == View.GONE) {
                    shareContainer.setVisibility(View.VISIBLE);
                    centerLine.setVisibility(View.VISIBLE);
                } else {
                    shareContainer.setVisibility(View.GONE);
                    centerLine.setVisibility(View.GONE);
                }
                break;
            case R.id.font_style:
                // popupWindow is created by initTypefacePopup at the end of initWidget, which has
                // to have run before this branch.
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.choose_white:
                // Each preset stores its index, selects only that swatch and loads its colour into
                // the R, G and B bars, whose listeners then recolour the text; the swatch order in
                // colorViews must match these indexes.
                selectedColorIndex = 0;
                for (int i = 0; i < colorViews.length; i++) {
                    if(i==0){
                        colorViews[0].setSelected(true);
                    }else{
                        colorViews[i].setSelected(false);
                    }
                }
                applyColor(0xFFFFFFFF);
                break;
            case R.id.choose_black:
                selectedColorIndex = 1;
                for (int i = 0; i < colorViews.length; i++) {
                    if(i==1){
                        colorViews[1].setSelected(true);
                    }else{
                        colorViews[i].setSelected(false);
                    }
                }
                applyColor(0xFF333333);
                break;
            case R.id.choose_blue:
                selectedColorIndex = 2;
                for (int i = 0; i < colorViews.length; i++) {
                    if(i==2){
                        colorViews[2].setSelected(true);
                    }else{
                        colorViews[i].setSelected(false);
                    }
                }
                applyColor(0xFF5FBBFB);
                break;
            case R.id.choose_green:
                selectedColorIndex = 3;
                for (int i = 0; i < colorViews.length; i++) {
                    if(i==3){
                        colorViews[3].setSelected(true);
                    }else{
                        colorViews[i].setSelected(false);
                    }
                }
                applyColor(0xFF81B214);
                break;
            case R.id.choose_pink:
                selectedColorIndex = 4;
                for (int i = 0; i < colorViews.length; i++) {
                    if(i==4){
                        colorViews[4].setSelected(true);
                    }else{
                        colorViews[i].setSelected(false);
                    }
                }
                applyColor(0xFFFF674D);
                break;
            case R.id.choose_orange:
                selectedColorIndex = 5;
                for (int i = 0; i < colorViews.length; i++) {
                    if(i==5){
                        colorViews[5].setSelected(true);
                    }else{
                        colorViews[i].setSelected(false);
                    }
                }
                applyColor(0xFFFA7D09);
                break;
            case R.id.choose_yellow:
                selectedColorIndex = 6;
                for (int i = 0; i < colorViews.length; i++) {
                    if(i==6){
                        colorViews[6].setSelected(true);
                    }else{
                        colorViews[i].setSelected(false);
                    }
                }
                applyColor(0xFFFECA03);
                break;
            case R.id.left_alignment:
                // Alignment 0, 1 and 2 become START, CENTER_HORIZONTAL and END gravity in
                // updateAlignment, which also moves the selected icon.
                alignment = 0;
                updateAlignment();
                break;
            case R.id.center_alignment:
                alignment = 1;
                updateAlignment();
                break;
            case R.id.right_alignment:
                alignment = 2;
                updateAlignment();
                break;
            case R.id.text_data_change:
                // These two ids switch the font panel between size and RGB; sizeValueText is
                // visible only while the RGB panel is up and is itself the button back to the size
                // panel.
                sizeValueText.setVisibility(View.GONE);
                rgbContainer.setVisibility(View.GONE);
                sizeContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.text_color_rgb:
                sizeValueText.setVisibility(View.VISIBLE);
                rgbContainer.setVisibility(View.VISIBLE);
                sizeContainer.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Builds the font menu: entry 0 of NumSetUtils.getTextTypeName is listed first, and name i+1
     * is added only when file i of DownloadUtils.getTypeFaceName exists under textTypeSave. The
     * names array is thus one ahead of the file array, and list positions stop matching file
     * indexes once a font is missing; for example, if only file 1 exists the list holds names 0
     * and 2.
     */
    public final List<String> getAvailableTypefaces() {
        List<String> availableTypefaces = new ArrayList<>();
        availableTypefaces.add(NumSetUtils.getTextTypeName(getContext())[0]);
        for (int i = 0; i < DownloadUtils.getTypeFaceName().length; i++) {
            File fileTypeFace = new File(String.format("%s/%s", DownloadUtils.textTypeSave, DownloadUtils.getTypeFaceName()[i]));
            if (!fileTypeFace.exists()) {
                continue;
            }
            availableTypefaces.add(NumSetUtils.getTextTypeName(getContext())[i+1]);
        }
        return availableTypefaces;
    }

    /**
     * Creates the popup, its adapter and row listener, and fills the list once; it must run before
     * font_style is clicked. The popup reuses a generic layout, so its title, centre line and
     * cancel button are hidden, the close button is shown, and the add button is relabelled for
     * adding a font.
     */
    public final void initTypefacePopup() {
        popupWindow = new PopupWindows(getActivity());
        View viewBottom = popupWindow.initPopupWindow(R.layout.pop_trans_choose);
        transChooseList = viewBottom.findViewById(R.id.trans_choose_list);
        typefaceAdapter = new TypefaceAdapter();
        transChooseList.setAdapter(typefaceAdapter);
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // typefaceName is set before notifyDataSetChanged because getView places the check
                // mark by comparing each row's text with it.
                typefaceName = typefaceAdapter.getValue(i);
                typefaceAdapter.notifyDataSetChanged();
                // 更新显示
                fontStyleText.setText(typefaceName);
                // Row 0 is the name added first by getAvailableTypefaces and maps to the default
                // typeface. Other rows are resolved by name rather than position, because missing
                // files shift positions; getChooseTypeFace's result minus one is used as the index
                // into getTypeFaceName, matching the i+1 offset used when the list was built.
                if(i == 0) {
                    typeface = null;
                } else {
                    int typefaceIndex = NumSetUtils.getChooseTypeFace(getContext(), typefaceName) - 1;
                    File file = new File(DownloadUtils.textTypeSave + "/" + DownloadUtils.getTypeFaceName()[typefaceIndex]);
                    // A font file gone since the list was built falls back to Typeface.DEFAULT
                    // instead of reaching createFromFile.
                    if (!file.exists()) {
                        typeface = null;
                    } else {
                        typeface = Typeface.createFromFile(file);
                    }
                }
                if (typeface != null) {
                    posterEdit.setTypeface(typeface);
                    posterText.setTypeface(typeface);
                } else {
                    posterEdit.setTypeface(Typeface.DEFAULT);
                    posterText.setTypeface(Typeface.DEFAULT);
                }
            }
        });
        viewBottom.findViewById(R.id.center_line).setVisibility(View.GONE);
        viewBottom.findViewById(R.id.cancel_pop).setVisibility(View.GONE);
        viewBottom.findViewById(R.id.close_pop).setVisibility(View.VISIBLE);
        viewBottom.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        viewBottom.findViewById(R.id.pop_title).setVisibility(View.GONE);
        TextView addBible = viewBottom.findViewById(R.id.add_bible);
        addBible.setText(getString(R.string.add_type_face));
        // Request 1064 is handled in onActivityResult by rebuilding the list, so fonts added on
        // that screen appear without recreating the popup.
        addBible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //添加字体
                startActivityResult(1064, TypefaceActivity.class);
            }
        });
        List<String> typefaceData = getAvailableTypefaces();
        typefaceAdapter.setList(typefaceData);
        Log.e(logTag3, "initPop: " + typefaceName);
    }

    /**
     * Sets starting labels and positions, then the listeners. The labels are literals that must
     * agree with the positions, e.g. size progress 6 plus 10 gives the 16 shown. Listeners are
     * attached after setProgress and act only in onStopTrackingTouch, so the initial positions
     * trigger nothing and a drag restyles the text once, on release.
     */
    public final void initSliders() {
        wordSizeText.setText(String.format("%s:16", getString(R.string.word_text_size)));
        transparentText.setText(String.format("%s:30", getString(R.string.back_transparent)));
        wordSpaceText.setText(String.format("%s:00", getString(R.string.word_text_space)));
        lineSpaceText.setText(String.format("%s:00", getString(R.string.line_space)));
        sizeValueText.setText(String.valueOf(16));
        sizeSeekBar.setProgress(6);
        transparentSeekBar.setProgress(30);
        lineSeekBar.setProgress(0);
        spaceSeekBar.setProgress(0);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                wordSizeText.setText(getString(R.string.word_text_size) + ":" + (seekBar.getProgress() + 10));
                fontSize = seekBar.getProgress() + 10;
                posterEdit.setTextSize(seekBar.getProgress() + 10);
                posterText.setTextSize(seekBar.getProgress() + 10);
                sizeValueText.setText(String.valueOf(fontSize));
            }
        });
        transparentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                transparentText.setText(String.format("%s:%s", getString(R.string.back_transparent), seekBar.getProgress()));
                // While editing, posterText is kept transparent so the EditText shows through; its
                // background comes back from the bar when edit mode ends.
                if(!editingMode) {
                    posterText.setBackgroundColor(transparencyToColor(seekBar.getProgress()));
                }
                posterEdit.setBackgroundColor(transparencyToColor(seekBar.getProgress()));

            }
        });
        spaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                wordSpaceText.setText(String.format("%s:%s", getString(R.string.word_text_space), formatProgress(seekBar.getProgress())));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    posterEdit.setLetterSpacing(seekBar.getProgress() / 10F);
                    posterText.setLetterSpacing(seekBar.getProgress() / 10F);
                }
            }
        });
        lineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lineSpaceText.setText(String.format("%s:%s", getString(R.string.line_space), formatProgress(seekBar.getProgress())));
                posterEdit.setLineSpacing(DensityUtil.dip2px(seekBar.getProgress()), 1f);
                posterText.setLineSpacing(DensityUtil.dip2px(seekBar.getProgress()), 1f);
            }
        });
    }

    /**
     * Hit test on x only: true when x lies between the handle's left edge and 10 dp past its right
     * edge, both from getHitRect in the handle's parent coordinates; the caller passes the poster
     * container's event.getX().
     */
    public final boolean isHitLeftHandle(int x) {
        Rect rect = new Rect();
        leftHandle.getHitRect(rect);
        return rect.left < x && rect.right + DensityUtil.dip2px(10) > x;
    }

    /**
     * Mirror of isHitLeftHandle, widened 10 dp to the left of the right handle; it is checked only
     * when the left test fails, so an overlap goes to the left handle.
     */
    public final boolean isHitRightHandle(int x) {
        Rect rect = new Rect();
        rightHandle.getHitRect(rect);
        return rect.left - DensityUtil.dip2px(10) < x && rect.right > x;
    }

    /**
     * Always writes to the same share.jpg, replacing the previous image. The File is returned even
     * when writing failed; the file is then deleted, so the caller gets a missing file.
     */
    public final File saveBitmapToFile(Bitmap bitmap) {
        File file = new File(AppConstants.downLoadMain + "/share.jpg"); // 将要保存图片的路径
        // Try-with-resources closes the stream after the flush, and also when compress throws.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 把位图的压缩信息写入到一个指定的输出流中
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
        return file; // 返回文件地址
    }

    /**
     * Sets the three icons' selected state and both text views' gravity from alignment; a value
     * outside 0..2 selects no icon and leaves gravity as it was.
     */
    public final void updateAlignment() {
        centerAlignIcon.setSelected(alignment==1);
        rightAlignIcon.setSelected(alignment==2);
        leftAlignIcon.setSelected(alignment==0);
        switch (alignment){
            case 0:
                posterEdit.setGravity(Gravity.START);
                posterText.setGravity(Gravity.START);
                break;
            case 1:
                posterEdit.setGravity(Gravity.CENTER_HORIZONTAL);
                posterText.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 2:
                posterEdit.setGravity(Gravity.END);
                posterText.setGravity(Gravity.END);
                break;
        }
    }

    /**
     * Unlike the layout sliders, the colour bars react in onProgressChanged, so drags, the RGB
     * buttons and applyColor's setProgress calls all recolour at once. Each listener passes its
     * own progress and channel to computeArgb, which reads the other two channels from their bars;
     * onStopTrackingTouch drops the preset selection after a manual drag.
     */
    public final void setupColorSeekBars() {
        rSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                rNum.setText(String.format("R:%s", String.valueOf(progress)));
                if(!editingMode) {
                    posterText.setTextColor(computeArgb(progress, 0));
                }
                posterEdit.setTextColor(computeArgb(progress, 0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (selectedColorIndex != -1) {
                    for (int i = 0; i < colorViews.length; i++) {
                        colorViews[i].setSelected(false);
                    }
                    selectedColorIndex = -1;
                }
            }
        });
        bSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                bNum.setText(String.format("B:%s", String.valueOf(progress)));
                if(!editingMode) {
                    posterText.setTextColor(computeArgb(progress, 2));
                }
                posterEdit.setTextColor(computeArgb(progress, 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (selectedColorIndex != -1) {
                    for (int i = 0; i < colorViews.length; i++) {
                        colorViews[i].setSelected(false);
                    }
                    selectedColorIndex = -1;
                }
            }
        });
        gSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                gNum.setText(String.format("G:%s", String.valueOf(progress)));
                if(!editingMode) {
                    posterText.setTextColor(computeArgb(progress, 1));
                }
                posterEdit.setTextColor(computeArgb(progress, 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (selectedColorIndex != -1) {
                    for (int i = 0; i < colorViews.length; i++) {
                        colorViews[i].setSelected(false);
                    }
                    selectedColorIndex = -1;
                }
            }
        });
    }

    /**
     * Splits an opaque ARGB int into channels through its hex text: Integer.toHexString gives
     * eight digits when the alpha byte is at least 0x10, so chars 2-4, 4-6 and 6-8 are red, green
     * and blue. For 0xFF5FBBFB that is ff5fbbfb, giving 95, 187 and 251. The bar listeners apply
     * the colour, but the labels are set here too because setProgress to an unchanged value fires
     * no listener.
     */
    public final void applyColor(int colors) {
        String colorString = Integer.toHexString(colors);
        rSeekBar.setProgress(Integer.parseInt(colorString.substring(2, 4), 16));
        gSeekBar.setProgress(Integer.parseInt(colorString.substring(4, 6), 16));
        bSeekBar.setProgress(Integer.parseInt(colorString.substring(6, 8), 16));
        rNum.setText(String.format("R:%s", String.valueOf(rSeekBar.getProgress())));
        bNum.setText(String.format("B:%s", String.valueOf(bSeekBar.getProgress())));
        gNum.setText(String.format("G:%s", String.valueOf(gSeekBar.getProgress())));
    }

    /**
     * Reuses the last shared file path when one exists and neither the picture nor the text panel
     * has been touched; otherwise ShareWXUtils gets only the new bitmap. Target 2 renders with the
     * common QR code, 0 and 1 with the WeChat share code. The path ShareWXUtils reports afterwards
     * is kept for the next share.
     */
    public final void shareImage(int shareTarget) {
        ShareWXUtils wxUtils = new ShareWXUtils(getContext());
        if(!TextUtils.isEmpty(sharePath)&&!customImageChanged){
            wxUtils.setSharePath(sharePath);
        }
        wxUtils.setImageBitmap(captureBitmap(shareTarget != 2));
        wxUtils.shareImage(shareTarget);
        sharePath=wxUtils.getSharePath();
    }

    /**
     * Changes handlesVisible together with the handles and the poster frame, so the flag matches
     * what is drawn; captureBitmap calls this with false so neither appears in the image.
     */
    public final void applyHandlesVisible(boolean visible) {
        if (visible) {
            handlesVisible = true;
            leftHandle.setVisibility(View.VISIBLE);
            rightHandle.setVisibility(View.VISIBLE);
            posterContainer.setBackgroundResource(R.drawable.share_qr_back);
        }else{
            handlesVisible = false;
            leftHandle.setVisibility(View.GONE);
            rightHandle.setVisibility(View.GONE);
            posterContainer.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Order matters: colorViews and the colour bar listeners must exist before applyColor, whose
     * setProgress calls colour the text through those listeners, and initTypefacePopup comes last,
     * once typefaceName holds the starting label the adapter compares rows with.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initWidget(View root) {
        super.initWidget(root);
        homeActivity = (HomeShareActivity) getActivity();
        shareQrCode.setSelected(true);
        String textSh = homeActivity.getShareText();
        posterEdit.setText(textSh);
        posterText.setText(homeActivity.getShareText());
        // setLetterSpacing needs Lollipop, so the word-spacing controls are hidden below it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            wordSpaceContainer.setVisibility(View.GONE);
        }
        // A 500x500 QR of the common code; captureBitmap swaps it for the WeChat share code when
        // rendering for targets 0 and 1.
        qrImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null,Color.WHITE,Color.BLACK));
        qrDismissView.setImageResource(R.drawable.wd_note_verse_bottom_logo);
        // Minimum poster height is screen width minus 28 dp, times 1.78; a 1080 px screen at
        // density 3 gives (1080 - 84) * 1.78 = 1772 px.
        allBack.setMinimumHeight((int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(28)) * 1.78));
        RequestOptions options = new RequestOptions().error(R.drawable.daily_default_vertical).placeholder(R.drawable.daily_default_vertical)
                .fallback(R.drawable.daily_default_vertical);
        // The image is applied as the layout's background through a SimpleTarget, so the error
        // drawable has to be set by hand in onLoadFailed.
        Glide.with(this).load(homeActivity.getNextImageUrl()).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                allBack.setBackground(errorDrawable);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                allBack.setBackground(resource);
            }
        });
        // Handles three gestures on the poster: drag to move, drag a handle to resize, and tap to
        // edit. Returning true consumes every event so the poster keeps getting MOVE and UP; in
        // edit mode it returns false and leaves the event unconsumed.
        posterContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editingMode) {
                    return false;
                }
                // xLen and yLen are the poster's would-be top-left: the pointer's parent position
                // (poster offset plus event coordinate) minus where inside the poster the finger
                // went down. With the poster at x 100, pressed at 20 and now at 50 inside, 150 -
                // 20 = 130.
                float xLen = event.getX() + posterContainer.getX() - touchStartX;//x移动的距离
                float yLen = event.getY() + posterContainer.getY() - touchStartY;//y移动的距离
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Handles are hit-tested only once shown, so the first touch selects the
                        // poster and shows them, and a later touch on a handle resizes.
                        if (handlesVisible) {
                            if (isHitLeftHandle((int) event.getX())) {
                                touchMode = 1;
                            } else if (isHitRightHandle((int) event.getX())) {
                                touchMode = 2;
                            } else {
                                touchMode = 0;
                            }
                        } else {
                            touchMode = 0;
                        }
                        touchStartX = event.getX();
                        posterX = posterContainer.getX() + event.getX();
                        touchStartY = event.getY();
                        posterY = posterContainer.getY() + event.getY();
                        posterWidth = posterContainer.getWidth();
                        posterHeight = posterContainer.getHeight();
                        containerWidth = textMoveContainer.getWidth();
                        containerHeight = textMoveContainer.getHeight();
                        // DisScrollerView's flag is raised for the whole gesture and lowered again
                        // on ACTION_UP.
                        shareScroller.setNeedDis(true);
                        if (touchMode == 0) {
                            applyHandlesVisible(true);
                        } else if (touchMode == 1) {
                            // A left-handle drag keeps the right edge fixed, so it is stored while
                            // the hit rect still reflects the poster before resizing.
                            Rect rect = new Rect();
                            posterContainer.getHitRect(rect);
                            anchorRight = rect.right;
                        } else if (touchMode == 2) {
                            Rect rect = new Rect();
                            posterContainer.getHitRect(rect);
                            anchorLeft = rect.left;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        switch (touchMode) {
                            case 0:
                                // Clamping keeps the poster inside the parent; on hitting an edge
                                // the start offset is reset to the current touch coordinate,
                                // bounded to 0 or the container size, so a drag back moves the
                                // poster at once instead of after the overshoot is undone.
                                if (xLen < 0) {
                                    posterContainer.setX(0);
                                    touchStartX = event.getX() > 0 ? event.getX() : 0;
                                } else if (xLen + posterWidth > containerWidth) {
                                    posterContainer.setX(containerWidth - posterWidth);
                                    touchStartX = event.getX() > containerWidth ? containerWidth : event.getX();
                                } else {
                                    posterContainer.setX(xLen);
                                }
                                if (yLen < 0) {
                                    posterContainer.setY(0);
                                    touchStartY = event.getY() > 0 ? event.getY() : 0;
                                } else if (yLen + posterHeight>containerHeight) {
                                    posterContainer.setY(containerHeight- posterHeight);
                                    touchStartY = event.getY() > containerHeight ? containerHeight : event.getY();
                                } else {
                                    posterContainer.setY(yLen);
                                }
                                break;
                            case 1:
                                // New width is the fixed right edge minus the proposed left; the
                                // change is skipped unless it exceeds dip2px(fontSize + 30), 46 dp
                                // at the default size 16. The new LayoutParams replace the old
                                // ones, fixing the width and letting the height follow the text.
                                int newWidthLeft = (int)(anchorRight - xLen);
                                if (newWidthLeft > DensityUtil.dip2px(fontSize+30)) {
                                    posterContainer.setX(xLen);
                                    posterContainer.setLayoutParams(new FrameLayout.LayoutParams(newWidthLeft, FrameLayout.LayoutParams.WRAP_CONTENT));
                                }
                                break;
                            case 2:
                                // Width runs from the fixed left edge to the pointer's x in the
                                // parent; the poster's x is left unchanged.
                                int newWidthRight = (int)(event.getX() + posterContainer.getX() - anchorLeft);
                                if (newWidthRight > DensityUtil.dip2px(fontSize+30)) {
                                    posterContainer.setLayoutParams(new FrameLayout.LayoutParams(newWidthRight,FrameLayout.LayoutParams.WRAP_CONTENT));
                                }
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 10 px of the press point in both axes counts as a tap:
                        // edit mode starts, the EditText is shown with the cursor at the start,
                        // and posterText's colour and background go transparent so only the
                        // EditText's text is seen. A longer drag just ends the gesture.
                        if (Math.abs((posterContainer.getY() + event.getY()) - posterY) < 10 && Math.abs((posterContainer.getX() + event.getX()) - posterX) < 10) {
                            editingMode=true;
                            posterEdit.setVisibility(View.VISIBLE);
                            posterEdit.setSelection(0);
                            posterText.setTextColor(Color.TRANSPARENT);
                            posterText.setBackgroundColor(Color.TRANSPARENT);
                            InputMethodUtils.show(getContext(), posterEdit);
                        }
                        // The flag raised at ACTION_DOWN is cleared on release whether or not the
                        // touch was a tap.
                        shareScroller.setNeedDis(false);
                        break;
                }
                return true;
            }
        });
        // Copies every edit into posterText, the view shown outside edit mode and drawn by
        // captureBitmap.
        posterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                posterText.setText(s);
            }
        });
        colorViews = new ImageView[]{whiteChoice, blackChoice, blueChoice, greenChoice, pinkChoice, orangeChoice, yellowChoice, textColorIcon};
        // whiteChoice is selected to match the white that applyColor applies below.
        whiteChoice.setSelected(true);
        initSliders();
        updateAlignment();
        setupColorSeekBars();
        applyColor(0xFFFFFFFF);
        qrImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null,Color.WHITE,Color.BLACK));
        // typefaceName starts as the follow-system label, which the adapter compares row text with
        // for the check mark.
        typefaceName = getString(R.string.follow_system);
        fontStyleText.setText(typefaceName);
        if (typeface != null) {
            posterEdit.setTypeface(typeface);
            posterText.setTypeface(typeface);
        }
        initTypefacePopup();
    }


    /**
     * resultCode is not checked: 1056 applies the image only when data is present, and 1064
     * rebuilds the font list on any return.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1056:
                //返回画廊图片
                if(data!=null) {
                    // The picked image comes back under the BIBLE_VIPlarge_img extra and Glide
                    // loads it straight into the background; this target has no onLoadFailed, so a
                    // failed load leaves the old background.
                    String path = data.getStringExtra("BIBLE_VIPlarge_img");
                    Glide.with(this).load(path).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            allBack.setBackground(resource);
                        }
                    });
                }
                break;
            case 1064:
                //添加字体
                List<String> typefaceData = getAvailableTypefaces();
                typefaceAdapter.setList(typefaceData);
        }
    }

    /**
     * Inner, non-static class so getView can read the fragment's typefaceName to mark the chosen
     * font; rows reuse convertView with a tagged ViewHolder.
     */
    public class TypefaceAdapter extends BaseListAdapter<String> {
        public LayoutInflater inflater;

        TypefaceAdapter() {
            mContext = SharePosterFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_list_text, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Icon and text colour are picked on each bind from PersonPre.getDark(), so recycled
            // rows follow a theme change on the next notifyDataSetChanged.
            holder.checkIcon.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : R.drawable.hook_red);
            holder.titleText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // Visibility is set in both branches because a recycled row may still show the
            // previous row's check mark.
            if (typefaceName.equals(mDataList.get(i))) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            holder.titleText.setText(mDataList.get(i));
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.list_text)
            public TextView titleText;
            @ViewInject(R.id.list_select)
            public ImageView checkIcon;
            public ViewHolder(View view) {
                // xUtils fills the @ViewInject fields from the row view.
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Builds an opaque colour from one new channel value and the other two bars: rgb 0 replaces
     * red, 1 green, anything else blue. Subtracting 16777216 (2^24) wraps in 32-bit int arithmetic
     * to set the alpha byte to 0xFF; red 255, green 0, blue 0 gives 16711680 - 16777216 = -65536,
     * which is 0xFFFF0000.
     */
    public final int computeArgb(int progress, int rgb) {
        switch (rgb) {
            case 0:
                return progress * 256 * 256 - 16777216 + gSeekBar.getProgress() * 256 + bSeekBar.getProgress();
            case 1:
                return rSeekBar.getProgress() * 256 * 256 - 16777216 + progress * 256 + bSeekBar.getProgress();
            default:
                return rSeekBar.getProgress() * 256 * 256 - 16777216 + gSeekBar.getProgress() * 256 + progress;
        }
    }

    /**
     * Zero-pads to two digits for the labels: 7 gives 07, 12 stays 12.
     */
    public final String formatProgress(int progress) {
        if (progress < 10) {
            return "0" + progress;
        } else {
            return String.valueOf(progress);
        }
    }

    /**
     * Maps a 0-100 percentage to black with that alpha: progress * 256 / 100 is the alpha, moved
     * into the top byte by multiplying by 2^24 with int wrap-around. 30 gives 76, i.e. 0x4C000000.
     * At 100 the formula would give 256, which wraps to 0 (fully transparent), hence the explicit
     * 0xFF000000.
     */
    public final int transparencyToColor(int progress) {
        if (progress == 100) {
            return 0xFF000000;
        } else {
            return (progress * 256 / 100) * 256 * 256 * 256;
        }
    }

    /**
     * Same formula as computeArgb with all three channels read from the bars; used to restore
     * posterText's colour after editing and before capture.
     */
    public final int currentColor() {
        return rSeekBar.getProgress() * 256 * 256 - 16777216 + gSeekBar.getProgress() * 256 + bSeekBar.getProgress();
    }

    /**
     * Returns the whole scroll content as a bitmap after forcing the non-editing look: posterText
     * gets the slider colour, background and EditText text, the handles and EditText are hidden,
     * and editingMode is cleared. saveAlpha only picks the QR content, the WeChat share code when
     * true and the common code when false. Height is the sum of the scroller's children so content
     * taller than the scroller is included; RGB_565 stores no alpha, so transparent areas come out
     * opaque.
     */
    public Bitmap captureBitmap(boolean saveAlpha) {
        posterText.setBackgroundColor(transparencyToColor(transparentSeekBar.getProgress()));
        posterText.setTextColor(currentColor());
        posterText.setText(posterEdit.getText());
        if (saveAlpha) {
            qrImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(),500,500,null,Color.WHITE,Color.BLACK));
        } else {
            qrImage.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(),500,500,null,Color.WHITE,Color.BLACK));
        }
        applyHandlesVisible(false);
        posterEdit.setVisibility(View.GONE);
        editingMode=false;
        int height = 0;
        for (int i = 0; i < shareScroller.getChildCount(); i++) {
            height += shareScroller.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(shareScroller.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas bigCanvas = new Canvas(bitmap);
        shareScroller.draw(bigCanvas);
        return bitmap;
    }
}
