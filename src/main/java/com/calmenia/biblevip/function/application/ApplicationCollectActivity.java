/*
 * Lets the user manage a personal set of app shortcuts on two surfaces: a catalog list grouped by
 * category (collectList) and a grid of apps already added (addedCollect). The grid shows
 * normalAdapter until a long press swaps in addedAdapter, which supports selection, drag
 * reordering, renaming and deletion. The catalog comes from a JSON cache in PersonPre and is
 * refreshed from the server when the server reports a higher version; the added apps come from the
 * server for logged-in users and from a local JSON string for guests. Every add, remove or rename
 * goes through UserHttpHelper when a user ID exists and updates the adapters only in the success
 * callback; without a user ID the same changes happen locally at once. selectedIds tracks which
 * catalog ids are already added, and saveAndExit writes the final order before the activity
 * finishes.
 */
package com.calmenia.biblevip.function.application;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureManager;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.FunctionLowWebActivity;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AppSortDto;
import com.calmenia.httplib.dto.MyRecommendDto;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.dto.RecommendListDto;
import com.calmenia.httplib.intf.OnTribleItemClickListener;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyRecommendResponse;
import com.calmenia.httplib.resp.RecommendResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_appliction_collect)
@SuppressLint("NonConstantResourceId")
public class ApplicationCollectActivity extends BaseBibleActivity {
    /**
     * Category list of the catalog; its adapter receives the grouped, filtered list built in
     * buildCollectList.
     */
    @ViewInject(R.id.collect_list)
    ListView collectList;
    /**
     * Grid of added apps; its adapter is swapped between normalAdapter and addedAdapter, and it is
     * hidden whenever addedAdapter holds no items.
     */
    @ViewInject(R.id.added_collect)
    RecyclerView addedCollect;
    /**
     * Catalog adapter; it is refreshed with notifyDataSetChanged after each change to selectedIds.
     */
    private ApplicationCollectAdapter collectAdapter;
    /**
     * Edit-mode adapter and the list that saveAndExit reads, so its item order is the order that
     * gets saved; it tracks one selected id for renaming.
     */
    private ApplicationAddedAdapter addedAdapter;
    /**
     * Display-only adapter, built around the RecyclerView itself; a long press on one of its items
     * switches the grid into edit mode.
     */
    private ApplicationNormalAdapter normalAdapter;
    /**
     * Catalog ids (orid values) of apps already added; a catalog tap checks membership here to
     * decide between adding and removing.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * Filtered and sorted list that refreshMyApps fills and hands to both grid adapters through
     * setData.
     */
    private List<MyRecommendDto> myRecommendList = new ArrayList<>();
    private Gson gson;
    /**
     * Set only in the long-click handler and never cleared here, so once set it holds until the
     * activity finishes, and normalAdapter stops receiving updates from then on.
     */
    private boolean editMode = false;
    /**
     * Rename panel holding functionEditName; it opens when a grid item becomes selected and closes
     * after a rename, a removal of the selected item, or an empty confirm.
     */
    @ViewInject(R.id.edit_container)
    LinearLayout editContainer;
    @ViewInject(R.id.function_edit_name)
    EditText functionEditName;

    /**
     * Back goes through saveAndExit so the order is persisted; add opens the custom-app dialog;
     * complete_edit confirms a rename of the selected grid item.
     */
    @Event({R.id.activity_back, R.id.add_app, R.id.complete_edit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                saveAndExit();
                break;
            case R.id.add_app:
                showAddDialog();
                break;
            case R.id.complete_edit:
                // A selected id below 1 means nothing is selected (the rename path clears the
                // selection with -1), so the text is cleared and the panel closed without a
                // request.
                if (addedAdapter.getSelectedId() < 1) {
                    functionEditName.setText("");
                    editContainer.setVisibility(View.GONE);
                    return;
                }
                // An empty name only closes the panel; the selection and the stored remark stay as
                // they were.
                if (TextUtils.isEmpty(functionEditName.getText())) {
                    editContainer.setVisibility(View.GONE);
                    return;
                }
                editAppRemark();
                break;
        }
    }

    /**
     * These three values are shared by the two touch listeners in initRecyclerTouch: the intercept
     * listener records them and the OnTouchListener compares against them on ACTION_UP.
     */
    private int selectedPosition = -1;
    private float downX;
    private float downY;

