package net.zallanor.ui.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Translucent screen that asks for the overlay permission and tells every waiting window the answer.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FloatActivity extends Activity {

    private static final int REQUEST_OVERLAY_PERMISSION = 756;
    private static final List<PermissionListener> sListeners = new ArrayList<>();

    /**
     * Windows asking while the screen is already open wait for the same answer.
     */
    static void request(Context context, PermissionListener listener) {
        sListeners.add(listener);
        if (sListeners.size() > 1) return;
        Intent intent = new Intent(context, FloatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Settings.canDrawOverlays(this)) {
            answer(true);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // The settings screen gives no result code; the permission itself is the answer.
            answer(Settings.canDrawOverlays(this));
        }
    }

    private void answer(boolean granted) {
        List<PermissionListener> listeners = new ArrayList<>(sListeners);
        sListeners.clear();
        for (PermissionListener listener : listeners) {
            if (granted) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
        finish();
    }
}
