/*
 * Carries one poll's foreground result; only the usage-events source fills topClassName, and only
 * the other two sources fill basePackageName.
 */
package com.alsato.boost.applock.monitor2;

public final class TopTaskInfo {

    public String topPackageName;
    public String basePackageName;
    public String topClassName;

    TopTaskInfo(String topPackageName, String basePackageName) {
        this(topPackageName, basePackageName, null);
    }

    TopTaskInfo(String topPackageName, String basePackageName, String topClassName) {
        this.topPackageName = topPackageName;
        this.basePackageName = basePackageName;
        this.topClassName = topClassName;
    }
}
