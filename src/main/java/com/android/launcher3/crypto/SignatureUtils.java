package com.android.launcher3.crypto;

import com.welvelix.common.util.HexUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the nonce of a query to the App Hider's provider: the hex HMAC-SHA256 of the data under the
 * shared key. Null when the data or key is missing or the platform lacks the algorithm.
 */
public final class SignatureUtils {
    private SignatureUtils() {
    }

    public static String sign(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexUtils.bytesToHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
