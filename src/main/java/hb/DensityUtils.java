package hb;

import android.content.Context;

public class DensityUtils {

    /**
     * Pixels to dp at the screen's density, rounded.
     */
    public static int px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
