package transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

/**
 * Stand-in for the image transformations library's fit-center: scales the image, keeping its ratio, to fit the
 * target size.
 */
public class FitCenterTransformation implements Transformation<Bitmap> {

    public FitCenterTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap resource, int outWidth, int outHeight) {
        float scale = Math.min(outWidth / (float) resource.getWidth(), outHeight / (float) resource.getHeight());
        int width = Math.max(1, Math.round(resource.getWidth() * scale));
        int height = Math.max(1, Math.round(resource.getHeight() * scale));
        if (width == resource.getWidth() && height == resource.getHeight()) {
            return resource;
        }
        return Bitmap.createScaledBitmap(resource, width, height, true);
    }
}
