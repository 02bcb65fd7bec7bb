/*
 * Gives Java callers static access to the meeting float service instance.
 */
package app.meeting.services

import com.galvonex.service.IMeetingFloatService

object MeetingFloatServiceKt {
    @JvmStatic
    fun meetingFloatService(): IMeetingFloatService = IMeetingFloatService.instance()
}
