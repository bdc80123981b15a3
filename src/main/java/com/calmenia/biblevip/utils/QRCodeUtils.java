/*
 * Builds QR code bitmaps with ZXing. Text is encoded straight into a matrix of the requested pixel
 * size, and each module is mapped to an ARGB colour in a row-major int array that becomes an
 * ARGB_8888 bitmap. createImage also overlays a logo, shrunk by getScaleLogo, in the centre and
 * uses the highest error correction level. The three createQRImage overloads differ only in their
 * colours. Every method returns null for empty input or when encoding throws WriterException.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCodeUtils {

    public static Bitmap createImage(String text, int widthPix, int heightPix, Bitmap logoBm,int color1,int color2) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Null when logoBm is null; toWidth and toHeight then stay 0, so no pixel falls inside
            // the logo box.
            Bitmap bitmap=getScaleLogo(logoBm, widthPix, heightPix);
            int codePosX=widthPix/2;
            int codePosY=heightPix/2;
            int toWidth=0;
            int toHeight=0;
            /*设置logo图片*/
            if (bitmap != null){
                toWidth=bitmap.getWidth();
                toHeight=bitmap.getHeight();
                // Centres the logo box; a 500x500 code with a logo scaled to 100x50 puts its
                // top-left corner at (200,225).
                codePosX=(widthPix-toWidth)/2;
                codePosY=(heightPix-toHeight)/2;
            }

            //配置参数
            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H keeps the code readable while its centre is covered by the logo.
            hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);  //容错级别
            hashtable.put(EncodeHintType.MARGIN, 1);   //设置空白边距的宽度

            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix=new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, widthPix, heightPix,hashtable);
            // One int per pixel, indexed y*widthPix+x, matching the stride widthPix given to
            // setPixels.
            int[] pixels = new int[widthPix*heightPix];

            /*下面这里按照二维码的算法,逐个生成二维码的图片,两个for循环是图片横列扫码的结果*/
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++){

                    if(x >= codePosX && x < codePosX + toWidth && y >= codePosY && y < codePosY + toHeight){ //该位置用于存放图片信息
                        //记录图片每个像素信息
                        int pixel = bitmap.getPixel(x-codePosX, y-codePosY);
                        // Only a pixel equal to 0, fully transparent black, is replaced by the QR
                        // colour under it, so transparent logo areas show the code; any other logo
                        // pixel is copied unchanged.
                        if(pixel==0){
                            if (matrix.get(x, y)) {
                                pixel=0xff000000;
                            } else {
                                pixel=0xffFFFFFF;
                            }
                        }
                        pixels[y * widthPix + x]=pixel;
                    }else {
                        if (matrix.get(x, y)) {
                            // Outside the logo box, dark modules are half-transparent black and
                            // light modules take color1.
                            pixels[y * widthPix + x] = 0x80000000;
                        } else {
                            pixels[y * widthPix + x] = color1;
                        }
                    }

                }
            }

            /*生成二维码图片的格式，使用ARGB_8888*/
            Bitmap bitmapRet = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmapRet.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmapRet;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static Bitmap createQRImage(String url, int widthPix, int heightPix,boolean isLight) {
        try {
            // Returns null for a null or empty url before any encoding.
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, widthPix, heightPix,
                    hashtable);
            int[] pixels = new int[widthPix * heightPix];

            int back_color;

            // Light mode paints a white background and otherwise a pale grey one; dark modules are
            // opaque black either way.
            if(isLight)
                back_color=0xffFFFFFF;
            else
                back_color=0xfff4f4f4;
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = back_color;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales the logo uniformly to fit within a fifth of both the width and the height. Example: a
     * 500x500 target and a 200x100 logo give min(100/200, 100/100)=0.5, so a 100x50 logo. A small
     * logo is scaled up the same way.
     */
    private static Bitmap getScaleLogo(Bitmap logo,int width,int height){
        if (logo == null)
            return null;
        /**缩放比例*/
        Matrix matrix = new Matrix();
        float scaleFactor = Math.min(width * 1.0f / 5 / logo.getWidth(), height * 1.0f / 5 / logo.getHeight());
        matrix.postScale(scaleFactor, scaleFactor);
        Bitmap bitmap = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Dark modules are half-transparent black and light modules fully transparent, so whatever
     * lies behind the bitmap shows through.
     */
    public static Bitmap createQRImage(String url, int widthPix, int heightPix,int back_color) {
        try {
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, widthPix, heightPix,
                    hashtable);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0x80000000;
                    } else {
                        pixels[y * widthPix + x] = 0x00FFFFFF;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opaque black modules on a fully transparent background.
     */
    public static Bitmap createQRImage(String url, int widthPix, int heightPix) {
        try {
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, widthPix, heightPix,
                    hashtable);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0x00FFFFFF;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
