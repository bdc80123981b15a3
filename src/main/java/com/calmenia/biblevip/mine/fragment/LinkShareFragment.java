/*
 * Presents an app download link as a QR code and as share actions for QQ, WeChat, WeChat Moments,
 * the system share sheet and the clipboard. The link is fixed when the fragment object is created,
 * and every action uses it. initWidget and onConfigurationChanged each place the title, QR image
 * and caption with orientation-dependent margins. initWidget also hides the share buttons of
 * clients that are not installed. xUtils routes clicks to one handler, which checks the client
 * again before sharing through ShareSDK.
 */
package com.calmenia.biblevip.mine.fragment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The lint check is suppressed because the click handler switches on R.id values.
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.fragment_link_share)
public class LinkShareFragment extends BaseFragment {
    @ViewInject(R.id.scan_qr)
    public ImageView qrImage;

    @ViewInject(R.id.share_we_chat)
    public TextView weChatShareView;

    @ViewInject(R.id.share_qq)
    public TextView qqShareView;

    @ViewInject(R.id.share_circle)
    public TextView circleShareView;

    @ViewInject(R.id.share_down_text)
    public TextView downText;

    @ViewInject(R.id.link_top)
    public TextView linkTopView;

    @ViewInject(R.id.share_copy)
    public TextView copyView;

    /**
     * Built once at field initialization from the stored share address, the page path and the
     * current time formatted by formatUnixTime0, so it stays the same for this fragment instance.
     */
    public String shareLink = PersonPre.getShareQrcode() + "downapp.html?time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());

    @Override
    public void initWidget(View view) {
        super.initWidget(view);

        // Each view gets its own params: wrap-size for the title and caption, and a 200dp square
        // for the QR image, all centered horizontally in the FrameLayout.
        FrameLayout.LayoutParams pm = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams pm1 = new FrameLayout.LayoutParams(DensityUtil.dip2px(200), DensityUtil.dip2px(200));
        FrameLayout.LayoutParams pm2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pm.gravity = Gravity.CENTER_HORIZONTAL;
        pm1.gravity = Gravity.CENTER_HORIZONTAL;
        pm2.gravity = Gravity.CENTER_HORIZONTAL;

        // Top margins stack the views in the frame. In landscape the QR spans 60 to 260dp and the
        // caption starts at 260dp; in portrait the QR spans 90 to 290dp and the caption starts at
        // 310dp, leaving a 20dp gap.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pm.setMargins(0, DensityUtil.dip2px(30), 0, 0);
            pm1.setMargins(0, DensityUtil.dip2px(60), 0, 0);
            pm2.setMargins(0, DensityUtil.dip2px(260), 0, DensityUtil.dip2px(30));
            linkTopView.setLayoutParams(pm);
            qrImage.setLayoutParams(pm1);
            downText.setLayoutParams(pm2);
        } else {
            pm.setMargins(0, DensityUtil.dip2px(40), 0, 0);
            pm1.setMargins(0, DensityUtil.dip2px(90), 0, 0);
            pm2.setMargins(0, DensityUtil.dip2px(310), 0, DensityUtil.dip2px(40));
            linkTopView.setLayoutParams(pm);
            qrImage.setLayoutParams(pm1);
            downText.setLayoutParams(pm2);
        }
        // The code is generated at 500 by 500 and shown scaled into the 200dp view.
        qrImage.setImageBitmap(QRCodeUtils.createQRImage(shareLink, 500, 500));

