/*
 * Shows one user's history of ideas as a paged list, with a profile header above it and a top bar
 * that fades in as the list scrolls. initWidget builds the adapters and header, then starts three
 * requests through UserHttpHelper: the profile and follow state, the first page of ideas, and
 * later pages as the user scrolls. The fields offset and pageSize hold the paging state that every
 * load and removal updates. Row clicks open the idea's page in ExchangeWebActivity, and
 * onActivityResult applies whatever that page reports back to the row recorded in clickedPosition.
 * Like, follow and comment actions send requests and update the adapter and the locally stored
 * like and follow lists only in their success callbacks.
 */
package com.calmenia.biblevip.idea.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.idea.adapter.IdeaHistoryAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.AttentionResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyIdeaListResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_idea_history)
public class IdeaHistoryActivity extends BaseBibleActivity {
    /**
     * Intent extra key holding the id of the user whose history is shown; initWidget reads it once
     * into userId.
     */
    public static String EXTRA_USER_ID = "extraUserId";
    @ViewInject(R.id.idea_history_list)
    public LRecyclerView ideaList;
    @ViewInject(R.id.no_idea_show)
    public LinearLayout noIdeaLayout;
    @ViewInject(R.id.top_container)
    public FrameLayout topContainer;
    @ViewInject(R.id.top_top)
    public ImageView topImage;
    @ViewInject(R.id.activity_close)
    public ImageView closeImage;

    /**
     * currentUser supplies the nickname and icon sent with every like, follow and comment request.
     */
    public Gson gson;
    public UserDto currentUser;
    public String userId;

    public IdeaHistoryAdapter ideaAdapter;
    public LRecyclerViewAdapter listAdapter;

