/*
 * Reads original-language verse text, verse parsing data and dictionary entries keyed by sid from
 * the SQLite file of whichever original PersonPre currently names under
 * DownloadUtils.downOriginal. The constructor opens that file once through SQLiteSingleUtil and
 * keeps it in db. Every public query first calls judgeDbIsOn, which checks that the file for the
 * current selection exists; if it does not, the method shows a toast and returns an empty or null
 * result. Book ids below 40 and from 40 up are treated as two separate halves when a method picks
 * a table or filters rows. When a query throws, most methods close the cursor and call
 * errorDelete, which removes the database file so later calls report it missing; searchDic only
 * prints the error.
 */
package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.OriginalBookDto;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.calmenia.httplib.dto.OriginalTextDto;
import com.calmenia.httplib.dto.StrongNameDto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OriginalDao {
    private static String TAG = OriginalDao.class.getSimpleName();
    /**
     * Opened once, from the path built at construction time. A later change of the reading
     * original in PersonPre does not reopen it, although judgeDbIsOn and errorDelete rebuild the
     * path on each call.
     */
    private SQLiteDatabase db;
    public OriginalDao(){
        try {
            db = SQLiteSingleUtil.getInstance().getOpenDatabase(new File(DownloadUtils.downOriginal+"/"+PersonPre.getReadingOriginal()+"/"+PersonPre.getReadingOriginal()+".db"));
            // Write-ahead logging is turned off on the handle right after it is opened. If opening
            // throws, db stays null and the exception is only printed.
            db.disableWriteAheadLogging();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Deletes the database file of the original selected at call time and shows the broken-file
     * message. After this, judgeDbIsOn returns false until the file is downloaded again.
     */
    private void errorDelete(){
        DownloadUtils.deleteFile(new File(DownloadUtils.downOriginal+"/"+PersonPre.getReadingOriginal()+"/"+PersonPre.getReadingOriginal()+".db").getPath());
        ToastUtil.showMessage(ZBCache.getContext(), ZBCache.getContext().getString(R.string.original_file_wrong));
    }

    /**
     * Wraps a code in the LIKE pattern used by getRelevantNum. For example, "25" with isOld true
     * becomes "%G25>%", and with isOld false it becomes "%H25>%".
     */
    private String getSearch(String search, boolean isOld){
        if (isOld){
            search = "%G"+search+">%";
        }else {
            search = "%H"+search+">%";
        }
        return search;
    }

    //查询某节经文的原文
    public String getOriginalWord(String book_id,String chapter_id,String verse_id){
        // Returns the verse column for one book, chapter and verse. The ids are formatted into the
        // SQL text as given, so they must be numeric strings. If several rows match, the last one
        // wins; if none match, the result stays "".
        if (!judgeDbIsOn())return "";
        String original = "";
        StringBuffer sql = new StringBuffer();
        sql.append("select verse from cbol_bible_sn");
        sql.append(String.format(" where verse_id = %s and chapter_id = %s and book_id = %s ",verse_id,chapter_id,book_id));
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                original = cursor.getString(0);
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            errorDelete();
            e.printStackTrace();
        }
        return original;
    }

    //按关键字查询经文
    public List<OriginalSearchDto> searchVerse(String keyword,List<Integer> book){
        // Every space-separated piece of keyword must occur in the verse. The book list picks the
        // range: empty means all books, a first element of -2 means ids below 40, a first element
        // of -3 means ids above 39, and anything else means the listed ids.
        if (!judgeDbIsOn())return new ArrayList<>();
        List<OriginalSearchDto> list = new ArrayList<>();
        String keyCode = "";
        List<String> args = new ArrayList<>();
        // For example, "ab cd" gives "verse like ? and verse like ?" with args "%ab%" and "%cd%".
        // Two adjacent spaces produce an empty piece whose pattern "%%" matches every verse.
        if (keyword.contains(" ")){
            String[] split = keyword.split(" ");
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i <  split.length; i++){
                if (i > 0)buffer.append(" and ");
                buffer.append("verse like ?");
                args.add("%"+split[i]+"%");
            }
            keyCode = buffer.toString();
        }else {
            keyCode = "verse like ?";
            args.add("%"+keyword+"%");
        }
        String[] selectionArgs = args.toArray(new String[0]);
        Cursor cursor = null;
        try {
            if (book.isEmpty()){//没有取全部
                // String.replace swaps the one "?" in the template for keyCode. Only keyCode's own
                // placeholders are left for selectionArgs, in the same order as args.
                String sql = "select book_id,chapter_id,verse_id,verse from cbol_bible_sn where ?".replace("?", keyCode);
                cursor = db.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext()){
                    list.add(new OriginalSearchDto(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getString(3)));
                }
                cursor.close();
            }else {//取设定范围
                // Only the first element is compared with -2 and -3, so any further elements are
                // ignored in those two cases.
                if (book.get(0) == -2){//旧约
                    String sql = "select book_id,chapter_id,verse_id,verse from cbol_bible_sn where ? and book_id < 40".replace("?",keyCode);
                    cursor = db.rawQuery(sql, selectionArgs);
                    while (cursor.moveToNext()){
                        list.add(new OriginalSearchDto(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getString(3)));
                    }
                    cursor.close();
                }else if (book.get(0) == -3){//新约
                    String sql = "select book_id,chapter_id,verse_id,verse from cbol_bible_sn where ? and book_id > 39".replace("?",keyCode);
                    cursor = db.rawQuery(sql, selectionArgs);
                    while (cursor.moveToNext()){
                        list.add(new OriginalSearchDto(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getString(3)));
                    }
                    cursor.close();
                }else {
                    // The ids are quoted into the SQL text before the replace step, so the in-list
                    // adds no placeholders. For example, [1, 43] gives "in ( '1','43' )".
                    String sql = "select book_id,chapter_id,verse_id,verse from cbol_bible_sn where ? and book_id in ( ";
                    for (int i = 0; i < book.size(); i++) {
                        if (i == 0) {
                            sql += "'" + book.get(i) + "'";
                        } else {
                            sql += ",'" + book.get(i) + "'";
                        }
                    }
                    sql += " )";
                    sql = sql.replace("?",keyCode);
                    cursor = db.rawQuery(sql, selectionArgs);
                    while (cursor.moveToNext()){
                        list.add(new OriginalSearchDto(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getString(3)));
                    }
                    cursor.close();
                }
            }
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            // Any failure, including a missing table, deletes the database file. The rows
            // collected before the error are still returned.
            errorDelete();
            e.printStackTrace();
        }
        return list;
    }

    public OriginalTextDto getOriginalText(int bookid,int chapter,int verse){
        if (!judgeDbIsOn())return new OriginalTextDto();
        OriginalTextDto dto = new OriginalTextDto();
        StringBuilder sql = new StringBuilder();
        sql.append("select book_id,chapter_id,verse_id,original,translation,words from ");
        boolean isOld = false;
        // Book ids above 39 read cbol_newt_parsing, and all others read cbol_oldt_parsing.
        if (bookid > 39){
            isOld = true;
        }
        if (isOld){
            sql.append("cbol_newt_parsing");
        }else {
            sql.append("cbol_oldt_parsing");
        }
        // Rows are found by a composed key; for example, book 43, chapter 3, verse 16 gives
        // verse_43_3_16.
        sql.append(String.format(" where key='verse_%s_%s_%s'",String.valueOf(bookid),String.valueOf(chapter),String.valueOf(verse)));
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), null);
            // The fields of the last matching row are copied into dto. With no match, the empty
            // dto is returned.
            while (cursor.moveToNext()){
                dto.setBook_id(cursor.getInt(0));
                dto.setChapter_id(cursor.getInt(1));
                dto.setVerse_id(cursor.getInt(2));
                dto.setOriginal(cursor.getString(3));
                dto.setTranslation(cursor.getString(4));
                dto.setWord(cursor.getString(5));
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            errorDelete();
            e.printStackTrace();
        }
        return dto;
    }

    public StrongNameDto getStrongNameWord(int bookid,String id){
        if (!judgeDbIsOn())return new StrongNameDto();
        // Pads id with leading zeros to five characters, so "123" becomes "00123". Ids of five or
        // more characters, and an empty id, are used unchanged.
        if (id.length() < 5){
            switch (id.length()){
                case 1:id = "0000"+id;break;
                case 2:id = "000"+id;break;
                case 3:id = "00"+id;break;
                case 4:id = "0"+id;break;
            }
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select sid,content,unicode_original,fhl_original from ");
        boolean isOld = false;
        // Book ids above 39 look up cbol_dict_greek, and all others look up cbol_dict_hebrew.
        if (bookid > 39){
            isOld = true;
        }
        if (isOld){
            sql.append("cbol_dict_greek");
        }else {
            sql.append("cbol_dict_hebrew");
        }
        sql.append(" where sid = ?");
        // Stays null when no row matches, unlike the empty dto returned when the file is missing.
        // If several rows match, the last one wins.
        StrongNameDto dto = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), new String[]{id});
            while (cursor.moveToNext()) {
                dto = new StrongNameDto(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3));
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            errorDelete();
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Counts, per book id, the verses whose text contains search, keeping only books on the same
     * side of 39 as bookid. bookid must parse as an integer, because parseInt runs before the try.
     */
    public Map<Integer,Integer> getStrongNum(String search,String bookid){
        if (!judgeDbIsOn())return new HashMap<>();
        boolean isOld = false;
        if (Integer.parseInt(bookid) > 39){
            isOld = true;
        }
        // TreeMap keeps the counts in ascending book order. For example, three hits in book 40 and
        // one in book 42 give {40=3, 42=1}.
        Map<Integer,Integer> map = new TreeMap<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select book_id,chapter_id,verse_id,verse from cbol_bible_sn where verse like ?", new String[]{"%" + search + "%"});
            while (cursor.moveToNext()) {
                // The SQL scans all books, so this test does the filtering: book 39 counts with
                // the lower half and book 40 with the upper half.
                if ((isOld && cursor.getInt(0) > 39) || (!isOld && cursor.getInt(0) < 40)) {//已找到
                    if (map.containsKey(cursor.getInt(0))) {//第二次找到
                        map.put(cursor.getInt(0), map.get(cursor.getInt(0)) + 1);
                    } else {//第一次找到
                        map.put(cursor.getInt(0), 1);
                    }
                }
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            errorDelete();
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Same per-book counting as getStrongNum, but the term is first wrapped by getSearch. With the
     * extra percent signs, "25" with bookid "45" becomes "%%G25>%%".
     */
    public Map<Integer,Integer> getRelevantNum(String search,String bookid){
        if (!judgeDbIsOn())return new HashMap<>();
        boolean isOld = false;
        if (Integer.parseInt(bookid) > 39){
            isOld = true;
        }
        Map<Integer,Integer> map = new TreeMap<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select book_id,chapter_id,verse_id,verse from cbol_bible_sn where verse like ?", new String[]{"%" + getSearch(search, isOld) + "%"});
            while (cursor.moveToNext()){
                if ((isOld && cursor.getInt(0) > 39) || (!isOld && cursor.getInt(0) < 40)) {//已找到
                    if (map.containsKey(cursor.getInt(0))) {//第二次找到
                        map.put(cursor.getInt(0), map.get(cursor.getInt(0)) + 1);
                    } else {//第一次找到
                        map.put(cursor.getInt(0), 1);
                    }
                }
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            errorDelete();
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the first row the query yields on bookid's side of 39. The result is null when
     * nothing matches or the file is missing. The loop still reads the remaining rows but ignores
     * them.
     */
    public OriginalSearchDto getFirstSearch(String search,int bookid){
        if (!judgeDbIsOn())return null;
        OriginalSearchDto dto = null;
        Cursor cursor = null;
        try {
            if (bookid < 40) {//旧约
                cursor = db.rawQuery("select book_id,chapter_id,verse_id,verse from cbol_bible_sn where verse like ? and book_id < 40", new String[]{"%" + search + "%"});
                while (cursor.moveToNext()) {
                    if (dto == null) {
                        dto = new OriginalSearchDto(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
                    }
                }
                cursor.close();
            } else {//新约
                cursor = db.rawQuery("select book_id,chapter_id,verse_id,verse from cbol_bible_sn where verse like ? and book_id > 39", new String[]{"%" + search + "%"});
                while (cursor.moveToNext()) {
                    if (dto == null) {
                        dto = new OriginalSearchDto(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
                    }
                }
                cursor.close();
            }
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            errorDelete();
            e.printStackTrace();
        }
        return dto;
    }

    public List<OriginalSearchDto> searchDic(String keyword,boolean isOld){
        Log.d("wu","isOld="+isOld+"-"+keyword);
        // The trim runs before judgeDbIsOn, so keyword must not be null. Both LIKE tests use the
        // trimmed value.
        keyword = keyword.trim();
        if (!judgeDbIsOn())return new ArrayList<>();
        List<OriginalSearchDto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select sid,content,unicode_original from ");
            // Here isOld true selects cbol_dict_hebrew and false selects cbol_dict_greek;
            // getStrongNameWord instead picks the table from a book id.
            if (isOld){//旧约
                sql.append("cbol_dict_hebrew");
            }else {//新约
                sql.append("cbol_dict_greek");
            }
            sql.append(" where unicode_original like ? or sid like ?");
            cursor = db.rawQuery(sql.toString(), new String[]{"%"+keyword+"%", "%"+keyword+"%"});
            while (cursor.moveToNext()){
                OriginalSearchDto dto = new OriginalSearchDto();
                // Hebrew rows put the sid in front, as "(sid)content", and Greek rows put it
                // after, as "content(sid)". The bare sid is also stored through setStrongId.
                if (isOld)dto.setVerse("("+cursor.getString(0)+")"+cursor.getString(1));
                else dto.setVerse(cursor.getString(1)+"("+cursor.getString(0)+")");
                dto.setUnicode(cursor.getString(2));
                dto.setStrongId(cursor.getString(0));
                list.add(dto);
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            // Unlike the other queries, a failure here only prints the stack trace and leaves the
            // database file in place.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads one chapter of the book whose min_name equals bookDto.getNameMin() from cbol_bible. It
     * is limited to the ids in getVerseId() when that list is not empty.
     */
    public List<String> getDialogVerse(OriginalBookDto bookDto){
        if (!judgeDbIsOn())return new ArrayList<>();
        List<String> result = new ArrayList<>();
        StringBuilder buffer = new StringBuilder();
        String questP = "";
        if (!bookDto.getVerseId().isEmpty()) {
            // For example, ids [3, 5] give " and ( verse_id = ? or verse_id = ? )" and a single id
            // gives " and verse_id = ?". An empty list leaves the whole chapter.
            if (bookDto.getVerseId().size() > 1) {
                questP = " and (";
                for (int i = 0; i < bookDto.getVerseId().size(); i++) {
                    if (i == 0) {
                        questP += " verse_id = ?";
                    } else {
                        questP += " or verse_id = ?";
                    }
                }
                questP += " )";
            } else {
                questP = " and verse_id = ?";
            }
        }
        List<String> params = new ArrayList<>(bookDto.getVerseId());
        // Inserting at index 0 twice puts the chapter id first and the min name second. This
        // matches the order of the two fixed placeholders, which come before the verse ids.
        params.add(0,bookDto.getNameMin());
        params.add(0,bookDto.getChapterId());
        String[] par = new String[params.size()];
        buffer.append("select book_id,chapter_id,verse_id,verse from cbol_bible where chapter_id = ? and min_name = ?"+questP);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(buffer.toString(), params.toArray(par));
            while (cursor.moveToNext()){
                StringBuffer builder = new StringBuffer();
                // Each entry is chapter:verse, then two tabs, then the verse text.
                builder.append(cursor.getString(1)).append(":").append(cursor.getString(2)).append("\t\t").append(cursor.getString(3));
                result.add(builder.toString());
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null) {
                cursor.close();
            }
            errorDelete();
            e.printStackTrace();
        }
        return result;
    }

    private boolean judgeDbIsOn(){
        // Only checks that the file exists at the path for the current selection. It shows the
        // same broken-file message that errorDelete uses.
        if (!new File(DownloadUtils.downOriginal+"/"+PersonPre.getReadingOriginal()+"/"+PersonPre.getReadingOriginal()+".db").exists()){
            ToastUtil.showMessage(ZBCache.getContext(), ZBCache.getContext().getString(R.string.original_file_wrong));
            return false;
        }
        return true;
    }
}
