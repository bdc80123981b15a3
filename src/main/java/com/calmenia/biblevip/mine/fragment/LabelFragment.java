/*
 * Shows the current user's saved verse labels from the local highlight store in a list. Each row
 * carries its reference, translation name and creation time, plus the verse text read and decoded
 * from the local Bible store when that translation is present. initWidget loads two sets of
 * translation ids first, because row binding and tap handling read them, and then fills the
 * adapter. Tapping a row hands the label's bible, book, chapter and verse ids back to the host
 * activity as its result and closes it. A long press asks for confirmation and deletes the label,
 * through the server first when a user id is stored, otherwise only locally.
 */
package com.calmenia.biblevip.mine.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_label)
public class LabelFragment extends BaseFragment {
    @ViewInject(R.id.no_label)
    public LinearLayout noLabelView;

    @ViewInject(R.id.label_list)
    public ListView labelList;

    public Gson gson;
    public LabelAdapter adapter;
    public HighLightDao highLightDao;
    public BibleReadDao bibleReadDao;
    /**
     * Translation entries from getDownloadedBibles; decodeVerseText scans them for the encryption
     * flag. It stays null if that call throws before the assignment.
     */
    public List<BibleV2ItemDto> bibleItems;
    /**
     * Ids of the same entries as bibleItems; a row shows verse text only when its bible id is in
     * here.
     */
    public List<String> bibleIds;
    /**
     * Ids from getTranslationBibles; a tapped label opens only when its bible id is in here. It is
     * created at declaration, so it is empty rather than null if loading fails.
     */
    public List<String> downloadedBibleIds = new ArrayList<>();

    /**
     * Empties the adapter and shows the no-label view in one step.
     */
    public void showEmptyState() {
        adapter.clear();
        noLabelView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);

        gson = new Gson();
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();

        bibleIds = new ArrayList<>();

        // Both id lists must be filled before the adapter is attached and labels loaded, since
        // getView and the tap listener read them.
        loadDownloadedBibleIds();
        loadBibleIds();

        adapter = new LabelAdapter();
        labelList.setAdapter(adapter);
        loadLabels();

        labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A label whose translation id is not in downloadedBibleIds only shows a tip, and
                // nothing is returned to the host.
                if (!downloadedBibleIds.contains(adapter.getValue(position).getBibleId())) {
                    showTips(R.string.no_read_tanslation);
                    return;
                }

