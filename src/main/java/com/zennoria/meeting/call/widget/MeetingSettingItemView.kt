package com.zennoria.meeting.call.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import meeting.R

/**
 * One row of a meeting settings screen: its title (android:text) and, once set, either a switch
 * (setSwitchCheck) or a selection mark (setSelectCheck). The row itself takes the clicks.
 */
class MeetingSettingItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val switchView: CompoundButton
    private val selectView: CompoundButton

    init {
        View.inflate(context, R.layout.meeting_setting_item, this)
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        findViewById<TextView>(R.id.meeting_setting_title).text = array.getText(0)
        array.recycle()
        switchView = findViewById(R.id.meeting_setting_switch)
        selectView = findViewById(R.id.meeting_setting_select)
    }

    fun setSwitchCheck(check: Boolean) {
        switchView.visibility = View.VISIBLE
        switchView.isChecked = check
    }

    fun setSelectCheck(check: Boolean) {
        selectView.visibility = View.VISIBLE
        selectView.isChecked = check
    }
}
