/*
 * Shows one ranking list of a study group's check-ins inside a host board activity. initWidget
 * builds the row adapter, binds it to the RecyclerView and at once requests the ranks for groupId,
 * rankType and today's epoch day. The success callback hands the list to updateRankList, which
 * appends it or, when it is empty, shows a message and asks the host activity to switch to its
 * history tab. Each row shows avatar, name and a subtitle whose format depends on rankType.
 * Tapping a row stores the member id and opens the member information screen.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupBoardActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupInformationActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupRankDto;
import com.calmenia.httplib.resp.BibleStudyGroupRankResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_only_recycleview)
public class BibleStudyGroupBoardFragment extends BaseFragment {
    @ViewInject(R.id.start_page_select)
    public RecyclerView rankList;
    @ViewInject(R.id.layout_error)
    public LinearLayout errorLayout;
    @ViewInject(R.id.tv_error)
    public TextView errorText;
    public CommonRecyclerAdapter adapter;

    //群ID
    public long groupId=0L;
    /**
     * Selects both the request and the subtitle format: 2 shows accumulated check-ins and total
     * time, 1 picks the today-specific empty message, and other values show the time of day.
     */
    public int rankType=0;

    /**
     * groupId and rankType keep their defaults of 0 here, since only the other constructor assigns
     * them.
     */
    public BibleStudyGroupBoardFragment(){
    }

    public BibleStudyGroupBoardFragment(long groupId, int rankType){
        this.groupId=groupId;
        this.rankType=rankType;
    }

    //刷新列表
    private void updateRankList(List<BibleStudyGroupRankDto> dtoList){

        // A null or empty result requires the host to be a BibleStudyGroupBoardActivity, because
        // the cast throws otherwise; the list is hidden and the error layout shows a message
        // chosen by rankType.
        if( dtoList==null || dtoList.isEmpty() ) {
            ((BibleStudyGroupBoardActivity)getHostActivity()).selectHistoryTab();
            errorLayout.setVisibility(View.VISIBLE);
            if( rankType==1 )
                errorText.setText(R.string.no_rankings_for_today);
            else
                errorText.setText(R.string.not_ranked_yet);
            rankList.setVisibility(View.GONE);
        }
        adapter.addData(dtoList);
    }

    /**
     * 判断RecyclerView是否已滚动到底部
     */
    public boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        // Bottom is reached when the visible extent plus the scrolled offset covers the full
        // range, e.g. extent 800 + offset 1200 >= range 2000 gives true, while offset 1100 gives
        // false.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * 打开群成员对应信息界面
     */
    public void openUserInfo(BibleStudyGroupRankDto dto){
        // The member's uid goes through the app-wide data messenger under the key "usreId" and is
        // stored before the activity start call.
        MyApp.getDataMessenger().putData("usreId",dto.getUid());
        startActivityClass(BibleStudyGroupInformationActivity.class);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The adapter is created before the rank request is sent, so updateRankList always finds
        // it assigned when the response arrives.
        adapter=new CommonRecyclerAdapter<BibleStudyGroupRankDto>(getContext(),R.layout.item_bible_study_board) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupRankDto item, int position) {
                LinearLayout layoutBody=(LinearLayout) holder.getView(R.id.layout_body);
                Tools.initMainWhiteLayout(BibleStudyGroupBoardFragment.this.getContext(),layoutBody);

                ImageView imgHead=(ImageView)holder.getView(R.id.img_head);
                View lineBottom=holder.getView(R.id.line_bottom);
                Tools.initLineColo2(mContext,lineBottom);

                // Hides the divider under the last row only, e.g. with 5 items position 4 has no
                // bottom line.
                if( position==(mDatas.size()-1) )
                    lineBottom.setVisibility(View.GONE);
                else
                    lineBottom.setVisibility(View.VISIBLE);

                String headUrl= NumSetUtils.getUserIcon(item.getUid());
                GlideHelper.showCircleUserAvatar(mContext,headUrl,imgHead);
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserInfo(item);
                    }
                });

                TextView title=(TextView)holder.getView(R.id.tv_name);
                title.setText(item.getUname());
                Tools.initTitleColor(mContext,title);

                if( rankType==2 ) {
                    String rankString = getString(R.string.accumulated_punch_card, item.getCheckinCount());
                    long hdate = item.getCheckinTime();
                    // Days between today and the check-in day, e.g. today 105 minus check-in day
                    // 102 gives 3 and the text reads "3天"; a difference of 0 or less drops the day
                    // part.
                    long offEpFromNow = Tools.getNoeEpochDay() - Tools.getTimeNoeEpochDay(hdate);
                    holder.setText(R.id.tv_sub, rankString + " 总用时"+ (offEpFromNow > 0 ? offEpFromNow + "天" : "") + " " + Tools.secToTime(item.getSumTime()));
                }else{
                    long hdate=item.getCheckinTime();
                    // checkinTime is read as milliseconds since the epoch and only its time of day
                    // is shown, formatted in the device's default time zone.
                    String rankString="打卡时间 "+new SimpleDateFormat(" HH:mm:ss").format(new Date(hdate)) + " 用时 "+Tools.secToTime(item.getSumTime());
                    holder.setText(R.id.tv_sub,rankString);
                }
            }
        };
        rankList.setAdapter(adapter);
        rankList.setLayoutManager(new LinearLayoutManager(getContext()));

        //读取榜单列表
        long epochDay=Tools.getNoeEpochDay();
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupRanks(groupId, rankType,epochDay, new BaseHttpCallBack<BibleStudyGroupRankResponse>(BibleStudyGroupRankResponse.class,getContext()) {
            @Override
            public void onStarted() {
                // Turns the callback's progress display off before the base start handling runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResult, BibleStudyGroupRankResponse bibleStudyGroupRankResponse) {
                List<BibleStudyGroupRankDto> dtoList=bibleStudyGroupRankResponse.getData();
                BibleStudyGroupBoardFragment.this.updateRankList(dtoList);
            }
        });

        //滚动时检查列表是否到达底部
        rankList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrolledToBottom(recyclerView);
            }
        });
    }

}