                // The four ids travel as extras in the host's result; finishing right after
                // setResult delivers them to whichever activity started the host.
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", adapter.getValue(position).getBibleId());
                intent.putExtra("BIBLE_VIPBACK_BOOK_ID", adapter.getValue(position).getBookId());
                intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", adapter.getValue(position).getChapterId());
                intent.putExtra("BIBLE_VIPBACK_VERSE_ID", adapter.getValue(position).getVerseId());
                getHostActivity().setResult(Activity.RESULT_OK, intent);
                getHostActivity().finish();
            }
        });

        labelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DialogHelper.showEasyDialog(getContext(), getString(R.string.confirm_to_delete_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Held by reference so the success callback can run the identity search
                        // described below.
                        final LabelDto label = adapter.getValue(position);
                        // With a stored user id the deletion is sent to the server, and the local
                        // copy goes only after success; with none it is removed locally at once.
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            UserHttpHelper.getInstace(getContext()).deleteLabel(PersonPre.getUserID(), PersonPre.getUserToken(), adapter.getValue(position).getId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                                @Override
                                public void onStarted() {
                                    // Passes false to setShowProgress before the base onStarted
                                    // runs.
                                    setShowProgress(false);
                                    super.onStarted();
                                }

                                @Override
                                public void onResultSuccess(Object tag, CommonResponse bean) {
                                    // Any data value other than 1 leaves both the local store and
                                    // the list untouched.
                                    if (bean.getData() == 1) {
                                        // The label taken at the long press is looked up again,
                                        // because earlier deletions may have shifted its row.
                                        highLightDao.deleteLabel(label.getId());
                                        // Comparison is by reference and stops at the first hit;
                                        // if the object is no longer in the adapter, no row is
                                        // removed.
                                        for (int i = 0; i < adapter.getCount(); i++) {
                                            if (adapter.getValue(i) == label) {
                                                adapter.remove(i);
                                                break;
                                            }
                                        }
                                        if (adapter.isEmpty()) {
                                            noLabelView.setVisibility(View.VISIBLE);
                                        } else {
                                            noLabelView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        } else {
                            // The local path uses the pressed position directly, with no
                            // re-lookup.
                            highLightDao.deleteLabel(adapter.getValue(position).getId());
                            adapter.remove(position);
                            if (adapter.isEmpty()) {
                                noLabelView.setVisibility(View.VISIBLE);
                            } else {
                                noLabelView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });
    }

    // Verse text of encrypted translations is stored AES-encoded
    public final String decodeVerseText(String text, String bibleId) {
        // Scans every entry without breaking, so if two entries share the id the last one decides;
        // an id with no entry is treated as unencrypted. For example, an entry whose getNcrypted()
        // is 1 has its text AES-decoded before changeGodText, and any other value goes straight to
        // changeGodText.
        BibleV2ItemDto itemDto = null;
        for (int i = 0; i < bibleItems.size(); i++) {
            if (bibleId.equals(bibleItems.get(i).getId())) {
                itemDto = bibleItems.get(i);
            }
        }
        if (itemDto != null && itemDto.getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Appends to the list without clearing it; an exception is printed and keeps whatever ids were
     * added before it.
     */
    public final void loadDownloadedBibleIds() {
        try {
            List<BibleV2ItemDto> list = new BibleTranslateDataTools()
                    .getTranslationBibles();
            for (BibleV2ItemDto i : list) {
                downloadedBibleIds.add(i.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bibleIds is created in initWidget just before this call, so this must not run earlier; an
     * exception is printed and keeps the ids already added.
     */
    public final void loadBibleIds() {
        try {
            bibleItems = new BibleTranslateDataTools().getDownloadedBibles();
            for (BibleV2ItemDto i : bibleItems) {
                bibleIds.add(i.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the adapter contents with the labels stored for the current user id and matches the
     * empty view to the result.
     */
    public void loadLabels() {
        adapter.setList(highLightDao.getLabelList(PersonPre.getUserID()));
        if (adapter.isEmpty()) {
            noLabelView.setVisibility(View.VISIBLE);
        } else {
            noLabelView.setVisibility(View.GONE);
        }
    }

    public boolean isLabelListEmpty() {
        return adapter.isEmpty();
    }

    /**
     * Binds LabelDto rows held in the base class's mDataList, reading this fragment's bibleIds,
     * bibleReadDao and decodeVerseText for the verse text.
     */
    public class LabelAdapter extends BaseListAdapter<LabelDto> {
        /**
         * Taken from the fragment's context when the adapter is built in initWidget.
         */
        public LayoutInflater inflater = LayoutInflater.from(getContext());

        private LabelAdapter() {}

        /**
         * Holds one row's views, injected by xUtils from the inflated item layout, and is stored
         * as the row's tag for reuse.
         */
        public class ViewHolder {
            @ViewInject(R.id.label_card)
            public CardView cardView;

            @ViewInject(R.id.center_line)
            public View lineView;

            @ViewInject(R.id.label_title)
            public TextView titleView;

            @ViewInject(R.id.label_content)
            public TextView contentView;

            @ViewInject(R.id.label_time)
            public TextView timeView;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        /**
         * Chapter 0 shows the introduce string instead of a number; for example, 0 gives that text
         * and 12 gives "12".
         */
        public final String getChapterLabel(int chapterId) {
            if (chapterId == 0) {
                return getString(R.string.introduce);
            }
            return String.valueOf(chapterId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise its holder
            // comes back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_label, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Title is book, chapter label and verse; for example, book "John", chapter 3, verse
            // 16 gives "John 3:16".
            holder.titleView.setText(String.format("%s %s:%s", mDataList.get(position).getBookName(),
                    getChapterLabel(mDataList.get(position).getChapterId()), String.valueOf(mDataList.get(position).getVerseId())));
            // Translation name inside 《》, followed by the creation time formatted by
            // formatUnixTime1.
            holder.timeView.setText(String.format("《%s》 %s", mDataList.get(position).getBibleName(), DateStampUtils.formatUnixTime1(mDataList.get(position).getCreateTime())));
            // Reset on every bind because a recycled row may carry an earlier state.
            holder.contentView.setVisibility(View.VISIBLE);

            // The verse key is built as verse_<book>_<chapter>_<verse>, for example book 43,
            // chapter 3, verse 16 gives "verse_43_3_16", and is read from the label's own
            // translation.
            if (bibleIds.contains(mDataList.get(position).getBibleId())) {
                holder.contentView.setText(decodeVerseText(bibleReadDao.getVerseContent(mDataList.get(position).getBibleId(),
                        "verse_" + mDataList.get(position).getBookId() + "_" + mDataList.get(position).getChapterId() + "_" + mDataList.get(position).getVerseId()), mDataList.get(position).getBibleId()));
            } else {
                holder.contentView.setText(R.string.have_not_download_bible);
            }

            // Colors are applied again on each bind so recycled rows follow the current dark
            // setting from PersonPre.
            holder.titleView.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.timeView.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            holder.contentView.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_light : R.color.white));
            holder.lineView.setVisibility(View.VISIBLE);
            holder.lineView.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            return convertView;
        }
    }
}
