/*
 * Hashes lock passwords and encrypts security-question answers before they are stored in
 * AppLockSettings. A pattern or PIN is stored only as the digest from hashString. isPasswordValid
 * recomputes that digest from the typed input and compares the strings, so both sides depend on
 * the same hashString. Answers are encrypted with DesCrypto using secretKey when it is non-null,
 * otherwise with the one-argument default form. saveEncryptedAnswer and decryptSecret make the
 * same choice, so a stored answer reads back only while that choice stays the same.
 */
package com.alsato.boost.applock.business;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.applock.config.AppLockSettings;
import com.welvelix.common.ThLogger;
import com.welvelix.common.crypto.DesCrypto;
import com.welvelix.common.util.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppLockPasswords {
    private static final ThLogger logger = ThLogger.forClass(AppLockPasswords.class);

    /**
     * Decrypted once when the class loads; a null result sends every answer method to the
     * one-argument DesCrypto calls.
     */
    private static final String secretKey = DesCrypto.decrypt("40170E01BFEFE09D9443BC61FF711302");

    private AppLockPasswords() {
    }

    /**
     * The digest is the SHA-1 hex of the text followed by the MD5 hex of the same bytes, using the
     * platform default charset. It returns null for null input, or when either algorithm is
     * unavailable, after logging which one failed.
     */
    private static String hashString(String text) {
        if (text == null) {
            return null;
        }

        String ret = null;
        String algorithm = null;

        try {
            algorithm = "SHA-1";
            byte[] part1 = MessageDigest.getInstance(algorithm).digest(text.getBytes());
            algorithm = "MD5";
            byte[] part2 = MessageDigest.getInstance(algorithm).digest(text.getBytes());
            ret = HexUtils.bytesToHex(part1) + HexUtils.bytesToHex(part2);
        } catch (NoSuchAlgorithmException e) {
            logger.error("Failed to encode string because of missing algorithm: " + algorithm);
        }

        return ret;
    }

    /**
     * 检查密码是否正确。
     *
     * @param password      用户输入的原始密码
     * @param password_hash 保存的密码HASH
     * @return 密码是否正确
     */
    public static boolean isPasswordValid(String password, String password_hash) {

        //先检查参数有效性
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password_hash)) {
            // An empty typed value or an empty stored hash fails at once. A null digest from
            // hashString also fails, because equals(null) is false.
            return false;
        }

        //对用户输入的原始密码做Hash
        String hash_string = hashString(password);

        //比较用户输入的hash与存储的hash是否相同。
        return (password_hash.equals(hash_string));
    }

    /**
     * 保存新图案
     *
     * @param newPattern 新图案
     */
    public static void setPatternPassword(Context context, String newPattern) {
        // The lock type is switched before the hash is saved. A null pattern stores a null hash,
        // since hashString returns null for it.
        int lockType = AppLockSettings.getLockType(context);
        // 1: 图案锁
        if (lockType != 1) {
            //不是图案锁类型，切换到图案锁
            AppLockSettings.getInstance(context).setLockType(1);
        }
        AppLockSettings.getInstance(context).setPatternPassword(hashString(newPattern));
    }

    public static void setPinPassword(Context context, String newPin) {
        int lockType = AppLockSettings.getLockType(context);
        // 2: 数字密码锁
        if (lockType != 2) {
            //不是数字密码锁类型，切换到数字密码锁
            AppLockSettings.getInstance(context).setLockType(2);
        }

        // The same order as for patterns: switch to type 2 first, then store the digest.
        AppLockSettings.getInstance(context).setPinPassword(hashString(newPin));
    }

    /**
     * The hidden key does not decrypt with this DesCrypto's key (bad padding), so without it the
     * answers are kept under DesCrypto's default key.
     */
    public static String decryptSecret(String encryptedAnswer) {
        return secretKey != null ? DesCrypto.decrypt(secretKey, encryptedAnswer) : DesCrypto.decrypt(encryptedAnswer);
    }

    /**
     * Uses the same key choice as decryptSecret, so checkSecretAnswer can round-trip the value.
     */
    public static void saveEncryptedAnswer(Context context, String question, String answer) {
        String encryptedAnswer = secretKey != null ? DesCrypto.encrypt(secretKey, answer) : DesCrypto.encrypt(answer);
        AppLockSettings.getInstance(context).setSecurityQuestion(question, encryptedAnswer);
    }

    /**
     * Compares case-insensitively with the decrypted stored answer. It returns false when the
     * typed answer is null or when no answer is stored.
     */
    public static boolean checkSecretAnswer(Context context, String answer) {
        String encryptedAnswer = AppLockSettings.getSecurityAnswer(context);
        String secretAnswer = encryptedAnswer == null ? null : decryptSecret(encryptedAnswer);
        return answer != null && answer.equalsIgnoreCase(secretAnswer);
    }

}
