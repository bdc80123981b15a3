/* Stand-in for the unserved ConvenientBanner library: makes the view of one banner page and binds
   a page's data to it. */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
