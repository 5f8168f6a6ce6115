/*
 * Shows one builder-configured view as a system overlay window. The constructor prepares the
 * layout parameters once: overlay type, not focusable, wrap content, anchored top-left, with x and
 * y as fractions of the screen size read at that moment. The view is added only by addView, which
 * show() calls directly when overlays are allowed or after FloatActivity reports a grant. After
 * that, show and hide only toggle visibility. dismiss removes the view, unregisters the lifecycle
 * helper from application callbacks, its receiver and EventBus, and marks the window so a late
 * grant does not add it.
 */
package net.zallanor.ui.floatwindow;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;

/**
 * One floating window: its view is added to the WindowManager as an overlay on the first show(), then made
 * visible or hidden as FloatLifecycleNew reports the launch activity's resume and pause, the Home key and
 * FloatingControlEvent posts.
 */
public class FloatWindowImpl implements LifecycleListener {

    /** The move type callers pass: the window follows the finger, a touch without moving is a click. */
    public static final int MOVE_DRAG = 3;

    /**
     * Holds the view and tag used by every add, remove and log.
     */
    private final FloatWindow.Builder mBuilder;
    private final Context mContext;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private final FloatLifecycleNew mLifecycle;
    /**
     * The screen size is read once, so placement and drag clamping use the size at construction.
     */
    private final int mScreenWidth;
    private final int mScreenHeight;
    /**
     * True only after WindowManager.addView succeeded. It guards removeView, visibility changes
     * and drag updates.
     */
    private boolean mAdded;
    /**
     * Set by dismiss and read by the permission callback.
     */
    private boolean mDismissed;

    FloatWindowImpl(FloatWindow.Builder builder) {
        mBuilder = builder;
        // The application context outlives the building activity, and dismiss relies on it being
        // an Application.
        mContext = builder.mContext.getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        // TYPE_APPLICATION_OVERLAY is required from O, and TYPE_PHONE is used before that.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        // Not focusable leaves key input with the app underneath, and not touch modal passes
        // touches outside the window to windows behind it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.START | Gravity.TOP;
        // For example, Screen.width with fraction 0.5 on a screen 1080 wide gives x = 540. Any
        // other screen type multiplies the height.
        mParams.x = (int) ((builder.mXScreen == Screen.width ? mScreenWidth : mScreenHeight) * builder.mXFraction);
        mParams.y = (int) ((builder.mYScreen == Screen.width ? mScreenWidth : mScreenHeight) * builder.mYFraction);

        // Other move types leave the view's touch handling untouched.
        if (builder.mMoveType == MOVE_DRAG) {
            enableDrag();
        }
        // Created last, once the parameters are ready, since it calls back into this window.
        mLifecycle = new FloatLifecycleNew(mContext, builder.mShow, builder.mActivities, this);
    }

    /**
     * Adds the window, first asking for the overlay permission through FloatActivity when it is missing.
     */
    public void show() {
        // Once added, showing only makes the view visible again.
        if (mAdded) {
            onShow();
            return;
        }
        // Below M the overlay permission is granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mContext)) {
            addView();
            return;
        }
        FloatActivity.request(mContext, new PermissionListener() {
            @Override
            public void onSuccess() {
                // The grant can arrive after FloatWindow.destroy, and mDismissed keeps a destroyed
                // window off the screen.
                if (!mDismissed) addView();
            }

            @Override
            public void onFail() {
                LogUtil.e("overlay permission refused, window " + mBuilder.mTag + " not shown");
            }
        });
    }

    void dismiss() {
        mDismissed = true;
        if (mAdded) {
            // Removed only when added, since removing a view that was never attached throws.
            mWindowManager.removeView(mBuilder.mView);
            mAdded = false;
        }
        ((Application) mContext).unregisterActivityLifecycleCallbacks(mLifecycle);
        mContext.unregisterReceiver(mLifecycle);
        EventBus.getDefault().unregister(mLifecycle);
    }

    private void addView() {
        try {
            mWindowManager.addView(mBuilder.mView, mParams);
            mAdded = true;
        } catch (RuntimeException e) {
            LogUtil.e("add window " + mBuilder.mTag + " failed: " + e);
        }
    }

    @Override
    public void onShow() {
        // Before the view is added there is nothing to show or hide.
        if (mAdded) mBuilder.mView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        if (mAdded) mBuilder.mView.setVisibility(View.GONE);
    }

    @Override
    public void onBackToDesktop() {
        // Going to the desktop hides the window the same way a pause does.
        onHide();
    }

    private void enableDrag() {
        // The distance a touch may wander before it counts as a drag.
        final int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mBuilder.mView.setOnTouchListener(new View.OnTouchListener() {
            private float mDownX;
            private float mDownY;
            private int mStartX;
            private int mStartY;
            private boolean mDragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        // Start from where the window really is: the system keeps it inside the screen.
                        mStartX = Math.max(0, Math.min(mParams.x, mScreenWidth - v.getWidth()));
                        mStartY = Math.max(0, Math.min(mParams.y, mScreenHeight - v.getHeight()));
                        mDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - mDownX;
                        float dy = event.getRawY() - mDownY;
                        // Once past the slop, the gesture stays a drag until it ends. For example,
                        // with a slop of 8, a 5 pixel wobble is still a click.
                        if (!mDragging && Math.hypot(dx, dy) > touchSlop) mDragging = true;
                        if (mDragging && mAdded) {
                            // Offsets are measured from the down point and added to the start, so
                            // they do not accumulate between moves.
                            mParams.x = mStartX + (int) dx;
                            mParams.y = mStartY + (int) dy;
                            mWindowManager.updateViewLayout(v, mParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A touch that never dragged is passed on as a click, so the view's click
                        // listener still fires.
                        if (!mDragging) v.performClick();
                        break;
                    default:
                        break;
                }
                // Every event is consumed so the move and up events keep arriving.
                return true;
            }
        });
    }
}
