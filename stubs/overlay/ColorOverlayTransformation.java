package overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.bumptech.glide.load.Transformation;

/**
 * Stand-in for the image overlay transformation: paints the colour (with its alpha) over the image's pixels.
 */
public class ColorOverlayTransformation implements Transformation<Bitmap> {
    private final int color;

    public ColorOverlayTransformation(Context context, int color) {
        this.color = color;
    }

    @Override
    public Bitmap transform(Bitmap resource, int outWidth, int outHeight) {
        Bitmap result = resource.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(color, PorterDuff.Mode.SRC_ATOP);
        return result;
    }
}
