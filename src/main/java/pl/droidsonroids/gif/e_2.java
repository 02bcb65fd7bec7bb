/*
 * Helpers that read GIF attributes of an ImageView and load content into GifDrawable instances. c
 * reads the attributes into an a_2: from b_2 the freeze flag a and loop count b, and on its own
 * the src id c and background id d. When the loop count is non-negative, c passes it to any
 * GifDrawable already set as the drawable or background. e loads a raw, drawable or mipmap
 * resource as a GifDrawable into src or background, and d loads one from a content Uri; both
 * return false on failure instead of throwing. b returns the ratio of screen density to resource
 * density.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import gifres.Styleable;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class e_2 {
    /**
     * Only resources with one of these type names are attempted as GIFs.
     */
    static final List<String> a = Arrays.asList("raw", "drawable", "mipmap");

    static void a(int loopCount, Drawable drawable) {
        // Any other drawable, including null (instanceof is false for null), is left unchanged.
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).e(loopCount);
        }
    }

    static float b(@NonNull Resources resources, @DrawableRes @RawRes int resId) {
        TypedValue typedValue = new TypedValue();
        resources.getValue(resId, typedValue, true);
        int density = typedValue.density;
        // DENSITY_DEFAULT maps to 160 dpi and DENSITY_NONE to 0, which makes the method return 1.
        // For example, a 320 dpi resource on a 480 dpi screen gives 1.5.
        if (density == TypedValue.DENSITY_DEFAULT) {
            density = DisplayMetrics.DENSITY_DEFAULT;
        } else if (density == TypedValue.DENSITY_NONE) {
            density = 0;
        }
        int densityDpi = resources.getDisplayMetrics().densityDpi;
        if (density <= 0 || densityDpi <= 0) {
            return 1;
        }
        return (float) densityDpi / density;
    }

    static a_2 c(ImageView imageview, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Without attributes or in edit mode, the defaults are freeze false, loop -1 and both ids
        // 0.
        if (attrs == null || imageview.isInEditMode()) {
            return new a_2();
        }
        a_2 attributes = new a_2(imageview, attrs, defStyleAttr, defStyleRes);
        int loopCount = attributes.b;
        // The loop count is -1 when the attribute is unset, and then neither drawable is touched.
        if (loopCount >= 0) {
            a(loopCount, imageview.getDrawable());
            a(loopCount, imageview.getBackground());
        }
        return attributes;
    }

    static boolean e(ImageView imageview, boolean isSrc, int resId) {
        Resources resources = imageview.getResources();
        if (resources == null) {
            return false;
        }
        try {
            // getResourceTypeName throws NotFoundException for an unknown id; the catch below
            // turns that into false.
            if (!a.contains(resources.getResourceTypeName(resId))) {
                return false;
            }
            GifDrawable drawable = new GifDrawable(resources, resId);
            if (isSrc) {
                imageview.setImageDrawable(drawable);
            } else {
                imageview.setBackground(drawable);
            }
            return true;
        } catch (IOException | android.content.res.Resources.NotFoundException e) {
            return false;
        }
    }

    static boolean d(ImageView imageview, Uri uri) {
        if (uri != null) {
            try {
                // Opening or decoding failures surface as IOException and yield false.
                imageview.setImageDrawable(new GifDrawable(imageview.getContext().getContentResolver(), uri));
                return true;
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    static class b_2 {
        boolean a;
        final int b;


        b_2(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            // The typed array is recycled after both values are read.
            TypedArray array = view.getContext().obtainStyledAttributes(attrs, Styleable.GifView, defStyleAttr, defStyleRes);
            a = array.getBoolean(Styleable.GifView_freezesAnimation, false);
            // The loop count defaults to -1 when the attribute is absent.
            b = array.getInt(Styleable.GifView_loopCount, -1);
            array.recycle();
        }

        b_2() {
            a = false;
            b = -1;
        }
    }

    static class a_2 extends b_2 {
        final int d;
        final int c;

        a_2(ImageView imageview, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(imageview, attrs, defStyleAttr, defStyleRes);
            // Reading each attribute also calls e, which may set the GifDrawable on the view as a
            // side effect.
            c = a(imageview, attrs, true);
            d = a(imageview, attrs, false);
        }

        /**
         * Returns the resource id only when it has one of the listed types and e failed to load it
         * as a GifDrawable. It returns 0 when loading succeeded, when the attribute is absent, or
         * when the type does not match.
         */
        private static int a(ImageView imageview, AttributeSet attrs, boolean isSrc) {
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", isSrc ? "src" : "background", 0);
            if (resId > 0) {
                String typeName = imageview.getResources().getResourceTypeName(resId);
                if (e_2.a.contains(typeName) && !e_2.e(imageview, isSrc, resId)) {
                    return resId;
                }
            }
            return 0;
        }

        /**
         * Both ids are 0 in the default attributes.
         */
        a_2() {
            c = 0;
            d = 0;
        }
    }

}
