/*
 * Shows one user's ideas as a paged list and lets a logged-in viewer collect, praise or open each
 * one. onCreateView reads userId from the arguments, binds the views and calls setupRecyclerView,
 * which wires the adapter and listeners and asks for the first page. The stored profile is then
 * parsed for praise requests. fetchIdeas pages through the list with offset, pageSize, hasMore and
 * loading, which it shares with the scroll listener. collectItem and praiseItem flip the viewer's
 * stored choice, take the item's new count from the reply and broadcast the change through
 * postExchangeEvent.
 */
package com.calmenia.biblevip.exchange.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPage2Activity;
import com.calmenia.biblevip.exchange.adapter.OnDataListener;
import com.calmenia.biblevip.exchange.adapter.PersonIdeaPageAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.RecycleViewDivider;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangePostDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyIdeaListResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;

public class IdeaFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public TextView errorText;
    public PersonIdeaPageAdapter adapter;
    /**
     * Viewer profile parsed from stored user info; praiseItem sends its nickname and icon.
     */
    public UserDto userDto;

    /**
     * Position of the next item to request. It grows by each arriving page's size, and while it is
     * 0 an arriving page replaces the list.
     */
    public int offset = 0;
    /**
     * 30 at first, then the size of the last page received, so after a page of 12 the next request
     * asks for 12.
     */
    public int pageSize = 30;
    /**
     * True when the last page held 30 or more items. It gates scroll loading and is handed to the
     * adapter.
     */
    public boolean hasMore = false;
    /** True while a page request is on its way, so a second stop of scrolling asks for no page. */
    public boolean loading = false;
    public String userId;
    /**
     * Used when the system recreates the fragment; onCreateView reads userId back from the
     * arguments.
     */
    public IdeaFragment() {
    }

    /**
     * Puts userId in the arguments too, so it survives a rebuild through the empty constructor.
     */
    public IdeaFragment(String userId) {
        this.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needs arguments to be set, as the userId constructor does.
        userId = getArguments().getString("userId");
        View view = View.inflate(getContext(), R.layout.fragment_only_recycleview, null);

        recyclerView = view.findViewById(R.id.start_page_select);
        // The list stays hidden until updateEmptyState finds items to show.
        recyclerView.setVisibility(View.GONE);
        errorLayout = view.findViewById(R.id.layout_error);
        errorImage = view.findViewById(R.id.img_error);
        errorText = view.findViewById(R.id.tv_error);

        setupRecyclerView();

        try {
            // A parse failure is printed and leaves userDto as it was, which on first creation is
            // null.
            userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Asks for pageSize ideas of userId starting at offset. loading blocks scroll-triggered
     * requests until onFinished clears it.
     */
    public final void fetchIdeas() {
        loading = true;
        UserHttpHelper.getInstace(getContext()).ideaHistory(userId, offset, pageSize, new BaseHttpCallBack<MyIdeaListResponse>(MyIdeaListResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // Called before super.onStarted(), so the setting is already in place when the
                // base start handling runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                // Failure keeps offset, pageSize, hasMore and the list. The empty message shows
                // only if nothing has loaded yet.
                updateEmptyState();
            }

            @Override
            public void onResultFail(Object tag, MyIdeaListResponse response) {
                super.onResultFail(tag, response);

                updateEmptyState();
            }

            @Override
            public void onResultSuccess(Object tag, MyIdeaListResponse response) {
                if(response.getData() != null) {
                        // At offset 0 the adapter is emptied first, so the first page replaces the
                        // list.
                        if(offset == 0) {
                            adapter.clear();
                        }
                        adapter.addAllItems(response.getData());
                        // Trace: pages of 30 and then 8 give offset 30 and then 38, with hasMore
                        // true and then false. A null data list changes none of these.
                        pageSize = response.getData().size();
                        offset = offset + pageSize;

                        if(pageSize < 30) {
                            hasMore = false;
                        }else {
                            hasMore = true;
                        }
                }

                // Runs even for null data, handing the adapter the hasMore value kept from before.
                adapter.setHaseMore(hasMore);

                updateEmptyState();
            }

            @Override
            public void onFinished() {
                loading = false;
            }
        });
    }

    /**
     * Shows the no-ideas message and hides the list when the adapter is empty, and the reverse
     * otherwise; it follows each error, failure and success.
     */
    public final void updateEmptyState() {
        if (adapter.isEmpty2()) {
            errorLayout.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.this_user_has_no_idea));

            recyclerView.setVisibility(View.GONE);
        }else{
            errorLayout.setVisibility(View.GONE);
            errorImage.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);

            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void setupRecyclerView() {
        adapter = new PersonIdeaPageAdapter(getContext());
        adapter.setDataListener(new OnDataListener() {
            @Override
            public String getDisplayName() {
                // The host activity must be a PersonPage2Activity, or this cast throws.
                return ((PersonPage2Activity) getHostActivity()).getMarkName2();
            }
        });
        adapter.setClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int pos) {
                // Without a stored user ID only a login tip is shown and no request or page
                // follows.
                if(TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTips("请登录后体验该功能");
                }else {
                    if(type == 0) { //收藏
                        collectItem(pos);
                    }else if(type == 2) { //点赞
                        praiseItem(pos);
                    }else if(type == 1 || type == 3) { //点评详情
                        IdeaAllDto item = adapter.getItem2(pos);
                        // A null item gives an empty id instead of a crash.
                        String ideaId = item != null ? Long.toString(item.getThinkId()) : "";

                        ExchangeWebActivity.launch(getHostActivity(), AppConstants.exchangeHost
                                + AppConstants.communityGetThoughtPath(ideaId), pos);
                    }
                }
            }
        });

        // Spaces items with a transparent 10 dp divider.
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), RecyclerView.VERTICAL, Utils.dp2px(getContext(), 10), ContextCompat.getColor(getContext(), R.color.transparent)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each time scrolling stops, another page is requested while hasMore is set and no
                // page is on its way.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(hasMore && !loading) {
                        fetchIdeas();
                    }
                }
            }
        });

        // The first page is requested here, before onCreateView parses userDto.
        fetchIdeas();
    }

    //收藏
    public final void collectItem(int i) {
        // The stored collect list decides the direction: an idea already in it sends 0, otherwise
        // 1.
        boolean hasCollect = PersonalPre.getIdeaCollectList().contains(String.valueOf(adapter.getItem2(i).getThinkId()));
        int collect = hasCollect?0:1;
        UserHttpHelper.getInstace(getContext()).collectIdea(PersonPre.getUserID(), PersonPre.getUserToken(),adapter.getItem2(i).getThinkId(),
                collect, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        // The position is read again when the reply arrives, so it must still
                        // point at the same idea.
                        PersonalPre.updateIdeaCollectList(String.valueOf(adapter.getItem2(i).getThinkId()));

                        IdeaAllDto itemTemp = adapter.getItem2(i);
                        // The reply's data becomes the item's new favour count.
                        itemTemp.setFavourCount(response.getData());
                        adapter.setItem(itemTemp, i);

                        // 2-collect maps a collect (1) to 1 and an uncollect (0) to 2.
                        postExchangeEvent(0, 2-collect, response.getData(), String.valueOf(adapter.getItem2(i).getThinkId()));
                    }
                });
    }

    public final void praiseItem(int i) {
        // The stored like list decides the direction: an idea already liked sends 0, otherwise 1.
        boolean hasLike = PersonalPre.getIdeaLikeList().contains(String.valueOf(adapter.getItem2(i).getThinkId()));
        int like = hasLike?0:1;
        // userDto must be non-null here, as its nickname and icon are read.
        UserHttpHelper.getInstace(getContext()).praiseIdea(adapter.getItem2(i).getThinkId(), like, PersonPre.getUserID(),
                userDto.getNickName(), userDto.getIcon(),
                PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        // A like adds the id to the stored list and posts 4; an unlike removes it
                        // and posts 5.
                        if(like == 1) {
                            PersonalPre.addIdeaLike(String.valueOf(adapter.getItem2(i).getThinkId()));
                            postExchangeEvent(0, 4, response.getData(), String.valueOf(adapter.getItem2(i).getThinkId()));
                        }else {
                            PersonalPre.removeIdeaLike(String.valueOf(adapter.getItem2(i).getThinkId()));
                            postExchangeEvent(0, 5, response.getData(), String.valueOf(adapter.getItem2(i).getThinkId()));
                        }

                        IdeaAllDto itemTemp = adapter.getItem2(i);
                        // The reply's data becomes the item's new praiser count.
                        itemTemp.setPraiserCount(response.getData());
                        adapter.setItem(itemTemp, i);
                    }
                });
    }

    /**
     * Both callers pass type 0, and clz carries the action code: 1 or 2 for collect and uncollect,
     * 4 or 5 for like and unlike.
     */
    public final void postExchangeEvent(int type, int clz, int num, String id) {
        ExchangePostDto rl = new ExchangePostDto();
        rl.setType(type);
        rl.setClz(clz);
        rl.setNum(num);
        rl.setId(id);
        // The DTO is sent as JSON under the key person_exchange on the default EventBus, so
        // subscribers must parse it back.
        EventBus.getDefault().post(new MessageEvent("person_exchange", new Gson().toJson(rl)));
    }
}
