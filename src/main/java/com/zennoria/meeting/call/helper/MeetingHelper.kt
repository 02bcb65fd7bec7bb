package com.zennoria.meeting.call.helper

import android.os.SystemClock
import android.text.format.DateUtils
import rtc.CallAudioEngine

/**
 * State of the call in progress that outlives its screen; it follows the call's audio engine.
 */
class MeetingHelper private constructor() : CallAudioEngine.Listener {

    private val engine = CallAudioEngine.getInstance()

    /** The creator's call is out and nobody has answered yet. */
    internal var waiting = false

    /** When the call connected (elapsed realtime), null while it is not. */
    private var connectedAt: Long? = null

    init {
        engine.addListener(this)
        onEngineChanged()
    }

    override fun onEngineChanged() {
        if (!engine.isConnected) {
            connectedAt = null
        } else if (connectedAt == null) {
            connectedAt = SystemClock.elapsedRealtime()
            // The call connects once the other side has answered
            waiting = false
        }
    }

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
