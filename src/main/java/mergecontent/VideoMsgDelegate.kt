/*
 * Plugs video messages into merged chat record content through a VideoMsgHolder. attachContent
 * must run before bindView: it wraps the row's view in a holder stored on the ViewHolder. bindView
 * later fetches that holder and binds the video at the row index.
 */
package mergecontent

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import com.yto.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.im.chat.adapter.viewholder.VideoMsgHolder
import com.galvonex.im.chat.entity.VideoMsgEntity
import msgitem.VideoMsgItem

class VideoMsgDelegate(
    private val activity: Activity, layoutManager: LinearLayoutManager,
    private val contentViewId: Int = R.layout.im_merge_item_content_video
) : MergeRecordDelegate {

    /**
     * Built once per delegate from the activity and layout manager, and shared by every video
     * holder it attaches.
     */
    private val videoCallback: VideoMsgItem.Callback = VideoContentCallback(activity, layoutManager)

    override fun bindView(holder: ViewHolder, chatRecord: MergeChatRecord, index: Int) {
        val video = chatRecord.bizMsgInfo as VideoMsgEntity
        // This cast fails unless attachContent has already stored a VideoMsgHolder on this holder.
        val videoHolder = holder.getContentHolder() as VideoMsgHolder
        videoHolder.bind(video, index)
    }

    override fun attachContent(holder: ViewHolder) {
        val vh = VideoMsgHolder(
            activity, holder.getConvertView(),
            videoCallback
        )
        holder.setContentHolder(vh)
    }

    override fun isVideoItem(item: MergeChatRecord, position: Int): Boolean {
        return item.bizMsgInfo is VideoMsgEntity
    }

    /**
     * Returns the constructor value, which defaults to the video content layout.
     */
    override fun getContentViewId(): Int {
        return contentViewId
    }
}
