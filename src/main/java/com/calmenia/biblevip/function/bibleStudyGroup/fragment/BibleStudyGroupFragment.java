/*
 * Shows the signed-in user's Bible study groups as a pull-to-refresh card list, or an empty-state
 * panel whose notice text can link to a help page. Each onResume checks the stored user ID:
 * without one it shows a sign-in panel, and with one it calls reloadPlan, which fetches the groups
 * and shows either the list or the empty panel. Pull-to-refresh and a "plan_add" EventBus message
 * also run reloadPlan. Tapping a card stores its gid in the app's data messenger before opening
 * the group detail screen, and the two header buttons open the join and create screens once the
 * user is signed in.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.JoinInBibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyGroupActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.ArrowRefreshHeader;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyBileStudyGroupDto;
import com.calmenia.httplib.resp.MyBileStudyGroupResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_bible_study_group)
public class BibleStudyGroupFragment extends BaseFragment {
    @ViewInject(R.id.layout_main)
    public LinearLayout layoutMain;
    @ViewInject(R.id.center_list)
    public LRecyclerView recyclerView;
    @ViewInject(R.id.no_plan_in)
    public LinearLayout nopPlanLayout;
    @ViewInject(R.id.no_plan_text)
    public TextView textView;

    public LRecyclerViewAdapter recyclerAdapter;
    public BileStudyGroupAdapter bileStudyGroupAdapter;


    @ViewInject(R.id.no_login)
    public LinearLayout layoutNoLogin;
    @ViewInject(R.id.tv_apply)
    public TextView tvApply;

    /**
     * groupOffset is never changed in this class, so every request asks for the first page of up
     * to pageSize groups, and replaceData swaps that page in.
     */
    public int groupOffset = 0;
    public int pageSize = 30;

    /**
     * Stays true until the first successful group request, and while it is true onStarted turns
     * the request's progress display off.
     */
    public boolean ifFirst = true;
    public int reloadCount = 0;
    public int reloadMaxNum = 0;
    /**
     * Starts at -1 so the first click always passes the 1.5 second check.
     */
    public long lastOnclickTime = -1L;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // Reset each time the view is built, so the first load of a new view again runs without
        // the progress display.
        ifFirst = true;
        bileStudyGroupAdapter = new BileStudyGroupAdapter();
        recyclerAdapter = new LRecyclerViewAdapter(bileStudyGroupAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext(), "",
                "", getString(R.string.loading), ""));
        recyclerView.setAdapter(recyclerAdapter);
        // Pulling down runs the same request as onResume, and the callback's refreshComplete(0)
        // closes the header.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPlan();
            }
        });


        SpannableString spannableString = new SpannableString(
                getString(R.string.no_bible_group_now));
        // The whole empty-state title is bold, and the notice is appended after a blank line so it
        // starts its own paragraph.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.append("\n\n");
        String lanIso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        if (lanIso.equals("CN")) {
            SpannableString notice = new SpannableString(
                    getString(R.string.no_bible_group_notice_text));
            // Only for CN, characters 21 up to 29 (end exclusive) of the notice become a TextClick
            // link, so that string must be at least 29 characters long or setSpan throws
            // IndexOutOfBoundsException.
            notice.setSpan(new TextClick(), 21, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(notice);
        } else {
            textView.append(getString(R.string.no_bible_group_notice_text));
        }


        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Tools.initMainLayout(getContext(), layoutMain);

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so signing in elsewhere and coming back switches from
        // the sign-in panel to a fresh load.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            layoutNoLogin.setVisibility(View.VISIBLE);
            tvApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the host to be BibleStudyGroupActivity, or it throws
                    // ClassCastException; the host finishes with result code 2022.
                    BibleStudyGroupActivity activity = (BibleStudyGroupActivity) getHostActivity();
                    activity.setResult(2022);
                    getHostActivity().finish();
                }
            });
        } else {
            layoutNoLogin.setVisibility(View.GONE);
            reloadPlan();
        }

    }

    @Event(value = {R.id.history_plan, R.id.add_new_group})
    private void onClick(View v) {
        // ignore clicks within 1.5 seconds of the previous one
        if (System.currentTimeMillis() - lastOnclickTime < 1500) {
            return;
        }
        // Only accepted clicks move the window: after an accepted click at 10000 ms, one at 11200
        // ms is dropped (1200 < 1500) and one at 11600 ms goes through.
        lastOnclickTime = System.currentTimeMillis();
        // The debounce runs before the sign-in check, so a signed-out tap also starts the 1.5
        // second window before the login dialog appears.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            showLoginDialog();
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.history_plan:
                startActivityClass(JoinInBibleStudyGroupActivity.class);
                break;
            case R.id.add_new_group:
                intent = new Intent(getHostActivity(), NewBibleStudyGroupActivity.class);
                // Stores null under the "dto" key of the shared data messenger, then starts the
                // create screen for a result with request code 2031.
                MyApp.getDataMessenger().putData("dto", null);
                startActivityForResult(intent, 2031);
                break;
        }
    }


    public final void reloadPlan() {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            // When signed out no request is made, and the empty panel follows whatever rows the
            // adapter already holds.
            if (bileStudyGroupAdapter.isEmpty2()) {
                nopPlanLayout.setVisibility(View.VISIBLE);
            } else {
                nopPlanLayout.setVisibility(View.GONE);
            }
        } else {
            long offsetDay = Tools.getNoeEpochDay();
            UserHttpHelper.getInstace(getContext()).getBibleStudyGroup(PersonPre.getUserID(), PersonPre.getUserToken(), groupOffset, pageSize, offsetDay,
                    new BaseHttpCallBack<MyBileStudyGroupResponse>(MyBileStudyGroupResponse.class, getContext()) {
                        @Override
                        public void onResultSuccess(Object requestTag, MyBileStudyGroupResponse responseInfo) {
                            ifFirst = false;
                            // Called on every successful response, with or without groups, to stop
                            // the pull-to-refresh animation.
                            recyclerView.refreshComplete(0);
                            List<MyBileStudyGroupDto> m = responseInfo.getData();
                            // A null or empty list hides the list and shows the empty panel
                            // without clearing the adapter, so its earlier rows stay in it while
                            // hidden.
                            if (null == m || m.size() == 0) {
                                nopPlanLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);

                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                nopPlanLayout.setVisibility(View.GONE);
                                bileStudyGroupAdapter.replaceData(m);
                            }
                        }

                        @Override
                        public void onStarted() {
                            // Progress is turned off only until the first success; later requests
                            // leave the callback's progress setting as it is.
                            if (ifFirst) {
                                super.setShowProgress(false);
                            }
                            super.onStarted();
                        }
                    });
        }
    }

    public final void showLoginDialog() {
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BibleStudyGroupActivity activity = (BibleStudyGroupActivity) getHostActivity();
                        activity.finishWithResult();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent e) {
        String message = e.getMessage();
        switch (message) {
            case "plan_add":
                reloadPlan();
                break;

        }
    }

    /**
     * Card adapter for the group list, wrapped by the LRecyclerViewAdapter that adds the refresh
     * header, and filled by reloadPlan through replaceData.
     */
    public class BileStudyGroupAdapter extends BaseAdapter<MyBileStudyGroupDto> {

        public LayoutInflater inflater;

        public BileStudyGroupAdapter() {
            // Takes its context from the outer fragment when constructed, so it must be created
            // while the fragment is attached, as it is in initWidget.
            context = BibleStudyGroupFragment.this.getContext();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
                                                              int viewType) {
            View v = inflater.inflate(R.layout.item_bible_study_group, parent,
                    false);
            RecyclerView.ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder,
                                         int position) {
            final ViewHolder h = (ViewHolder) holder;
            final MyBileStudyGroupDto group = data.get(position);
            // Dark mode is read on every bind, so rebinding picks up a theme change; both
            // placeholder arguments resolve to check_cover_default in dark mode and
            // check_img_default otherwise.
            h.cardView.setCardBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.dark_default_color :
                    R.color.white));
            GlideHelper.showCornerImg(group.getIcon(), 5, h.iconImage,
                    PersonPre.getDark() ? R.mipmap.check_cover_default : R.mipmap.check_img_default,
                    !PersonPre.getDark() ? R.mipmap.check_img_default : R.mipmap.check_cover_default);
            h.titleText.setText(group.getTitle());
            h.subText.setText(BibleStudyGroupFragment.this.getString(R.string.todays_reading_theme) +
                    group.getTodayCount());
            long memCount = group.getUserCount();
            long clockCount = group.getCheckinCount();
            String member = BibleStudyGroupFragment.this.getString(R.string.member, memCount);
            String clock = BibleStudyGroupFragment.this.getString(R.string.clocked_in_today, clockCount);
            // Joins the formatted member and check-in texts with a full-width comma (U+FF0C).
            h.messageText.setText(member + "\uFF0C" + clock);
            Tools.initTitleColor(context, h.titleText);
            Tools.initSubColor(context, h.subText);
            Tools.initMessageColor(context, h.messageText);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the group through the data messenger's "gid" entry,
                    // not the intent, so the entry is written before the start call.
                    MyApp.getDataMessenger().putData("gid", group.getGid());
                    startActivityClass(BibleStudyGroupDesActivity.class);
                }
            });

        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.all_back)
            public CardView cardView;
            @ViewInject(R.id.bible_study_icon)
            public ImageView iconImage;
            @ViewInject(R.id.bible_study_title_text)
            public TextView titleText;
            @ViewInject(R.id.bible_study_sub_text)
            public TextView subText;
            @ViewInject(R.id.bible_study_message_text)
            public TextView messageText;


            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
            }
        }
    }

    public class TextClick extends ClickableSpan {
        private TextClick() {
        }

        @Override
        public void onClick(@NonNull View widget) {
            String lanIso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
//            CN/EN/TW/MM
            String baseUrl = AppConstants.appBaseHost;
            String url = baseUrl + "/biblehelp/3.0.0/CN.html";
            if ("CN".equals(lanIso)) {
                url = baseUrl + "/biblehelp/3.0.0/CN.html";
            } else if ("EN".equals(lanIso)) {
                url = baseUrl + "/biblehelp/3.0.0/EN.html";
            } else if ("TW".equals(lanIso)) {
                url = baseUrl + "/biblehelp/3.0.0/TW.html";
            } else if ("MM".equals(lanIso)) {
                url = baseUrl + "/biblehelp/3.0.0/MM.html";
            }

            PublicWebActivity.startWithHasDown(getContext(), url, false);


        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Not calling super drops ClickableSpan's default underline and link colour, so the
            // span is drawn only in blue_5f.
            ds.setColor(getResources().getColor(R.color.blue_5f));
        }

    }
}
