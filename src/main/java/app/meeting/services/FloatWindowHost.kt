package app.meeting.services

import android.view.View

/**
 * Host of a floating window view.
 */
interface FloatWindowHost {
    fun isShowing(): Boolean
    /**
     * Nullable; callers must handle a host that has no view.
     */
    fun getFloatView(): View?
    fun dismiss()
}
