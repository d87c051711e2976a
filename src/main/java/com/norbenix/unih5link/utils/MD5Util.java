/*
 * Hashes UTF-8 text with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.norbenix.unih5link.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * UTF-8 文本的 MD5，32 位小写十六进制
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest a positive number, and %032x restores the leading zeros
            // that number would drop, so a digest starting with byte 0x0a still gives 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
