/*
 * Downloads the font a Bible translation needs and loads it as a Typeface. findFontById looks the
 * font up in the font list stored as JSON in PersonPre, and both other methods use that lookup.
 * downloadBibleTypeface fetches a .7z archive into DownloadUtils.textTypeSave when "<id>.ttf" is
 * not already there, then extracts it. If the Bible has no font choice yet, it records this font
 * as the choice. loadTypeface reads that per-Bible choice, or falls back to the global choice, and
 * builds a Typeface from "<id>.ttf" in the same directory.
 */
package com.calmenia.biblevip.bibletools;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FindfontsItemDto;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BibleTTfTools {


    /**
     * 下载字体
     */
    public static void downloadBibleTypeface(BibleV2ItemDto bible) {
        // findFontById returns an empty DTO when nothing matches, so the id check below is what
        // stops unknown fonts.
        FindfontsItemDto typeface = findFontById(bible.getTtf());
        if (TextUtils.isEmpty(typeface.getId()))
            return;
        String fileName = typeface.getId() + ".ttf";
        File outFile = new File(String.format("%s/%s", DownloadUtils.textTypeSave, fileName));
        // If the font file already exists, the choice is written only when the Bible has none yet,
        // so an earlier choice is never overwritten.
        if (outFile.exists()) {
            if (TextUtils.isEmpty(PersonPre.getTypeFaceChoiceBible(bible.getId())))
                PersonPre.saveTypefaceChoiceBible(bible.getId(), typeface.getId());
        } else {
            RequestParams params = new RequestParams(typeface.getHost() + typeface.getUrl());
            params.setHeader("Referer", "http://bibleapp.example");
            // The archive is saved next to the .ttf files as "<id>.7z" and is extracted into the
            // same directory.
            params.setSaveFilePath(DownloadUtils.textTypeSave + "/" + typeface.getId() + ".7z");
            x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(final File result) {
                    try {
                        Z7ExtractFile.extractFile(result.getPath(), DownloadUtils.textTypeSave);
                        // This runs only if extraction did not throw, so a failed extraction
                        // leaves no choice recorded.
                        if (TextUtils.isEmpty(PersonPre.getTypeFaceChoiceBible(bible.getId())))
                            PersonPre.saveTypefaceChoiceBible(bible.getId(), typeface.getId());
                        // The no-argument Handler uses the calling thread's Looper. It deletes the
                        // .7z 500 ms after extraction.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                DownloadUtils.deleteFile(result.getPath());
                            }
                        }, 500);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Errors, cancellation and progress are ignored, so a failed download gives no
                // retry or notice and can be tried again on the next call.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }
            });
        }
    }

    /**
     * 根据字体id查找字体
     */
    public static FindfontsItemDto findFontById(String id) {
        String json = PersonPre.getFindfontsListJson();
        // With no stored font list, the result is an empty DTO whose id is empty, and callers
        // treat that as "not found".
        if (TextUtils.isEmpty(json))
            return new FindfontsItemDto();
        List<FindfontsItemDto> list = Tools.getJson2ArrayList(json, new TypeToken<List<FindfontsItemDto>>() {
        }.getType());
        FindfontsItemDto dto = new FindfontsItemDto();
        // This is a linear scan, and the first item with an equal id wins.
        for (FindfontsItemDto item : list) {
            if (item.getId().equals(id)) {
                dto = item;
                break;
            }
        }
        return dto;
    }


    /**加载字体**/
    public static Typeface loadTypeface(String bibleId) {
        // The font id is resolved in this order: the per-Bible choice, then the global choice. A
        // null or empty bibleId skips straight to the global choice.
        String fontId="";
        if (TextUtils.isEmpty(bibleId))
            fontId=PersonPre.getTypeFaceChoiceID();
        else{
            fontId=PersonPre.getTypeFaceChoiceBible(bibleId);
            if (TextUtils.isEmpty(fontId))
                fontId=PersonPre.getTypeFaceChoiceID();
        }
        FindfontsItemDto typeface = BibleTTfTools.findFontById(fontId);
        // The result stays null when no font id resolves or the .ttf has not been downloaded yet,
        // so callers must handle null.
        Typeface type = null;
        if (!TextUtils.isEmpty(typeface.getId())) {
            String fileName = typeface.getId() + ".ttf";
            File typeFile = new File(String.format("%s/%s", DownloadUtils.textTypeSave, fileName));
            if (typeFile.exists())
                type = Typeface.createFromFile(typeFile);
        }
        return type;
    }


}
