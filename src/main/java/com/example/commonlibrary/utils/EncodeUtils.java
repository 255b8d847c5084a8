/*
 * Every Java platform supports UTF-8, so the checked exception cannot arise and is rethrown
 * unchecked. URLEncoder uses form encoding: a space becomes "+", and decoding turns "+" back into
 * a space.
 */
package com.example.commonlibrary.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** URL encoding in UTF-8, for the texts the server stores encoded. */
public class EncodeUtils {
    public static String urlEncode(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String urlDecode(String input) {
        try {
            return URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
