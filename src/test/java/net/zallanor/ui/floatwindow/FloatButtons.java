/*
 * Test helpers that read the overlay windows held by Robolectric's shadow WindowManager and send
 * synthetic touches to them. shown() keeps only TextViews whose layout params have the
 * application-overlay type and keys them by their text, so two windows with the same label
 * collapse to whichever comes last in the shadow's list. params() casts a view's layout params,
 * and tap() sends a down and then an up at (10, 10) through touch().
 */
package net.zallanor.ui.floatwindow;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating buttons currently added to the WindowManager, and touches on them. */
public final class FloatButtons {

    private FloatButtons() {
    }

    /** Label → root view of every overlay window added now. */
    public static Map<String, View> shown() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Map<String, View> buttons = new HashMap<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // The instanceof test runs first, so params() is cast only on TextViews; other added
            // views, and TextViews in other window types, are left out.
            if (view instanceof TextView && params(view).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                buttons.put(((TextView) view).getText().toString(), view);
            }
        }
        return buttons;
    }

    public static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and meta state is 0; the event is
        // recycled after dispatch because obtain() takes it from MotionEvent's pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }
}
