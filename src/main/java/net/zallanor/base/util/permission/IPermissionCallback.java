package net.zallanor.base.util.permission;

/**
 * Receives permission outcomes; each method gets the permission name as a plain string.
 */
public interface IPermissionCallback {

    /**
     * 权限被拒绝回调
     *
     * @param permission
     */
    void onPermissionDenied(String permission);

    /**
     * @param permission
     * @param desc
     */
    void onPermissionRational(String permission, String desc);

    /**
     * @param operation
     * @param permission
     */
    void onPermissionIgnored(String operation, String permission);
}
