/*
 * Shows the current user's interaction items (another user's name, avatar, quoted content, reply
 * text or a like mark), kept in a local JSON cache in PersonalPre and topped up from the server.
 * loadInteractionList first restores the cached items, then requests new ones. It puts them in
 * front, writes the whole list back to the cache and asks the server to remove what was fetched.
 * Tapping a row goes through openInteraction, which asks the server whether the linked idea or
 * discussion still exists, then either opens it or drops the row and rewrites the cache.
 * clearInteractions empties both the list and the cache.
 */
package com.calmenia.biblevip.mine.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.idea.activity.IdeaDetailActivity;
import com.calmenia.biblevip.idea.activity.IdeaReplyActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaCommunicateDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaCommunicateResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_idea_exchange)
public class IdeaExchangeFragment extends BaseFragment {

    public String tag = IdeaExchangeFragment.class.getSimpleName();

    @ViewInject(R.id.interact_list)
    public LRecyclerView interactList;
    @ViewInject(R.id.no_idea_message)
    public LinearLayout noIdeaMessage;
    /**
     * adapter holds the items and wrapAdapter wraps it for LRecyclerView. Every change to the
     * items is followed by notifyDataSetChanged on the wrapper.
     */
    public InteractAdapter adapter;
    public LRecyclerViewAdapter wrapAdapter;
    /**
     * Like icon drawn after the nickname of items with hasPraise 1. Its bounds are set in
     * initWidget because setCompoundDrawables draws a drawable only with the bounds it already
     * has.
     */
    public Drawable likeDrawable;
    /**
     * Null until initWidget runs. loadInteractionList and openInteraction need it to read and
     * write the cached list.
     */
    public Gson gson = null;

