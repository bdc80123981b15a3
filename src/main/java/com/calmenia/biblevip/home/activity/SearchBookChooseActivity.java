/*
 * Presents a three-row chooser for the search scope (Bible, original text and dictionary) and
 * routes the choice. Rows 1 and 2 first set an OK result carrying the row's label. They then open
 * the matching search screen, or the resource manager when the needed resource isn't selected or
 * its dictionary file is missing. Row 0 sets no result, and every accepted tap closes this screen.
 * The activity also registers with the default EventBus for its lifetime and closes itself when a
 * "search_choose_back" message arrives.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalSearchActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_book_choose)
public class SearchBookChooseActivity extends BaseBibleActivity {
    @ViewInject(R.id.translate_list)
    public ListView translateList;
    public Gson gson;
    public TransAdapter adapter;
    /**
     * Intent extra key for the book id passed in launchForResult.
     */
    public static String extraBookIdKey = "extraBookId";

    /**
     * The result comes back to the caller's onActivityResult under request code 1012.
     */
    public static void launchForResult(Activity context, String bookId) {
        Intent intent = new Intent(context, SearchBookChooseActivity.class);
        intent.putExtra(extraBookIdKey, bookId);
        context.startActivityForResult(intent, 1012);
    }

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread; messages other than "search_choose_back" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent message) {
        if ("search_choose_back".equals(message.getMessage())) {
            finish();
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Must stay paired with the unregister in onDestroy so the bus drops its reference to this
        // activity.
        EventBus.getDefault().register(this);
        adapter = new TransAdapter(this);
        translateList.setAdapter(adapter);
        // Row order fixes what each position means to the click handler and the adapter: 0 is
        // Bible, 1 is original, 2 is dictionary.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.bible));
        list.add(getString(R.string.original));
        list.add(getString(R.string.dictionary));
        adapter.setList(list);
        translateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns early when Tools.isButtonDubleClick500 reports true, leaving the screen
                // open.
                if (Tools.isButtonDubleClick500())
                    return;
                Intent intent = new Intent();
                // The result carries the tapped row's label text, not its index.
                intent.putExtra("BIBLE_VIPSEARCH_BOOK", adapter.getValue(position));
                if (position == 1) {
                    setResult(Activity.RESULT_OK, intent);
                    setResult(Activity.RESULT_OK, intent);
                    // An empty stored original-text choice sends the user to the resource
                    // manager's search entry instead of the original-text search.
                    if(!TextUtils.isEmpty(PersonPre.getReadingOriginal())){
                        OriginalSearchActivity.start(SearchBookChooseActivity.this);
                    }else {
                        ResourceManageActivity.launchSearch(SearchBookChooseActivity.this);
                    }
                }else if(position==2){
                    setResult(Activity.RESULT_OK, intent);
                    // The path is built from the stored dictionary name before that name is
                    // checked; a name "abc" gives downDictionary + "/abc.db".
                    File file = new File(DownloadUtils.downDictionary+"/"+PersonPre.getDictionaryRead()+".db");
                    if(!TextUtils.isEmpty(PersonPre.getDictionaryRead())){
                        // A chosen dictionary whose file no longer exists is cleared from
                        // preferences before the resource manager opens, so the stale choice isn't
                        // used again.
                        if(!file.exists()){
                            PersonPre.saveDictionaryRead("");
                            ResourceManageActivity.launch(mContext,false,2);
                        }else {
                            startActivityClass(DictionarySearchActivity.class);
                        }
                    }else {
                        ResourceManageActivity.launch(mContext,false,2);
                    }
                }
                // Reached for every row, including row 0, which closes without setting any result.
                finish();
            }
        });
        translateList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        translateList.setDividerHeight(DensityUtil.dip2px(0.6f));
    }

    /**
     * Request code 1027 with result code 2020 closes this screen as well; any other combination
     * changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1027:
                switch (resultCode) {
                    case 2020:
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The activity is unregistered after super.onDestroy, so it can still receive events until
        // then.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the theme colors from PersonPre on every bind, so a theme change shows once the list
     * redraws. Inflated rows are reused through a ViewHolder stored in the view tag.
     */
    public class TransAdapter extends BaseListAdapter<String> {
        public LayoutInflater inflater;

        public TransAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.item_translate_choose, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Dark mode uses a fixed color list; otherwise the resource is looked up by the name
            // "common_select_color_" plus the stored style color.
            viewHolder.bookName.setTextColor(SearchBookChooseActivity.this.getResources().getColorStateList(PersonPre.getDark() ? R.color.common_select_color_dark : UIUtils.getColorId(SearchBookChooseActivity.this, "common_select_color_" + PersonPre.getStyleColor())));
            viewHolder.bookName.setText(mDataList.get(position));
            // Only row 0 shows the check icon, themed in the same way as the text; the other rows
            // show the "more" arrow.
            if (position == 0) {
                viewHolder.endImg.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : UIUtils.getResId(mContext, "hook_" + PersonPre.getStyleColor()));
            } else {
                viewHolder.endImg.setImageResource(R.drawable.me_data_more);
            }
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.book_name)// 书名
            public TextView bookName;
            @ViewInject(R.id.end_img)// 右图标
            public ImageView endImg;

            /**
             * Fills the annotated fields from the row view, so the holder must be built from an
             * inflated item layout.
             */
            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }
}
