/*
 * Copies a TextView's current text to the system clipboard as a plain-text clip, then confirms
 * with a toast. The constructor only stores the context and view, so the text is read each time
 * copy runs, not when the copier is built.
 */
package com.galvonex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.yto.yzj.R;

import hb.ToastUtils;

/**
 * 复制文本内容到剪贴板
 *
 */
public class ClipboardCopier {
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private Context context;
    private TextView textView;

    public ClipboardCopier(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }


    public void copy() {

        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipData = ClipData.newPlainText("text", textView.getText().toString());
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showToast(context,
                R.string.toast_copy_text_success);
    }
}
