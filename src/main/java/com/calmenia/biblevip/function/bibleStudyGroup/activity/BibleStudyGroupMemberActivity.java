/*
 * Shows a study group's member lists as pages of a ViewPager and runs the member and application
 * actions those lists offer through UserHttpHelper. initWidget reads the group id, starting tab
 * and leader list from the shared dataM store and builds either one page (role 0) or four pages,
 * one per list type. Header clicks and swipes both write currentTab, and that index picks the
 * fragment whose resetList runs after a successful edit, removal or review. On state restore the
 * activity does not rebuild itself; it passes its values back through dataM, starts a fresh
 * instance and finishes.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupMemberMenuDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.DialogChangeName;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.OnDialogItemClickListener;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.ReviewMemberDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupTeamMemberFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupMembersDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_member)
public class BibleStudyGroupMemberActivity extends BaseBibleActivity {

    /**
     * The four FrameLayouts are the tab headers; their selected flags follow currentTab through
     * updateTabSelection, and for role 0 all but the first are hidden.
     */
    @ViewInject(R.id.layout_team_member)
    private FrameLayout layoutTeamMember;

    @ViewInject(R.id.layout_historical_member)
    private FrameLayout layoutHistoricalMember;

    @ViewInject(R.id.layout_pending_review)
    private FrameLayout layoutPendingReview;

    @ViewInject(R.id.layout_rejected)
    private FrameLayout layoutRejected;

    @ViewInject(R.id.pager_container)
    private ViewPager pagerContainer;

    /**
     * Root layout used only as the anchor when member menus are shown at the bottom of the screen.
     */
    @ViewInject(R.id.layout_main)
    private LinearLayout layoutMain;

    /**
     * Built after fragments in initWidget, because its getCount and getItem read that array
     * directly.
     */
    PagerAdapter pagerAdapter;
    /**
     * Holds one page (role 0) or four pages, and the array index equals the tab index held in
     * currentTab.
     */
    BibleStudyGroupTeamMemberFragment[] fragments;

    /**
     * Read from PersonPre; 0 is treated as an ordinary member and any other value as an
     * administrator.
     */
    private int groupLeaderRole;
    /**
     * Index of the visible tab, 0 to 3, also used to pick which fragment is refreshed after an
     * action.
     */
    private int currentTab = 0;
    private long groupId;
    List<LeadersDto> leaders;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        try {
            // The Object from dataM is cast to Long and unboxed, so a missing or differently typed
            // "gid" throws and the method returns before any page or adapter exists.
            groupId = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // A missing or non-Integer "chooseTab" falls back to the first tab.
            currentTab = (int) dataM.getData("chooseTab");
        } catch (Exception e) {
            e.printStackTrace();
            currentTab = 0;
        }
        // Unchecked cast; the same list instance is handed to every fragment built below.
        leaders = (List<LeadersDto>) dataM.getData("Leaders");
        groupLeaderRole = PersonPre.getGroupLeaders();

        // Only touches header views, so it can run before the pages exist.
        updateTabSelection();

        // Role 0 gets a single page with list type 0, and the other three headers are hidden so
        // they can't be clicked.
        if (groupLeaderRole == 0) {
            //ordinary member
            fragments = new BibleStudyGroupTeamMemberFragment[]{
                    new BibleStudyGroupTeamMemberFragment(groupId, 0, leaders),
            };
            layoutHistoricalMember.setVisibility(View.GONE);
            layoutPendingReview.setVisibility(View.GONE);
            layoutRejected.setVisibility(View.GONE);
        } else {
            //administrator
            fragments = new BibleStudyGroupTeamMemberFragment[]{
                    new BibleStudyGroupTeamMemberFragment(groupId, 0, leaders),
                    new BibleStudyGroupTeamMemberFragment(groupId, 1, leaders),
                    new BibleStudyGroupTeamMemberFragment(groupId, 2, leaders),
                    new BibleStudyGroupTeamMemberFragment(groupId, 3, leaders),
            };
        }

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerContainer.setCurrentItem(3);
        pagerContainer.setAdapter(pagerAdapter);
        // The listener is registered before the final setCurrentItem call, so that move and every
        // later swipe go through onPageSelected.
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentTab in step with swipes so that the refresh after an action targets
                // the page on screen.
                currentTab = position;
                updateTabSelection();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Moves to the requested tab; a move to a different page fires onPageSelected, which
        // stores the position and updates the headers again.
        pagerContainer.setCurrentItem(currentTab);
    }

    @Event({R.id.activity_back,
            R.id.layout_team_member,
            R.id.layout_historical_member,
            R.id.layout_pending_review,
            R.id.layout_rejected
    })
    private void onClick(View view) {
        // Each header sets currentTab before moving the pager, so the value is already correct
        // even when the pager is on that page and fires no page-selected event.
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.layout_team_member:
                currentTab = 0;
                pagerContainer.setCurrentItem(0);
                updateTabSelection();
                break;
            case R.id.layout_historical_member:
                currentTab = 1;
                pagerContainer.setCurrentItem(1);
                updateTabSelection();
                break;
            case R.id.layout_pending_review:
                currentTab = 2;
                pagerContainer.setCurrentItem(2);
                updateTabSelection();
                break;
            case R.id.layout_rejected:
                currentTab = 3;
                pagerContainer.setCurrentItem(3);
                updateTabSelection();
                break;
        }
    }

    /**
     * Role 0 has one page and hidden headers, so no selection is shown; otherwise exactly one
     * header is selected, the one matching currentTab.
     */
    private void updateTabSelection() {
        if (groupLeaderRole == 0)
            return;
        layoutTeamMember.setSelected(currentTab == 0);
        layoutHistoricalMember.setSelected(currentTab == 1);
        layoutPendingReview.setSelected(currentTab == 2);
        layoutRejected.setSelected(currentTab == 3);
    }

    /**
     * Menu positions map as 0 edit title, 1 change role, 2 set remark, 3 remove after
     * confirmation; each choice ends in one HTTP call below.
     */
    public void showMemberMenu(BibleStudyGroupMembersDto dto) {
        BibleStudyGroupMemberMenuDialog dialog = new BibleStudyGroupMemberMenuDialog(this, dto, new OnDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        //change title 更改自己的聖經小組頭銜
                        new DialogChangeName(mContext, getString(R.string.my_title), new DialogChangeName.ChangeNameListener() {
                            @Override
                            public void onNameConfirmed(String newName) {
                                changeMemberName(newName, dto);
                            }
                        }).show();
                        break;
                    case 1:
                        // Sends role 1 when the member's roles value is 1 and 0 otherwise, for
                        // example roles 2 gives 0.
                        setMemberToDgl(dto, dto.getRoles() == 1 ? 1 : 0);
                        break;
                    case 2:
                        //change nick name 給小組成員添加名稱
                        new DialogChangeName(mContext, getString(R.string.set_note_information), new DialogChangeName.ChangeNameListener() {
                            @Override
                            public void onNameConfirmed(String newName) {
                                saveMemberRemarks(newName, dto);
                            }
                        }).show();
                        break;
                    case 3:
                        // The removal request is only sent after the user confirms in this dialog;
                        // dismissing it sends nothing.
                        DialogHelper.showEasyDialog(mContext, "确定删除吗？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeMember(dto);
                                dialog.dismiss();
                            }
                        });
                        break;
                }
            }
        });
        // Only this variant calls showDeleteAction on the menu before showing it.
        dialog.showDeleteAction();
        dialog.showAtLocation(layoutMain, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same position mapping as showMemberMenu, but without showDeleteAction, with a different
     * title prompt and with removal through removeMemberFromGroup.
     */
    public void showMemberMenuSimple(BibleStudyGroupMembersDto dto) {
        BibleStudyGroupMemberMenuDialog dialog = new BibleStudyGroupMemberMenuDialog(this, dto, new OnDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        //change member title
                        new DialogChangeName(mContext, getString(R.string.modify_title), new DialogChangeName.ChangeNameListener() {
                            @Override
                            public void onNameConfirmed(String newName) {
                                changeMemberName(newName, dto);
                            }
                        }).show();
                        break;
                    case 1:
                        setMemberToDgl(dto, dto.getRoles() == 1 ? 1 : 0);
                        break;
                    case 2:
                        //change nick name 給小組成員添加名稱
                        new DialogChangeName(mContext, getString(R.string.set_note_information), new DialogChangeName.ChangeNameListener() {
                            @Override
                            public void onNameConfirmed(String newName) {
                                saveMemberRemarks(newName, dto);
                            }
                        }).show();
                        break;
                    case 3:
                        DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_to_remove), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeMemberFromGroup(dto);
                                dialog.dismiss();
                            }
                        });
                        break;
                }
            }
        });
        dialog.showAtLocation(layoutMain, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 换名
     */
    private void changeMemberName(String newName, BibleStudyGroupMembersDto dto) {
        // A null or empty name sends no request.
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        // Sent role is 0 for ordinary members and 1 for any non-zero leader role, for example
        // groupLeaderRole 2 gives 1.
        int role = groupLeaderRole == 0 ? 0 : 1;
        UserHttpHelper.getInstace(this)
                .postMemberName(PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        groupId,
                        dto.getUserId(),
                        newName,
                        role, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object context, CommonResponse data) {
                        // Only a data value of 1 counts as success; any other value shows nothing
                        // and does not refresh. currentTab is read when the response arrives, so
                        // the page refreshed is the one visible then.
                        if (data.getData() == 1) {
                            showTipsText(getString(R.string.edit_success));
                            fragments[currentTab].resetList();
                        }
                    }
                });
    }

    /**
     * Sends the role chosen by the menu for the given member with no local checks; success
     * handling matches changeMemberName.
     */
    private void setMemberToDgl(BibleStudyGroupMembersDto dto, int role) {
        UserHttpHelper.getInstace(this)
                .postmembertodgl(PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        groupId,
                        dto.getUserId(),
                        role, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object context, CommonResponse data) {
                        if (data.getData() == 1) {
                            showTipsText(getString(R.string.edit_success));
                            fragments[currentTab].resetList();
                        }
                    }
                });
    }


    /**
     * Unlike changeMemberName there is no empty check here, so an empty remark is still sent to
     * the server.
     */
    private void saveMemberRemarks(String name, BibleStudyGroupMembersDto dto) {
        UserHttpHelper.getInstace(this)
                .postMemberRemarks(PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        groupId,
                        dto.getUserId(),
                        name,
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object context, CommonResponse data) {
                                if (data.getData() == 1) {
                                    showTipsText(getString(R.string.edit_success));
                                    fragments[currentTab].resetList();
                                }
                            }
                        });
    }

    /**
     * Sends the removal request for the member; success is the response string "1".
     */
    private void removeMember(BibleStudyGroupMembersDto dto) {
        UserHttpHelper.getInstace(this)
                .postMemberRemove(PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        groupId,
                        dto.getUserId(), new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object context, CommonStringResponse data) {
                        // Comparing from the literal side means a null data string counts as
                        // failure instead of throwing.
                        if ("1".equals(data.getData())) {
                            showTipsText(getString(R.string.success));
                            fragments[currentTab].resetList();
                        }
                    }
                });
    }

    /**
     * Same request and success handling as removeMember; it is reached from the simple menu.
     */
    private void removeMemberFromGroup(BibleStudyGroupMembersDto dto) {
        UserHttpHelper.getInstace(this)
                .postMemberRemove(PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        groupId,
                        dto.getUserId(), new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object context, CommonStringResponse data) {
                        if ("1".equals(data.getData())) {
                            showTipsText(getString(R.string.success));
                            fragments[currentTab].resetList();
                        }
                    }
                });
    }

    // restart the activity with the saved state
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys are written by onSaveInstanceState; the casts assume the types stored there
        // (Long, Integer, String).
        groupId = (long) savedInstanceState.getSerializable("gid");
        currentTab = (int) savedInstanceState.getSerializable("chooseTab");
        String leadersStr = (String) savedInstanceState.getSerializable("leaders");
        // Gson turns the saved JSON back into a list of LeadersDto; a saved "null" string yields a
        // null list.
        List<LeadersDto> listLeader = new Gson().fromJson(leadersStr, new TypeToken<List<LeadersDto>>() {
        }.getType());
        // After 100 ms the values go back into dataM and a new instance is started, whose
        // initWidget reads them as on a normal launch; this instance then finishes.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataM.putData("gid", groupId);
                dataM.putData("Leaders", listLeader);
                dataM.putData("chooseTab", currentTab);
                startActivityClass(BibleStudyGroupMemberActivity.class);
                finish();
            }
        }, 100);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("gid", groupId);
        // Leaders are kept as a JSON string so the bundle holds a plain String rather than the
        // list itself; a null list is written as "null".
        outState.putSerializable("leaders", new Gson().toJson(leaders));
        outState.putSerializable("chooseTab", currentTab);
    }

    /**
     * rid identifies the application; for type 3 the cancel button is relabelled and deletes the
     * application, for other types it rejects it, and confirm always approves.
     */
    public void showReviewDialog(int type, BibleStudyGroupMembersDto dto) {
        ReviewMemberDialog dialog = new ReviewMemberDialog(this, dto);
        if(type == 3){
            dialog.setCancelText("删除");
        }
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 3){
                    deleteMemberApply(dto.getRid());
                }else{
                    rejectMemberApply(dto.getRid());
                }
            }
        });
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passMemberApply(dto.getRid());
            }
        });
        dialog.show();
    }

    /**
     * With FragmentPagerAdapter, getItem is only called for a page not already held by the
     * FragmentManager, so the page count is 1 or 4 depending on the fragments array.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }

    /**
     * Reloads the list of the page at currentTab; it is used as the refresh step after review
     * actions.
     */
    public void refreshCurrentFragment() {
        fragments[currentTab].resetList();
    }
    /**
     * The progress indicator is turned off before the base start handling, and the current list is
     * reloaded on error, on failure and on success, so it matches the server whatever the outcome.
     */
    private void passMemberApply(String rid) {
        UserHttpHelper.getInstace(this)
                .getBibleStudyGroupMemberapplypass(PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        rid,
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }
                        @Override
                        public void onError(Throwable err, boolean isOnCallback) {
                            refreshCurrentFragment();
                        }
                        @Override
                        public void onResultFail(Object context, CommonResponse data) {
                            refreshCurrentFragment();
                        }
                            @Override
                            public void onResultSuccess(Object context, CommonResponse data) {
                                refreshCurrentFragment();
                            }
                        });
    }

    /**
     * Shows progress while running and reloads the list only when onResultSuccess is reached,
     * after the base success handling.
     */
    private void deleteMemberApply(String rid) {
        UserHttpHelper.getInstace(this)
                .getBibleStudyGroupMemberapplyDelete(PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        rid,
                        new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                            @Override
                            public void onStarted() {
                                setShowProgress(true);
                                super.onStarted();
                            }
                            @Override
                            public void onResultSuccess(Object context, CommonStringResponse data) {
                                super.onResultSuccess(context, data);
                                refreshCurrentFragment();
                            }
                        });
    }

    /**
     * Mirrors deleteMemberApply with the reject endpoint: progress shown, and the list reloaded
     * only after the base success handling.
     */
    private void rejectMemberApply(String rid) {
        UserHttpHelper.getInstace(this)
                .getBibleStudyGroupMemberapplynopass(PersonPre.getUserID(),
                        PersonPre.getUserToken(),
                        rid,
                        new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {

                            @Override
                            public void onStarted() {
                                setShowProgress(true);
                                super.onStarted();
                            }
                            @Override
                            public void onResultSuccess(Object context, CommonStringResponse data) {
                                super.onResultSuccess(context, data);
                                refreshCurrentFragment();
                            }
                        });
    }



}
