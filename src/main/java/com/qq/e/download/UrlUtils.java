/*
 * Turns a URL into a fixed-length hex key for naming downloads.
 */
package com.qq.e.download;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UrlUtils {

    /** A stable key for a download URL: the MD5 of the URL in hex. */
    public static String toKey(String url) {
        try {
            // String.valueOf makes a null URL hash as the text "null" instead of throwing.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, so every key has 32 characters even when the digest
            // starts with zero bytes.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
