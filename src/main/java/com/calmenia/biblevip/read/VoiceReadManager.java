/*
 * Loads the cached voice catalog for utp from "<utp>_catalog.json" in cacheTextSave. It returns
 * null when that file does not exist or when parsing throws.
 */
package com.calmenia.biblevip.read;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceReadManager {
    public static List<VoiceCatalogBookDto> loadCatalog(String utp) {
        List<VoiceCatalogBookDto> data = new ArrayList<>();

        File file = new File(DownloadUtils.cacheTextSave + "/" + utp + "_catalog" + ".json");
        if (!file.exists()) {
            return null;
        }
        String dataStr = FileUtil.readTxtFile(file);
        try {
            // Any parse exception falls through to the final return null.
            data = Tools.getJson2ArrayList(dataStr, new TypeToken<List<VoiceCatalogBookDto>>() {
            }.getType());
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
