/*
 * A process-wide sharing helper that sends text or a local image to WeChat through the WeChat
 * OpenSDK, and an image to QQ through ShareSDK. getInstance creates the single instance on first
 * use. That instance sets up the WeChat API and a Tencent instance from the context given at that
 * time.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.HashMap;

    public class ShareUtils {
        private static ShareUtils INSTANCE;
        private ShareUtils(Context context) {
            mContext=context;
            api = WXAPIFactory.createWXAPI(mContext,"YOUR_WECHAT_APP_ID");

            mTencent=Tencent.createInstance("YOUR_QQ_APP_ID",context);
        }
        /**
         * The context passed on the first call is held in the static instance for the rest of the
         * process; contexts passed to later calls are ignored.
         */
        public static ShareUtils getInstance(Context context) {
            if (INSTANCE == null) {
                synchronized (ShareUtils.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new ShareUtils(context);
                    }
                }
            }
            return INSTANCE;
        }
        private IWXAPI api;
        private Context mContext;
        private Tencent mTencent;
        /**
         * Sends sharedText both as the text object and as the message description; isCircle
         * chooses the timeline scene, otherwise a chat session.
         */
        public void shareWeChatText(String sharedText,boolean isCircle){
            WXTextObject textObj = new WXTextObject();
            textObj.text = sharedText;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = sharedText;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = "text";
            req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
        /**
         * The image is passed as a local file path rather than as bytes, so file must not be null.
         */
        public void shareWeChatImg(File file, boolean isCircle){
            WXImageObject imgObj = new WXImageObject();
            //本地路径
            imgObj.imagePath = file.getPath();
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = "img";
            req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
        /**
         * 分享图片到qq
         * @param filePath 图片文件路径
         */
        public void shareQQImg(final String filePath){
            // The platform name is taken from index 2 of NumSetUtils.getShareName(), so that array
            // must hold at least three entries.
            Platform platform = ShareSDK.getPlatform(NumSetUtils.getShareName()[2]);
            Platform.ShareParams params= new Platform.ShareParams();
            params.setShareType(Platform.SHARE_IMAGE);
            params.setImagePath(filePath);
            // All three callbacks are empty, so completion, error and cancellation are never
            // reported back to the caller.
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                }
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                }
                @Override
                public void onCancel(Platform platform, int i) {
                }
            });
            platform.share(params);
        }
    }
