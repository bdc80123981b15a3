package com.calmenia.biblevip.persent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the children of a percent layout. A child's layout attributes layout_widthPercent,
 * layout_heightPercent, layout_marginPercent and layout_margin{Left,Top,Right,Bottom}Percent hold
 * values such as "50%" (of the parent's same side), "50%w" (of its width) or "50%h" (of its
 * height). Before each measure the helper writes the sizes into the children's params; after
 * layout it puts the declared values back.
 */
public class PercentLayoutHelper {

    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /** Reads width and height like the default does, but a missing one is 0 instead of an error. */
    public static void fetchWidthAndHeight(ViewGroup.LayoutParams params, TypedArray array,
                                           int widthAttr, int heightAttr) {
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    /** The percent attributes of one child, or null when it has none. */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = null;
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name == null || !name.endsWith("Percent")) {
                continue;
            }
            PercentVal val = PercentVal.parse(attrs.getAttributeValue(i));
            if (val == null) {
                continue;
            }
            if (info == null) {
                info = new PercentLayoutInfo();
            }
            switch (name) {
                case "layout_widthPercent":
                    info.width = val.withBase(true);
                    break;
                case "layout_heightPercent":
                    info.height = val.withBase(false);
                    break;
                case "layout_marginPercent":
                    info.leftMargin = val.withBase(true);
                    info.rightMargin = val.withBase(true);
                    info.topMargin = val.withBase(false);
                    info.bottomMargin = val.withBase(false);
                    break;
                case "layout_marginLeftPercent":
                    info.leftMargin = val.withBase(true);
                    break;
                case "layout_marginRightPercent":
                    info.rightMargin = val.withBase(true);
                    break;
                case "layout_marginTopPercent":
                    info.topMargin = val.withBase(false);
                    break;
                case "layout_marginBottomPercent":
                    info.bottomMargin = val.withBase(false);
                    break;
                default:
                    break;
            }
        }
        return info;
    }

    /** Writes the percent sizes of every child into its params, from the parent's specs. */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams(params, width, height);
                }
            }
        }
    }

    /** Puts back the sizes adjustChildren replaced. */
    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams(params);
                }
            }
        }
    }

    /**
     * A child whose percent size turned out too small for its content, and whose declared size
     * was wrap_content, gets wrap_content back. Returns whether the host must measure again.
     */
    public boolean needsRemeasure() {
        boolean remeasure = false;
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (!(params instanceof PercentLayoutParams)) {
                continue;
            }
            PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
            if (info == null) {
                continue;
            }
            int state = child.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL;
            if (state != 0 && info.width != null && info.preservedWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                remeasure = true;
            }
            state = child.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL;
            if (state != 0 && info.height != null && info.preservedHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                remeasure = true;
            }
        }
        return remeasure;
    }

    /** Params of a percent layout's children. */
    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** A percent value and the side of the parent it is taken of. */
    public static class PercentVal {
        public float percent;
        /** Of the parent's width (true) or height (false); null: of the side the attribute names. */
        public Boolean ofWidth;

        static PercentVal parse(String value) {
            if (value == null) {
                return null;
            }
            value = value.trim();
            int mark = value.indexOf('%');
            if (mark <= 0) {
                return null;
            }
            PercentVal val = new PercentVal();
            try {
                val.percent = Float.parseFloat(value.substring(0, mark)) / 100f;
            } catch (NumberFormatException e) {
                return null;
            }
            String base = value.substring(mark + 1);
            if ("w".equals(base)) {
                val.ofWidth = true;
            } else if ("h".equals(base)) {
                val.ofWidth = false;
            }
            return val;
        }

        PercentVal withBase(boolean width) {
            PercentVal val = new PercentVal();
            val.percent = percent;
            val.ofWidth = ofWidth != null ? ofWidth : width;
            return val;
        }

        int of(int width, int height) {
            return (int) (percent * (ofWidth ? width : height));
        }
    }

    /** The percent values of one child and the declared sizes they replace. */
    public static class PercentLayoutInfo {
        public PercentVal width;
        public PercentVal height;
        public PercentVal leftMargin;
        public PercentVal topMargin;
        public PercentVal rightMargin;
        public PercentVal bottomMargin;

        int preservedWidth;
        int preservedHeight;
        int preservedLeftMargin;
        int preservedTopMargin;
        int preservedRightMargin;
        int preservedBottomMargin;
        /** Whether the params hold percent sizes now (the declared ones are kept above). */
        boolean adjusted;

        void fillLayoutParams(ViewGroup.LayoutParams params, int parentWidth, int parentHeight) {
            if (adjusted) {
                restoreLayoutParams(params);
            }
            adjusted = true;
            preservedWidth = params.width;
            preservedHeight = params.height;
            if (width != null) {
                params.width = width.of(parentWidth, parentHeight);
            }
            if (height != null) {
                params.height = height.of(parentWidth, parentHeight);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                preservedLeftMargin = margins.leftMargin;
                preservedTopMargin = margins.topMargin;
                preservedRightMargin = margins.rightMargin;
                preservedBottomMargin = margins.bottomMargin;
                if (leftMargin != null) {
                    margins.leftMargin = leftMargin.of(parentWidth, parentHeight);
                }
                if (topMargin != null) {
                    margins.topMargin = topMargin.of(parentWidth, parentHeight);
                }
                if (rightMargin != null) {
                    margins.rightMargin = rightMargin.of(parentWidth, parentHeight);
                }
                if (bottomMargin != null) {
                    margins.bottomMargin = bottomMargin.of(parentWidth, parentHeight);
                }
            }
        }

        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (!adjusted) {
                return;
            }
            adjusted = false;
            params.width = preservedWidth;
            params.height = preservedHeight;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = preservedLeftMargin;
                margins.topMargin = preservedTopMargin;
                margins.rightMargin = preservedRightMargin;
                margins.bottomMargin = preservedBottomMargin;
            }
        }
    }
}
