package transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.Transformation;

/**
 * Stand-in for the image transformations library's grayscale: the image with its colour saturation set to the
 * given percent (0 is gray).
 */
public class GrayscaleTransformation implements Transformation<Bitmap> {
    private final int saturation;

    /**
     * The library's grayscale has no saturation argument and always uses 0; this stub scales by
     * saturation / 100.
     */
    public GrayscaleTransformation(Context context, int saturation) {
        this.saturation = saturation;
    }

    @Override
    public Bitmap transform(Bitmap resource, int outWidth, int outHeight) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation / 100f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Bitmap result = Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(resource, 0, 0, paint);
        return result;
    }
}
