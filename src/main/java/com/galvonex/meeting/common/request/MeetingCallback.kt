package com.galvonex.meeting.common.request

import android.widget.Toast

import base.AppContext

/**
 * The answer to one meeting request, given on the main thread: onSuccess with the server's reply,
 * or onFail when the request failed. With showError set, a failure is shown in a toast.
 */
open class MeetingCallback<T>(private val showError: Boolean) {

    open fun onSuccess(t: T) {
    }

    open fun onFail(error: String) {
        if (showError) {
            Toast.makeText(AppContext.getContext(), error, Toast.LENGTH_SHORT).show()
        }
    }
}
