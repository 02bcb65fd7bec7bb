package com.zennoria.meeting.call.ui

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.MeetingCallback
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.request.MeetingPhoneModel
import com.zennoria.meeting.call.request.MeetingRequests
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import rtc.CallAudioEngine
import status.MeetingStatus

/**
 * The call in progress, shared by the meeting activity and its screens: the other side and the
 * creator flag come from the meeting server, the microphone, sound output and connection from the
 * call's audio engine.
 */
class MeetingViewModel : ViewModel(), CallAudioEngine.Listener {

    private val engine = CallAudioEngine.getInstance()
    private val meetingUserStatus = MeetingUserStatus()
    private val meetingInfo = MeetingInfo()
    private val ended = ThreadMutableLiveData<Boolean>()
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            meetingUserStatus.statusText.updateValue(MeetingHelper.getInstance().currentStatusText())
            handler.postDelayed(this, 1000)
        }
    }

    init {
        // The helper listens first, so it has taken in each change when this model reads it
        MeetingHelper.getInstance()
        engine.addListener(this)
        onEngineChanged()
        MeetingRequests.instance.requestPhoneRoom(
            MeetingStatus.getInstance().roomId, MeetingStatus.getInstance().userId,
            object : MeetingCallback<MeetingPhoneModel>(true) {
                override fun onSuccess(t: MeetingPhoneModel) {
                    super.onSuccess(t)
                    meetingInfo.isCreator = t.creator
                    MeetingHelper.getInstance().waiting = t.waiting && !engine.isConnected
                    t.caller?.let { meetingUserStatus.callerInfo.updateValue(it) }
                    meetingUserStatus.statusChanged.updateValue(Unit)
                }
            })
    }

    fun meetingLiveData() = meetingUserStatus

    fun meetingInfo() = meetingInfo

    fun isConnected() = engine.isConnected

    /** Closes the call screen once the call has ended. */
    fun ended() = ended

    fun switchMic() = engine.setMicOn(!engine.isMicOn)

    /** Between speaker and earpiece; a headset keeps the sound. */
    fun switchSpeaker() {
        engine.output = if (engine.output == CallAudioEngine.OUTPUT_SPEAKER) {
            CallAudioEngine.OUTPUT_EARPIECE
        } else {
            CallAudioEngine.OUTPUT_SPEAKER
        }
    }

    fun hangUp() {
        MeetingRequests.instance.requestPhoneAction(
            MeetingStatus.getInstance().roomId, MeetingRequests.PHONE_HANG_UP, MeetingCallback(false)
        )
        engine.disconnect()
        ended.updateValue(true)
    }

    /** Leaves the call screen; the call goes on. */
    fun minimize(activity: FragmentActivity?) {
        activity?.finish()
    }

    override fun onEngineChanged() {
        meetingUserStatus.micState.updateValue(if (engine.isMicOn) 1 else 0)
        meetingUserStatus.audioOutput.updateValue(engine.output)
        handler.removeCallbacks(tick)
        if (engine.isConnected) {
            handler.post(tick)
        }
        meetingUserStatus.statusChanged.updateValue(Unit)
    }

    override fun onCleared() {
        engine.removeListener(this)
        handler.removeCallbacks(tick)
    }

    companion object {
        fun obtain(activity: FragmentActivity?): MeetingViewModel =
            ViewModelProvider(activity!!).get(MeetingViewModel::class.java)
    }
}

/** What the call screen shows of the call, each part observable. */
class MeetingUserStatus {
    internal val statusChanged = ThreadMutableLiveData<Unit>()
    internal val callerInfo = ThreadMutableLiveData<MeetingUserStatusModel>()
    internal val micState = ThreadMutableLiveData<Int>()
    internal val audioOutput = ThreadMutableLiveData<Int>()
    internal val statusText = ThreadMutableLiveData<CharSequence?>()

    fun statusChanged() = statusChanged
    fun callerInfo() = callerInfo
    fun micState() = micState
    fun audioOutput() = audioOutput
    fun statusText() = statusText
}

class MeetingInfo {
    var isCreator = false
}
