package com.zennoria.meeting.call.request

/** One user of a meeting as the meeting server lists them. */
class MeetingUserStatusModel(
    val userId: String,
    val personName: String?,
    val personAvatar: String?,
    val departmentName: String? = null
)
