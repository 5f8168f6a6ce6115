/*
 * Manages three draggable floating buttons, tagged takeScreenshot, uploadScreenshot and
 * autoTakeScreenshot, through a single lazily created instance. showFloatingWindow stores the
 * context, makes sure the instance is registered on the default EventBus and builds each button.
 * hideFloatingWindow destroys all three, clears the shared Const.TOGGLE_AUTO_TAKE_SCREENSHOT flag
 * and unregisters. The auto button flips that flag and asks for capture permission. A later
 * ReqPermissionEvent either rolls the flag back on rejection or unregisters the instance.
 */
package net.zallanor.logic.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import net.zallanor.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import net.zallanor.common.Const;
import net.zallanor.common.zallaNorContext;
import net.zallanor.data.event.ReqPermissionEvent;
import net.zallanor.init.zallaNorCore;
import net.zallanor.logic.screenshot.mp.MpConst;
import net.zallanor.ui.activity.ImageInfoActivity;
import net.zallanor.ui.activity.PreviewActivity;
import net.zallanor.ui.activity.SelectScreenshotActivity;
import net.zallanor.ui.floatwindow.FloatActivity;
import net.zallanor.ui.floatwindow.FloatWindow;
import net.zallanor.ui.floatwindow.FloatWindowImpl;
import net.zallanor.ui.floatwindow.Screen;

public class FloatWindowHelper {
    /**
     * Set by each showFloatingWindow call and read by the permission event handler to load the
     * idle background drawable.
     */
    private Context mContext;
    /**
     * Page id handed to takeScreenshot when the screenshot button is pressed; it stays null until
     * updateScreenshotPageId is called.
     */
    private String screenshotPageId;

    public void updateScreenshotPageId(String customPageId) {
        screenshotPageId = customPageId;
    }

    /**
     * AIHelp 获取申请截屏权限回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCaptureScreenPermissionCallback(ReqPermissionEvent event) {
        Intent intent = event.getEvent();
        if (intent != null) {
            // A rejection undoes the toggle made by the auto button's click, restoring the idle
            // background and the "auto screenshot" label the button had before permission was
            // requested.
            if (MpConst.ACTION_REJECT.equals(intent.getAction())) {
                Const.TOGGLE_AUTO_TAKE_SCREENSHOT = !Const.TOGGLE_AUTO_TAKE_SCREENSHOT;
                mAutoScreenshotTextView.setBackground(mContext.getResources().getDrawable(R.drawable.zallanor_shape_bg_floating));
                mAutoScreenshotTextView.setText("自动截图");
            } else if (MpConst.ACTION_PERMISSION_INIT.equals(intent.getAction())) {
                // No more events until the next showFloatingWindow registers this instance again.
                EventBus.getDefault().unregister(this);
            }
        }
    }

    public void showFloatingWindow(Context context, boolean autoScreenshot) {
        mContext = context;
        // hideFloatingWindow and the permission-init event unregister this instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        prepareFloatingWindow(context, "takeScreenshot");
        prepareFloatingWindow(context, "uploadScreenshot");
        // The auto button is optional, but hideFloatingWindow destroys its tag either way.
        if (autoScreenshot) {
            prepareAutoTakeScreenshotFloatingWindow(context);
        }
    }

    public void hideFloatingWindow() {
        FloatWindow.destroy("takeScreenshot");
        FloatWindow.destroy("uploadScreenshot");
        FloatWindow.destroy("autoTakeScreenshot");
        // Clearing the flag means a later show starts with the auto button idle, matching the
        // label it is built with.
        Const.TOGGLE_AUTO_TAKE_SCREENSHOT = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Label of the auto button, replaced each time that button is built; the click handler and the
     * rejection branch both restyle it.
     */
    private TextView mAutoScreenshotTextView;

