/*
 * Adapter for the list of chosen catalog entries, each a book id and chapter id with an optional
 * verse list or verse number. Rows show the short book name, the chapter and any verses, plus a
 * close button whose clicks reach the adapter's item-child listener. updateVerseSelection and
 * updateVerseNum add, change or remove entries keyed by book and chapter, and hasChoose and
 * findChooseDto query them. setBibleId must run before rows are bound, because it loads the short
 * book names that buildChooseText indexes.
 */
package com.calmenia.biblevip.home.catalog;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class CatalogMultiChooseAdapter extends BGARecyclerViewAdapter<CommonChooseDto> {
    /**
     * Short book names in book order; index bid - 1 holds book bid.
     */
    public List<String> shortBookNames = new ArrayList<>();
    public String bibleId;

    public BibleReadDao bibleReadDao;

    public CatalogMultiChooseAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_catalog_multi_choose);
        bibleReadDao=new BibleReadDao();
    }

    /**
     * Scans every entry and returns the last one with this book and chapter, or null when none
     * matches.
     */
    public CommonChooseDto findChooseDto(int bid, int cid) {
        CommonChooseDto thisData = null;
        for (CommonChooseDto dto : mData
        ) {
            if (dto.getBid() == bid && dto.getCid() == cid) {
                thisData = dto;
            }
        }
        return thisData;
    }

    @Override
    public void fillData(BGAViewHolderHelper helper,int position, CommonChooseDto model) {
        TextView textView=helper.getTextView(R.id.multi_choose_text);
        View spaceView=helper.getView(R.id.head_space);
        textView.setText(buildChooseText(model));
        SkinManager.getInstance().injectSkin(helper.getConvertView());
        // Set after injectSkin so this colour is the last one applied: the dark text colour in
        // dark mode, red otherwise.
        helper.getTextView(R.id.close_multi).setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.common_select_color_red));
        // Only the first row shows the head spacer.
        if (position==0){
            spaceView.setVisibility(View.VISIBLE);
        }else {
            spaceView.setVisibility(View.GONE);
        }
        helper.setItemChildClickListener(R.id.close_multi);
    }

    /**
     * Builds the row label from the short name at bid - 1, the chapter label and, if a verse list
     * exists, ":" plus TextChangeUtils.resetVerse of it. For example, bid 1 and cid 3 with no
     * verse list give the first short name followed by "3", and cid 0 shows the introduce string
     * instead of a number.
     */
    public final String buildChooseText(CommonChooseDto dto) {
        String s = "";
        s += shortBookNames.get(dto.getBid() - 1);
        s += chapterLabel(dto.getCid());
        if (dto.getVerses() != null) {
            s = s + ":" + TextChangeUtils.resetVerse(dto.getVerses());
        }
        return s;
    }

    public boolean isDataEmpty() {
        return mData.isEmpty();
    }

    public final String chapterLabel(int cid) {
        if (cid == 0) {
            return mContext.getString(R.string.introduce);
        }
        return String.valueOf(cid);
    }

    /**
     * Key format is bid%cid, e.g. book 2 chapter 5 gives "2%5"; hasChoose compares against keys
     * built the same way.
     */
    public final String buildChooseKey(int bid, int cid) {
        return bid + "%" + cid;
    }

    public boolean hasChoose(String key) {
        boolean have = false;
        for (CommonChooseDto dto : mData
        ) {
            if (buildChooseKey(dto.getBid(), dto.getCid()).equals(key)) {
                have = true;
            }
        }
        return have;
    }

    // Adds the verse if absent, removes it if present; -1 yields no verse list
    public final ArrayList<Integer> toggleVerseNum(Integer vNum, List<Integer> vList) {
        if (vNum == -1) {
            return null;
        }
        ArrayList<Integer> verses = new ArrayList<>();
        if (vList != null) {
            verses.addAll(vList);
        }
        if (verses.contains(vNum)) {
            // vNum is an Integer, so remove(Object) deletes the matching value rather than the
            // element at that index.
            verses.remove(vNum);
        } else {
            verses.add(vNum);
        }
        return verses;
    }

    /**
     * Toggles one verse, or the whole chapter when vNum is -1, in the entry for this book and
     * chapter. A new entry gets a list holding vNum, or a null list for -1. For an existing
     * whole-chapter entry, -1 removes it and a verse turns it into that single verse. For an
     * existing verse list, -1 makes it whole-chapter, and any other verse is toggled, with the
     * entry removed once its list is empty.
     */
    public void updateVerseSelection(int bid, int cid, int vNum) {
        int poi = -1;
        CommonChooseDto has = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getBid() == bid && mData.get(i).getCid() == cid) {
                poi = i;
                has = mData.get(i);
            }
        }
        if (has == null) {
            CommonChooseDto dto = new CommonChooseDto();
            dto.setBid(bid);
            dto.setCid(cid);
            // The position is looked up for the bibleId set by setBibleId.
            dto.setPosition(bibleReadDao.getPosition(bibleId, bid, cid));
            dto.setVerses(toggleVerseNum(vNum, new ArrayList<Integer>()));
            addLastItem(dto);
        } else {
            if (has.getVerses() == null && vNum == -1) {
                removeItem(poi);
            } else {
                has.setVerses(toggleVerseNum(vNum, has.getVerses()));
                if (has.getVerses() != null && has.getVerses().isEmpty()) {
                    removeItem(poi);
                } else {
                    setItem(poi, has);
                }
            }
        }
    }

    /**
     * Adds an entry holding vNum for this book and chapter if none exists; if one exists, it is
     * removed whatever vNum is.
     */
    public void updateVerseNum(int bid, int cid, int vNum) {
        int poi = -1;
        CommonChooseDto has = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getBid() == bid && mData.get(i).getCid() == cid) {
                poi = i;
                has = mData.get(i);
            }
        }
        if (has == null) {
            CommonChooseDto dto = new CommonChooseDto();
            dto.setBid(bid);
            dto.setCid(cid);
            dto.setPosition(bibleReadDao.getPosition(bibleId, bid, cid));
            dto.setvNum(vNum);
            addLastItem(dto);
        } else {
            removeItem(poi);
        }
    }

    /**
     * Reloads the short book names for the new Bible and rebinds every row so the labels use them.
     */
    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
        shortBookNames.clear();
        shortBookNames.addAll(bibleReadDao.getAllBookNameMin(this.bibleId));
        notifyDataSetChanged();
    }

}
