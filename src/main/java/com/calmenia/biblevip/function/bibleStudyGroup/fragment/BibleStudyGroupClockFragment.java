/*
 * Shows a paged list of a study group's check-ins, or of their remarks, for one checkinType. The
 * constructor stores groupId and checkinType in fields and in the fragment arguments, and
 * initWidget reads them back from the arguments, wraps the row adapter in an LRecyclerViewAdapter
 * and starts the first load. loadCheckins sends offset and pageSize; its success callback resets
 * the list and empty view on the first page, appends the data and advances offset. The load-more
 * listener uses pageSize, by then the size of the last page, to decide whether to stop or fetch
 * again.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupInformationActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_only_lrecyclerview)
public class BibleStudyGroupClockFragment extends BaseFragment {
    @ViewInject(R.id.start_page_select)
    public LRecyclerView listView;
    @ViewInject(R.id.layout_error)
    public LinearLayout errorLayout;
    @ViewInject(R.id.tv_error)
    public TextView errorText;
    public CommonRecyclerAdapter adapter;
    public LRecyclerViewAdapter wrapperAdapter;
    /**
     * Count of items already loaded; while it is 0 the next response is treated as the first page
     * and clears the adapter.
     */
    public int offset=0;
    /**
     * Starts as the request size of 30; after each response it holds that response's item count,
     * which load-more compares with 30.
     */
    public int pageSize =30;
    public String groupId;
    /**
     * 0 shows check-in time and time cost in each row, any other value shows the remark; 1 also
     * picks the now_have_no empty message.
     */
    public int checkinType=0;

    /**
     * Used when the system recreates the fragment; initWidget reads the values back from the
     * arguments.
     */
    public BibleStudyGroupClockFragment(){
    }

    public BibleStudyGroupClockFragment(String groupId, int checkinType){
        this.groupId=groupId;
        this.checkinType=checkinType;
        Bundle args=new Bundle();
        args.putString("groupId",groupId);
        args.putInt("checkinType",checkinType);
        setArguments(args);
    }

    /**
     * 加载数据
     */
    private void loadCheckins(){
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupDailyCheckin(PersonPre.getUserID(), PersonPre.getUserToken(), groupId, checkinType, offset, pageSize, new BaseHttpCallBack<BibleStudyGroupCheckinResponse>(BibleStudyGroupCheckinResponse.class,getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResult, BibleStudyGroupCheckinResponse response) {
                List<BibleStudyGroupCheckinDto> recDatas = response.getData();
                // Only the first page clears old rows and decides between the empty message and
                // the list, so later pages just append.
                if( offset==0 ) {
                    adapter.cleanData();
                    if( response.getData()==null || response.getData().isEmpty() ){
                        errorLayout.setVisibility(View.VISIBLE);
                        if( checkinType==1 )
                            errorText.setText(R.string.now_have_no);
                        else
                            errorText.setText(R.string.not_ranked_yet);
                        listView.setVisibility(View.GONE);
                    }else {
                        errorLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }

                if (response.getData() != null) {
                    adapter.addData(recDatas);
                    wrapperAdapter.notifyDataSetChanged();
                    // Trace: a first page of 30 gives pageSize 30 and offset 30; the next page of
                    // 12 gives pageSize 12 and offset 42, and the following load-more sees 12 < 30
                    // and stops.
                    pageSize = response.getData().size();
                    offset += pageSize;
                } else {
                    // Null data sets pageSize to 0, so the next load-more marks the list as having
                    // no more.
                    pageSize = 0;
                }
                // Ends the list's current loading state after every successful response, including
                // an empty one.
                listView.refreshComplete(0);
            }
        });

    }

    /**
     * 打开群成员对应信息界面
     */
    public void openUserInfo(BibleStudyGroupCheckinDto dto){
        MyApp.getDataMessenger().putData("usreId",dto.getUserId());
        startActivityClass(BibleStudyGroupInformationActivity.class);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // Arguments must have been set, as the two-argument constructor does, or getArguments()
        // returns null and this line throws.
        groupId=getArguments().getString("groupId");
        checkinType=getArguments().getInt("checkinType");

        adapter=new CommonRecyclerAdapter<BibleStudyGroupCheckinDto>(getContext(),R.layout.item_bible_study_board) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupCheckinDto item, int position) {
                LinearLayout layoutBody=(LinearLayout) holder.getView(R.id.layout_body);
                Tools.initMainWhiteLayout(BibleStudyGroupClockFragment.this.getContext(),layoutBody);

                ImageView imgHead=(ImageView)holder.getView(R.id.img_head);
                ImageView imgCbk=(ImageView)holder.getView(R.id.img_bk);
                // The badge image is picked from the dark or light drawable by the user's
                // dark-mode setting on every bind.
                imgCbk.setImageResource(PersonPre.getDark()?R.drawable.plan_sup_lost_back_dark:R.drawable.plan_sup_lost_back_light);
                String headUrl= NumSetUtils.getUserIcon(item.getUserId());
                GlideHelper.showCircleUserAvatar(mContext,headUrl,imgHead);
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserInfo(item);
                    }
                });

                TextView title=(TextView)holder.getView(R.id.tv_name);
                View lineBottom=holder.getView(R.id.line_bottom);
                Tools.initLineColor(mContext,lineBottom);
                holder.setVisibility2(R.id.img_more,View.INVISIBLE);
                title.setText(item.getNickname());
                // The badge shows only for rows whose ctype is 1 and is removed from the layout
                // otherwise.
                if( item.getCtype()==1 )
                    imgCbk.setVisibility(View.VISIBLE);
                else
                    imgCbk.setVisibility(View.GONE);
                Tools.initTitleColor(mContext,(TextView)holder.getView(R.id.tv_name));

                if( checkinType==0 ) {
                    holder.setVisibility2(R.id.tv_sub,View.VISIBLE);
                    long hdate=item.getCtime();
                    String rankString=new SimpleDateFormat(" HH:mm:ss").format(new Date(hdate));
                    // ccount arrives as a string and is parsed as a long; a non-numeric value
                    // throws NumberFormatException during binding.
                    long time=Long.parseLong(item.getCcount());
                    holder.setText(R.id.tv_sub,getText(R.string.punch_time)+ "："+rankString + getText(R.string.time_cost) +" ："+ Tools.secToTime(time));
                }else{
                    // A null or empty remark leaves just the label followed by the colon.
                    holder.setText(R.id.tv_sub,getText(R.string.add_remark)+ "："+ (TextUtils.isEmpty(item.getRemarks())? "":item.getRemarks()));
                }
            }
        };
        // The list view is bound to this wrapper rather than to the inner adapter, which is why
        // loadCheckins notifies the wrapper.
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        listView.setAdapter(wrapperAdapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A page shorter than the full 30, including an empty or null one, means the
                // server has nothing more, so paging stops instead of issuing another request.
                if( pageSize<30 ) {
                    listView.setNoMore(true);
                }else
                    loadCheckins();
            }
        });

        // Pull-to-refresh is off, so new pages come only through load-more.
        listView.setPullRefreshEnabled(false);

        // The first load runs with offset 0, which triggers the first-page reset in the callback.
        loadCheckins();
    }

}
