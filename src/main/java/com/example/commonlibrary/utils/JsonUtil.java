/*
 * Reads an asset into memory in 8 KB chunks and decodes it once at the end, so a multi-byte
 * character split across two chunks stays whole.
 */
package com.example.commonlibrary.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JsonUtil {
    /** The text of the asset fileName (UTF-8). */
    public static String getJson(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset surfaces as an unchecked exception naming the file;
            // the stream is closed either way.
            throw new IllegalStateException("cannot read asset " + fileName, e);
        }
    }
}
