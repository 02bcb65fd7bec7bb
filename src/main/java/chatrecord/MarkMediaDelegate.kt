/*
 * Shows a marked media record (media type 3) in a merged chat list using the shared media content
 * layout. The icon source is chosen from the media's icon string, header and text fill the title
 * and description, and a tap hands the MarkMedia back to the record listener.
 */
package chatrecord

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.melvenix.android.domain.ChatRecord
import com.melvenix.android.domain.MarkMedia
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls
import com.yto.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.utils.ImageLoadRequest

class MarkMediaDelegate(
    private val activity: Activity,
    private val recordListener: OnRecordClickListener
) : MergeItemDelegate(
    activity
) {
    private val clickListener: View.OnClickListener = View.OnClickListener { v: View ->
        recordListener.onRecordClick(
            v.tag as MarkMedia
        )
    }

    override fun bindContent(holder: ViewHolder, chatRecord: ChatRecord, index: Int) {
        val media = chatRecord.media

        // Fallback and rounding are set first, so a null icon still loads into the view with only
        // those settings.
        val request = ImageLoadRequest.with(activity)
            .fallback(R.drawable.mark_tip_link)
            .radius()
        val icon = media.icon
        if (icon != null) {
            // "drawable://<id>" points to a local resource, "http..." to a remote image, anything else is a file extension
            if (icon.startsWith("drawable://")) {
                request.setPlaceholderRes(icon.substring(11).toInt())
            } else if (icon.startsWith("http")) {
                request.setUrlWithSpec(icon)
            } else {
                // Any other value is treated as an extension, such as pdf, and mapped to a
                // file-type icon.
                request.setPlaceholderRes(ImageUitls.getFileIcon(icon, false))
            }
        }
        request.into(holder.getView<ImageView>(R.id.tag_list_item_app_icon))
        holder.setText(R.id.tag_list_item_app_title, media.header)
        holder.setText(R.id.tag_list_item_app_description, media.text)
        holder.setTag(R.id.im_merge_item_content_media_ly, media)
            .setOnClickListener(R.id.im_merge_item_content_media_ly, clickListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.im_merge_item_content_media
    }

    override fun isSupported(item: ChatRecord, position: Int): Boolean {
        val media = item.media ?: return false
        return media.type == 3
    }
}
