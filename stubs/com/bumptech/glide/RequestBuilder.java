/*
 * Loads a drawable resource, file, file URL or other URL on the executor. Downloads are cached
 * under an MD5 name when the strategy is ALL. The image is then transformed and posted to
 * deliver(), which drops the bitmap once the request is done, is no longer the view's tag, or its
 * manager is destroyed.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the image library's request builder.
 * into() shows the placeholder, loads and transforms the image on a background thread and sets it on the main one.
 */
public class RequestBuilder {
    private final RequestManager manager;
    private final Object model;
    private int width;
    private int height;
    private DiskCacheStrategy diskCache;
    private RequestBuilder thumbnail;
    private List<Transformation<Bitmap>> transformations = Collections.emptyList();
    private Integer placeholderRes;
    private Drawable placeholder;
    private boolean crossFade;
    private ImageView view;
    private boolean done;

    RequestBuilder(RequestManager manager, Object model) {
        this.manager = manager;
        this.model = model;
    }

    public RequestBuilder override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCache = strategy;
        return this;
    }

    /** Thumbnail: a second request whose image stands in until this one's is there. */
    public RequestBuilder thumbnail(RequestBuilder thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    /** Bitmap transformations, applied in the order given. */
    @SafeVarargs
    public final RequestBuilder transform(Transformation<Bitmap>... transformations) {
        this.transformations = Arrays.asList(transformations);
        return this;
    }

    /** Placeholder from a drawable resource. */
    public RequestBuilder placeholder(int drawableRes) {
        placeholderRes = drawableRes;
        return this;
    }

    /** Placeholder drawable. */
    public RequestBuilder placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    /** Cross-fade from what the view shows to the image. */
    public RequestBuilder crossFade() {
        crossFade = true;
        return this;
    }

    /** No animation: the image replaces what the view shows. */
    public RequestBuilder dontAnimate() {
        crossFade = false;
        return this;
    }

    /** Returns the view the image goes into; the view's tag holds its latest request. */
    public ImageView into(ImageView view) {
        this.view = view;
        view.setTag(this);
        if (placeholderRes != null) {
            view.setImageResource(placeholderRes);
        } else {
            view.setImageDrawable(placeholder);
        }
        if (thumbnail != null) {
            thumbnail.start(view, this);
        }
        start(view, this);
        // This returns the view itself, unlike Glide, whose into(ImageView) returns a target
        // object.
        return view;
    }

    /** Clears the target: the request stops and its view is emptied. */
    public void x() {
        done = true;
        if (view != null && view.getTag() == this) {
            view.setTag(null);
            view.setImageDrawable(null);
        }
    }

    private void start(ImageView view, RequestBuilder owner) {
        int w = width > 0 ? width : view.getWidth();
        int h = height > 0 ? height : view.getHeight();
        Glide.EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = transform(decode(w, h), w, h);
            } catch (Exception e) {
                Log.w("RequestBuilder", "load failed: " + model, e);
            }
            Bitmap result = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> deliver(view, owner, result));
        });
    }

    private Bitmap decode(int w, int h) throws IOException {
        Object source = model instanceof Integer ? ContextCompat.getDrawable(manager.context, (Integer) model) : model;
        if (source instanceof Drawable) {
            Drawable drawable = (Drawable) source;
            int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(w, 1);
            int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(h, 1);
            Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, dw, dh);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        }
        if (source == null) {
            throw new FileNotFoundException("no image source");
        }
        byte[] data;
        if (source instanceof File) {
            data = Files.readAllBytes(((File) source).toPath());
        } else if ("file".equals(Uri.parse((String) source).getScheme())) {
            data = Files.readAllBytes(new File(Uri.parse((String) source).getPath()).toPath());
        } else {
            File cached = diskCache == DiskCacheStrategy.ALL ? new File(manager.context.getCacheDir(),
                    "images/" + DigestUtils.md5Hex((String) source)) : null;
            if (cached != null && cached.exists()) {
                data = Files.readAllBytes(cached.toPath());
            } else {
                try (InputStream in = new URL((String) source).openStream()) {
                    data = in.readAllBytes();
                }
                if (cached != null) {
                    cached.getParentFile().mkdirs();
                    Files.write(cached.toPath(), data);
                }
            }
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private Bitmap transform(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        int tw = w > 0 ? w : bitmap.getWidth();
        int th = h > 0 ? h : bitmap.getHeight();
        for (Transformation<Bitmap> transformation : transformations) {
            bitmap = transformation.transform(bitmap, tw, th);
        }
        // The ImageView's scale type is never consulted, unlike Glide, which picks a crop or fit
        // transformation from it when none is set. An override with no transformation here
        // stretches the image to exactly that size.
        if (transformations.isEmpty() && width > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /** The request's own image ends it; its thumbnail only shows until then. */
    private void deliver(ImageView view, RequestBuilder owner, Bitmap bitmap) {
        if (bitmap == null || owner.done || view.getTag() != owner || manager.destroyed()) {
            return;
        }
        owner.done = this == owner;
        Drawable image = new BitmapDrawable(view.getResources(), bitmap);
        if (crossFade) {
            Drawable from = view.getDrawable() != null ? view.getDrawable() : new ColorDrawable(Color.TRANSPARENT);
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{from, image});
            transition.setCrossFadeEnabled(true);
            view.setImageDrawable(transition);
            transition.startTransition(300);
        } else {
            view.setImageDrawable(image);
        }
    }
}
