/*
 * Marks voice messages in a merged record as unsupported by showing a fixed string in the text
 * content layout.
 */
package chatrecord

import android.app.Activity
import com.melvenix.android.domain.ChatRecord
import com.yto.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity

class VoiceMsgDelegate(activity: Activity) : MergeItemDelegate(activity) {

    override fun getLayoutId(): Int {
        return R.layout.im_merge_item_content_text
    }

    override fun bindContent(holder: ViewHolder, chatRecord: ChatRecord, index: Int) {
        holder.setTextRes(R.id.im_merge_item_content_text_tv, R.string.chat_record_show_nonsupport_voice)
    }

    override fun isSupported(item: ChatRecord, position: Int): Boolean {
        // Voice is matched by media type 4 or a VoiceMsgEntity; null media simply fails the first
        // test.
        return (item.media?.type == 4 || item.bizOriginalMsgInfo is VoiceMsgEntity)
    }
}
