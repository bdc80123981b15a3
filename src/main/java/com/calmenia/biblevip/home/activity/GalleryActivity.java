/*
 * Shows a grid of picture libraries with a "daily word" entry pinned first, plus a slide-in filter
 * popup of tags. initWidget builds the adapters. initData renders any cached library JSON from
 * PersonPre right away, then asks the server for the list again. Each render goes through
 * fillGalleryList, which fetches the daily-scripture count and prepends the daily entry.
 * loadTagList uses the same cache-then-network pattern for tags, filtering by the current language
 * with a CN fallback and sorting the result. Tapping the daily entry or a tag opens
 * GalleryPictureSmallActivity. Tapping a library opens GalleryPictureActivity with request code
 * 1024, and onActivityResult passes its result on to this activity's caller.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.adapter.TagGridAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.MaxTopPopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.GalleryChooseDto;
import com.calmenia.httplib.dto.GalleryDto;
import com.calmenia.httplib.dto.GalleryItemDto;
import com.calmenia.httplib.dto.GalleryTagItemDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.GalleryResponse;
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
 * 图库推荐
 */
@ContentView(R.layout.activity_gallery)
public class GalleryActivity extends BaseBibleActivity {

    @ViewInject(R.id.gallery_grid)
    private GridView galleryGrid;

    //点击筛选
    private MaxTopPopupWindows popupWindow;
    // 每日一句和图库列表的adapter
    private GalleryAdapter adapter;
    //图库筛选的adapter
    private TagGridAdapter tagAdapter;


    /**
     * Shared by initData and loadTagList to parse and re-serialize the cached JSON; it is created
     * in initWidget before either of them runs.
     */
    private Gson gson;

    // 无网络状态
    @ViewInject(R.id.no_signal_show)
    private FrameLayout noSignalLayout;

