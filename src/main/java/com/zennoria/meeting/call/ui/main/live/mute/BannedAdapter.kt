/*
 * Binds banned-user models to list rows showing name and thumbnail avatar, and forwards taps on a
 * row's cancel button to the listener supplied by the host screen. One click listener is shared by
 * every row and finds the user from the tagged button, so a recycled row reports whichever model
 * it was last bound to.
 */
package com.zennoria.meeting.call.ui.main.live.mute

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.galvonex.utils.ImageLoadRequest

import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.call.request.MeetingUserStatusModel

import meeting.R

class BannedAdapter(
    context: Context,
    datas: List<MeetingUserStatusModel>,
    onClickUnMuteListener: OnUnMuteClickListener
) : CommonAdapter<MeetingUserStatusModel>(context, R.layout.meeting_item_banned, datas) {
    /**
     * The cast relies on convert tagging the button before attaching this listener; a view without
     * that tag would throw here.
     */
    private val cancelClickListener = View.OnClickListener {
        val userInfo = it.tag as MeetingUserStatusModel
        onClickUnMuteListener.onUnMuteClick(userInfo)
    }

    fun interface OnUnMuteClickListener {
        fun onUnMuteClick(userInfo: MeetingUserStatusModel)
    }

    override fun convert(viewHolder: ViewHolder, t: MeetingUserStatusModel, position: Int) {
        viewHolder.setText(R.id.meeting_item_banned_name, t.personName)
        ImageLoadRequest.create(getContext()).loadThumbnail(t.personAvatar)
            .into(viewHolder.getView(R.id.meeting_item_banned_avatar) as ImageView)
        // the cancel button carries its row's model as tag for the click listener
        viewHolder.setTag(R.id.meeting_item_banned_cancel, t)
            .setOnClickListener(R.id.meeting_item_banned_cancel, cancelClickListener)
    }

}
