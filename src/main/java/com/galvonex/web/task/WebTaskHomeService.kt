/*
 * Registered with DRouter as a HomeCreatedCallback, so creation of the home screen first notifies
 * WebTaskHelper and then starts HomeTaskManager.
 */
package com.galvonex.web.task

import androidx.fragment.app.FragmentActivity
import com.didi.drouter.annotation.Service
import gl.HomeCreatedCallback
import ay.HomeTaskManager

@Service(function = [HomeCreatedCallback::class])
class WebTaskHomeService : HomeCreatedCallback {
    override fun parseHomeCreated(fragmentActivity: FragmentActivity) {
        WebTaskHelper.onHomeCreated()
        HomeTaskManager.getInstance().start()
    }
}
