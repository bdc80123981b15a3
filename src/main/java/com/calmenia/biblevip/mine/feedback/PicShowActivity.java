/*
 * Shows a single image URL full-screen in a zoomable PhotoView and offers to save it to local
 * storage. initWidget reads the URL from the launch intent and starts an asynchronous Glide load
 * through GlideHelper.buildGlideUrl. It also shows a progress indicator, which the load listener
 * dismisses whether the load succeeds or fails. The more-function button opens a one-item dialog.
 * Choosing that item loads the URL again as a Bitmap, hands it to Tools.saveImg and reports the
 * outcome as a tip.
 */
package com.calmenia.biblevip.mine.feedback;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.photoview.PhotoView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.Tools;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pic_show)
public class PicShowActivity extends BaseBibleActivity {

    public static String picUrlExtraKey = "extraPicUrl";

    @ViewInject(R.id.pic_show)
    public PhotoView photoView;

    /**
     * Set from the intent in initWidget and reused by the save path.
     */
    public String picUrl;

    @Event(value = {R.id.activity_back, R.id.more_function})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.more_function:
                showSaveDialog();
                break;
        }
    }

    public final void showSaveDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The dialog has a single entry, so which is always 0 and is not checked.
        String[] fun = new String[]{getString(R.string.save_local)};
        dialog.setItems(fun, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The save runs asynchronously in this target once Glide delivers the Bitmap,
                // after the dialog has already been dismissed below.
                Glide.with(PicShowActivity.this).asBitmap().load(picUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                // Below Android 10 storage permissions are needed; stop if they still have to be granted
                                if (Build.VERSION.SDK_INT < 29) {
                                    if (getPermissionManager()
                                            .requestPermissions(
                                                    new String[]{
                                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    })) {
                                        return;
                                    }
                                }
                                // The millisecond timestamp gives each save its own name: bv, then
                                // the current time in milliseconds, then .jpg.
                                String fileName = "bv" + System.currentTimeMillis() + ".jpg";
                                // The boolean that saveImg returns is the only thing that decides
                                // which tip is shown.
                                if (Tools.saveImg(mContext, bitmap, fileName)) {
                                    showTipsText(getString(R.string.photo_save_success));
                                } else {
                                    showTipsText(getString(R.string.photo_save_failed));
                                }
                            }
                        });
                // Dismisses through the DialogInterface parameter, which shadows the builder
                // variable of the same name.
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Pairs with initWidget, which reads the URL back from picUrlExtraKey.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, PicShowActivity.class);
        intent.putExtra(picUrlExtraKey, url);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        picUrl = getIntent().getStringExtra(picUrlExtraKey);
        Glide.with(this).load(GlideHelper.buildGlideUrl(picUrl))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Both listener paths dismiss the progress 500 ms later, through a Handler
                        // bound to the current thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        }, 500);
                        // Returning false lets Glide continue its default failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        }, 500);
                        // Returning false lets Glide set the drawable on photoView itself.
                        return false;
                    }
                })
                .into(photoView);
        // An image held in Glide's memory cache can finish inside into() before this line runs.
        // The 500 ms delay on dismissProgress keeps that dismissal after this show.
        showProgress(getString(R.string.loading));
    }
}
