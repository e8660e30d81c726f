// Stand-in for HiPermission's PermissionItem: one permission with its display name and icon.
package me.weyye.hipermission;

public class PermissionItem {

    public String Permission;
    public String PermissionName;
    public int PermissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.Permission = permission;
        this.PermissionName = permissionName;
        this.PermissionIconRes = permissionIconRes;
    }
}
