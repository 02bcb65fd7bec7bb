package res;

import com.yto.yzj.R;

/**
 * The app's drawables under the names the image code uses.
 */
public final class ImageResources {
    public static final int common_img_people = R.drawable.common_img_people;
}