    public EditText commentInput;
    public PopupWindows commentPopup;
    /**
     * Server offset of the next page. Each loaded page raises it by the number of items returned,
     * and each row removed locally lowers it by one, so the next request does not skip an item.
     */
    public int offset = 0;
    /**
     * Page size sent to the server, overwritten with the size of the last page returned. A value
     * below 30 tells onLoadMore that the end has been reached.
     */
    public int pageSize = 30;
    /**
     * Vertical scroll in pixels, summed from each onScrolled dy, which drives the fade of the top
     * bar.
     */
    public int scrollDistance = 0;
    /**
     * Adapter position of the idea being commented on; -1 means none, and postComment does nothing
     * in that case.
     */
    public int commentPosition = -1;
    /**
     * Row whose detail page was last opened; onActivityResult ignores results while this is -1.
     */
    public int clickedPosition = -1;


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // If the stored user JSON fails to parse, an empty UserDto is used so the request calls
        // below still have an object to read nickname and icon from.
        try {
            currentUser = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            currentUser = new UserDto();
            e.printStackTrace();
        }
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        // Lets the top bar image stretch over the status bar, for the immersive layout.
        topImage.setMinimumHeight(ImmerseModeUtils.getStatusBarHeight(IdeaHistoryActivity.this));
        ideaAdapter = new IdeaHistoryAdapter(IdeaHistoryActivity.this);
        listAdapter = new LRecyclerViewAdapter(ideaAdapter);
        // The divider colour follows the stored dark-mode preference.
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.image_padding)
                .setColorResource(PersonPre.getDark() ? R.color.dark_common_color : R.color.back_gray_light)
                .build();
        ideaList.addItemDecoration(divider);
        ideaList.setLayoutManager(new LinearLayoutManager(this));
        // initHeader must run after listAdapter exists, because it adds the header to it. It must
        // also run before loadAttention, because the profile callback writes into the header's
        // views.
        initHeader();
        loadAttention();
        ideaList.setAdapter(listAdapter);
        // Only load-more is used; there is no pull-to-refresh, so the list grows only by appending
        // pages.
        ideaList.setPullRefreshEnabled(false);
        ideaList.setFooterViewColor(R.color.transparent, R.color.transparent, R.color.transparent);
        ideaList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollDistance += dy;
                // Fades the top bar and image in and the close button out over the first 70dp of
                // scroll. Example: at 35dp the bar's alpha is 0.5 and the close button's is also
                // 0.5. Past 70dp the values are clamped to fully shown and fully hidden.
                if (scrollDistance < DensityUtil.dip2px(70)) {
                    topContainer.setAlpha((float) scrollDistance / DensityUtil.dip2px(70));
                    topImage.setAlpha((float) scrollDistance / DensityUtil.dip2px(70));
                    closeImage.setAlpha(1 - (float) scrollDistance / DensityUtil.dip2px(70));
                } else {
                    topContainer.setAlpha(1f);
                    topImage.setAlpha(1f);
                    closeImage.setAlpha(0f);
                }
            }
        });
        ideaList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: pages of 30 then 12. After the first page offset is 30 and pageSize is
                // 30, so another load starts. After the second page offset is 42 and pageSize is
                // 12, so the next scroll marks the list as finished. A null page sets pageSize to
                // 0, which has the same effect.
                if (pageSize < 30) {
                    ideaList.setNoMore(true);
                } else {
                    initData();
                }
            }
        });
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is recorded before launching so that onActivityResult can update or
                // remove this same row. If the item is null, the page is opened with an empty id.
                clickedPosition = position;
                IdeaAllDto data = ideaAdapter.getItem2(position);
                String id = "";
                if (data != null) {
                    id = Long.toString(data.getThinkId());
                }
                ExchangeWebActivity.launch(IdeaHistoryActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(id), position);
            }
        });
        ideaAdapter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewType, int position) {
                switch (viewType) {
                    case R.id.like_num:
                        // Liking requires a signed-in user; isLoginAfter returning false stops the
                        // action here.
                        if (!isLoginAfter()) {
                            return;
                        }
                        // Whether the idea is already liked is read from the locally stored like
                        // list, which holds thinkIds as strings. That flag decides if togglePraise
                        // sends an unlike or a like.
                        togglePraise(position, PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaAdapter.getItem2(position).getThinkId())));
                        break;
                    case R.id.comment_num:
                        // The comment count opens the same detail page as a row click, and records
                        // the position in the same way.
                        clickedPosition = position;
                        IdeaAllDto data = ideaAdapter.getItem2(position);
                        String id = "";
                        if (data != null) {
                            id = Long.toString(data.getThinkId());
                        }
                        ExchangeWebActivity.launch(IdeaHistoryActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(id), position);
                        break;
                }
            }
        });
        initData();
        initCommentPopup();
    }

    /**
     * Both the back and the close button simply finish the screen.
     */
    @Event({R.id.activity_back, R.id.activity_close})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
            case R.id.activity_close:
                finish();
                break;
        }
    }

    /**
     * Requests the page starting at offset with pageSize items. This runs once from initWidget and
     * again from each accepted load-more.
     */
    public final void initData() {
        UserHttpHelper.getInstace(IdeaHistoryActivity.this).ideaHistory(userId, offset, pageSize, new BaseHttpCallBack<MyIdeaListResponse>(MyIdeaListResponse.class, IdeaHistoryActivity.this) {
            @Override
            public void onResultSuccess(Object param, MyIdeaListResponse data) {
                // New items are appended, never replacing what is shown, and the size of the
                // returned page becomes the next pageSize.
                if (data.getData() != null) {
                    ideaAdapter.addAllItems(data.getData());
                    pageSize = data.getData().size();
                    offset += pageSize;
                } else {
                    pageSize = 0;
                }
                // The list adapter is refreshed and the loading state ended whether or not data
                // came back, so the footer never stays stuck loading.
                listAdapter.notifyDataSetChanged();
                ideaList.refreshComplete(0);
                // The empty-state layout is shown only when the adapter holds no ideas after this
                // load.
                if (ideaAdapter.isEmpty2()) {
                    noIdeaLayout.setVisibility(View.VISIBLE);
                } else {
                    noIdeaLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Header views, filled in by initHeader and later written by loadAttention's callback.
     */
    public ImageView userBackImage;
    public TextView userNameText;
    public TextView userSignText;
    public ImageView userAvatarImage;
    public TextView focusText;

    /**
     * Builds the profile header, loads the background image for userId, and registers the follow
     * button before adding the header to the list.
     */
    public final void initHeader() {
        View header = LayoutInflater.from(IdeaHistoryActivity.this).inflate(R.layout.header_idea_history, null);
        SkinManager.getInstance().injectSkin(header);
        userBackImage = header.findViewById(R.id.user_back);
        userNameText = header.findViewById(R.id.user_name);
        userSignText = header.findViewById(R.id.user_sign);
        userAvatarImage = header.findViewById(R.id.user_avatar);
        focusText = header.findViewById(R.id.idea_focus_text);
        GlideHelper.showChapterImg(NumSetUtils.getUserBack(userId), userBackImage, R.drawable.idea_history_show_back);
        // The follow button is hidden when nobody is signed in or when the history belongs to the
        // signed-in user.
        if (TextUtils.isEmpty(PersonPre.getUserID()) || PersonPre.getUserID().equals(userId)) {
            focusText.setVisibility(View.GONE);
        } else {
            focusText.setVisibility(View.VISIBLE);
        }
        focusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfollowing asks for confirmation first; following happens at once. Selected
                // state means the user is currently followed.
                if (focusText.isSelected()) {
                    DialogHelper.showEasyDialog(IdeaHistoryActivity.this, getString(R.string.are_you_sure_cancel_focus), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toggleFocus();
                        }
                    });
                } else {
                    toggleFocus();
                }
            }
        });
        listAdapter.addHeaderView(header);
    }

    /**
     * Posts a comment on the idea at commentPosition and keeps its local comment count in step.
     */
    public final void postComment(String discussWord) {
        if (commentPosition == -1) {
            return;
        }
        UserHttpHelper.getInstace(IdeaHistoryActivity.this).discussIdea(ideaAdapter.getItem2(commentPosition).getThinkId(), PersonPre.getUserID(), discussWord, PersonPre.getUserToken(), currentUser.getNickName(), currentUser.getIcon(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, IdeaHistoryActivity.this) {
            @Override
            public void onResultFail(Object param, CommonResponse data) {
                // A 407 code is handled as the idea being deleted: the row is removed, offset is
                // lowered to match, and a tip is shown. Any other failure goes to the default
                // handler.
                if (data.getCode() == 407) {
                    ideaAdapter.removeItem(commentPosition);
                    offset--;
                    listAdapter.notifyDataSetChanged();
                    showTipsText(getString(R.string.idea_has_been_delete));
                } else {
                    super.onResultFail(param, data);
                }
            }

            @Override
            public void onResultSuccess(Object param, CommonResponse data) {
                // The count is raised locally only when the response data equals 1, so the row
                // changes without reloading the page.
                if (data.getData() == 1) {
                    showTipsText(getString(R.string.comment_success));
                    IdeaAllDto ideaAllDto = ideaAdapter.getItem2(commentPosition);
                    ideaAllDto.setCommentCount(ideaAllDto.getCommentCount() + 1);
                    ideaAdapter.setItem(ideaAllDto, commentPosition);
                    listAdapter.notifyDataSetChanged();
                    // 清空评论
                    commentInput.setText("");
                }
            }
        });
    }

    /**
     * Sends follow (1) or unfollow (0) depending on the button's current selected state.
     */
    public final void toggleFocus() {
        int type = 1;
        if (focusText.isSelected()) {
            type = 0;
        }
        UserHttpHelper.getInstace(IdeaHistoryActivity.this).focusPerson(PersonPre.getUserID(), PersonPre.getUserToken(), currentUser.getNickName(), currentUser.getIcon(), userId, type, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, IdeaHistoryActivity.this) {
            @Override
            public void onResultSuccess(Object param, CommonResponse data) {
                int type = 1;
                // The button is flipped only after the server succeeds, reading the selected state
                // again, so a failed request leaves it unchanged.
                if (focusText.isSelected()) {
                    focusText.setSelected(false);
                    focusText.setText(getString(R.string.focus_plus_text));
                    PersonalPre.removeFollowList(userId);
                    type = 0;
                } else {
                    focusText.setSelected(true);
                    focusText.setText(getString(R.string.already_focus));
                    PersonalPre.addFollow(userId);
                }
                // Each success replaces the activity result with the followed user's id and the
                // new type, 1 for followed and 0 for unfollowed, so the screen that opened this
                // one can update.
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPidea_focus_id", userId);
                intent.putExtra("BIBLE_VIPidea_focus_type", type);
                setResult(RESULT_OK, intent);
            }
        });
    }

    /**
     * Builds the comment popup once; commentInput is kept so that postComment can clear it after a
     * success.
     */
    public final void initCommentPopup() {
        commentPopup = new PopupWindows(IdeaHistoryActivity.this);
        View commentView = commentPopup.initPopupWindow(R.layout.pop_comment_write);
        commentInput = commentView.findViewById(R.id.write_comment);
        commentView.findViewById(R.id.post_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the text is checked, so an empty comment closes it
                // and shows a tip instead of posting.
                commentPopup.dismiss();
                if (TextUtils.isEmpty(commentInput.getText())) {
                    showTipsText(getString(R.string.comment_word_empty));
                } else {
                    postComment(commentInput.getText().toString());
                }
            }
        });
    }

    /**
     * Loads the viewed user's name, sign, avatar and whether the signed-in user follows them, and
     * fills the header with them.
     */
    public final void loadAttention() {
        UserHttpHelper.getInstace(IdeaHistoryActivity.this).getAttention(PersonPre.getUserID(), PersonPre.getUserToken(), userId, new BaseHttpCallBack<AttentionResponse>(AttentionResponse.class, IdeaHistoryActivity.this) {
            @Override
            public void onResultSuccess(Object param, AttentionResponse data) {
                if (data.getData() != null) {
                    userNameText.setText(data.getData().getNickName());
                    userSignText.setText(data.getData().getSign());
                    GlideHelper.showCircleUserAvatar(data.getData().getIcon(), userAvatarImage);
                    // A hasAttention value of 0 shows the follow prompt; any other value shows the
                    // button as already followed.
                    if (data.getData().getHasAttention() == 0) {
                        focusText.setSelected(false);
                        focusText.setText(getString(R.string.focus_plus_text));
                    } else {
                        focusText.setSelected(true);
                        focusText.setText(getString(R.string.already_focus));
                    }
                }
            }
        });
    }

    /**
     * isPraise is the current liked state; the request sends 0 to remove the like and 1 to add
     * one.
     */
    public final void togglePraise(int position, boolean isPraise) {
        UserHttpHelper.getInstace(IdeaHistoryActivity.this).praiseIdea(ideaAdapter.getItem2(position).getThinkId(), isPraise ? 0 : 1, PersonPre.getUserID(), currentUser.getNickName(), currentUser.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, IdeaHistoryActivity.this) {
            @Override
            public void onResultSuccess(Object param, CommonResponse data) {
                // The local like list is updated only after success, and is keyed by the thinkId
                // as a string, the same form checked in the click handler.
                if (isPraise) {
                    PersonalPre.removeIdeaLike(String.valueOf(ideaAdapter.getItem2(position).getThinkId()));
                } else {
                    PersonalPre.addIdeaLike(String.valueOf(ideaAdapter.getItem2(position).getThinkId()));
                }
                IdeaAllDto ideaAllDto = ideaAdapter.getItem2(position);
                // The praiser count is taken from the server response rather than computed
                // locally, so it matches the server's total.
                ideaAllDto.setPraiserCount(data.getData());
                ideaAdapter.setItem(ideaAllDto, position);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResultFail(Object param, CommonResponse data) {
                // Handles a 407 code the same way as postComment does: the row is removed, offset
                // is lowered, and the deleted tip is shown.
                if (data.getCode() == 407) {
                    ideaAdapter.removeItem(position);
                    offset--;
                    listAdapter.notifyDataSetChanged();
                    showTipsText(getString(R.string.idea_has_been_delete));
                } else {
                    super.onResultFail(param, data);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1040 are handled, and only once a row has been clicked;
        // anything else is left to the superclass.
        if (requestCode == 1040 && clickedPosition != -1) {
            // Result 2020 removes the row and shows the deleted tip, while result 2006 removes it
            // silently. Both lower offset so paging stays aligned.
            if (resultCode == 2020) {
                ideaAdapter.removeItem(clickedPosition);
                offset--;
                listAdapter.notifyDataSetChanged();
                showTipsText(getString(R.string.idea_has_been_delete));
            } else if (resultCode == 2006) {
                ideaAdapter.removeItem(clickedPosition);
                offset--;
                listAdapter.notifyDataSetChanged();
            } else {
                // For any other result, a returned IdeaAllDto replaces the clicked row, carrying
                // the changes made on the detail page back into the list.
                if (data != null) {
                    IdeaAllDto allDto = (IdeaAllDto) data.getSerializableExtra("BIBLE_VIPidea_all_data");
                    if (allDto != null) {
                        ideaAdapter.setItem(allDto, clickedPosition);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
