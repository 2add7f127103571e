/*
 * Keeps one process-wide billing configuration holder in a static field; isAvailable only reports
 * whether it has been assigned.
 */
package com.welvelix.license.billing;

public final class BillingInstance {
    public static BillingManagerHolder instance;

    public static boolean isAvailable() {
        return instance != null;
    }

    public interface BillingManagerHolder {
        String getName();

        String getKey();

        String getId();

        String getSecret();

        float getTimeout();

        String getChannel();

        String getPackageName();
    }
}
