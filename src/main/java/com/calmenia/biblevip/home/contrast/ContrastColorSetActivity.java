/*
 * Lets the user choose a pair of colors for the contrast view, one for plain verse text and one
 * for selected text, from a default entry, seven presets or a custom mix set with RGB and
 * transparency controls. The incoming color key decides the starting mode and the two working
 * colors. Grid clicks, preset buttons, step buttons and seek bars all write into `textColor` or
 * `selectTextColor`, depending on `selectTextMode`, and then redraw the sample text. On confirm or
 * back the activity returns a color key with result code 2008. That key is a preset index,
 * "defaultColor" or the two packed colors joined by an underscore.
 */
package com.calmenia.biblevip.home.contrast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Screen for picking contrast colors. It keeps the user's pick in `selectedIndex`, and the two
 * working colors, plus a grid adapter whose nine cells map to `selectedIndex` values -1 to 7.
 */
@ContentView(R.layout.activity_contrast_color)
@SuppressLint("NonConstantResourceId")
public class ContrastColorSetActivity extends BaseBibleActivity {
    /**
     * Intent extra carrying the current color key. It is read back in `initWidget` to choose
     * between the default, preset and custom modes.
     */
    public static String extraColorKey = "extraColor";
    public static String extraBibleKey = "extraBible";
    /**
     * When true, the RGB controls edit `selectTextColor`; when false they edit `textColor`. The
     * two tab clicks switch it.
     */
    public boolean selectTextMode = false;
    /**
     * Holds -1 for the default entry, 0 to 6 for presets (the grid position minus one) and 7 for
     * custom. Back and confirm build the result key from it.
     */
    public int selectedIndex;
    public String colorExtra;
    public String bibleExtra;
    /**
     * Both colors are packed ARGB ints as built by `composeColor` or `getCurrentColor`, so they
     * are negative whenever alpha is 128 or more.
     */
    public int textColor;
    public int selectTextColor;
    public ContrastColorAdapter adapter;
    public Gson gson;

    @ViewInject(R.id.contrast_color_grid)
    public GridView colorGrid;
    @ViewInject(R.id.custom_container)
    public LinearLayout customContainer;
    @ViewInject(R.id.example_text)
    public TextView exampleText;
    @ViewInject(R.id.color_text)
    public FrameLayout colorTextTab;
    @ViewInject(R.id.text_color)
    public TextView colorTextLabel;
    @ViewInject(R.id.select_text)
    public FrameLayout selectTextTab;
    @ViewInject(R.id.text_select)
    public TextView selectTextLabel;
    @ViewInject(R.id.red_change)
    public SeekBar redSeek;
    @ViewInject(R.id.green_change)
    public SeekBar greenSeek;
    @ViewInject(R.id.blue_change)
    public SeekBar blueSeek;
    @ViewInject(R.id.r_text)
    public TextView redText;
    @ViewInject(R.id.b_text)
    public TextView blueText;
    @ViewInject(R.id.g_text)
    public TextView greenText;
    @ViewInject(R.id.custom_notice)
    public TextView customNotice;
    @ViewInject(R.id.confirm_set)
    public TextView confirmButton;
    @ViewInject(R.id.transparency_change)
    public SeekBar transparencySeek;

    /**
     * Starts the screen with request code 1071. `colorValue` is a key in the same format this
     * screen returns, so a returned key can be passed straight back in.
     */
    public static void launch(Activity activity, String colorValue, String bibleValue) {
        Intent intent = new Intent(activity, ContrastColorSetActivity.class);
        intent.putExtra(extraColorKey, colorValue);
        intent.putExtra(extraBibleKey, bibleValue);
        activity.startActivityForResult(intent, 1071);
    }

