/*
 * Shows a file message in a merged chat record. The icon comes from the file extension, the title
 * is the file name and the description is the formatted size. The content reuses the media layout
 * of the app-share row, and a tap passes both the view and the entity to the file callback.
 */
package chatrecord

import android.app.Activity
import android.view.View
import com.melvenix.android.domain.ChatRecord
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls
import com.yto.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.im.chat.entity.FileMsgEntity
import msgitem.FileMsgItem
import textutil.StringUtils

class FileMsgDelegate(
    activity: Activity,
    private val fileCallback: FileMsgItem.Callback
) : MergeItemDelegate(
    activity
) {

    private val clickListener = View.OnClickListener { v: View ->
        fileCallback.onFileClick(
            v,
            v.tag as FileMsgEntity
        )
    }

    override fun bindContent(holder: ViewHolder, chatRecord: ChatRecord, index: Int) {
        val info = chatRecord.bizOriginalMsgInfo as FileMsgEntity

        holder.setImageResource(
            R.id.tag_list_item_app_icon,
            ImageUitls.getFileIcon(info.ext, false)
        )
        holder.setText(R.id.tag_list_item_app_title, info.name)
        holder.setText(
            R.id.tag_list_item_app_description,
            StringUtils.formatFileSize(info.size) ?: ""
        )
        holder.setTag(R.id.im_merge_item_content_media_ly, info)
            .setOnClickListener(R.id.im_merge_item_content_media_ly, clickListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.im_merge_item_content_media
    }

    override fun isSupported(item: ChatRecord, position: Int): Boolean {
        // Records without a FileMsgEntity are rejected, and among file entities only ftype 0 is
        // handled here.
        val fileMsg = item.bizOriginalMsgInfo as? FileMsgEntity ?: return false
        return fileMsg.ftype == 0
    }

}
