/*
 * Displays a list of picture URLs in a swipeable pager and lets the user save a composed share
 * image locally. launch passes the URLs as a string-list extra. initWidget builds the pager
 * adapter, sets a "position/count" title, draws a QR code and loads the first picture into a
 * separate ImageView inside the share layout. Each page change updates both the title and that
 * ImageView, so the share layout follows the page being viewed. The more-button dialog snapshots
 * the share layout as a bitmap and saves it as a JPEG.
 */
package com.calmenia.biblevip.home.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.photoview.PhotoView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.MyViewpager;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_photo_show)
public class PhotoShowActivity extends BaseBibleActivity {
    @ViewInject(R.id.show_title)// 标题
    public TextView showTitle;
    @ViewInject(R.id.photo_pager)// 图片列表
    public MyViewpager photoPager;
    /**
     * Intent extra key for the URL list written by launch and read in initWidget.
     */
    public static String extraPicUrlKey = "extraPicUrl";
    /**
     * Replaced by the intent extra in initWidget; the adapter, the title and the page listener all
     * read this same list.
     */
    public ArrayList<String> pictureUrls = new ArrayList<>();
    public ImagePagerAdapter pagerAdapter;
    /**
     * Copy of the current picture placed inside shareAllLayout so that it appears in the saved
     * image.
     */
    @ViewInject(R.id.showed_picture)
    public ImageView showedPicture;
    @ViewInject(R.id.share_all)
    public LinearLayout shareAllLayout;
    @ViewInject(R.id.share_qr)
    public ImageView shareQr;
    public static void launch(Context context,ArrayList<String> pictureUrl){
        Intent intent = new Intent(context,PhotoShowActivity.class);
        intent.putStringArrayListExtra(extraPicUrlKey,pictureUrl);
        context.startActivity(intent);
    }
    @Event({R.id.activity_back,R.id.more_function})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();//返回
                break;
            case R.id.more_function:
                showMoreDialog();
                break;
        }
    }
    /**
     * Returns the view's own drawing-cache bitmap, so it stays usable only until
     * destroyDrawingCache is called, as showMoreDialog does after saving.
     */
    public Bitmap captureShareBitmap() {
        shareAllLayout.setDrawingCacheEnabled(true);
        shareAllLayout.buildDrawingCache();
        return shareAllLayout.getDrawingCache();
    }
    public final void showMoreDialog(){
        // The dialog has a single entry, so the handler ignores which.
        String[] items = {getString(R.string.save_local)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Below API 29 the storage permissions are requested first; a true result from
                // requestPermissions ends this tap before anything is saved.
                if (Build.VERSION.SDK_INT<29) {
                    if (getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        return;
                    }
                }
                // Builds the name from the current time in milliseconds, so a time of 123456 gives
                // "bv123456.jpg". Separate saves get distinct names unless they fall in the same
                // millisecond.
                String name = "bv"+System.currentTimeMillis() +".jpg";
                if (Tools.saveImg(mContext,captureShareBitmap(), name)) {
                    showTipsText(getString(R.string.photo_save_success));
                } else {
                    showTipsText(getString(R.string.photo_save_failed));
                }
                // Frees the cached bitmap only after saveImg has used it, on both the success and
                // the failure path.
                shareAllLayout.destroyDrawingCache();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        pictureUrls = getIntent().getStringArrayListExtra(extraPicUrlKey);
        pagerAdapter = new ImagePagerAdapter();
        photoPager.setAdapter(pagerAdapter);
        // 显示位置和图片数量
        showTitle.setText(String.format("1/%s", String.valueOf(pictureUrls.size())));
        // Encodes the share base link plus "downapp.html" into a 600 by 600 image with white and
        // black colors.
        String url = PersonPre.getShareQrcode()+"downapp.html";
        shareQr.setImageBitmap(QRCodeUtils.createImage(url,600,600,null, Color.WHITE, Color.BLACK));
        // The extra must hold at least one URL, because both size() above and get(0) here rely on
        // it.
        GlideHelper.showTalkImg(pictureUrls.get(0),showedPicture);
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                showTitle.setText(String.format("%s/%s", String.valueOf(position + 1), String.valueOf(pictureUrls.size())));
                GlideHelper.showTalkImg(pictureUrls.get(position),showedPicture);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Builds one zoomable PhotoView per page on demand. The page view itself serves as the key
     * object, which is why isViewFromObject compares by identity and destroyItem removes the
     * object directly.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        /**
         * Private, so only the enclosing activity creates it; as an inner class it reads the
         * activity's pictureUrls.
         */
        private ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            return pictureUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View)object;
            ((ViewPager) container).removeView(view);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages wrap their content and are centered. The view must be added to the container
            // and also returned, because the pager matches pages through isViewFromObject.
            PhotoView photo = new PhotoView(PhotoShowActivity.this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            photo.setLayoutParams(params);
            GlideHelper.showTalkImg(PhotoShowActivity.this,pictureUrls.get(position),photo);
            container.addView(photo);
            return photo;
        }
    }
}
