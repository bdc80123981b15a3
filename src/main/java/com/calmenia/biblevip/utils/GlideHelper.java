/*
 * Loads images into ImageViews through Glide, with each helper choosing its placeholder, error and
 * fallback drawables and its crop, rounded corners or fixed size, plus one helper that downloads a
 * raw Bitmap over HttpURLConnection on the app thread pool. Most helpers pass the URL through
 * buildGlideUrl, so the request carries a fixed Referer header. The circle-avatar helpers, the
 * Context-taking showTalkImg and showImg, showCornerImg2, showCornerLocalImg and
 * showWdHomeDailyImg load the plain string without that header. Static helpers with no Context
 * parameter take Glide's context from the ImageView, while showLargeImg, showNormalImg and
 * showVideoImg use the Context saved by the constructor. The two sizing helpers compute pixel
 * sizes and hand them to infoImgAfter, which both resizes the view and overrides the decode size.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xutils.common.util.DensityUtil;

public class GlideHelper {
    /**
     * Only the instance methods read this, through infoImgAfter and showVideoImg, so the helper
     * must be built with a usable Context before those are called.
     */
    private Context context;

    private static String TAG = "GlideHelper";

    public GlideHelper(Context context) {
        this.context = context;
    }

    /**
     * Wraps the URL in a GlideUrl that adds a fixed Referer header. A null or empty URL returns
     * null instead, and Glide treats a null model as a missing source: it shows the fallback
     * drawable if one is set, otherwise the error drawable, otherwise the placeholder.
     */
    public static GlideUrl buildGlideUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "http://referer.example")
                .build());
        return glideUrl;
    }

    /**
     * Returns at once and does the download and decode on MyApp's thread pool. The listener is
     * called on that pool thread, so code that touches views must post back to the main thread. A
     * malformed URL or an IOException is only printed, and then the listener is never called. If
     * the bytes cannot be decoded, BitmapFactory returns null and the listener receives null.
     */
    public static void getBitmap(String url, UrlToBitMap listener) {
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                URL url0 = null;
                try {
                    url0 = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (url0 == null) return;
                try {
                    HttpURLConnection conn = (HttpURLConnection) url0.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    listener.onBitmap(bitmap);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives the decoded image from getBitmap, or null when decoding fails.
     */
    public interface UrlToBitMap {
        void onBitmap(Bitmap url);
    }

    /**
     * 显示图片
     */
    private void infoImgAfter(String url, final ImageView imageView, final int reWidth, final int reHeight) {
        // The same numbers set both Glide's decode override and the view's FrameLayout params,
        // centred horizontally, so the view box and the requested bitmap share one size. For
        // example, 1080 and 540 give a 1080x540 view.
        RequestOptions requestOptions = new RequestOptions().override(reWidth, reHeight);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(reWidth, reHeight);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(layoutParams);
        Glide.with(context).load(buildGlideUrl(url)).apply(requestOptions).into(imageView);
    }

    /**
     * Arguments map to Glide slots by role: def shows on failure, over shows while loading, and
     * err shows when the URL is null or empty. Exceptions thrown while starting the request, such
     * as Glide rejecting a destroyed Activity, are printed and swallowed.
     */
    public static void showUrlImg(String url, ImageView imageView, int def, int err, int over) {
        try {
            RequestOptions requestOptions = new RequestOptions().error(def).placeholder(over).fallback(err);
            Glide.with(imageView.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The width becomes the screen width w, and the height becomes width times w divided by
     * height, truncated. For example, width 300 and height 600 on a 1080-pixel screen give
     * 1080x540. A height of zero or less skips loading entirely.
     */
    public void showLargeImg(String url, ImageView imageView, double width, double height) {
        if (imageView == null) return;
        if (height > 0) {
            int w = DensityUtil.getScreenWidth();
            int h = (int) (width * w / height);
            infoImgAfter(url, imageView, w, h);
        }
    }

    /**
     * The numbers are used directly as pixels, truncated to int, with height as the override width
     * and width as the override height. For example, width 200.7 and height 100.2 give a 100x200
     * box. Nothing loads when height is zero or less.
     */
    public void showNormalImg(String url, ImageView imageView, double width, double height) {
        if (imageView == null) return;
        if (height > 0) {
            int w = (int) height;
            int h = (int) width;
            infoImgAfter(url, imageView, w, h);
        }
    }

    public static void showChapterImg(String url, ImageView imageView) {
        if (imageView == null) return;
        // No placeholder, error or fallback is set, so a failed load or a null URL leaves the view
        // without an image.
        Glide.with(imageView.getContext()).load(buildGlideUrl(url)).into(imageView);
    }

    /**
     * 带有错误、占位图的
     */
    public static void showChapterImg(String url, ImageView imageView, int res) {
        if (imageView == null) return;
        // One resource covers all three states, so loading, failure and a missing URL look the
        // same.
        RequestOptions requestOptions = new RequestOptions().placeholder(res).error(res).fallback(res);
        Glide.with(imageView.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(imageView);
    }

    /**
     * 显示头像类
     */
    public static void showRectAvatar(String url, ImageView imageView) {
        // The default avatar follows PersonPre's dark flag at the moment of the call, so a later
        // theme change only affects views loaded afterwards.
        int def = PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light;
        RequestOptions requestOptions = new RequestOptions().error(def).placeholder(def).fallback(def);
        Glide.with(imageView.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(imageView);
    }

    public static void showCircleUserAvatar(String url, ImageView imageView) {
        // Both short overloads pick the same theme-dependent default and pass it to the full
        // overload, which uses it for all three slots.
        showCircleUserAvatar(imageView.getContext(), url, imageView, PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light);
    }

    public static void showCircleUserAvatar(Context context, String url, ImageView imageView) {
        showCircleUserAvatar(context, url, imageView, PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light);
    }

    public static void showCircleUserAvatar(Context context, String url, ImageView imageView, int error) {
        RequestOptions requestOptions = new RequestOptions().circleCrop().error(error).placeholder(error).fallback(error);
        // Loads the plain string rather than buildGlideUrl, so this request sends no Referer
        // header.
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    public static void showCircleImg(String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions().circleCrop();
        try {
            // No error or fallback drawable is set, so a failure or a null URL leaves the view
            // empty. Exceptions are printed and ignored.
            Glide.with(imageView.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDailyImg(String url, ImageView ico, int error) {
        // centerCrop fills the view and trims the overflow. The error resource doubles as
        // placeholder and fallback, which showHomeDailyImg relies on.
        RequestOptions requestOptions = new RequestOptions().centerCrop().error(error).placeholder(error).fallback(error);
        Glide.with(ico.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public void showVideoImg(String url, ImageView ico) {
        if (ico == null) return;
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        // The request follows the lifecycle of the constructor's Context rather than the view's.
        Glide.with(context).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public static void showFunctionZeroImg(String url, ImageView ico) {
        // Only the error slot is set, so a null URL also ends in this drawable, while loading
        // shows nothing.
        RequestOptions requestOptions = new RequestOptions().error(R.drawable.daily_default_vertical_word);
        Glide.with(ico.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public static void showHomeDailyImg(String url, ImageView ico) {
        showDailyImg(url, ico, R.drawable.wd_home_daily_ver);
    }

    public static void showHomeImg(String url, ImageView ico) {
        RequestOptions requestOptions = new RequestOptions().error(R.drawable.share_home_default);
        Glide.with(ico.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    // 水平结构
    public static void showFunctionImg(String url, ImageView ico) {
        // Passing the same drawable in all three positions of showUrlImg makes the failure,
        // loading and missing-URL states identical.
        showUrlImg(url, ico, R.drawable.daily_default_horizontal, R.drawable.daily_default_horizontal, R.drawable.daily_default_horizontal);
    }

    //8个首页的图片
    public static void showFuncEightImg(String url, ImageView ico) {
        showUrlImg(url, ico, R.drawable.daily_default_horizontal_word, R.drawable.daily_default_horizontal_word, R.drawable.daily_default_horizontal_word);
    }

    public static void showTalkImg(String url, ImageView ico) {
        // Requests ARGB_8888 decoding, which keeps alpha and full colour, and dontAnimate skips
        // the transition animation.
        RequestOptions requestOptions = new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).dontAnimate();
        Glide.with(ico.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public static void showTalkImg(Context context, String url, ImageView ico) {
        // Loads the raw string with no options and no Referer header.
        Glide.with(context).load(url).into(ico);
    }

    public static void showImg(String url, ImageView ico, int def, int err) {
        if (ico == null) return;
        // def is the error image and err the placeholder. With no fallback set, a null URL falls
        // back to def.
        RequestOptions requestOptions = new RequestOptions().error(def).placeholder(err).centerCrop();
        Glide.with(ico.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public static void showImg(Context context, String url, ImageView ico) {
        // 0 as the error resource id means no error drawable.
        showImg(context, url, ico, 0);
    }

    public static void showImg(Context context, String url, ImageView ico, int def) {
        if (ico == null) return;
        RequestOptions requestOptions = new RequestOptions().error(def).centerCrop();
        Glide.with(context).load(url).apply(requestOptions).into(ico);
    }

    public static void showWebImg(String url, ImageView ico, int def) {
        if (ico == null) return;
        RequestOptions requestOptions = new RequestOptions().error(def).centerCrop();
        Glide.with(ico.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public static void showVerImg(String url, ImageView ico, int def) {
        if (ico == null) return;
        // Unlike showWebImg, def fills the placeholder and fallback slots too, not only the error
        // slot.
        RequestOptions requestOptions = new RequestOptions().error(def).placeholder(def).fallback(def).centerCrop();
        Glide.with(ico.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public static void showCornerImg(String url, int cornerDP, ImageView ico, int def, int err) {
        // dip2px converts the radius from dp to pixels; for example, 8 dp at density 3 becomes 24
        // px.
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(cornerDP));//圆角效果,图片圆角的弧度
        RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).error(def).placeholder(err).fallback(err);
        // A null or empty URL sets err directly and returns without starting a Glide request.
        if (TextUtils.isEmpty(url)) {
            ico.setImageResource(err);
            return;
        }
        Glide.with(ico.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public static void showCornerImg2(String url, int cornerDP, ImageView ico, int def, int err) {
        // Loads the raw string as a Bitmap into a custom ImageViewTarget whose setResource applies
        // only non-null bitmaps. The start and failure overrides just delegate to ImageViewTarget.
        Glide.with(ico.getContext()).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(ico) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                if (resource != null) {
                    ico.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    public static void showCornerLocalImg(String url, int cornerDP, ImageView ico, int def) {
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(cornerDP));//圆角效果,图片圆角的弧度
        RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).fallback(def).error(def).placeholder(def);
        // Loads the string as given, with no Referer header, and uses def for all three slots.
        Glide.with(ico.getContext()).load(url).apply(requestOptions).into(ico);
    }

    public static void showFunctionItemImg(String url, ImageView ico) {
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(8));//圆角效果,图片圆角的弧度
        // Uses a fixed 8 dp radius. Only the error slot is set, so a null URL also ends in
        // pay_img_default.
        RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).error(R.drawable.pay_img_default);
        Glide.with(ico.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public static void showFunctionItemImg(String url, ImageView ico, int def) {
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(8));//圆角效果,图片圆角的弧度
        RequestOptions requestOptions = new RequestOptions().transform(roundedCorners).fallback(def).error(def).placeholder(def);
        Glide.with(ico.getContext()).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public static void showJumpImg(Context context, String url, ImageView ico) {
        if (ico == null) return;
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        // Glide's lifecycle follows the caller's Context, not the view.
        Glide.with(context).load(buildGlideUrl(url)).apply(requestOptions).into(ico);
    }

    public static void showWdHomeDailyImg(String url, ImageView ico, int def) {
        // Before the network load, shows WdHomeDailyImg.png from AppConstants.downLoadMain if that
        // file exists, otherwise def.
        String mainDir = AppConstants.downLoadMain;
        String filedir = mainDir + "WdHomeDailyImg.png";
        File file = new File(filedir);
        if (file.exists()) {
            ico.setImageURI(Uri.fromFile(file));
        } else {
            ico.setImageResource(def);
        }

        // Then fetches the raw URL, without the Referer header, as a Bitmap; setResource replaces
        // the image only with a non-null bitmap.
        Glide.with(ico.getContext()).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(ico) {
            @Override
            protected void setResource(Bitmap resource) {
                if (resource != null) {
                    ico.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });


    }
}
