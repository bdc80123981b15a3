/*
 * Opens the image gallery picker, in single or multiple mode depending on selectNum, and hands the
 * picked media to the caller's listener. When cropping is on and the ratio is positive, each
 * result is first decoded, turned upright from its EXIF orientation, cut to the largest centred
 * area of that ratio, and written as a JPEG to the cache folder. The result callback reads
 * cropFrame and the ratio only when the picks come back.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks images from the gallery with PictureSelector. With a crop frame and an aspect ratio, each
 * picked image is cut to that ratio around its centre and saved in the cache folder; the media
 * then carries the cut path (isCut). Cancelling calls nothing.
 */
public class PictureSelectUtils {

    public interface OnPictureCallbackListener {
        void onResult(ArrayList<LocalMedia> result);
    }

    private final Context context;
    /**
     * Maximum number of pictures; any value above one switches the picker to multiple selection.
     */
    private int selectNum = 1;
    private boolean cropFrame;
    private int ratioX;
    private int ratioY;

    public PictureSelectUtils(Context context) {
        this.context = context;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public void setCropFrame(boolean cropFrame) {
        this.cropFrame = cropFrame;
    }

    public void withAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
    }

    public void startPictureSelector(final OnPictureCallbackListener listener) {
        PictureSelector.create(context)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(new GlideImageEngine())
                .setSelectionMode(selectNum > 1 ? SelectModeConfig.MULTIPLE : SelectModeConfig.SINGLE)
                .setMaxSelectNum(selectNum)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // A zero or negative side in the ratio skips cropping, which also keeps
                        // the divisions in cropToRatio away from zero.
                        if (cropFrame && ratioX > 0 && ratioY > 0) {
                            for (LocalMedia media : result) {
                                // Media that fail to decode or save stay in the list uncut.
                                cropToRatio(media);
                            }
                        }
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** Cuts the largest centred ratioX:ratioY part out of the image; on failure the media stays uncut. */
    private void cropToRatio(LocalMedia media) {
        Bitmap source = null;
        // Decoding consumes the stream, so a second stream is opened below to read the orientation
        // header.
        try (InputStream in = open(media)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (source == null) {
            return;
        }
        int orientation = ImageHeaderParser.UNKNOWN_ORIENTATION;
        try (InputStream in = open(media)) {
            orientation = new DefaultImageHeaderParser().getOrientation(in, Glide.get(context).getArrayPool());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // From here on the bitmap is upright, so the width and height below are the displayed
        // ones.
        source = TransformationUtils.rotateImageExif(Glide.get(context).getBitmapPool(), source, orientation);
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        // Integer arithmetic truncates. For 16:9 on a 3000 by 4000 image, the height 3000*9/16 =
        // 1687 fits, so x = 0 and y = (4000-1687)/2 = 1156. For 1:1 on 4000 by 3000, 4000 is too
        // tall, which gives 3000 by 3000 at x = 500.
        int cropHeight = width * ratioY / ratioX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * ratioX / ratioY;
        }
        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;
        Bitmap cropped = Bitmap.createBitmap(source, x, y, cropWidth, cropHeight);
        // The time and the media id keep file names apart when several images are cut in one pick.
        // DataCleanManager.clearAllCache deletes these files along with the rest of the cache
        // folder.
        File out = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + "_" + media.getId() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            // JPEG at quality 90. An exception from opening or closing the file returns before any
            // crop field is set, so the media stays uncut.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The cut path, size, offset and ratio are set together, so readers of the media see one
        // consistent crop.
        media.setCutPath(out.getAbsolutePath());
        media.setCut(true);
        media.setCropImageWidth(cropWidth);
        media.setCropImageHeight(cropHeight);
        media.setCropOffsetX(x);
        media.setCropOffsetY(y);
        media.setCropResultAspectRatio((float) ratioX / ratioY);
    }

    private InputStream open(LocalMedia media) throws IOException {
        String path = media.getPath();
        // Content URIs are opened through the content resolver. Anything else is treated as a file
        // path, using the real path when the media has one.
        if (path != null && path.startsWith("content://")) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(media.getRealPath() != null ? media.getRealPath() : path);
    }

    /** Loads the selector's thumbnails and previews with Glide. */
    private static class GlideImageEngine implements ImageEngine {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
        }

        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void pauseRequests(Context context) {
            Glide.with(context).pauseRequests();
        }

        @Override
        public void resumeRequests(Context context) {
            Glide.with(context).resumeRequests();
        }
    }
}
