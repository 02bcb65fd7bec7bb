package com.zennoria.meeting.call.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zennoria.meeting.call.ui.main.phone.PhoneNormalFragment

/**
 * The call screen of the meeting in progress (MeetingStatus), ringing when opened with an incoming
 * call in EXTRA_CALLING.
 */
class MeetingActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MeetingViewModel.obtain(this).ended().observeValue(this) { finish() }
        if (savedInstanceState == null) {
            val fragment = if (intent.hasExtra(EXTRA_CALLING)) {
                PhoneNormalFragment.createWithCalling(true)
            } else {
                PhoneNormalFragment.create()
            }
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        const val EXTRA_CALLING = "meetingCalling"
    }
}
