package com.bumptech.glide.load;

/**
 * Stand-in for the image library's transformation type (the app calls a build that no registry serves).
 * One transformation turns a resource into another for a target of the given size.
 */
public interface Transformation<T> {
    T transform(T resource, int outWidth, int outHeight);
}