    private void prepareAutoTakeScreenshotFloatingWindow(final Context context) {
        View view = View.inflate(context, R.layout.zallanor_layout_upload_floating, null);
        mAutoScreenshotTextView = view.findViewById(R.id.zallanor_tv_text);
        mAutoScreenshotTextView.setText("自动截图");
        view.setOnClickListener(v -> {
            // The flag is flipped first, so true here means recording was just turned on:
            // permission is requested and the button shows "stop" with the recording background.
            Const.TOGGLE_AUTO_TAKE_SCREENSHOT = !Const.TOGGLE_AUTO_TAKE_SCREENSHOT;
            if (Const.TOGGLE_AUTO_TAKE_SCREENSHOT) {
                zallaNorCore.getInstance().requestCapturePermission();
                mAutoScreenshotTextView.setBackground(context.getResources().getDrawable(R.drawable.zallanor_shape_bg_floating_recording));
                mAutoScreenshotTextView.setText("停止");
            } else {
                mAutoScreenshotTextView.setBackground(context.getResources().getDrawable(R.drawable.zallanor_shape_bg_floating));
                mAutoScreenshotTextView.setText("自动截图");
            }
        });

        FloatWindow.Builder builder = FloatWindow.with(context)
                .setView(view)
                .setFilter(false, g2gActivities)
                .setMoveType(FloatWindowImpl.MOVE_DRAG)
                .setTag("autoTakeScreenshot");

        // Both branches place the auto button at ratio 1 of Screen.width and 0.6 of Screen.height.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            builder.setX(Screen.width, 1.f)
                    .setY(Screen.height, 0.6f);
        } else {
            builder.setX(Screen.width, 1.f)
                    .setY(Screen.height, 0.6f);
        }
        builder.build();

        // The window is looked up by its tag after building and is shown only if the lookup finds
        // it.
        FloatWindowImpl floatWindow = FloatWindow.get("autoTakeScreenshot");
        if (floatWindow != null) floatWindow.show();

    }

    private void prepareFloatingWindow(final Context context, final String tag) {
        View view = View.inflate(context, R.layout.zallanor_layout_upload_floating, null);

        TextView textView = view.findViewById(R.id.zallanor_tv_text);
        // The tag decides the role: any tag containing "upload" gets the upload label and opens
        // the screenshot picker, and every other tag takes a screenshot.
        final boolean isUploadScreenshot = tag.contains("upload");
        textView.setText(isUploadScreenshot ? "上传" : "截图");
        view.setOnClickListener(v -> {
            if (isUploadScreenshot) {
                if (zallaNorContext.getInstance().getContext() != null) {
                    // The intent is started from the context passed in, and FLAG_ACTIVITY_NEW_TASK
                    // is required when that context is not an Activity.
                    Intent intent = new Intent(context, SelectScreenshotActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                zallaNorCore.getInstance().takeScreenshot(screenshotPageId, false);
            }
        });

        FloatWindow.Builder builder = FloatWindow.with(context)
                .setView(view)
                .setFilter(false, g2gActivities)
                .setMoveType(FloatWindowImpl.MOVE_DRAG)
                .setTag(tag);
        setPosition(context, builder, isUploadScreenshot).build();
        FloatWindowImpl floatWindow = FloatWindow.get(tag);
        if (floatWindow != null) floatWindow.show();
    }

    /**
     * Activity classes passed, with false, to setFilter for every button built here.
     */
    private Class[] g2gActivities = {SelectScreenshotActivity.class, PreviewActivity.class, ImageInfoActivity.class, FloatActivity.class};

    /**
     * The Y ratios differ per button so the two buttons sit apart: in portrait upload is at 0.8
     * and screenshot at 0.7 of Screen.height, and in landscape at 0.55 and 0.65.
     */
    private FloatWindow.Builder setPosition(Context context, FloatWindow.Builder builder, boolean isUploadButton) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            builder.setX(Screen.width, 1.f)
                    .setY(Screen.height, isUploadButton ? 0.8f : 0.7f);
        } else {
            builder.setX(Screen.width, 1.f)
                    .setY(Screen.height, isUploadButton ? 0.55f : 0.65f);
        }
        return builder;
    }

    private static class Holder {
        private static final FloatWindowHelper INSTANCE = new FloatWindowHelper();
    }

    /**
     * Registering in the constructor means the single instance receives events from its creation,
     * before any showFloatingWindow call.
     */
    private FloatWindowHelper() {
        EventBus.getDefault().register(this);
    }

    public static FloatWindowHelper getInstance() {
        return Holder.INSTANCE;
    }
}
