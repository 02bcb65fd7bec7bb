/*
 * Reads the default display's size and sizes a view to the full screen width at a given aspect
 * ratio.
 */
package com.galvonex.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * 适配比例设置控件的宽高
     */
    public static void fitViewByRatio(Context context, View view, int w, int h) {
        // Non-positive dimensions are ignored, and the view must already have layout params.
        if (context != null && view != null && h > 0 && w > 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = getScreenWidth(context);
            // Multiplying by 1.0 first keeps the ratio in floating point: a width of 1080 with
            // w=16 and h=9 gives 607.5, stored as 607.
            lp.height = (int) (1.0 * lp.width * h / w);
            view.setLayoutParams(lp);
        }
    }

    /**
     * 获取手机屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Returns 0 when no window manager is available.
        if (wm != null) {
            return wm.getDefaultDisplay().getHeight();
        }
        return 0;
    }

    /**
     * 获取手机屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            return wm.getDefaultDisplay().getWidth();
        }
        return 0;
    }
}
