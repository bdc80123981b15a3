/* Stand-in for the unserved slider-captcha library: its size helper; dp2px(context, dp) is the
   value in px. */
package com.luozm.captcha;

import android.content.Context;
import android.util.TypedValue;

public final class Utils {
    private Utils() {
    }

    /** dp to px. */
    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
