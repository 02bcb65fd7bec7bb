/*
 * Checks view helpers under Robolectric: hiding a TextView when its text is blank, and scaling a
 * view tree's sizes by screen height. It also checks copying a TextView's text to the clipboard
 * with a toast, and mapping files to file-provider content URIs or, outside the provider's paths,
 * to file URIs.
 */
package com.galvonex.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showOrHideTextAndImage() {
        TextView text = new TextView(app);
        // Blank includes the ideographic space U+3000, not only ASCII spaces.
        ViewVisibilityUtils.setTextOrHide("  ", text);
        assertEquals(View.GONE, text.getVisibility());
        ViewVisibilityUtils.setTextOrHide("\u3000\u3000", text);
        assertEquals(View.GONE, text.getVisibility());
        ViewVisibilityUtils.setTextOrHide("hi", text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("hi", text.getText().toString());
        ImageView image = new ImageView(app);
        ViewVisibilityUtils.setImageOrHide(false, 0, image);
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void scaleTreeScalesLeavesOnly() {
        // 1920 px high at density 3, reference 960: a px size becomes its dp size times 2
        LinearLayout root = new LinearLayout(app);
        FrameLayout group = new FrameLayout(app);
        group.setPadding(15, 15, 15, 15);
        ImageView image = new ImageView(app);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(90, 90);
        lp.setMargins(30, 30, 30, 30);
        image.setPadding(15, 15, 15, 15);
        root.addView(group);
        root.addView(image, lp);
        // For the image, 90 px is 30 dp, which doubled gives 60; its margin of 30 becomes 20 and
        // its padding of 15 becomes 10. The empty FrameLayout keeps its padding of 15.
        ViewScaleUtils.scaleViewTree(app, root, 960);
        assertEquals(60, image.getLayoutParams().width);
        assertEquals(20, lp.leftMargin);
        assertEquals(10, image.getPaddingTop());
        assertEquals(15, group.getPaddingTop());
    }

    @Test
    public void copyPutsTextOnClipboardAndToasts() {
        TextView text = new TextView(app);
        text.setText("hello");
        // copy takes the TextView's current text as the first item of the primary clip and shows
        // the copy success string as a toast.
        new ClipboardCopier(app, text).copy();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(com.yto.yzj.R.string.toast_copy_text_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileGivesContentUri() {
        File image = new File(app.getFilesDir(), "photo.JPG");
        // Files under filesDir map to the provider's files path and files under cacheDir to its
        // cache path, with the name's case kept. resolveUri returns the same URI.
        assertEquals(Uri.parse("content://com.yto.yzj.fileprovider/files/photo.JPG"), FileUriUtils.toUri(image));
        assertEquals(FileUriUtils.toUri(image), FileUriUtils.resolveUri(app, image));
        File cached = new File(app.getCacheDir(), "a.txt");
        assertEquals(Uri.parse("content://com.yto.yzj.fileprovider/cache/a.txt"), FileUriUtils.toUri(cached));
        // outside the provider's paths the file's own path is used
        File other = new File("/a.txt");
        assertEquals(Uri.parse("file://" + other.getAbsolutePath()), FileUriUtils.toUri(other));
    }
}
