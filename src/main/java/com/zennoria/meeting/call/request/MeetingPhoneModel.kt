package com.zennoria.meeting.call.request

/**
 * A room's phone call as one of its users sees it: whether that user created it, whether it still
 * waits for an answer, and the user on the other side.
 */
class MeetingPhoneModel(val creator: Boolean, val waiting: Boolean, val caller: MeetingUserStatusModel?)
