package com.zennoria.meeting.call

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.zennoria.meeting.call.ui.main.live.mute.MuteUserActivity
import com.zennoria.meeting.call.ui.main.live.privacy.SetPrivacyActivity
import com.zennoria.meeting.call.ui.MeetingActivity
import com.zennoria.meeting.call.ui.main.phone.MeetingCalling
import com.zennoria.meeting.call.ui.main.phone.PhoneNormalFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import rtc.CallAudioEngine
import status.MeetingStatus
import java.io.File

/**
 * The start command (README): starts the meeting server stand-in on loopback with a room, opens the
 * mute-audience and privacy screens on it as Android would, then the phone call screen ringing and
 * connected, and writes a screenshot of each to target/screens/. Run by `mvn -B test -Pstart`, apart from the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MeetingScreensStart {
    private val screens = File("target/screens")

    @Test
    fun start() {
        val server = startMeetingServer("live-1")
        val room = server.room("live-1")
        listOf("Ann Lee" to Color.rgb(0xE5, 0x73, 0x73), "Bob Chen" to Color.rgb(0x64, 0xB5, 0xF6),
            "Cai Wen" to Color.rgb(0x81, 0xC7, 0x84)).forEachIndexed { i, (name, color) ->
            room.addMember("u$i", name, avatar("u$i", color)).banned.add("u$i")
        }
        room.forward = 0
        val mute = open(MuteUserActivity::class.java) { MuteUserActivity.start(it) }
        waitFor { mute.getBinding().recyclerView.adapter!!.itemCount == 3 }
        shot(mute, "mute_audience.png")
        val privacy = open(SetPrivacyActivity::class.java) { SetPrivacyActivity.start(it) }
        waitFor { privacy.getViewModel().privacy.value != null }
        shot(privacy, "privacy.png")
        server.stop()
    }

    /** The phone call screen: an incoming call rings, then is accepted and connected. */
    @Test
    fun phone() {
        val server = startMeetingServer("call-1")
        val avatar = avatar("caller", Color.rgb(0xFF, 0xB7, 0x4D))
        server.room("call-1").addMember("u1", "Ann Lee", avatar, "Design").addMember("me", "Bo Li", null, "Sales")
            .creatorId = "u1"
        MeetingStatus.getInstance().userId = "me"
        val calling = MeetingCalling(avatar, "Ann Lee", "Design", "Voice call")
        val screen = open(MeetingActivity::class.java) {
            it.startActivity(Intent(it, MeetingActivity::class.java).putExtra(MeetingActivity.EXTRA_CALLING, calling))
        }
        shot(screen, "phone_calling.png")
        val fragment = screen.supportFragmentManager.fragments[0] as PhoneNormalFragment
        fragment.requireBinding().acceptButton.performClick()
        waitFor { CallAudioEngine.getInstance().isConnected }
        shot(screen, "phone_connected.png")
        server.stop()
    }

    /** A one-colour picture standing in for a member's photo, as a file url. */
    private fun avatar(userId: String, color: Int): String {
        val file = File(screens, "avatars/$userId.png").apply { parentFile!!.mkdirs() }
        val bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.toURI().toString()
    }

    private fun shot(activity: Activity, name: String) {
        val decor = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        // the first draw starts the images' cross-fades; the second, a second later, shows them done
        repeat(2) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
            decor.measure(View.MeasureSpec.makeMeasureSpec(bitmap.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bitmap.height, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, bitmap.width, bitmap.height)
            decor.draw(Canvas(bitmap))
        }
        File(screens, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote ${File(screens, name).absolutePath}")
    }
}
