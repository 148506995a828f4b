/*
 * Gathers string helpers: a blank check, null-safe equality, Base64 of UTF-8 for data sent to the
 * server, an MD5 hex digest, a reversible local encoding, and resource lookup through the
 * application instance. The local encoding XORs the UTF-8 bytes with a repeating key and wraps
 * them in Base64. Decoding runs the same XOR on the Base64-decoded bytes, because XOR with the
 * same key undoes itself. Every string-to-byte conversion goes through getBytes in UTF-8.
 */
package cn.obvoto.frame.utils;

import android.util.Base64;

import cn.obvoto.frame.application.RKApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具
 */
public class StringUtil {
    /**
     * Key of the local obfuscation: stored values are the UTF-8 bytes XORed with it, in Base64.
     */
    private static final byte[] LOCAL_KEY = {0x0D, 0x5f, 0x12, 0x19, 0x18, 0x71, 0x50, 0x0C};

    /**
     * null, "" and blank strings are empty.
     */
    public static boolean isEmptyString(String str) {
        // trim strips spaces and control characters from both ends, so a string of only spaces or
        // tabs counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Null-safe equals: two nulls are equal, a null and a string are not.
     */
    public static boolean isEqualsString(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * 传给服务器的简单编码：UTF-8字节的Base64（无换行）。null返回null。
     */
    public static String simpleEncode(String str) {
        if (str == null) {
            return null;
        }
        return Base64.encodeToString(getBytes(str), Base64.NO_WRAP);
    }

    /**
     * 32 lower-case hex digits of the MD5 of the UTF-8 bytes.
     */
    public static String calcMD5(String str) {
        try {
            byte[] _digest = MessageDigest.getInstance("MD5").digest(getBytes(str));
            StringBuilder _sb = new StringBuilder(32);
            for (byte _b : _digest) {
                // Masking with 0xff makes a negative byte such as -1 print as ff instead of a
                // sign-extended value, and %02x pads 10 to 0a.
                _sb.append(String.format("%02x", _b & 0xff));
            }
            return _sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 本地保存用的加密，localDecryption可还原。null返回null。
     */
    public static String localEncryption(String str) {
        if (str == null) {
            return null;
        }
        return Base64.encodeToString(xor(getBytes(str)), Base64.NO_WRAP);
    }

    /**
     * 还原localEncryption的结果。null返回null。
     */
    public static String localDecryption(String str) {
        if (str == null) {
            return null;
        }
        try {
            return new String(xor(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getText(int resId) {
        return RKApplication.getInstance().getString(resId);
    }

    private static byte[] xor(byte[] data) {
        // The key index wraps with modulo, so byte 9 uses key byte 1 for an 8-byte key. The array
        // is changed in place and returned, which is fine because getBytes and Base64.decode give
        // fresh arrays.
        for (int _i = 0; _i < data.length; ++_i) {
            data[_i] ^= LOCAL_KEY[_i % LOCAL_KEY.length];
        }
        return data;
    }

    private static byte[] getBytes(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
