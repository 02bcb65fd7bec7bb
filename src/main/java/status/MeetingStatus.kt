package status

/**
 * The status of the meeting in progress: its room, whether everyone is muted, and who is muted.
 */
class MeetingStatus private constructor() {

    companion object {
        private val instance = MeetingStatus()

        @JvmStatic
        fun getInstance() = instance
    }

    /** The room of the meeting in progress, set when the meeting starts. */
    var roomId: String = ""

    /** The user of this app in the meeting. */
    var userId: String = ""

    private var muteAll = false

    private val mutedUsers = mutableSetOf<String>()

    fun isMuteAll() = muteAll

    fun setMuteAll(mute: Boolean) {
        muteAll = mute
    }

    fun setUserMute(userId: String, mute: Boolean) {
        if (mute) mutedUsers.add(userId) else mutedUsers.remove(userId)
    }
}