    /**
     * Non-static inner adapter that takes its context and inflater from the fragment, so it can
     * only be built once the fragment has a context, as initWidget does.
     */
    public class InteractAdapter extends BaseAdapter<IdeaCommunicateDto> {
        public LayoutInflater inflater;
        public InteractAdapter(){
            this.context = getContext();
            inflater = LayoutInflater.from(getContext());
        }


        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_idea_interact,parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder)holder;
            // Every field comes from data.get(position) on each bind, so a recycled holder is
            // fully overwritten.
            viewHolder.nickName.setText(data.get(position).getNickName());
            viewHolder.content.setText(data.get(position).getContent());
            viewHolder.reply.setText(data.get(position).getReplyContent());
            GlideHelper.showCircleUserAvatar(data.get(position).getAvatar(),
                    viewHolder.avatar);
            viewHolder.time.setText(DateStampUtils.getDiffTime(data.get(position).getTime()));
            // Colours and backgrounds are picked on every bind from the dark-mode setting, so rows
            // follow that setting whenever they are rebound.
            viewHolder.nickName.setTextColor(ContextCompat.getColor(context,
                    PersonPre.getDark()? R.color.main_text_dark:R.color.main_text_light));
            viewHolder.content.setTextColor(ContextCompat.getColor(context,
                    PersonPre.getDark()? R.color.main_text_dark:R.color.main_text_light));
            viewHolder.content.setBackgroundResource(PersonPre.getDark()?
                    R.drawable.idea_quote_back_dark:R.drawable.idea_quote_back_light);
            viewHolder.time.setTextColor(ContextCompat.getColor(context,
                    PersonPre.getDark()? R.color.text_gray_dark:R.color.text_gray_light));
            viewHolder.reply.setTextColor(ContextCompat.getColor(context,
                    PersonPre.getDark()? R.color.text_color_not_dark:R.color.text_color_not_light));
            viewHolder.topLine.setBackgroundResource(PersonPre.getDark()?
                    R.drawable.line_color_dark:R.drawable.line_color_light);
            // Only the first row hides the divider line above it.
            if(position == 0){
                viewHolder.topLine.setVisibility(View.GONE);
            }else{
                viewHolder.topLine.setVisibility(View.VISIBLE);
            }
            // hasPraise 1 marks a like: the reply text is hidden and the like icon is shown after
            // the name. Any other value shows the reply text and clears the icon, which a recycled
            // holder may still carry.
            if(data.get(position).getHasPraise() == 1){
                viewHolder.reply.setVisibility(View.GONE);
                viewHolder.nickName.setCompoundDrawables(null, null,
                        likeDrawable , null);
            }else{
                viewHolder.reply.setVisibility(View.VISIBLE);
                viewHolder.nickName.setCompoundDrawables(null, null,
                        null , null);
            }
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps caught by the double-click guard are ignored, so the person page is not
                    // opened twice.
                    if(Tools.isButtonDubleClick500()){
                        return;
                    }
                    // The avatar opens the page of the user given by getrUserId, read from the
                    // item at the bound position.
                    PersonPageActivity.launchPersonPage2(IdeaExchangeFragment.this.getHostActivity(),data.get(position).getrUserId());
                }
            });

        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            @ViewInject(R.id.item_avatar)
            public ImageView avatar;
            @ViewInject(R.id.item_nick)
            public TextView nickName;
            @ViewInject(R.id.item_content)
            public TextView content;
            @ViewInject(R.id.item_time)
            public TextView time;
            @ViewInject(R.id.item_reply)
            public TextView reply;
            @ViewInject(R.id.top_line)
            public View topLine;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // Fills this holder's @ViewInject fields from the views inside the inflated row.
                x.view().inject(this,itemView);
            }
        }
    }

    /**
     * Saving an empty string makes the cache count as empty, so the next loadInteractionList skips
     * parsing it.
     */
    public void clearInteractions(){
        adapter.clear();
        wrapAdapter.notifyDataSetChanged();
        PersonalPre.saveCommunicateList("");
        interactList.setVisibility(View.GONE);
        noIdeaMessage.setVisibility(View.VISIBLE);
    }

    public final void loadInteractionList(){
        try {
            // The cached JSON array is parsed into a mutable list, sorted by the DTO's own
            // ordering and appended. Any parse failure is printed and the cache is skipped, and
            // the network request runs either way.
            if(!TextUtils.isEmpty(PersonalPre.getCommunicateList())){
                ArrayList<IdeaCommunicateDto> list = new ArrayList<>
                        (Arrays.asList(gson.fromJson(PersonalPre.getCommunicateList(),
                                IdeaCommunicateDto[].class)));
                Collections.sort(list);
                adapter.addAllItems(list);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        UserHttpHelper.getInstace(getContext())
                .interactionList(PersonPre.getUserID(), PersonPre.getUserToken(),
                        new BaseHttpCallBack<IdeaCommunicateResponse>(IdeaCommunicateResponse.class,getContext()) {

                            // On error, items restored from the cache stay in place. Only the
                            // empty view and the refresh state are updated.
                            @Override
                            public void onError(Throwable e, boolean b) {
                                super.onError(e, b);
                                if(adapter.isEmpty2()){
                                    noIdeaMessage.setVisibility(View.VISIBLE);
                                    interactList.setVisibility(View.GONE);
                                }else{
                                    noIdeaMessage.setVisibility(View.GONE);
                                    interactList.setVisibility(View.VISIBLE);
                                }
                                wrapAdapter.notifyDataSetChanged();
                                interactList.refreshComplete(0);
                            }

                            @Override
                            public void onResultFail(Object rawResult, IdeaCommunicateResponse result) {
                                // A failed result is handled like an error: cached items stay, and
                                // the view switches on whether any remain.
                                super.onResultFail(rawResult, result);
                                if(adapter.isEmpty2()){
                                    noIdeaMessage.setVisibility(View.VISIBLE);
                                    interactList.setVisibility(View.GONE);
                                }else{
                                    noIdeaMessage.setVisibility(View.GONE);
                                    interactList.setVisibility(View.VISIBLE);
                                }
                                wrapAdapter.notifyDataSetChanged();
                                interactList.refreshComplete(0);
                            }

                            @Override
                            public void onResultSuccess(Object rawResult, IdeaCommunicateResponse result) {
                                if(result.getData() != null){
                                    // The server data is copied before sorting, so the response's
                                    // own list is left unchanged.
                                    ArrayList<IdeaCommunicateDto> list = new ArrayList<>(result.getData());
                                    Collections.sort(list);

                                    // New items go in front of those restored from the cache, and
                                    // the combined list is saved back. The cache therefore keeps
                                    // growing across loads until clearInteractions empties it.
                                    adapter.addHeaderItems(list);

                                    PersonalPre.saveCommunicateList(gson.toJson(adapter.getData2()));

                                    // Drops only up to the newest item fetched, so one that reached
                                    // the server after the query is kept for the next load.
                                    if(!list.isEmpty()){
                                        requestRemoveInteraction(list.get(0).getTime());
                                    }
                                }
                                // The empty page shows only if neither the cache nor the server
                                // supplied any item.
                                if(adapter.isEmpty2()){
                                    noIdeaMessage.setVisibility(View.VISIBLE);
                                    interactList.setVisibility(View.GONE);
                                }else{
                                    noIdeaMessage.setVisibility(View.GONE);
                                    interactList.setVisibility(View.VISIBLE);
                                }
                                wrapAdapter.notifyDataSetChanged();
                                interactList.refreshComplete(0);
                            }
                        });
    }

    /**
     * Lets the host check whether any interaction item is currently shown.
     */
    public boolean isAdapterEmpty(){
        return adapter.isEmpty2();
    }

    //thinkId > 0 跳转 ideaDetail,否则跳转回复评论列表界面
    public final void openInteraction(final int position) {
        // The item is captured now so the callback acts on it even if the list changes while the
        // check is pending.
        final IdeaCommunicateDto item = adapter.getItem2(position);
        // Example: thinkId 7 sets the flag to 1, so checkExist gets id 7 and type 0. thinkId 0
        // sets the flag to 0, so checkExist gets the discussId and type 1.
        final int thinkId = item.getThinkId() > 0 ? 1 : 0;
        long id;
        if(thinkId != 0){
            id = adapter.getItem2(position).getThinkId();
        }else{
            id = adapter.getItem2(position).getDiscussId();
        }
        UserHttpHelper.getInstace(getContext()).checkExist(id, 1 - thinkId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getContext()) {
            @Override
            public void onResultSuccess(Object rawResult, CommonResponse result) {
                // Data 0 is treated as the target being gone: a tip is shown, and the item is
                // removed from both the list and the cache.
                if (result.getData() == 0) {
                    if (thinkId != 0) {
                        showTips(getString(R.string.idea_has_been_delete));
                    } else {
                        showTips(R.string.comment_already_delete);
                    }
                    // The item is found again by the captured object rather than by position, and
                    // it is removed only if it is still in the list.
                    int index = adapter.getData2().indexOf(item);
                    if (index >= 0) {
                        adapter.removeItem(index);
                    }
                    wrapAdapter.notifyDataSetChanged();
                    if (adapter.isEmpty2()) {
                        noIdeaMessage.setVisibility(View.VISIBLE);
                        interactList.setVisibility(View.GONE);
                    } else {
                        noIdeaMessage.setVisibility(View.GONE);
                        interactList.setVisibility(View.VISIBLE);
                    }
                    PersonalPre.saveCommunicateList(gson.toJson(adapter.getData2()));
                } else {
                    // Otherwise the item opens the idea detail page when it has a thinkId, or else
                    // the discussion page.
                    if (item.getThinkId() > 0) {
                        IdeaDetailActivity.launchIdeaDetail(getHostActivity(), item.getThinkId());
                    } else {
                        IdeaReplyActivity.openDiscuss(getHostActivity(), item.getDiscussId());
                    }
                }
            }
        });
    }

    /**
     * 删除已经被浏览过的交流
     */
    public final void requestRemoveInteraction(long timeStamp){
        // Called after a successful load with the time of the first fetched item. It runs without
        // a progress indicator and ignores the result.
        UserHttpHelper.getInstace(getContext())
                .interactionRemove(PersonPre.getUserID(), PersonPre.getUserToken(), timeStamp,
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getContext()) {
                            @Override
                            public void onStarted() {
                                this.setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object rawResult, CommonResponse result) {

                            }
                        });
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // gson and likeDrawable are set up before the adapter is built and the first load runs,
        // since both use them.
        gson = new Gson();
        likeDrawable = ContextCompat.getDrawable(getContext(),
                PersonPre.getDark()?R.drawable.idea_like_select_dark:R.drawable.idea_like_select_light);
        // The drawable is sized to its own minimum width and height, which setCompoundDrawables in
        // the bind step relies on.
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(),
                likeDrawable.getMinimumHeight());
        adapter = new InteractAdapter();
        wrapAdapter = new LRecyclerViewAdapter(adapter);
        interactList.setLayoutManager(new LinearLayoutManager(getContext()));
        interactList.setAdapter(wrapAdapter);
        // Load-more is off because the whole list arrives in one request.
        interactList.setLoadMoreEnabled(false);
        interactList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the rows, then the load refills them from the cache and
                // the server.
                adapter.clear();
                wrapAdapter.notifyDataSetChanged();
                loadInteractionList();
            }
        });

        wrapAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each tap first checks with the server that the target still exists before
                // opening anything.
                openInteraction(position);
            }
        });

        // The first load restores cached items at once, then merges in the server's new ones when
        // they arrive.
        loadInteractionList();

    }
}
