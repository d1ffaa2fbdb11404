/*
 * Reversible encoding for stored passwords: the bytes are XORed with a repeating key, then
 * Base64-encoded without line breaks.
 */
package com.ralrotia.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 保存在本地的密码不以明文存放：与密钥逐字节异或后 Base64 编码，可逆
 */
public class PasswordCipher {
    private static final byte[] KEY = "sq-sdk-account".getBytes(StandardCharsets.UTF_8);

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Byte i uses KEY[i % KEY.length], so the key repeats. Applying XOR twice restores the
            // input, which is why decrypt reuses xor.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static String encrypt(String password) {
        return Base64.encodeToString(xor(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) {
        try {
            return new String(xor(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Input that is not valid Base64 decodes to the empty string instead of throwing.
            return "";
        }
    }
}
