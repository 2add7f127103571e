package com.welvelix.license.billing.purchase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.welvelix.common.ThLogger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed by the store with the private half of the app's licence key
 * (the base64 RSA public key from the Play Console). Without that key nothing verifies.
 */
public final class SignatureVerifier {
    private static final ThLogger LOG = ThLogger.getLogger("SignatureVerifier");

    private final String base64PublicKey;

    public SignatureVerifier(Context context, String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    public boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LOG.error("Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LOG.error("Purchase verification failed", e);
            return false;
        }
    }
}
