/*
 * Screen for a live session's privacy settings: a choice between all-can-look and limited-look,
 * plus forward and display-connect switches. Clicks only ask the view model to change a setting;
 * the checks are redrawn solely from the privacy live data, so the screen shows whatever state the
 * view model last published. Observers are registered before loadPrivacy is called so the loaded
 * value is shown.
 */
package com.zennoria.meeting.call.ui.main.live.privacy

import android.app.Activity
import android.content.Intent
import android.view.View

import com.galvonex.utils.ClickUtils
import com.zennoria.meeting.call.databinding.MeetingDialogVsPrivacyBinding
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity

import meeting.R

/**
 * 设置隐私
 */
class SetPrivacyActivity : ChildMeetingActivity<SetPrivacyViewModel, MeetingDialogVsPrivacyBinding>() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SetPrivacyActivity::class.java))
        }
    }
    override fun getTitleResId() =
        R.string.meeting_live_set_privacy

    override fun getViewModelClass(): Class<SetPrivacyViewModel> =
        SetPrivacyViewModel::class.java

    override fun getLayoutResId() =
        R.layout.meeting_dialog_vs_privacy

    override fun bindView(inflated: View) =
        MeetingDialogVsPrivacyBinding.bind(inflated)

    override fun initViews() {
        ClickUtils.setClickListener(getBinding().allCanLookItem) {
            getViewModel().setAllCanLook(true)
        }
        ClickUtils.setClickListener(getBinding().limitedLookItem) {
            getViewModel().setAllCanLook(false)
        }
        ClickUtils.setClickListener(getBinding().forwardItem) {
            getViewModel().toggleForward()
        }
        ClickUtils.setClickListener(getBinding().displayConnectItem) {
            getViewModel().toggleDisplayConnect()
        }
        getViewModel().privacy.observeValue(this) {
            // Both look items are set from the same flag, so exactly one of them is checked.
            getBinding().allCanLookItem.setSelectCheck(it.isAllCanLook())
            getBinding().limitedLookItem.setSelectCheck(!it.isAllCanLook())
            // A null forward value counts as on and only an explicit 0 turns the switch off, e.g.
            // null gives on, 1 gives on, 0 gives off; displayConnect below follows the same rule.
            getBinding().forwardItem.setSwitchCheck(it.forward == null || it.forward != 0)
            getBinding().displayConnectItem.setSwitchCheck(it.displayConnect == null || it.displayConnect != 0)
        }
        getViewModel().loadPrivacy()
    }
}
