/*
 * Robolectric tests for the mute-audience screen. Each test gets a fresh MeetingServer whose room
 * r1 holds Ann, Bob and Cid, with only Ann and Bob banned. A test opens the screen through
 * openScreen, clicks a row or the mute-all item, then polls with waitFor, because the server
 * answers on another thread and the screen changes only once that answer reaches the main looper.
 * The checks compare the screen with the room's banned set, the room's mute-all flag and
 * MeetingStatus.
 */
package com.zennoria.meeting.call.ui.main.live

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zennoria.meeting.call.open
import com.zennoria.meeting.call.startMeetingServer
import com.zennoria.meeting.call.switchOn
import com.zennoria.meeting.call.ui.main.live.mute.MuteUserActivity
import com.zennoria.meeting.call.waitFor
import com.zennoria.meeting.server.MeetingServer
import meeting.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import status.MeetingStatus
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MuteUserActivityTest {
    private lateinit var server: MeetingServer
    private lateinit var room: MeetingServer.Room

    @Before
    fun setUp() {
        server = startMeetingServer()
        // Ann gets a real 8x8 PNG as a file URL, so her row has an image to load; Bob and Cid have
        // no avatar.
        val avatar = File.createTempFile("ann", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", avatar)
        room = server.room("r1").addMember("u1", "Ann", avatar.toURI().toString())
            .addMember("u2", "Bob", null).addMember("u3", "Cid", null)
        room.banned.addAll(listOf("u1", "u2"))
    }

    @After
    fun tearDown() = server.stop()

    private fun openScreen(): MuteUserActivity {
        val screen = open(MuteUserActivity::class.java) { MuteUserActivity.start(it) }
        // Two rows means the banned list, Ann then Bob, has come back from the server; Cid is not
        // banned, so he never shows.
        waitFor { rows(screen) == 2 }
        return screen
    }

    private fun rows(screen: MuteUserActivity) = screen.getBinding().recyclerView.adapter!!.itemCount

    /**
     * The !! fails the test with a NullPointerException when the row has no view holder.
     */
    private fun <V : View> row(screen: MuteUserActivity, position: Int, id: Int): V =
        screen.getBinding().recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

    @Test
    fun listsTheRoomsBannedUsersWithNameAndAvatar() {
        val screen = openScreen()
        assertEquals("Mute audience", screen.title)
        assertEquals("Ann", row<TextView>(screen, 0, R.id.meeting_item_banned_name).text.toString())
        assertEquals("Bob", row<TextView>(screen, 1, R.id.meeting_item_banned_name).text.toString())
        val avatar = row<ImageView>(screen, 0, R.id.meeting_item_banned_avatar)
        // The avatar loads off the main thread, so this polls until a drawable is set instead of
        // asserting at once.
        waitFor { avatar.drawable != null }
    }

    @Test
    fun unbanningRemovesTheRowAndTheEmptyListHides() {
        val screen = openScreen()
        row<View>(screen, 0, R.id.meeting_item_banned_cancel).performClick()
        waitFor { rows(screen) == 1 }
        assertEquals(setOf("u2"), room.banned)
        assertEquals(View.VISIBLE, screen.getBinding().listLayout.visibility)
        row<View>(screen, 0, R.id.meeting_item_banned_cancel).performClick()
        waitFor { rows(screen) == 0 }
        assertTrue(room.banned.isEmpty())
        // An empty list hides the list layout as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.getBinding().listLayout.visibility)
    }

    @Test
    fun muteAllFlipsOnlyOnceTheServerAccepts() {
        val item = openScreen().getBinding().muteAllItem
        assertFalse(switchOn(item))
        item.performClick()
        // This is checked before the looper runs: the switch keeps its old state until the server
        // has accepted.
        assertFalse(switchOn(item))
        waitFor { switchOn(item) }
        assertTrue(room.muteAll)
        assertTrue(MeetingStatus.getInstance().isMuteAll())
    }

    @Test
    fun refusedRequestsLeaveTheScreenAsItWas() {
        val screen = openScreen()
        // Requests sent while the room id is "closed", a room this server was never given, are
        // expected to be refused. The test relies on each click taking the room id at the moment
        // it is made.
        MeetingStatus.getInstance().roomId = "closed"
        screen.getBinding().muteAllItem.performClick()
        row<View>(screen, 0, R.id.meeting_item_banned_cancel).performClick()
        MeetingStatus.getInstance().roomId = "r1"
        row<View>(screen, 1, R.id.meeting_item_banned_cancel).performClick()
        // requests are answered in turn: once the last shows, the others have been answered
        waitFor { rows(screen) == 1 }
        assertEquals("Ann", row<TextView>(screen, 0, R.id.meeting_item_banned_name).text.toString())
        assertFalse(switchOn(screen.getBinding().muteAllItem))
        assertFalse(MeetingStatus.getInstance().isMuteAll())
        assertEquals(setOf("u1"), room.banned)
    }
}
