package com.android.launcher3.data;

/**
 * One package the App Hider reports as hidden (also shown as the App Hider row of the developer
 * screen).
 */
public class HiddenAppInfo {
    public String packageName;
    public String appName;
}
