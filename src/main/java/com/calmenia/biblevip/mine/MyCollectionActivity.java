/*
 * Shows the user's highlighted verses grouped by book. HighLightDao supplies a count per book,
 * which is sorted and listed. Tapping a row opens the detail screen for that book, and a long
 * press deletes that book's highlights locally and, when a user ID is set, on the server. The
 * manage button opens a bottom sheet whose entries depend on login state and on whether the list
 * is empty: sync pulls favorites from the server into the DAO, and clear all wipes them.
 * initWidget must run first because it creates gson, both DAOs and the adapter that every other
 * method uses. Child results under request code 1020 remove a row, lower its count, or are passed
 * back to this screen's caller.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.BottomListDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CollectionSortDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation, and the ViewInject fields below are filled
 * from that layout.
 */
@ContentView(R.layout.activity_my_collect)
public class MyCollectionActivity extends BaseBibleActivity{

    @ViewInject(R.id.collection_list)
    private ListView listView;
    @ViewInject(R.id.no_mark)
    private LinearLayout noMarkLayout;

    /**
     * Holds the per-book rows; its isEmpty result decides both the empty-state layout and which
     * bottom sheet is offered.
     */
    private CollectionAdapter adapter;
    /**
     * Serializes the list of highlight ids that deleteFavor sends.
     */
    private Gson gson;

    private HighLightDao highLightDao;
    private BibleReadDao bibleReadDao;

