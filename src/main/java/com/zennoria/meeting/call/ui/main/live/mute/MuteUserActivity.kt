/*
 * Screen for managing muted audience members, with a mute-all switch and a list of banned users
 * who can each be unmuted. The activity keeps its own mutable list that the adapter reads
 * directly, and refills or trims it from the view model's live data instead of giving the adapter
 * a new list. initViews registers listeners and observers first and only then asks the view model
 * to load, so the first result reaches an already observed stream.
 */
package com.zennoria.meeting.call.ui.main.live.mute

import android.app.Activity
import android.content.Intent
import android.view.View

import com.galvonex.utils.ClickUtils
import com.zennoria.meeting.call.databinding.MeetingDialogVsBanBinding
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity

import meeting.R

/**
 * 禁言观众
 */
class MuteUserActivity :
    ChildMeetingActivity<MuteUserViewModel, MeetingDialogVsBanBinding>() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MuteUserActivity::class.java))
        }
    }

    /**
     * Shared by reference with BannedAdapter, so every change here must be followed by an adapter
     * notify call to keep rows and data in step.
     */
    private val bannedUsers = mutableListOf<MeetingUserStatusModel>()
    override fun getTitleResId() =
        R.string.meeting_live_set_ban

    override fun getViewModelClass(): Class<MuteUserViewModel> =
        MuteUserViewModel::class.java


    override fun getLayoutResId() =
        R.layout.meeting_dialog_vs_ban

    override fun bindView(inflated: View) =
        MeetingDialogVsBanBinding.bind(inflated)

    override fun initViews() {
        ClickUtils.setClickListener(getBinding().muteAllItem) {
            getViewModel().toggleMuteAll()
        }
        val bannedAdapter = BannedAdapter(this, bannedUsers, BannedAdapter.OnUnMuteClickListener {
            getViewModel().setUserBanned(it.userId, false)
        })
        getBinding().recyclerView.setAdapter(bannedAdapter)
        getViewModel().bannedUsers.observeValue(this) {
            this.bannedUsers.clear()
            this.bannedUsers.addAll(it)
            bannedAdapter.notifyDataSetChanged()
            updateEmptyView()
        }
        getViewModel().unbanUserId.observeValue(this) {
            // Removes only the first row whose userId matches; if that user is no longer listed,
            // the list and empty view stay as they are.
            for (i in bannedUsers.indices) {
                if (bannedUsers[i].userId == it) {
                    bannedUsers.removeAt(i)
                    bannedAdapter.notifyItemRemoved(i)
                    updateEmptyView()
                    break
                }
            }
        }
        getViewModel().muteAll.observeValue(this) {
            getBinding().muteAllItem.setSwitchCheck(it)
        }
        getViewModel().loadBannedUsers()
    }

    private fun updateEmptyView() {
        getBinding().listLayout.visibility = if (bannedUsers.isEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
