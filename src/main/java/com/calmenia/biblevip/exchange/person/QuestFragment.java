/*
 * Shows a user's questions on the person page, fetched by keyword one page at a time.
 * queryQuestionList sets offset, pageSize, hasMore and loading, and the scroll listener reads them
 * before it asks for the next page. A click either opens a question's detail page in
 * ExchangeWebActivity or sends a praise or collect request. On success, each request updates the
 * locally stored id list, writes the server's number into the row and posts a "person_exchange"
 * EventBus event with type 2. dealError switches between the list and the "no question" message
 * after each reply.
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
import com.calmenia.biblevip.exchange.adapter.PersonTroubleAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.RecycleViewDivider;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangePostDto;
import com.calmenia.httplib.dto.exchange.QuestionDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.QuestionResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人中心-问题
 */
public class QuestFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public TextView errorText;
    public PersonTroubleAdapter adapter;
    /**
     * Counts the items loaded so far and is sent as the start of the next request. A reply that
     * arrives while it is 0 clears the adapter first.
     */
    public int offset = 0;
    /**
     * Each reply's item count overwrites this value, so it stays 30 only while pages come back
     * full.
     */
    public int pageSize = 30;
    public boolean hasMore = false;
    /** True while a page request is on its way, so a second stop of scrolling asks for no page. */
    public boolean loading = false;
    /**
     * Passed as the first argument of findTrouble. The one-argument constructor also stores it in
     * the arguments, so it survives recreation.
     */
    public String keyword;

    /**
     * Used when the system recreates the fragment; onCreateView reads keyword back from the
     * arguments.
     */
    public QuestFragment() {
    }

    public QuestFragment(String keyword) {
        this.keyword = keyword;
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The value in the arguments replaces the field each time the view is created.
        keyword = getArguments().getString("keyword");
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
        setAdapter();
    }

    /**
     * 配置
     */
    public final void setAdapter() {
        adapter = new PersonTroubleAdapter(getContext());
        adapter.setDataListener(new OnDataListener() {
            @Override
            public String getDisplayName() {
                // This cast requires the host activity to be PersonPage2Activity.
                return ((PersonPage2Activity) getHostActivity()).getMarkName2();
            }
        });
        adapter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int position) {
                // Without a stored user id, every click type only shows a login tip.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTips("请登录后体验该功能");
                    return;
                }
                switch (type) {
                    // Type 0 collects, types 1 and 3 open the detail page for this troubleId with
                    // the list position, and type 2 praises. Any other type is ignored.
                    case 0:
                        collectQuest(position);
                        break;
                    case 1:
                    case 3:
                        ExchangeWebActivity.launch(getHostActivity(), AppConstants.exchangeHost + "#/community/center/qas/details?troubleId=" + adapter.getItem2(position).getTroubleId() + "&reback=1", position);
                        break;
                    case 2:
                        //赞
                        praiseQuest(position);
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
                        queryQuestionList();
                    }
                }
            }
        });
        // This is the first request, sent with offset 0.
        queryQuestionList();
    }

    public final void queryQuestionList() {
        loading = true;
        // loading is set before the call and cleared only in onFinished. The keyword selects the
        // questions, and offset with pageSize selects the page.
        UserHttpHelper.getInstace(getContext()).findTrouble(keyword, null, offset, pageSize, new BaseHttpCallBack<QuestionResponse>(QuestionResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object msg, QuestionResponse responseDto) {
                if (responseDto.getData() != null) {
                    if (offset == 0) {
                        adapter.clear();
                    }
                    adapter.addAllItems(responseDto.getData());
                    // Example: 30 items move offset from 0 to 30 and keep hasMore true. A
                    // following reply of 7 items sets pageSize 7, offset 37 and hasMore false,
                    // after which idle scrolls load nothing. An empty page also ends paging.
                    pageSize = responseDto.getData().size();
                    offset += pageSize;
                    if (pageSize < 30) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                }
                // This runs even when data is null, in which case the previous hasMore is passed
                // on unchanged.
                adapter.setHaseMore(hasMore);
                dealError();
            }

            @Override
            public void onResultFail(Object msg, QuestionResponse responseDto) {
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
                loading = false;
            }
        });
    }


    public final void dealError() {
        // Shows the empty message whenever the adapter has no rows, whether the reply was empty,
        // failed or errored. When rows are present, a failure leaves the list visible.
        if (adapter.isEmpty2()) {
            errorLayout.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.this_user_has_no_question));
            recyclerView.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.GONE);
            errorImage.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 赞
     */
    public final void praiseQuest(final int position) {
        // num is 0 if this troubleId is already in the stored praised list and 1 otherwise. It is
        // sent as the requested change and gives clz 24 or 25 in the event.
        final int num = PersonalPre.getTroubleRightList().contains(String.valueOf(adapter.getItem2(position).getTroubleId())) ? 0 : 1;
        UserHttpHelper.getInstace(getContext()).praiseQuest(PersonPre.getUserID(), PersonPre.getUserToken(), adapter.getItem2(position).getTroubleId(), num, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object msg, CommonResponse responseDto) {
                // The local list and the row change only in this success callback.
                PersonalPre.updateTroubleRightList(String.valueOf(adapter.getItem2(position).getTroubleId()));
                QuestionDto questionDto = adapter.getItem2(position);
                // The server's number replaces the row's praiser count instead of the count being
                // adjusted locally.
                questionDto.setPraiserCount(responseDto.getData());
                adapter.setItem(questionDto, position);
                sendCollectPost(2, 25 - num, responseDto.getData(), String.valueOf(adapter.getItem2(position).getTroubleId()));
            }
        });
    }

    /**
     * 发送事件
     */
    public final void sendCollectPost(int type, int clz, int num, String id) {
        // Serialises type, clz, num and id with Gson and posts them under "person_exchange" on the
        // default EventBus. Nothing is returned to the caller.
        ExchangePostDto exchangePostDto = new ExchangePostDto();
        exchangePostDto.setType(type);
        exchangePostDto.setClz(clz);
        exchangePostDto.setNum(num);
        exchangePostDto.setId(id);
        EventBus.getDefault().post(new MessageEvent("person_exchange", new Gson().toJson(exchangePostDto)));
    }

    /**
     * 收藏
     */
    public final void collectQuest(final int position) {
        // Uses the same rule against the stored collect list: num is 1 for an id not yet collected
        // and 0 for one already in the list, so clz becomes 21 or 22.
        final int num = PersonalPre.getTroubleCollectList().contains(String.valueOf(adapter.getItem2(position).getTroubleId())) ? 0 : 1;
        UserHttpHelper.getInstace(getContext()).collectQuest(PersonPre.getUserID(), PersonPre.getUserToken(), adapter.getItem2(position).getTroubleId(), num, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object msg, CommonResponse responseDto) {
                PersonalPre.updateTroubleCollectList(String.valueOf(adapter.getItem2(position).getTroubleId()));
                QuestionDto questionDto = adapter.getItem2(position);
                // Unlike the collect request in the prayer list, this writes the returned number
                // into the row's favour count before the row is redrawn.
                questionDto.setFavorCount(responseDto.getData());
                adapter.setItem(questionDto, position);
                sendCollectPost(2, 22 - num, responseDto.getData(), String.valueOf(adapter.getItem2(position).getTroubleId()));

            }
        });
    }
}
