/*
 * Copies plain text to the system clipboard, replacing whatever was on it.
 */
package com.example.commonlibrary.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipUtil {
    /**
     * 简单易用 ~~ 文本内容复制粘贴剪贴板
     *
     * @param content 文本内容
     */
    public static void putToClipboard(Context ctx, String content) {
        ClipboardManager clip = (ClipboardManager) ctx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The fixed label is only the clip's description; content is the text that gets copied.
        ClipData clipData = ClipData.newPlainText("label", content);
        clip.setPrimaryClip(clipData);
    }
}