    /**
     * Called from the long-click handler after addedAdapter is attached, so taps on grid items in
     * edit mode can select an item for renaming.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerTouch() {
        addedCollect.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // getChildAdapterPosition gives -1 for a view with no adapter position, so only a
                // real position updates the recorded coordinates.
                final View view = rv.findChildViewUnder(e.getX(), e.getY());
                if (view != null) {
                    selectedPosition = rv.getChildAdapterPosition(view);
                    if (selectedPosition > -1) {
                        downX = e.getX();
                        downY = e.getY();
                    }
                }
                // Returning false never claims the gesture, so item clicks and the long-press drag
                // of GestureManager still receive the events.
                return false;
            }
        });
        addedCollect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts only if the finger stayed within 10 pixels on both axes: down
                    // at (100, 200) and up at (106, 195) selects, while up at (115, 200) is
                    // treated as a drag.
                    if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                        // Guards against a position recorded before items were removed: position 5
                        // with five items left gives 5 > 4 and is ignored.
                        if (selectedPosition > addedAdapter.getData().size() - 1) {
                            return false;
                        }
                        // The panel opens with an empty field only when setSelectedId reports
                        // true.
                        if (addedAdapter.setSelectedId(addedAdapter.getItem(selectedPosition).getId())) {
                            functionEditName.setText("");
                            editContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Root container of the screen, resized on orientation changes.
     */
    @ViewInject(R.id.out_back)
    LinearLayout outBack;
    /**
     * Sets up the layout, the adapters and all listeners, then loads the catalog and the added
     * apps and shows the usage notice.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // In landscape the content becomes a centered column as wide as the shorter screen side,
        // e.g. a 1920x1080 screen gives a 1080-pixel-wide column.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            int size = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    size, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            outBack.setLayoutParams(params);
        }
        // Gson serializes the cached catalog, the local list of added apps and the sort payload
        // sent to the server.
        gson = new Gson();
        setSwipeBackEnable(false);
        // Six columns on tablets, five on other devices.
        addedCollect.setLayoutManager(new GridLayoutManager(this, JudgeUtils.isPad(this) ? 6 : 5));
        addedAdapter = new ApplicationAddedAdapter(this);
        collectAdapter = new ApplicationCollectAdapter(this);
        normalAdapter = new ApplicationNormalAdapter(addedCollect);
        collectList.setAdapter(collectAdapter);
        // The grid starts on the display-only adapter; edit mode replaces it on the first long
        // press.
        addedCollect.setAdapter(normalAdapter);

        imageUpLoadUtils = new ImageUpLoadUtils(this);
        // Runs after the icon chosen in the add dialog is uploaded: it builds the pending entry
        // with the uploaded URL, clears photoUrl and hands off to addCustomApp. A failed upload
        // does nothing, and the dialog is already dismissed by then.
        imageUpLoadUtils.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String url, String succsessKey) {
                recommendDto = new RecommendDto();
                recommendDto.setName(addInputName.getText().toString());
                recommendDto.setLinks(addInputWebsite.getText().toString());
                recommendDto.setIcon(url);
                // Sort value 0 when "suggest to system" is selected, 1 otherwise; the same rule
                // applies in the dialog's confirm handler.
                if (suggestToSystem.isSelected()) {
                    recommendDto.setSorts(0);
                } else {
                    recommendDto.setSorts(1);
                }
                photoUrl = null;
                addCustomApp();
            }

            @Override
            public void uploadFail(ClientException clientExcepion, ServiceException serviceException) {
            }
        });
        // Loading may fill the adapters right away from the cache; the server results arrive later
        // in callbacks.
        loadAppCollect();
        // viewId 0 opens the tapped catalog entry and viewId 1 toggles whether it is in the user's
        // apps; groupPos picks the category and childPos the entry within it.
        collectAdapter.setTribleClickListener(new OnTribleItemClickListener() {
            @Override
            public void onTribleClick(int viewId, int groupPos, int childPos) {
                switch (viewId) {
                    case 0:
                        RecommendDto recommendDto = collectAdapter.getValue(groupPos).getItem().get(childPos);
                        // Type 0 is a web page, type 1 a mini program whose links hold
                        // "userName&path", and type 2 a link handed to the system with
                        // ACTION_VIEW.
                        switch (recommendDto.getType()) {
                            case 0:
                                // Below API 23 every web entry opens in FunctionLowWebActivity.
                                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    FunctionLowWebActivity.start(ApplicationCollectActivity.this, recommendDto);
                                } else {
                                    // ZBCache holds the entry and type of the web page opened
                                    // last. With nothing cached a new FunctionWebActivity starts;
                                    // with the same id the activity of the cached type is brought
                                    // up again without a new entry.
                                    if (ZBCache.getRecommendDto() == null) {
                                        FunctionWebActivity.launch(ApplicationCollectActivity.this, recommendDto);
                                        return;
                                    }
                                    if (ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                                        if (ZBCache.getNowWebType() == 1) {
                                            startActivityClass(FunctionWebActivity.class);
                                        } else {
                                            startActivityClass(FunctionOtherWebActivity.class);
                                        }
                                        return;
                                    }
                                    // A different entry opens in the web activity that is not the
                                    // cached type: cached type 1 leads to
                                    // FunctionOtherWebActivity, any other type to
                                    // FunctionWebActivity.
                                    if (ZBCache.getNowWebType() == 1) {
                                        FunctionOtherWebActivity.start(ApplicationCollectActivity.this, recommendDto);
                                    } else {
                                        FunctionWebActivity.launch(ApplicationCollectActivity.this, recommendDto);
                                    }
                                }
                                break;
                            case 1:
                                // Links must contain '&': "a&b" gives userName "a" and path "b";
                                // without the separator the index 1 lookup throws.
                                openMiniProgram(recommendDto.getLinks().split("&")[0], recommendDto.getLinks().split("&")[1]);
                                break;
                            case 2:
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(recommendDto.getLinks()));
                                startActivity(intent);
                                break;
                        }

                        break;
                    case 1:
                        // Removing an already added entry needs confirmation in a dialog; adding
                        // happens at once and logs an analytics event carrying the entry's title
                        // and link.
                        if (selectedIds.contains(collectAdapter.getValue(groupPos).getItem().get(childPos).getId())) {
                            DialogHelper.showEasyDialog(ApplicationCollectActivity.this, getString(R.string.are_you_sure_delete_this_application), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeFromMyApps(collectAdapter.getValue(groupPos).getItem().get(childPos));
                                }
                            });
                        } else {
                            RecommendDto dto = collectAdapter.getValue(groupPos).getItem().get(childPos);
                            joinApp(dto);
                            FirebaseUtils utils = new FirebaseUtils(mContext);
                            utils.getBundle().putString("title", dto.getName());
                            utils.getBundle().putString("links", dto.getLinks());
                            utils.doLogEvent("event_discover_apps_add");
                        }
                        break;
                }
            }
        });

        // A drag reorder only sets a flag; the new order is sent to the server in saveAndExit.
        addedAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<MyRecommendDto>() {
            @Override
            public void onItemReorder(MyRecommendDto myRecommendDto, int fromPosition, int toPosition) {
                sortDirty = true;
            }

            @Override
            public void onItemRemoved(MyRecommendDto myRecommendDto, int position) {

            }
        });
        // A long press switches the grid to addedAdapter in edit mode, selects the pressed item,
        // installs the tap listeners and long-press drag (swipe off), and opens the rename panel.
        normalAdapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup parent, View view, int position) {
                editMode = true;
                addedAdapter.setEditMode(true);
                // position comes from normalAdapter but indexes addedAdapter; this works because
                // both adapters get the same list and the same adds and removals outside edit
                // mode.
                addedAdapter.setSelectedId(addedAdapter.getItem(position).getId());
                addedCollect.setAdapter(addedAdapter);
                initRecyclerTouch();
                new GestureManager.Builder(addedCollect)
                        .setSwipeEnabled(false)
                        .setLongPressDragEnabled(true)
                        .build();
                editContainer.setVisibility(View.VISIBLE);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // viewId 1 is the delete action on a grid item; it asks for confirmation before removeApp
        // runs.
        addedAdapter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, int position) {
                switch (viewId) {
                    case 1:
                        DialogHelper.showEasyDialog(ApplicationCollectActivity.this, getString(R.string.are_you_sure_delete_this_application), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeApp(position);
                            }
                        });
                        break;
                }
            }
        });
        //显示使用说明
        showNotice();
    }

    /**
     * 加入应用推荐到自己的应用
     */
    private void joinApp(RecommendDto dto) {
        // With a user ID the server records the entry (action 0) and returns the new record id;
        // without one a local id is made from the catalog id. Both paths then append the entry to
        // the grid, mark the catalog id as added and update visibility.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(this).joinAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), dto.getId(), 0, dto.getType(),
                    dto.getName(), dto.getIcon(), dto.getLinks(), new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {
                        @Override
                        public void onResultSuccess(Object setting, CommonLongResponse object) {
                            // Only a positive id counts as success; any other value leaves every
                            // list untouched.
                            if (object.getData() > 0) {
                                MyRecommendDto myRecommendDto = new MyRecommendDto();
                                myRecommendDto.setId(object.getData());
                                myRecommendDto.setOrid(dto.getId());
                                myRecommendDto.setIcon(dto.getIcon());
                                myRecommendDto.setLinks(dto.getLinks());
                                myRecommendDto.setName(dto.getName());
                                myRecommendDto.setType(dto.getType());
                                // Outside edit mode normalAdapter is the visible grid, so it gets
                                // the entry as well; in edit mode only addedAdapter is shown.
                                if (!editMode) {
                                    normalAdapter.addLastItem(myRecommendDto);
                                }
                                addedAdapter.insertItem(myRecommendDto);
                                // When the count rises to one past a multiple of four the current
                                // adapter is attached again, which rebuilds the grid: going from 4
                                // to 5 items triggers it, 5 to 6 does not.
                                if (addedAdapter.getData().size() % 4 == 1) {
                                    if (editMode) {
                                        addedCollect.setAdapter(addedAdapter);
                                    } else {
                                        addedCollect.setAdapter(normalAdapter);
                                    }
                                }
                                // Recording the catalog id here makes the next catalog tap on this
                                // entry ask for removal.
                                selectedIds.add(dto.getId());
                                collectAdapter.notifyDataSetChanged();
                                if (addedAdapter.getData().isEmpty()) {
                                    alreadyAddTitle.setVisibility(View.GONE);
                                    addedCollect.setVisibility(View.GONE);
                                } else {
                                    alreadyAddTitle.setVisibility(View.VISIBLE);
                                    addedCollect.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
        } else {
            MyRecommendDto myRecommendDto = new MyRecommendDto();
            // Guest ids are the catalog id plus 100000, e.g. catalog id 42 becomes 100042.
            myRecommendDto.setId(dto.getId() + 100000);
            myRecommendDto.setOrid(dto.getId());
            myRecommendDto.setIcon(dto.getIcon());
            myRecommendDto.setLinks(dto.getLinks());
            myRecommendDto.setName(dto.getName());
            myRecommendDto.setType(dto.getType());
            if (!editMode) {
                normalAdapter.addLastItem(myRecommendDto);
            }
            addedAdapter.insertItem(myRecommendDto);
            selectedIds.add(dto.getId());
            collectAdapter.notifyDataSetChanged();
            if (addedAdapter.getData().size() % 4 == 1) {
                if (editMode) {
                    addedCollect.setAdapter(addedAdapter);
                } else {
                    addedCollect.setAdapter(normalAdapter);
                }
            }
            if (addedAdapter.getData().isEmpty()) {
                alreadyAddTitle.setVisibility(View.GONE);
                addedCollect.setVisibility(View.GONE);
            } else {
                alreadyAddTitle.setVisibility(View.VISIBLE);
                addedCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 从自己的应用中删除
     */
    private void removeFromMyApps(RecommendDto dto) {
        // With a user ID the server removal (action 1, type -1, no name, icon or link) must
        // succeed first; without one the same local steps run at once.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(this).joinAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), dto.getId(), 1, -1, null, null, null, new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {
                @Override
                public void onResultSuccess(Object setting, CommonLongResponse object) {
                    int pos = -1;
                    // The loop does not stop at the first match, so the last grid entry with this
                    // catalog id is removed.
                    for (int i = 0; i < addedAdapter.getData().size(); i++) {
                        if (addedAdapter.getData().get(i).getOrid() == dto.getId()) {
                            pos = i;
                        }
                    }
                    if (pos != -1) {
                        if (!editMode) {
                            normalAdapter.removeItem(pos);
                        }
                        addedAdapter.removeItem(pos);
                        if (addedAdapter.deselectId(dto.getId())) {
                            functionEditName.setText("");
                            editContainer.setVisibility(View.GONE);
                        }
                    }
                    // The catalog id is removed from selectedIds even when no grid entry matched,
                    // so the catalog no longer shows the entry as added.
                    selectedIds.remove(dto.getId());
                    collectAdapter.notifyDataSetChanged();
                    // After a removal that leaves a multiple of four items the adapter is attached
                    // again: 5 to 4 triggers it, 6 to 5 does not.
                    if (addedAdapter.getData().size() % 4 == 0) {
                        if (editMode) {
                            addedCollect.setAdapter(addedAdapter);
                        } else {
                            addedCollect.setAdapter(normalAdapter);
                        }
                    }
                    if (addedAdapter.getData().isEmpty()) {
                        alreadyAddTitle.setVisibility(View.GONE);
                        addedCollect.setVisibility(View.GONE);
                    } else {
                        alreadyAddTitle.setVisibility(View.VISIBLE);
                        addedCollect.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            int pos = -1;
            for (int i = 0; i < addedAdapter.getData().size(); i++) {
                if (addedAdapter.getData().get(i).getOrid() == dto.getId()) {
                    pos = i;
                }
            }
            if (pos != -1) {
                if (!editMode) {
                    normalAdapter.removeItem(pos);
                }
                addedAdapter.removeItem(pos);
                if (addedAdapter.deselectId(dto.getId())) {
                    functionEditName.setText("");
                    editContainer.setVisibility(View.GONE);
                }
            }
            selectedIds.remove(dto.getId());
            collectAdapter.notifyDataSetChanged();
            if (addedAdapter.getData().size() % 4 == 0) {
                if (editMode) {
                    addedCollect.setAdapter(addedAdapter);
                } else {
                    addedCollect.setAdapter(normalAdapter);
                }
            }
            if (addedAdapter.getData().isEmpty()) {
                alreadyAddTitle.setVisibility(View.GONE);
                addedCollect.setVisibility(View.GONE);
            } else {
                alreadyAddTitle.setVisibility(View.VISIBLE);
                addedCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Renames the selected grid item. With a user ID the new remark is sent under the selected
     * item's id and applied only on success; without one it is applied at once and kept only
     * through the JSON written by saveAndExit.
     */
    private void editAppRemark() {
        if (addedAdapter.getSelectedIndex() == -1) {
            return;
        }
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(this).editAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), addedAdapter.getSelectedId(),
                    functionEditName.getText().toString(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onResultSuccess(Object setting, CommonResponse object) {
                            // The selection is read again inside the callback because it can
                            // change while the request is in flight; if nothing is selected
                            // anymore the result is dropped.
                            int selectedIndex = addedAdapter.getSelectedIndex();
                            if (selectedIndex == -1) {
                                return;
                            }
                            MyRecommendDto myRecommendDto = addedAdapter.getItem(selectedIndex);
                            myRecommendDto.setRemarks(functionEditName.getText().toString());
                            addedAdapter.replaceItem(selectedIndex, myRecommendDto);
                            // Selecting -1 clears the selection so the complete_edit check sees
                            // nothing selected.
                            addedAdapter.setSelectedId(-1);
                            functionEditName.setText("");
                            editContainer.setVisibility(View.GONE);
                        }
                    });
        } else {
            int selectedIndex = addedAdapter.getSelectedIndex();
            if (selectedIndex == -1) {
                return;
            }
            MyRecommendDto myRecommendDto = addedAdapter.getItem(selectedIndex);
            myRecommendDto.setRemarks(functionEditName.getText().toString());
            addedAdapter.replaceItem(selectedIndex, myRecommendDto);
            addedAdapter.setSelectedId(-1);
            functionEditName.setText("");
            editContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the grid item at an addedAdapter position. The bounds check drops positions that are
     * stale after earlier removals, e.g. position 3 with three items left. With a user ID the
     * deletion is keyed by the item's own id, not its catalog id.
     */
    private void removeApp(int position) {
        if (position > addedAdapter.getData().size() - 1) {
            return;
        }
        MyRecommendDto recommend = addedAdapter.getItem(position);
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(this).deleteAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), recommend.getId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object setting, CommonResponse object) {
                    // Only entries with a positive catalog id are in selectedIds; custom apps
                    // added from the dialog never get an orid set here.
                    if (recommend.getOrid() > 0) {
                        selectedIds.remove(recommend.getOrid());
                        collectAdapter.notifyDataSetChanged();
                    }
                    addedAdapter.removeItem(position);
                    if (addedAdapter.deselectId(recommend.getId())) {
                        functionEditName.setText("");
                        editContainer.setVisibility(View.GONE);
                    }
                    if (addedAdapter.getData().size() % 4 == 0) {
                        if (editMode) {
                            addedCollect.setAdapter(addedAdapter);
                        } else {
                            addedCollect.setAdapter(normalAdapter);
                        }
                    }
                    if (addedAdapter.getData().isEmpty()) {
                        alreadyAddTitle.setVisibility(View.GONE);
                        addedCollect.setVisibility(View.GONE);
                    } else {
                        alreadyAddTitle.setVisibility(View.VISIBLE);
                        addedCollect.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // The guest branch removes the orid from selectedIds without the positive check.
            selectedIds.remove(recommend.getOrid());
            collectAdapter.notifyDataSetChanged();
            addedAdapter.removeItem(position);
            if (addedAdapter.deselectId(recommend.getId())) {
                functionEditName.setText("");
                editContainer.setVisibility(View.GONE);
            }
            if (addedAdapter.getData().size() % 4 == 0) {
                if (editMode) {
                    addedCollect.setAdapter(addedAdapter);
                } else {
                    addedCollect.setAdapter(normalAdapter);
                }
            }
            if (addedAdapter.getData().isEmpty()) {
                alreadyAddTitle.setVisibility(View.GONE);
                addedCollect.setVisibility(View.GONE);
            } else {
                alreadyAddTitle.setVisibility(View.VISIBLE);
                addedCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the catalog from the local cache when one exists, then always asks the server for a
     * newer version. A cache that fails to parse resets the stored version to -1, so the request
     * below sends -1 and any version the server returns counts as newer.
     */
    private void loadAppCollect() {
        if (PersonPre.getAppCollectVersion() > 0) {
            try {
                // gson.fromJson gives an array; it is wrapped in an ArrayList so buildCollectList
                // gets a list it can read by index.
                buildCollectList(new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getAppCollectList(), RecommendDto[].class))));
                //读取我的应用，并将myRecommendList刷新
                refreshMyApps();
            } catch (Exception ex) {
                PersonPre.saveAppCollectVersion(-1);
                ex.printStackTrace();
            }
        }
        // The request carries the current cached version; with no cache the added apps are loaded
        // only after this response arrives.
        UserHttpHelper.getInstace(this).findAppLink(PersonPre.getAppCollectVersion(), new BaseHttpCallBack<RecommendResponse>(RecommendResponse.class, this) {

            @Override
            public void onStarted() {
                // The progress flag is set to false before the base onStarted runs, so the base
                // class already sees it there.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object setting, RecommendResponse object) {
                if (object.getData() != null) {
                    //保存版本， 生成列表，并将myRecommendList刷新
                    if (PersonPre.getAppCollectVersion() < object.getData().getVersion()) {
                        PersonPre.saveAppCollectVersion(object.getData().getVersion());
                        PersonPre.saveAppCollectList(gson.toJson(object.getData().getItem()));
                        buildCollectList(object.getData().getItem());
                        refreshMyApps();
                    }
                }
            }
        });
    }

    /**
     * Fills myRecommendList with the user's added apps, from the server with a user ID or from the
     * locally saved JSON without one. Mini-program entries are skipped when WeChat is not
     * installed, the rest are sorted, and selectedIds is rebuilt from their catalog ids.
     */
    private void refreshMyApps() {
        boolean judge = JudgeUtils.isWeixinAvilible(ApplicationCollectActivity.this);
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(this).findMyAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<MyRecommendResponse>(MyRecommendResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object setting, MyRecommendResponse object) {
                    if (object.getData() != null) {
                        myRecommendList.clear();
                        for (MyRecommendDto dto : object.getData()) {
                            //检测是否支微信，否则不显示微信类型
                            if (dto.getType() == 1 && !judge) {
                                continue;
                            }
                            myRecommendList.add(dto);
                        }
                        // Sorting relies on MyRecommendDto being Comparable; the same order is
                        // what both grid adapters receive.
                        Collections.sort(myRecommendList);
                        selectedIds.clear();
                        // This loop walks the server data, so catalog ids of mini-program entries
                        // skipped above are still marked as added.
                        for (int i = 0; i < object.getData().size(); i++) {
                            selectedIds.add(object.getData().get(i).getOrid());
                        }
                        collectAdapter.notifyDataSetChanged();
                        // Both adapters are handed the same list object.
                        addedAdapter.setData(myRecommendList);
                        normalAdapter.setData(myRecommendList);
                        if (addedAdapter.getData().isEmpty()) {
                            alreadyAddTitle.setVisibility(View.GONE);
                            addedCollect.setVisibility(View.GONE);
                        } else {
                            alreadyAddTitle.setVisibility(View.VISIBLE);
                            addedCollect.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {
            myRecommendList.clear();
            try {
                // A missing or unparsable saved JSON throws inside this block; the exception is
                // caught, the adapters keep their previous data and the visibility check below
                // still runs.
                String list = PersonPre.getAppMyCollect();
                for (MyRecommendDto dto : new ArrayList<>(Arrays.asList(gson.fromJson(list, MyRecommendDto[].class)))) {
                    //检测是否支微信，否则不显示微信类型
                    if (dto.getType() == 1 && !judge) {
                        continue;
                    }
                    myRecommendList.add(dto);
                }
                Collections.sort(myRecommendList);
                selectedIds.clear();
                // Unlike the server branch, only entries kept after the WeChat filter add their
                // catalog ids here.
                for (int i = 0; i < myRecommendList.size(); i++) {
                    selectedIds.add(myRecommendList.get(i).getOrid());
                }
                collectAdapter.notifyDataSetChanged();
                addedAdapter.setData(myRecommendList);
                normalAdapter.setData(myRecommendList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (addedAdapter.getData().isEmpty()) {
                alreadyAddTitle.setVisibility(View.GONE);
                addedCollect.setVisibility(View.GONE);
            } else {
                alreadyAddTitle.setVisibility(View.VISIBLE);
                addedCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Groups catalog entries by their gsorts value into RecommendListDto objects, keeps an entry
     * only if the app's versionCode lies strictly between osgt and oslt and, for type 1, WeChat is
     * installed, then sorts entries and groups. For example osgt 10 and oslt 20 show the entry at
     * version 15 and hide it at version 10 or 20.
     */
    private void buildCollectList(List<RecommendDto> list) {
        boolean judge = JudgeUtils.isWeixinAvilible(ApplicationCollectActivity.this);
        //取出所有的分组 ,并录入 列表集合中,list [{gsort, list[]}]
        Set<Integer> distinctSort = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            distinctSort.add(list.get(i).getGsorts());
        }
        // An empty input leaves the catalog adapter's current list unchanged.
        if (distinctSort.isEmpty()) {
            return;
        }
        List<RecommendListDto> recommendNList = new ArrayList<>();
        // HashSet iteration order is arbitrary, so the groups only get a stable order from the
        // sort after this loop.
        for (Integer key : distinctSort) {
            List<RecommendDto> temp = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getGsorts() == key) {
                    //检测版本号是否支持,并且检测是否支微信，否则不显示微信类型
                    if (list.get(i).getOsgt() < getPackageInfo().versionCode &&
                            list.get(i).getOslt() > getPackageInfo().versionCode &&
                            (list.get(i).getType() != 1 || judge)) {
                        temp.add(list.get(i));
                    }
                }
            }
            // Categories whose entries are all filtered out are left out of the list.
            if (!temp.isEmpty()) {
                //纯粹的集合, 排序
                Collections.sort(temp);
                recommendNList.add(new RecommendListDto(key, temp));
            }
        }
        Collections.sort(recommendNList);
        collectAdapter.setList(recommendNList);

    }

    /**
     * Returns the live list, so a caller sees later additions and removals.
     */
    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    //小程序跳转的方法
    private void openMiniProgram(String userName, String path) {
        // Without WeChat installed only a tip appears and no request is sent.
        if (!JudgeUtils.isWeixinAvilible(this)) {
            showTipsText(getString(R.string.no_we_chat_notice));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //填小程序原始id
        req.userName = userName;
        //拉起小程序页面路径
        req.path = path;
        //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"，开发者可以在小游戏的 onLaunch 方法的打开参数，或者 App.onShow 里面获取到传入的信息
        //可选打开 开发版，体验版和正式版
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        //发送小程序
        api.sendReq(req);
    }

    /**
     * Writes each item's index into its sorts field, which changes the objects held by
     * addedAdapter, then persists the list as JSON and finishes. With a user ID the order is also
     * sent to the server, but only after a drag reorder.
     */
    private void saveAndExit() {
        List<MyRecommendDto> list = new ArrayList<>();
        for (int i = 0; i < addedAdapter.getData().size(); i++) {
            MyRecommendDto myRecommendDto = addedAdapter.getItem(i);
            myRecommendDto.setSorts(i);
            list.add(myRecommendDto);
        }
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            //发送排序到服务器
            if (sortDirty) {
                List<AppSortDto> sortDtos = new ArrayList<>();
                for (int i = 0; i < addedAdapter.getData().size(); i++) {
                    AppSortDto dto = new AppSortDto(addedAdapter.getItem(i).getId(), i);
                    sortDtos.add(dto);
                }
                // The payload is a JSON array of (own id, index) pairs, e.g. ids 7, 3 in that
                // order give (7, 0) and (3, 1); the empty callback and the immediate finish make
                // this fire-and-forget.
                UserHttpHelper.getInstace(this).sortAppLink(PersonPre.getUserID(),
                        PersonPre.getUserToken(), gson.toJson(sortDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object setting, CommonResponse object) {
                            }
                        });
            }
            // Logged-in users' lists go to PersonalPre and guests' to PersonPre, the store that
            // refreshMyApps reads for guests.
            PersonalPre.saveAppMyCollect(gson.toJson(list));
        } else {
            PersonPre.saveAppMyCollect(gson.toJson(list));
        }
        finish();
    }

    /**
     * Set on any drag reorder and never cleared; it decides whether saveAndExit sends the order.
     */
    private boolean sortDirty = false;
    /**
     * Add dialog from showAddDialog; onBackPressed checks whether it is showing.
     */
    private AlertDialog dialog;
    /**
     * Local path of the picked icon; null means no picture, and the name is shown as a text icon
     * instead.
     */
    private String photoUrl;
    /**
     * Pending custom app shared between the dialog, the upload listener and addCustomApp; it must
     * be set before addCustomApp runs.
     */
    private RecommendDto recommendDto;
    private ImageUpLoadUtils imageUpLoadUtils;
    private ImageView functionImg;
    private EditText addInputName;
    private EditText addInputWebsite;
    /**
     * Toggle for suggesting the app to the system; it is shown only with a user ID, starts
     * selected there, and maps to sort value 0 when selected.
     */
    private LinearLayout suggestToSystem;
    @ViewInject(R.id.already_add_title)
    LinearLayout alreadyAddTitle;
    private TextView functionTextIcon;
    /**
     * Builds a new dialog on each call and rebinds the dialog fields to its views, so they always
     * refer to the dialog opened last.
     */
    private void showAddDialog() {
        View view;
        dialog = new AlertDialog.Builder(ApplicationCollectActivity.this, R.style.pay_success_dialog).create();
        view = LayoutInflater.from(ApplicationCollectActivity.this).inflate(R.layout.dialog_add_function, null);
        SkinManager.getInstance().injectSkin(view);
        functionImg = (ImageView) view.findViewById(R.id.function_img);
        addInputName = (EditText) view.findViewById(R.id.add_input_name);
        addInputWebsite = (EditText) view.findViewById(R.id.add_input_website);
        suggestToSystem = (LinearLayout) view.findViewById(R.id.suggest_to_system);
        functionTextIcon = (TextView) view.findViewById(R.id.function_text_icon);
        photoUrl = null;
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        addInputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the name field loses focus and no picture was picked, the typed name
                // becomes the visible text icon; an empty name clears it.
                if (!b) {
                    if (!TextUtils.isEmpty(addInputName.getText())) {
                        if (TextUtils.isEmpty(photoUrl)) {
                            functionTextIcon.setVisibility(View.VISIBLE);
                            functionImg.setVisibility(View.GONE);
                            functionTextIcon.setText(addInputName.getText());
                        }
                    } else {
                        functionTextIcon.setText("");
                    }
                }
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and website are both required; with either empty the confirm button does
                // nothing and the dialog stays open.
                if (TextUtils.isEmpty(addInputName.getText())) {
                    return;
                }
                if (TextUtils.isEmpty(addInputWebsite.getText())) {
                    return;
                }
                dialog.dismiss();
                if (!TextUtils.isEmpty(photoUrl)) {
                    // With a picture, the upload runs first and the upload listener continues the
                    // add; the key is the user ID, or the current time in milliseconds for guests.
                    imageUpLoadUtils.judgeUpLoad(photoUrl, !TextUtils.isEmpty(PersonPre.getUserID())?PersonPre.getUserID():String.valueOf(System.currentTimeMillis()), 7);
                } else {
                    // Without a picture the entry gets no icon and is added at once.
                    recommendDto = new RecommendDto();
                    recommendDto.setName(addInputName.getText().toString());
                    recommendDto.setLinks(addInputWebsite.getText().toString());
                    if (suggestToSystem.isSelected()) {
                        recommendDto.setSorts(0);
                    } else {
                        recommendDto.setSorts(1);
                    }
                    addCustomApp();
                }
            }
        });
        view.findViewById(R.id.img_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto(188);
            }
        });
        // Guests cannot suggest apps, so the toggle is hidden and never selected for them.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            suggestToSystem.setVisibility(View.VISIBLE);
            suggestToSystem.setSelected(true);
        } else {
            suggestToSystem.setVisibility(View.GONE);
        }
        suggestToSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suggestToSystem.isSelected()) {
                    suggestToSystem.setSelected(false);
                } else {
                    suggestToSystem.setSelected(true);
                }
            }
        });
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Lets the user pick a single image with cropping; the result becomes photoUrl and is
     * previewed with rounded corners of radius 8, replacing the text icon.
     */
    private void pickPhoto(int cameraRequest) {
        PictureSelectUtils pictureSelectUtils = new PictureSelectUtils(mContext);
        pictureSelectUtils.setCropFrame(true);
        pictureSelectUtils.setSelectNum(1);
        pictureSelectUtils.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                functionTextIcon.setVisibility(View.GONE);
                functionImg.setVisibility(View.VISIBLE);
                photoUrl = chosenPhotoUrl(result);
                GlideHelper.showCornerLocalImg(photoUrl, 8, functionImg, 0);
            }
        });
    }

