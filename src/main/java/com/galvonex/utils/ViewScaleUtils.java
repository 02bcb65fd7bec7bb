/*
 * Rescales a view's margins and padding, and an ImageView's fixed size, by the ratio of the
 * screen's pixel height to a reference value. Each pixel value is first passed through px2dp.
 * scaleViewTree walks a ViewGroup recursively and applies scaleView only to leaf views; the groups
 * themselves keep their own margins and padding.
 */
package com.galvonex.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hb.DensityUtils;

public class ViewScaleUtils {

    public static void scaleView(Context context, View view, int refWidth) {
        // For example, a height of 1920 pixels with refWidth 640 gives a ratio of 3.0.
        double ratio = context.getResources().getDisplayMetrics().heightPixels / (double) refWidth;
        if (view instanceof ImageView) {
            // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay as
            // they are.
            if ((view.getLayoutParams().height > 0)
                    && (view.getLayoutParams().width > 0)) {
                // Each value is passed through px2dp, multiplied by the ratio and truncated toward
                // zero by the int cast.
                view.getLayoutParams().height =
                        (int) (DensityUtils.px2dp(context,
                                view.getLayoutParams().height) * ratio);
                view.getLayoutParams().width =
                        (int) (DensityUtils.px2dp(context,
                                view.getLayoutParams().width) * ratio);
            }
        }
        // The cast throws ClassCastException if the view's layout params are not
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = (int) (DensityUtils.px2dp(context, layoutParams.leftMargin) * ratio);
        layoutParams.topMargin = (int) (DensityUtils.px2dp(context, layoutParams.topMargin) * ratio);
        layoutParams.rightMargin = (int) (DensityUtils.px2dp(context, layoutParams.rightMargin) * ratio);
        layoutParams.bottomMargin = (int) (DensityUtils.px2dp(context, layoutParams.bottomMargin) * ratio);

        view.setPadding((int) (DensityUtils.px2dp(context, view.getPaddingLeft()) * ratio),
                (int) (DensityUtils.px2dp(context, view.getPaddingTop()) * ratio),
                (int) (DensityUtils.px2dp(context, view.getPaddingRight()) * ratio),
                (int) (DensityUtils.px2dp(context, view.getPaddingBottom()) * ratio));
    }

    public static void scaleViewTree(Context context, ViewGroup viewGroup, int refWidth) {
        //包含子view调用递归
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            // Nested groups recurse; only views that are not groups reach scaleView.
            if (childView instanceof ViewGroup) {
                scaleViewTree(context, (ViewGroup) childView, refWidth);
            } else {
                scaleView(context, childView, refWidth);
            }
        }
    }
}
