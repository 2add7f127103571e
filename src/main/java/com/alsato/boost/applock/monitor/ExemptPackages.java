/*
 * Singleton holding the package and activity sets ForegroundAppMonitor checks to decide whether a
 * foreground change is ignored or locked. The private constructor fills the fixed sets, some
 * chosen by ROM checks. ForegroundAppMonitor's setters refill whitelist and disguisePackages at
 * run time. DelayLockController gets the same instance, so it sees those changes.
 */
package com.alsato.boost.applock.monitor;

import com.alsato.boost.applock.business.lockingscreen.FingerprintActivity;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenActivity;
import com.alsato.boost.applock.model.PackagePair;
import com.alsato.boost.autoboost.ui.activity.AutoBoostActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.alsato.boost.common.util.CollectionUtils;
import com.welvelix.common.util.rom.ColorOsRom;
import com.welvelix.common.util.rom.FlymeRom;
import com.welvelix.common.util.rom.LegacyRecentsRom;
import com.welvelix.common.util.rom.SeparatedRecentsRom;
import com.welvelix.common.util.rom.SmartisanRom;
import com.welvelix.common.util.rom.StandardRecentsRom;
import com.welvelix.common.util.rom.VivoRom;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class ExemptPackages {
    private static volatile ExemptPackages sInstance;
    /**
     * Despite the name, packages in this set are the ones onTopAppChanged locks. It is
     * copy-on-write so lookups need no lock while the setters clear and refill it.
     */
    final Set<String> whitelist = new CopyOnWriteArraySet<>();
    /**
     * Locked packages whose screen is shown in disguise mode while disguise lock is on.
     */
    final Set<String> disguisePackages = new CopyOnWriteArraySet<>();
    /**
     * A top package in this set makes onTopAppChanged ignore the change.
     */
    Set<String> systemPackages;
    /**
     * Package and activity pairs of the recents screen. When one is on top and recent-tasks lock
     * is on, the top package is rewritten to the recents marker name.
     */
    Set<PackagePair> recentsActivities;
    /**
     * Delay lock never exempts these: their access counting is skipped and the screen is shown.
     */
    Set<String> protectedPackages;
    /**
     * When this app itself is on top showing one of these activity classes, the change is ignored.
     */
    Set<String> lockScreenActivities;
    /**
     * Locked only while installerLockEnabled is set; the same names are also in protectedPackages.
     */
    Set<String> installerPackages;

    static ExemptPackages getInstance() {
        if (sInstance == null) {
            synchronized (ExemptPackages.class) {
                if (sInstance == null) {
                    sInstance = new ExemptPackages();
                }
            }
        }
        return sInstance;
    }

    private ExemptPackages() {
        //默认加入system_ui等包名
        systemPackages = new HashSet<>();
        systemPackages.add("android");
        systemPackages.add("com.android.phone");
        systemPackages.add("com.android.incallui");//来电
        // Exactly one system UI package is added, chosen by the ROM check.
        if (SmartisanRom.isCurrentRom()) {// 不同系统添加规则
            systemPackages.add("com.smartisanos.systemui");
        } else {
            systemPackages.add("com.android.systemui");
        }

        // 添加系统的最近列表的activity包名
        recentsActivities = new HashSet<>();
        // The chain adds at most one ROM-specific pair; the standard pair after it is added on
        // every ROM.
        if (StandardRecentsRom.isCurrentRom()) {
            recentsActivities.add(new PackagePair("com.android.systemui", "com.android.systemui.recents.RecentsActivity"));
        } else if (LegacyRecentsRom.isCurrentRom()) {
            recentsActivities.add(new PackagePair("com.android.systemui", "com.android.systemui.recent.RecentsActivity"));
        } else if (FlymeRom.isCurrentRom()) {
            recentsActivities.add(new PackagePair("com.android.systemui", "com.flyme.systemui.recents.RecentsEmptyActivity"));
        } else if (ColorOsRom.isCurrentRom()) {
            recentsActivities.add(new PackagePair("com.coloros.recents", "com.coloros.recents.RecentsActivity"));
        } else if (SeparatedRecentsRom.isCurrentRom()) {
            recentsActivities.add(new PackagePair("com.android.systemui", "com.android.systemui.recents.SeparatedRecentsActivity"));
        } else if (VivoRom.isCurrentRom()) {
            recentsActivities.add(new PackagePair("com.vivo.upslide", "com.vivo.upslide.recents.RecentsActivity"));
        }
        recentsActivities.add(new PackagePair("com.android.systemui", "com.android.systemui.recents.RecentsActivity"));

        protectedPackages = new HashSet<>();
        protectedPackages.add("com.recents.task.fake");
        protectedPackages.add("com.android.packageinstaller");
        protectedPackages.add("com.google.android.packageinstaller");
        protectedPackages.add("com.samsung.android.packageinstaller");

        lockScreenActivities = new HashSet<>();
        lockScreenActivities.add(LockingScreenActivity.class.getName());
        lockScreenActivities.add(FingerprintActivity.class.getName());
        lockScreenActivities.add(SuggestBoostActivity.class.getName());
        lockScreenActivities.add(AutoBoostActivity.class.getName());
        lockScreenActivities.add(ChargeMonitorActivity.class.getName());

        installerPackages = new HashSet<>();
        installerPackages.add("com.android.packageinstaller");
        installerPackages.add("com.google.android.packageinstaller");
        installerPackages.add("com.samsung.android.packageinstaller");
    }

    /**白名单内的直接返回true*/
    final boolean isWhitelisted(String packageName) {
        // An empty whitelist short-circuits to false; a null name is simply not found.
        return !CollectionUtils.isEmpty(whitelist) && whitelist.contains(packageName);
    }

}