    /**
     * Bound by xUtils to both views. popupWindow is only created in initPopupWindow2 during
     * initWidget, so the filter button depends on that having run.
     */
    @Event({R.id.activity_back, R.id.screen_gallery})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.screen_gallery:
                //打开弹出菜单
                popupWindow.showAtLocation(view, Gravity.END, 0, 0);
                break;
        }
    }

    /**
     * Binds GalleryDto items to item_gallery cells and reuses views through the ViewHolder stored
     * as the view tag. Item 0 decides the mode: if its libName equals the daily_word string,
     * position 0 is the prepended daily entry and every other position is a library.
     */
    class GalleryAdapter extends BaseListAdapter<GalleryDto> {


        private LayoutInflater inflater;

        public GalleryAdapter() {
            inflater = LayoutInflater.from(GalleryActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gallery, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Tests item 0, not the current position, because fillGalleryList always inserts the
            // daily entry at index 0.
            if (mDataList.get(0).getLibName().equals(getString(R.string.daily_word))) {
                if (position == 0) {
                    viewHolder.picture.setImageResource(R.drawable.daily_word_page);
                    viewHolder.name.setText(mDataList.get(position).getLibName());
                    // The daily entry has no images list, so its total comes from getCount(),
                    // which is the server count or 0 after a failure; e.g. a count of 365 renders
                    // as "365" followed by the pictures string.
                    viewHolder.count.setText(String.format("%s%s", mDataList.get(position).getCount(), getString(R.string.pictures)));
                } else {
                    // The appended query requests a thumbnail resized to 200 wide by 130 high,
                    // with signal_loading_failed as the fallback drawable; a library's count is
                    // the size of its images list.
                    GlideHelper.showWebImg(mDataList.get(position).getIconUrl() + "?x-oss-process=image/resize,h_130,w_200", viewHolder.picture, R.drawable.signal_loading_failed);
                    viewHolder.name.setText(mDataList.get(position).getLibName());
                    viewHolder.count.setText(String.format("%s%s", mDataList.get(position).getImages().size(), getString(R.string.pictures)));
                }
            } else {
                // With no daily entry at index 0, every item, position 0 included, is rendered as
                // a library.
                if (position == 0) {
                    Log.e("com.biblevip.tag", "getView: " + mDataList.get(position).getIconUrl());
                }
                GlideHelper.showWebImg(mDataList.get(position).getIconUrl() + "?x-oss-process=image/resize,h_130,w_200", viewHolder.picture, R.drawable.signal_loading_failed);
                viewHolder.name.setText(mDataList.get(position).getLibName());
                viewHolder.count.setText(String.format("%s%s", mDataList.get(position).getImages().size(), getString(R.string.pictures)));
            }
            return convertView;
        }

        /**
         * Its fields are filled by xUtils injection once per newly inflated cell and then reused
         * for recycled views.
         */
        class ViewHolder {

            @ViewInject(R.id.gallery_name)
            public TextView name;
            @ViewInject(R.id.gallery_pic)
            public ImageView picture;
            @ViewInject(R.id.gallery_num)
            public TextView count;


            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

    }


    /**
     * 填充图库大图列表
     */
    private void fillGalleryList(List<GalleryDto> showList) {
        // All three outcomes (success, failure result and error) copy showList and insert a
        // daily_word entry at index 0. They differ only in the count: the server's long cast to
        // int on success, 0 otherwise. The copy is needed because initData passes a fixed-size
        // Arrays.asList view, whose add would throw UnsupportedOperationException.
        UserHttpHelper.getInstace(this).dailyScripturesSize(new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {
            @Override
            public void onResultSuccess(Object handler, CommonLongResponse object) {
                //正常返回网络的总数据，展示
                List<GalleryDto> dailyGallery = new ArrayList<>(showList);
                GalleryDto dailyDto = new GalleryDto();
                dailyDto.setCount((int) object.getData());
                dailyDto.setLibName(getString(R.string.daily_word));
                dailyGallery.add(0, dailyDto);
                adapter.setList(dailyGallery);
            }

            @Override
            public void onResultFail(Object handler, CommonLongResponse object) {
                super.onResultFail(handler, object);
                List<GalleryDto> dailyGallery = new ArrayList<>(showList);
                GalleryDto dailyDto = new GalleryDto();
                dailyDto.setCount(0);
                dailyDto.setLibName(getString(R.string.daily_word));
                dailyGallery.add(0, dailyDto);
                adapter.setList(dailyGallery);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                List<GalleryDto> dailyGallery = new ArrayList<>(showList);
                GalleryDto dailyDto = new GalleryDto();
                dailyDto.setCount(0);
                dailyDto.setLibName(getString(R.string.daily_word));
                dailyGallery.add(0, dailyDto);
                adapter.setList(dailyGallery);
            }
        });

    }

    /**
     * 加载图库标签列表
     */
    private void loadTagList() {
        // Cached tags are shown at once when present. If parsing fails, the version is reset to -1
        // and the JSON cleared, so the request below sends -1 and any returned version of 0 or
        // more passes the newer-than check.
        if (!TextUtils.isEmpty(PersonPre.getGalleryTagList())) {
            try {
                List<GalleryTagItemDto> tagList = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getGalleryTagList(), GalleryTagItemDto[].class)));
                List<GalleryChooseDto> showList = new ArrayList<>();

                // A tag is kept only if its iso map has a label for the current language code; if
                // no tag qualifies, the CN labels are used instead. E.g. with tag 1 labelled CN
                // and EN and tag 2 labelled CN only: code EN shows just tag 1, while code FR shows
                // both with their CN labels.
                String currLanguageCode = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                for (GalleryTagItemDto tag : tagList) {
                    if (tag.getIso() != null && tag.getIso().keySet().contains(currLanguageCode)) {
                        showList.add(new GalleryChooseDto(tag.getId(), tag.getSorts(), tag.getIso().get(currLanguageCode)));
                    }
                }
                if (showList.isEmpty()) {
                    for (GalleryTagItemDto tag : tagList) {
                        if (tag.getIso() != null && tag.getIso().keySet().contains("CN")) {
                            showList.add(new GalleryChooseDto(tag.getId(), tag.getSorts(), tag.getIso().get("CN")));
                        }
                    }
                }

                // Ordered by GalleryChooseDto's own Comparable ordering.
                Collections.sort(showList);
                tagAdapter.setList(showList);
            } catch (Exception e) {
                PersonPre.saveGalleryTagVersion(-1);
                PersonPre.saveGalleryTagList("");
                e.printStackTrace();
            }
        }

        // Runs even when cached tags were shown and passes the cached version along.
        UserHttpHelper.getInstace(this).pictureLibraryTag(PersonPre.getGalleryTagVersion(), new BaseHttpCallBack<GalleryTagResponse>(GalleryTagResponse.class, this) {

            @Override
            public void onStarted() {
                // Set before super.onStarted so tag loading runs without the progress indicator.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object handler, GalleryTagResponse object) {
                // Only a strictly newer version replaces the cache and the list; an equal or older
                // response leaves the cached tags on screen.
                if (object.getData().getVersion() <= PersonPre.getGalleryTagVersion()) {
                    return;
                }
                PersonPre.saveGalleryTagVersion(object.getData().getVersion());
                // The cache is written before the display list is built, so the next launch starts
                // from this version and these items.
                PersonPre.saveGalleryTagList(gson.toJson(object.getData().getItem()));
                List<GalleryTagItemDto> tagList = new ArrayList<>(object.getData().getItem());
                List<GalleryChooseDto> showList = new ArrayList<>();

                String currLanguageCode = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                for (GalleryTagItemDto tag : tagList) {
                    if (tag.getIso() != null && tag.getIso().keySet().contains(currLanguageCode)) {
                        showList.add(new GalleryChooseDto(tag.getId(), tag.getSorts(), tag.getIso().get(currLanguageCode)));
                    }
                }
                if (showList.isEmpty()) {
                    for (GalleryTagItemDto tag : tagList) {
                        if (tag.getIso() != null && tag.getIso().keySet().contains("CN")) {
                            showList.add(new GalleryChooseDto(tag.getId(), tag.getSorts(), tag.getIso().get("CN")));
                        }
                    }
                }

                Collections.sort(showList);
                tagAdapter.setList(showList);
            }
        });
    }


    /**
     * Creates the filter popup and tagAdapter. This must run before loadTagList, which fills
     * tagAdapter, and before the filter button is tapped.
     */
    private void initPopupWindow2() {
        popupWindow = new MaxTopPopupWindows(this);
        View contentView = popupWindow.initPopupWindow(R.layout.pop_gallery_choose);
        popupWindow.setAnimationStyle(R.style.pop_right_show_animation);

        // The popup content is inflated outside the activity layout, so the current skin has to be
        // applied to it explicitly.
        SkinManager.getInstance().injectSkin(contentView);

        tagAdapter = new TagGridAdapter(this);


        contentView.findViewById(R.id.retract_choose).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

        GridView tagGrid = contentView.findViewById(R.id.gallery_tag_grid);
        tagGrid.setAdapter(tagAdapter);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // Passes the tapped tag's id. initWidget uses the same launcher with -1 for the
                // daily entry.
                GalleryPictureSmallActivity.launch(GalleryActivity.this, tagAdapter.getValue(position).getId());
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Shows the cached library list first, then requests the list with the cached version. A cache
     * parse failure resets the version to -1 and clears the JSON. The callback shows the progress
     * indicator only when nothing was cached. On a changed version it rewrites the cache and
     * re-renders through fillGalleryList.
     */
    private void initData() {
        if (!TextUtils.isEmpty(PersonPre.getGalleryList())) {
            try {
                List<GalleryDto> showList = Arrays.asList(gson.fromJson(PersonPre.getGalleryList(), GalleryDto[].class));
                fillGalleryList(showList);
            } catch (Exception e) {
                PersonPre.saveGalleryVersion(-1);
                PersonPre.saveGalleryList("");
                e.printStackTrace();
            }
        }

        UserHttpHelper.getInstace(this).getPictureLibrary(PersonPre.getGalleryVersion(), new BaseHttpCallBack<GalleryResponse>(GalleryResponse.class, this) {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error, the no-signal view is shown only when nothing has been rendered; with
                // data already on screen it is hidden.
                if (adapter.isEmpty()) {
                    noSignalLayout.setVisibility(View.VISIBLE);
                } else {
                    noSignalLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStarted() {
                if (!TextUtils.isEmpty(PersonPre.getGalleryList())) {
                    setShowProgress(false);
                } else {
                    setShowProgress(true);
                }
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object handler, GalleryResponse object) {
                if (object.getData() == null) {
                    return;
                }
                // Unlike the tag check, only an equal version is skipped here, so any different
                // version, older or newer, replaces the cache.
                if (PersonPre.getGalleryVersion() == object.getData().getVersion()) {
                    return;
                }
                PersonPre.saveGalleryVersion(object.getData().getVersion());
                PersonPre.saveGalleryList(gson.toJson(object.getData().getItem()));
                fillGalleryList(object.getData().getItem());
            }
        });
    }


    /**
     * Order matters: gson and adapter must exist before initData, whose code and callbacks use
     * both, and initPopupWindow2 must create tagAdapter before loadTagList fills it.
     */
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        adapter = new GalleryAdapter();
        galleryGrid.setAdapter(adapter);
        initData();
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // Position 0 opens the daily scriptures view with id -1 only when it is the daily
                // entry. Otherwise the library's image URLs are collected in order and passed,
                // with its name, to GalleryPictureActivity.
                if (position == 0 && adapter.getValue(position).getLibName().equals(getString(R.string.daily_word))) {
                    GalleryPictureSmallActivity.launch(GalleryActivity.this, -1);
                } else {
                    ArrayList<String> imgList = new ArrayList<>();
                    for (GalleryItemDto dto : adapter.getValue(position).getImages()) {
                        imgList.add(dto.getUrl());
                    }
                    GalleryPictureActivity.start(GalleryActivity.this, imgList, adapter.getValue(position).getLibName());
                }
            }
        });
        initPopupWindow2();
        loadTagList();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1024 is the request code GalleryPictureActivity.start uses. A picked picture's intent is
        // handed unchanged to this activity's caller and the gallery closes. Leaving that screen
        // with back sets no result, so data is null and nothing happens.
        if (requestCode == 1024 && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
