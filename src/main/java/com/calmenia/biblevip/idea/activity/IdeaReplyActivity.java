/*
 * Shows one discussion comment as a list header, with its replies paged below it. The signed-in
 * user can write, copy and delete replies, like the comment, or delete the whole discussion. The
 * screen opens either with a full comment (openComment) or with only a discussion id
 * (openDiscuss); in the second case the header is built from the first reply response. Refresh,
 * load-more and posting a reply share the page/pageSize fields: page is an item offset, and a
 * short page ends loading. On exit the comment goes back to the caller with up to three replies
 * and updated counts, and result code 2020 reports that the discussion is gone.
 */
package com.calmenia.biblevip.idea.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.idea.adapter.IdeaReplyAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaCommentDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaReplyResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_idea_reply)
public class IdeaReplyActivity extends BaseBibleActivity {

	/**
	 * Intent extra keys: openDiscuss sets only the discussion id, while openComment sets the
	 * comment object and the thinkUser id.
	 */
	private static String EXTRA_THINK_USER = "extraThinkUser";
	private static String EXTRA_COMMENT = "extraComment";
	private static String EXTRA_DISCUSS = "extraDiscuss";

	@ViewInject(R.id.reply_title)
	TextView replyTitle;

	@ViewInject(R.id.reply_list)
	LRecyclerView replyList;
	@ViewInject(R.id.write_reply)
	TextView writeReplyView;

	private Gson gson;

	private IdeaReplyAdapter replyAdapter;
	private LRecyclerViewAdapter recyclerAdapter;

	/**
	 * Null when opened through openDiscuss until the first successful reply load builds it from
	 * the response.
	 */
	private IdeaCommentDto comment;
	/**
	 * Reply and like counts mirrored from the server; they are copied into comment when the screen
	 * returns its result.
	 */
	private int replyCount;
	private int praiserCount;
	private long discussId;
	/**
	 * User id compared with the signed-in user to decide whether the delete-discussion button
	 * shows; initWidget replaces null with an empty string.
	 */
	private String thinkUser;

	@ViewInject(R.id.reply_more)
	View replyMoreView;
	@ViewInject(R.id.reply_container)
	LinearLayout replyContainer;

	private ImageView avatarView;
	private TextView nickView;
	private TextView timeView;
	private TextView contentView;
	private TextView likeNumView;
	private EditText writeCommentEdit;

	private boolean changed = false;

	/**
	 * An item offset, not a page index: each successful load adds the number of replies returned,
	 * so after a first page of 30 the next request starts at 30.
	 */
	private int page = 0;
	/**
	 * Holds the size of the last page received; a value below 30 tells onLoadMore that the end has
	 * been reached.
	 */
	private int pageSize = 30;
	private AlertDialog writeDialog;
	private TextView postCommentView;

	/**
	 * Parsed from the stored user JSON; its nickname and icon are sent along with likes and
	 * replies.
	 */
	private UserDto user;

	@Event({R.id.activity_back, R.id.reply_container, R.id.reply_more})
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.activity_back:
				if (comment != null) {
					Intent intent = new Intent();
					// Only the first three replies go back to the caller. subList is copied into a
					// new ArrayList because it is a view over the adapter's list; with three or
					// fewer replies, the adapter's list itself is passed.
					comment.setReplyContent(replyAdapter.getData2().size() > 3 ? new ArrayList<>(replyAdapter.getData2().subList(0, 3)) : replyAdapter.getData2());
					comment.setReplyCount(replyCount);
					comment.setPraiserCount(praiserCount);
					// Key under which the caller reads the updated comment.
					intent.putExtra("BIBLE_VIPidea_has_change_thing", comment);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
				break;
			case R.id.reply_container:
				writeDialog.show();
				// The 100 ms delay lets the dialog window attach before focus is requested and the
				// keyboard is shown.
				x.task().postDelayed(new Runnable() {
					@Override
					public void run() {
						writeCommentEdit.setFocusable(true);
						writeCommentEdit.setFocusableInTouchMode(true);
						writeCommentEdit.requestFocus();
						InputMethodUtils.show(IdeaReplyActivity.this, writeCommentEdit);
					}
				}, 100);
				break;
			case R.id.reply_more:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Single-entry menu, so the clicked index is not checked and any tap deletes.
				builder.setItems(new String[]{getString(R.string.delete)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteDiscuss();
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
		}
	}

	private void deleteDiscuss() {
		// Uses the comment's id when known, otherwise the id from the intent.
		UserHttpHelper.getInstace(this).deleteDiscuss(comment != null ? comment.getDiscussId() : discussId, PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

			@Override
			public void onResultSuccess(Object tag, CommonResponse response) {
				// Only a data value of 1 counts as success; any other value gives no feedback.
				if (response.getData() == 1) {
					showTipsId(R.string.delete_success);
					// Code 2020 tells the caller that the discussion no longer exists; the 407
					// handlers below also use it.
					setResult(2020);
					finish();
				}
			}
		});
	}

