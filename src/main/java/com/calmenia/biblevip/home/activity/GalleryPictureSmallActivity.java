/*
 * Lets the user pick a picture from a paged, tag-filtered grid and hands the picture string back
 * to the activity that started this screen. initWidget sets up a three-column LRecyclerView, the
 * tag popup and the listeners, then starts the tag load and the first picture page at the same
 * time. The fields offset and pageSize hold the paging state: refresh and a tag choice reset them,
 * each successful page moves offset forward by the number of items received, and load-more stops
 * once a page comes back shorter than 30. Each picture request carries a serial number, and only
 * the newest request may change the grid. Tags are shown first from a cached JSON list, then
 * replaced when the server returns a newer version.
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

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_gallery_small)
public class GalleryPictureSmallActivity extends BaseBibleActivity {

    public static String EXTRA_ID_KEY = "extraId";
    /**
     * Starts this screen for a result with request code 1024. The chosen picture comes back in the
     * result Intent under "BIBLE_VIPGALLERY_PIC".
     */
    public static void launch(Activity context, int tagId) {
        Intent i = new Intent(context, GalleryPictureSmallActivity.class);
        i.putExtra(EXTRA_ID_KEY, tagId);
        context.startActivityForResult(i, 1024);
    }

    @ViewInject(R.id.gallery_grid)
    public LRecyclerView galleryGrid;
    public GalleryChooseAdapter chooseAdapter;
    public LRecyclerViewAdapter wrapperAdapter;
    /**
     * Start index of the next request, equal to the number of items loaded since the last reset.
     */
    public int offset = 0;
    /**
     * Holds the requested size before a load and the received count after one, or 0 after a
     * failure. Example: pages of 30, 30 and 12 leave offset at 72 and pageSize at 12, so the next
     * load-more marks the list as having no more.
     */
    public int pageSize = 30;
    /**
     * Raised by every loadPictures call; each callback compares its captured copy against it to
     * tell whether it is stale.
     */
    private int loadSerial = 0;
    public MaxTopPopupWindows tagPopup;
    @ViewInject(R.id.no_signal_show)
    public FrameLayout noSignalLayout;

    public TagGridAdapter tagAdapter;
    public int tagId;
    public Gson gson;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Falls back to -1 when the launcher passed no tag; that value is still sent to the server
        // and used as the selected tag.
        tagId = getIntent().getIntExtra(EXTRA_ID_KEY, -1);
        gson = new Gson();
        chooseAdapter = new GalleryChooseAdapter();
        wrapperAdapter = new LRecyclerViewAdapter(chooseAdapter);
        GridLayoutManager gridManager = new GridLayoutManager(this, 3);
        galleryGrid.setLayoutManager(gridManager);
        galleryGrid.addItemDecoration(SpacesItemDecoration.newInstance(DensityUtil.dip2px(10), 0, gridManager.getSpanCount(), 0));
        galleryGrid.setAdapter(wrapperAdapter);
        // initTagPopup creates tagAdapter, so it must run before setSelectedId on the next line,
        // which would otherwise throw a NullPointerException.
        initTagPopup();
        tagAdapter.setSelectedId(tagId);
        galleryGrid.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting offset to 0 makes the next successful response clear the old items
                // before adding the new ones.
                offset = 0;
                pageSize = 30;
                loadPictures();
            }
        });
        galleryGrid.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A page shorter than the requested size means there is nothing more to load
                if (pageSize < 30) {
                    galleryGrid.setNoMore(true);
                    return;
                }
                loadPictures();
            }
        });
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPGALLERY_PIC", chooseAdapter.getItem2(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Both loads start here without waiting for each other, so the pictures may arrive before
        // the tags or after them.
        loadTags();
        loadPictures();
    }

    @Event({R.id.activity_back,R.id.screen_gallery})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.screen_gallery:
                tagPopup.showAtLocation(view, Gravity.END, 0, 0);
                break;
        }
    }

    public final void loadPictures() {
        Log.e("com.biblevip.tag", "getSmallImg: "+tagId );
        // Each request captures its own serial number, so a quick tag switch or refresh makes the
        // callbacks of earlier requests return early.
        final int serial = ++loadSerial;
        UserHttpHelper.getInstace(this).dailyScripturesSmall(offset, pageSize,tagId, new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
            @Override
            public void onResultSuccess(Object object, CommonStringArryResponse response) {
                // A response to an earlier request that a newer load has replaced is ignored.
                if (serial != loadSerial) return;
                if (null != response.getData()) {
                    // Old items are cleared only once new data has arrived for a reset load, so a
                    // failed refresh keeps the current grid on screen.
                    if (offset == 0) chooseAdapter.clear();
                    // Storing the received count is what lets the load-more listener detect the
                    // last page.
                    pageSize = response.getData().size();
                    offset += pageSize;
                    chooseAdapter.addAllItems(response.getData());
                    wrapperAdapter.notifyDataSetChanged();
                    galleryGrid.refreshComplete(0);
                }
                // The empty-state layout tracks the adapter's contents, including the case where
                // the response carried no data list.
                if (chooseAdapter.isEmpty2()) {
                    noSignalLayout.setVisibility(View.VISIBLE);
                } else {
                    noSignalLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object object, CommonStringArryResponse response) {
                // The base handling runs before the stale check, so it also runs for responses
                // that have been superseded.
                super.onResultFail(object, response);
                if (serial != loadSerial) return;
                // A failure sets the size to 0, so load-more reports no more items until a refresh
                // or a tag choice resets it to 30.
                pageSize = 0;
                wrapperAdapter.notifyDataSetChanged();
                galleryGrid.refreshComplete(0);
                if (chooseAdapter.isEmpty2()) {
                    noSignalLayout.setVisibility(View.VISIBLE);
                } else {
                    noSignalLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String ex) {
                super.onResultError(ex);
                if (serial != loadSerial) return;
                pageSize = 0;
                wrapperAdapter.notifyDataSetChanged();
                galleryGrid.refreshComplete(0);
                if (chooseAdapter.isEmpty2()) {
                    noSignalLayout.setVisibility(View.VISIBLE);
                } else {
                    noSignalLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void loadTags() {
        // Shows the cached tag list right away, so the popup has entries before the network reply
        // arrives.
        if (!TextUtils.isEmpty(PersonPre.getGalleryTagList())) {
            try {
                List<GalleryTagItemDto> temp = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getGalleryTagList(), GalleryTagItemDto[].class)));
                List<GalleryChooseDto> temp2 = new ArrayList<>();
                // Tags are matched by the language code of the current system language, taken as a
                // key in each tag's iso map.
                String iso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                for (GalleryTagItemDto t : temp) {
                    if (t.getIso() != null && t.getIso().keySet().contains(iso)) {
                        temp2.add(new GalleryChooseDto(t.getId(), t.getSorts(), t.getIso().get(iso)));
                    }
                }
                // Fall back to the Chinese tag names when none match the current language
                if (temp2.isEmpty()) {
                    for (GalleryTagItemDto t : temp) {
                        if (t.getIso() != null && t.getIso().keySet().contains("CN")) {
                            temp2.add(new GalleryChooseDto(t.getId(), t.getSorts(), t.getIso().get("CN")));
                        }
                    }
                }
                // Sorting uses GalleryChooseDto's own natural ordering.
                Collections.sort(temp2);
                tagAdapter.setList(temp2);
            } catch (Exception e) {
                // If the cached JSON cannot be parsed, the cache is reset to version -1 and an
                // empty list, and the empty list skips the cache block on later calls.
                PersonPre.saveGalleryTagVersion(-1);
                PersonPre.saveGalleryTagList("");
                e.printStackTrace();
            }
        }
        // Sends the cached version, and the reply below is applied only when it reports a higher
        // version.
        UserHttpHelper.getInstace(this).pictureLibraryTag(PersonPre.getGalleryTagVersion(), new BaseHttpCallBack<GalleryTagResponse>(GalleryTagResponse.class, this) {
            @Override
            public void onStarted() {
                // Called before super.onStarted so that the base handler already sees progress
                // turned off for this background request.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, GalleryTagResponse response) {
                // Stops when the server version is the same or older, which keeps the list already
                // shown from the cache.
                if (response.getData().getVersion() <= PersonPre.getGalleryTagVersion()) return;
                PersonPre.saveGalleryTagVersion(response.getData().getVersion());
                // The raw items are saved as JSON so the next launch can fill the popup from the
                // cache.
                PersonPre.saveGalleryTagList(gson.toJson(response.getData().getItem()));
                List<GalleryTagItemDto> temp = new ArrayList<>(response.getData().getItem());
                List<GalleryChooseDto> temp2 = new ArrayList<>();
                String iso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                for (GalleryTagItemDto t : temp) {
                    if (t.getIso() != null && t.getIso().keySet().contains(iso)) {
                        temp2.add(new GalleryChooseDto(t.getId(), t.getSorts(), t.getIso().get(iso)));
                    }
                }
                if (temp2.isEmpty()) {
                    for (GalleryTagItemDto t : temp) {
                        if (t.getIso() != null && t.getIso().keySet().contains("CN")) {
                            temp2.add(new GalleryChooseDto(t.getId(), t.getSorts(), t.getIso().get("CN")));
                        }
                    }
                }
                Collections.sort(temp2);
                tagAdapter.setList(temp2);
            }
        });
    }

    /**
     * Builds the side popup that holds the tag grid. It must run before any use of tagAdapter.
     */
    public final void initTagPopup() {
        tagPopup = new MaxTopPopupWindows(this);
        View view = tagPopup.initPopupWindow(R.layout.pop_gallery_choose);
        tagPopup.setAnimationStyle(R.style.pop_right_show_animation);
        // Applies the current skin to the popup's inflated views.
        SkinManager.getInstance().injectSkin(view);
        tagAdapter = new TagGridAdapter(this);
        view.findViewById(R.id.retract_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagPopup.dismiss();
            }
        });
        GridView tagGrid = view.findViewById(R.id.gallery_tag_grid);
        tagGrid.setAdapter(tagAdapter);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a tag resets the paging, records the new selection and starts a fresh
                // load, so any reply still pending for the old tag is ignored because of the
                // serial check.
                offset = 0;
                pageSize = 30;
                tagId = tagAdapter.getValue(position).getId();
                tagAdapter.setSelectedId(tagId);
                loadPictures();
                tagPopup.dismiss();
            }
        });
    }

    /**
     * Grid adapter whose items are picture URL strings. The same string is returned to the caller
     * when an item is tapped.
     */
    public class GalleryChooseAdapter extends BaseAdapter<String> {
        public LayoutInflater inflater = LayoutInflater.from(GalleryPictureSmallActivity.this);

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_gallery_choose, parent, false);
            return new ViewHolder(view);
        }

        /**
         * A resize query is appended to the stored URL to ask for a 200×130 image, and two
         * drawables are passed in as fallback images.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
            ViewHolder holder = (ViewHolder) vh;
            // Load a resized thumbnail of the picture
            GlideHelper.showImg(data.get(position) + "?x-oss-process=image/resize,h_130,w_200", holder.picture, R.drawable.signal_loading_failed, R.drawable.daily_word_page);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.gallery_pic)
            public ImageView picture;

            public ViewHolder(View itemView) {
                super(itemView);
                // xUtils fills the @ViewInject field from itemView, so picture is ready once the
                // constructor returns.
                x.view().inject(this, itemView);
            }
        }
    }
}
