package com.welvelix.common.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.b.a.a_2;
import android.support.v4.e.b_2;

import com.welvelix.common.Logger;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Fingerprint authentication through the platform FingerprintManager, tied to an Android Key Store
 * AES key that needs user authentication; attempts start only on API 23 and up.
 */
public final class BuiltInFingerprint implements FingerprintAuthenticator {

    private static final Logger log = Logger.getLogger("BuiltInFingerprint");
    private a_2 compat;
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;


    private a_2.a_3 authCallback;
    private b_2 cancelSignalHolder;
    private FingerprintCallback callback;
    /**
     * Set by cancel2 so the error caused by its own cancellation is dropped instead of reaching
     * the callback.
     */
    private boolean selfCancelling = false;

    public BuiltInFingerprint(Context context) {
        // Only the application context is passed on, so the caller's Context is not kept here.
        context = context.getApplicationContext();
        compat = new a_2(context);
    }

    /**
     * Returns false below API 23 or when the key store, cipher or key generator lookup fails; on
     * success the key is generated again, so each authenticate call starts from a new key.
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
            // Must match the alias passed to initCipher in authenticate.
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
            // The Android Key Store has to be loaded, with no parameters, before keys are created
            // or read.
            keyStore.load(null);
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // From API 24, enrolling another fingerprint invalidates the key, and later cipher
            // initialisation with it fails until createKey runs again.
            if (Build.VERSION.SDK_INT >= 24) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            // Generate the key
            keyGenerator.init(builder.build());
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
        try {
            return compat.b();
        } catch (Exception e) {
            log.error(e);
            return false;
        }
    }

    @Override
    public boolean hasEnrolledFingerprints(Context context) {
        return compat.a();
    }

    @Override
    public boolean authenticate(Context context, FingerprintCallback theCallback) {
        // Stored first so the unavailable case below can report to it; the shared authCallback
        // also reads this field.
        callback = theCallback;

        // This is the only failure in this method that reaches the callback; later failures just
        // return false.
        boolean available = compat.b() && compat.a();

        if (!available) {
            callback.onError(3);
            log.info("Fingerprint is not available");
            return false;
        }


        // Init fingerprint
        if (!initFingerprint()) {
            log.debug("Init failed.");
            return false;
        }

        cancelSignalHolder = new b_2();
        // Reset for each attempt so a flag left by an earlier cancel2 cannot swallow this
        // attempt's first error.
        selfCancelling = false;

        // Fails when initFingerprint left keyStore or cipher null, or when the key cannot be
        // loaded.
        if (!initCipher(cipher, "default_key")) {
            return false;
        }

        // Do authentication
        a_2.c_2 cryptoObject = new a_2.c_2(cipher);

        // Callback to handle result
        if (authCallback == null) {
            // Built once and kept until cancel2 clears it; it reads the callback field when an
            // event arrives, so it reports to the latest callback.
            authCallback = new a_2.a_3() {
                @Override
                public void a(int errMsgId, CharSequence errString) {
                    log.error("Fingerprint onAuthenticationError, errMsgId: " + errMsgId + ", errString: " + errString);
                    if (selfCancelling) {
                        log.debug("Self cancel");
                        selfCancelling = false;
                        return;
                    }
                    if (callback != null) {
                        // Error 7 becomes onError(1); every other framework error becomes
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
                public void b(int helpMsgId, CharSequence helpString) {
                    log.error("Fingerprint onAuthenticationHelp, helpMsgId: " + helpMsgId + ", helpString: " + helpString);
                    // Help messages are also reported as onError(3).
                    if (callback != null) {
                        callback.onError(3);
                    }
                }

                @Override
                public void a() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void b() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            };
        }


        try {
            a_2 compatManager = compat;
            b_2 signalHolder = cancelSignalHolder;
            final a_2.a_3 compatCallback = authCallback;
            // Below API 23, or when no FingerprintManager is returned, nothing is started, yet
            // true is still returned; only an exception yields false.
            if (Build.VERSION.SDK_INT >= 23) {
                FingerprintManager manager = a_2.a(compatManager.a);
                if (manager != null) {
                    FingerprintManager.CryptoObject frameworkCryptoObject = null;
                    CancellationSignal signal = signalHolder != null ? (CancellationSignal) signalHolder.a() : null;
                    // Wraps the first non-null field of cryptoObject; if all are null, the
                    // framework receives a null CryptoObject.
                    if (cryptoObject.b != null) {
                        frameworkCryptoObject = new FingerprintManager.CryptoObject(cryptoObject.b);
                    } else if (cryptoObject.a != null) {
                        frameworkCryptoObject = new FingerprintManager.CryptoObject(cryptoObject.a);
                    } else if (cryptoObject.c != null) {
                        frameworkCryptoObject = new FingerprintManager.CryptoObject(cryptoObject.c);
                    }
                    // Forward the framework callbacks to the compat callback
                    manager.authenticate(frameworkCryptoObject, signal, 0, new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            compatCallback.a(errMsgId, errString);
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            compatCallback.b(helpMsgId, helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            compatCallback.a();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            compatCallback.b();
                        }
                    }, null);
                }
            }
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
        // Both stay null until initFingerprint has succeeded.
        if (keyStore != null && cipher != null) {
            try {
                keyStore.load(null);
                // Initialised for encryption with the key that createKey stored under the same
                // alias; this cipher becomes the crypto object for authentication.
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
    public void cancel2() {
        if (cancelSignalHolder != null) {
            // Set before cancelling so the error callback that the cancel triggers is ignored
            // once.
            selfCancelling = true;
            try {
                // Cancel the signal only once and wake up anyone waiting for the cancel to finish
                b_2 signalHolder = cancelSignalHolder;
                Object signalObject = null;
                boolean alreadyCanceled;
                // The check and set share the holder's lock so concurrent callers cancel at most
                // once; the cancel call itself runs outside the lock.
                synchronized (signalHolder) {
                    alreadyCanceled = signalHolder.a;
                    if (!alreadyCanceled) {
                        signalHolder.a = true;
                        signalHolder.c = true;
                        signalObject = signalHolder.b;
                    }
                }
                if (!alreadyCanceled) {
                    try {
                        // CancellationSignal exists only from API 16.
                        if (signalObject != null && Build.VERSION.SDK_INT >= 16) {
                            ((CancellationSignal) signalObject).cancel();
                        }
                    } finally {
                        // Runs in finally so c is cleared and waiters are woken even if cancel
                        // throws.
                        synchronized (signalHolder) {
                            signalHolder.c = false;
                            signalHolder.notifyAll();
                        }
                    }
                }
            } catch (Exception e) {
                log.error("Failed to cancel fingerprint", e);
            }
            // Dropped so a repeated cancel2 skips the signal; the next authenticate creates a new
            // holder.
            cancelSignalHolder = null;
        }
        // Cleared even when no attempt was running, so the next authenticate builds a new callback
        // object and needs its own FingerprintCallback.
        authCallback = null;
        callback = null;
    }
}
