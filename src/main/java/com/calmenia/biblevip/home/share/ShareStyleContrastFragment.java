/*
 * Renders a share card under a top image and book name, listing several passage entries, each with
 * its getBible() label and joined text, with a QR code and an optional date. initWidget fills the
 * content once from the host HomeShareActivity. onResume reloads a newly picked image and
 * reapplies the QR and date flags; ShareCardFragment also calls those two updates directly when
 * its toggles change. createShareBitmap redraws the QR for the chosen channel and paints the whole
 * scroll content into one bitmap.
 */
package com.calmenia.biblevip.home.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.httplib.dto.ShareContrastDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_share_style_contrast)
public class ShareStyleContrastFragment extends BaseFragment {
    @ViewInject(R.id.hor_code_img)
    public ImageView horCodeImg;
    @ViewInject(R.id.contrast_name)
    public TextView contrastName;
    @ViewInject(R.id.focus_edit)
    public EditText focusEdit;
    @ViewInject(R.id.top_image)
    public ImageView topImage;
    @ViewInject(R.id.top_show_img)
    public ImageView topShowImg;
    @ViewInject(R.id.two_share_list)
    public ListView shareList;
    @ViewInject(R.id.hor_share_code_text)
    public TextView horShareCodeText;
    @ViewInject(R.id.share_all)
    public ScrollView shareAll;
    @ViewInject(R.id.date_text)
    public TextView dateText;

    public TwoShareAdapter twoShareAdapter;
    public Gson gson;
    public HomeShareActivity shareActivity;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        shareActivity = (HomeShareActivity) getHostActivity();
        gson = new Gson();
        // Starts with the common QR payload; createShareBitmap replaces it before each capture.
        horCodeImg.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getCommQrCode(), 500, 500, 0xFF000000));

        twoShareAdapter = new TwoShareAdapter();
        shareList.setAdapter(twoShareAdapter);
        horShareCodeText.setText(getString(R.string.share_qr_notice));

        List<ShareContrastDto> list = new ArrayList<>();
        // Logs the contrast items as JSON; gson is used only for this log line.
        Log.e(logTag, "initWidget: " + gson.toJson(shareActivity.getContrastItems()));
        // The items are copied into a list held by this fragment before being handed to the
        // adapter.
        list.addAll(shareActivity.getContrastItems());
        GlideHelper.showFunctionImg(shareActivity.getLeftImageUrl(), topImage);
        twoShareAdapter.setList(list);
        contrastName.setVisibility(View.VISIBLE);
        // The book name is looked up for the reading Bible id and the activity's book id, passed
        // as a String.
        contrastName.setText(shareActivity.getReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(shareActivity.getBookId())));
    }

    @Event(value = {R.id.top_image})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_image:
                shareActivity.showPopup();
                break;
        }
    }

    /**
     * ListView adapter over the inherited mDataList, with one row per ShareContrastDto.
     */
    public class TwoShareAdapter extends BaseListAdapter<ShareContrastDto> {
        public LayoutInflater inflater;

        public TwoShareAdapter() {
            mContext = getContext();
            inflater = LayoutInflater.from(mContext);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and injects a holder only for new rows; recycled rows reuse the
            // holder kept in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_share_contast, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bibleText.setText(mDataList.get(position).getBible());

            // Joins all content pieces with no separator and then appends the title, so contents
            // "ab" and "cd" with title "ef" show as "abcdef".
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            for (String content : mDataList.get(position).getContents()) {
                spannable.append(content);
            }
            spannable.append(mDataList.get(position).getTitle());

            holder.contentText.setText(spannable);
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.share_content_text)
            public TextView contentText;
            @ViewInject(R.id.share_content_bible)
            public TextView bibleText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the top image only when a picked path exists and differs from the default left
        // image; otherwise the image set in initWidget stays.
        if (!TextUtils.isEmpty(shareActivity.getPickedImagePath()) && !shareActivity.getPickedImagePath().equals(shareActivity.getLeftImageUrl())) {
            GlideHelper.showImg(getContext(), shareActivity.getPickedImagePath(), topImage, R.drawable.daily_default_horizontal);
        }
        updateQrVisibility();
        updateDate();
    }

    /**
     * With the QR off, the code image is removed and the notice text is replaced by the app name.
     */
    public void updateQrVisibility() {
        if (shareActivity.isQrEnabled()) {
            horCodeImg.setVisibility(View.VISIBLE);
            horShareCodeText.setText(getString(R.string.share_qr_notice));
        } else {
            horCodeImg.setVisibility(View.GONE);
            horShareCodeText.setText(getString(R.string.app_name));
        }
    }

    /**
     * Builds every part from one timestamp so they agree: a bold 25dp day number, a space, the
     * weekday and a line break, then the month, a slash and the four-digit year.
     */
    public void updateDate() {
        if (shareActivity.isAllowSave()) {
            long timeStamp = System.currentTimeMillis();
            SpannableString styledDay = new SpannableString(DateStampUtils.formatUnixTime1(timeStamp, "dd"));
            styledDay.setSpan(new StyleSpan(Typeface.BOLD), 0, styledDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledDay.setSpan(new AbsoluteSizeSpan(25, true), 0, styledDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            dateText.setText(styledDay);
            dateText.append(String.format(" %s\n", DateStampUtils.formatDailyWeek(timeStamp)));
            // For the EN and MM codes the month goes through the activity's monthAbbr; every other
            // code shows the two-digit month number.
            if (!LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN") && !LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("MM")) {
                dateText.append(DateStampUtils.formatUnixTime1(timeStamp, "MM"));   //月份
            } else {
                dateText.append(shareActivity.monthAbbr(DateStampUtils.formatUnixTime1(timeStamp, "MM")));
            }
            dateText.append("/");
            dateText.append(DateStampUtils.formatUnixTime1(timeStamp, "yyyy"));
            dateText.setVisibility(View.VISIBLE);
        } else {
            dateText.setVisibility(View.GONE);
        }
    }

    public Bitmap createShareBitmap(boolean isWx) {
        if (isWx) {
            horCodeImg.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getWxShareQrCode(), 500, 500, 0xFF000000));
        } else {
            horCodeImg.setImageBitmap(QRCodeUtils.createQRImage(PersonPre.getCommQrCode(), 500, 500, 0xFF000000));
        }

        focusEdit.setFocusable(true);
        focusEdit.requestFocus();
        //去掉展开图片按钮
        topShowImg.setVisibility(View.GONE);

        //先计算ScrollView的高度
        int scrollHeight = 0;
        // A ScrollView's own height is only its visible window, so the content height is summed
        // from its children. Each child also gets an opaque background, because RGB_565 has no
        // alpha and uncovered pixels would come out black.
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            scrollHeight += shareAll.getChildAt(i).getHeight();
            shareAll.getChildAt(i).setBackgroundColor(Color.parseColor("#f7f7f7"));
        }

        // createBitmap throws IllegalArgumentException if the width or the summed height is zero,
        // so this needs the views already laid out.
        Bitmap b = Bitmap.createBitmap(shareAll.getWidth(), scrollHeight, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        shareAll.draw(c);
        // The expand button is shown again after drawing, so it is left out of the bitmap only.
        topShowImg.setVisibility(View.VISIBLE);
        return b;
    }
}
