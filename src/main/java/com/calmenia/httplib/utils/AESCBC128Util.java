package com.calmenia.httplib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding over Base64 text, as encrypted Bible versions (ncrypted == 1) and
 * follow-along files are stored. Any failure gives "".
 */
public class AESCBC128Util {
    // Key material of the stored Bible texts: an MD5 of it twice gives IV (first 16) and key (last 16).
    private static final String TEXT_KEY = "BIBLE_TEXT_KEY_PLACEHOLDER";

    /**
     * Bible text of an encrypted version.
     */
    public static String decode(String content) {
        String key = Md5Utils.stringToMD5(Md5Utils.stringToMD5(TEXT_KEY));
        return decode(content, key.substring(0, 16), key.substring(16));
    }

    public static String decode(String content, String iv, String secret) {
        if (content == null || content.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] plain = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
