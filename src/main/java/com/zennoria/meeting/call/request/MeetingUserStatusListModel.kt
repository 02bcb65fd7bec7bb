package com.zennoria.meeting.call.request

/** The users that a meeting server request lists. */
class MeetingUserStatusListModel(val list: List<MeetingUserStatusModel>)
