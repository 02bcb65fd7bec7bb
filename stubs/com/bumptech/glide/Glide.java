package com.bumptech.glide;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the image library's entry point (the app calls it in a form that no registry serves).
 * Loads run on a background executor and are handed to the main looper; a request stops when its fragment or
 * activity is destroyed, or when a newer request goes into the same view.
 */
public final class Glide {
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "image-load");
        thread.setDaemon(true);
        return thread;
    });

    private Glide() {
    }

    public static RequestManager with(Fragment fragment) {
        return new RequestManager(fragment.requireContext(), fragment);
    }

    /** An activity (or any context that has a lifecycle) binds the requests to its lifecycle. */
    public static RequestManager with(Context context) {
        return new RequestManager(context, context instanceof LifecycleOwner ? (LifecycleOwner) context : null);
    }
}
