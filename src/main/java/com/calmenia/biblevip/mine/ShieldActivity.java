/*
 * Lists the people the user has blocked, fetched once from the server, and lets each row be
 * unblocked or blocked again. The pos set holds the rows unblocked during this visit: the adapter
 * reads it to label each button, and each click reads it to pick cancelIgnore or ignoreSb. Each
 * successful call updates pos, rebinds that row, and posts an "ignore" event whose IgnorePostDto
 * carries 0 for unblocked or 1 for blocked again. Rows are tracked by adapter position.
 */
package com.calmenia.biblevip.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IgnoreDto;
import com.calmenia.httplib.dto.IgnorePostDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IgnoreResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_shield_man)
public class ShieldActivity extends BaseBibleActivity {


    @ViewInject(R.id.shield_man)
    LRecyclerView shieldList;
    @ViewInject(R.id.no_shield)
    TextView noShield;
    private ShieldAdapter shieldAdapter;
    /**
     * Adapter positions whose block was cancelled during this visit; rows not in the set are still
     * blocked. Positions are not shifted, because rows are never removed from the list.
     */
    private Set<Integer> pos = new HashSet<>();
    private LRecyclerViewAdapter lRecyclerAdapter;
    /**
     * Turns IgnorePostDto into the JSON text carried by the "ignore" event.
     */
    private Gson gson;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        shieldAdapter = new ShieldAdapter();
        gson = new Gson();
        lRecyclerAdapter = new LRecyclerViewAdapter(shieldAdapter);
        shieldList.setLayoutManager(new LinearLayoutManager(this));
        shieldList.setAdapter(lRecyclerAdapter);
        // Pull-to-refresh and load-more are both off, so the list is filled only once, by
        // loadIgnoreList.
        shieldList.setPullRefreshEnabled(false);
        shieldList.setLoadMoreEnabled(false);
        loadIgnoreList();
    }

    @Event({R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    private void loadIgnoreList() {
        UserHttpHelper.getInstace(this).getIgnorePerson(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<IgnoreResponse>(IgnoreResponse.class, this) {

            @Override
            public void onResultSuccess(Object data, IgnoreResponse resp) {
                // The adapter's data is replaced with the server list; when that list leaves the
                // adapter empty, the noShield text is shown instead.
                shieldAdapter.replaceData(resp.getData());
                if (shieldAdapter.isEmpty2()) {
                    noShield.setVisibility(View.VISIBLE);
                } else {
                    noShield.setVisibility(View.GONE);
                }
            }
        });
    }

    private void unshieldUser(int position) {
        // The row's ignoreId is taken when the request is made; on success the position joins pos
        // and the row is rebound, so its button switches to the block-again label.
        UserHttpHelper.getInstace(this).cancelIgnore(PersonPre.getUserID(), PersonPre.getUserToken(), shieldAdapter.getItem2(position).getIgnoreId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {


            @Override
            public void onResultSuccess(Object data, CommonResponse resp) {
                pos.add(position);
                shieldAdapter.notifyItemChanged(position);
                EventBus.getDefault().post(new MessageEvent("ignore", gson.toJson(new IgnorePostDto(PersonPre.getUserID(), shieldAdapter.getItem2(position).getIgnoreId(), 0))));
            }
        });
    }

    private void shieldUser(int position) {
        UserHttpHelper.getInstace(this).ignoreSb(PersonPre.getUserID(), PersonPre.getUserToken(), shieldAdapter.getItem2(position).getIgnoreId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onResultSuccess(Object data, CommonResponse resp) {
                // Removing the position marks the row as blocked again, and the event carries 1
                // where unblocking sends 0.
                pos.remove(position);
                shieldAdapter.notifyItemChanged(position);
                EventBus.getDefault().post(new MessageEvent("ignore", gson.toJson(new IgnorePostDto(PersonPre.getUserID(), shieldAdapter.getItem2(position).getIgnoreId(), 1))));
            }
        });
    }

    class ShieldAdapter extends BaseAdapter<IgnoreDto> {
        private LayoutInflater inflater;

        ShieldAdapter() {
            // Sets the context field inherited from BaseAdapter, which onBindItemViewHolder uses
            // for colours and strings.
            context = ShieldActivity.this;
            inflater = LayoutInflater.from(ShieldActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_shield_man, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
            ViewHolder holder = (ViewHolder) rawHolder;
            // The first row gets the top space and no divider; every later row shows the divider
            // line instead.
            if (position == 0) {
                holder.topSpace.setVisibility(View.VISIBLE);
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.topSpace.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.VISIBLE);
            }
            holder.allContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            holder.focusText.setTextColor(ContextCompat.getColorStateList(context, PersonPre.getDark() ? R.color.focus_text_dark : R.color.focus_text_light));
            holder.focusText.setBackgroundResource(PersonPre.getDark() ? R.drawable.my_focus_select_dark : R.drawable.my_focus_select_light);
            holder.focusName.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.focusName.setText(data.get(position).getNickName());
            GlideHelper.showCircleUserAvatar(data.get(position).getIcon(), holder.focusIcon);
            // A row in pos is selected and shows the shield text; otherwise it shows
            // cancel_shield.
            if (pos.contains(position)) {
                holder.focusText.setSelected(true);
                holder.focusText.setText(context.getString(R.string.shield));
            } else {
                holder.focusText.setSelected(false);
                holder.focusText.setText(context.getString(R.string.cancel_shield));
            }
            holder.vipIcon.setVisibility(View.GONE);
            // The listener keeps the position from bind time and reads pos at click time, so
            // repeated taps switch between the two requests.
            holder.focusText.setOnClickListener(v -> {
                if (pos.contains(position)) {
                    shieldUser(position);
                } else {
                    unshieldUser(position);
                }
            });

        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.top_space)
            View topSpace;
            @ViewInject(R.id.all_container)
            FrameLayout allContainer;
            @ViewInject(R.id.top_line)
            View topLine;
            @ViewInject(R.id.vip_icon)
            ImageView vipIcon;
            @ViewInject(R.id.focus_icon)
            ImageView focusIcon;
            @ViewInject(R.id.focus_name)
            TextView focusName;
            @ViewInject(R.id.focus_text)
            TextView focusText;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                // xUtils fills the annotated fields from the item view; without this call they
                // stay null.
                x.view().inject(this, itemView);
            }
        }
    }
}
