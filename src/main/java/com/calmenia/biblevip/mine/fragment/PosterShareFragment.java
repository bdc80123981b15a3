/*
 * Turns the poster laid out in share_container into a bitmap and sends it to WeChat, WeChat
 * Moments, QQ, the device gallery or the system share chooser. initWidget first fills the poster
 * with a QR code and hides the WeChat and QQ buttons when those apps are absent. Each click then
 * takes a fresh snapshot through getContainerBitmap. Routes that need a file go through
 * saveShareImage or a Tools helper before handing a path or URI to the target.
 */
package com.calmenia.biblevip.mine.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.ShareUtils;
import com.calmenia.biblevip.utils.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.fragment_share_poster)
public class PosterShareFragment extends BaseFragment {

    @ViewInject(R.id.share_container)
    public FrameLayout share_container;

    @ViewInject(R.id.qr_img)
    public ImageView qr_img;

    @ViewInject(R.id.wd_qr_img)
    public ImageView wd_qr_img;

    @ViewInject(R.id.share_we_chat)
    public TextView share_we_chat;

    @ViewInject(R.id.share_circle)
    public TextView share_circle;

    @ViewInject(R.id.share_qq)
    public TextView share_qq;

    /**
     * One handler for all five share buttons, told apart by view id. Every branch snapshots
     * share_container at click time, so the image matches what is shown on screen.
     */
    @Event(value = {R.id.share_we_chat,R.id.share_circle,R.id.share_save,R.id.share_qq,R.id.share_more})
    private void onClick(View v) {
        switch (v.getId()){
            case R.id.share_we_chat:
                // initWidget already hides this button when WeChat is missing, but the check is
                // repeated here before calling the share SDK.
                if(!JudgeUtils.isWeixinAvilible(getContext())){
                    showTips(R.string.no_we_chat_notice);
                    return;
                }
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams wechatParams = new Platform.ShareParams();
                // WeChat friends receives the bitmap in memory, with no file written.
                wechatParams.setShareType(Platform.SHARE_IMAGE);
                wechatParams.setImageData(getContainerBitmap());
                wechat.share(wechatParams);
                break;
            case R.id.share_circle:
                if(!JudgeUtils.isWeixinAvilible(getContext())){
                    showTips(R.string.no_we_chat_notice);
                    return;
                }
                Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams wxImgParams = new Platform.ShareParams();
                wxImgParams.setShareType(Platform.SHARE_IMAGE);
                // Moments gets both a file path and in-memory data. The container is snapshotted
                // twice, and saveShareImage overwrites the same share.jpg file each time.
                wxImgParams.setImagePath(saveShareImage(getContainerBitmap()).getPath());
                wxImgParams.setImageData(getContainerBitmap());
                wechatMoments.share(wxImgParams);
                break;
            case R.id.share_save:
                // Storage permissions are requested only below Android Q. When requestPermissions
                // returns true the save is skipped for this tap and nothing is written.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && getPermissionManager().requestPermissions(
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }
                )) {
                    return;
                }
                // The millisecond timestamp gives each saved poster its own file name, so earlier
                // saves are not replaced.
                String fileName = "bv"+System.currentTimeMillis()+".jpg";
                if(Tools.saveImg(getContext(),getContainerBitmap(),fileName)) {
                    showTips(getString(R.string.photo_save_success));
                }else{
                    showTips(getString(R.string.photo_save_failed));
                }
                break;
            case R.id.share_qq:
                // The QQ check reports through a listener, so sharing happens inside the callback
                // rather than right after this call.
                JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if(installed){
                            String url = Tools.saveBitmap(getHostActivity(),getContainerBitmap());
                            ShareUtils.getInstance(getContext()).shareQQImg(url);
                        }
                        else {
                            showTips(R.string.no_qq_notice);
                        }
                    }
                });
                break;
            case R.id.share_more:
                showTips("正在加载中...");
                Uri imageUri = null;
                try {
                    // The poster is written to share.jpg and then copied into MediaStore. The
                    // content URI that comes back is what the chooser intent carries.
                    String insertedUri = MediaStore.Images.Media.insertImage(getContext().getContentResolver(),saveShareImage(getContainerBitmap()).getPath(), "share_poster_download", "share_img");
                    // A null URI means the insert failed; break leaves the switch without opening
                    // the chooser.
                    if (insertedUri == null) {
                        break;
                    }
                    imageUri = Uri.parse(insertedUri);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // FLAG_ACTIVITY_NEW_TASK is set on the inner intent; the chooser is still
                    // started from this fragment.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to one fixed path under
     * AppConstants.downLoadMain. An IOException is only printed, and the File is returned even
     * when nothing was written.
     */
    public static File saveShareImage(Bitmap bitmap) {
        File file = new File(AppConstants.downLoadMain+"/share.jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Turns on the drawing cache and builds it, so the returned bitmap is the container's current
     * rendering, with the background and QR code set in initWidget.
     */
    public final Bitmap getContainerBitmap(){
        share_container.setDrawingCacheEnabled(true);
        share_container.buildDrawingCache();
        return share_container.getDrawingCache();
    }


    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The QR payload is the share base from PersonPre plus "downapp.html" and a time query
        // built from the current clock, so each fragment setup encodes a different URL.
        String para = PersonPre.getShareQrcode()+"downapp.html?time="+ DateStampUtils.formatUnixTime0(System.currentTimeMillis());
        // Both image views get a 500x500 QR of the same payload. Only wd_qr_img is shown below.
        qr_img.setImageBitmap(QRCodeUtils.createQRImage(para,500,500,0x666666));
        wd_qr_img.setImageBitmap(QRCodeUtils.createQRImage(para,500,500,0x666666));
        share_container.setBackgroundResource(R.drawable.wd_user_share_back_all);
        wd_qr_img.setVisibility(View.VISIBLE);
        qr_img.setVisibility(View.GONE);

        // Both WeChat buttons are shown or hidden together because they depend on the same
        // installed-app check.
        if(JudgeUtils.isWeixinAvilible(getContext())){
            share_we_chat.setVisibility(View.VISIBLE);
            share_circle.setVisibility(View.VISIBLE);
        }else{
            share_we_chat.setVisibility(View.GONE);
            share_circle.setVisibility(View.GONE);
        }
        // QQ visibility is set asynchronously, so the QQ button can change state after initWidget
        // has returned.
        JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if(installed){
                    share_qq.setVisibility(View.VISIBLE);
                }else{
                    share_qq.setVisibility(View.GONE);
                }
            }
        });
    }
}
