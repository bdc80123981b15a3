/*
 * Supplies the rows of a collection widget from the line list returned by
 * ReadContentWidget.getContents(). Each row is numbered from 1, and the row at
 * ReadContentWidget.getChosenIndex() is drawn in white while the rest use the select_white color.
 * The factory also stores its list in the static contents, and onDestroy empties that list.
 */
package com.calmenia.biblevip.home.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;

import java.util.ArrayList;

public class ReadContentService extends RemoteViewsService {
    /**
     * Set to the list each new factory takes, so it is the same object that factory reads and
     * clears.
     */
    public static ArrayList<String> contents;

    public ReadContentService() {

    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each call builds a new factory with the application context and the incoming intent.
        return new ListRemoteViewsFactory(this.getApplicationContext(), intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    public class ListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
        public final ArrayList<String> lines;
        public final Context context;

        public ListRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;
            lines = ReadContentWidget.getContents();
            contents = lines;
            // Looper.prepare throws when the thread already has a Looper, so it runs only when
            // there is none.
            if(Looper.myLooper() == null){
                Looper.prepare();
            }
        }

        @Override
        public void onCreate() {}

        @Override
        public void onDataSetChanged() {}

        @Override
        public void onDestroy() {
            // Empties the shared list, so the static contents is empty afterwards too.
            lines.clear();
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Positions outside the list give null.
            if (position >= 0 && position < lines.size()) {
                RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.item_widget_text);
                String target = lines.get(position);
                if (!TextUtils.isEmpty(target) && target.startsWith("　")) {
                    target = target.replace("　神", "神");
                }
                remoteView.setTextViewText(R.id.widget_text, ((position + 1) + "." + target));
                if (ReadContentWidget.getChosenIndex() == position) {
                    remoteView.setTextColor(R.id.widget_text, Color.WHITE);
                } else {
                    remoteView.setTextColor(R.id.widget_text, ContextCompat.getColor(context, R.color.select_white));
                }
                return remoteView;
            }
            return null;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null asks the host for its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, which hasStableIds declares stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
