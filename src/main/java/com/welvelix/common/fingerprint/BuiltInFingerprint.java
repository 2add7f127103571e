/*
 * Runs fingerprint authentication through FingerprintManagerCompat and binds each attempt to an
 * AES key in the Android Keystore. authenticate checks hardware and enrollment, initFingerprint
 * obtains the keystore, cipher and key generator and creates the key, and initCipher puts the
 * cipher in encrypt mode before the framework call starts with a CryptoObject that wraps it. One
 * AuthenticationCallback forwards framework events to whichever FingerprintCallback the field
 * holds when each event arrives. cancel marks the next framework error as self-caused, stops the
 * signal and drops both callbacks.
 */
package com.welvelix.common.fingerprint;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.welvelix.common.ThLogger;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class BuiltInFingerprint implements FingerprintAuthenticator {

    private static final ThLogger log = ThLogger.getLogger("BuiltInFingerprint");
    /**
     * Obtained from the application context in the constructor and used for every capability check
     * and authentication call.
     */
    private FingerprintManagerCompat compat;
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;


    private FingerprintManagerCompat.AuthenticationCallback authCallback;
    /**
     * A new signal is made for each attempt; a non-null value tells cancel there is an attempt to
     * stop.
     */
    private CancellationSignal cancelSignalHolder;
    private FingerprintCallback callback;
    /**
     * Set by cancel so the error caused by its own cancellation is dropped instead of reaching
     * the callback.
     */
    private boolean selfCancelling = false;

    public BuiltInFingerprint(Context context) {
        // The application context is used so the compat manager holds no reference to a
        // shorter-lived caller context.
        context = context.getApplicationContext();
        compat = FingerprintManagerCompat.from(context);
    }

    /**
     * Returns true only on API 23 or later, and only when the keystore, the AES/CBC/PKCS7Padding
     * cipher and the keystore key generator are all obtained and the key is created. Each lookup
     * failure is logged and yields false, and older versions always yield false.
     */
    private boolean initFingerprint() {
        log.debug("==> initFingerPrint");
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (KeyStoreException e) {
                log.error("Failed to get an instance of KeyStore", e);
                return false;
            }
            try {
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                log.error("Failed to get an instance of Cipher", e);
                return false;
            }
            try {
                keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                log.error("Failed to get an instance of KeyGenerator", e);
                return false;
            }
            // Must stay equal to the alias that authenticate passes to initCipher, or the cipher
            // cannot find the key.
            String KEY_NAME = "default_key";
            return createKey(KEY_NAME);
        } else {
            log.debug("<== initFingerPrint");
            return false;
        }
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     *
     * @param keyName the name of the key to be created
     */
    private boolean createKey(String keyName) {
        try {
            keyStore.load(null);
            // The block mode and padding here must match the cipher transformation requested in
            // initFingerprint. Requiring user authentication makes the key usable only through an
            // authenticated CryptoObject.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            if (Build.VERSION.SDK_INT >= 24) {
                // From API 24 the key is also invalidated when a new fingerprint is enrolled.
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            // Generate the key
            keyGenerator.init(builder.build());
            // A generateKey failure is caught here, and any earlier failure in load or init is
            // caught by the outer catch; both log and return false.
            try {
                keyGenerator.generateKey();
                return true;
            } catch (Exception e) {
                log.error("Generate key exception", e);
                return false;
            }
        } catch (Exception e) {
            log.error(e);
            return false;
        }
    }

    @Override
    public boolean isHardwareAvailable(Context context) {
        // Any exception from the hardware check is logged and reported as no hardware; the context
        // argument is unused.
        try {
            return compat.isHardwareDetected();
        } catch (Exception e) {
            log.error(e);
            return false;
        }
    }

    @Override
    public boolean hasEnrolledFingerprints(Context context) {
        return compat.hasEnrolledFingerprints();
    }

    @Override
    public boolean authenticate(Context context, FingerprintCallback theCallback) {
        // Stored first so that the early onError below and later framework events reach this
        // caller.
        callback = theCallback;

        // Missing hardware or no enrolled finger is the only pre-check failure reported through
        // the callback, as onError(3).
        boolean available = compat.isHardwareDetected() && compat.hasEnrolledFingerprints();

        if (!available) {
            callback.onError(3);
            log.info("Fingerprint is not available");
            return false;
        }


        // Init fingerprint
        if (!initFingerprint()) {
            // Here and at the cipher step, a failure returns false without calling the callback,
            // so the caller must check the return value.
            log.debug("Init failed.");
            return false;
        }

        cancelSignalHolder = new CancellationSignal();
        // Reset for each attempt so a flag left by an earlier cancel cannot swallow this
        // attempt's first error.
        selfCancelling = false;

        if (!initCipher(cipher, "default_key")) {
            return false;
        }

        // Do authentication
        FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);

        // Callback to handle result
        if (authCallback == null) {
            // Built once and kept until cancel clears it; it reads the callback field when an
            // event arrives, so it reports to the latest callback.
            authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    log.error("Fingerprint onAuthenticationError, errMsgId: " + errMsgId + ", errString: " + errString);
                    // The flag is cleared when consumed, so only the first error after a cancel is
                    // dropped.
                    if (selfCancelling) {
                        log.debug("Self cancel");
                        selfCancelling = false;
                        return;
                    }
                    if (callback != null) {
                        // Error id 7 is reported as onError(1); every other error id becomes
                        // onError(3).
                        if (errMsgId == 7) {
                            callback.onError(1);
                            return;
                        } else {
                            callback.onError(3);
                            return;
                        }
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    // Help messages are reported the same way as general errors, as onError(3).
                    log.error("Fingerprint onAuthenticationHelp, helpMsgId: " + helpMsgId + ", helpString: " + helpString);
                    if (callback != null) {
                        callback.onError(3);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            };
        }


        try {
            // Nothing starts when the framework has no fingerprint manager, yet true is still
            // returned; only an exception yields false.
            compat.authenticate(cryptoObject, 0, cancelSignalHolder, authCallback, null);
            return true;
        } catch (Exception e) {
            log.error("Fingerprint authenticate failed", e);
            return false;
        }
    }

    /**
     * 初始化Cipher
     *
     * @param cipher      Cipher
     * @param keyAlias    密钥别名
     */
    private boolean initCipher(Cipher cipher, String keyAlias) {
        // Loads the keystore, fetches the key under keyAlias and initialises the cipher for
        // encryption. A null keystore or cipher gives false, as does any exception, such as a
        // missing or unusable key.
        if (keyStore != null && cipher != null) {
            try {
                keyStore.load(null);
                cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(keyAlias, null));
                return true;
            } catch (Exception e) {

                log.error("Failed to init Cipher", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public void cancel() {
        if (cancelSignalHolder != null) {
            // The flag is set before the signal is cancelled so that the error produced by the
            // cancellation is recognised as self-caused.
            selfCancelling = true;
            try {
                cancelSignalHolder.cancel();
            } catch (Exception e) {
                log.error("Failed to cancel fingerprint", e);
            }
            // Dropped so a repeated cancel skips the signal; the next authenticate creates a new
            // holder.
            cancelSignalHolder = null;
        }
        // Both are cleared even when no attempt was started. Events still arriving on the old
        // AuthenticationCallback then find no caller until the next authenticate sets one.
        authCallback = null;
        callback = null;
    }
}
