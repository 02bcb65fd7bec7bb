/*
 * Stands in for a nested merged message inside a merged record by showing a fixed string resource
 * in the text content layout instead of the nested messages.
 */
package chatrecord

import android.app.Activity
import com.melvenix.android.domain.ChatRecord
import com.yto.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.im.chat.entity.MergeMsgEntitiy

class MergeMsgDelegate(activity: Activity) : MergeItemDelegate(activity) {

    override fun getLayoutId(): Int {
        return R.layout.im_merge_item_content_text
    }

    override fun bindContent(holder: ViewHolder, chatRecord: ChatRecord, index: Int) {
        holder.setTextRes(R.id.im_merge_item_content_text_tv, R.string.chat_record_show_over)
    }

    override fun isSupported(item: ChatRecord, position: Int): Boolean {
        // Matched by entity type alone; the record's contents are never read.
        return item.bizOriginalMsgInfo is MergeMsgEntitiy
    }
}
