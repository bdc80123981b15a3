/*
 * Shows one Bible study group: its header (cover, name, member count, announcement, rank avatars,
 * today's topics and a role-dependent menu) above a paged list of members' check-in ideas. Each
 * onResume calls refreshIn, which first fetches the group. When the group arrives it starts the
 * rank request, the first page of ideas and the today-topic request. Only when the topics arrive
 * is the header filled in by bindGroupInfo. The user's role, found from the group's leaders, is
 * saved in PersonPre and read back by isAdmin and setTodayTopics. Other screens get their inputs
 * through dataM before they are started. A single bottom comment box is shared by the idea rows:
 * showEditDialog installs the callback that the send button invokes.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.blurTrans.BlurTransformation;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.DesIdeasAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupDesMenuDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupIdeasCommentDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.DialogChangeName;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.GroupReportDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.OnDialogItemClickListener;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpCallBackList;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.ImageFilterView;
import com.calmenia.biblevip.view.PullScrollView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.dto.BibleStudyGroupRankDto;
import com.calmenia.httplib.dto.BibleStudyGroupTodayTopicDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.BibleStudyGroupRankResponse;
import com.calmenia.httplib.resp.BibleStudyMemberResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is also the idea list's callback target (avatar, title, delete, like, comment,
 * reply and edit box) and the swipe-refresh listener, so every row action comes back through the
 * methods below.
 */
