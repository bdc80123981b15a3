/*
 * Shows one prayer from the host PrayRoomActivity's list, chosen by the "pray_page" argument, and
 * a stay button bound to the same index in the host's tostay list. The host must be a
 * PrayRoomActivity, since the fragment casts to it and reads both lists on creation. Clicking the
 * button writes 0 or 1 back through setTostay2, so the host's list holds each page's state.
 */
package com.calmenia.biblevip.exchange;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LogUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_pray_room)
public class PrayRoomFragment extends BaseFragment {

    @ViewInject(R.id.page_name)
    public TextView nameText;

    @ViewInject(R.id.page_time)
    public TextView timeText;

    @ViewInject(R.id.page_content)
    public TextView contentText;

    @ViewInject(R.id.page_icon)
    public ImageView avatarView;

    @ViewInject(R.id.page_vip)
    public ImageView vipIcon;

    @ViewInject(R.id.go_on_stay_pray)
    public ImageView stayButton;

    public PrayRoomActivity activity;
    public int page;
    public Gson gson;

    @Event({R.id.go_on_stay_pray})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.go_on_stay_pray:
                // Flips this page's entry: 0 becomes 1 and shows the button selected, and any
                // other value becomes 0 and clears it.
                if(activity.getTostayList().get(page) == 0){
                    activity.setTostay2(page,1);
                    stayButton.setSelected(true);
                }else {
                    activity.setTostay2(page,0);
                    stayButton.setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        activity = (PrayRoomActivity) getHostActivity();
        gson = new Gson();
        page = getArguments().getInt("pray_page");
        // When the host list has no entry for this page, the button starts selected.
        if(activity.getTostayList().size()>page){
            stayButton.setSelected(activity.getTostayList().get(page) == 1);
        }else{
            stayButton.setSelected(true);
        }
        LogUtils.showLog(logTag,"prayroomData:",gson.toJson(activity.getPrayList()));
        // With no prayer list, the text and avatar views are left empty and the VIP badge is
        // hidden.
        if(activity.getPrayList() != null){
            GlideHelper.showCircleUserAvatar(getContext(),activity.getPrayList().get(page).getAvatar(),avatarView);
            nameText.setText(activity.getPrayList().get(page).getNickName());
            timeText.setText(DateStampUtils.formatUnixTime1(activity.getPrayList().get(page).getTime()));
            contentText.setText(activity.getPrayList().get(page).getContent());
        }
        // The VIP badge shows only when the entry's auths value is 1.
        if(activity.getPrayList() != null && activity.getPrayList().get(page).getAuths() == 1){
            vipIcon.setVisibility(View.VISIBLE);
        }else {
            vipIcon.setVisibility(View.GONE);
        }
    }

}
