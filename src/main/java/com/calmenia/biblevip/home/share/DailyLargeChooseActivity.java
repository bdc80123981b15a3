/*
 * Lets the user pick one image from a paged, tag-filterable gallery and returns the picked item to
 * the caller as a result extra. initWidget builds a 4-column list and fetches the first page with
 * tagId -1. It then builds the tag popup and loads the tags. Paging state in pageIndex and
 * pageSize is shared by the request callbacks, pull-to-refresh and load-more. Choosing a tag sets
 * tagId and triggers a refresh, so later requests carry that tag. Tags are first filled from a
 * JSON cache in PersonPre. The list is then replaced only when the server reports a newer tag
 * version.
 */
package com.calmenia.biblevip.home.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.ItemDecoration.SpacesItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.adapter.TagGridAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.MaxTopPopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.GalleryChooseDto;
import com.calmenia.httplib.dto.GalleryTagItemDto;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.resp.GalleryTagResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 分享图片界面单独录制的大集合图片选择
 */
@ContentView(R.layout.activity_daily_large)
public class DailyLargeChooseActivity extends BaseBibleActivity {

    @ViewInject(R.id.gallery_grid)
    public LRecyclerView galleryList;
    public GalleryAdapter galleryAdapter;
    public LRecyclerViewAdapter wrapperAdapter;

