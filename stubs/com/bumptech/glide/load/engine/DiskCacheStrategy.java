package com.bumptech.glide.load.engine;

/**
 * Stand-in for the image library's disk cache choice: ALL keeps what is fetched over http in the app's cache dir.
 */
public enum DiskCacheStrategy {
    ALL
}
