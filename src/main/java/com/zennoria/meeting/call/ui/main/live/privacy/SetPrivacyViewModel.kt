package com.zennoria.meeting.call.ui.main.live.privacy

import android.app.Application

import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.meeting.common.request.MeetingCallback
import com.zennoria.meeting.call.request.MeetingPrivacyModel
import com.zennoria.meeting.call.request.MeetingRequests
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel

class SetPrivacyViewModel(application: Application) :
    ChildMeetingViewModel(application) {

    /** The room's privacy as the server last gave it; a change shows once the server accepts it. */
    val privacy = ThreadMutableLiveData<MeetingPrivacyModel>()

    private val privacyCallback = object : MeetingCallback<MeetingPrivacyModel>(false) {
        override fun onSuccess(t: MeetingPrivacyModel) {
            super.onSuccess(t)
            privacy.updateValue(t)
        }
    }

    fun loadPrivacy() {
        MeetingRequests.instance.requestPrivacy(getRoomId(), privacyCallback)
    }

    fun setAllCanLook(allCanLook: Boolean) {
        MeetingRequests.instance.requestSetPrivacy(getRoomId(), allCanLook = allCanLook, callback = privacyCallback)
    }

    /** A null or nonzero flag is on, as the screen shows it; the toggle sends the other state. */
    fun toggleForward() {
        val forward = (privacy.value ?: return).forward
        MeetingRequests.instance.requestSetPrivacy(
            getRoomId(), forward = if (forward == null || forward != 0) 0 else 1, callback = privacyCallback
        )
    }

    fun toggleDisplayConnect() {
        val displayConnect = (privacy.value ?: return).displayConnect
        MeetingRequests.instance.requestSetPrivacy(
            getRoomId(),
            displayConnect = if (displayConnect == null || displayConnect != 0) 0 else 1,
            callback = privacyCallback
        )
    }
}
