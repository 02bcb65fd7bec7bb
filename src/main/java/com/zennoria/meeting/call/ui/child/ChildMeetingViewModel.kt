package com.zennoria.meeting.call.ui.child

import android.app.Application
import androidx.lifecycle.AndroidViewModel

import status.MeetingStatus

/**
 * View model of a screen opened inside a live meeting.
 */
open class ChildMeetingViewModel(application: Application) : AndroidViewModel(application) {

    /** The room of the meeting in progress. */
    fun getRoomId(): String = MeetingStatus.getInstance().roomId
}