@ContentView(R.layout.activity_bible_study_group_des)
public class BibleStudyGroupDesActivity extends BaseBibleActivity implements DesIdeasAdapter.DesIdeasClickListener, SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.activity_back)
    public ImageFilterView backButton;//返回
    public ImageView headBgImage,headImage;
    public TextView nameText;
    public TextView introduceText,memberText,waitCountText,announcementText,rankingText;
    public LinearLayout memberLayout;
    /**
     * Horizontal row of leader menu entries, filled and shown by bindGroupInfo only when the
     * current user has a nonzero role.
     */
    public RecyclerView muneRecycler;
    /**
     * Shows one avatar per rank entry; loadRanks replaces its whole content on each reload.
     */
    public CommonRecyclerAdapter rankAdapter;
    public RecyclerView ranksRecycler;
    public RecyclerView topicRecycler;
    public TextView noThemeText,addThemeText,historyThemeText;
    @ViewInject(R.id.view_title)
    public LinearLayout titleLayout;//标题布局
    @ViewInject(R.id.tv_title)
    public TextView titleText;//标题
    @ViewInject(R.id.title_line)
    public View titleLine;
    @ViewInject(R.id.igm_share)
    public ImageView shareIcon;
    @ViewInject(R.id.tv_share)
    public TextView shareText;
    @ViewInject(R.id.igm_set)
    public ImageView setIcon;
    @ViewInject(R.id.tv_set)
    public TextView setText;
    @ViewInject(R.id.igm_calendar)
    public ImageView calendarIcon;
    @ViewInject(R.id.tv_calendar)
    public TextView calendarText;
    @ViewInject(R.id.tv_apply)
    public TextView applyText;//申请打卡
    @ViewInject(R.id.nested)
    public NestedScrollView nestedScroll;
    @ViewInject(R.id.recycler_ideas)
    public LRecyclerView ideasRecycler;
    @ViewInject(R.id.main_refresh)
    public SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.layout_main)
    public FrameLayout rootLayout;//根部

    /**
     * Local Bible data source, used for hasReadingSum and to build verseCounts from the current
     * reading Bible.
     */
    public BibleReadDao readDao;
    /**
     * Taken from dataM "gid" in initWidget or from saved state; 0 means no group is known, and
     * onResume then loads nothing.
     */
    public long groupId;
    /**
     * Stays null until the first refreshIn response; the menu handlers that need it skip their
     * action while it is null.
     */
    public BibleStudyGroupDto groupDto;
    public DesIdeasAdapter ideasAdapter;
    public LRecyclerViewAdapter lrAdapter;
    public View headerView;
    public TextView postCommentText;
    public EditText commentEdit;
    /**
     * Static, so it is shared by every instance of this screen; bindGroupInfo overwrites it with
     * the leaders of the group last bound, and isLeader searches it.
     */
    public static List<LeadersDto> leaders;
    /**
     * Both like icons are chosen once in initWidget from the dark-mode flag at that moment.
     */
    public Drawable likeSelectedDrawable,likeDrawable;
    /**
     * Set while a swipe refresh is running so repeated pulls within the 2000 ms window do not
     * start more reloads.
     */
    public boolean refreshing=false;
    /**
     * Latest today-topic list; bindGroupInfo uses null versus empty to decide on the no-theme
     * hint, and tv_apply hands it to the apply screen.
     */
    public List<BibleStudyGroupTodayTopicDto> todayTopics;
    public AlertDialog commentDialog;//评论窗口
    /**
     * Receives the text of the shared comment box; showEditDialog sets it and the dismiss handler
     * clears it 100 ms after the box closes.
     */
    public DialogEditListener editListener;
    public View line1,muneLine;
    public RelativeLayout ideasLayout;
    public LinearLayout bodyLayout,bibleLayout,mainLayout;

    /**
     * Callback that a row supplies to showEditDialog so that the submitted comment or reply text
     * reaches the caller that opened the box.
     */
    public interface DialogEditListener{
        void onEditSubmit(String content);
    }

    /**
     * The group id is read first because the code below, getMyNickInfo and the later onResume
     * reload all depend on it. The list adapter is set before the header is added.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // If "gid" is missing or is not a Long, the cast throws and is only printed; groupId then
        // stays 0 and onResume skips loading.
        try {
            groupId=(long)dataM.getData("gid");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Clears the stored role so that a role left by another group cannot show admin controls
        // before bindGroupInfo works out the role for this group.
        PersonPre.saveGroupLeaders(0);
        readDao=new BibleReadDao();
        hasReadingSum = readDao.hasSum(PersonPre.getReadingBibleId());
        likeSelectedDrawable=ContextCompat.getDrawable(this,PersonPre.getDark()?R.drawable.idea_like_select_dark:R.drawable.idea_like_select_light);
        likeDrawable=ContextCompat.getDrawable(this,PersonPre.getDark()?R.drawable.idea_like_dark:R.drawable.idea_like_light);
        applyText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.read_main_dark : R.color.read_main_red));
        initVerseCounts();
        ideasAdapter=new DesIdeasAdapter(this,this);
        lrAdapter = new LRecyclerViewAdapter(ideasAdapter);
        ideasRecycler.setLayoutManager(new LinearLayoutManager(this));
        ideasRecycler.setAdapter(lrAdapter);
        ideasRecycler.setVisibility(View.GONE);
        ideasRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lrAdapter.addHeaderView(createHeaderView());
        // pageSize holds the size of the last page received, so a page shorter than 30 ends
        // paging: a 30-item page allows the next request, while a 12-item page makes the next pull
        // show "no more".
        ideasRecycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(pageSize<30){
                    ideasRecycler.setNoMore(true);
                }else{
                    loadCheckinIdeas();
                }
            }
        });
        // Pull-to-refresh belongs to the outer SwipeRefreshLayout, so the list's own pull refresh
        // is turned off and only its load-more footer is used.
        ideasRecycler.setPullRefreshEnabled(false);
        setScrollView();
        setupCommentDialog();
        // Runs only once, at creation, unlike the group data, which reloads on every resume.
        getMyNickInfo();

        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Index of the next idea to request; it grows by each page's size and goes back to 0 in
     * refreshIn.
     */
    public int pageOffset=0;
    /**
     * Used both as the requested page size and, after a response, as the count that page returned;
     * refreshIn puts it back to 30.
     */
    public int pageSize=30;
    /**
     * Remembers the title bar's last state so that changedState runs only when scrolling crosses
     * the threshold, not on every scroll event.
     */
    public boolean atTop=true;

    /**
     * Reloads each time the screen comes to the front, which includes the first start and every
     * return from the screens it opens, so their edits appear without extra handling.
     */
    @Override public void onResume() {
        super.onResume();
        if(groupId!=0){
            reload();
        }
    }

    /**
     * Expects the Long that onSaveInstanceState stored under "gid"; the cast unboxes it back into
     * the primitive field.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        groupId=( long)savedInstanceState.getSerializable("gid");
    }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        // groupId is boxed to a Long here, which is the type the restore cast expects.
        outState.putSerializable("gid",groupId);
    }

    /**
     * xUtils binds these view ids to this method; the header's own widgets get listeners in
     * createHeaderView instead.
     */
    @Event({R.id.activity_back, R.id.tv_apply, R.id.layout_set, R.id.layout_share, R.id.layout_calendar})
    private void onClick(View view){
        // Ignores a tap that Tools.isButtonDubleClick500() reports as a repeat, so fast double
        // taps do not open a screen twice.
        if(Tools.isButtonDubleClick500()){
            return;
        }
        switch (view.getId()){
            case R.id.layout_set:
                BibleStudyGroupDesMenuDialog menuDialog = new BibleStudyGroupDesMenuDialog(this);
                menuDialog.setOnDialogItemClickListener(menuListener);
                menuDialog.show();
                break;
            case R.id.layout_share:
                // The share screen receives groupDto as it is now, which is null if the group has
                // not loaded yet.
                dataM.putData("dto",groupDto);
                startActivityClass(BibleStudyGroupShareActivity.class);
                break;
            case R.id.layout_calendar:
                dataM.putData("gid",groupId);
                startActivityClass(BibleStudyGroupCalendarActivity.class);
                break;
            case R.id.tv_apply:
                dataM.putData("gid", groupId);
                // The apply screen receives todayTopics, which is null until the today-topic
                // request has returned once.
                dataM.putData("todayList", todayTopics);
                Intent intent = new Intent(mContext, BibleStudyGroupAppleIdeasActivity.class);
                startActivityForResult(intent, 2033);
                break;
            case R.id.activity_back:
                finish();
                break;
        }
    }

    /**
     * Positions 1 to 8 come from BibleStudyGroupDesMenuDialog. 1 edits group info, 2 manages
     * members, 3 opens statistics, 4 opens the calendar, 5 renames the user inside the group, 6
     * shares, 7 leaves the group and 8 reports it. Any other position does nothing.
     */
    public OnDialogItemClickListener menuListener=new OnDialogItemClickListener() {
        @Override
        public void onItemClick(int position) {
            switch (position){
                case 1:
                    // Actions that pass group data along do nothing until the first group response
                    // has arrived.
                    if(groupDto==null){
                        break;
                    }
                    dataM.putData("dto", groupDto);
                    Intent intent = new Intent(mContext, NewBibleStudyGroupActivity.class);
                    startActivityForResult(intent, 2036);
                    break;
                case 2:
                    if(groupDto==null){
                        break;
                    }
                    dataM.putData("gid",groupId);
                    dataM.putData("Leaders",groupDto.getLeaders());
                    dataM.putData("chooseTab", 0);
                    startActivityClass(BibleStudyGroupMemberActivity.class);
                    break;
                case 3:
                    if(groupDto==null){
                        break;
                    }
                    dataM.putData("dto",groupDto);
                    dataM.putData("Leaders",groupDto.getLeaders());
                    startActivityClass(BibleStudyGroupStatisticsActivity.class);
                    break;
                case 4:
                    dataM.putData("gid",groupId);
                    startActivityClass(BibleStudyGroupCalendarActivity.class);
                    break;
                case 5:
                    // The name from the dialog goes to changeNickname, which ignores empty input.
                    DialogChangeName dialog = new DialogChangeName(mContext, getString(R.string.my_title), new DialogChangeName.ChangeNameListener() {
                        @Override
                        public void onNameConfirmed(String text) {
                            changeNickname(text);
                        }
                    });
                    dialog.show();
                    break;
                case 6:
                    dataM.putData("dto",groupDto);
                    startActivityClass(BibleStudyGroupShareActivity.class);
                    break;
                case 7:
                    if(groupDto==null){
                        break;
                    }
                    // Asks for confirmation first. A user with role 2 in leaders cannot leave
                    // directly and is sent to showQuitDialog; everyone else, role 1 included,
                    // quits at once.
                    DialogHelper.showEasyDialog(mContext,"确定退出读经组吗?",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(isLeader(PersonPre.getUserID())) {
                                showQuitDialog();
                            }else{
                                quitGroup();
                            }
                        }
                    });
                    break;
                case 8:
                    // The report dialog passes its EditText as the clicked view, which is why v is
                    // cast before its text is read.
                    GroupReportDialog reportDialog = new GroupReportDialog(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditText editText=(EditText) v;
                            String content = editText.getText().toString();
                            reportGroup(content);
                        }
                    });
                    reportDialog.show();
                    break;
            }
        }
    };

    /**
     * Drives the swipe gesture. The spinner is hidden after a fixed 2000 ms, whether or not the
     * requests started by reload have finished.
     */
    @Override
    public void onRefresh() {
        if(refreshing){
            return;
        }
        refreshing=true;
        reload();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                refreshing=false;
            }
        },2000);
    }

    /**
     * Inflates the header only once and returns the cached view on later calls, so
     * onConfigurationChanged can re-add the same header with its state to a new wrapper adapter.
     */
    public final View createHeaderView(){
        if(headerView!=null){
            return headerView;
        }
        headerView = LayoutInflater.from(this).inflate(R.layout.item_bible_study_des_heard, null);
        // Applies the current skin to the freshly inflated header's tagged views before any of
        // them are looked up.
        SkinManager.getInstance().injectSkin(headerView);
        headBgImage = (ImageView) headerView.findViewById(R.id.img_head_bg);//头像背景图
        headImage= (ImageView) headerView.findViewById(R.id.img_head);
        nameText = (TextView) headerView.findViewById(R.id.tv_name);//组名
        introduceText =(TextView)headerView.findViewById(R.id.tv_introduce);//简要介绍
        noThemeText =(TextView)headerView.findViewById(R.id.tv_notheme);//无主题提示语
        ideasLayout = (RelativeLayout) headerView.findViewById(R.id.layout_ideas);
        bodyLayout = (LinearLayout) headerView.findViewById(R.id.layout_body);
        bibleLayout = (LinearLayout) headerView.findViewById(R.id.layout_bible);
        mainLayout = (LinearLayout) headerView.findViewById(R.id.layout_main);
        muneRecycler=(RecyclerView)headerView.findViewById(R.id.recycler_mune);
        muneLine = headerView.findViewById(R.id.line_mune);

        line1 = (View) headerView.findViewById(R.id.line1);
        Tools.initLineColo2(mContext,line1);
        Tools.initLineColo2(mContext,headerView.findViewById(R.id.line));

        // Opens the introduction screen with the current group and flag 1.
        introduceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataM.putData("BibleStudyGroupDto",groupDto);
                dataM.putData("flag",1);
                startActivityClass(BibleStudyGroupIntroduceActivity.class);
            }
        });
        memberLayout=(LinearLayout)headerView.findViewById(R.id.layout_member);//成员信息
        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//成员信息
                // A non-empty pending-count label means there are requests to review, so the
                // member screen opens on that tab; otherwise on the members tab.
                dataM.putData("chooseTab", TextUtils.isEmpty(waitCountText.getText()) ? 0 : 2);
                dataM.putData("gid",groupId);
                dataM.putData("Leaders",groupDto.getLeaders());
                startActivityClass(BibleStudyGroupMemberActivity.class);
            }
        });
        memberText =(TextView)headerView.findViewById(R.id.tv_member);//读经组人数
        waitCountText =(TextView)headerView.findViewById(R.id.tv_waitCount);//读经组等待审批数
        announcementText =(TextView)headerView.findViewById(R.id.tv_announcement);//公告
        announcementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataM.putData("dto",groupDto);
                Intent intent = new Intent(mContext, BibleStudyGroupAnnouncementActivity.class);
                startActivityForResult(intent,2036);
            }
        });
        ranksRecycler = (RecyclerView) headerView.findViewById(R.id.recycler_ranks);
        // Each rank row shows only the circular avatar whose URL NumSetUtils builds from the
        // entry's uid.
        rankAdapter = new CommonRecyclerAdapter<BibleStudyGroupRankDto>(this, R.layout.item_image) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, BibleStudyGroupRankDto bibleStudyGroupRankDto, int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.img_view);
                String url = NumSetUtils.getUserIcon(bibleStudyGroupRankDto.getUid());
                GlideHelper.showCircleUserAvatar(mContext, url, imageView);
            }
        };
        ranksRecycler.setAdapter(rankAdapter);
        ranksRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // The leaderboard always opens on its first tab.
        headerView.findViewById(R.id.layout_leaderboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataM.putData("gid", groupId);
                dataM.putData("chooseTab", 0);
                startActivityClass(BibleStudyGroupBoardActivity.class);
            }
        });
        historyThemeText=(TextView) headerView.findViewById(R.id.tv_history_theme);
        historyThemeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataM.putData("gid",groupId);
                startActivityClass(BibleStudyGroupHistoryThemeActivity.class);
            }
        });
        rankingText =(TextView)headerView.findViewById(R.id.tv_ranking);//排行榜
        // The label is also reset in bindGroupInfo, so both the empty header and the bound one
        // show it.
        rankingText.setText(getString(R.string.ranking)+":");
        topicRecycler = (RecyclerView) headerView.findViewById(R.id.recycler_topic);
        // Add-theme is visible only to users with a role; bindGroupInfo hides it for plain
        // members.
        addThemeText=(TextView) headerView.findViewById(R.id.tv_addTheme);
        addThemeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataM.putData("gid",groupId);
                Intent intent = new Intent(mContext, NewBibleStudyThemeActivity.class);
                startActivityForResult(intent,2034);
            }
        });
        return headerView;
    }
    /**
     * Whether the reading Bible selected in PersonPre has sum data, checked once in initWidget.
     */
    public boolean hasReadingSum;

    /**
     * One entry per chapter, in book order and then chapter order, holding that chapter's verse
     * count.
     */
    public List<Integer> verseCounts = new ArrayList<>();
    /**
     * The list is cleared first so that a second call rebuilds it instead of appending. Each
     * book's chapters field is a JSON array of CatalogVerseDto, and entries whose id is 0 are
     * skipped: entries with ids 1, 0 and 2 and verse counts 31, 5 and 25 add 31 and 25.
     */
    public final void initVerseCounts() {
        verseCounts.clear();
        List<CatalogBookDto> bookDtos = readDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < bookDtos.size(); i++) {
            CatalogBookDto bookDto = bookDtos.get(i);
            Gson gson = new Gson();
            CatalogVerseDto[] verses = gson.fromJson(bookDto.getChapters(), CatalogVerseDto[].class);
            for (int j = 0; j < verses.length; j++) {
                if (verses[j].getId() != 0) {
                    verseCounts.add(verses[j].getVerses());
                }
            }
        }
    }

    /**
     * Builds the one comment box that all idea rows share. It sits at the bottom, spans the full
     * screen width and keeps its content view for the life of the activity.
     */
    public final void setupCommentDialog(){
        commentDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();//底部弹出窗
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);//窗口显示位置
        WindowManager.LayoutParams layoutParams = commentDialog.getWindow().getAttributes();
        layoutParams.width= DensityUtil.getScreenWidth();//获取屏幕的宽度
        commentDialog.getWindow().setAttributes(layoutParams);
        View composeCommentView = LayoutInflater.from(this).inflate(R.layout.pop_comment_write,null);
        SkinManager.getInstance().injectSkin(composeCommentView);
        commentEdit =(EditText) composeCommentView.findViewById(R.id.write_comment);//评论内容
        postCommentText=(TextView)composeCommentView.findViewById(R.id.post_comment);//发送评论
        commentEdit.setHintTextColor(ContextCompat.getColor(this,PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
        // Only afterTextChanged is used: the send label shows the accent color while there is text
        // and gray when the box is empty.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!(TextUtils.isEmpty(editable))){//是否为空
                    postCommentText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.bible_color_dark:R.color.bible_color_red));
                }else {
                    postCommentText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
                }
            }
        });
        postCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint separates the two uses of the box: a hint equal to write_comment means
                // a new comment, anything else a reply, and each case has its own empty-text
                // message.
                if(commentEdit.getHint().toString().equals(getString(R.string.write_comment))){
                    if(TextUtils.isEmpty(commentEdit.getText())) {
                        showTipsText(getString(R.string.comment_word_empty));
                        return;
                    }
                }else{
                    if(TextUtils.isEmpty(commentEdit.getText())) {
                        showTipsText(getString(R.string.reply_empty));
                        return;
                    }
                }
                // Text is passed on only if a row set a listener; either way the box is cleared
                // and closed, so the next use starts empty.
                if(editListener!=null){
                    editListener.onEditSubmit(commentEdit.getText().toString());
                }
                commentEdit.setText("");//置为空
                commentDialog.dismiss();
            }
        });
        // The keyboard is hidden and the listener dropped 100 ms after the box closes rather than
        // at once.
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(mContext);
                        editListener=null;
                    }
                },100);

            }
        });
        commentDialog.setView(composeCommentView);
    }

    /**
     * Quietly fetches the user's member record in this group and stores its nickname in PersonPre
     * for other code to read.
     */
    public final void getMyNickInfo() {
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyMember(PersonPre.getUserID(), groupId, new BaseHttpCallBack<BibleStudyMemberResponse>(BibleStudyMemberResponse.class, getBaseContext()) {
            @Override
            public void onStarted() {
                // The progress flag is set before the base onStarted runs so this request uses the
                // quiet setting, as all requests in this screen do.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, BibleStudyMemberResponse data) {
                PersonPre.saveGroupNickname(data.getData().getNickname());
            }
        });
    }

    /**
     * Public entry point for reloading, used by onResume and onRefresh; all the work happens in
     * refreshIn.
     */
    public final void reload() {
        refreshIn();
    }

    /**
     * Chains the requests: ranks, the first idea page and today's topics start only after the
     * group arrives. bindGroupInfo waits for the topics because it reads both groupDto and
     * todayTopics. If the topic request never returns data, the header keeps its previous content.
     */
    public final void refreshIn() {
        HttpConnect connect = new HttpConnect(this, false);
        Request request = new UserRequestHelper().buildGetRequest(PersonPre.getUserID(),groupId);
        connect.enqueue(request, new HttpCallBackBean<BibleStudyGroupDto>(BibleStudyGroupDto.class) {
            @Override
            public void onDataReceived(String url, BibleStudyGroupDto dto) {
                groupDto=dto;
                loadRanks();
                // Paging is reset before loadCheckinIdeas so that its pageOffset == 0 branch
                // clears the old items instead of appending after them.
                pageOffset=0;
                pageSize=30;
                // Load-more is switched back on here because deleteIdeas turns it off after a
                // removal.
                ideasRecycler.setLoadMoreEnabled(true);
                loadCheckinIdeas();
                UserRequestHelper userRequestHelper = new UserRequestHelper();
                long nowDay = Tools.getNoeEpochDay();
                Request requestToday = userRequestHelper.buildTodayTopicRequest(PersonPre.getUserID(), PersonPre.getUserToken(), groupId,nowDay);
                connect.enqueue(requestToday, new HttpCallBackList<BibleStudyGroupTodayTopicDto>(BibleStudyGroupTodayTopicDto.class) {
                    @Override
                    public void onDataReceived(String string, List<BibleStudyGroupTodayTopicDto> data) {
                        // A null topic list becomes empty so the adapter's size call and the
                        // isEmpty checks in bindGroupInfo work.
                        if(data==null){
                            data=new ArrayList<>();
                        }
                        setTodayTopics(data);
                        bindGroupInfo();
                    }
                });
            }
        });
    }

    /**
     * A new adapter is built on every call, wrapping the list itself. The hint is hidden here only
     * for a user with role 0 who has topics; bindGroupInfo, which runs next, sets the final
     * visibility.
     */
    public final void setTodayTopics(List<BibleStudyGroupTodayTopicDto> data) {
        if(PersonPre.getGroupLeaders()==0&&data!=null&&!data.isEmpty()){
            noThemeText.setVisibility(View.GONE);
        }
        todayTopics=data;
        TodayTopicAdapter adapter = new TodayTopicAdapter(data);
        topicRecycler.setAdapter(adapter);
        topicRecycler.setLayoutManager(new LinearLayoutManager(mContext));
    }

    /**
     * Requests pageSize ideas starting at pageOffset. Example: the first call uses 0 and 30; a
     * full page sets pageSize 30 and pageOffset 30; a next page of 7 sets pageSize 7 and
     * pageOffset 37, and the following load-more sees 7 < 30 and stops.
     */
    public final void loadCheckinIdeas() {
        UserHttpHelper.getInstace(this).getBibleStudyGroupCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), groupId, pageOffset, pageSize,
                new BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse>(BibleStudyGroupCheckinIdeasResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object object, BibleStudyGroupCheckinIdeasResponse data) {
                        // An offset of 0 means this is the first page of a reload, so the existing
                        // items are replaced rather than added to.
                        if (pageOffset == 0) {
                            ideasAdapter.clear();
                        }
                        if (data.getData() != null) {
                            ideasRecycler.setVisibility(View.VISIBLE);
                            ideasAdapter.addAllItems(data.getData());
                            pageSize = data.getData().size();
                            pageOffset += pageSize;
                        } else {
                            // A response without a data list counts as an empty page, so the next
                            // load-more attempt shows "no more".
                            pageSize = 0;
                        }
                        lrAdapter.notifyDataSetChanged();
                        // Ends the list's loading-footer state so a later load-more can fire
                        // again.
                        ideasRecycler.refreshComplete(0);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        pageSize=0;
                        lrAdapter.notifyDataSetChanged();
                        ideasRecycler.refreshComplete(0);
                    }

                    @Override
                    public void onResultError(String message) {
                        super.onResultError(message);
                        pageSize=0;
                        lrAdapter.notifyDataSetChanged();
                        ideasRecycler.refreshComplete(0);
                    }
                });
    }

    /**
     * True only when userId matches a leaders entry with role 2; role 1 does not count. Reads the
     * static leaders list set by bindGroupInfo.
     */
    public boolean isLeader(String userId){
        for (LeadersDto dto:leaders) {
            if(userId.equals(dto.getUserId())&&dto.getRoles()==2){
                return true;
            }
        }
        return false;
    }

    /**
     * Lists today's topics. Each row shows the check-in state, the title, the passages and the
     * check-in and idea counts, and a tap opens that topic's page.
     */
    public class TodayTopicAdapter extends RecyclerView.Adapter{
        public LayoutInflater inflater;
        public List<BibleStudyGroupTodayTopicDto> topics;
        public StudyThemeUtils utils;
        public TodayTopicAdapter(List<BibleStudyGroupTodayTopicDto> topics) {
            inflater = LayoutInflater.from(mContext);
            this.topics=topics;
            utils = new StudyThemeUtils();
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final BibleStudyGroupTodayTopicDto todayTopicDto = topics.get(position);
            // A check-in value of 0 shows the draw-card label in the theme accent. Colors and
            // backgrounds are looked up by name from the stored style color unless dark mode is
            // on.
            if(todayTopicDto.getCheckin()==0){//未打卡
                ((ViewHolder)holder).cardText.setText(getString(R.string.draw_card));
                ((ViewHolder)holder).cardText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.bible_color_dark:UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
                ((ViewHolder)holder).cardText.setBackgroundResource(PersonPre.getDark()?R.drawable.circle_button_empty_dark: UIUtils.getResId(mContext,"circle_button_empty_"+PersonPre.getStyleColor()));

            }else{
                ((ViewHolder)holder).cardText.setText(getString(R.string.already_card));
            }
            String title = todayTopicDto.getTitle();
            List<PlanItemDto> list = new ArrayList<>();
            // bibles is JSON that may be an array of plan items or a single object; if parsing as
            // a list throws, it is parsed again as one item.
            String bibles = todayTopicDto.getBibles();
            try {
                Gson gson_bible = new Gson();
                Type type_bible=new TypeToken<List<PlanItemDto>>(){}.getType();
                list = gson_bible.fromJson(bibles, type_bible);
            }catch (Exception e){
                e.printStackTrace();
                PlanItemDto dto = new Gson().fromJson(bibles, PlanItemDto.class);
                list.add(dto);
            }
            // One StudyThemeUtils instance serves all rows, so its list is reset and refilled on
            // each bind before the passage text is built.
            utils.initQcList();
            utils.setPlanItemList(list);
            String planS = Tools.getBiblePlan(mContext, utils.getIosPlanList());
            String ccount = todayTopicDto.getCcount() + "";
            String icount = todayTopicDto.getIcount() + "";
            if (TextUtils.isEmpty(title)) {
                ((ViewHolder)holder).titleText.setVisibility(View.GONE);
            } else {
                ((ViewHolder)holder).titleText.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).titleText.setText(title);
            }
            ((ViewHolder)holder).biblesText.setText(getString(R.string.punch_in_scripture) + ":" + planS);
            ((ViewHolder)holder).ccountText.setText(ccount);
            ((ViewHolder)holder).icountText.setText(icount);
            // Opens the topic page with request code 2040, passing flag as the string "1", the
            // group, the topic id and its day.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataM.putData("flag","1");
                    dataM.putData("gid",groupId);
                    dataM.putData("tid", todayTopicDto.getTid());
                    dataM.putData("topicDay", todayTopicDto.getTopicDay());
                    Intent intent = new Intent(mContext, BibleStudyGroupTodayActivity.class);
                    startActivityForResult(intent,2040);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = inflater.inflate(R.layout.item_today_top, viewGroup, false);
            return new ViewHolder(view);
        }

        /**
         * Fields are injected by xUtils, and the theme colors are applied once when the holder is
         * created, not on each bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.tv_title)
            public TextView titleText;//标题
            @ViewInject(R.id.tv_bibles)
            public TextView biblesText;//打卡圣经
            @ViewInject(R.id.tv_ccount)
            public TextView ccountText;//打卡人数
            @ViewInject(R.id.tv_icount)
            public TextView icountText;//心得数量
            @ViewInject(R.id.layout_body)
            public CardView cardLayout;
            @ViewInject(R.id.card_text)
            public TextView cardText;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
                cardLayout.setCardBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.bible_today_top_color_dark:R.color.bible_today_top_color_light));
                titleText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
                biblesText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
            }
        }
    }


    /**
     * Fetches ranks from index 0 for the current day value from Tools.getNoeEpochDay() and
     * replaces the rank avatars with the result.
     */
    public final void loadRanks() {
        long nowDay = Tools.getNoeEpochDay();
        UserHttpHelper.getInstace(this).getBibleStudyGroupRanks(groupId, 0, nowDay, new BaseHttpCallBack<BibleStudyGroupRankResponse>(BibleStudyGroupRankResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, BibleStudyGroupRankResponse data) {
                List<BibleStudyGroupRankDto> datas = data.getData();
                rankAdapter.cleanData();
                rankAdapter.addData(datas);
            }
        });
    }

    /**
     * Fills the header from groupDto, which must already be set. The role is 0, or 1 or 2 when the
     * current user's leaders entry has that value; if several entries match, the last one decides.
     * The role then controls the menu, add-theme, pending count and hint.
     */
    public final void bindGroupInfo() {
        // Shows the group icon with a corner radius of 5; both placeholders swap with dark mode.
        GlideHelper.showCornerImg(groupDto.getIcon(), 5, headImage, PersonPre.getDark()?R.mipmap.check_cover_default:R.mipmap.check_img_default, !PersonPre.getDark()?R.mipmap.check_img_default:R.mipmap.check_cover_default);
        // Without an icon a default background is used; otherwise the same icon is blurred with
        // radius 55 and shown behind the header.
        if (TextUtils.isEmpty(groupDto.getIcon())) {
            Glide.with(this).load(PersonPre.getDark()?R.mipmap.blurry_bg_dark:R.mipmap.blurry_bg_light).into(headBgImage);
        } else {
            Glide.with(this).load(groupDto.getIcon()).apply(RequestOptions.bitmapTransform(new BlurTransformation(55))).into(headBgImage);
        }
        memberLayout.setVisibility(View.VISIBLE);
        nameText.setText(groupDto.getTitle());
        Tools.initTitleColor(mContext,nameText);
        String introduceStr=getString(R.string.introduce);
        introduceText.setText(introduceStr);
        String memberStr = getString(R.string.member, groupDto.getUserCount());
        memberText.setText( " | "+memberStr);
        rankingText.setText(getString(R.string.ranking)+":");
        leaders=groupDto.getLeaders();
        long waitCount=groupDto.getWaitCount();
        int isLeader=0;
        for (LeadersDto dto:leaders) {
            String uid = dto.getUserId();
            if(PersonPre.getUserID().equals(uid)){
                if(dto.getRoles()==1){
                    isLeader=1;
                }
                if(dto.getRoles()==2){
                    isLeader=2;
                }
            }
        }
        // Only users with a role see the pending count. Its text being empty or not also decides
        // which tab the member layout click opens.
        if(waitCount>0){
            if(isLeader!=0){
                String pendLong = getString(R.string.pending_review);
                waitCountText.setText(" ("+pendLong+groupDto.getWaitCount()+")");
            }
        }else{
            waitCountText.setText("");
        }
        if(isLeader!=0) {
            String statist=getString(R.string.topic_management);
            historyThemeText.setText(statist);
        }

        // Stores the role for isAdmin and setTodayTopics, then refreshes the idea rows so each one
        // asks isAdmin again.
        PersonPre.saveGroupLeaders(isLeader);
        if(ideasAdapter!=null) {
            ideasAdapter.notifyDataSetChanged();
        }
        // An empty notice shows a fixed no-announcement text. A longer notice is cut to 12
        // characters plus "...": a 20-character notice shows its first 12 characters and then the
        // ellipsis.
        if(TextUtils.isEmpty(groupDto.getNotice())){
            announcementText.setText("暂无公告");
        }else {
            String notice = groupDto.getNotice();
            if(notice.length()>12){
                notice=notice.substring(0,12)+"...";
            }
            String announcementStr = getString(R.string.announcement);
            announcementText.setText(announcementStr+": "+notice);
        }
        // A plain member never sees the add-theme entry or the menu row. The no-theme hint appears
        // only when the topic list has loaded and is empty.
        if(isLeader==0){
            addThemeText.setVisibility(View.GONE);
            if(todayTopics!=null&&todayTopics.isEmpty()) {
                noThemeText.setVisibility(View.VISIBLE);
            }else{
                noThemeText.setVisibility(View.GONE);
            }
            muneRecycler.setVisibility(View.GONE);
            muneLine.setVisibility(View.GONE);
        }else{
            addThemeText.setVisibility(View.VISIBLE);
            noThemeText.setVisibility(View.GONE);
            muneRecycler.setVisibility(View.VISIBLE);
            muneLine.setVisibility(View.VISIBLE);
            // Role 1 gets three menu entries (members, statistics, invite); role 2 also gets
            // modify-information first, four in all.
            List<String> data = new ArrayList<>();
            if(isLeader!=1){
                data.add(getString(R.string.modify_information));
            }
            data.add(getString(R.string.member_management));
            data.add(getString(R.string.statistics));
            data.add(getString(R.string.invite_join));
            muneRecycler.setAdapter(new BibleStudyGroupDesMenuAdapter(BibleStudyGroupDesActivity.this, BibleStudyGroupDesActivity.this, data, R.layout.item_desc_mune));
            muneRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        }
        // The notice pops up when the server's notice time differs from the one stored for this
        // group. The time is stored only when the user confirms, so the popup returns on each
        // reload until then.
        long newnoticeTime=groupDto.getNoticeTime();
        long localNoticeTime=PersonPre.getGroupNoticeTime(groupId);
        final String notice = groupDto.getNotice();
        if(newnoticeTime!=localNoticeTime&&!TextUtils.isEmpty(notice)){
            DialogHelper.showTitleDialog(mContext, getString(R.string.new_notice),groupDto.getNotice(), getString(R.string.i_know_that), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PersonPre.saveGroupNoticeTime(groupId,newnoticeTime);
                }
            });
        }
    }

    /**
     * Deletes the group on the server and closes this screen when the response data is 1; any
     * other value leaves the screen open.
     */
    public final void disbandGroup() {
        UserHttpHelper.getInstace(this).postGropDelete(PersonPre.getUserID(),PersonPre.getUserToken(), groupId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, CommonResponse data) {
                if(data.getData()==1) {
                    finish();
                }
            }
        });
    }

    /**
     * Leaves the group on the server and closes the screen only when the response data is 1.
     */
    public final void quitGroup() {
        UserHttpHelper.getInstace(this).postGropQuit(PersonPre.getUserID(),PersonPre.getUserToken(), groupId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, CommonResponse data) {
                if(data.getData()==1) {
                    finish();
                }
            }
        });
    }

    /**
     * Sets the user's own display name in this group: the user id is passed both as the requester
     * and as the member to rename. On success the name is also saved locally.
     */
    public final void changeNickname(String nickname) {
        if(TextUtils.isEmpty(nickname))return;
        UserHttpHelper.getInstace(this).postMemberName(PersonPre.getUserID(), PersonPre.getUserToken(), groupId, PersonPre.getUserID(), nickname,0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, CommonResponse data) {
                if(data.getData()==1){
                    showTipsText(getString(R.string.edit_success));
                    PersonPre.saveGroupNickname(nickname);
                }
            }
        });
    }

    /**
     * The user id goes under the key "usreId", the exact key the information screen is handed
     * here.
     */
    @Override
    public void onAvatarClick(BibleStudyGroupCheckinIdeasDto ideasDto) {
        dataM.putData("usreId",ideasDto.getUserId());
        startActivityClass(BibleStudyGroupInformationActivity.class);
    }

    /**
     * Opens the same topic page as a topic row, with request code 2040 but without a topicDay.
     */
    @Override
    public void onTitleClick(BibleStudyGroupCheckinIdeasDto ideasDto) {
        dataM.putData("flag", "1");
        dataM.putData("gid", groupId);
        dataM.putData("tid", ideasDto.getTid());
        Intent intent = new Intent(mContext, BibleStudyGroupTodayActivity.class);
        startActivityForResult(intent, 2040);
    }

    /**
     * uid is not looked at: any nonzero stored role makes every row admin-capable, for example for
     * deletion.
     */
    @Override
    public boolean isAdmin(String uid) {
        if (PersonPre.getGroupLeaders() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Asks for confirmation before deleteIdeas runs with the row's cid and position.
     */
    @Override
    public void onDeleteClick(long cid, int position) {
        DialogHelper.showEasyDialog(mContext, "您确定要删除该数据吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteIdeas(cid, position);
            }
        });
    }

    /**
     * Tools.isLike is false while the like request is running; in this class it goes back to true
     * only on success and in onDestroy. On success the label shows the string the server returns.
     */
    @Override
    public void updateLike(TextView like, long cid, String isLike) {
        Tools.isLike = false;
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyGroupLikesCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, isLike, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getBaseContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, CommonStringResponse data) {
                like.setText(data.getData());
                Tools.isLike = true;
            }
        });
    }

    /**
     * Loads the idea's comments first and opens the comment sheet only after they arrive.
     */
    @Override
    public void onCommentClick(int position, BibleStudyGroupCheckinIdeasDto ideasDto,TextView commentText) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupIdeasComment(PersonPre.getUserID(), PersonPre.getUserToken(), ideasDto.getCid(),new BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse>(BibleStudyGroupIdeasCommentResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, BibleStudyGroupIdeasCommentResponse data) {
                List<BibleStudyGroupIdeasCommentDto> datas = data.getData();
                showCommentDialog(position, ideasDto, datas,commentText);
            }
        });
    }

    /**
     * The local commentDialog hides the field of the same name; this is the comment sheet, not the
     * bottom edit box. The sheet's load-comments listener goes to the reply listener so a
     * successful send can reload the sheet.
     */
    public final void showCommentDialog(final int position, final BibleStudyGroupCheckinIdeasDto ideasDto, List<BibleStudyGroupIdeasCommentDto> data,final TextView commentText) {//评论窗口
        final BibleStudyGroupIdeasCommentDialog commentDialog = new BibleStudyGroupIdeasCommentDialog(mContext, ideasDto, data);
        final View.OnClickListener listener = commentDialog.getLoadCommentsListener();
        commentDialog.setReplyClickListener(new BibleStudyGroupDesReplyListener(this, commentText, ideasDto, position, listener));
        commentDialog.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The sender's nickname comes from the user info JSON in PersonPre. Data 1 calls
     * listener.onClick(null) so the sheet reloads its comments; data 0 shows a comment-failed
     * toast.
     */
    @Override
    public void sendComment(int pos, BibleStudyGroupCheckinIdeasDto ideasDto, String nickname, String replyName, String uid, String replyUID, final View.OnClickListener listener) {
        UserDto userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        userDto.getNickName();
        UserHttpHelper.getInstace(this).getBibleStudyGroupReplyComment(PersonPre.getUserID(), PersonPre.getUserToken(), userDto.getNickName(), ideasDto.getCid(), nickname, replyName, uid, replyUID, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, CommonResponse data) {
                if(data.getData()==0){
                    Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                }
                if (data.getData() == 1) {
                    listener.onClick(null);
                }
            }
        });
    }

    /**
     * Deletes an idea. On data 1 the row with that cid is removed locally and load-more is turned
     * off until the next refreshIn; on data 0 the server's message is shown.
     */
    public final void deleteIdeas(long cid, int position) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupdeleteIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, position, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, CommonResponse data) {
                if(data.getData()==0){
                    Toast.makeText(mContext, data.getMsg(), Toast.LENGTH_SHORT).show();
                }
                if (data.getData() == 1) {
                    ideasAdapter.removeItem(cid);
                    lrAdapter.notifyDataSetChanged();//对移除的数据进行更新
                    ideasRecycler.setLoadMoreEnabled(false);
                }
            }
        });
    }

    /**
     * Final confirmation before disbanding, warning that topics, ideas and check-in records cannot
     * be recovered.
     */
    public final void showDisbandDialog(){
        DialogHelper.showEasyDialog(mContext, "确定解散读经组吗?解散后所有资料(包括主题、心得、打卡记录等)无法找回。", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                disbandGroup();
            }
        });
    }

    /**
     * Shown to a role-2 user trying to leave. With more than one member they can transfer the role
     * (request 2039) or disband; when they are the only member, disbanding is the only choice.
     */
    public final void showQuitDialog() {
        if(groupDto.getUserCount()>1) {
            DialogHelper.showDialog(mContext, "组长无法退出读经组，你可以选择 解散读经组或转移组长身份!", "转移身份", "解散", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataM.putData("gid", groupId);
                    dataM.putData("Leaders", groupDto.getLeaders());
                    Intent intent = new Intent(mContext, BibleStudyGroupMemberToglActivity.class);
                    startActivityForResult(intent, 2039);
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDisbandDialog();
                    dialog.dismiss();
                }
            });
        }else{
            DialogHelper.showEasyDialog(mContext, "组长无法退出读经组，你可以选择 解散读经组或转移组长身份!", "解散", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDisbandDialog();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Resets the shared like flag so a like request still running when the screen closes cannot
     * leave it false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Tools.isLike=true;

    }

    /**
     * Sends the report through the feedback endpoint. The text is "[举报：title(gid)]" followed by
     * what the user typed, for example "[举报：Morning(42)]spam". Device info is
     * "model/sdk/versionName", and the device UUID is used when no user id is stored.
     */
    public final void reportGroup(String content){
        String phoneName=android.os.Build.MODEL;  //手机型号
        String phoneVersion= android.os.Build.VERSION.SDK_INT+""; //手机版本
        String versionName = getPackageInfo().versionName; //版本号
        String networkInfo = phoneName+"/"+phoneVersion+"/"+versionName;
        String title="[举报："+groupDto.getTitle()+"("+groupDto.getGid()+")]";
        UserHttpHelper.getInstace(this).feedback(0,title+content,!TextUtils.isEmpty(PersonPre.getUserID())?PersonPre.getUserID():DeviceUuidFactory.getInstance(this).getDeviceUuid().toString(),null,networkInfo, "", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object object, CommonResponse data) {
                if(data.getData()==1){
                    showTipsId(R.string.report_success);
                }else{
                    showTipsId(R.string.report_failed);
                }
            }
        });
    }

    /**
     * The title bar has two states, switched at a scroll position of 100; there is no gradual
     * fade. The listener is only installed on API 23 and above, so older devices keep the top
     * state.
     */
    public final void setScrollView() {
        ColorDrawable colorDrawable = new ColorDrawable(-1);//白色
        ColorDrawable colorDrawableDark = new ColorDrawable(ContextCompat.getColor(this,R.color.main_text_light));//黑色
        PullScrollView.ScrollStateListener scrollListener = new PullScrollView.ScrollStateListener() {
            @Override
            public void scrollState(float offset) {
                // The non-short-circuit | evaluates both flags, and either dark setting picks the
                // dark bar color.
                if (PersonPre.getSystemDark()|PersonPre.getDark()) {
                    // offset is only 0 or 1, so the bar is either fully transparent (alpha 0) or
                    // opaque (alpha 255).
                    colorDrawableDark.setAlpha((int) (offset * 255));
                    titleLayout.setBackground(colorDrawableDark);
                } else {
                    colorDrawable.setAlpha((int) (offset * 255));
                    titleLayout.setBackground(colorDrawable);
                }
            }

            @Override
            public void changedState(boolean isTop) {
                // Swipe refresh works only at the top. At the top the icons are white and their
                // skin tags are cleared; scrolled down they get light variants and
                // "skin:name:attr" tags, and injectSkin then restyles them for the current skin.
                refreshLayout.setEnabled(isTop);
                if(isTop){
                    backButton.setImageResource(R.drawable.idea_page_close_light);
                    backButton.setTag("");
                    titleText.setText("");
                    titleLine.setVisibility(View.GONE);
                    shareIcon.setImageResource(R.drawable.reading_share);
                    shareIcon.setTag("");
                    setIcon.setImageResource(R.drawable.voice_play_set_filter);
                    setIcon.setTag("");
                    shareText.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    shareText.setTag("");
                    setText.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    setText.setTag("");
                    calendarIcon.setImageResource(R.drawable.nav_calendar);
                    calendarIcon.setTag("");
                    calendarText.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    calendarText.setTag("");
                }else{
                    backButton.setImageResource(R.drawable.idea_page_close_dark);
                    backButton.setTag("skin:idea_page_close:src");
                    if(!TextUtils.isEmpty(groupDto.getTitle())){
                        titleText.setText(groupDto.getTitle());
                    }
                    titleLine.setVisibility(View.VISIBLE);
                    shareIcon.setImageResource(R.drawable.reading_share_light);
                    shareIcon.setTag("skin:reading_share:src");
                    shareText.setTextColor(ContextCompat.getColor(mContext,R.color.main_text_light));
                    shareText.setTag("skin:text_color_not:textColor");
                    setIcon.setImageResource(R.drawable.voice_play_set_light);
                    setIcon.setTag("skin:voice_play_set:src");
                    setText.setTextColor(ContextCompat.getColor(mContext,R.color.main_text_light));
                    setText.setTag("skin:text_color_not:textColor");
                    calendarIcon.setImageResource(R.drawable.nav_calendar_light);
                    calendarIcon.setTag("skin:nav_calendar_dark:src");
                    calendarText.setTextColor(ContextCompat.getColor(mContext,R.color.main_text_light));
                    calendarText.setTag("skin:text_color_not:textColor");
                    SkinManager.getInstance().injectSkin(titleLayout);
                }
            }
        };
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            nestedScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // headViewHeight and the scroll value are only logged; the decision uses the
                    // fixed 100 threshold.
                    int headViewHeight = titleLayout.getMeasuredHeight()/2;
                    Logger.d("test","t:"+scrollY);
                    Logger.d("test","headView_height:"+headViewHeight);
                    float offset = 0;
                    // Example: scrollY 80 gives offset 0 (top state) and scrollY 150 gives offset
                    // 1 (scrolled state).
                    if (scrollY <= 100) {
                        offset = 0.0f;
                    } else {
                        offset = 1.0f;
                    }
                    scrollListener.scrollState(offset);
                    // changedState runs only when atTop flips, so the icons are not reset on every
                    // scroll event.
                    if (offset > 0.5) {
                        if(atTop) {
                            scrollListener.changedState(false);
                        }
                        atTop=false;
                    } else {
                        if(!atTop) {
                            scrollListener.changedState(true);
                        }
                        atTop=true;
                    }
                }
            });
        }
    }

    /**
     * Opens the shared bottom box for a row. Focus and the keyboard are requested 100 ms after
     * show so that the dialog window exists first.
     */
    @Override
    public void showEditDialog(DialogEditListener listener){
        editListener=listener;
        commentDialog.show();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                InputMethodUtils.show(mContext,commentEdit);
            }
        },100);
    }

    /**
     * Android calls this only for configuration changes the activity handles itself. After 100 ms
     * the list gets a new wrapper around the same ideasAdapter, and the cached header is added
     * again.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lrAdapter = new LRecyclerViewAdapter(ideasAdapter);
                ideasRecycler.setAdapter(lrAdapter);
                lrAdapter.addHeaderView(createHeaderView());
            }
        },100);
    }

}
