package com.galvonex.livedata

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A MutableLiveData that may be updated from any thread: off the main thread the value is handed
 * to the main thread, each one in turn (none is dropped, unlike postValue).
 */
open class ThreadMutableLiveData<T> : MutableLiveData<T>() {

    fun updateValue(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value)
        } else {
            Handler(Looper.getMainLooper()).post { setValue(value) }
        }
    }

    /** Observes while the owner is active; a null value is not handed on. */
    fun observeValue(owner: LifecycleOwner, observer: (T) -> Unit) {
        observe(owner, Observer { value -> if (value != null) observer(value) })
    }

    /** The same as observeValue. */
    fun addObserver(owner: LifecycleOwner, observer: (T) -> Unit) = observeValue(owner, observer)
}