    /**
     * Handles the back and confirm buttons, the two tabs, seven preset swatches and the plus/minus
     * step buttons. Each color change ends with `updatePreview`, so the sample reflects the edited
     * color at once.
     */
    @Event({R.id.activity_back,
            R.id.confirm_set,
            R.id.color_text,
            R.id.select_text,
            R.id.select_pink,
            R.id.select_orange,
            R.id.select_yellow,
            R.id.select_green,
            R.id.select_blue,
            R.id.select_white,
            R.id.select_black,
            R.id.minus_red,
            R.id.plus_red,
            R.id.minus_green,
            R.id.plus_green,
            R.id.minus_blue,
            R.id.plus_blue
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                // Back sends a result only for default or preset picks. With the custom entry
                // chosen (7), nothing is set, so custom colors take effect only through the
                // confirm button.
                if (selectedIndex < 7) {
                    String key = selectedIndex == -1 ? "defaultColor" : String.valueOf(selectedIndex);
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPcontrast_id", bibleExtra);
                    intent.putExtra("BIBLE_VIPcontrast_color", key);
                    setResult(2008, intent);
                }
                finish();
                break;
            case R.id.color_text:
                selectTextMode = false;
                // The sliders are loaded from the color of the tab being switched to before the
                // tab look changes, so they never show the other color's channels.
                syncSeekBars();
                updateTabSelection();
                break;
            case R.id.confirm_set:
                String finalKey;
                if (selectedIndex == 7) {
                    // Custom key is the two colors as signed decimals, for example a fully opaque
                    // black text with white selection gives "-16777216_-1". `initWidget` splits
                    // this on the underscore and parses both halves.
                    finalKey = textColor + "_" + selectTextColor;
                } else {
                    finalKey = selectedIndex == -1 ? "defaultColor" : String.valueOf(selectedIndex);
                }
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPcontrast_id", bibleExtra);
                intent.putExtra("BIBLE_VIPcontrast_color", finalKey);
                setResult(2008, intent);
                finish();
                break;
            case R.id.select_text:
                selectTextMode = true;
                syncSeekBars();
                updateTabSelection();
                break;
            case R.id.select_pink:
                // `setProgress` fires each bar's `onProgressChanged`, which refreshes the R/G/B
                // labels, but not `onStopTrackingTouch`. So the color is captured here with
                // `getCurrentColor`, which also takes in the current transparency.
                redSeek.setProgress(255);
                blueSeek.setProgress(77);
                greenSeek.setProgress(103);
                if (selectTextMode) {
                    selectTextColor = getCurrentColor();
                } else {
                    textColor = getCurrentColor();
                }
                updatePreview();
                break;
            case R.id.select_orange:
                redSeek.setProgress(250);
                blueSeek.setProgress(9);
                greenSeek.setProgress(125);
                if (selectTextMode) {
                    selectTextColor = getCurrentColor();
                } else {
                    textColor = getCurrentColor();
                }
                updatePreview();
                break;
            case R.id.select_yellow:
                redSeek.setProgress(254);
                blueSeek.setProgress(3);
                greenSeek.setProgress(202);
                if (selectTextMode) {
                    selectTextColor = getCurrentColor();
                } else {
                    textColor = getCurrentColor();
                }
                updatePreview();
                break;
            case R.id.select_green:
                redSeek.setProgress(81);
                blueSeek.setProgress(20);
                greenSeek.setProgress(178);
                if (selectTextMode) {
                    selectTextColor = getCurrentColor();
                } else {
                    textColor = getCurrentColor();
                }
                updatePreview();
                break;
            case R.id.select_blue:
                redSeek.setProgress(95);
                blueSeek.setProgress(251);
                greenSeek.setProgress(187);
                if (selectTextMode) {
                    selectTextColor = getCurrentColor();
                } else {
                    textColor = getCurrentColor();
                }
                updatePreview();
                break;
            case R.id.select_white:
                redSeek.setProgress(255);
                blueSeek.setProgress(255);
                greenSeek.setProgress(255);
                if (selectTextMode) {
                    selectTextColor = getCurrentColor();
                } else {
                    textColor = getCurrentColor();
                }
                updatePreview();
                break;
            case R.id.select_black:
                redSeek.setProgress(51);
                blueSeek.setProgress(51);
                greenSeek.setProgress(51);
                if (selectTextMode) {
                    selectTextColor = getCurrentColor();
                } else {
                    textColor = getCurrentColor();
                }
                updatePreview();
                break;
            case R.id.minus_red:
                // The step buttons clamp the channel to 0..255. At a limit the color is still
                // recomposed and redrawn, with the value unchanged.
                if (redSeek.getProgress() > 0) {
                    redSeek.setProgress(redSeek.getProgress() - 1);
                }
                if (selectTextMode) {
                    // Passing the bar's new progress as `changed` for channel 0 gives the same
                    // result as `getCurrentColor`, since the red bar already holds that value.
                    selectTextColor = composeColor(redSeek.getProgress(), 0);
                } else {
                    textColor = composeColor(redSeek.getProgress(), 0);
                }
                updatePreview();
                break;
            case R.id.plus_red:
                if (redSeek.getProgress() < 255) {
                    redSeek.setProgress(redSeek.getProgress() + 1);
                }
                if (selectTextMode) {
                    selectTextColor = composeColor(redSeek.getProgress(), 0);
                } else {
                    textColor = composeColor(redSeek.getProgress(), 0);
                }
                updatePreview();
                break;
            case R.id.minus_green:
                if (greenSeek.getProgress() > 0) {
                    greenSeek.setProgress(greenSeek.getProgress() - 1);
                }
                if (selectTextMode) {
                    selectTextColor = composeColor(greenSeek.getProgress(), 1);
                } else {
                    textColor = composeColor(greenSeek.getProgress(), 1);
                }
                updatePreview();
                break;
            case R.id.plus_green:
                if (greenSeek.getProgress() < 255) {
                    greenSeek.setProgress(greenSeek.getProgress() + 1);
                }
                if (selectTextMode) {
                    selectTextColor = composeColor(greenSeek.getProgress(), 1);
                } else {
                    textColor = composeColor(greenSeek.getProgress(), 1);
                }
                updatePreview();
                break;
            case R.id.minus_blue:
                if (blueSeek.getProgress() > 0) {
                    blueSeek.setProgress(blueSeek.getProgress() - 1);
                }
                if (selectTextMode) {
                    selectTextColor = composeColor(blueSeek.getProgress(), 2);
                } else {
                    textColor = composeColor(blueSeek.getProgress(), 2);
                }
                updatePreview();
                break;
            case R.id.plus_blue:
                if (blueSeek.getProgress() < 255) {
                    blueSeek.setProgress(blueSeek.getProgress() + 1);
                }
                if (selectTextMode) {
                    selectTextColor = composeColor(blueSeek.getProgress(), 2);
                } else {
                    textColor = composeColor(blueSeek.getProgress(), 2);
                }
                updatePreview();
                break;
            default:
                break;
        }
    }

