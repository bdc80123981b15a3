/*
 * Shows an embedded Flutter page through a FlutterBoost cached-engine fragment and offers a share
 * popup for a recommended-apps link. The share button starts hidden. loadShareInfo later shows it
 * only when the server's shows flag is non-zero, and fills the link, title, image and text fields.
 * showSharePopup renders a QR code of that link and five share rows, all handled by the one
 * shareClickListener that reads those fields at click time. onResume sets a light status bar in
 * light mode after a short delay.
 */
package com.calmenia.biblevip.mine;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.RecommendedAppsDto;
import com.calmenia.httplib.resp.RecommendedAppsResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_recommended_apps)
public class RecommendedAppsActivity extends BaseBibleActivity {

    /**
     * Share trigger; hidden in initWidget and made visible only by a successful share-info
     * response.
     */
    @ViewInject(R.id.pay_function)
    public View payFunctionView;
    //分享弹窗
    public PopupWindows popupWindow;
    /**
     * Set to this in initWidget; the share listener uses it for tips, availability checks and
     * system services.
     */
    public BaseBibleActivity activity;
    /**
     * Share fields stay null until loadShareInfo succeeds; the popup and listener read whatever
     * they hold when used.
     */
    public String shareLink;
    public String shareTitle;
    public String shareImageUrl,shareSummary, shareMoments;

