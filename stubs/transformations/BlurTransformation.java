package transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

/**
 * Stand-in for the image transformations library's blur: a box blur of the given radius (pixels), across then down.
 */
public class BlurTransformation implements Transformation<Bitmap> {
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap resource, int outWidth, int outHeight) {
        int width = resource.getWidth();
        int height = resource.getHeight();
        int[] pixels = new int[width * height];
        int[] across = new int[width * height];
        resource.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRows(pixels, across, width, height);
        blurRows(across, pixels, height, width);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Averages each pixel of a row with its neighbours within radius; writes the rows transposed into out. */
    private void blurRows(int[] in, int[] out, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, x - radius); k <= Math.min(width - 1, x + radius); k++, n++) {
                    int p = in[y * width + k];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[x * height + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
