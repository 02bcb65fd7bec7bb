/*
 * Holds the state of a ringing call screen. obtain fetches the view model scoped to the activity,
 * so it survives configuration changes, and fills meetingCalling from the activity's intent extra
 * while the field is still null. accept sends the accept action for the room held in
 * MeetingStatus; only when that request succeeds does it connect the audio engine and post true to
 * acceptedData. reject sends the reject action without waiting for its answer and finishes the
 * activity.
 */
package com.zennoria.meeting.call.ui.main.phone

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.MeetingCallback
import com.zennoria.meeting.call.request.MeetingRequests
import com.zennoria.meeting.call.ui.MeetingActivity
import rtc.CallAudioEngine
import status.MeetingStatus
import java.io.Serializable

/** The incoming call: who calls, and its answer. */
class PhoneCallingViewModel : ViewModel() {

    private var meetingCalling: MeetingCalling? = null
    private val acceptedData = ThreadMutableLiveData<Boolean>()

    fun meetingCalling() = meetingCalling

    /** True once the call is accepted and joined. */
    fun acceptedData(): ThreadMutableLiveData<Boolean>? = acceptedData

    fun accept(activity: FragmentActivity) {
        MeetingRequests.instance.requestPhoneAction(MeetingStatus.getInstance().roomId, MeetingRequests.PHONE_ACCEPT,
            object : MeetingCallback<String>(true) {
                override fun onSuccess(t: String) {
                    super.onSuccess(t)
                    // Audio is connected before observers hear true, so a screen reacting to
                    // acceptedData acts on a call whose connect has already been requested.
                    CallAudioEngine.getInstance().connect()
                    acceptedData.updateValue(true)
                }
            })
    }

    fun reject(activity: FragmentActivity) {
        MeetingRequests.instance.requestPhoneAction(
            MeetingStatus.getInstance().roomId, MeetingRequests.PHONE_REJECT, MeetingCallback(false)
        )
        // The screen closes right after the reject is sent, whatever the request's outcome turns
        // out to be.
        activity.finish()
    }

    companion object {
        /** The incoming call is the one the activity was opened with. */
        fun obtain(activity: FragmentActivity): PhoneCallingViewModel =
            ViewModelProvider(activity).get(PhoneCallingViewModel::class.java).apply {
                if (meetingCalling == null) {
                    meetingCalling = activity.intent.getSerializableExtra(MeetingActivity.EXTRA_CALLING) as MeetingCalling?
                }
            }
    }
}

/** An incoming call as it rings: the caller and the call's title. */
class MeetingCalling(
    val avatar: String?,
    val name: String?,
    val department: String?,
    val title: String?
) : Serializable
