package res;

import com.yto.yzj.R;

/**
 * The app's dimensions under the names the image code uses.
 */
public final class DimenResources {
    public static final int yzj_image_corners_radius = R.dimen.yzj_image_corners_radius;
}
