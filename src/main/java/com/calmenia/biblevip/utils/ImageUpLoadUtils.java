/*
 * Uploads a local file to an OSS bucket with STS credentials and reports the resulting URL through
 * OnUploadListener. judgeUpLoad reuses credentials cached in PersonPre unless they are missing or
 * expired, in which case it fetches new ones through UserHttpHelper, saves them and then uploads.
 * upLoad builds the object key from the upload type, shows a horizontal progress dialog fed by the
 * SDK's progress callback, and on completion dismisses it and calls the listener, which has to be
 * set beforehand since the callbacks call it without a null check. type, width and height come
 * from the latest call and are read by objectKey and showDialog.
 */
package com.calmenia.biblevip.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calmenia.biblevip.R;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.OssDto;
import com.calmenia.httplib.resp.OssResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

/**
 * 图片上传
 */
public class ImageUpLoadUtils {

    private Context mContext;
    private OnUploadListener onUploadListener;
    private OSSCredentialProvider credentialProvider;
    private OSS oss;
    private String endpoint = "https://oss-cn-shanghai.aliyuncs.com";
    private ProgressDialog progressDialog;
    /**
     * Created with the instance, so it posts to the looper of the thread that built this object.
     */
    private Handler handler = new Handler();
    private int type, width, height;

