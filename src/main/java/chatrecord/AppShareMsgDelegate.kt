/*
 * Renders an app-share message inside a merged chat record list. The base delegate binds avatar,
 * name and time, then this class fills the shared media layout with the share's thumbnail, title
 * and description. Tapping the media area hands the bound entity back to the share callback.
 */
package chatrecord

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.melvenix.android.domain.ChatRecord
import com.yto.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.im.chat.entity.AppShareMsgEntity
import com.galvonex.utils.ImageLoadRequest
import msgitem.AppShareMsgItem

class AppShareMsgDelegate(
    private val activity: Activity,
    private val shareCallback: AppShareMsgItem.Callback
) : MergeItemDelegate(
    activity
) {

    /**
     * Reads the entity from the view tag set in bindContent, so one listener serves every row.
     */
    private val clickListener = View.OnClickListener { v: View ->
        shareCallback.onAppShareClick(
            v.tag as AppShareMsgEntity
        )
    }

    override fun bindContent(holder: ViewHolder, chatRecord: ChatRecord, index: Int) {
        // The cast holds because isSupported admits only records whose original info is an
        // AppShareMsgEntity.
        val info = chatRecord.bizOriginalMsgInfo as AppShareMsgEntity
        ImageLoadRequest.with(activity)
            .setUrlWithSpec(info.thumbUrl)
            .fallback(R.drawable.mark_tip_link)
            .radius()
            .into(holder.getView<ImageView>(R.id.tag_list_item_app_icon))
        holder.setText(R.id.tag_list_item_app_title, info.title)
        holder.setText(R.id.tag_list_item_app_description, info.content)
        holder.setTag(R.id.im_merge_item_content_media_ly, info)
            .setOnClickListener(R.id.im_merge_item_content_media_ly, clickListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.im_merge_item_content_media
    }

    override fun isSupported(item: ChatRecord, position: Int): Boolean {
        return item.bizOriginalMsgInfo is AppShareMsgEntity
    }

}
