/*
 * Robolectric tests for the phone call fragment hosted by MeetingActivity. Each test starts a
 * MeetingServer whose room r1 has creator u1 (Ada) and member u2 (Bo), and signs in as u2 unless
 * the test switches to u1. setUp also resets the shared CallAudioEngine to disconnected, mic on
 * and no headset. open() starts the activity with an optional MeetingCalling extra: with one the
 * fragment rings, without one it shows the call as it stands in the room. tearDown destroys every
 * opened activity before it stops the server.
 */
package com.zennoria.meeting.call.ui.main.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zennoria.meeting.call.MeetingTestServerKt.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zennoria.meeting.call.databinding.MeetingFraPhoneBinding;
import com.zennoria.meeting.call.MeetingTestServerKt;
import com.zennoria.meeting.call.ui.MeetingActivity;
import com.zennoria.meeting.server.MeetingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ny.R;
import rtc.CallAudioEngine;
import status.MeetingStatus;

@RunWith(RobolectricTestRunner.class)
public class PhoneNormalFragmentTest {

    /**
     * This is a singleton whose state carries over between tests, hence the reset in setUp.
     */
    private final CallAudioEngine engine = CallAudioEngine.getInstance();
    /**
     * Every controller built by open, including a recreated one, is kept here so tearDown can
     * destroy its activity.
     */
    private final List<ActivityController<MeetingActivity>> opened = new ArrayList<>();
    private MeetingServer server;
    private MeetingServer.Room room;

    @Before
    public void setUp() throws Exception {
        server = MeetingTestServerKt.startMeetingServer("r1");
        room = server.room("r1").addMember("u1", "Ada", null, "Design").addMember("u2", "Bo", null, "Sales");
        room.creatorId = "u1";
        MeetingStatus.getInstance().setUserId("u2");
        // Disconnected, mic on, no headset: this is the state the tests below assume unless they
        // change it.
        engine.disconnect();
        engine.setMicOn(true);
        engine.setHeadsetPlugged(false);
    }

    @After
    public void tearDown() {
        for (ActivityController<MeetingActivity> controller : opened) {
            controller.destroy();
        }
        server.stop();
    }

