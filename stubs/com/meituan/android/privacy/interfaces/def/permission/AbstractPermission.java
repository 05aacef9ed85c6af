// Stand-in for the privacy SDK's permission description: an SDK permission id, its text and the Android permissions behind it.
package com.meituan.android.privacy.interfaces.def.permission;

public class AbstractPermission {
    private final String permissionId;
    private final String desc;
    private final String[] androidPermissions;

    public AbstractPermission(String permissionId, String desc, String... androidPermissions) {
        this.permissionId = permissionId;
        this.desc = desc;
        this.androidPermissions = androidPermissions;
    }

    /** Id under which the in-app dialog's answer is stored. */
    public String getAppDialogPermissionId() {
        return permissionId;
    }

    /** Id of the wider group this permission belongs to (its first part, "Locate" for "Locate.once"). */
    public String getDialogSuperPermissionName() {
        int dot = permissionId == null ? -1 : permissionId.indexOf('.');
        return dot > 0 ? permissionId.substring(0, dot) : "";
    }

    public String getDesc() {
        return desc;
    }

    public String[] getAndroidPermissions() {
        return androidPermissions;
    }
}
