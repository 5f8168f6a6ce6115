package net.zallanor.logic.screenshot.mp;

/**
 * Intent actions carried by ReqPermissionEvent at the end of the screen-capture permission request.
 */
public class MpConst {
    /** The host refused the capture, or the capture could not start. */
    public static final String ACTION_REJECT = "net.zallanor.screenshot.ACTION_REJECT";
    /** The capture is granted and ScreenShotHelper holds the media projection. */
    public static final String ACTION_PERMISSION_INIT = "net.zallanor.screenshot.ACTION_PERMISSION_INIT";

    private MpConst() {
    }
}