    /**
     * Adds the pending custom app as a web entry (type 0). With a user ID the server's returned id
     * becomes the entry id and the pending entry is cleared afterwards; without one the id is the
     * current time in milliseconds.
     */
    private void addCustomApp() {
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(this).addMyAppLink(PersonPre.getUserID(), PersonPre.getUserToken(),
                    recommendDto.getName(), recommendDto.getIcon(), recommendDto.getLinks(),
                    recommendDto.getSorts(), new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {
                        @Override
                        public void onResultSuccess(Object setting, CommonLongResponse object) {
                            MyRecommendDto myRecommendDto = new MyRecommendDto();
                            myRecommendDto.setName(recommendDto.getName());
                            myRecommendDto.setType(0);
                            myRecommendDto.setLinks(recommendDto.getLinks());
                            myRecommendDto.setIcon(recommendDto.getIcon());
                            myRecommendDto.setId(object.getData());
                            if (!editMode) {
                                normalAdapter.addLastItem(myRecommendDto);
                            }
                            addedAdapter.addItem(myRecommendDto);
                            recommendDto = null;
                            // The same multiple-of-four rebuild rule as in joinApp applies after
                            // the item is appended.
                            if (addedAdapter.getData().size() % 4 == 1) {
                                if (editMode) {
                                    addedCollect.setAdapter(addedAdapter);
                                } else {
                                    addedCollect.setAdapter(normalAdapter);
                                }
                            }
                            if (addedAdapter.getData().isEmpty()) {
                                alreadyAddTitle.setVisibility(View.GONE);
                                addedCollect.setVisibility(View.GONE);
                            } else {
                                alreadyAddTitle.setVisibility(View.VISIBLE);
                                addedCollect.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            MyRecommendDto myRecommendDto = new MyRecommendDto();
            myRecommendDto.setName(recommendDto.getName());
            myRecommendDto.setType(0);
            myRecommendDto.setLinks(recommendDto.getLinks());
            myRecommendDto.setIcon(recommendDto.getIcon());
            myRecommendDto.setId(System.currentTimeMillis());
            if (!editMode) {
                normalAdapter.addLastItem(myRecommendDto);
            }
            addedAdapter.addItem(myRecommendDto);
            if (addedAdapter.getData().size() % 4 == 1) {
                if (editMode) {
                    addedCollect.setAdapter(addedAdapter);
                } else {
                    addedCollect.setAdapter(normalAdapter);
                }
            }
            if (addedAdapter.getData().isEmpty()) {
                alreadyAddTitle.setVisibility(View.GONE);
                addedCollect.setVisibility(View.GONE);
            } else {
                alreadyAddTitle.setVisibility(View.VISIBLE);
                addedCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示使用说明
     */
    private void showNotice() {
        // The notice shows on every visit until the user picks "do not warn", which stores a flag
        // in PersonPre.
        if (!PersonPre.getAppCollectNeverShow()) {
            DialogHelper.showDialog(this, getString(R.string.wd_application_notice), getString(R.string.i_know_that), getString(R.string.do_not_warn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveAppCollectNeverShow(true);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * When the add dialog is showing, back uses the default handling; otherwise it saves the order
     * and exits like the back button.
     */
    @Override
    public void onBackPressed() {
        if (dialog != null && dialog.isShowing()) {
            super.onBackPressed();
        }else{
            saveAndExit();
        }
    }

    /**
     * Applies the same centered landscape column as initWidget and restores full width in
     * portrait.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            int size = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    size, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            outBack.setLayoutParams(params);
        }else{
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            outBack.setLayoutParams(params);
        }
    }
}