    /**
     * 根据 RGB / 透明度 SeekBar 拼出完整颜色
     *
     * @param changed 改变后的通道值
     * @param channel 0=red 1=green 2=blue
     */
    public final int composeColor(int changed, int channel) {
        // Alpha is placed in the top byte. For progress of 128 or more, the int product wraps
        // negative, which is the normal packed ARGB form, e.g. 255 gives 0xFF000000.
        int a = transparencySeek.getProgress() * 256 * 256 * 256;
        int r;
        int g;
        int b;
        if (channel == 0) {
            r = changed;
            g = greenSeek.getProgress();
            b = blueSeek.getProgress();
        } else if (channel == 1) {
            r = redSeek.getProgress();
            g = changed;
            b = blueSeek.getProgress();
        } else {
            r = redSeek.getProgress();
            g = greenSeek.getProgress();
            b = changed;
        }
        // Example: alpha 255, red 255, green 103, blue 77 gives 0xFF000000 + 0xFF0000 + 0x6700 +
        // 0x4D = 0xFFFF674D. Channel values come from seek bars capped at 255, so no byte spills
        // into the next.
        return a + r * 256 * 256 + g * 256 + b;
    }

    /**
     * Packs all four seek bars into one ARGB int, as `composeColor` does, but reads every channel
     * from its bar.
     */
    public final int getCurrentColor() {
        int a = transparencySeek.getProgress() * 256 * 256 * 256;
        return a + redSeek.getProgress() * 256 * 256 + greenSeek.getProgress() * 256 + blueSeek.getProgress();
    }

