package com.zennoria.meeting.call.request

/**
 * A room's privacy: whether everyone can watch (else only those let in), and the forward and
 * display-connection flags (0 is off).
 */
class MeetingPrivacyModel(
    private val allCanLook: Boolean,
    val forward: Int?,
    val displayConnect: Int?
) {
    fun isAllCanLook() = allCanLook
}