    /**
     * The caller receives this screen's result under request code 1020. The default branch of
     * onActivityResult forwards a child's data back with RESULT_OK.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MyCollectionActivity.class);
        activity.startActivityForResult(intent,1020);
    }

    @Event({R.id.activity_back,R.id.clear_collection})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.clear_collection:
                // Without a user ID only clearing is offered. When logged in, an empty list offers
                // only sync and a non-empty list offers sync and clear.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showClearDialog();
                } else {
                    if (adapter.isEmpty()) {
                        showSyncDialog();
                    } else {
                        showManageDialog();
                    }
                }
                break;
        }
    }

    /**
     * The logged-in path asks for confirmation twice and changes local data only after the server
     * answers with data 1. The guest path clears local data after one confirmation. Both paths
     * post a "draw" MessageEvent so subscribers can refresh.
     */
    private void clearAll() {
        FirebaseUtils utils = new FirebaseUtils(mContext);
        utils.doLogEvent("event_me_highlight_clean");
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_clear_all_draw_online), (dialog, which) -> {
                DialogHelper.showEasyDialog(MyCollectionActivity.this, getString(R.string.please_confirm_again),(dialog1, which1) -> {
                    UserHttpHelper.getInstace(MyCollectionActivity.this).clearFavor(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MyCollectionActivity.this) {
                        @Override
                        public void onResultSuccess(Object object, CommonResponse commonResponse) {
                            // Any other value leaves the list and the local database untouched.
                            if (commonResponse.getData() == 1) {
                                adapter.clear();
                                highLightDao.clearHigh(PersonPre.getUserID());
                                EventBus.getDefault().post(new MessageEvent("draw"));
                                noMarkLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                });
            });
        } else {
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_delete_all_draw), (dialog, which) -> {
                adapter.clear();
                highLightDao.clearHigh();
                // The empty-state layout is set from what the adapter actually holds after clear,
                // not assumed.
                if (adapter.isEmpty()) {
                    noMarkLayout.setVisibility(View.VISIBLE);
                } else {
                    noMarkLayout.setVisibility(View.GONE);
                }
                EventBus.getDefault().post(new MessageEvent("draw"));

            });
        }

    }


    /**
     * The ids are read before deleteHigh removes the rows and are copied into their own list,
     * which is then serialized to JSON for deleteFavor. The local removal does not wait for the
     * server.
     */
    private void deleteItem(int position) {
        List<String> idList = new ArrayList<>(highLightDao.getHighIds(adapter.getValue(position).getBookId()));
        highLightDao.deleteHigh(adapter.getValue(position).getBookId());
        adapter.remove(position);
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(idList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    // The flag is set to false before the base onStarted runs, so it is already in
                    // place when the request starts.
                    super.setShowProgress(false);
                    super.onStarted();

                }

                // The response is not used; the row was already removed locally.
                @Override
                public void onResultSuccess(Object object, CommonResponse commonResponse) {

                }
            });
        }
    }


    /**
     * The screen finishes right after launching the classified view, so that view replaces it
     * rather than stacking on top.
     */
    private void startClassified() {
        MyCollectionClassifiedActivity.launchForResult(mContext);
        finish();
    }

    /**
     * Calls getMyFavor with -1L. Each returned LabelDto gets the current user ID, and its book,
     * chapter and verse are parsed from its &-separated id before it is stored.
     */
    private void syncFavorites() {
        FirebaseUtils utils = new FirebaseUtils(mContext);
        utils.doLogEvent("event_me_highlight_sync");
        UserHttpHelper.getInstace(this).getMyFavor(PersonPre.getUserID(), PersonPre.getUserToken(), -1L, new BaseHttpCallBack<LabelResponse>(LabelResponse.class, this) {
            @Override
            public void setShowProgress(boolean showProgress) {
                // The argument is ignored and true is always passed, so progress is shown for
                // every sync.
                super.setShowProgress(true);
            }

            @Override
            public void onResultSuccess(Object object, LabelResponse labelResponse) {
                if (labelResponse.getData() != null) {
                    for (LabelDto dto : labelResponse.getData()) {
                        dto.setUserId(PersonPre.getUserID());
                        // An id with exactly five parts is read from parts 2, 3 and 4. For
                        // example, "a&b&43&3&16" gives book 43, chapter 3, verse 16.
                        if (dto.getId().split("&").length != 5) {
                            // Otherwise the first all-digit part is taken as the book, but only if
                            // exactly two parts follow it. For example, "x&43&3&16" gives pos 1,
                            // and length 4 equals 1+3, so the result is 43, 3, 16. If no part
                            // qualifies or the count differs, the dto keeps the ids it arrived
                            // with and is still stored.
                            int pos = -1;
                            for (int i = 0; i < dto.getId().split("&").length; i++) {
                                if (TextUtils.isDigitsOnly(dto.getId().split("&")[i])) {
                                    pos = i;
                                    break;
                                }
                            }
                            if (pos != -1) {
                                if (dto.getId().split("&").length == pos + 3) {
                                    dto.setBookId(Integer.parseInt(dto.getId().split("&")[pos]));
                                    dto.setChapterId(Integer.parseInt(dto.getId().split("&")[pos + 1]));
                                    dto.setVerseId(Integer.parseInt(dto.getId().split("&")[pos + 2]));
                                }
                            }
                        } else {
                            dto.setBookId(Integer.parseInt(dto.getId().split("&")[2]));
                            dto.setChapterId(Integer.parseInt(dto.getId().split("&")[3]));
                            dto.setVerseId(Integer.parseInt(dto.getId().split("&")[4]));
                        }

                        highLightDao.addHigh(dto);
                        // This is inside the loop, so the whole list is rebuilt once for every
                        // stored record.
                        initData();
                    }
                }
            }
        });
    }

    private void showManageDialog() {
        String sync = getString(R.string.synchronization_data);
        String clear = getString(R.string.clear_all);

        List<String> list = new ArrayList<>();
        list.add(sync);
        list.add(clear);

        BottomListDialog dialog = new BottomListDialog(this, list, true);
        // Entries are added in the order sync, clear, so position 0 means sync, any other position
        // except 100 means clear all, and 100 opens the classified view.
        dialog.setClickListener(position -> {
            if (position == 100) {
                startClassified();
            } else if (position == 0) {
                syncFavorites();
            } else {
                clearAll();
            }
        });
        dialog.show();
    }

    private void showSyncDialog() {
        String sync = getString(R.string.synchronization_data);

        List<String> list = new ArrayList<>();
        list.add(sync);

        BottomListDialog dialog = new BottomListDialog(this, list, true);
        // There is only one entry, so any position other than 100 means sync.
        dialog.setClickListener(position -> {
            if (position == 100) {
                startClassified();
            } else {
                syncFavorites();
            }
        });
        dialog.show();
    }

    private void showClearDialog() {
        String clear = getString(R.string.clear_all);

        List<String> list = new ArrayList<>();
        list.add(clear);

        BottomListDialog dialog = new BottomListDialog(this, list, true);
        // There is only one entry, so any position other than 100 means clear all.
        dialog.setClickListener(position -> {
            if (position == 100) {
                startClassified();
            } else {
                clearAll();
            }
        });
        dialog.show();
    }

    /**
     * getHighDatas maps each book id to its count. Each pair becomes a CollectionSortDto, and the
     * list is sorted by that class's natural ordering before it replaces the adapter's contents.
     * Because it rebuilds from the DAO every time, it can be called repeatedly.
     */
    private void initData() {
        Map<Integer, Integer> map = highLightDao.getHighDatas();
        List<CollectionSortDto> dataList = new ArrayList<>();

        for (Integer bookId : map.keySet()) {
            dataList.add(new CollectionSortDto(bookId, map.get(bookId)));
        }
        Collections.sort(dataList);
        adapter.setList(dataList);
        noMarkLayout.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();
        // The divider is chosen from the dark setting when the screen is created.
        listView.setDivider(ContextCompat.getDrawable(this,PersonPre.getDark() ? R.drawable.line_color_dark: R.drawable.line_color_light));
        listView.setDividerHeight(DensityUtil.dip2px(0.6f));
        adapter = new CollectionAdapter();
        listView.setAdapter(adapter);
        initData();
        // This repeats the visibility that initData has already set.
        if (adapter.isEmpty()) {
            noMarkLayout.setVisibility(View.VISIBLE);
        } else {
            noMarkLayout.setVisibility(View.GONE);
        }
        FirebaseUtils utils = new FirebaseUtils(mContext);
        // The page event is logged with style "2" on open; the row tap logs the same event with
        // style "1".
        utils.getBundle().putString("style", "2");
        utils.doLogEvent("page_me_highlight");

        // After confirmation, deleteItem removes the row at that position. Returning true consumes
        // the long press.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            DialogHelper.showEasyDialog(MyCollectionActivity.this, getString(R.string.are_you_sure_delete_book_draw), (dialog, which) -> {
                deleteItem(position);
            });
            return true;
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // When Tools.isButtonDubleClick500 reports a repeated tap, the click is ignored, so
            // the detail screen is not opened twice.
            if (Tools.isButtonDubleClick500()) {
                return;
            }
            CollectionDetailActivity.launch(MyCollectionActivity.this,adapter.getValue(position).getBookId());
            FirebaseUtils collectionUtils = new FirebaseUtils(mContext);
            collectionUtils.getBundle().putString("style", "1");
            collectionUtils.doLogEvent("page_me_highlight");
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1020 is handled; every other code falls through with no action.
        switch (requestCode) {
            case 1020:
                switch (resultCode) {
                    // Result codes 2004 and 2005 both carry the book id in the same extra. 2004
                    // drops that book's row, and 2005 lowers its count by one. A missing extra
                    // reads as -1 and is ignored.
                    case 2004:
                        if (data != null) {
                            int bookId = data.getIntExtra("BIBLE_VIPcleared_collection_book", -1);
                            if (bookId != -1) {
                                adapter.removeByBookId(bookId);
                            }
                        }
                        break;
                    case 2005:
                        if (data != null) {
                            int bookId = data.getIntExtra("BIBLE_VIPcleared_collection_book", -1);
                            if (bookId != -1) {
                                adapter.decrementCollectionNum(bookId);
                            }
                        }
                        break;
                    // Any other result code that carries data is handed to this screen's own
                    // caller, and this screen closes.
                    default:
                        if (data != null) {
                            setResult(RESULT_OK,data);
                            finish();
                        }
                        break;
                }

                break;
        }
    }

    /**
     * Binds each CollectionSortDto to a book name and a count, using mDataList and mContext
     * inherited from BaseListAdapter.
     */
    class CollectionAdapter extends BaseListAdapter<CollectionSortDto> {

        private LayoutInflater inflater;

        public CollectionAdapter() {
            // Sets the inherited context field that getView uses for its color lookups.
            super.mContext = MyCollectionActivity.this;
            inflater = LayoutInflater.from(MyCollectionActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when none is recycled. Its ViewHolder is stored as the
            // view tag and reused after that.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_collection,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The book name is looked up on every bind for the current reading Bible id, so names
            // follow whichever Bible is selected.
            holder.bookName.setText(bibleReadDao.getBookName(PersonPre.getReadingBibleId(),String.valueOf(mDataList.get(position).getBookId())));
            holder.collectionNum.setText(String.valueOf(mDataList.get(position).getCollectionNum()));

            holder.bookName.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark: R.color.main_text_light));
            holder.collectionNum.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark: R.color.main_text_light));
            return convertView;
        }

        /**
         * The loop keeps the last matching index rather than the first. If the book is not listed,
         * nothing changes.
         */
        private void removeByBookId(int bookId) {
            int pos = -1;
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).getBookId() == bookId) {
                    pos = i;
                }
            }
            if (pos != -1) {
                remove(pos);
            }
        }

        /**
         * Uses the same search as removeByBookId. The count is lowered in place, and a count that
         * reaches zero keeps its row, since rows are removed only through result code 2004.
         */
        private void decrementCollectionNum(int bookId) {
            int pos = -1;
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).getBookId() == bookId) {
                    pos = i;
                }
            }
            if (pos != -1) {
                CollectionSortDto dto = mDataList.get(pos);
                dto.setCollectionNum(mDataList.get(pos).getCollectionNum() - 1);
                mDataList.set(pos,dto);
                // The DTO was changed directly rather than through the adapter's own methods, so
                // the list has to be told to redraw.
                notifyDataSetChanged();
            }
        }

        /**
         * Both fields are filled by xUtils injection in the constructor from the inflated row
         * view.
         */
        public class ViewHolder {
            @ViewInject(R.id.collection_book)
            public TextView bookName;
            @ViewInject(R.id.collection_num)
            public TextView collectionNum;


            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }
}
