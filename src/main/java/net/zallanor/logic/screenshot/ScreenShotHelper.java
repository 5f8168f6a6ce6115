/*
 * Takes a screenshot in one of two ways. Without a projection it draws the activity's decor view
 * into a Bitmap. Once setMediaProjection has stored a granted projection, it reads the latest
 * frame from an ImageReader fed by a mirroring virtual display. Both paths hand the Bitmap to
 * GlobalScreenshot to save. The projection, reader and display are shared singleton state: the
 * reader and display are created on the first whole-screen capture, and all three are released
 * together when the projection stops, which also stops MpService.
 */
package net.zallanor.logic.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import org.greenrobot.eventbus.EventBus;

import net.zallanor.data.event.FloatingControlEvent;
import net.zallanor.logic.screenshot.mp.MpPermissionActivity;
import net.zallanor.logic.screenshot.mp.MpService;
import net.zallanor.utils.TLog;

/**
 * Takes screenshots: the activity's own window, or the whole screen once a media projection is granted.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenShotHelper {

    /** Time for the floating buttons to disappear from the screen before the frame is read. */
    private static final long HIDE_BUTTONS_DELAY_MS = 200;

    /**
     * Main-thread handler used for the projection callback and the delayed frame read.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The application context is kept instead of the activity, so the singleton does not hold on
     * to a finished screen; it is used to stop MpService on release.
     */
    private Context mAppContext;
    private MediaProjection mMediaProjection;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;

    private ScreenShotHelper() {
    }

    public static ScreenShotHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final ScreenShotHelper INSTANCE = new ScreenShotHelper();
    }

    /**
     * Opens MpPermissionActivity, which asks the host for screen capture and reports through ReqPermissionEvent.
     */
    public void requestCapturePermission(Activity activity) {
        activity.startActivity(new Intent(activity, MpPermissionActivity.class));
    }

    /**
     * Called by MpPermissionActivity once the capture is granted and MpService runs in the foreground.
     */
    public void setMediaProjection(Context context, MediaProjection projection) {
        mAppContext = context.getApplicationContext();
        mMediaProjection = projection;
        // Required before createVirtualDisplay from API 34; the system or the user may end the capture.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                TLog.e("G2G", "media projection stopped");
                // Clears all projection state, so later calls to takeScreenshot fall back to
                // window capture until permission is granted again.
                releaseProjection();
            }
        }, mHandler);
    }

    public void takeScreenshot(Activity activity, String fileName, boolean isAuto,
                               GlobalScreenshot.OnSaveScreenshotCallback callback) {
        TLog.e("G2G", "takeScreenshot " + fileName + (isAuto ? " (auto)" : "")
                + (mMediaProjection == null ? ", window" : ", whole screen"));
        // Only the presence of a projection picks the mode; isAuto affects nothing but the log
        // line.
        if (mMediaProjection == null) {
            captureWindow(activity, fileName, callback);
        } else {
            captureScreen(activity, fileName, callback);
        }
    }

    private void captureWindow(Activity activity, String fileName, GlobalScreenshot.OnSaveScreenshotCallback callback) {
        View decorView = activity.getWindow().getDecorView();
        // A view that is not laid out yet has zero size, and Bitmap.createBitmap throws on a zero
        // width or height.
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            callback.onFailure("页面尚未显示");
            return;
        }
        // ARGB_8888 at the view's full pixel size; for example, a 1080x2400 window takes
        // 1080*2400*4 bytes, about 10 MB.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        GlobalScreenshot.saveScreenshot(activity, bitmap, fileName, callback);
    }

    /**
     * The floating buttons are hidden while the frame is read, then shown again.
     */
    private void captureScreen(final Activity activity, final String fileName,
                               final GlobalScreenshot.OnSaveScreenshotCallback callback) {
        try {
            if (mVirtualDisplay == null) {
                // One virtual display for the projection's life: from API 34 a projection may create only one.
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
                // Real metrics include the system bars, so the capture covers the full physical
                // screen. Two buffers let acquireLatestImage hand over the newest frame while an
                // older one is dropped.
                mImageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
                // AUTO_MIRROR makes the display mirror the default screen's content into the
                // reader's surface.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay("zallaNor-screenshot",
                        metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
            }
            // Drop frames taken before the buttons are hidden.
            Image old = mImageReader.acquireLatestImage();
            // Closing returns the buffer to the reader; with only two slots, images left open
            // would stall it.
            if (old != null) old.close();
        } catch (RuntimeException e) {
            // Covers a projection that has stopped or a display that could not be created; the
            // floating controls are not hidden on this path.
            callback.onFailure(String.valueOf(e.getMessage()));
            return;
        }
        // Hides the floating controls; the finally block below posts the matching show event on
        // every path through the delayed task.
        EventBus.getDefault().post(new FloatingControlEvent(false));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Image image = null;
                try {
                    // onStop may have released the reader during the delay, so a null reader is
                    // handled like a missing frame.
                    image = mImageReader == null ? null : mImageReader.acquireLatestImage();
                    if (image == null) {
                        callback.onFailure("未获取到屏幕画面");
                        return;
                    }
                    // toBitmap copies the pixels into a Bitmap, so the finally block can close the
                    // image before the background save runs.
                    GlobalScreenshot.saveScreenshot(activity, toBitmap(image), fileName, callback);
                } catch (RuntimeException e) {
                    callback.onFailure(String.valueOf(e.getMessage()));
                } finally {
                    if (image != null) image.close();
                    EventBus.getDefault().post(new FloatingControlEvent(true));
                }
            }
        }, HIDE_BUTTONS_DELAY_MS);
    }

    private static Bitmap toBitmap(Image image) {
        // An RGBA_8888 image has a single plane.
        Image.Plane plane = image.getPlanes()[0];
        int width = image.getWidth();
        int height = image.getHeight();
        int pixelStride = plane.getPixelStride();
        // Rows may be padded past the image's width.
        int rowPixels = plane.getRowStride() / pixelStride;
        // The padded bitmap matches the buffer's layout row for row, so copyPixelsFromBuffer fills
        // it exactly.
        Bitmap padded = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(plane.getBuffer());
        // Crops the padding columns off the right edge when there are any.
        return rowPixels == width ? padded : Bitmap.createBitmap(padded, 0, 0, width, height);
    }

    /**
     * Each resource is null-checked before release and then cleared, so a second call does nothing
     * more than stop the service again.
     */
    private void releaseProjection() {
        if (mVirtualDisplay != null) mVirtualDisplay.release();
        if (mImageReader != null) mImageReader.close();
        mVirtualDisplay = null;
        mImageReader = null;
        mMediaProjection = null;
        // Stops the foreground service that had to run while the projection was alive.
        if (mAppContext != null) mAppContext.stopService(new Intent(mAppContext, MpService.class));
    }
}
