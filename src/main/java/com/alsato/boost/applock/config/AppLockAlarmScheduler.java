package com.alsato.boost.applock.config;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.applock.service.AppLockMonitorService;
import com.welvelix.common.util.ServiceStarter;

/**
 * Tells the running monitor service that one setting changed; the service rereads that setting
 * (config ids: AppLockMonitorService.onStartCommand). While app lock is off the service does not
 * run, and it reads every setting when it starts, so nothing is sent then.
 */
public final class AppLockAlarmScheduler {

    private AppLockAlarmScheduler() {
    }

    public static void schedule(Context context, int configId) {
        if (!AppLockSettings.isAppLockEnabled(context)) {
            return;
        }
        Intent intent = new Intent(context, AppLockMonitorService.class);
        intent.setAction("config_changed");
        intent.putExtra("config_changed_data", new ConfigChangedData(configId));
        ServiceStarter.getInstance(context).startService(intent, false);
    }

    public static final class ConfigChangedData implements Parcelable {
        public final int configId;

        public ConfigChangedData(int configId) {
            this.configId = configId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(configId);
        }

        public static final Creator<ConfigChangedData> CREATOR = new Creator<ConfigChangedData>() {
            @Override
            public ConfigChangedData createFromParcel(Parcel source) {
                return new ConfigChangedData(source.readInt());
            }

            @Override
            public ConfigChangedData[] newArray(int size) {
                return new ConfigChangedData[size];
            }
        };
    }
}
