/*
 * Derives a lowercased MD5 string from the app's own first signing certificate, or returns null if
 * any step fails.
 */
package com.alsato.boost;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvelix.common.ThLogger;
import com.welvelix.common.crypto.DesCrypto;

public class CU {
    private static final ThLogger logger = ThLogger.forClass(CU.class);

    // 如果一个App使用多套签名，那么只取其中第一个签名，作为标识那个App的 key
    public static String gs(Context context) {
        try {
            // 签名异或用的密钥（占位值）
            byte[] buff = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            // Only signatures[0] is used; an empty array throws and ends in the catch, giving
            // null.
            byte[] signature = packageInfo.signatures[0].toByteArray();
            StringBuilder save = new StringBuilder(signature.length);
            for (int i = 0; i < signature.length; i++) {
                // A byte XOR a byte yields an int, so each entry is appended as signed decimal
                // text with no separator, not as hex.
                save.append(signature[i] ^ buff[i % buff.length]);
            }
            String md5 = DesCrypto.md5(save.toString());
            return md5 != null ? md5.toLowerCase() : null;
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }
}
