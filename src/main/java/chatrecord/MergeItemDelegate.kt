/*
 * Base class for rows in a merged chat record list. The container layout holds the avatar, name
 * and time, and a ViewStub inside it is replaced by each subclass's content layout.
 * inflateContainer must run before binding so the content views exist. bindCommon fills the shared
 * header and then calls the subclass's bindContent.
 */
package chatrecord

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.melvenix.android.domain.ChatRecord
import com.yto.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.utils.ImageLoadRequest
import itemdelegate.ItemViewDelegate
import mergecontent.ContentDelegate
import timeutil.TimeUtils
import viewutil.TextViewUtils

abstract class MergeItemDelegate(private val activity: Activity) : ItemViewDelegate<ChatRecord>,
    ContentDelegate<ChatRecord> {

    override fun bindCommon(holder: ViewHolder, chatRecord: ChatRecord, index: Int) {
        // The avatar shows a circular placeholder while the head URL loads.
        ImageLoadRequest.with(activity)
            .load(chatRecord.headUrl)
            .placeholderCircle()
            .into(holder.getView<ImageView>(R.id.im_merge_item_container_avatar))

        holder.setText(R.id.im_merge_item_container_name, chatRecord.title)

        // Uses the original send time, or the record's update time when it is missing or empty
        val time = chatRecord.bizOriginalMsgInfo?.sendTime?.takeIf {
            it.isNotEmpty()
        } ?: run {
            TimeUtils.millis2String(chatRecord.updateTime)
        }
        TextViewUtils.setText(holder.getView<TextView>(R.id.im_merge_item_container_time), time)
        // Runs after the header, so subclasses only fill their own content views.
        bindContent(holder, chatRecord, index)
    }


    override fun inflateContainer(holder: ViewHolder, containerView: View) {
        val viewStub = holder.getView<ViewStub>(R.id.im_merge_item_container_vs)
        // The layout resource must be set before inflate, which replaces the stub with the
        // subclass's content views; a ViewStub can be inflated only once.
        viewStub.layoutResource = getLayoutId()
        viewStub.inflate()
    }

    override fun getContainerLayoutId(): Int {
        return R.layout.im_merge_item_container
    }
}
