/*
 * Shows a one-to-one phone call screen in two modes: an incoming-call layout with accept and
 * reject buttons, and an in-call layout with mic, speaker, hang-up and minimize controls. When the
 * "calling" argument is true, onViewCreated fills the caller's details from PhoneCallingViewModel
 * and waits for its accepted data. When that data arrives, it stops observing and switches to the
 * in-call layout through setupContent(false). Otherwise setupContent(true) runs at once and also
 * takes the caller's details from the meeting view model. The in-call layout is driven by
 * observers on MeetingViewModel's live data, and refreshStatusText picks the status line and the
 * hang-up label.
 */
package com.zennoria.meeting.call.ui.main.phone

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.galvonex.utils.ClickUtils
import com.galvonex.utils.ImageLoadRequest
import com.zennoria.meeting.call.databinding.MeetingFraPhoneBinding
import com.zennoria.meeting.call.helper.MeetingHelper
import com.zennoria.meeting.call.ui.MeetingViewModel
import com.zennoria.meeting.call.ui.main.BindingFragment
import la.StatusBarUtils
import ny.R
import rtc.CallAudioEngine

class PhoneNormalFragment : BindingFragment<MeetingFraPhoneBinding>() {

    /**
     * Set by createWithCalling; a fragment made with create() has no arguments, so this reads as
     * false.
     */
    private val calling: Boolean
        get() = arguments?.getBoolean("calling") == true
    /**
     * Obtained from the host activity on first use, which happens only inside setupContent,
     * refreshStatusText and their listeners.
     */
    private val meetingViewModel by lazy {
        MeetingViewModel.obtain(hostActivity())
    }
    /**
     * Non-null only while the incoming-call layout is shown; once it is cleared, the accept and
     * reject handlers' safe calls do nothing.
     */
    private var callingViewModel: PhoneCallingViewModel? = null

