/*
 * Callback pair reporting whether a permission request succeeded or failed.
 */
package net.zallanor.ui.floatwindow;

public interface PermissionListener {

    /**
     * 授权成功
     */
    void onSuccess();

    /**
     * 授权失败
     */
    void onFail();
}
