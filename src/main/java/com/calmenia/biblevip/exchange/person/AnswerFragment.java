/*
 * Shows one user's answers as a paged list and opens an answer's detail web page when it is
 * tapped. onCreateView reads userId from the arguments and binds the views. setupRecyclerView
 * wires the adapter and the click and scroll listeners, then asks for the first page. loadAnswers
 * shares offset, pageSize, hasMore and loading with the scroll listener, and each outcome of a
 * request ends in updateEmptyState.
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

import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.adapter.PersonAnswerAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.RecycleViewDivider;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.AnswerResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

public class AnswerFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public LinearLayout errorLayout;
    public ImageView errorImage;
    public TextView errorText;
    public PersonAnswerAdapter adapter;
    /**
     * Position of the next item to request. It grows by the size of each page that arrives, and
     * while it is 0 an arriving page replaces the list.
     */
    public int offset = 0;
    /**
     * Number of items asked for in the next request: 30 at first, then the size of the last page
     * received.
     */
    public int pageSize = 30;
    /**
     * True when the last page held 30 or more items. It gates the scroll listener and is handed to
     * the adapter.
     */
    public boolean hasMore = false;
    /** True while a page request is on its way, so a second stop of scrolling asks for no page. */
    public boolean loading = false;

    public String userId;

    /**
     * Used when the system recreates the fragment; onCreateView reads userId back from the
     * arguments.
     */
    public AnswerFragment() {
    }

    /**
     * Puts userId in the arguments as well as the field, so the value survives when the system
     * rebuilds the fragment through the empty constructor.
     */
    public AnswerFragment(String userId) {
        this.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needs arguments to be set, as the userId constructor does, and reloads userId from them
        // each time the view is built.
        userId = getArguments().getString("userId");
        View view = View.inflate(getContext(), R.layout.fragment_only_recycleview, null);

        recyclerView = view.findViewById(R.id.start_page_select);
        errorLayout = view.findViewById(R.id.layout_error);
        errorImage = view.findViewById(R.id.img_error);
        errorText = view.findViewById(R.id.tv_error);

        setupRecyclerView();

        return view;
    }

    /**
     * Asks for pageSize items of userId's answers starting at offset. loading is set first so an
     * idle scroll starts no second request until onFinished clears it.
     */
    public final void loadAnswers() {
        loading = true;
        UserHttpHelper.getInstace(getContext()).findAnswer(userId, null, offset, pageSize, new BaseHttpCallBack<AnswerResponse>(AnswerResponse.class, getContext()) {
            @Override
            public void onResultError(String msg) {
                // Failure keeps offset, pageSize, hasMore and the list. The empty message shows
                // only if nothing has loaded yet.
                super.onResultError(msg);

                updateEmptyState();
            }

            @Override
            public void onResultFail(Object tag, AnswerResponse response) {
                super.onResultFail(tag, response);

                updateEmptyState();
            }

            @Override
            public void onResultSuccess(Object tag, AnswerResponse response) {
                // A null data list leaves the list, offset, pageSize and hasMore unchanged.
                if(response.getData() != null) {
                        // At offset 0 the adapter is emptied first, so the first page replaces
                        // rather than adds to what was shown.
                        if(offset == 0) {
                            adapter.clear();
                        }
                        adapter.addAllItems(response.getData());
                        // Trace: a first page of 30 gives pageSize 30, offset 30 and hasMore true;
                        // a next page of 8 gives pageSize 8, offset 38 and hasMore false, which
                        // ends scroll loading.
                        pageSize = response.getData().size();
                        offset = offset + pageSize;

                        if(pageSize < 30) {
                            hasMore = false;
                        }else {
                            hasMore = true;
                        }
                }

                // Runs even when data is null, so the adapter then gets the hasMore value kept
                // from earlier.
                adapter.setHaseMore(hasMore);

                updateEmptyState();
            }

            @Override
            public void onFinished() {
                loading = false;
            }
        });
    }

    public final void setupRecyclerView() {
        adapter = new PersonAnswerAdapter(getContext());
        adapter.setClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int flag, int pos) {
                if(TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTips("请登录后体验该功能");
                }else {
                    if(flag == 1) { //第一层回答
                        //主回答点击，进入第一层回答,新页面
                        ExchangeWebActivity.launch(getHostActivity(), AppConstants.exchangeHost
                                + "#/community/center/qas/details?troubleId="
                                + adapter.getItem2(pos).getTroubleId()
                                + "&reback=1", pos);

                    }
                }
            }
        });

        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), RecyclerView.VERTICAL, Utils.dp2px(getContext(), 10), ContextCompat.getColor(getContext(), R.color.transparent)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This fires each time scrolling comes to rest, so hasMore and no page on its way
                // decide whether another page is requested.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(hasMore && !loading) {
                        loadAnswers();
                    }
                }
            }
        });

        // Asks for the first page only after the adapter exists, since the success callback writes
        // into it.
        loadAnswers();
    }

    /**
     * Shows the no-answers message and hides the list when the adapter holds no items, and does
     * the reverse otherwise.
     */
    public final void updateEmptyState() {
        if (adapter.isEmpty2()) {
            errorLayout.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.this_user_has_no_answer));

            recyclerView.setVisibility(View.GONE);
        }else{
            errorLayout.setVisibility(View.GONE);
            errorImage.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);

            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
