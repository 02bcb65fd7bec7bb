package transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;

/**
 * Stand-in for the image transformations library's rounded corners: the image inset by margin, its corners
 * rounded by radius (pixels), transparent outside.
 */
public class RoundedCornersTransformation implements Transformation<Bitmap> {
    private final int radius;
    private final int margin;

    public enum CornerType {
        ALL
    }

    /**
     * The corner type is ignored and its enum holds only ALL, while the library's types round
     * single corners or sides.
     */
    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap resource, int outWidth, int outHeight) {
        int width = resource.getWidth();
        int height = resource.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(resource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }
}
