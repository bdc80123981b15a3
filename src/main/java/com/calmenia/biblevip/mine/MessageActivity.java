/*
 * Lists system notices stored as JSON in preferences, keeps those whose level is within a limit
 * derived from stored reading time, and records which notices are read as a set of id strings in
 * PersonPre. initData parses, filters and sorts the notices, hands them to MessageAdapter, and
 * shows the read-all button only while a listed notice is unread. Tapping a row marks it read and
 * opens it either as a web page or in MessageDetailActivity. The read-all button marks every
 * listed notice. Once the listed notices count as read, the activity sets result 2001, clears the
 * has-message flag and posts a "has_message" event.
 */
package com.calmenia.biblevip.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.SystemNoticeItemDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseBibleActivity {


    @ViewInject(R.id.message_list)
    public ListView messageList;
    @ViewInject(R.id.no_message)
    public LinearLayout noMessageView;
    @ViewInject(R.id.read_all)
    public TextView readAllButton;
    public MessageAdapter messageAdapter;
    public Gson gson;
    /**
     * Set in onResume and cleared in onPause, so row taps are ignored while the activity is not in
     * the foreground.
     */
    public boolean isResumed = false;

    @Event({R.id.activity_back, R.id.read_all})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.read_all:
                // Builds a set of only the currently listed ids and saves it, replacing the stored
                // read set rather than adding to it.
                Set<String> me = new HashSet<>();
                for (int i = 0; i < messageAdapter.getmDataList().size(); i++) {
                    me.add(String.valueOf(messageAdapter.getValue(i).getId()));
                }
                PersonPre.saveMessageRead(me);
                // Compares the size of the stored set with the list size, not the ids themselves.
                if (PersonPre.getMessageRead().size() >= messageAdapter.getmDataList().size()) {
                    setResult(2001);
                    PersonPre.saveHasMessage(false);
                    EventBus.getDefault().post(new MessageEvent("has_message"));
                }
                messageAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Returns true for an empty list, since no item can fail the check.
     */
    private boolean allListedRead() {
        for (int i = 0; i < messageAdapter.getmDataList().size(); i++) {
            // A null read set makes any listed item count as unread.
            if (PersonPre.getMessageRead() == null || !PersonPre.getMessageRead().contains(String.valueOf(messageAdapter.getValue(i).getId()))) {
                return false;
            }
        }
        return true;
    }

    public final void initData() {

        // Logged-in users take the larger of two stored times, and the result is divided by 10000
        // with integer division. For example, 25000 against 12000 + 8000 = 20000 gives 25000, so
        // the level is 2, and only notices with level 2 or lower are shown.
        long level;
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            level = Math.max(PersonPre.getReadTime(), PersonalPre.getReadTime() + PersonalPre.getReadAllTime());
            level = level / 10000;
        } else {
            level = PersonPre.getReadTime() / 10000;
        }
        try {
            // If parsing fails or yields null, Arrays.asList throws, so the catch is reached and
            // the adapter keeps its previous list.
            ArrayList<SystemNoticeItemDto> list = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getMessageList(), SystemNoticeItemDto[].class)));
            ArrayList<SystemNoticeItemDto> safe = new ArrayList<>();
            for (SystemNoticeItemDto dto : list) {
                if (dto.getLevel() <= level) {
                    safe.add(dto);
                }
            }
            // Relies on SystemNoticeItemDto's own natural ordering.
            Collections.sort(safe);
            messageAdapter.setList(safe);
            if (allListedRead()) {
                readAllButton.setVisibility(View.GONE);
            } else {
                readAllButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);
        initData();
        // The empty view is decided once here, after initData has filled the adapter.
        if (messageAdapter.isEmpty()) {
            noMessageView.setVisibility(View.VISIBLE);
        } else {
            noMessageView.setVisibility(View.GONE);
        }
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isResumed) {
                    return;
                }
                // Skips taps that the helper reports as a repeat, so one item is not opened twice.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                Set<String> me = new HashSet<>();
                // Unlike read-all, this merges with the stored ids so earlier reads are kept.
                if (PersonPre.getMessageRead() != null) {
                    me.addAll(PersonPre.getMessageRead());
                }
                me.add(String.valueOf(messageAdapter.getValue(i).getId()));
                PersonPre.saveMessageRead(me);
                if (allListedRead()) {
                    setResult(2001);
                    PersonPre.saveHasMessage(false);
                    EventBus.getDefault().post(new MessageEvent("has_message"));
                }
                // Redraws rows so the unread icon of the tapped notice disappears at once.
                messageAdapter.notifyDataSetChanged();

                // Type 1 notices open their links in a web page; every other type opens the detail
                // screen with the whole notice.
                if (messageAdapter.getValue(i).getType() == 1) {
                    PublicWebActivity.startWithHasDown(MessageActivity.this, messageAdapter.getValue(i).getLinks(), false);
                } else {
                    MessageDetailActivity.open(MessageActivity.this, messageAdapter.getValue(i));
                }
                if (allListedRead()) {
                    readAllButton.setVisibility(View.GONE);
                } else {
                    readAllButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Rows are built from mDataList, which initData fills through setList.
     */
    public class MessageAdapter extends BaseListAdapter<SystemNoticeItemDto> {
        public LayoutInflater inflater = LayoutInflater.from(MessageActivity.this);

        public class ViewHolder {
            @ViewInject(R.id.message_summary)
            public TextView summaryText;
            @ViewInject(R.id.message_time)
            public TextView timeText;
            @ViewInject(R.id.message_title)
            public TextView titleText;
            @ViewInject(R.id.message_no_read)
            public ImageView unreadIcon;
            @ViewInject(R.id.check_text)
            public TextView checkText;
            @ViewInject(R.id.message_out)
            public CardView cardView;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row's ViewHolder from its tag, so injection and inflation happen
            // only for new rows.
            if (view == null) {
                view = inflater.inflate(R.layout.item_system_message, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.summaryText.setText(mDataList.get(position).getSummary());
            holder.titleText.setText(mDataList.get(position).getTitle());
            holder.timeText.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getPubTime()));
            // The read set is re-read from PersonPre for every row, so any change to it shows on
            // the next redraw.
            if (PersonPre.getMessageRead() != null && PersonPre.getMessageRead().contains(String.valueOf(mDataList.get(position).getId()))) {
                holder.unreadIcon.setVisibility(View.GONE);
            } else {
                holder.unreadIcon.setVisibility(View.VISIBLE);
            }
            // Dark mode uses one grey for all three texts; light mode uses three different greys.
            holder.summaryText.setTextColor(PersonPre.getDark() ? 0xFFA4A4A4 : 0xFF666666);
            holder.timeText.setTextColor(PersonPre.getDark() ? 0xFFA4A4A4 : 0xFF999999);
            holder.titleText.setTextColor(PersonPre.getDark() ? 0xFFA4A4A4 : 0xFF333333);
            holder.checkText.setTextColor(UIUtils.getStyleColor(MessageActivity.this));
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(MessageActivity.this, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));


            return view;
        }
    }
}
