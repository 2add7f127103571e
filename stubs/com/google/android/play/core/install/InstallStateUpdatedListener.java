// Stand-in for com.google.android.play.core.install.InstallStateUpdatedListener (Play Core in-app updates).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
