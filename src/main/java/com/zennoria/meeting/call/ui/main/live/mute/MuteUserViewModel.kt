/*
 * Holds the mute screen's state as live data and sends mute requests through MeetingRequests,
 * updating the shared MeetingStatus only when a request succeeds. The activity reads bannedUsers
 * for the full list, unbanUserId for single removals and muteAll for the switch. No call waits for
 * its reply: the result arrives later in a callback, which writes the new state back to these
 * streams.
 */
package com.zennoria.meeting.call.ui.main.live.mute

import android.app.Application

import com.galvonex.livedata.ThreadMutableLiveData
import com.zennoria.meeting.call.request.MeetingRequests
import com.zennoria.meeting.call.request.MeetingUserStatusListModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel

import com.galvonex.meeting.common.request.MeetingCallback

import status.MeetingStatus

class MuteUserViewModel(application: Application) :
    ChildMeetingViewModel(application) {

    val bannedUsers = ThreadMutableLiveData<List<MeetingUserStatusModel>>()

    val unbanUserId = ThreadMutableLiveData<String>()

    /**
     * Seeded from MeetingStatus so the switch shows the stored state before any request completes.
     */
    val muteAll = ThreadMutableLiveData<Boolean>().apply {
        updateValue(MeetingStatus.getInstance().isMuteAll())
    }

    fun toggleMuteAll() {
        // The requested value is the inverse of MeetingStatus rather than of muteAll, so two taps
        // before the first reply both request the same value.
        val mute = !(MeetingStatus.getInstance().isMuteAll())
        MeetingRequests.instance.requestMuteAll(getRoomId(), mute, MuteCallback(mute, this))
    }


    fun loadBannedUsers() {
        MeetingRequests.instance.requestMuteUsers(getRoomId(), object :
            MeetingCallback<MeetingUserStatusListModel>(false) {
            override fun onSuccess(muteUsersCtoModel: MeetingUserStatusListModel) {
                super.onSuccess(muteUsersCtoModel)
                bannedUsers.setValue(muteUsersCtoModel.list)
            }
        })
    }

    fun setUserBanned(userId: String, operate: Boolean) {
        MeetingRequests.instance.requestMuteUser(
            getRoomId(),
            operate,
            userId,
            MuteBanCallback(operate, this, userId)
        )
    }

    private class MuteCallback(val mute: Boolean, val viewModel: MuteUserViewModel) :
        MeetingCallback<String>(false) {
        override fun onSuccess(t: String) {
            super.onSuccess(t)
            MeetingStatus.getInstance().setMuteAll(mute)
            viewModel.muteAll.updateValue(mute)
        }
    }

    class MuteBanCallback(
        val operate: Boolean,
        val viewModel: MuteUserViewModel,
        val userId: String
    ) :
        MeetingCallback<String>(false) {
        override fun onSuccess(t: String) {
            super.onSuccess(t)
            MeetingStatus.getInstance().setUserMute(userId, operate)
            // Only unbans are published; a successful ban updates MeetingStatus but leaves the
            // displayed list untouched.
            if (!operate) {
                viewModel.unbanUserId.updateValue(userId)
            }
        }
    }
}
