/*
 * Runs the screen-capture grant in two steps. It shows the system capture dialog, keeps the
 * granted result and starts MpService. Only when the service reports over EventBus that it is in
 * the foreground does it turn the result into a MediaProjection for ScreenShotHelper. Each outcome
 * handled here posts one ReqPermissionEvent, ACTION_PERMISSION_INIT or ACTION_REJECT, and finishes
 * the activity. The activity stays registered on EventBus from onCreate to onDestroy so it can
 * receive the service's event.
 */
package net.zallanor.logic.screenshot.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.zallanor.data.event.MediaProjectionEvent;
import net.zallanor.data.event.ReqPermissionEvent;
import net.zallanor.logic.screenshot.ScreenShotHelper;
import net.zallanor.utils.TLog;

/**
 * Translucent screen that asks the host for screen capture. Refused: posts ACTION_REJECT. Granted: starts
 * MpService, and once it runs in the foreground takes the projection for ScreenShotHelper and posts
 * ACTION_PERMISSION_INIT.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MpPermissionActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1001;

    /**
     * Held between onActivityResult and the service's started event; a non-null mResultData also
     * marks a grant that is still pending.
     */
    private int mResultCode;
    private Intent mResultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the service is started, so the service's event can reach this
        // activity.
        EventBus.getDefault().register(this);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) return;
        // The dialog was refused or cancelled.
        if (resultCode != RESULT_OK || data == null) {
            reject();
            return;
        }
        mResultCode = resultCode;
        mResultData = data;
        Intent service = new Intent(this, MpService.class);
        // From API 26, a service started this way must call startForeground soon after it starts,
        // which MpService does at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaProjectionEvent(MediaProjectionEvent event) {
        // Ignores events when no grant is pending, for example a repeated event after the result
        // was already used.
        if (mResultData == null) return;
        int status = (Integer) event.getEvent();
        if (status == MediaProjectionEvent.STATUS_STARTED) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MediaProjection projection = null;
            try {
                // A SecurityException here is logged, leaves projection null and is handled as a
                // refusal below.
                projection = manager.getMediaProjection(mResultCode, mResultData);
            } catch (SecurityException e) {
                TLog.e("G2G", "media projection refused: " + e.getMessage());
            }
            // Cleared whether or not a projection was obtained, so the same result is never used
            // twice.
            mResultData = null;
            if (projection == null) {
                // Without a projection the service has no purpose, so it is stopped before
                // rejecting.
                stopService(new Intent(this, MpService.class));
                reject();
                return;
            }
            // Passing this activity is fine because ScreenShotHelper keeps only the application
            // context.
            ScreenShotHelper.getInstance().setMediaProjection(this, projection);
            EventBus.getDefault().post(new ReqPermissionEvent(new Intent(MpConst.ACTION_PERMISSION_INIT)));
            finish();
        } else if (status == MediaProjectionEvent.STATUS_FAILED) {
            mResultData = null;
            reject();
        }
    }

    private void reject() {
        EventBus.getDefault().post(new ReqPermissionEvent(new Intent(MpConst.ACTION_REJECT)));
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
