/*
 * Binds each MutableWebTaskEntity to a list card that shows its page snapshot, name and icon.
 * Click listeners are attached once per view holder and pass the item position to
 * onActionListener. A full bind loads the snapshot, name and icon, while a payload bind reloads
 * only the snapshot without a cross-fade. Every card shares one aspect ratio, which is computed
 * once from the first item.
 */
package com.galvonex.web.task

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.yto.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.utils.ImageLoadRequest
import hb.ScreenUtils
import java.io.File
import kj.OnViewClickListener
import qd.IconUrlHelper

class WebTaskManagerAdapter(context: Context?, datas: List<MutableWebTaskEntity>) : CommonPayloadsAdapter<MutableWebTaskEntity>(context, R.layout.web_item_task, datas) {

    private val removeClickListener = object : OnViewClickListener {
        // Reports only the position, and the listener decides what to remove.
        override fun onViewClick(view: View, i: Int, vHolder: ViewHolder) {
            onActionListener.onItemRemove(i)
        }
    }

    private val snapshotClickListener = object : OnViewClickListener {
        override fun onViewClick(view: View, i: Int, vHolder: ViewHolder) {
            // Passes both the tapped snapshot view and the holder's remove button, so the listener
            // gets both views.
            onActionListener.onSnapshotClick(i, view, vHolder.getView(R.id.web_item_task_remove))
        }
    }

    /**
     * load is true only for payload rebinds, and in that case the cross-fade is turned off.
     */
    private fun bindSnapshot(holder: ViewHolder, item: MutableWebTaskEntity, load: Boolean) {
        item.apply {
            val snapshotView = holder.getView<ImageView>(R.id.web_item_task_snapshot)
            ImageLoadRequest.create(context)
                    .setFile(File(entity.snapshotPath))
                    .apply {
                        // Reuse the drawable already shown as placeholder to avoid flicker
                        snapshotView.drawable?.also {
                            // If setPlaceholderDrawable returns null, the bg2 color is used
                            // instead, as it is when no drawable is shown yet.
                            if (setPlaceholderDrawable(it) == null) {
                                setPlaceholder(R.color.bg2)
                            }
                        } ?: setPlaceholder(R.color.bg2)
                    }
                    .centerCrop()
                    .crossFade(!load)
                    .into(snapshotView)
        }
    }

    override fun onViewHolderCreated(holder: ViewHolder, view: View?) {
        super.onViewHolderCreated(holder, view)
        holder.apply {
            setOnViewClickListener(R.id.web_item_task_remove, removeClickListener)
            setOnViewClickListener(R.id.web_item_task_snapshot, snapshotClickListener)

            // The ratio is set once per holder, because snapshotRatio does not change after it is
            // first read.
            val cl = getView<ConstraintLayout>(R.id.web_item_task_container)
            ConstraintSet().apply {
                clone(cl)
                setDimensionRatio(R.id.web_item_task_card, snapshotRatio)
            }.applyTo(cl)
        }
    }

    override fun convert(holder: ViewHolder, item: MutableWebTaskEntity, position: Int) {
        holder.apply {
            bindSnapshot(this, item, false)
            setTag(R.id.web_item_task_remove, this)
            setTag(R.id.web_item_task_snapshot, this)
            setText(R.id.web_item_task_name, item.name ?: "")
            // With no icon URL, the view shows only the default placeholder, using the same corner
            // radius.
            IconUrlHelper.getIconUrl(item.icon)?.apply {
                ImageLoadRequest.create(context)
                        .setUrlWithSpec(this)
                        .setCornerRadius(R.dimen.v10_spacing_dz1)
                        .setPlaceholder(R.drawable.app_img_app_normal)
                        .into(getView<ImageView>(R.id.web_item_task_icon))
            } ?: ImageLoadRequest.create(context)
                    .setPlaceholderRes(R.mipmap.web_snapshot_icon_default)
                    .setCornerRadius(R.dimen.v10_spacing_dz1)
                    .into(getView<ImageView>(R.id.web_item_task_icon))
        }
    }

    // Card ratio taken from the first snapshot, falling back to the screen size
    private val snapshotRatio: String by lazy {
        // This is computed on first use, so later list changes never alter it. For example, a
        // 1080x1920 snapshot gives "w,1920:1080", and a zero width or height falls back to the
        // screen height and width.
        datas.getOrNull(0)?.entity?.takeIf {
            it.snapshotWidth > 0 && it.snapshotHeight > 0
        }?.let {
            "w,${it.snapshotHeight}:${it.snapshotWidth}"
        } ?: "w,${ScreenUtils.getScreenHeight(context)}:${ScreenUtils.getScreenWidth(context)}"
    }

    /**
     * The payload contents are ignored, so any payload bind reloads only the snapshot and leaves
     * the name and icon untouched.
     */
    override fun convertPayloads(holder: ViewHolder, item: MutableWebTaskEntity, position: Int, payloads: MutableList<Any>?) {
        bindSnapshot(holder, item, true)
    }

    /**
     * This must be assigned before the first click, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onActionListener: OnActionListener

    interface OnActionListener {
        fun onSnapshotClick(position: Int, view: View, btnView: View)
        fun onItemRemove(position: Int)
    }
}
