package com.welvelix.common.permissionguide;

/**
 * The permission guides' state for the app: the guide manager, the permission types the app asks
 * for and the ones it leaves out.
 */
public final class PermissionGuideCore {

    private static volatile PermissionGuideCore instance;

    public static PermissionGuideCore getInstance() {
        if (instance == null) {
            synchronized (PermissionGuideCore.class) {
                if (instance == null) {
                    instance = new PermissionGuideCore();
                }
            }
        }
        return instance;
    }

    public final GuideManager guideManager = GuideManager.getInstance();

    /** Permission types the app does not guide for. */
    public int[] ignoredPermissionTypes = new int[0];

    private int[] permissionTypes = new int[0];

    private PermissionGuideCore() {
    }

    public void setPermissionTypes(int[] permissionTypes) {
        this.permissionTypes = permissionTypes.clone();
    }
}
