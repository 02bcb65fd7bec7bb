/*
 * Each helper shows a view with its content when a condition holds, and otherwise sets it to GONE
 * so that it takes no layout space.
 */
package com.galvonex.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.StringUtils;

/**
 * 控制ImageView和TextView的显隐的帮助类
 */

public class ViewVisibilityUtils {
    public static void setImageOrHide(boolean status, int resId, ImageView imageView) {
        if (status) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public static void setTextOrHide(String text, TextView textView) {
        // Null or blank text hides the view; a hidden view keeps whatever text it had before.
        if (text == null || StringUtils.isBlank(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Unlike setTextOrHide, the flag alone decides, so empty text can still be shown.
     */
    public static void setTextIf(boolean status, String text, TextView textView) {
        if (status) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

}
