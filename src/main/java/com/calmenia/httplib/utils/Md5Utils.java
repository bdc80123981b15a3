/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as hex, two digits per
 * byte.
 */
package com.calmenia.httplib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex digits.
 */
public class Md5Utils {

    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            // A null argument throws NullPointerException here.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Reached only if the runtime has no MD5, and then the caller gets null instead of a
            // string.
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros, so 0x0A would come out as "a". Padding makes it
            // "0a" and keeps the result at 32 characters.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The whole 32-digit digest, never shortened.
     */
    public static String stringToMD5All(String string) {
        return stringToMD5(string);
    }
}
