/*
 * Shows the original message's content as plain text in the text content layout.
 */
package chatrecord

import android.app.Activity
import com.melvenix.android.domain.ChatRecord
import com.yto.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder

class TextMsgDelegate(activity: Activity) : MergeItemDelegate(activity) {

    override fun bindContent(holder: ViewHolder, chatRecord: ChatRecord, index: Int) {
        // Null original info or null content shows as empty text.
        val text = chatRecord.bizOriginalMsgInfo?.content ?: ""
        holder.setText(R.id.im_merge_item_content_text_tv, text)
    }

    override fun getLayoutId(): Int {
        return R.layout.im_merge_item_content_text
    }

    override fun isSupported(item: ChatRecord, position: Int): Boolean {
        // Accepts any record with original message info, including types the other delegates here
        // also accept.
        return item.bizOriginalMsgInfo != null
    }
}
