/*
 * Event carrying a package name; both locking screens post it on EventBus after an unlock.
 */
package com.alsato.boost.applock.business.event;

public final class PackageEvent {
    public String packageName;

    public PackageEvent(String packageName) {
        this.packageName = packageName;
    }

}
