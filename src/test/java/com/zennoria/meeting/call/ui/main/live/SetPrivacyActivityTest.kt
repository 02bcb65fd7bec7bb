/*
 * Robolectric tests for the privacy screen, run against room r1 of a fresh MeetingServer.
 * openScreen waits until the view model holds the privacy settings loaded from the server. The
 * tests then compare the two exclusive look rows and the forward and display-connect switches with
 * the room's fields, clicking a row and polling until the server's answer shows.
 */
package com.zennoria.meeting.call.ui.main.live

import com.zennoria.meeting.call.open
import com.zennoria.meeting.call.selected
import com.zennoria.meeting.call.startMeetingServer
import com.zennoria.meeting.call.switchOn
import com.zennoria.meeting.call.ui.main.live.privacy.SetPrivacyActivity
import com.zennoria.meeting.call.waitFor
import com.zennoria.meeting.server.MeetingServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import status.MeetingStatus

@RunWith(RobolectricTestRunner::class)
class SetPrivacyActivityTest {
    private lateinit var server: MeetingServer
    private lateinit var room: MeetingServer.Room

    @Before
    fun setUp() {
        server = startMeetingServer()
        room = server.room("r1")
    }

    @After
    fun tearDown() = server.stop()

    private fun openScreen(): SetPrivacyActivity {
        val screen = open(SetPrivacyActivity::class.java) { SetPrivacyActivity.start(it) }
        waitFor { screen.getViewModel().privacy.value != null }
        return screen
    }

    @Test
    fun showsTheRoomsSettings() {
        // These are set before opening, so the loaded settings show limited look and forwarding
        // off; display-connect keeps the room's starting value, which the test expects to be on.
        room.allCanLook = false
        room.forward = 0
        val screen = openScreen()
        assertEquals("Privacy", screen.title)
        val b = screen.getBinding()
        assertTrue(selected(b.limitedLookItem))
        assertFalse(selected(b.allCanLookItem))
        assertFalse(switchOn(b.forwardItem))
        assertTrue(switchOn(b.displayConnectItem))
    }

    @Test
    fun eachRowChangesTheRoomsSettings() {
        // Starting from the room's defaults, each click turns one setting to its other value.
        // Every check waits, since a row changes only after the server accepts.
        val b = openScreen().getBinding()
        b.limitedLookItem.performClick()
        waitFor { selected(b.limitedLookItem) }
        assertFalse(room.allCanLook)
        // The two look rows exclude each other.
        assertFalse(selected(b.allCanLookItem))
        b.forwardItem.performClick()
        waitFor { !switchOn(b.forwardItem) }
        assertEquals(0, room.forward)
        b.displayConnectItem.performClick()
        waitFor { !switchOn(b.displayConnectItem) }
        assertEquals(0, room.displayConnect)
        b.allCanLookItem.performClick()
        waitFor { selected(b.allCanLookItem) }
        assertTrue(room.allCanLook)
    }

    @Test
    fun aRefusedChangeLeavesTheScreenAsItWas() {
        val b = openScreen().getBinding()
        // Only the forward change goes out while the room id names no room on this server, so it
        // alone is refused.
        MeetingStatus.getInstance().roomId = "closed"
        b.forwardItem.performClick()
        MeetingStatus.getInstance().roomId = "r1"
        b.displayConnectItem.performClick()
        // requests are answered in turn: once the second shows, the first has been answered
        waitFor { !switchOn(b.displayConnectItem) }
        assertTrue(switchOn(b.forwardItem))
        assertEquals(1, room.forward)
    }
}
