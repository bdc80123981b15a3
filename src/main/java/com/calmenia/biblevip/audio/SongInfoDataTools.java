/*
 * Loads the cached list of verse voice records from a JSON file in the text cache folder while the
 * object is constructed. A stored list version of -1 means there is no local copy, and loading is
 * skipped. The version is reset to -1 when the file is missing or fails to parse, and a file that
 * fails to parse is also deleted. The pending list starts empty and is not filled here.
 */
package com.calmenia.biblevip.audio;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.VerseVoiceDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 作用：读取录音数据
 */
public class SongInfoDataTools {
    public BibleReadDao bibleReadDao;
    public BaseBibleActivity activity;
    public List<VerseVoiceDto> verseVoiceList,pendingVerseVoiceList;


    public SongInfoDataTools(BaseBibleActivity activity) {
        this.activity=activity;
        bibleReadDao = new BibleReadDao();
        // Loading runs in the constructor, so callers need no separate load call.
        loadVerseVoiceData();
    }

    public final void loadVerseVoiceData() {
        verseVoiceList=new ArrayList<VerseVoiceDto>();
        pendingVerseVoiceList=new ArrayList<VerseVoiceDto>();
        // Any version other than -1 means a local copy should exist on disk.
        if (PersonPre.getVerseVoiceListVersion()!=-1){ //如果拥有本地的数据信息
            File file = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!file.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1);//随便设置一个值-1
            } else {
                String json = FileUtil.readTxtFile(file);
                try {
                    // If parsing throws, the assignment never happens and the empty list created
                    // above stays in place.
                    verseVoiceList.clear();
                    verseVoiceList= Tools.getJson2ArrayList(json, new TypeToken<List<VerseVoiceDto>>() {}.getType());
                } catch (Exception e) {
                    // Resetting the version and deleting the file make the next load skip the bad
                    // cache instead of failing on it again.
                    PersonPre.saveVerseVoiceListVersion(-1);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }
            }
        }
    }



}
