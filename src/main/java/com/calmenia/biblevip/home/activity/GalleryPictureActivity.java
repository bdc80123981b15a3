/*
 * Shows one library's image URLs as a three-column grid of thumbnails and returns the tapped URL
 * to the caller. start packs the list and title into the intent and opens the screen with request
 * code 1024. initWidget copies the list into imagePaths, sets the title and binds
 * GalleryChooseAdapter. A tap sets RESULT_OK with the URL under BIBLE_VIPGALLERY_PIC and finishes,
 * while the back button finishes with no result.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.GlideHelper;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 图库图片列表 3 宫格，点击后返回所选图片地址
 */
@ContentView(R.layout.activity_gallery)
public class GalleryPictureActivity extends BaseBibleActivity {
    private GalleryChooseAdapter adapter;

    @ViewInject(R.id.gallery_grid)
    private GridView galleryGrid;

    //传入图片列表
    private ArrayList<String> imagePaths;
    // 标题
    private String title;

    /**
     * Extra keys written by start and read back in initWidget, so both sides must use these
     * constants.
     */
    private static String extraTitleKey = "extraTitle";
    private static String extraImageListKey = "extraImageExtra";

    @ViewInject(R.id.title_text)
    private TextView titleText;

    /**
     * 启动
     */
    public static void start(Activity activity, ArrayList<String> list, String title){
        Intent intent = new Intent(activity,GalleryPictureActivity.class);
        intent.putStringArrayListExtra(extraImageListKey,list);
        intent.putExtra(extraTitleKey,title);
        // GalleryActivity.onActivityResult checks for 1024 before forwarding the chosen URL.
        activity.startActivityForResult(intent, 1024);
    }

    @Event({R.id.activity_back})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
        }
    }

    class GalleryChooseAdapter extends BaseListAdapter<String> {


        private LayoutInflater inflater;

        public GalleryChooseAdapter(){
            inflater = LayoutInflater.from(GalleryPictureActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.item_gallery_choose,parent,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The cell loads a 200 by 130 resized thumbnail, while a tap returns the plain URL
            // without the resize query.
            GlideHelper.showImg(GalleryPictureActivity.this,mDataList.get(position)+"?x-oss-process=image/resize,h_130,w_200",viewHolder.picture, R.drawable.signal_loading_failed);
            return convertView;
        }
        class ViewHolder{

            @ViewInject(R.id.gallery_pic)
            public ImageView picture;


            public ViewHolder(View view){
                x.view().inject(this,view);
            }
        }

    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        // Starts from an empty list, so a missing list extra gives an empty grid rather than a
        // null list.
        imagePaths = new ArrayList<>();
        title = getIntent().getStringExtra(extraTitleKey);
        titleText.setText(title);
        adapter = new GalleryChooseAdapter();

        if (getIntent().getStringArrayListExtra(extraImageListKey) != null) {
            imagePaths.addAll(getIntent().getStringArrayListExtra(extraImageListKey));
        }
        galleryGrid.setNumColumns(3);
        galleryGrid.setAdapter(adapter);
        adapter.setList(imagePaths);
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent();
                // Returns the raw URL at the tapped position; GalleryActivity passes this intent
                // on unchanged.
                mIntent.putExtra("BIBLE_VIPGALLERY_PIC", adapter.getValue(position));
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });


    }
}
