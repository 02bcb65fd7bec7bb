package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.Transformation;

/**
 * Stand-in for the image library's center crop: scales the image to fill the target size and cuts off the rest.
 */
public class CenterCrop implements Transformation<Bitmap> {

    public CenterCrop(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap resource, int outWidth, int outHeight) {
        if (resource.getWidth() == outWidth && resource.getHeight() == outHeight) {
            return resource;
        }
        float scale = Math.max(outWidth / (float) resource.getWidth(), outHeight / (float) resource.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((outWidth - resource.getWidth() * scale) / 2, (outHeight - resource.getHeight() * scale) / 2);
        // This stub always makes a new ARGB_8888 bitmap, while Glide takes one from its bitmap
        // pool in the source's config.
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(resource, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
