/*
 * Turns a list of passage references into a dialog of chapter headings and verse rows, and copies
 * those passages to the clipboard on request. doOpenBibleV2 is the entry point. It fixes
 * copyBibleId from the reading preference, loads and decodes each reference's verses, builds
 * display rows plus quoted verse keys, and hands both to showCopyDialog. The dialog's copy action
 * reloads verses by those keys, groups them per book and chapter, sorts the groups and renders
 * each through the saved copy template. copyBibleId must be set by doOpenBibleV2 before any dialog
 * callback runs.
 */
package com.calmenia.biblevip.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.data.entity.DialogDataEntity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicWebTools {
    public BibleReadDao bibleReadDao;
    /**
     * Host activity that owns the dialog, supplies the clipboard service and shows the success
     * tip.
     */
    public HttpBaseActivity activity;
    public Gson gson;
    public PublicWebTools(HttpBaseActivity activity) {
        this.activity=activity;
        bibleReadDao = new BibleReadDao();
        gson=new Gson();
    }

    /**
     * Reset to -1 each time showCopyDialog opens a dialog.
     */
    public int flag;

    /**
     * Text from a translation for which isNc is true is decoded with AESCBC128Util before
     * changeGodText; other text only goes through changeGodText.
     */
    private String getAESText(String bibleId,String text){ //解密
        if(bibleReadDao.isNc(bibleId)){
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        }else{
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Renders one book-chapter group with the full and short names of copyBibleId; template is
     * null when the saved template could not be parsed.
     */
    private String getCopuBible(List<VersesDto> vers,List<Integer> ids,ScriptureCopyTemplate template){
        return ScriptureCopyUtil.renderByMore(vers,ids,bibleReadDao.getBibleAllName(copyBibleId),bibleReadDao.getBibleName(copyBibleId),template);
    }

    /**
     * An empty text loads the whole chapter, and bookId and chapterId must then parse as integers.
     * Otherwise resetVerseText normalises the selector, and if that leaves nothing an empty list
     * is returned without a query.
     */
    private List<VersesDto> initVerse(String bibleId, String bookId, String chapterId, String text) {
        if(TextUtils.isEmpty(text)){
            return bibleReadDao.getVerse(bibleId,Integer.parseInt(bookId),Integer.parseInt(chapterId));
        }else{
            if (!TextChangeUtils.resetVerseText(text).isEmpty()) {
                return bibleReadDao.getNoteVerseData(bibleId, bookId, chapterId, TextChangeUtils.resetVerseText(text));
            }
        }
        return new ArrayList<>();
    }

    /**
     * Translation used for every lookup, the dialog and the copied text; set at the start of
     * doOpenBibleV2.
     */
    public String copyBibleId;

    private void showCopyDialog(List<DialogDataEntity> dataList,List<String> loadList){
        flag=-1;
        Alert_Dialog_WebBible dialog_webBible=new Alert_Dialog_WebBible(activity, new Alert_Dialog_WebBible.WebBibleClickListener() {
            // The first row is always the heading of the first reference, so this opens that book
            // and chapter; it needs at least one reference in doOpenBibleV2.
            @Override
            public void onShowAll() {
                DialogDataEntity dataEntity=dataList.get(0);
                BibleAllActivity.start(activity,dataEntity.getB()+"",dataEntity.getC()+"");
                if(activity instanceof AnnotationActivity)
                    ((AnnotationActivity) activity).stopPlayback();
            }

            // The list argument is not read; verses are fetched again from copyBibleId by the keys
            // in loadList.
            @Override
            public void onCopy(ArrayList<VersesDto> originVerseList) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                //复制不管选中与否 全复制
                List<VersesDto> copyList=bibleReadDao.getAllData(copyBibleId,loadList);
                // The HashMap keyed "bid_cid" loses group order, which the sort below restores.
                Map<String, List<VersesDto>> map= splistCopyList(copyList);
                List<List<VersesDto>> vers=new ArrayList<>();
                for(String key:map.keySet()){
                    vers.add(map.get(key));
                }
                List<List<VersesDto>> result=new ArrayList<>();
                // Groups are ordered by the book id of their first verse, then by its chapter id,
                // then by that verse's id.
                Collections.sort(vers, new Comparator<List<VersesDto>>() {
                    @Override
                    public int compare(List<VersesDto> o1, List<VersesDto> o2) {
                        int b1=Integer.parseInt(o1.get(0).getBid()+""), b2=Integer.parseInt(o2.get(0).getBid()+"");
                        if(b1!=b2) return b1>b2?1:-1;
                        // Example: a group starting at book 1 chapter 2 verse 9 sorts before one
                        // starting at book 1 chapter 3 verse 5, because chapter is compared before
                        // verse id.
                        if(o1.get(0).getCid()==o2.get(0).getCid()){
                            if(o1.get(0).getId()>o2.get(0).getId()){
                                return 1;
                            }
                            else if(o1.get(0).getId()==o2.get(0).getId()){
                                return 0;
                            }else{
                                return -1;
                            }
                        }else {
                            if(o1.get(0).getCid()>o2.get(0).getCid()){
                                return 1;
                            }else{
                                return -1;
                            }
                        }
                    }
                });

                // Stays null if parsing the saved template JSON throws, and the null is passed on
                // to the renderer.
                ScriptureCopyTemplate template=null;
                try {
                    template=gson.fromJson(PersonPre.getCopySaveTemp(),ScriptureCopyTemplate.class);
                }catch (Exception e){
                    e.printStackTrace();
                }

                String text="";
                for(List<VersesDto> p:vers){
                    List<Integer> ll=new ArrayList<>();
                    for(VersesDto item:p){
                        ll.add(item.getId());
                    }
                    // Groups are joined by one blank line, never before the first; rendered groups
                    // "A" and "B" give "A\n\nB".
                    if (TextUtils.isEmpty(text))
                        text += getCopuBible(p,ll,template);
                    else
                        text += "\n\n" + getCopuBible(p,ll,template);
                }

                cm.setText(text);
                activity.showTipsId(R.string.copy_success);
            }
        });
        dialog_webBible.setV2Data(dataList,copyBibleId,bibleReadDao);
        dialog_webBible.show();
    }


    /**
     * Keeps copyList's order inside each group; every verse of book 1 chapter 2 lands under the
     * key "1_2".
     */
    private Map<String, List<VersesDto>> splistCopyList(List<VersesDto>copyList){
        Map<String, List<VersesDto>> map= new HashMap();
        for(VersesDto item:copyList){
            List<VersesDto> versesDtos=map.get(item.getBid()+"_"+item.getCid());
            if(versesDtos==null)
                versesDtos=new ArrayList<>();
            versesDtos.add(item);
            map.put(item.getBid()+"_"+item.getCid(),versesDtos);
        }
        return map;
    }

    public void doOpenBibleV2(List<WebJsonEntity> dd){//v2
        copyBibleId=PersonPre.getReadingBibleId();
        List<DialogDataEntity> dataList=new ArrayList();
        List<String> loadList=new ArrayList<>();
        for(int i=0;i<dd.size();i++){
            WebJsonEntity d=dd.get(i);

            DialogDataEntity dataEntityName=new DialogDataEntity();
            dataEntityName.setType(0);
            dataEntityName.setBody(String.format("%s %s",bibleReadDao.getBookName(copyBibleId,d.getB()+""),d.getC()+""));
            dataEntityName.setB(d.getB());
            dataEntityName.setC(d.getC());
            dataList.add(dataEntityName);

            List<VersesDto> originVerseList;
            if(!TextUtils.isEmpty(d.getV())) { //指定节数内容
                String versesStr=d.getV();
                // "0" stands for the whole chapter: the empty string makes initVerse load every
                // verse.
                if("0".equals(versesStr)){
                    versesStr="";
                }
                originVerseList = initVerse(copyBibleId,d.getB()+"",d.getC()+"",versesStr);
            }else{
                // Example: fv=2 and tv=5 pass "2-5" to initVerse; a tv of 0 loads the whole
                // chapter instead.
                String text=d.getFv()+ "-" + d.getTv();
                if(d.getTv()==0){
                    originVerseList = initVerse(copyBibleId,d.getB()+"",d.getC()+"","");
                }else {
                    originVerseList = initVerse(copyBibleId,d.getB()+"",d.getC()+"",text);
                }
            }

            // Rows start at index fv-1 of the loaded list, e.g. fv=3 starts at index 2. fv of 0 or
            // less, or an fv-tv range that is already trimmed, starts at 0.
            int start=0;
            try {
                if(d.getFv()>0 && (!TextUtils.isEmpty(d.getV()) || d.getTv()==0)) {
                    start = d.getFv() - 1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // When start is past the end of the list, the reference gets only its heading row.
            for (int j=start;j<originVerseList.size();j++){
                VersesDto item=originVerseList.get(j);

                // Each row is the verse id, two tabs and the decoded text, then reduced to plain
                // text.
                String body=String.format("%s\t\t%s",item.getId(),getAESText(copyBibleId,item.getContent()));
                BibleTextTools bibleTextTools=new BibleTextTools();
                String text=bibleTextTools.toPlainText(body);

                DialogDataEntity dataEntity=new DialogDataEntity();
                dataEntity.setType(1);
                dataEntity.setBody(text);
                dataEntity.setB(d.getB());
                dataEntity.setC(d.getC());
                dataList.add(dataEntity);

                // Single-quoted key per shown verse; book 1, chapter 2, verse 3 gives
                // 'verse_1_2_3', and onCopy fetches exactly these verses.
                loadList.add("'"+ String.format("verse_%s_%s_%s",d.getB(),d.getC(),item.getId())+"'");
            }
        }
        showCopyDialog(dataList,loadList);
    }
}