    /**
     * The screen_gallery button opens the tag popup at the end edge. The popup is created in
     * setupPopup during initWidget.
     */
    @Event({R.id.activity_back, R.id.screen_gallery})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.screen_gallery:
                popupWindow.showAtLocation(view, Gravity.END, 0, 0);
                break;
        }
    }

    /**
     * pageIndex is an item offset, not a page number: it grows by the count of items received.
     * pageSize holds the size of the last page received, and load-more uses it to detect the end.
     */
    public int pageIndex = 0;
    public int pageSize = 40;
    /**
     * Fetches one page at offset pageIndex, using the current tagId. Each outcome ends the refresh
     * or load-more spinner.
     */
    public final void requestGalleryPage() {
        UserHttpHelper.getInstace(this).dailyLarge(pageIndex, pageSize, tagId,
                new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        super.onError(e, isOnCallback);
                        // After a failure pageSize is 0, so the next load-more sees fewer than 40
                        // and marks no more instead of requesting again.
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        galleryList.refreshComplete(0);
                    }

                    @Override
                    public void onResultFail(Object object, CommonStringArryResponse result) {
                        super.onResultFail(object, result);
                        pageSize = 0;
                        wrapperAdapter.notifyDataSetChanged();
                        galleryList.refreshComplete(0);
                    }

                    @Override
                    public void onResultSuccess(Object object, CommonStringArryResponse response) {
                        // Offset 0 means a refresh or the first load, so old items are cleared
                        // before the new ones are added.
                        if (pageIndex == 0) {
                            galleryAdapter.clear();
                        }
                        galleryAdapter.addAllItems(response.getData());
                        // For example, a first page of 40 gives pageIndex 40 and pageSize 40. A
                        // next page of 12 gives pageIndex 52 and pageSize 12, so the following
                        // load-more stops.
                        pageSize = response.getData().size();
                        pageIndex += pageSize;
                        wrapperAdapter.notifyDataSetChanged();
                        galleryList.refreshComplete(0);
                    }
                });
    }

    public Gson gson;
    public MaxTopPopupWindows popupWindow;
    public TagGridAdapter tagAdapter;
    /**
     * Tag filter sent with each page request. It starts at -1 and is set when a tag is tapped in
     * the popup.
     */
    public int tagId = -1;

    /**
     * Needs gson and tagAdapter to exist, so it runs after setupPopup in initWidget.
     */
    public final void loadTags() {

        if (!TextUtils.isEmpty(PersonPre.getGalleryTagList())) {
            try {
                // The cached list is stored as a JSON array of tag items.
                List<GalleryTagItemDto> tagItemDtoList = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getGalleryTagList(), GalleryTagItemDto[].class)));
                List<GalleryChooseDto> itemDtoList = new ArrayList<>();
                String nowIso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                for (GalleryTagItemDto item : tagItemDtoList) {
                    // Keeps only tags that have a label for the current language code. If none
                    // match, the loop below falls back to the "CN" labels.
                    if (item.getIso() != null && item.getIso().keySet().contains(nowIso)) {
                        itemDtoList.add(new GalleryChooseDto(item.getId(), item.getSorts(), item.getIso().get(nowIso)));
                    }
                }
                if (itemDtoList.isEmpty()) {
                    for (GalleryTagItemDto item : tagItemDtoList) {
                        if (item.getIso() != null && item.getIso().keySet().contains("CN")) {
                            itemDtoList.add(new GalleryChooseDto(item.getId(), item.getSorts(), item.getIso().get("CN")));
                        }
                    }
                }
                // Sorting relies on GalleryChooseDto being Comparable; its compareTo decides the
                // order.
                Collections.sort(itemDtoList);
                tagAdapter.setList(itemDtoList);
            } catch (Exception e) {
                // A cache that cannot be parsed is cleared and its version reset to -1. The
                // request below then sends -1, and any server version above it is accepted.
                PersonPre.saveGalleryTagVersion(-1L);
                PersonPre.saveGalleryTagList("");
                e.printStackTrace();
            }
        }

        // Runs even when the cache loaded, passing the stored version so the server data can
        // replace an outdated cache.
        UserHttpHelper.getInstace(this).pictureLibraryTag(PersonPre.getGalleryTagVersion(), new BaseHttpCallBack<GalleryTagResponse>(GalleryTagResponse.class, this) {
            @Override
            public void onStarted() {
                // The flag is set before super.onStarted, so the base callback already sees it
                // when it runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, GalleryTagResponse response) {
                // A response no newer than the stored version is ignored, leaving the cached list
                // in place.
                if (response.getData().getVersion() <= PersonPre.getGalleryTagVersion())
                    return;
                // The version and JSON are saved first, so the next launch's cache matches the
                // list shown now.
                PersonPre.saveGalleryTagVersion(response.getData().getVersion());
                PersonPre.saveGalleryTagList(gson.toJson(response.getData().getItem()));
                List<GalleryTagItemDto> tagItemDtoList = new ArrayList<>(response.getData().getItem());
                List<GalleryChooseDto> itemDtoList = new ArrayList<>();
                String nowIso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                for (GalleryTagItemDto item : tagItemDtoList) {
                    if (item.getIso() != null && item.getIso().keySet().contains(nowIso)) {
                        itemDtoList.add(new GalleryChooseDto(item.getId(), item.getSorts(), item.getIso().get(nowIso)));
                    }
                }
                if (itemDtoList.isEmpty()) {
                    for (GalleryTagItemDto item : tagItemDtoList) {
                        if (item.getIso() != null && item.getIso().keySet().contains("CN")) {
                            itemDtoList.add(new GalleryChooseDto(item.getId(), item.getSorts(), item.getIso().get("CN")));
                        }
                    }
                }
                Collections.sort(itemDtoList);
                tagAdapter.setList(itemDtoList);
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();


        // Four columns. The spacing decoration below is also given 4 so its gaps line up with the
        // grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        galleryList.setLayoutManager(layoutManager);
        int width = getResources().getDimensionPixelSize(R.dimen.image_padding);
        galleryList.addItemDecoration(SpacesItemDecoration.newInstance(width, width, 4, ContextCompat.getColor(this, R.color.back_gray_light)));
        galleryAdapter = new GalleryAdapter();
        wrapperAdapter = new LRecyclerViewAdapter(galleryAdapter);
        galleryList.setAdapter(wrapperAdapter);
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent data = new Intent();
                // The caller reads the chosen item under this extra key. The tapped position goes
                // through getItem2 rather than reading data directly.
                data.putExtra("BIBLE_VIPlarge_img", galleryAdapter.getItem2(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        galleryList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting pageSize to 40 keeps a short earlier page from blocking load-more
                // after the refresh.
                pageIndex = 0;
                pageSize = 40;
                requestGalleryPage();
            }
        });
        galleryList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A last page with fewer than 40 items means the server has no more, so load-more
                // stops.
                if (pageSize < 40) {
                    galleryList.setNoMore(true);
                } else {
                    requestGalleryPage();
                }
            }
        });
        // setupPopup must come before loadTags, because it creates the tagAdapter that loadTags
        // fills.
        requestGalleryPage();
        setupPopup();
        loadTags();
    }

    public final void setupPopup() {
        popupWindow = new MaxTopPopupWindows(this);
        View popupView = popupWindow.initPopupWindow(R.layout.pop_gallery_choose);
        popupWindow.setAnimationStyle(R.style.pop_right_show_animation);
        SkinManager.getInstance().injectSkin(popupView);
        tagAdapter = new TagGridAdapter(this);

        popupView.findViewById(R.id.retract_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        GridView gridView = popupView.findViewById(R.id.gallery_tag_grid);
        gridView.setAdapter(tagAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tag and highlights it. galleryList.refresh() then fires onRefresh,
                // which refetches from offset 0 with the new tag.
                tagId = tagAdapter.getValue(position).getId();
                tagAdapter.setSelectedId(tagId);
                galleryList.refresh();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Holds the image URLs for the grid and loads each one into its cell.
     */
    public class GalleryAdapter extends BaseAdapter<String> {

        public LayoutInflater inflater;

        private GalleryAdapter() {
            this.context = DailyLargeChooseActivity.this;
            this.inflater = LayoutInflater.from(DailyLargeChooseActivity.this);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Appends an image resize query so a 160 by 280 thumbnail is requested, showing
            // poster_default_back while it loads.
            GlideHelper.showVerImg(data.get(position) + "?x-oss-process=image/resize,w_160,h_280", viewHolder.imageView, R.drawable.poster_default_back);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_large_choose_image, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.item_img)
            public ImageView imageView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // xUtils injection fills imageView from the item_img view of the inflated cell.
                x.view().inject(this, itemView);
            }
        }
    }
}