    override fun createBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): MeetingFraPhoneBinding {
        return MeetingFraPhoneBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (calling) {
            callingViewModel = PhoneCallingViewModel.obtain(hostActivity()!!)
            // If meetingCalling() returns null, the views keep their layout defaults, but the
            // incoming-call layout is still shown below.
            callingViewModel?.meetingCalling()?.let { meetingCalling ->
                ImageLoadRequest.fromFragment(this)
                    .placeholderCircle()
                    .loadThumbnail(meetingCalling.avatar)
                    .into(requireBinding().avatarView)
                requireBinding().nameView.text = meetingCalling.name
                requireBinding().departmentView.text = meetingCalling.department
                requireBinding().statusView.text = meetingCalling.title
                // The background reuses the same avatar URL, blurred and covered with an overlay
                // color.
                ImageLoadRequest.fromFragment(this)
                    .blur()
                    .overlayColor(R.color.fcu4_95)
                    .setUrlWithSpec(meetingCalling.avatar)
                    .into(requireBinding().backgroundView)
            }
            // Minimizing is hidden while ringing; setupContent makes the button visible again.
            requireBinding().minimizeButton.visibility = View.INVISIBLE
            requireBinding().callingLayout.visibility = View.VISIBLE
            requireBinding().normalLayout.visibility = View.GONE
            ClickUtils.setClickListener(requireBinding().acceptButton) {
                callingViewModel?.accept(hostActivity()!!)
            }
            ClickUtils.setClickListener(requireBinding().rejectButton) {
                callingViewModel?.reject(hostActivity()!!)
            }
            callingViewModel?.run {
                // Leave the incoming-call layout once the call is accepted
                acceptedData()?.addObserver(this@PhoneNormalFragment) {
                    // Observers are removed before switching, so a later emission cannot run
                    // setupContent again. Passing false skips callerInfo because the caller's
                    // details are already shown from meetingCalling.
                    callingViewModel?.acceptedData()?.removeObservers(this@PhoneNormalFragment)
                    callingViewModel = null
                    setupContent(false)
                }
            }
        } else {
            setupContent(true)
        }
    }

    /**
     * Each call adds new observers and listeners and changes the minimize margin, so it is meant
     * to run once per view.
     */
    private fun setupContent(observeCaller: Boolean) {
        requireBinding().callingLayout.visibility = View.GONE
        requireBinding().normalLayout.visibility = View.VISIBLE
        requireBinding().minimizeButton.visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Keep the button below the status bar
            requireBinding().minimizeButton.layoutParams.let {
                if (it is ViewGroup.MarginLayoutParams) {
                    // Adds the status bar height to the existing margin, so the margin grows again
                    // each time this runs on the same view.
                    it.topMargin += hostActivity().let { activity ->
                        StatusBarUtils.statusBarHeight(activity)
                    }
                    requireBinding().minimizeButton.layoutParams = it
                }
            }
        }
        // Fills the status and hang-up label right away, before statusChanged has emitted
        // anything.
        refreshStatusText()
        meetingViewModel.meetingLiveData().let { meetingUserStatus ->
            meetingUserStatus.statusChanged().addObserver(this) {
                refreshStatusText()
            }
            if (observeCaller) {
                meetingUserStatus.callerInfo().addObserver(this) {
                    ImageLoadRequest.fromFragment(this)
                        .placeholderCircle()
                        .loadThumbnail(it.personAvatar)
                        .into(requireBinding().avatarView)
                    requireBinding().nameView.text = it.personName
                    requireBinding().departmentView.text = it.departmentName
                    ImageLoadRequest.fromFragment(this)
                        .blur()
                        .overlayColor(R.color.fcu4_95)
                        .setUrlWithSpec(it.personAvatar)
                        .into(requireBinding().backgroundView)
                }
            }
            meetingUserStatus.micState().addObserver(this) {
                // Only state 1 shows the mic-on icon; every other value shows the off icon.
                if (it == 1) {
                    requireBinding().micButton.setImageResource(R.drawable.meeting_surface_mike_on)
                } else {
                    requireBinding().micButton.setImageResource(R.drawable.meeting_surface_mike_off)
                }
            }
            meetingUserStatus.audioOutput().addObserver(this) {
                // A headset dims and disables the icon, and any other output than the speaker means
                // the speaker is off.
                when (it) {
                    // Only the speaker and the fallback branches reset the light tint; the headset
                    // branch leaves the tint as it was.
                    CallAudioEngine.OUTPUT_SPEAKER -> {
                        requireBinding().speakerButton.setImageResource(R.drawable.speaker_surface)
                        requireBinding().speakerButton.iconView().imageTintList = ContextCompat.getColorStateList(
                            context!!, R.color.meeting_icon_light
                        )
                        requireBinding().speakerButton.iconView().setEnableWithAlpha(true)
                    }
                    CallAudioEngine.OUTPUT_HEADSET -> {
                        requireBinding().speakerButton.setImageResource(R.drawable.meeting_surface_headset)
                        requireBinding().speakerButton.iconView().setEnableWithAlpha(false)
                    }
                    else -> {
                        requireBinding().speakerButton.setImageResource(R.drawable.meeting_speakeroff_surface)
                        requireBinding().speakerButton.iconView().imageTintList = ContextCompat.getColorStateList(
                            context!!, R.color.meeting_icon_light
                        )
                        requireBinding().speakerButton.iconView().setEnableWithAlpha(true)
                    }
                }
            }
            meetingUserStatus.statusText().addObserver(this) {
                // Uses the same waiting and connected test as the creator branch of
                // refreshStatusText, but for every user. So a non-creator who is not yet connected
                // sees the waiting text here instead of an empty line.
                if (!MeetingHelper.getInstance().isWaiting() && meetingViewModel.isConnected()) {
                    requireBinding().statusView.text = it
                } else {
                    requireBinding().statusView.setText(R.string.meeting_phone_waiting_join)
                }
            }
        }
        // The mic, hang-up and speaker listeners go on each button's iconView(), so the headset
        // branch's disabled icon is the view that gets the clicks.
        ClickUtils.setClickListener(requireBinding().micButton.iconView()) {
            meetingViewModel.switchMic()
        }
        ClickUtils.setClickListener(requireBinding().hangUpButton.iconView()) {
            meetingViewModel.hangUp()
        }
        ClickUtils.setClickListener(requireBinding().speakerButton.iconView()) {
            meetingViewModel.switchSpeaker()
        }
        ClickUtils.setClickListener(requireBinding().minimizeButton) {
            meetingViewModel.minimize(hostActivity())
        }
    }

    /**
     * For the creator: while waiting or not connected, this shows the waiting-to-join text and a
     * Cancel label; once connected and not waiting, it shows the current status text and the
     * hand-off label. For anyone else, the status stays empty until connected, and the label is
     * always hand-off.
     */
    private fun refreshStatusText() {
        if (meetingViewModel.meetingInfo().isCreator) {
            if (!MeetingHelper.getInstance().isWaiting() && meetingViewModel.isConnected()) {
                requireBinding().statusView.text = MeetingHelper.getInstance().currentStatusText()
                requireBinding().hangUpButton.setText(R.string.meeting_function_hand_off)
            } else {
                requireBinding().statusView.setText(R.string.meeting_phone_waiting_join)
                requireBinding().hangUpButton.setText(R.string.meeting_cancel)
            }
        } else if (meetingViewModel.isConnected()) {
            requireBinding().statusView.text = MeetingHelper.getInstance().currentStatusText()
            requireBinding().hangUpButton.setText(R.string.meeting_function_hand_off)
        } else {
            requireBinding().statusView.text = ""
            requireBinding().hangUpButton.setText(R.string.meeting_function_hand_off)
        }
    }

    /**
     * create() leaves the arguments unset, so the fragment opens straight into the in-call layout.
     */
    companion object Factory {
        fun create(): PhoneNormalFragment {
            return PhoneNormalFragment()
        }

        fun createWithCalling(calling: Boolean): PhoneNormalFragment {
            return PhoneNormalFragment().apply {
                // Kept in the arguments, so an instance the framework recreates still rings.
                arguments = Bundle().apply { putBoolean("calling", calling) }
            }
        }
    }
}
