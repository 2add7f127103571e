/*
 * Encrypts and decrypts strings with DES and hex-encodes the ciphertext; it also provides an MD5
 * hex digest. Both directions build the key through createKey, which pads or truncates the key
 * string to 16 characters. The one-argument overloads use the built-in defaultKey. Encryption and
 * decryption return null on any failure, including a null key, rather than throwing.
 */
package com.welvelix.common.crypto;

import com.welvelix.common.ThLogger;
import com.welvelix.common.util.HexUtils;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesCrypto {

    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString(
            "3307060A343413041A1D0D2B1E"));
    private static final String defaultKey = new String(
            HexUtils.hexToBytes("676F6F645F6776"));

    @androidx.annotation.Nullable
    private static Key createKey(String key) {
        if (key == null) {
            return null;
        }

        try {
            // 生成一个DESKeySpec对象
            int keyLen = key.length();
            // A key shorter than 16 characters is right-padded with '0', so "abc" gets thirteen
            // zeros appended; a longer key keeps its first 16 characters. DESKeySpec uses only the
            // first 8 bytes as key material, so bytes after the eighth do not change the key.
            if (keyLen < 16) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 16 - key.length(); ++i) {
                    builder.append("0");
                }
                key += builder.toString();
            } else {
                key = key.substring(0, 16);
            }

            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂，然后用它把DESkeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            return keyFactory.generateSecret(desKey);
        } catch (Exception ignored) {
        }
        // Any exception while creating the key is swallowed without logging and shows up only as a
        // null return.
        return null;
    }

    /**
     * 根据密钥进行DES加密
     *
     * @param key
     * @param plainText
     * @return 密文
     */
    @androidx.annotation.Nullable
    public static String encrypt(String key, String plainText) {
        Key secretKey = createKey(key);

        if (secretKey == null) {
            return null;
        }

        try {
            // "DES" without an explicit mode and padding uses the provider's defaults, so decrypt
            // must use the same transformation string to read this output.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Encrypt the cleartext
            byte[] ret = cipher.doFinal(plainText.getBytes("UTF8"));
            // The ciphertext bytes are returned as a hex string from HexUtils, which is the form
            // decrypt expects.
            return HexUtils.bytesToHex(ret);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * DES加密
     *
     * @param plainText 需要加密的明文
     * @return 密文
     */
    @androidx.annotation.Nullable
    public static String encrypt(String plainText) {
        return encrypt(defaultKey, plainText);
    }

    /**
     * 根据密钥对密文进行DES解密
     *
     * @param key
     * @param cryptoText
     * @return 明文
     */
    @androidx.annotation.Nullable
    public static String decrypt(String key, String cryptoText) {
        Key secretKey = createKey(key);
        if (secretKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // The input must be the hex produced by encrypt under the same key. Any exception from
            // decoding or from doFinal is logged and yields null.
            byte[] ret = cipher.doFinal(HexUtils
                    .hexToBytes(cryptoText));
            return new String(ret, "UTF8");
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * DES解密
     *
     * @param cryptoText 需要解密的密文
     * @return 解密后的明文
     */
    @androidx.annotation.Nullable
    public static String decrypt(String cryptoText) {
        return decrypt(defaultKey, cryptoText);
    }

    /**
     * Returns the MD5 digest as hex via HexUtils, or null if the runtime has no MD5 algorithm. A
     * null input throws NullPointerException.
     */
    public static String md5(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input.getBytes(), 0, input.length());
            return HexUtils.bytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            logger.error(e);
            return null;
        }
    }
}