    private MeetingActivity open(MeetingCalling calling) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class);
        // Without a calling extra the screen shows the call as it stands in the room instead of
        // ringing.
        if (calling != null) {
            intent.putExtra(MeetingActivity.EXTRA_CALLING, calling);
        }
        ActivityController<MeetingActivity> controller = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static MeetingFraPhoneBinding binding(MeetingActivity activity) {
        // The fragment is looked up in the activity's content view; the cast fails the test if
        // anything else is there.
        return ((PhoneNormalFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).requireBinding();
    }

    /** Clicks with time between, as the buttons ignore a second click within 200 ms. */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(210);
        view.performClick();
    }

    private static int icon(View iconView) {
        // ImageView keeps the resource id from its last setImageResource in this private field, so
        // this reads which icon is shown.
        return ReflectionHelpers.getField(iconView, "mResource");
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void incomingCallShowsCallerWithAcceptAndReject() {
        MeetingFraPhoneBinding b = binding(open(new MeetingCalling(null, "Ada", "Design", "Voice call")));
        assertEquals("Ada", b.nameView.getText().toString());
        assertEquals("Design", b.departmentView.getText().toString());
        assertEquals("Voice call", b.statusView.getText().toString());
        // Even with a null avatar the view ends up holding a drawable.
        assertTrue(b.avatarView.getDrawable() != null);
        assertEquals(View.VISIBLE, b.callingLayout.getVisibility());
        assertEquals(View.GONE, b.normalLayout.getVisibility());
        assertEquals(View.INVISIBLE, b.minimizeButton.getVisibility());
        // recreated by the framework (rotation), it still rings
        MeetingFraPhoneBinding recreated = binding(opened.get(0).recreate().get());
        // recreate() gives the new activity the same intent, so the calling extra alone makes it
        // ring again; opened still holds this controller for tearDown.
        assertEquals(View.VISIBLE, recreated.callingLayout.getVisibility());
        assertEquals("Ada", recreated.nameView.getText().toString());
    }

    @Test
    public void acceptJoinsTheCallAndShowsTheCallLayout() throws Exception {
        MeetingFraPhoneBinding b = binding(open(new MeetingCalling(null, "Ada", "Design", "Voice call")));
        click(b.acceptButton);
        // Accepting goes through the server, so the layouts switch only after its answer is
        // delivered.
        waitFor(() -> b.normalLayout.getVisibility() == View.VISIBLE);
        assertTrue(engine.isConnected());
        assertEquals("talking", room.phoneState);
        assertEquals(View.GONE, b.callingLayout.getVisibility());
        assertEquals(View.VISIBLE, b.minimizeButton.getVisibility());
        assertEquals("Ada", b.nameView.getText().toString());
        // The call timer starts from zero at accept.
        assertEquals("00:00", b.statusView.getText().toString());
    }

    @Test
    public void acceptOfACallNoLongerRingingKeepsItRinging() throws Exception {
        // The room is no longer ringing, so the accept is expected to be refused.
        room.phoneState = "ended";
        MeetingFraPhoneBinding b = binding(open(new MeetingCalling(null, "Ada", "Design", "Voice call")));
        click(b.acceptButton);
        // Nothing should change here, so there is no condition to poll for: the test gives the
        // server time to answer, then runs the main looper to deliver that answer.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine.isConnected());
        assertEquals(View.VISIBLE, b.callingLayout.getVisibility());
    }

    @Test
    public void rejectDeclinesAndFinishes() throws Exception {
        MeetingActivity activity = open(new MeetingCalling(null, "Ada", "Design", "Voice call"));
        click(binding(activity).rejectButton);
        // The activity finishes at once on reject, before the server has recorded the call as
        // ended.
        assertTrue(activity.isFinishing());
        waitFor(() -> "ended".equals(room.phoneState));
        assertFalse(engine.isConnected());
    }

    @Test
    public void creatorWaitingShowsWaitingAndCancel() throws Exception {
        // As the room's creator with no incoming call, the user sees the other member, Bo, shown
        // as waiting to join, and the hang-up button reads cancel.
        MeetingStatus.getInstance().setUserId("u1");
        MeetingFraPhoneBinding b = binding(open(null));
        waitFor(() -> "Bo".equals(b.nameView.getText().toString()));
        assertEquals("Sales", b.departmentView.getText().toString());
        assertEquals(text(R.string.meeting_phone_waiting_join), b.statusView.getText().toString());
        assertEquals(text(R.string.meeting_cancel), hangUpLabel(b));
    }

    @Test
    public void connectedCallShowsItsTimeAndHangUp() throws Exception {
        room.phoneState = "talking";
        engine.connect();
        MeetingFraPhoneBinding b = binding(open(null));
        waitFor(() -> "Ada".equals(b.nameView.getText().toString()));
        assertEquals("Design", b.departmentView.getText().toString());
        assertEquals(text(R.string.meeting_function_hand_off), hangUpLabel(b));
        // Advancing the looper clock by 5.5 s takes the timer past its fifth second with half a
        // second to spare, so it reads 00:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:05", b.statusView.getText().toString());
    }

    @Test
    public void participantNotConnectedShowsNoStatus() throws Exception {
        // The room's call state is left unset and the engine is disconnected, so no status text
        // shows, yet hang-up is still offered.
        MeetingFraPhoneBinding b = binding(open(null));
        waitFor(() -> "Ada".equals(b.nameView.getText().toString()));
        assertEquals("", b.statusView.getText().toString());
        assertEquals(text(R.string.meeting_function_hand_off), hangUpLabel(b));
    }

    @Test
    public void micTogglesTheMicrophoneAndItsIcon() throws Exception {
        engine.connect();
        MeetingFraPhoneBinding b = binding(open(null));
        assertEquals(R.drawable.meeting_surface_mike_on, icon(b.micButton.iconView()));
        click(b.micButton.iconView());
        assertFalse(engine.isMicOn());
        assertEquals(R.drawable.meeting_surface_mike_off, icon(b.micButton.iconView()));
        click(b.micButton.iconView());
        assertTrue(engine.isMicOn());
        assertEquals(R.drawable.meeting_surface_mike_on, icon(b.micButton.iconView()));
    }

    @Test
    public void speakerSwitchesOutputAndHeadsetDisablesIt() throws Exception {
        engine.connect();
        MeetingFraPhoneBinding b = binding(open(null));
        View speaker = b.speakerButton.iconView();
        // Output starts on the earpiece, shown by the speaker-off icon; each click toggles between
        // speaker and earpiece.
        assertEquals(R.drawable.meeting_speakeroff_surface, icon(speaker));
        click(speaker);
        assertEquals(CallAudioEngine.OUTPUT_SPEAKER, engine.getOutput());
        assertEquals(R.drawable.speaker_surface, icon(speaker));
        click(speaker);
        assertEquals(CallAudioEngine.OUTPUT_EARPIECE, engine.getOutput());
        assertEquals(R.drawable.meeting_speakeroff_surface, icon(speaker));
        engine.setHeadsetPlugged(true);
        // The headset change reaches the screen through the main looper, so the looper is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.meeting_surface_headset, icon(speaker));
        assertFalse(speaker.isEnabled());
        // performClick calls the click listener even on a disabled view, so this checks that the
        // handler itself keeps the headset output.
        click(speaker);
        assertEquals(CallAudioEngine.OUTPUT_HEADSET, engine.getOutput());
        engine.setHeadsetPlugged(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(speaker.isEnabled());
    }

    @Test
    public void hangUpEndsTheCallAndFinishes() throws Exception {
        room.phoneState = "talking";
        engine.connect();
        MeetingActivity activity = open(null);
        click(binding(activity).hangUpButton.iconView());
        // The engine disconnects during the click, while the finish is posted and shows only after
        // the looper idles.
        assertFalse(engine.isConnected());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        waitFor(() -> "ended".equals(room.phoneState));
    }

    @Test
    public void minimizeLeavesTheScreenWhileTheCallGoesOn() throws Exception {
        engine.connect();
        MeetingActivity activity = open(null);
        click(binding(activity).minimizeButton);
        assertTrue(activity.isFinishing());
        // Minimizing only leaves the screen: the engine stays connected.
        assertTrue(engine.isConnected());
    }

    private static String hangUpLabel(MeetingFraPhoneBinding b) {
        // The label is read as the second child of the hang-up button.
        return ((android.widget.TextView) b.hangUpButton.getChildAt(1)).getText().toString();
    }
}
