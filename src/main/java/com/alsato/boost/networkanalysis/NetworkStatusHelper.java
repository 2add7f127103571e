/*
 * Reports a readable name for the device's current network connection. A lazily created singleton
 * holds the NetworkUsageTracker, and getCurrentNetworkName reads the system services that tracker
 * exposes. From them it picks a Wi-Fi SSID, a mobile operator name with its network subtype, or a
 * "no network" text.
 */
package com.alsato.boost.networkanalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alsato.boost.networkanalysis.speed.NetworkUsageTracker;
import com.alsato.boost.res.R;

public class NetworkStatusHelper {
    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock ensures only one is created. The context passed on later calls is
     * ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile NetworkStatusHelper instance;

    public NetworkUsageTracker analyzer;

    public static NetworkStatusHelper getInstance(Context context) {

        if (instance == null) {
            synchronized (NetworkStatusHelper.class) {
                if (instance == null) {
                    instance = new NetworkStatusHelper(context);
                }
            }
        }
        return instance;
    }

    // private constructor suppresses
    // default public constructor
    private NetworkStatusHelper(Context context) {
        analyzer = NetworkUsageTracker.getInstance(context);
    }

    /**
     * Starts from the "no network" string and returns it when there is no connected active
     * network, when a Wi-Fi connection reports no extra info, or when the network is neither Wi-Fi
     * nor mobile with data connected.
     */
    public final String getCurrentNetworkName() {
        NetworkUsageTracker tracker = analyzer;
        String networkName = tracker.appContext.getString(R.string.desc_no_network);
        NetworkInfo activeNetworkInfo = tracker.connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            int type = activeNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                if (activeNetworkInfo.isConnected()) {
                    String extraInfo = activeNetworkInfo.getExtraInfo();
                    if (!TextUtils.isEmpty(extraInfo)) {
                        // The SSID is reported wrapped in quotes
                        networkName = extraInfo.replace("\"", "");
                    }
                    NetworkUsageTracker.LOG.debug("SSID: " + networkName);
                    return networkName;
                }
            } else if (type == ConnectivityManager.TYPE_MOBILE
                    && tracker.telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
                // For example, operator name "Carrier" with subtype "LTE" gives "Carrier LTE".
                String mobileNetworkName = tracker.telephonyManager.getNetworkOperatorName() + " " + activeNetworkInfo.getSubtypeName();
                NetworkUsageTracker.LOG.debug("Mobile Network: " + mobileNetworkName);
                return mobileNetworkName;
            }
            return networkName;
        }
        return networkName;
    }

}