	/**
	 * Mirrors the activity_back branch so that the hardware back key returns the same result.
	 */
	@Override
	public void onBackPressed() {
		if (comment != null) {
			Intent intent = new Intent();
			comment.setReplyContent(replyAdapter.getData2().size() > 3 ? new ArrayList<>(replyAdapter.getData2().subList(0, 3)) : replyAdapter.getData2());
			comment.setReplyCount(replyCount);
			comment.setPraiserCount(praiserCount);
			intent.putExtra("BIBLE_VIPidea_has_change_thing", comment);
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	/**
	 * Both openers use request code 1041, so the caller tells them apart only by the result.
	 */
	public static void openDiscuss(Activity activity, long discussId) {
		Intent starter = new Intent(activity, IdeaReplyActivity.class);
		starter.putExtra(EXTRA_DISCUSS, discussId);
		activity.startActivityForResult(starter, 1041);
	}


	public static void openComment(Activity activity, IdeaCommentDto comment, String thinkUser) {
		Intent starter = new Intent(activity, IdeaReplyActivity.class);
		starter.putExtra(EXTRA_COMMENT, comment);
		starter.putExtra(EXTRA_THINK_USER, thinkUser);
		activity.startActivityForResult(starter, 1041);
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		gson = new Gson();
		try {
			// If parsing throws, an empty UserDto is used so the later nickname and icon lookups
			// still have an object.
			user = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
		} catch (Exception e) {
			user = new UserDto();
			e.printStackTrace();
		}
		// With no signed-in user the reply entry bar is hidden.
		if (TextUtils.isEmpty(PersonPre.getUserID())) {
			replyContainer.setVisibility(View.GONE);
		}
		comment = (IdeaCommentDto) getIntent().getSerializableExtra(EXTRA_COMMENT);
		// Defaults to -1 when the extra is absent, which is the case for openComment; the
		// comment's own id then replaces it below.
		discussId = getIntent().getLongExtra(EXTRA_DISCUSS, -1);
		thinkUser = getIntent().getStringExtra(EXTRA_THINK_USER);
		thinkUser = thinkUser == null ? "" : thinkUser;
		if (comment != null) {
			discussId = comment.getDiscussId();
		}
		Log.e("com.biblevip.tag", "initWidget: " + discussId);
		replyAdapter = new IdeaReplyAdapter(this);
		recyclerAdapter = new LRecyclerViewAdapter(replyAdapter);
		replyList.setLayoutManager(new LinearLayoutManager(this));
		Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_comment_write_dark : R.drawable.idea_comment_write_light);
		// setCompoundDrawables draws using the drawable's bounds, so they are set to its intrinsic
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		writeReplyView.setCompoundDrawables(drawable, null, null, null);
		// recyclerAdapter must already exist because initHeader adds the header to it, and the
		// header views must exist before the loadReplies callback touches likeNumView.
		initHeader();
		replyList.setAdapter(recyclerAdapter);
		replyList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh resets the offset and assumes a full page so the reload starts
				// from the top.
				page = 0;
				pageSize = 30;
				loadReplies();
			}
		});
		replyList.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A previous page shorter than 30 means no more replies, so a footer is shown
				// instead of a request; its hint reads "no replies yet" only when the list is
				// empty.
				if (pageSize < 30) {
					replyList.setFooterViewColor(R.color.transparent, R.color.transparent, PersonPre.getDark() ? R.color.dark_normal_color : R.color.back_gray_light);
					replyList.setFooterViewHint("加载中", replyAdapter.isEmpty2() ? "暂无回复" : "", "");
					replyList.setNoMore(true);
				} else {
					loadReplies();
				}
			}
		});
		replyAdapter.setViewClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(int pos, int viewCode) {
				// The reply index arrives in viewCode, while pos is ignored.
				PersonPageActivity.launchPersonPage2(IdeaReplyActivity.this, replyAdapter.getItem2(viewCode).getUserId());
			}
		});
		recyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, final int position) {
				// Menu order: the reply text at index 0, copy at 1, delete at 2 only for the
				// reply's author or the comment's author, and cancel last. Tapping index 0 matches
				// no case below.
				List<String> strings = new ArrayList<>();
				strings.add(replyAdapter.getItem2(position).getNickName() + ":" + replyAdapter.getItem2(position).getContent());
				strings.add(getString(R.string.copy));
				if (replyAdapter.getItem2(position).getUserId().equals(PersonPre.getUserID()) || comment.getUserId().equals(PersonPre.getUserID())) {
					strings.add(getString(R.string.delete));
				}
				strings.add(getString(R.string.cancel));
				DialogHelper.showListDialog(IdeaReplyActivity.this, strings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 1://复制
								((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(replyAdapter.getItem2(position).getContent());
								showTipsId(R.string.copy_success);
								dialog.dismiss();
								break;
							case 2://删除
								// Permission is checked again because, when delete is absent,
								// cancel sits at index 2; in that case the branch only dismisses.
								if (replyAdapter.getItem2(position).getUserId().equals(PersonPre.getUserID()) || comment.getUserId().equals(PersonPre.getUserID())) {
									DialogHelper.showEasyDialog(IdeaReplyActivity.this, getString(R.string.are_you_sure_delete_reply), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											deleteReply(position);
										}
									});
								}
								dialog.dismiss();
								break;
							case 3://取消
								dialog.dismiss();
								break;
						}
					}
				});
			}
		});
		// A long press skips the menu and goes straight to the delete confirmation, under the same
		// author rule.
		recyclerAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public void onItemLongClick(View view, final int position) {
				if (replyAdapter.getItem2(position).getUserId().equals(PersonPre.getUserID()) || comment.getUserId().equals(PersonPre.getUserID())) {
					DialogHelper.showEasyDialog(IdeaReplyActivity.this, getString(R.string.are_you_sure_delete_reply), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteReply(position);
						}
					});
				}
			}
		});
		loadReplies();
		initWriteDialog();
	}

	/**
	 * position is the adapter index captured when the item was clicked; the reply is removed
	 * locally rather than reloaded.
	 */
	private void deleteReply(final int position) {
		UserHttpHelper.getInstace(this).deleteReply(PersonPre.getUserID(), PersonPre.getUserToken(), replyAdapter.getItem2(position).getReplyId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
			@Override
			public void onResultSuccess(Object tag, CommonResponse response) {
				if (response.getData() == 1) {
					showTipsId(R.string.delete_success);
					replyAdapter.removeItem(position);
					// The count is decremented locally, and the title is rebuilt as "reply(n)".
					replyCount--;
					replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
					changed = true;
					recyclerAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onResultFail(Object tag, CommonResponse response) {
				// 407 means the reply is already gone on the server, so it is removed locally just
				// as on success.
				if (response.getCode() == 407) {//已经删除
					showTipsId(R.string.delete_success);
					replyAdapter.removeItem(position);
					recyclerAdapter.notifyDataSetChanged();
					replyCount--;
					replyTitle.setText(getString(R.string.reply) + "(" + replyCount + ")");
				} else {
					super.onResultFail(tag, response);
				}
			}
		});
	}

	/**
	 * Needs a non-null comment and the header views from initHeader. The liked state comes from a
	 * locally stored set of liked discussion ids, and the more button shows for the comment's
	 * author or the thinkUser.
	 */
	private void bindHeader() {
		GlideHelper.showCircleUserAvatar(comment.getAvatar(), avatarView);
		nickView.setText(comment.getNickName());
		timeView.setText(DateStampUtils.formatUnixTime1(comment.getTime(), "MM-dd HH:mm"));
		contentView.setText(comment.getCommentContent());
		likeNumView.setText(String.valueOf(comment.getPraiserCount()));
		likeNumView.setSelected(PersonalPre.getCommentLikeList().contains(String.valueOf(comment.getDiscussId())));
		replyMoreView.setVisibility(comment.getUserId().equals(PersonPre.getUserID()) || thinkUser.equals(PersonPre.getUserID()) ? View.VISIBLE : View.GONE);
	}

	private void initWriteDialog() {
		// A bottom-anchored dialog stretched to the full screen width.
		writeDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
		writeDialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams attributes = writeDialog.getWindow().getAttributes();
		attributes.width = DensityUtil.getScreenWidth();
		writeDialog.getWindow().setAttributes(attributes);
		View v = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);
		SkinManager.getInstance().injectSkin(v);
		writeCommentEdit = v.findViewById(R.id.write_comment);
		postCommentView = v.findViewById(R.id.post_comment);
		writeCommentEdit.setHint(getString(R.string.write_reply));
		writeCommentEdit.setHintTextColor(ContextCompat.getColor(IdeaReplyActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
		// The post button's color signals whether there is text to send.
		writeCommentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					postCommentView.setTextColor(ContextCompat.getColor(IdeaReplyActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
				} else {
					postCommentView.setTextColor(ContextCompat.getColor(IdeaReplyActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
				}
			}
		});
		postCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(writeCommentEdit.getText())) {
					showTipsText(getString(R.string.reply_empty));
					return;
				}
				// The dialog closes as soon as the request goes out; the text is cleared only on
				// success, so failed text stays for another try.
				postReply(writeCommentEdit.getText().toString());
				writeDialog.dismiss();
			}
		});
		writeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The keyboard is hidden after a short delay, once the dialog has gone.
				x.task().postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodUtils.hide(IdeaReplyActivity.this);
					}
				}, 100);
			}
		});
		writeDialog.setView(v);
	}

	private void initHeader() {
		// The header is inflated once and added to the LRecyclerViewAdapter. It is bound now when
		// the comment is known, otherwise after the first load.
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_reply_idea, null);
		SkinManager.getInstance().injectSkin(headerView);
		avatarView = headerView.findViewById(R.id.comment_avatar);
		nickView = headerView.findViewById(R.id.comment_nick);
		timeView = headerView.findViewById(R.id.comment_time);
		contentView = headerView.findViewById(R.id.comment_content);
		likeNumView = headerView.findViewById(R.id.like_num);
		Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_select_like_dark : R.drawable.idea_select_like_light);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		likeNumView.setCompoundDrawables(drawable, null, null, null);
		// The like listener is attached only for signed-in users.
		if (!TextUtils.isEmpty(PersonPre.getUserID())) {
			likeNumView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (comment == null) return;
					// Passes whether the comment is currently liked, and likeComment toggles it.
					likeComment(PersonalPre.getCommentLikeList().contains(String.valueOf(comment.getDiscussId())));
				}
			});
		}
		if (comment != null) {
			bindHeader();
		}
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (comment == null) return;
				PersonPageActivity.launchPersonPage2(IdeaReplyActivity.this, comment.getUserId());
			}
		});
		recyclerAdapter.addHeaderView(headerView);
	}

	private void loadReplies() {
		UserHttpHelper.getInstace(this).getReplys(discussId, page, pageSize, new BaseHttpCallBack<IdeaReplyResponse>(IdeaReplyResponse.class, this) {
			@Override
			public void onResultSuccess(Object tag, IdeaReplyResponse response) {
				// An offset of 0 clears the list, so refresh and post-reply replace the replies
				// instead of appending duplicates.
				if (page == 0) {
					replyAdapter.clear();
				}
				if (response.getData() != null) {
					// When the screen was opened by id only, the comment is rebuilt from the
					// response fields and the header is bound once.
					if (comment == null) {
						comment = new IdeaCommentDto();
						comment.setDiscussId(discussId);
						comment.setUserId(response.getData().getUserId());
						comment.setTime(response.getData().getTime());
						comment.setAvatar(response.getData().getAvatar());
						comment.setNickName(response.getData().getNickName());
						comment.setThinkId(response.getData().getThinkId());
						comment.setPraiserCount(response.getData().getPraiserCount());
						comment.setCommentContent(response.getData().getCommentContent());
						bindHeader();
					}
					replyTitle.setText(getString(R.string.reply) + "(" + response.getData().getReplyCount() + ")");
					likeNumView.setText(String.valueOf(response.getData().getPraiserCount()));
					replyCount = response.getData().getReplyCount();
					praiserCount = response.getData().getPraiserCount();
					replyAdapter.addAllItems(response.getData().getReplies());
					// Example: the first response holds 30 replies, giving page 30 and pageSize
					// 30; the next holds 12, giving page 42 and pageSize 12, after which
					// onLoadMore stops requesting.
					pageSize = response.getData().getReplies().size();
					page += pageSize;
				} else {
					// Missing data sets pageSize to 0, which ends further load-more requests.
					pageSize = 0;
				}
				recyclerAdapter.notifyDataSetChanged();
				// Ends the refresh or load-more indicator whatever the outcome.
				replyList.refreshComplete(0);
			}

			@Override
			public void onResultFail(Object tag, IdeaReplyResponse response) {
				// Code 407 means the comment itself was deleted, so the screen closes with result
				// 2020.
				if (response.getCode() == 407) {//已经删除
					showTipsText(getString(R.string.comment_already_delete));
					setResult(2020);
					finish();
				} else {
					super.onResultFail(tag, response);
				}
			}
		});
	}

	private void likeComment(final boolean isLike) {
		// isLike true sends 0 to remove the like, false sends 1 to add it; the response data is
		// the new like count.
		UserHttpHelper.getInstace(this).likeComment(comment != null ? comment.getDiscussId() : discussId, isLike ? 0 : 1, PersonPre.getUserID(), user.getNickName(), user.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
			@Override
			public void onResultSuccess(Object tag, CommonResponse response) {
				likeNumView.setText(NumSetUtils.changeLargeNum(response.getData()));
				if (isLike) {
					// Keeps the local liked-id set in step with the server, because bindHeader and
					// the like click read it.
					PersonalPre.removeCommentLike(String.valueOf(comment.getDiscussId()));
				} else {
					PersonalPre.addCommentLike(String.valueOf(comment.getDiscussId()));
				}
				likeNumView.setSelected(!isLike);
				praiserCount = response.getData();
				changed = true;
			}

			@Override
			public void onResultFail(Object tag, CommonResponse response) {
				if (response.getCode() == 407) {//已经删除
					showTipsText(getString(R.string.comment_already_delete));
					setResult(2020);
					finish();
				} else {
					super.onResultFail(tag, response);
				}
			}
		});
	}

	private void postReply(String reply) {
		UserHttpHelper.getInstace(this).replyComment(comment != null ? comment.getDiscussId() : discussId, user.getNickName(), user.getIcon(), reply, PersonPre.getUserID(), PersonPre.getUserToken(), -1L, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
			@Override
			public void onResultSuccess(Object tag, CommonResponse response) {
				if (response.getData() == 1) {
					showTipsText(getString(R.string.reply_success));
					writeCommentEdit.setText("");
					// A successful reply reloads from offset 0, so the new reply and the fresh
					// counts appear.
					page = 0;
					pageSize = 30;
					loadReplies();
					changed = true;
				}
			}

			@Override
			public void onResultFail(Object tag, CommonResponse response) {
				if (response.getCode() == 407) {//已经删除
					showTipsText(getString(R.string.comment_already_delete));
					setResult(2020);
					finish();
				} else {
					super.onResultFail(tag, response);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
