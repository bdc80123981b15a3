/*
 * Shows a list of prayer posts, chosen by prayType, on a user's person page and loads it from the
 * server one page at a time. setAdapter wires up the adapter, the click handler and the scroll
 * listener, then asks for the first page. queryPrayList appends each page and updates offset,
 * hasMore and loading, which the scroll listener reads before it asks for another page. A click
 * opens a detail page or sends a praise or prayer-box request; each success updates the stored id
 * set and the row, then posts a "person_exchange" EventBus event.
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPage2Activity;
import com.calmenia.biblevip.exchange.adapter.OnDataListener;
import com.calmenia.biblevip.exchange.adapter.PersonPrayAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.RecycleViewDivider;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangePostDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.exchange.PrayDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.PrayResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人中心-代祷
 */
public class PrayFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public TextView errorText;
    public PersonPrayAdapter adapter;
    public UserDto userDto;
    /**
     * Counts the items already loaded and is sent as the start of the next request. While it is 0,
     * the next reply replaces the list instead of extending it.
     */
    public int offset = 0;
    /**
     * Each reply's item count overwrites this value, so it stays 30 only while pages come back
     * full.
     */
    public int pageSize = 30;
    /**
     * Set to true only when a reply holds at least 30 items. The scroll listener loads more only
     * while it is true.
     */
    public boolean hasMore = false;
    /** True while a page request is on its way, so a second stop of scrolling asks for no page. */
    public boolean loading = false;
    public String prayType;

    /**
     * Used when the system recreates the fragment; onCreateView reads prayType back from the
     * arguments.
     */
    public PrayFragment() {
    }

    /**
     * Stores prayType in the arguments as well as in the field, so the value survives recreation
     * through the no-argument constructor.
     */
    public PrayFragment(String prayType) {
        this.prayType = prayType;
        Bundle args = new Bundle();
        args.putString("prayType", prayType);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The value in the arguments replaces the field on every view creation.
        prayType = getArguments().getString("prayType");
        View view = View.inflate(getContext(), R.layout.fragment_only_recycleview, null);
        initView(view);
        return view;
    }

    /**
     * 初始化界面
     */
    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.start_page_select);
        errorLayout = rootView.findViewById(R.id.layout_error);
        errorImage = rootView.findViewById(R.id.img_error);
        errorText = rootView.findViewById(R.id.tv_error);
        try {
            // The logged-in user is parsed from stored JSON. On a parse error the stack trace is
            // printed and userDto keeps its old value, which is null on first creation.
            // collectQuest later reads the nick name and icon from it.
            userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setAdapter();
    }

    /**
     * 配置adapter
     */
    public final void setAdapter() {
        adapter = new PersonPrayAdapter(getContext());
        adapter.setDataListener(new OnDataListener() {
            @Override
            public String getDisplayName() {
                // This cast means the fragment must be hosted by PersonPage2Activity for the
                // adapter to get a display name.
                return ((PersonPage2Activity) getHostActivity()).getMarkName2();
            }
        });
        adapter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int position) {
                // Every click type needs a stored user id. Without one, only a tip is shown and
                // nothing is sent or opened.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTips("请登录后体验该功能");
                    return;
                }
                switch (type) {
                    // Types 0, 1 and 4 all open the detail route with this row's prayId and pass
                    // the list position along. Type 0 sets active=1, while types 1 and 4 set
                    // active=0. Type values outside 0 to 4 do nothing.
                    case 0:
                        ExchangeWebActivity.launch(getHostActivity(), AppConstants.exchangeHost + "#/community/center/pray/details?prayId=" + adapter.getItem2(position).getPrayId() + "&active=1&reback=1", position);
                        break;
                    case 1:
                    case 4:
                        ExchangeWebActivity.launch(getHostActivity(), AppConstants.exchangeHost + "#/community/center/pray/details?prayId=" + adapter.getItem2(position).getPrayId() + "&active=0&reback=1", position);
                        break;
                    case 2://赞
                        praiseQuest(position);
                        break;
                    case 3://代祷
                        collectQuest(position);
                        break;
                }
            }
        });
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), DividerItemDecoration.VERTICAL, Utils.dp2px(getContext(), 10f), ContextCompat.getColor(getContext(), R.color.transparent)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        //滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading runs whenever scrolling settles, the last page was full and no page is on
                // its way, not only at the end of the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (hasMore && !loading) {
                        queryPrayList();
                    }
                }
            }
        });
        queryPrayList();
    }

    public final void collectQuest(final int position) {
        // num is 0 when this prayId is already in the stored intercession box and 1 when it is
        // not, and it is sent as the requested change. For example, an absent id gives num 1 and
        // clz 11 in the event; a present one gives num 0 and clz 12.
        final int num = PersonalPre.getIntercedeBox().contains(String.valueOf(adapter.getItem2(position).getPrayId())) ? 0 : 1;
        UserHttpHelper.getInstace(getContext()).addOrRemovePrayBox(PersonPre.getUserID(), PersonPre.getUserToken(), adapter.getItem2(position).getPrayId(), num, userDto.getNickName(), userDto.getIcon(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object msg, CommonResponse responseDto) {
                // The stored box and the row change only in this success callback.
                PersonalPre.updateIntercedeBox(String.valueOf(adapter.getItem2(position).getPrayId()));
                adapter.notifyItemChanged(position);
                // Unlike in praiseQuest, no count in the row is changed here; the row is only
                // redrawn, and the server's number goes into the event.
                sendCollectPost(1, 12 - num, responseDto.getData(), String.valueOf(adapter.getItem2(position).getPrayId()));
            }
        });
    }

    public final void queryPrayList() {
        loading = true;
        // The current offset and pageSize choose which page is requested.
        UserHttpHelper.getInstace(getContext()).findPray(prayType, null, -1, offset, pageSize, new BaseHttpCallBack<PrayResponse>(PrayResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object msg, PrayResponse responseDto) {
                if (responseDto.getData() != null) {
                    // Only a reply to offset 0 clears the adapter, so a reload from the start
                    // replaces the old rows while later pages are appended.
                    if (offset == 0) {
                        adapter.clear();
                    }
                    adapter.addAllItems(responseDto.getData());
                    // Traced example: a first reply of 30 items gives pageSize 30, offset 30 and
                    // hasMore true. A second reply of 12 items gives pageSize 12, offset 42 and
                    // hasMore false, so idle scrolls stop loading. An empty page sets pageSize to
                    // 0 and also ends paging.
                    pageSize = responseDto.getData().size();
                    offset += pageSize;
                    if (pageSize < 30) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                }
                // This runs even when data is null, so the adapter gets the hasMore value left
                // from the previous reply.
                adapter.setHaseMore(hasMore);
                dealError();
            }

            @Override
            public void onResultFail(Object msg, PrayResponse responseDto) {
                super.onResultFail(msg, responseDto);
                // Offset and pageSize are kept on failure, so the next scroll asks for the same page.
                dealError();
            }

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                dealError();
            }

            @Override
            public void onFinished() {
                // The loading flag is cleared only here; none of the result methods above reset
                // it.
                loading = false;
            }
        });
    }

    public final void dealError() {
        // The empty message depends only on whether the adapter holds rows, not on why the call
        // ended. A failed first load shows the same "no prayer" text as an empty result, while a
        // failed later page keeps the rows on screen.
        if (adapter.isEmpty2()) {
            errorLayout.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.this_user_have_no_pray));
            recyclerView.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.GONE);
            errorImage.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void sendCollectPost(int type, int clz, int num, String id) {
        // Serialises type, clz, num and id with Gson and posts them under "person_exchange" on the
        // default EventBus.
        ExchangePostDto exchangePostDto = new ExchangePostDto();
        exchangePostDto.setType(type);
        exchangePostDto.setClz(clz);
        exchangePostDto.setNum(num);
        exchangePostDto.setId(id);
        EventBus.getDefault().post(new MessageEvent("person_exchange", new Gson().toJson(exchangePostDto)));
    }

    public final void praiseQuest(final int position) {
        // This uses the same rule as collectQuest, checked against the stored set of praised
        // prayers: num is 1 for an id not yet in the set and 0 otherwise, which gives clz 14 or 15
        // in the event.
        final int num = PersonalPre.getUserHasPray().contains(String.valueOf(adapter.getItem2(position).getPrayId())) ? 0 : 1;
        UserHttpHelper.getInstace(getContext()).prayPraise(PersonPre.getUserID(), PersonPre.getUserToken(), adapter.getItem2(position).getPrayId(), num, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object msg, CommonResponse responseDto) {
                PersonalPre.updateUserHasPray(String.valueOf(adapter.getItem2(position).getPrayId()));
                PrayDto prayDto = adapter.getItem2(position);
                // The server's number replaces the row's praiser count, and setItem redraws the
                // row.
                prayDto.setPraiserCount(responseDto.getData());
                adapter.setItem(prayDto, position);
                sendCollectPost(1, 15 - num, responseDto.getData(), String.valueOf(adapter.getItem2(position).getPrayId()));
            }
        });
    }
}
