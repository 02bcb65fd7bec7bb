package com.zennoria.meeting.call

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CompoundButton
import com.zennoria.meeting.call.request.MeetingRequests
import com.zennoria.meeting.server.MeetingServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import status.MeetingStatus

/** Starts the meeting server stand-in with room [roomId]; the app's setting and meeting status point at it. */
fun startMeetingServer(roomId: String = "r1"): MeetingServer {
    val server = MeetingServer()
    server.room(roomId)
    RuntimeEnvironment.getApplication().getSharedPreferences(MeetingRequests.PREFS, Context.MODE_PRIVATE)
        .edit().putString(MeetingRequests.SERVER_KEY, server.url()).commit()
    MeetingStatus.getInstance().roomId = roomId
    MeetingStatus.getInstance().setMuteAll(false)
    return server
}

/** Opens the screen that [start] starts from another activity, as Android would. */
fun <A : Activity> open(screen: Class<A>, start: (Activity) -> Unit): A {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    start(host)
    return Robolectric.buildActivity(screen, shadowOf(host).nextStartedActivity).setup().get()
}

/** Runs the main looper until [done] holds: the server's answers come from another thread. */
fun waitFor(done: () -> Boolean) {
    for (i in 0..2000) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        Thread.sleep(5)
    }
    throw AssertionError("timed out")
}

fun switchOn(row: View) = row.findViewById<CompoundButton>(meeting.R.id.meeting_setting_switch).isChecked

fun selected(row: View) = row.findViewById<CompoundButton>(meeting.R.id.meeting_setting_select).isChecked
