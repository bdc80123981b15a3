/*
 * Shows the introduction page of one Bible study group and lets the user ask to join it.
 * initWidget reads a BibleStudyGroupDto and a flag from the data messenger, fills the header,
 * summary, location and leader list from the DTO, and, unless flag is 1, asks the server for the
 * current join state. The join button then acts on joinState: open groups are joined with an empty
 * message, other groups go through a bottom dialog built by showApplyDialog, and members are sent
 * to the group page. The DTO and flag are saved on state save and fed back through initWidget on
 * restore.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.blurTrans.BlurTransformation;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.PullScrollView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_study_group_introduce)
public class BibleStudyGroupIntroduceActivity extends BaseBibleActivity {

    @ViewInject(R.id.img_head_bg)
    public ImageView headBgImage;
    @ViewInject(R.id.img_head)
    public ImageView headImage;
    @ViewInject(R.id.tv_name)
    public TextView nameText;
    @ViewInject(R.id.tv_introduce)
    public TextView introduceText;
    @ViewInject(R.id.tv_member)
    public TextView memberText;
    @ViewInject(R.id.tv_location)
    public TextView locationText;
    @ViewInject(R.id.tv_body)
    public TextView bodyText;


    @ViewInject(R.id.view_title)
    public LinearLayout titleLayout;
    @ViewInject(R.id.pull_scroll)
    public NestedScrollView scrollView;
    @ViewInject(R.id.tv_title)
    public TextView titleText;

    @ViewInject(R.id.recycler_leadersDto)
    public RecyclerView leadersRecycler;

    @ViewInject(R.id.btn_join)
    public TextView joinButton;

    /**
     * Id of the group shown; it is copied from groupDto in initWidget and passed as "gid" to the
     * next screens and to the apply and check requests.
     */
    public long groupId;

    /**
     * Group read from the data messenger. When it is null, initWidget stops before any view is
     * filled. The click handler, the scroll listener and the leader rows all read it later.
     */
    public BibleStudyGroupDto groupDto;

    /**
     * Read from the "flag" entry. A value of 1 hides the join button and skips the state check.
     * Any other value, including 0 when the entry is missing, runs the check.
     */
    public int flag;

    public int joinState; //0未加入，1已加入，2申请中

    /**
     * Whether the header counts as shown. The scroll listener compares against it, so changedState
     * fires only when the state flips, not on every scroll event.
     */
    public boolean headVisible = true;

    /**
     * Views of the apply dialog, created in showApplyDialog. The click handler needs applyDialog
     * and commentEdit, so showApplyDialog must run before the join button is pressed.
     */
    public TextView postCommentView;
    public EditText commentEdit;
    public AlertDialog applyDialog;

    @Event({R.id.activity_back, R.id.btn_join, R.id.tv_member})
    private void onClick(View v) {
        // Returns at once when Tools.isButtonDubleClick500() reports true, so quick repeated taps
        // don't start two screens or two requests.
        if (Tools.isButtonDubleClick500()) return;
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.tv_member:
                dataM.putData("gid", groupId);
                startActivityClass(BibleStudyGroupHistoryThemeActivity.class);
                break;
            case R.id.btn_join:
                if (joinState == 0) { //未加入
                    // A group with opened == 1 gets the request straight away with an empty
                    // message; any other value needs a written message from the dialog.
                    if (groupDto.getOpened() == 1) {
                        applyToGroup("");
                    } else {
                        applyDialog.show();
                        // Focus and the soft keyboard are requested 100 ms after the dialog's show
                        // call, so the EditText is focused once the dialog is on screen.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                commentEdit.setFocusable(true);
                                commentEdit.setFocusableInTouchMode(true);
                                commentEdit.requestFocus();
                                InputMethodUtils.show(mContext, commentEdit);
                            }
                        }, 100);
                    }
                } else if (joinState == 1) {
                    // An existing member opens the group page. A pending request (joinState 2) has
                    // no branch here, so the tap does nothing.
                    MyApp.getDataMessenger().putData("gid", groupId);
                    startActivityClass(BibleStudyGroupDesActivity.class);
                }
                break;
        }
    }

    /**
     * 申请加入
     */
    public final void applyToGroup(String comment) {
        // The nickname comes from the user info JSON kept by PersonPre, which is parsed into a
        // UserDto on each call.
        UserDto userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        // Sends the user id, token, group id, nickname and message. For open groups the message is
        // the empty string.
        UserHttpHelper.getInstace(this).postBibleStudyGroupApply(PersonPre.getUserID(), PersonPre.getUserToken(), groupId,
                userDto.getNickName(), comment, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // The progress display is switched off before the base onStarted runs, so
                        // this request starts without it.
                        super.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object message, CommonStringResponse res) {
                        // The reply is a string code: "0" means failure, "1" means the request
                        // waits for admin review (joinState becomes 2), and "2" means the user
                        // joined at once (joinState becomes 1). Any other value changes nothing.
                        String responseData = res.getData();
                        if ("0".equals(responseData)) {
                            DialogHelper.showConfirmDialog(BibleStudyGroupIntroduceActivity.this.mContext, "加入失败", "关闭");
                        }
                        if ("1".equals(responseData)) {
                            DialogHelper.showConfirmDialog(BibleStudyGroupIntroduceActivity.this.mContext, "请求发送成功，等待管理员审核", "关闭");
                            joinState = 2;
                            joinButton.setText("审核中");
                        }
                        if ("2".equals(responseData)) {
                            joinState = 1;
                            joinButton.setText("进入读经组");
                            // The dialog offers to enter the group now; its negative button only
                            // closes it.
                            DialogHelper.showEasyDialog(BibleStudyGroupIntroduceActivity.this.mContext, "加入读经组成功", "进入该读经组", "关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyApp.getDataMessenger().putData("gid", groupId);
                                    startActivityClass(BibleStudyGroupDesActivity.class);

                                    // The page is finished 1000 ms after the group page is
                                    // started, so the user lands in the group and this screen
                                    // leaves the back stack.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 1000);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, false);
                        }
                    }
                });
    }

    /**
     * Asks the server for the user's join state and stores the returned int in joinState. Values
     * 0, 1 and 2 show the join button with a matching label. Any other value is stored but leaves
     * the button as the layout has it. This runs only when flag is not 1.
     */
    public final void checkJoinState(long groupId) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupCheck(PersonPre.getUserID(), PersonPre.getUserToken(),
                groupId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        super.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object message, CommonResponse res) {
                        int data = res.getData();
                        joinState = data;
                        switch (data) {
                            case 0:
                                joinButton.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                joinButton.setVisibility(View.VISIBLE);
                                joinButton.setText("进入读经组");
                                break;
                            case 2:
                                joinButton.setVisibility(View.VISIBLE);
                                joinButton.setText("审核中");
                                break;
                        }

                    }
                });
    }

    public final void showApplyDialog() {
        // Builds the apply dialog once per initWidget call but doesn't show it; the join button's
        // handler shows it.
        applyDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        // 设置位置
        applyDialog.getWindow().setGravity(Gravity.BOTTOM);
        // 设置大小
        WindowManager.LayoutParams lp = applyDialog.getWindow().getAttributes();
        // The width is set to the full screen width from xUtils DensityUtil and the gravity to
        // bottom, so the dialog sits as a sheet across the bottom.
        lp.width = DensityUtil.getScreenWidth();
        applyDialog.getWindow().setAttributes(lp);
        //填充视图
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_group_apply, null);
        // Skin attributes are applied to the inflated view, since it is created outside the
        // activity's own layout.
        SkinManager.getInstance().injectSkin(popView);
        commentEdit = (EditText) popView.findViewById(R.id.write_comment);
        postCommentView = (TextView) popView.findViewById(R.id.post_comment);

        View close = popView.findViewById(R.id.img_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyDialog.dismiss();
            }
        });

        commentEdit.setHint("请输入2-255字申请内容");
        postCommentView.setText("提交");
        commentEdit.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit label takes the accent color as soon as there is any text and the
                // gray color when the field is empty. Each color has a dark or light variant
                // chosen by PersonPre.getDark().
                if (!TextUtils.isEmpty(s)) {
                    postCommentView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    postCommentView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });

        postCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentEdit.getText().toString();
                // Only text of at least two characters is sent; shorter input leaves the dialog
                // open and sends nothing. For example "a" is ignored, while "ab" calls
                // applyToGroup and closes the dialog.
                if (!TextUtils.isEmpty(comment) && comment.length() >= 2) {
                    applyToGroup(comment);
                    applyDialog.dismiss();
                }
            }
        });


        applyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The keyboard is hidden 100 ms after any dismiss, whether by close, submit or
                // back.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(mContext);
                    }
                }, 100);
            }
        });
        applyDialog.setView(popView);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The group and the flag are passed in through the data messenger. onRestoreInstanceState
        // refills these same keys before calling this again.
        this.groupDto = (BibleStudyGroupDto) dataM.getData("BibleStudyGroupDto");
        if (groupDto == null) {
            return;
        }
        try {
            // The stored value is cast to int. A missing or non-Integer entry throws, is caught
            // and logged, and flag keeps its current value.
            flag = (int) dataM.getData("flag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        long gid = groupDto.getGid();
        this.groupId = gid;
        if (flag == 1) {
            joinButton.setVisibility(View.GONE);
        } else {
            checkJoinState(gid);
        }

        // Stores -1 through PersonPre.saveGroupLeaders each time the page is set up.
        PersonPre.saveGroupLeaders(-1);

        joinButton.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.read_main_dark : R.color.read_main_red));

        // One white drawable is reused for the title bar; only its alpha changes while scrolling.
        ColorDrawable drawable = new ColorDrawable(Color.WHITE);
        //视图滑动监听，设置shading
        PullScrollView.ScrollStateListener listener = new PullScrollView.ScrollStateListener() {
            @Override
            public void changedState(boolean titleVisible) {
                if (titleVisible) {
                    titleText.setText("");
                } else {
                    titleText.setText(groupDto.getTitle());
                }
            }

            @Override
            public void scrollState(float alphaState) {
                // alphaState is mapped to 0–255: 1 gives 255 (opaque white) and 0 gives 0
                // (transparent).
                drawable.setAlpha((int) (alphaState * 255));
                titleLayout.setBackground(drawable);
            }
        };

        /*滑动监听*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The listener is attached only on API 23 and above, where View.OnScrollChangeListener
            // exists. Below that, the title bar doesn't react to scrolling.
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // headHeight is only logged; the switch uses a fixed 100 px threshold.
                    int headHeight = titleLayout.getMeasuredHeight() / 2;
                    Logger.d("test", "t:" + scrollY);
                    Logger.d("test", "headView_height:" + headHeight);
                    float alphaState = 0;
                    // The alpha is either 0 or 1, not a fade: scrollY 100 gives 0 and scrollY 101
                    // gives 1.
                    if (scrollY <= 100) {
                        alphaState = 0;
                    } else {
                        alphaState = 1;

                    }
                    listener.scrollState(alphaState);
                    // At alpha 1 the bar is opaque and changedState(false) puts the group title in
                    // it. Back at alpha 0, changedState(true) clears it. headVisible limits each
                    // call to the moment of change.
                    if (alphaState > 0.5) {
                        if (headVisible) {
                            listener.changedState(false);
                        }
                        headVisible = false;
                    } else {
                        if (!headVisible) {
                            listener.changedState(true);
                        }
                        headVisible = true;
                    }
                }
            });
        }

        int errorImg = PersonPre.getDark() ? R.mipmap.check_cover_default : R.mipmap.check_img_default;

        // The dialog must exist before the join button can be pressed, since the click handler
        // shows it and focuses commentEdit.
        showApplyDialog();

        // Loads the group icon with 5 as the corner value, and uses the same dark or light default
        // image for both the placeholder and the error slots.
        GlideHelper.showCornerImg(groupDto.getIcon(), 5, headImage, errorImg, errorImg);

        //模糊图
        int defaultImg = PersonPre.getDark() ? R.mipmap.blurry_bg_dark : R.mipmap.blurry_bg_light;

        // The same icon is loaded with a blur of radius 55 as the header background. defaultImg is
        // shown while loading, on error, and when the icon is null.
        Glide.with(this).load(groupDto.getIcon())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(55)).error(defaultImg).placeholder(defaultImg).fallback(defaultImg))
                .into(headBgImage);

        nameText.setText(groupDto.getTitle());

        long userCount = groupDto.getUserCount();
        introduceText.setText(userCount + "人已参加");

        String theme = getString(R.string.check_in_theme);
        // The topic count follows the check-in theme string after a " | " separator.
        memberText.setText(" | " + theme + groupDto.getTopicCount());

        String country = groupDto.getCountry();
        String province = groupDto.getProvince();
        String city = groupDto.getCity();

        // The location is shown only when both country and province are set; the city is added if
        // present. For example, country A, province B and city C give "A-B-C". Country A without a
        // province leaves the text view unchanged.
        String location = "";
        if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(province)) {
            location = country + "-" + province;  //必须有国家和省

            if (!TextUtils.isEmpty(city)) {
                location += "-" + city;
            }
        }
        if (!TextUtils.isEmpty(location)) {
            locationText.setText(location);
        }

        bodyText.setText(groupDto.getSummary());

        Tools.initTitleColor(this, bodyText);

        List<LeadersDto> leaders = groupDto.getLeaders();
        List<LeadersDto> teacherList = new ArrayList();
        // Only leaders with roles == 2 are listed.
        for (LeadersDto leadersDto : leaders) {
            if (leadersDto.getRoles() == 2) {
                teacherList.add(leadersDto);
            }
        }
        leadersRecycler.setAdapter(new CommonRecyclerAdapter<LeadersDto>(this, teacherList, R.layout.item_bible_introduce_leader) {
            @Override
            public void convert(ViewHolder holder, LeadersDto leadersDto, int position) {

                // The avatar comes from NumSetUtils.getUserIcon with the leader's user id.
                GlideHelper.showCircleUserAvatar(mContext, NumSetUtils.getUserIcon(leadersDto.getUserId()),
                        (ImageView) holder.getView(R.id.person_avatar));

                holder.setText(R.id.tv_user_name, leadersDto.getNickname());

                // The second line of every leader row shows the group's ctime, formatted by
                // DateStampUtils.
                holder.setText(R.id.tv_user_message, DateStampUtils.formatUnixTime1(groupDto.getCtime()));

                // 夜间模式
                holder.setTextColor2(R.id.tv_user_name, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                holder.setTextColor2(R.id.tv_user_message, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));

            }
        });
        leadersRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The group comes back from the JSON that onSaveInstanceState saved through PersonPre, not
        // from the Bundle.
        String BibleGroupDto = PersonPre.getBibleStudyGroupDto();
        BibleStudyGroupDto dto = new Gson().fromJson(BibleGroupDto, BibleStudyGroupDto.class);
        dataM.putData("BibleStudyGroupDto", dto);
        dataM.putData("flag", savedInstanceState.getSerializable("flag"));
        // initWidget runs again with the restored entries. This also builds a new apply dialog and
        // repeats the join-state check.
        initWidget(savedInstanceState);//必须重新刷新界面
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // groupDto is written as JSON through PersonPre and flag as a Serializable in the Bundle,
        // which is what onRestoreInstanceState reads.
        PersonPre.saveBibleStudyGroupDto(new Gson().toJson(groupDto));
        outState.putSerializable("flag", flag);
    }
}
