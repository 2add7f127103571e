package com.alsato.boost.applock.business;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.applock.config.AppLockPreferences;
import com.alsato.boost.applock.config.AppLockSettings;
import com.welvelix.common.Logger;
import com.welvelix.common.crypto.DesCrypto;
import com.welvelix.common.util.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppLockPasswords {
    private static final Logger logger = Logger.forClass(AppLockPasswords.class);

    private static final String secretKey = DesCrypto.decrypt("40A28A9D3485A751524CFEF7A9A534A4");

    private AppLockPasswords() {
    }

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
            return false;
        }

        //对用户输入的原始密码做Hash
        String hash_string = hashString(password);

        //比较用户输入的hash与存储的hash是否相同。
        return (password_hash.equals(hash_string));
    }

    /**
     * 检查密码是否正确
     *
     * @param inputPassword    用户输入的原始密码
     * @param preSavedPassword 保存的密码HASH
     * @return 密码是否正确
     */
    public static boolean isPasswordMatch(String inputPassword, String preSavedPassword) {
        //先检查参数有效性
        if (TextUtils.isEmpty(inputPassword) || TextUtils.isEmpty(preSavedPassword)) {
            return false;
        }

        //对用户输入的原始密码做Hash
        String inputPasswordHash = hashString(inputPassword);

        //比较用户输入的hash与存储的hash是否相同。
        return preSavedPassword.equals(inputPasswordHash);
    }

    /**
     * 保存新密码
     *
     * @param newPassword 新密码
     */
    public static void setPassword(Context context, String newPassword) {
        int lockType = AppLockSettings.getLockType(context);
        // 1: 密码锁
        if (lockType != 1) {
            //不是密码锁类型，切换到密码锁
            AppLockPreferences.getInstance(context).setLockType(1);
        }
        AppLockPreferences.getInstance(context).setPasswordHash(hashString(newPassword));
    }

    public static void setPattern(Context context, String newPattern) {
        int lockType = AppLockSettings.getLockType(context);
        // 2: 图案锁
        if (lockType != 2) {
            //不是图案锁类型，切换到图案锁
            AppLockPreferences.getInstance(context).setLockType(2);
        }

        AppLockPreferences.getInstance(context).setPatternHash(hashString(newPattern));
    }

    public static String decryptSecret(String encryptedAnswer) {
        return DesCrypto.decrypt(secretKey, encryptedAnswer);
    }

    public static void saveEncryptedAnswer(Context context, String question, String answer) {
        String encryptedAnswer = DesCrypto.encrypt(secretKey, answer);
        AppLockPreferences.getInstance(context).setSecretAnswer(question, encryptedAnswer);
    }

    public static boolean checkSecretAnswer(Context context, String answer) {
        String encryptedAnswer = AppLockSettings.getEncryptedAnswer(context);
        String secretAnswer = DesCrypto.decrypt(secretKey, encryptedAnswer);
        return answer != null && answer.equalsIgnoreCase(secretAnswer);
    }

}
