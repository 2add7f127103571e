package com.welvelix.license.billing;

import android.content.Context;
import android.provider.Settings;

import com.welvelix.common.PrefsHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.crypto.DesCrypto;
import com.welvelix.license.model.LicenseStatus;
import com.welvelix.license.model.LicenseType;
import com.welvelix.license.model.LicenseVariants;
import com.welvelix.license.model.PurchaseSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's licence: stored DES-encrypted under "LicenseInfo" with a key bound to this device,
 * and written only when a purchase is applied. With none stored the user is not Pro.
 */
public final class LicenseController {
    public static final ThLogger logger = ThLogger.getLogger("LicenseController");

    private static volatile LicenseController instance;

    public final Context context;
    public final PrefsHelper configProxy = new PrefsHelper("LicenseController");
    public final String encryptKey;

    private LicenseController(Context context) {
        this.context = context.getApplicationContext();
        this.encryptKey = DesCrypto.md5(context.getPackageName()
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static boolean isInit() {
        return instance != null;
    }

    public static LicenseController getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseController.class) {
                if (instance == null) {
                    instance = new LicenseController(context);
                }
            }
        }
        return instance;
    }

    public boolean isPro() {
        LicenseVariants.License license = getCurrentLicense();
        return license != null && LicenseType.isPro(license.getType());
    }

    /** The stored licence, or null when none is stored or it can't be read with this device's key. */
    public LicenseVariants.License getCurrentLicense() {
        String data = configProxy.getString(context, "LicenseInfo", null);
        String json = data == null ? null : DesCrypto.decrypt(encryptKey, data);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            LicenseVariants.License license;
            switch (LicenseType.fromValue(object.getInt("type"))) {
                case ProLifetime:
                    license = new LicenseVariants.LifetimeLicense();
                    break;
                case ProSubs:
                    license = new LicenseVariants.SubsLicense();
                    break;
                case Trial:
                    license = new LicenseVariants.TrialLicense();
                    break;
                case Free:
                    license = new LicenseVariants.FreeLicense();
                    ((LicenseVariants.FreeLicense) license).active = object.optBoolean("active");
                    break;
                default:
                    return null;
            }
            license.source = PurchaseSource.fromValue(object.getInt("source"));
            license.status = LicenseStatus.fromValue(object.getInt("status"));
            if (license instanceof LicenseVariants.TimedLicense) {
                LicenseVariants.TimedLicense timed = (LicenseVariants.TimedLicense) license;
                timed.startTime = object.optLong("start_time");
                timed.expireTime = object.optLong("expire_time");
                timed.level = object.optInt("level");
            }
            return license;
        } catch (JSONException | IllegalArgumentException e) {
            logger.error("Stored license can't be read", e);
            return null;
        }
    }

    /** A lifetime licence from the given source: what an in-app purchase of Pro gives. */
    public static LicenseVariants.License createLicense(PurchaseSource source, LicenseStatus status) {
        LicenseVariants.LifetimeLicense license = new LicenseVariants.LifetimeLicense();
        license.source = source;
        license.status = status;
        return license;
    }

    public static String serializeLicense(LicenseVariants.License license) {
        try {
            JSONObject object = new JSONObject()
                    .put("type", license.getType().value)
                    .put("source", license.source.value)
                    .put("status", license.status.value);
            if (license instanceof LicenseVariants.TimedLicense) {
                LicenseVariants.TimedLicense timed = (LicenseVariants.TimedLicense) license;
                object.put("start_time", timed.startTime).put("expire_time", timed.expireTime).put("level", timed.level);
            } else if (license instanceof LicenseVariants.FreeLicense) {
                object.put("active", ((LicenseVariants.FreeLicense) license).active);
            }
            return object.toString();
        } catch (JSONException e) {
            logger.error(e);
            return null;
        }
    }

    public void saveLicenseChangeType(int changeType) {
        configProxy.putInt(context, "LicenseChangeType", changeType);
    }

    /** Posted on the EventBus when the licence changes. */
    public static final class LicenseChangedEvent {
        public final LicenseVariants.License oldLicense;
        public final LicenseVariants.License newLicense;

        public LicenseChangedEvent(LicenseVariants.License oldLicense, LicenseVariants.License newLicense) {
            this.oldLicense = oldLicense;
            this.newLicense = newLicense;
        }
    }
}
