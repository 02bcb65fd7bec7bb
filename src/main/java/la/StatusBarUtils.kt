package la

import android.app.Activity

object StatusBarUtils {
    /** The system status bar's height in pixels, 0 without an activity. */
    @JvmStatic
    fun statusBarHeight(activity: Activity?): Int {
        val res = activity?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id == 0) 0 else res.getDimensionPixelSize(id)
    }
}
