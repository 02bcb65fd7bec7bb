/*
 * Builds a vertical, horizontally centred button from a square icon placed above a white label. In
 * layout XML both can come from android:src and android:text, and the setters change either one
 * later. iconView exposes the icon so that callers can fade it and disable it through IconView.
 */
package com.zennoria.meeting.call.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A call function button: an icon with a label under it. The layout may give both with android:src
 * and android:text.
 */
class FunctionButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val icon = IconView(context)
    private val label = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // The icon is 56dp square in pixels: at density 2.75 this is 154 pixels, and any fraction
        // is truncated.
        val size = (56 * resources.displayMetrics.density).toInt()
        addView(icon, LayoutParams(size, size))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        label.setTextColor(0xFFFFFFFF.toInt())
        // Indices 0 and 1 follow the order of this attribute array. Without src the icon stays
        // empty, and without text the label gets no text.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src, android.R.attr.text)).run {
            getDrawable(0)?.let { icon.setImageDrawable(it) }
            label.text = getText(1)
            recycle()
        }
    }

    fun setImageResource(@DrawableRes resId: Int) = icon.setImageResource(resId)

    fun setText(@StringRes resId: Int) = label.setText(resId)

    fun iconView(): IconView = icon

    class IconView(context: Context) : ImageView(context) {
        /** A disabled icon is shown faded. */
        fun setEnableWithAlpha(enable: Boolean) {
            isEnabled = enable
            alpha = if (enable) 1f else 0.4f
        }
    }
}
