package com.zennoria.meeting.call.helper

import android.os.SystemClock
import android.text.format.DateUtils

/**
 * State of the call in progress that outlives its screen.
 */
class MeetingHelper private constructor() {

    /** The creator's call is out and nobody has answered yet. */
    internal var waiting = false

    /** When the call connected (elapsed realtime), null while it is not. */
    internal var connectedAt: Long? = null

    fun isWaiting(): Boolean = waiting

    /** The time since the call connected, as mm:ss. */
    fun currentStatusText(): CharSequence? = connectedAt?.let {
        DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - it) / 1000)
    }

    companion object {
        private val instance = MeetingHelper()

        @JvmStatic
        fun getInstance(): MeetingHelper = instance
    }
}