    /**
     * Only activity_back and pay_function have cases; taps on the other listed ids match no case
     * and do nothing.
     */
    @Event({R.id.activity_back, R.id.clear_record, R.id.label_text, R.id.record_text, R.id.pay_function})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.pay_function:
                showSharePopup();
                break;
        }
    }

    /**
     * Returns the same listener instance for all five share rows; it dispatches on the clicked
     * view's id.
     */
    public final View.OnClickListener getShareClickListener() {
        return shareClickListener;
    }

    public View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // WeChat availability is checked first; if it is missing, a tip is shown and the
                // method returns before any share call.
                case R.id.layout_share_we_chat: {
                    if (!JudgeUtils.isWeixinAvilible(activity)) {
                        activity.showTipsId(R.string.no_we_chat_notice);
                        return;
                    }
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    Platform.ShareParams wechatSp = new Platform.ShareParams();
                    // Shared as a web page with the summary as text; the Moments case below
                    // differs only in using shareMoments as its text.
                    wechatSp.setShareType(Platform.SHARE_WEBPAGE);
                    wechatSp.setTitle(shareTitle);
                    wechatSp.setText(shareSummary);
                    wechatSp.setImageUrl(shareImageUrl);
                    wechatSp.setUrl(shareLink);
                    wechat.share(wechatSp);
                }
                break;
                case R.id.layout_share_circle: {
                    if (!JudgeUtils.isWeixinAvilible(activity)) {
                        activity.showTipsId(R.string.no_we_chat_notice);
                        return;
                    }
                    Platform circle = ShareSDK.getPlatform(WechatMoments.NAME);
                    Platform.ShareParams circleSp = new Platform.ShareParams();
                    circleSp.setShareType(Platform.SHARE_WEBPAGE);
                    circleSp.setTitle(shareTitle);
                    circleSp.setText(shareMoments);
                    circleSp.setImageUrl(shareImageUrl);
                    circleSp.setUrl(shareLink);
                    circle.share(circleSp);
                }
                break;
                case R.id.layout_share_qq: {
                    // QQ availability is reported through a callback, so the share or the tip
                    // happens inside onInstalled, not on this call's return. The link goes in
                    // through setTitleUrl, and no share type is set.
                    JudgeUtils.isQQClientAvailable(activity, new JudgeUtils.QQInstalledListener() {
                        @Override
                        public void onInstalled(boolean installed) {
                            if (installed) {
                                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                                Platform.ShareParams qqSp = new Platform.ShareParams();
                                qqSp.setTitle(shareTitle);
                                qqSp.setImageUrl(shareImageUrl);
                                qqSp.setText(shareSummary);
                                qqSp.setTitleUrl(shareLink);
                                qq.share(qqSp);
                            } else {
                                activity.showTipsId(R.string.no_qq_notice);
                            }
                        }
                    });
                }
                break;
                case R.id.layout_share_copy: {
                    // Copies title and link joined by a colon, e.g. title "Apps" and link L give
                    // "Apps:L".
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(shareTitle + ":" + shareLink);
                    activity.showTipsId(R.string.copy_link_success);
                }
                break;
                case R.id.layout_share_more: {
                    // Sends the link as plain text through the system chooser, whose title is also
                    // the link.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                    startActivity(Intent.createChooser(shareIntent, shareLink));
                }
                break;
            }
        }
    };

    /**
     * Turns off the progress indicator before the base onStarted runs. On success, a shows value
     * of 0 hides the share button and any other value shows it. The five share fields are then
     * overwritten from the dto.
     */
    public final void loadShareInfo() {
        UserHttpHelper.getInstace(this).getRecommendedAppsShareUrl(new BaseHttpCallBack<RecommendedAppsResponse>(RecommendedAppsResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, RecommendedAppsResponse response) {
                RecommendedAppsDto dto = response.getData();
                if (dto.getShows() == 0)
                    payFunctionView.setVisibility(View.GONE);
                else
                    payFunctionView.setVisibility(View.VISIBLE);

                shareLink = dto.getLinks();
                shareTitle = dto.getTitle();
                shareImageUrl = dto.getIcon();
                shareSummary = dto.getSummary();
                shareMoments = dto.getMoments();
            }
        });
    }

    /**
     * Builds a new popup each call. Background and icons follow the dark-mode preference, and each
     * row is wired to the shared listener before the popup is shown at the bottom.
     */
    public final void showSharePopup() {
        popupWindow = new PopupWindows(this);
        View popView = popupWindow.initPopupWindow(R.layout.pop_recommend_share);

        LinearLayout parentLayout = popView.findViewById(R.id.layout_body);
        parentLayout.setBackgroundResource(PersonPre.getDark()?R.drawable.top_radius_rect_dark:R.drawable.top_radius_rect_light);

        TextView titleView = popView.findViewById(R.id.tv_title);
        Tools.initTitleColor(mContext,titleView);
        View lineView1 = popView.findViewById(R.id.view_line1);
        View lineView2 = popView.findViewById(R.id.view_line2);
        Tools.initLineColo2(mContext,lineView1);
        Tools.initLineColo2(mContext,lineView2);
        TextView summary = popView.findViewById(R.id.tv_label);
        Tools.initTitleColor(mContext,summary);
        ImageView scanQR = popView.findViewById(R.id.scan_qr);
        // View size and QR bitmap both use 145dp converted to pixels, so the bitmap fills the
        // ImageView without scaling.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(145), DensityUtil.dip2px(145));
        scanQR.setLayoutParams(layoutParams);
        // Built from the current shareLink, so it encodes whatever loadShareInfo last stored, or
        // null if no response has arrived yet.
        Bitmap qrImage = QRCodeUtils.createQRImage(shareLink, DensityUtil.dip2px(145), DensityUtil.dip2px(145));
        scanQR.setImageBitmap(qrImage);

        TextView share_we_chat = popView.findViewById(R.id.tv_share_we_chat);
        TextView share_circle = popView.findViewById(R.id.tv_share_circle);
        TextView share_qq = popView.findViewById(R.id.tv_share_qq);
        TextView share_copy = popView.findViewById(R.id.tv_share_copy);
        TextView share_more = popView.findViewById(R.id.tv_share_more);
        ImageView img1=popView.findViewById(R.id.img_share_we_chat);
        ImageView img2=popView.findViewById(R.id.img_share_circle);
        ImageView img3=popView.findViewById(R.id.img_share_qq);
        ImageView img4=popView.findViewById(R.id.img_share_copy);
        ImageView img5=popView.findViewById(R.id.img_share_more);
        img1.setImageResource(PersonPre.getDark()?R.mipmap.mine_share_weixin_dark:R.mipmap.mine_share_weixin_light);
        img2.setImageResource(PersonPre.getDark()?R.mipmap.mine_share_circle_dark:R.mipmap.mine_share_circle_light);
        img3.setImageResource(PersonPre.getDark()?R.mipmap.mine_share_qq_dark:R.mipmap.mine_share_qq_light);
        img4.setImageResource(PersonPre.getDark()?R.mipmap.mine_share_link_dark:R.mipmap.mine_share_link_light);
        img5.setImageResource(PersonPre.getDark()?R.mipmap.mine_share_more_dark:R.mipmap.mine_share_more_light);
        Tools.initLableText(mContext,share_we_chat);
        Tools.initLableText(mContext,share_circle);
        Tools.initLableText(mContext,share_qq);
        Tools.initLableText(mContext,share_copy);
        Tools.initLableText(mContext,share_more);

        popView.findViewById(R.id.layout_share_we_chat).setOnClickListener(getShareClickListener());
        popView.findViewById(R.id.layout_share_circle).setOnClickListener(getShareClickListener());
        popView.findViewById(R.id.layout_share_qq).setOnClickListener(getShareClickListener());
        popView.findViewById(R.id.layout_share_copy).setOnClickListener(getShareClickListener());
        popView.findViewById(R.id.layout_share_more).setOnClickListener(getShareClickListener());
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * activity is assigned before anything that could fire the listener. The share button stays
     * hidden until the server responds. The Flutter route "appRecomendPage" is added to
     * flutter_main with parameters for package name, night mode as 1 or 0, and isGoogle as 0, and
     * then share info is requested.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        activity = this;
        payFunctionView.setVisibility(View.GONE);

        Map<String,Object> map = new HashMap<>();
        map.put("packageName", "com.example.bibleapp");
        map.put("isNightMode", PersonPre.getDark()?1:0);
        map.put("isGoogle",0);
        getSupportFragmentManager().beginTransaction().add(
                R.id.flutter_main,       //容器的View id
                new FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment.class)
                        .url("appRecomendPage")
                        .urlParams(map)
                .build(),
                null
        ).commit();

        loadShareInfo();

    }

    /**
     * In light mode only, waits 80 ms and then, on API 23 and above, sets layout-fullscreen
     * together with the light-status-bar flag. Dark mode leaves the flags untouched.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!PersonPre.getDark()) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
            }, 80);
        }
    }
}
