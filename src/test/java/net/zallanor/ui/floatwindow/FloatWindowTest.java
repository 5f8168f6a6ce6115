/*
 * Robolectric test of the floating buttons driven through zallaNor. It registers LaunchActivity as
 * the package's launcher and initialises the SDK against a StubServer, then walks one sequence:
 * permission refused, permission granted from the settings screen, and visibility that follows the
 * launcher's pause/resume and the home-key broadcast. It then drags a button, hides the buttons
 * and turns off the screenshot switch. Every step calls TestSupport.settle() before asserting, and
 * later steps depend on state that earlier ones leave behind, such as the overlay permission and
 * the started-activity queue.
 */
package net.zallanor.ui.floatwindow;

import static net.zallanor.ui.floatwindow.FloatButtons.params;
import static net.zallanor.ui.floatwindow.FloatButtons.shown;
import static net.zallanor.ui.floatwindow.FloatButtons.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.zallanor.TestSupport;
import net.zallanor.common.Const;
import net.zallanor.init.zallaNor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * Empty activity that the test registers as the MAIN/LAUNCHER entry, so it can pause and
     * resume it as the launch activity.
     */
    public static class LaunchActivity extends Activity {
    }

    @Test
    public void buttonsAskPermissionAndFollowLaunchActivityAndHomeKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = LaunchActivity.class.getName();
        // The ResolveInfo carries only package and class name, which is enough for the package
        // manager to resolve this package's launcher intent to LaunchActivity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), launcher);
        StubServer server = TestSupport.startServer();
        AtomicReference<Boolean> prepared = new AtomicReference<>();
        // The callback is set before init so its result is not missed; the await ends once it has
        // run with either outcome, because only null means it has not run yet.
        zallaNor.setOnTranslationPreparedCallback((ok, msg) -> prepared.set(ok));
        zallaNor.init(app, "demo-key", "en", false);
        TestSupport.await(() -> prepared.get() != null);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();

        // Permission refused: one FloatActivity asks for both windows, and nothing shows.
        ShadowSettings.setCanDrawOverlays(false);
        zallaNor.showFloatingWindow(false);
        TestSupport.settle();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), asked.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        // FloatActivity is built from the exact intent that was started, so it sees that intent's
        // extras.
        FloatActivity floatActivity = Robolectric.buildActivity(FloatActivity.class, asked).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(floatActivity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The settings screen answers RESULT_CANCELED while canDrawOverlays is still false, so the
        // test expects FloatActivity to finish with no window shown.
        shadowOf(floatActivity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        TestSupport.settle();
        assertTrue(floatActivity.isFinishing());
        assertTrue(shown().isEmpty());
        // Hides again so the next showFloatingWindow call starts from nothing shown and must ask
        // for permission a second time.
        zallaNor.hideFloatingWindow();

        // Granted in the settings screen: all three windows show at their fractions of the screen.
        zallaNor.showFloatingWindow(true);
        TestSupport.settle();
        Intent askedAgain = shadowOf(app).getNextStartedActivity();
        floatActivity = Robolectric.buildActivity(FloatActivity.class, askedAgain).setup().get();
        // The grant is made after FloatActivity is set up but before the result arrives, and the
        // result code is still RESULT_CANCELED, so the windows can appear only if the permission
        // is read again on return from settings.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(floatActivity).receiveResult(
                shadowOf(floatActivity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TestSupport.settle();
        Map<String, View> buttons = shown();
        assertEquals(new HashSet<>(Arrays.asList("截图", "上传", "自动截图")), buttons.keySet());
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Expected y is heightPixels times the fraction, truncated by the int cast; with a screen
        // 800 pixels high, 上传 at 0.8 gives 640 and 截图 at 0.7 gives 560.
        float[] fractions = {0.7f, 0.8f, 0.6f}; // portrait
        String[] labels = {"截图", "上传", "自动截图"};
        for (int i = 0; i < labels.length; i++) {
            // Every button's x param equals the full screen width, not the width minus the
            // button's own width.
            assertEquals(dm.widthPixels, params(buttons.get(labels[i])).x);
            assertEquals((int) (dm.heightPixels * fractions[i]), params(buttons.get(labels[i])).y);
        }

        launch.pause();
        TestSupport.settle();
        assertVisibility(buttons, View.GONE);
        launch.resume();
        TestSupport.settle();
        assertVisibility(buttons, View.VISIBLE);
        // A close-system-dialogs broadcast with reason "homekey" hides the buttons just as a pause
        // does, and only a later pause/resume makes them visible again.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        TestSupport.settle();
        assertVisibility(buttons, View.GONE);
        launch.pause().resume();
        TestSupport.settle();
        assertVisibility(buttons, View.VISIBLE);

        // Move type 3: the button follows the finger, starting from where it really is on screen.
        while (shadowOf(app).getNextStartedActivity() != null) continue;
        View upload = buttons.get("上传");
        // The start x is clamped to widthPixels minus the view's width because the x param can
        // exceed the visible range. For example, with widthPixels 480 and an 80-pixel-wide view,
        // the start is 400, and the move from (200, 200) to (100, 260) gives dx −100 and dy +60,
        // ending at x 300.
        int x = Math.min(params(upload).x, dm.widthPixels - upload.getWidth());
        int y = params(upload).y;
        touch(upload, MotionEvent.ACTION_DOWN, 200, 200);
        touch(upload, MotionEvent.ACTION_MOVE, 100, 260);
        touch(upload, MotionEvent.ACTION_UP, 100, 260);
        assertEquals(x - 100, params(upload).x);
        assertEquals(y + 60, params(upload).y);
        assertNull(shadowOf(app).getNextStartedActivity());

        zallaNor.hideFloatingWindow();
        TestSupport.settle();
        assertTrue(shown().isEmpty());
        // After hiding, the test also expects no FloatWindow to be registered under
        // "takeScreenshot".
        assertNull(FloatWindow.get("takeScreenshot"));

        // The server's screenshot switch off: nothing shows.
        Const.TOGGLE_TAKE_SCREENSHOT = false;
        // The overlay permission is still granted from the earlier step, so an empty result here
        // can only come from the switch being false.
        zallaNor.showFloatingWindow(true);
        TestSupport.settle();
        assertTrue(shown().isEmpty());
        server.stop();
    }

    private static void assertVisibility(Map<String, View> buttons, int visibility) {
        for (View view : buttons.values()) assertEquals(visibility, view.getVisibility());
    }
}