    public ImageUpLoadUtils(final Context mContext) {
        this.mContext = mContext;
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    /**
     * 上传
     *
     * @param path 图片的本地路径
     * @param type 上传类型，具体看 objectKey
     */
    public void judgeUpLoad(String path, String id, int type) {
        this.type = type;
        // Passes width and height 0, so a feedback key ends in &0&0.
        judgeUpLoad(path, id, type, 0, 0);
    }

    public void judgeUpLoad(String path, String id, int type, int w, int h) {
        this.width = w;
        this.height = h;
        this.type = type;
        // Fetches fresh credentials when none are cached or their time is out; otherwise uploads
        // with the cached ones, marked as not fresh.
        if (null == PersonPre.getImageUpload() || (DateStampUtils.isOutTime(PersonPre.getImageUpload().getTime()))) {
            getImageUploadInfo(path, id, type);
        } else {
            upLoad(PersonPre.getImageUpload(), false, path, id, type);
        }
    }

    /**
     * 获取阿里云oss 数据
     */
    private void getImageUploadInfo(final String path, String id, final int type) {
        UserHttpHelper.getInstace(mContext).getAliOss(new BaseHttpCallBack<OssResponse>(OssResponse.class, mContext) {
            @Override
            public void onResultSuccess(Object requestCode, OssResponse ossResponse) {
                // With no data nothing is saved, no upload starts and the listener is not called.
                if (ossResponse.getData() != null) {
                    PersonPre.saveImageUpload(ossResponse.getData());
                    upLoad(ossResponse.getData(), true, path, id, type);
                }
            }
        });

    }

    private int randomNum() {
        // Yields 0 to 999.
        return (int) (Math.random() * 1000);
    }

    /**
     * Maps the type to a path inside the bucket; the id given to judgeUpLoad arrives here as
     * token. Type 1 with token u1, width 200 and height 100 gives feedbackimage/u1-T&200&100,
     * where T is the value of DateStampUtils.getUnixTimeByCalendar; types 5 and 7 add millisecond
     * times, 7 with no separator, and unknown types give an empty key.
     */
    private String objectKey(String token, int type) {
        String objectKey = "";
        switch (type) {
            case 0:
                objectKey = "usericon/" + token;
                break;
            case 1:
                objectKey = "feedbackimage/" + token + "-" + DateStampUtils.getUnixTimeByCalendar() + "&" + width + "&" + height;
                break;
            case 2:
                objectKey = "schedule/" + token + "-" + DateStampUtils.getUnixTimeByCalendar();
                break;
            case 3:
                objectKey = "socialicon/" + token;
                break;
            case 4:
                //计划图片
                objectKey = "plan/" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + "/" + token
                        + "-" + DateStampUtils.getUnixTimeByCalendar();
                break;
            case 5:
                long currentTimeMillis = System.currentTimeMillis();
                //音频上传
                String time = DateStampUtils.formatUnixTime1(currentTimeMillis, "yyyy-MM-dd");
                // Puts the upload date, the millisecond time and a random 0 to 999 suffix in the
                // key, so two uploads in the same millisecond differ unless the random numbers
                // match.
                objectKey = "pray/audios/" + token + "/" + time + "-" + currentTimeMillis + "-" + randomNum();
                break;
            case 6:
                objectKey = "" + token;
                break;
            case 7:
                objectKey = "applinkfavorites/" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + "/" + token
                        + System.currentTimeMillis();
                break;
            default:
        }
        return objectKey;
    }

    public int getType() {
        return type;
    }

    /**
     * 拼接网址
     */
    private String imgUrl(String bucket, String token) {
        return bucket + "/" + token;
    }

    /**
     * dialog
     */
    private void showDialog() {
        // The dialog is created once per instance and reused, so its theme follows
        // PersonPre.getDark only at first creation.
        if (progressDialog == null) {
            if (PersonPre.getDark()) {
                progressDialog = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_DARK);
            } else {
                progressDialog = new ProgressDialog(mContext);
            }
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置水平进度条
        progressDialog.setCanceledOnTouchOutside(false);
        // Types 5 and 6 show the audio message, all others the image message.
        if (type == 5 || type == 6) {
            progressDialog.setMessage(mContext.getString(R.string.audio_update));
        } else {
            progressDialog.setMessage(mContext.getString(R.string.img_updating));
        }
        progressDialog.setProgress(0); // 设置当前进度为0
        progressDialog.setMax(100);
        progressDialog.show();
    }

    /**
     * 上传
     */
    private void upLoad(final OssDto imageUploadDto, boolean is网络请求成功, String path, String token, int type) {
        // Builds a new client when none exists yet in this instance or the credentials were just
        // fetched; otherwise the client made earlier is reused.
        if (credentialProvider == null || is网络请求成功) { //如果是网络刚刚请求到的数据,重新new OSSClient
            credentialProvider = new OSSStsTokenCredentialProvider(imageUploadDto.getId(), imageUploadDto.getSecret(), imageUploadDto.getToken());
            oss = new OSSClient(mContext, imageUploadDto.getEndpoint(), credentialProvider);
        }
        // Writes the host plus a slash into the static NumSetUtils.testUserBackOss.
        NumSetUtils.testUserBackOss = imageUploadDto.getHost() + "/";
        final String objectKey = objectKey(token, type);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(imageUploadDto.getBucket(), objectKey, path);
        showDialog();
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Converts the bytes to a percent and increments by the difference from the bar's
                // current value, leaving the bar at that percent: at 30, 512 of 1024 bytes gives
                // 50, so it adds 20.
                int progress = ((int) (currentSize * 100 / totalSize) - progressDialog.getProgress());
                progressDialog.incrementProgressBy(progress);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (progressDialog != null) progressDialog.dismiss();
                // After the dialog is dismissed, the listener gets the host, a slash and the
                // object key about 50 ms later through handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUploadListener.uploadSuccess(imgUrl(imageUploadDto.getHost(), request.getObjectKey()), request.getObjectKey());
                    }
                }, 50);

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (progressDialog != null) progressDialog.dismiss();
                // Failure logs both exceptions, shows a toast and passes them to the listener.
                Logger.d("upImage", "onFailure: " + request + "," + clientExcepion + "," + serviceException);
                ToastUtil.showMessage(mContext, R.string.upload_failed);
                onUploadListener.uploadFail(clientExcepion, serviceException);
            }
        });
    }

    /**
     * uploadSuccess receives the full URL and the bare object key.
     */
    public interface OnUploadListener {
        void uploadFail(ClientException clientExcepion, ServiceException serviceException);

        void uploadSuccess(String imageUrl, String objectKey);
    }
}
