// Stand-in for HiPermission's result callback.
package me.weyye.hipermission;

import java.util.List;

public interface PermissionCallback {

    void onClose();

    /** Every permission asked for is granted. */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);

    /** The permissions still denied after asking. */
    void onDeny(List<PermissionItem> permissionItems);
}
