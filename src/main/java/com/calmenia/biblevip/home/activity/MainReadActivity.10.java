package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.IdeaAllDto;
import java.util.ArrayList;
import java.util.List;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Reading screen whose right drawer opens the read-mode settings and whose left drawer, pulled
 * fully open, closes this activity.
 */
@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    public boolean isIdeaPosting = false;

    public int pendingChapter2 = -1;

    public ArrayList<Integer> selectedIndexes = new ArrayList<>();

    public int selectedIndex = -1;

    public String lastBookKey = "";

    public List<IdeaAllDto> ideaList = new ArrayList<>();

    /** 是否为夜间模式，决定导航图标使用深色还是浅色资源 */
    public boolean isDark;

    public int currentPosition;

    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerContainer;

    @ViewInject(R.id.slide_img)
    public ImageView slideImage;

    @ViewInject(R.id.slide_container)
    public FrameLayout slideContainer;

    @ViewInject(R.id.slide_left_container)
    public FrameLayout slideLeftContainer;

    @ViewInject(R.id.slide_left_img)
    public ImageView slideLeftImg;

    @ViewInject(R.id.slide_text)
    public TextView slideText;

    @ViewInject(R.id.slide_left_text)
    public TextView slideLeftText;

    @ViewInject(R.id.wd_slide_left_text)
    public TextView wdSlideLeftText;

    @ViewInject(R.id.superVodPlayerView)
    public SuperPlayerView superVodPlayerView;

    public SuperPlayerView playerView;

    @ViewInject(R.id.home_contrast)
    public TextView homeContrast;
    @ViewInject(R.id.home_note)
    public TextView homeNote;
    @ViewInject(R.id.home_voice)
    public TextView homeVoice;
    @ViewInject(R.id.home_set)
    public TextView homeSet;
    @ViewInject(R.id.home_catalog)
    public TextView homeCatalog;
    @ViewInject(R.id.home_search)
    public TextView homeSearch;
    @ViewInject(R.id.activity_back)
    public TextView activityBack;
    @ViewInject(R.id.show_book_name)
    public TextView showBookName;

    // ===================== 初始化方法 =====================

    /**
     * 初始化普通侧边栏（右侧阅读模式设置 + 左侧关闭）
     */
    public final void setupDrawer() {
        // Unlike the other steps, this does not depend on drawer callbacks, so it can run before
        // any drawer is touched.
        widenDrawerEdges(drawerContainer, 0.6f);
        drawerContainer.setDrawerElevation(3f);
        drawerContainer.setHomePage(true);
        slideLeftText.setVisibility(View.GONE);
        drawerContainer.addDrawerListener(new XDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // hei is the indicator width in dp, 0–200 as slideOffset runs 0–1. Past 20 dp
                // (offset 0.1) the icon animates, at 60 dp (0.3) it rests, and from 100 dp (0.5)
                // text replaces it.
                float hei;
                FrameLayout.LayoutParams par;
                int itemId = drawerView.getId();
                if (itemId == R.id.left_show_in) {
                    hei = 200 * slideOffset;
                    par = new FrameLayout.LayoutParams(DensityUtil.dip2px(hei),-2);
                    // The left indicator hugs the end edge; the right one (below) uses only
                    // CENTER_VERTICAL.
                    par.gravity = Gravity.END |Gravity.CENTER_VERTICAL;
                    slideLeftContainer.setLayoutParams(par);
                    if(hei > 20 && hei <=60){
                        slideLeftImg.setVisibility(View.VISIBLE);
                        // (slideOffset - 0.1) spans 0–0.2 in this band, so rotation goes from -30
                        // to 0 degrees. Scale and alpha go from 0.5 to 1.0, e.g. offset 0.3 gives
                        // 0.5 + 2.5 * 0.2 = 1.0, matching the rested band.
                        slideLeftImg.setRotation(150*(slideOffset - 0.1f)-30);
                        slideLeftImg.setScaleX(0.5f+2.5f*(slideOffset - 0.1f));
                        slideLeftImg.setScaleY(0.5f+2.5f*(slideOffset - 0.1f));
                        slideLeftImg.setAlpha(0.5f+2.5f*(slideOffset - 0.1f));
                        wdSlideLeftText.setVisibility(View.GONE);
                    }else if(hei > 60 && hei <100){
                        slideLeftImg.setVisibility(View.VISIBLE);
                        slideLeftImg.setScaleX(1);
                        slideLeftImg.setAlpha(1);
                        slideLeftImg.setScaleY(1);
                        slideLeftImg.setRotation(0);
                        wdSlideLeftText.setVisibility(View.GONE);
                    }else if(hei >=100){
                        wdSlideLeftText.setVisibility(View.VISIBLE);
                        slideLeftImg.setVisibility(View.GONE);
                    }else {
                        slideLeftImg.setVisibility(View.GONE);
                        wdSlideLeftText.setVisibility(View.GONE);
                    }
                    // Ends the left-drawer handling so the right-drawer check below is skipped.
                    return;
                }
                if (itemId == R.id.right_show) {
                    hei = 200 * slideOffset;
                    par = new FrameLayout.LayoutParams(DensityUtil.dip2px(hei),-2);
                    par.gravity = Gravity.CENTER_VERTICAL;
                    slideContainer.setLayoutParams(par);
                    if(hei > 20 && hei <=60){
                        slideImage.setVisibility(View.VISIBLE);
                        // Mirror of the left drawer: rotation runs from +30 down to 0 degrees.
                        slideImage.setRotation(30-150*(slideOffset - 0.1f));
                        slideImage.setScaleX(0.5f+2.5f*(slideOffset - 0.1f));
                        slideImage.setScaleY(0.5f+2.5f*(slideOffset - 0.1f));
                        slideImage.setAlpha(0.5f+2.5f*(slideOffset - 0.1f));
                        slideText.setVisibility(View.GONE);
                    }else if(hei > 60 && hei <100){
                        slideImage.setVisibility(View.VISIBLE);
                        slideImage.setScaleY(1);
                        slideImage.setAlpha(1);
                        slideImage.setScaleX(1);
                        slideImage.setRotation(0);
                        slideText.setVisibility(View.GONE);
                    }else if(hei >=100){
                        slideText.setVisibility(View.VISIBLE);
                        slideImage.setVisibility(View.GONE);
                    }else {
                        slideImage.setVisibility(View.GONE);
                        slideText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                int surePhone;
                int itemId = drawerView.getId();
                if (itemId == R.id.right_show) {
                    // getLineTop(2) - getLineTop(1) is the height of one full line including
                    // spacing. This needs at least two laid-out lines in judgeText.
                    if (judgeText.getLayout() != null) {
                        surePhone = judgeText.getLayout().getLineTop(2) - judgeText.getLayout().getLineTop(1);
                    } else {
                        // Before layout, estimate the line height as getLineHeight() minus the
                        // font leading.
                        surePhone = judgeText.getLineHeight() - judgeText.getPaint().getFontMetricsInt().leading;
                    }
                    // Saved before read mode is launched, so the value is already stored when that
                    // screen starts.
                    PersonPre.savePhoneTextHeight(surePhone);
                    Log.e("com.biblevip.tag", "onDrawerOpened: "+PersonPre.getPhoneTextHeight() );

                    // Request code 1030 identifies the read-mode result when this activity gets it
                    // back.
                    startActivityResult(NReadModeActivity.class, 1030);
                    // Both players are reset before leaving. playerView may never have been
                    // assigned, hence the null check.
                    superVodPlayerView.resetPlayer();
                    if(playerView!=null)
                        playerView.resetPlayer();
                    // Closed straight away so the drawer is shut when read mode returns here.
                    drawerContainer.closeDrawer(Gravity.END);
                } else if (itemId == R.id.left_show_in) {
                    // A full open of the left drawer acts as a back gesture.
                    finish();
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // 关闭后全部隐藏
                slideImage.setVisibility(View.GONE);
                // Only the right drawer's indicator views are reset here.
                slideText.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @ViewInject(R.id.hide_left)
    public View hideLeft;
    @ViewInject(R.id.judge_text)
    public TextView judgeText;

    public CustomDialogFragment ideaDialog;

    /**
     * 初始化写心得弹窗
     */
    public final void setupIdeaDialog() {
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int id) {
                // id 0 is the publish button and id 1 the close button.
                if (id == 0) {
                    // 发布按钮：先校验内容
                    if (!getJudgeUtils(MainReadActivity.this).isIdeaWrite(getIdeaDialog(MainReadActivity.this).getIdeaText())) {
                        // Validation comes first, so invalid content returns before the 30-second
                        // check is reached.
                        return;
                    }
                    // 30 秒内不允许重复提交
                    long cus = System.currentTimeMillis() - PersonPre.getLastTime();
                    // PersonPre.getLastTime() is only read here, never updated. 30 * 1000 ms is
                    // the minimum gap between submissions.
                    if (cus < 30 * 1000) {
                        showTipsText(getString(R.string.submit_time_need_over_30));
                        return;
                    }
                    refreshAll(MainReadActivity.this);
                } else if (id == 1) {
                    // 关闭按钮：有内容弹二次确认，无内容直接关闭
                    if (getIdeaDialog(MainReadActivity.this).isEditEmpty()) {
                        getIdeaDialog(MainReadActivity.this).dismiss();
                        refreshDrawer(MainReadActivity.this);
                    } else {
                        DialogHelper.showEasyDialog(MainReadActivity.this,
                                getString(R.string.idea_post_close_confirm),
                                (dialog, i) -> {
                                    // Text and Bible reference are cleared before dismissing, so a
                                    // reopened dialog starts empty.
                                    getIdeaDialog(MainReadActivity.this).clearEdit();
                                    getIdeaDialog(MainReadActivity.this).setBibleText("");
                                    getIdeaDialog(MainReadActivity.this).dismiss();
                                    refreshDrawer(MainReadActivity.this);
                                });
                    }
                }
            }
        });

    }

    // ===================== 昼夜模式适配 =====================

    /**
     * 根据当前昼夜模式刷新导航图标颜色
     */
    public final void refreshNavIcons() {
        Drawable ng = ContextCompat.getDrawable(this, isDark ? R.drawable.nav_contrast_dark : R.drawable.nav_contrast_light);
        Drawable nn = ContextCompat.getDrawable(this, isDark ? R.drawable.nav_notes_dark : R.drawable.nav_notes_light);
        Drawable ns = ContextCompat.getDrawable(this, isDark ? R.drawable.nav_read_notice_dark : R.drawable.nav_read_notice_light);
        Drawable nset = ContextCompat.getDrawable(this, isDark ? R.drawable.nav_set_dark : R.drawable.nav_set_light);
        Drawable catIcon = ContextCompat.getDrawable(this, isDark ? R.drawable.hp_in_catalog_dark : R.drawable.hp_in_catalog_light);
        Drawable searchIcon = ContextCompat.getDrawable(this, isDark ? R.drawable.hp_in_search_dark : R.drawable.hp_in_search_light);
        Drawable activityBackIcon = ContextCompat.getDrawable(this, isDark ? R.drawable.public_dark : R.drawable.public_light);
        // setCompoundDrawables draws nothing unless the drawable's bounds are set, so each icon is
        // sized to its minimum width and height here. A null drawable leaves that slot without an
        // icon.
        if (ng != null) ng.setBounds(0, 0, ng.getMinimumWidth(), ng.getMinimumHeight());
        if (nn != null) nn.setBounds(0, 0, nn.getMinimumWidth(), nn.getMinimumHeight());
        if (ns != null) ns.setBounds(0, 0, ns.getMinimumWidth(), ns.getMinimumHeight());
        if (nset != null) nset.setBounds(0, 0, nset.getMinimumWidth(), nset.getMinimumHeight());
        if (catIcon != null) catIcon.setBounds(0, 0, catIcon.getMinimumWidth(), catIcon.getMinimumHeight());
        if (searchIcon != null) searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(), searchIcon.getMinimumHeight());
        if (activityBackIcon != null) activityBackIcon.setBounds(0, 0, activityBackIcon.getMinimumWidth(), activityBackIcon.getMinimumHeight());

        // Bottom-bar buttons place their icon above the text.
        homeContrast.setCompoundDrawables(null, ng, null, null);
        homeNote.setCompoundDrawables(null, nn, null, null);
        homeVoice.setCompoundDrawables(null, ns, null, null);
        homeSet.setCompoundDrawables(null, nset, null, null);
        // Search, catalog and back place their icon to the left of the text.
        homeSearch.setCompoundDrawables(searchIcon, null, null, null);
        homeCatalog.setCompoundDrawables(catIcon, null, null, null);
        activityBack.setCompoundDrawables(activityBackIcon, null, null, null);
    }

}
