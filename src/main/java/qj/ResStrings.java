package qj;

import com.yto.yzj.R;

/**
 * The app's string resources, under the names the utilities use.
 */
public class ResStrings {
    public static final int toast_copy_text_success = R.string.toast_copy_text_success;
}
