/*
 * Supplies the page view for a banner carousel: createView builds one rounded, full-size image
 * view and keeps it in a field, and UpdateUI later loads the item's image into that same view and
 * sets a click that opens the item's link. UpdateUI relies on createView having run first on the
 * same holder, because it uses the stored view.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.joooonho.SelectableRoundedImageView;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.httplib.dto.DailyWordItemDto;

//自定义你的Holder，实现更多复杂的界面，不一定是图片翻页，其他任意控件翻页亦可。
public class HomeBannerHolderView implements Holder<DailyWordItemDto> {
    /**
     * Set only in createView and read by UpdateUI, so each holder instance owns exactly one page
     * view.
     */
    private SelectableRoundedImageView imageView;

    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new SelectableRoundedImageView(context);
        imageView.setCornerRadiiDP(5f, 5f, 5f, 5f);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to fill the page, which can distort images whose aspect ratio
        // differs from the banner.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, final int position, final DailyWordItemDto data) {
        GlideHelper.showHomeImg( data.getHimg(), imageView);
        // The listener is replaced on every UpdateUI call, so a reused page always opens the link
        // of the item bound last.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicWebActivity.startWithHasDown(context,data.getLink(),false);
            }
        });
    }
}
