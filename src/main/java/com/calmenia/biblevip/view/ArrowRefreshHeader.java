/*
 * Builds in code a horizontal row of a down arrow, a spinner and a status label, and switches
 * between them as LRecyclerView reports the pull, refresh and done stages through IRefreshHeader.
 * The four state texts are fixed at construction. The one-argument constructor takes them from
 * string resources and leaves the done text empty, so only blank space shows when a refresh
 * completes.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.github.jdsjlzx.interfaces.IRefreshHeader;

import org.xutils.common.util.DensityUtil;

/**
 * Refresh header for LRecyclerView: an arrow while pulling, a spinner while refreshing, and the
 * text of each state beside it. An empty text shows no text in that state.
 */
public class ArrowRefreshHeader extends LinearLayout implements IRefreshHeader {

    private final TextView arrow;
    private final ProgressBar progress;
    private final TextView status;
    private final String pullText;
    private final String releaseText;
    private final String refreshingText;
    private final String doneText;

    public ArrowRefreshHeader(Context context) {
        this(context, context.getString(R.string.refresh), context.getString(R.string.release),
                context.getString(R.string.loading), "");
    }

    public ArrowRefreshHeader(Context context, String pullText, String releaseText, String refreshingText, String doneText) {
        super(context);
        this.pullText = pullText;
        this.releaseText = releaseText;
        this.refreshingText = refreshingText;
        this.doneText = doneText;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // At least 50 dp tall, whatever the size of its children.
        setMinimumHeight(DensityUtil.dip2px(50));
        arrow = new TextView(context);
        arrow.setText("\u2193");
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        int size = DensityUtil.dip2px(20);
        addView(progress, new LayoutParams(size, size));
        status = new TextView(context);
        status.setPadding(DensityUtil.dip2px(10), 0, 0, 0);
        addView(status, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts with the pull text, as onPull(false) would show it.
        showText(pullText);
    }

    private void showText(String text) {
        status.setText(text);
        // Hiding an empty label also removes its 10 dp left padding, so the arrow or spinner stays
        // centred on its own.
        status.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public void onPull(boolean releaseToRefresh) {
        progress.setVisibility(GONE);
        arrow.setVisibility(VISIBLE);
        // Turned half way round, the arrow points up while letting go would start a refresh.
        arrow.setRotation(releaseToRefresh ? 180f : 0f);
        showText(releaseToRefresh ? releaseText : pullText);
    }

    @Override
    public void onRefreshing() {
        arrow.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        showText(refreshingText);
    }

    @Override
    public void refreshComplete() {
        progress.setVisibility(GONE);
        // Neither icon is shown once the refresh is done, leaving only the done text, if there is
        // one.
        arrow.setVisibility(GONE);
        showText(doneText);
    }
}
