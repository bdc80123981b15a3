/*
 * Displays one system notice passed in the launching intent. A header shows its title and publish
 * time, followed by a list of body blocks parsed from the notice's JSON body. Tapping a type 2
 * block parses its content as a link and opens it in a web page. Tapping a type 3 or 4 block
 * parses its content as an image and opens the picture viewer. The open method is the entry point:
 * it stores the notice as an extra that initWidget reads back.
 */
package com.calmenia.biblevip.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.adapter.MessageDetailAdapter;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.httplib.dto.BodyDto;
import com.calmenia.httplib.dto.LinkDto;
import com.calmenia.httplib.dto.MessageImgDto;
import com.calmenia.httplib.dto.SystemNoticeItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_detail)
public class MessageDetailActivity extends BaseBibleActivity {
    /**
     * Intent key shared by open and initWidget.
     */
    public static String extraNotice = "extraSystemNotice";
    public SystemNoticeItemDto notice;
    @ViewInject(R.id.message_detail_list)
    public LRecyclerView detailList;

    public MessageDetailAdapter detailAdapter;
    public LRecyclerViewAdapter wrapperAdapter;
    public Gson gson;

    /**
     * The notice travels as a Serializable extra, so the detail screen gets its own deserialized
     * copy.
     */
    public static void open(Context context, SystemNoticeItemDto notice) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(extraNotice, notice);
        context.startActivity(intent);
    }

    @Event(R.id.activity_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // initWidget uses notice straight away for the header, so the activity needs to be started
        // with this extra, as open does.
        notice = (SystemNoticeItemDto) getIntent().getSerializableExtra(extraNotice);
        detailAdapter = new MessageDetailAdapter(this);
        wrapperAdapter = new LRecyclerViewAdapter(detailAdapter);
        detailList.setLayoutManager(new LinearLayoutManager(this));
        // Inflated with no parent because it is added to the wrapper adapter as a header, not to a
        // layout.
        View headerView = LayoutInflater.from(this).inflate(R.layout.head_message_detail, null);
        // Applies the current skin to the header, which is built here rather than in the
        // activity's layout.
        SkinManager.getInstance().injectSkin(headerView);
        TextView title = headerView.findViewById(R.id.detail_title);
        TextView time = headerView.findViewById(R.id.detail_time);
        title.setText(notice.getTitle());
        time.setText(getString(R.string.pub_time_show, DateStampUtils.formatUnixTime1(notice.getPubTime())));
        wrapperAdapter.addHeaderView(headerView);
        detailList.setAdapter(wrapperAdapter);
        // Both are turned off so the list shows only the parsed body, without load-more or
        // pull-to-refresh.
        detailList.setLoadMoreEnabled(false);
        detailList.setPullRefreshEnabled(false);
        List<BodyDto> bodyDtos = new ArrayList<>();
        // A body that fails to parse or parses to null leaves the list empty, and only the header
        // is shown.
        try {
            BodyDto[] parsed = gson.fromJson(notice.getBody(), BodyDto[].class);
            if (parsed != null) {
                bodyDtos = Arrays.asList(parsed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        detailAdapter.replaceData(bodyDtos);
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // type 2 is a link, types 3 and 4 are pictures
                switch (detailAdapter.getItem2(position).getType()) {
                    case 2:
                        try {
                            // If a block's content fails to parse, the catch skips the tap and the
                            // screen stays open.
                            LinkDto linkDto = gson.fromJson(detailAdapter.getItem2(position).getContent(), LinkDto.class);
                            PublicWebActivity.startWithHasDown(MessageDetailActivity.this, linkDto.getUrl(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                    case 4:
                        try {
                            MessageImgDto imageDto = gson.fromJson(detailAdapter.getItem2(position).getContent(), MessageImgDto.class);
                            PicShowActivity.launch(MessageDetailActivity.this, imageDto.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dark status bar mode is applied again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImmerseModeUtils.openStatusBarDarkMode(this);
    }
}