        // The QQ check reports through a listener, and only a negative answer changes anything, by
        // hiding the button.
        JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (!installed) {
                    qqShareView.setVisibility(View.GONE);
                }
            }
        });
        // Both WeChat buttons depend on the same client check.
        if (!JudgeUtils.isWeixinAvilible(getContext())) {
            weChatShareView.setVisibility(View.GONE);
            circleShareView.setVisibility(View.GONE);
        }

        if (qrImage.getVisibility() == View.GONE && weChatShareView.getVisibility() == View.GONE) {
            copyView.setVisibility(View.GONE);
        }
        downText.setText(R.string.wd_down_share_text);
    }

    /**
     * This callback runs when the host handles the change itself and its views survive, so only
     * the params are rebuilt; the QR bitmap and button visibility stay as they were.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FrameLayout.LayoutParams pm = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams pm1 = new FrameLayout.LayoutParams(DensityUtil.dip2px(200), DensityUtil.dip2px(200));
        FrameLayout.LayoutParams pm2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pm.gravity = Gravity.CENTER_HORIZONTAL;
        pm1.gravity = Gravity.CENTER_HORIZONTAL;
        pm2.gravity = Gravity.CENTER_HORIZONTAL;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pm.setMargins(0, DensityUtil.dip2px(30), 0, 0);
            pm1.setMargins(0, DensityUtil.dip2px(60), 0, 0);
            pm2.setMargins(0, DensityUtil.dip2px(260), 0, DensityUtil.dip2px(30));
            linkTopView.setLayoutParams(pm);
            qrImage.setLayoutParams(pm1);
            downText.setLayoutParams(pm2);
        } else {
            pm.setMargins(0, DensityUtil.dip2px(40), 0, 0);
            pm1.setMargins(0, DensityUtil.dip2px(90), 0, 0);
            pm2.setMargins(0, DensityUtil.dip2px(310), 0, DensityUtil.dip2px(40));
            linkTopView.setLayoutParams(pm);
            qrImage.setLayoutParams(pm1);
            downText.setLayoutParams(pm2);
        }
    }

    /**
     * xUtils binds this method as the click handler for the five listed views, and it branches on
     * the view id.
     */
    @Event(value = {R.id.share_qq, R.id.share_we_chat, R.id.share_circle, R.id.share_more, R.id.share_copy})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_qq:
                // QQ is checked again at click time; sharing happens inside the listener only when
                // the client is installed, with the link as title URL.
                JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            Platform qq = ShareSDK.getPlatform(QQ.NAME);
                            Platform.ShareParams sp = new Platform.ShareParams();
                            sp.setTitle("唯独圣经-免费安全 邀请您下载这款超好用的圣经APP");
                            sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.wd_share_out_logo));
                            sp.setText("这是目前市面上最好用的圣经APP,由北辰软件研发出品 ");
                            sp.setTitleUrl(shareLink);
                            qq.share(sp);
                        } else {
                            showTips(R.string.no_qq_notice);
                        }
                    }
                });
                break;
            case R.id.share_we_chat:
                // Returns early with a tip when the client is missing, so no platform object is
                // created.
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(R.string.no_we_chat_notice);
                    return;
                }
                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams sp1 = new Platform.ShareParams();
                sp1.setShareType(4);
                sp1.setTitle("唯独圣经 - 免费安全｜邀请您下载这款超好用的圣经APP");
                // Only this share passes the logo through Tools.changeColor; the QQ and Moments
                // shares use the decoded resource as is.
                sp1.setImageData(Tools.changeColor(BitmapFactory.decodeResource(getResources(), R.drawable.wd_share_out_logo)));
                sp1.setText("这是目前市面上最好用的圣经APP,由北辰软件研发出品");
                sp1.setUrl(shareLink);
                wx.share(sp1);
                break;
            case R.id.share_circle:
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(R.string.no_we_chat_notice);
                    return;
                }
                // The Moments share sets title, image and link but no body text.
                Platform wmt = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams sp2 = new Platform.ShareParams();
                sp2.setShareType(4);
                sp2.setTitle("唯独圣经APP丨这是最新款的圣经软件非常好用 颜值也高！强烈推荐大家下载！ ");
                sp2.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.wd_share_out_logo));
                sp2.setUrl(shareLink);
                wmt.share(sp2);
                break;

            case R.id.share_more:
                // Plain-text send intent through the system chooser, whose title is the link
                // itself.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareLink);
                startActivity(Intent.createChooser(intent, shareLink));
                break;
            case R.id.share_copy:
                // The clipboard gets a fixed first line followed by the link on the next line.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText("下载唯独圣经App\n" + shareLink);
                showTips(R.string.copy_link_success);
                break;
        }
    }
}
