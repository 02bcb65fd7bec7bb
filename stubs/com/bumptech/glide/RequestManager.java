package com.bumptech.glide;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for the image library's request manager: starts requests on a context, tied to a lifecycle if given.
 */
public class RequestManager {
    final Context context;
    private final LifecycleOwner owner;

    RequestManager(Context context, LifecycleOwner owner) {
        this.context = context;
        this.owner = owner;
    }

    /** The model is a drawable resource id (Integer), a Drawable, a File or a url string (http or file). */
    public RequestBuilder load(Object model) {
        return new RequestBuilder(this, model);
    }

    boolean destroyed() {
        return owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }
}
