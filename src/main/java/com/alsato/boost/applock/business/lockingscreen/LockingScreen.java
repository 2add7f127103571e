/*
 * Lock screen contract the manager uses to query, dismiss and configure a screen.
 */
package com.alsato.boost.applock.business.lockingscreen;

interface LockingScreen {

    boolean isShowing();

    void dismiss();

    void setPackageName(String packageName);

    void setDisguiseMode(boolean disguiseMode);
}
