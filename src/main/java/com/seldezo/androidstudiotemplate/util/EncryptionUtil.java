package com.seldezo.androidstudiotemplate.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 会員証サーバーとやり取りする値の暗号化
 *
 * AES (ECB, PKCS5 padding) with the key the member-card server shares, Base64 text on the wire.
 */
public class EncryptionUtil {

    /**
     * 会員証サーバーと共有する鍵 (設定, 16 文字)
     */
    public static String KEY = "member-card-key1";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String text) {
        try {
            // A null text throws NullPointerException. NO_WRAP keeps the Base64 on one line, with
            // no line breaks inside or at the end.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A value that does not decrypt with the key gives "".
     */
    public static String decrypt(String text) {
        try {
            // DEFAULT decoding also accepts the line breaks a wrapped encoder adds. Bad Base64
            // throws IllegalArgumentException and a wrong key or bad padding throws
            // GeneralSecurityException, so both are caught.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher on every call, because one Cipher object must not be shared between
        // threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // KEY is read on every call, so a new value takes effect on the next call. Its UTF-8 bytes
        // must be 16, 24 or 32 long, or init throws, and encrypt turns that into
        // IllegalStateException.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
