/*
 * Shares one prepared bitmap or text string to WeChat or QQ, chosen by an int flag: 0 sends to a
 * WeChat chat, 1 to the WeChat timeline, 2 to QQ. Callers first store the payload with
 * setImageBitmap, setSharePath or setText, then call shareImage or shareText, which read those
 * fields. Images for WeChat are embedded as bytes shrunk by bitmap2Bytes, while images for QQ go
 * through a saved file and ShareUtils.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

    public class ShareWXUtils {
        public IWXAPI api;
        public Context context;
        public Bitmap shareBitmap;
        public String copyText;
        public String sharePath;
        public ShareWXUtils(Context context) {
            this.context = context;
            api= WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID");
        }
        /**
         * Encodes the bitmap as PNG first and returns that if it fits in pictureSize KB. Otherwise
         * it re-encodes as JPEG at quality 100, 90, … down to 20 until the result fits. Example:
         * pictureSize 100 gives a 102400-byte limit. The result can therefore be PNG or JPEG
         * bytes.
         */
        public byte[] bitmap2Bytes(Bitmap bmp, int pictureSize) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

            //循环判断压缩后图片是否大于pictureSize KB,大于继续压缩
            int options = 100;
            // options is decremented after each encoding, so it ends at 10 whenever the quality-20
            // encoding was reached, whether or not that encoding fit.
            while ( baos.toByteArray().length>pictureSize*1024 && options != 10) {
                baos.reset();//重置baos即清空baos
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                options=options-10;//每次都减少10
            }
            //质量降到10后仍大于200000字节，再逐步压缩
            if(options==10&&baos.toByteArray().length>200000) {
                while( baos.toByteArray().length>200000 && options != 1) {
                    baos.reset();//重置baos即清空baos
                    bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                    options--;//每次都减少1
                }
            }
            return baos.toByteArray();
       }
        public String getSharePath() {
            return sharePath;
        }
        public void setImageBitmap(Bitmap bitmap) {
            this.shareBitmap = bitmap;
        }
        public void setSharePath(String sharePath) {
            this.sharePath = sharePath;
        }
        public void setText(String text) {
            this.copyText = text;
        }
        /**
         * Flag 2 needs a file, so the bitmap is saved when sharePath is empty or points to a
         * missing file. The new path is kept for later calls.
         */
        public void shareImage(int flag){
            if(flag==2){
                if(TextUtils.isEmpty(sharePath)){
                    sharePath=Tools.saveBitmap(context,shareBitmap);
                }else{
                    File file = new File(sharePath);
                    if(!file.exists()){
                        sharePath=Tools.saveBitmap(context,shareBitmap);
                    }
                }
                ShareUtils.getInstance(context).shareQQImg(sharePath);
                return;
            }
            // Any other flag embeds the bitmap compressed toward 100 KB; flag 0 goes to a chat
            // session and every other value to the timeline.
            byte[] bytes = bitmap2Bytes(shareBitmap, 100);
            WXImageObject wxImageObject = new WXImageObject(bytes);
            WXMediaMessage mediaMessage = new WXMediaMessage();
            mediaMessage.mediaObject = wxImageObject;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "";
            req.message = mediaMessage;
            req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
        /**
         * Returns without sharing when Tools.isButtonDubleClick5000() reports true. copyText is
         * sent as both the text and the description.
         */
        public void shareText(int flag) {
            if(Tools.isButtonDubleClick5000()){
                return;
            }
            WXTextObject textObj = new WXTextObject();
            textObj.text = copyText;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = copyText;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            switch (flag){
                case 0:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                    break;
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                    break;
                case 2:
                    Intent qIntent = new Intent();
                    qIntent.setAction(Intent.ACTION_SEND);
                    qIntent.putExtra(Intent.EXTRA_TEXT, copyText);
                    qIntent.setType("text/plain");
                    try {
                        // An explicit class name targets QQ's share activity. If starting the
                        // chooser throws, a general chooser is offered instead.
                        qIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        Intent qieIntent = Intent.createChooser(qIntent, "选择分享途径");

                        if (qieIntent == null) {
                            return;
                        }

                        context.startActivity(qieIntent);
                    }catch (Exception e){
                        // Clearing the component lets the chooser list any app that accepts plain
                        // text. The fallback adds FLAG_ACTIVITY_NEW_TASK, which Android requires
                        // when context is not an Activity, and a failure here is silently dropped.
                        qIntent.setComponent(null);
                        Intent chooser = Intent.createChooser(qIntent, "选择分享途径");
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(chooser);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                // Any other flag sends the request with the scene left at its default value.
                default:
                    api.sendReq(req);
                    break;
            }
        }
    }
