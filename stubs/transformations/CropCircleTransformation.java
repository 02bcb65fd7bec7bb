package transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;

/**
 * Stand-in for the image transformations library's circle crop: the centred circle of the image, transparent
 * around it, on a square of the image's shorter side.
 */
public class CropCircleTransformation implements Transformation<Bitmap> {

    public CropCircleTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap resource, int outWidth, int outHeight) {
        int size = Math.min(resource.getWidth(), resource.getHeight());
        BitmapShader shader = new BitmapShader(resource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(resource.getWidth() - size) / 2f, -(resource.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }
}