    /**
     * In dark mode, the default selected-text color is a fixed resource color; otherwise it is the
     * stored preference from `PersonPre`.
     */
    public final int getDefaultSelectColor() {
        return PersonPre.getDark()
                ? ContextCompat.getColor(this, com.calmenia.biblevip.R.color.select_white)
                : PersonPre.getBibleSelectColor();
    }

    /**
     * Same rule as `getDefaultSelectColor`, for the plain text color.
     */
    public final int getDefaultTextColor() {
        return PersonPre.getDark()
                ? ContextCompat.getColor(this, com.calmenia.biblevip.R.color.low_white)
                : PersonPre.getBibleTextColor();
    }

    /**
     * 根据 selectTextMode 切换 tab 选中态
     */
    public final void updateTabSelection() {
        // The selected state on the frames and the bold label both mark the active tab, and
        // exactly one tab is marked at a time.
        if (selectTextMode) {
            selectTextTab.setSelected(true);
            colorTextTab.setSelected(false);
            colorTextLabel.setTypeface(Typeface.DEFAULT);
            selectTextLabel.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            colorTextTab.setSelected(true);
            selectTextTab.setSelected(false);
            selectTextLabel.setTypeface(Typeface.DEFAULT);
            colorTextLabel.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * 根据当前 tab 模式同步 R/G/B SeekBar
     */
    public final void syncSeekBars() {
        // Only R, G and B are loaded from the color. The transparency bar keeps its current
        // position, and later edits use that position for alpha.
        int color = selectTextMode ? selectTextColor : textColor;
        String hex = Integer.toHexString(color);
        // `toHexString` drops leading zeros, so any color with alpha below 0x10 gives fewer than 8
        // digits. That would break the fixed substring offsets, so a fixed 8-digit color string is
        // used instead.
        if (hex.length() < 8) {
            hex = "fffeca03";
        }
        // Hex digits 2-3, 4-5 and 6-7 are the red, green and blue bytes. Digits 0-1, alpha, are
        // skipped.
        redSeek.setProgress(Integer.parseInt(hex.substring(2, 4), 16));
        greenSeek.setProgress(Integer.parseInt(hex.substring(4, 6), 16));
        blueSeek.setProgress(Integer.parseInt(hex.substring(6, 8), 16));
        // Labels are set here as well as in the bars' listeners, because `initWidget` can call
        // this before those listeners are attached.
        redText.setText(String.format("R:%s", String.valueOf(redSeek.getProgress())));
        blueText.setText(String.format("B:%s", String.valueOf(blueSeek.getProgress())));
        greenText.setText(String.format("G:%s", String.valueOf(greenSeek.getProgress())));
    }

    /**
     * Redraws the sample: the whole view gets `textColor` first, then the appended third part
     * keeps its own span in `selectTextColor`.
     */
    public final void updatePreview() {
        exampleText.setTextColor(textColor);
        String sampleText = getString(com.calmenia.biblevip.R.string.example_text);
        // The sample string resource must have at least three newline-separated parts, or the
        // indexing below throws.
        String[] parts = sampleText.split("\n");
        // The first two parts are joined with no separator, so their line break is dropped in the
        // preview.
        exampleText.setText(parts[0] + parts[1]);
        SpannableString selectText = new SpannableString(parts[2]);
        selectText.setSpan(new ForegroundColorSpan(selectTextColor), 0, selectText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        exampleText.append(selectText);
    }

    @Override
    public void initWidget(Bundle inState) {
        super.initWidget(inState);
        gson = new Gson();
        colorExtra = getIntent().getStringExtra(extraColorKey);
        bibleExtra = getIntent().getStringExtra(extraBibleKey);
        setSwipeBackEnable(false);
        // A missing or empty key is treated as the default entry. The custom controls and confirm
        // button stay hidden because only the custom mode uses them.
        if (TextUtils.isEmpty(colorExtra) || colorExtra.equals("defaultColor")) {
            selectedIndex = -1;
            confirmButton.setVisibility(View.GONE);
            customContainer.setVisibility(View.GONE);
            customNotice.setVisibility(View.GONE);
            textColor = getDefaultTextColor();
            selectTextColor = getDefaultSelectColor();
            updatePreview();
        } else if (colorExtra.contains("_")) {
            selectedIndex = 7;
            textColor = Integer.parseInt(colorExtra.split("_")[0]);
            selectTextColor = Integer.parseInt(colorExtra.split("_")[1]);
            customContainer.setVisibility(View.VISIBLE);
            customNotice.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            syncSeekBars();
            updatePreview();
            updateTabSelection();
        } else {
            // A plain number is a preset index into the two parallel color arrays from
            // `NumSetUtils`. It must be 0 to 6 to match the grid's preset cells.
            selectedIndex = Integer.parseInt(colorExtra);
            textColor = NumSetUtils.contrastTextColor()[selectedIndex];
            selectTextColor = NumSetUtils.contrastSelectTextColor()[selectedIndex];
            confirmButton.setVisibility(View.GONE);
            customContainer.setVisibility(View.GONE);
            customNotice.setVisibility(View.GONE);
            updatePreview();
        }

        adapter = new ContrastColorAdapter();
        colorGrid.setAdapter(adapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Grid position 0 maps to -1 (default), positions 1-7 map to preset indexes 0-6,
                // and position 8 maps to 7 (custom).
                selectedIndex = i - 1;
                if (i == 8) {
                    customContainer.setVisibility(View.VISIBLE);
                    customNotice.setVisibility(View.VISIBLE);
                    // Choosing custom does not reset the colors. The sliders start from whatever
                    // pair was last shown, so a preset can be used as the starting point of a
                    // custom mix.
                    syncSeekBars();
                    updatePreview();
                    updateTabSelection();
                    confirmButton.setVisibility(View.VISIBLE);
                } else if (i == 0) {
                    customContainer.setVisibility(View.GONE);
                    customNotice.setVisibility(View.GONE);
                    textColor = getDefaultTextColor();
                    selectTextColor = getDefaultSelectColor();
                    updatePreview();
                    confirmButton.setVisibility(View.GONE);
                } else {
                    customContainer.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    customNotice.setVisibility(View.GONE);
                    // Same index lookup as the preset path in the opening setup, so a grid click
                    // and an incoming key yield the same colors.
                    textColor = NumSetUtils.contrastTextColor()[selectedIndex];
                    selectTextColor = NumSetUtils.contrastSelectTextColor()[selectedIndex];
                    updatePreview();
                }
                // Redraws the grid so that the tick and selected background move to the newly
                // chosen cell.
                adapter.notifyDataSetChanged();
            }
        });
        // During a drag, only the label follows the thumb. The color is recomposed once, when the
        // touch ends. `onProgressChanged` also fires on programmatic `setProgress`, which keeps
        // the labels right after presets and steps.
        redSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                redText.setText(String.format("R:%s", String.valueOf(redSeek.getProgress())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Uses the bar's final progress for its own channel and reads the other two
                // channels from their bars.
                if (selectTextMode) {
                    selectTextColor = composeColor(seekBar.getProgress(), 0);
                } else {
                    textColor = composeColor(seekBar.getProgress(), 0);
                }
                updatePreview();
            }
        });
        blueSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                blueText.setText(String.format("B:%s", String.valueOf(blueSeek.getProgress())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (selectTextMode) {
                    selectTextColor = composeColor(seekBar.getProgress(), 2);
                } else {
                    textColor = composeColor(seekBar.getProgress(), 2);
                }
                updatePreview();
            }
        });
        greenSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                greenText.setText(String.format("G:%s", String.valueOf(greenSeek.getProgress())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (selectTextMode) {
                    selectTextColor = composeColor(seekBar.getProgress(), 1);
                } else {
                    textColor = composeColor(seekBar.getProgress(), 1);
                }
                updatePreview();
            }
        });
        // The transparency bar has no label. Its value reaches the colors only when a touch ends,
        // or through the next `composeColor` or `getCurrentColor` call.
        transparencySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (selectTextMode) {
                    selectTextColor = getCurrentColor();
                } else {
                    textColor = getCurrentColor();
                }
                updatePreview();
            }
        });
        // The confirm button's background follows the dark-mode setting, as the grid cells do.
        confirmButton.setBackgroundResource(PersonPre.getDark()
                ? com.calmenia.biblevip.R.drawable.circle_button_empty_dark
                : com.calmenia.biblevip.R.drawable.circle_button_empty_red);
    }

    /**
     * The system back key applies the same rule as the on-screen back button: only default or
     * preset picks are returned, and a custom pick needs confirm.
     */
    @Override
    public void onBackPressed() {
        if (selectedIndex < 7) {
            String key = selectedIndex == -1 ? "defaultColor" : String.valueOf(selectedIndex);
            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPcontrast_id", bibleExtra);
            intent.putExtra("BIBLE_VIPcontrast_color", key);
            setResult(2008, intent);
        }
        super.onBackPressed();
    }

    /**
     * Grid adapter with a fixed nine cells. It reads the outer activity's `selectedIndex` to mark
     * the chosen cell, so it holds no data of its own.
     */
    public class ContrastColorAdapter extends BaseListAdapter<Integer> {
        public LayoutInflater inflater;

        public ContrastColorAdapter() {
            mContext = ContrastColorSetActivity.this;
            inflater = LayoutInflater.from(ContrastColorSetActivity.this);
        }

        @Override
        public int getCount() {
            // Fixed cell count: one default, seven presets and one custom, matching the index
            // mapping in the grid click listener.
            return 9;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cell views through the holder stored in the view tag. Every
            // attribute below is reset on each call, so a reused view never keeps another cell's
            // state.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(com.calmenia.biblevip.R.layout.item_contrast_color_set, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.allBack.setBackgroundResource(PersonPre.getDark()
                    ? com.calmenia.biblevip.R.drawable.contrast_color_back_dark
                    : com.calmenia.biblevip.R.drawable.contrast_color_back_light);
            holder.colorName.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ? com.calmenia.biblevip.R.color.main_text_dark : com.calmenia.biblevip.R.color.main_text_light));
            // A cell is chosen when its position minus one equals `selectedIndex`, so position 0
            // matches the default value -1.
            if (selectedIndex == position - 1) {
                holder.allBack.setSelected(true);
                holder.feedSelect.setVisibility(View.VISIBLE);
            } else {
                holder.allBack.setSelected(false);
                holder.feedSelect.setVisibility(View.GONE);
            }
            // The custom cell loads its drawable through Glide with a circle crop. The other cells
            // set a background resource and take their name from a string array indexed by
            // position.
            if (position == 8) {
                RequestOptions options = new RequestOptions()
                        .circleCrop();
                Glide.with(mContext).load(com.calmenia.biblevip.R.drawable.color_style_five).apply(options).into(holder.colorImage);
                holder.colorName.setText(getString(com.calmenia.biblevip.R.string.custom));
            } else {
                if (position == 0) {
                    holder.colorImage.setBackgroundResource(PersonPre.getDark()
                            ? com.calmenia.biblevip.R.drawable.contrast_color_0_dark
                            : com.calmenia.biblevip.R.drawable.contrast_color_0);
                } else {
                    // Preset images are looked up by the name "contrast_color_" plus the position,
                    // so positions 1-7 need drawables with those names.
                    holder.colorImage.setBackgroundResource(UIUtils.getResId(mContext, "contrast_color_" + position));
                }
                // The name array must have at least eight entries, for positions 0 through 7.
                holder.colorName.setText(getResources().getStringArray(com.calmenia.biblevip.R.array.contrast_color_name)[position]);
            }
            holder.feedSelect.setImageResource(PersonPre.getDark()
                    ? com.calmenia.biblevip.R.drawable.feedback_type_select_tick_dark
                    : com.calmenia.biblevip.R.drawable.feedback_type_select_tick_red);
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(com.calmenia.biblevip.R.id.all_back)
            public LinearLayout allBack;

            @ViewInject(R.id.color_img)
            public ImageView colorImage;

            @ViewInject(com.calmenia.biblevip.R.id.feed_select)
            public ImageView feedSelect;

            @ViewInject(com.calmenia.biblevip.R.id.color_name)
            public TextView colorName;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }
}
