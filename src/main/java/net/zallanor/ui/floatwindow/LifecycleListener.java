package net.zallanor.ui.floatwindow;

/**
 * Receives the show, hide and Home-key signals FloatLifecycleNew derives.
 */
interface LifecycleListener {
    /**
     * 当前 App 进入前台或被切回之后执行
     */
    void onShow();

    /**
     * 当前 App 离开用户视线或跳转到其他 Activity 时执行
     */
    void onHide();

    /**
     * 当前 App 回到桌面时执行
     */
    void onBackToDesktop();
}
