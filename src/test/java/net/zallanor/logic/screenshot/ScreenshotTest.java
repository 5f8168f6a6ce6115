/*
 * Drives the floating-window screenshot feature on a minimal host activity. Codes looked up while
 * a page id is set become that page's related codes. Tapping the manual button saves the window as
 * a file under filesDir/zallaNor, with a database row holding the page, the codes and the mode. A
 * page with no codes only shows a toast. The auto toggle starts MpPermissionActivity, and a
 * cancelled result turns it off again. With the static auto flag on, setting a page id captures
 * after a delay. The steps share that flag, the file directory and the database, so they run in
 * order.
 */
package net.zallanor.logic.screenshot;

import static net.zallanor.ui.floatwindow.FloatButtons.shown;
import static net.zallanor.ui.floatwindow.FloatButtons.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.zallanor.TestSupport;
import net.zallanor.common.Const;
import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.db.screenshot.table.ScreenshotTable;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.init.zallaNor;
import net.zallanor.logic.screenshot.mp.MpPermissionActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

    /**
     * A single TextView gives the window a laid-out decor view whose width the saved bitmap can be
     * compared with.
     */
    public static class PageActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText("page");
            setContentView(text);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buttonsTakeScreenshotsAndAutoAsksForCapture() throws Exception {
        StubServer server = TestSupport.startServer();
        AtomicReference<Boolean> prepared = new AtomicReference<>();
        zallaNor.setOnTranslationPreparedCallback((ok, msg) -> prepared.set(ok));
        zallaNor.init(app, "demo-key", "en", false);
        TestSupport.await(() -> prepared.get() != null);
        // Overlay permission is granted, so the floating window is allowed to show.
        ShadowSettings.setCanDrawOverlays(true);
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        zallaNor.setAppActivity(page);
        zallaNor.setScreenshotPageId("home");
        // These lookups under "home" become the row's related codes, in lookup order.
        zallaNor.getPageString("home", "btn_ok");
        zallaNor.getPageString("home", "settings_title");
        // Shown again after a hide, so the refusal below also needs the helper registered again.
        zallaNor.showFloatingWindow(true);
        zallaNor.hideFloatingWindow();
        zallaNor.showFloatingWindow(true);
        TestSupport.settle();
        // shown() returns the floating buttons keyed by their labels.
        Map<String, View> buttons = shown();

        // "截图": the activity's window saved under filesDir/zallaNor/, with its page and codes in the database.
        tap(buttons.get("截图"));
        // With an empty set, any file that has a database row counts as the new shot.
        File manual = awaitNewShot(new HashSet<>());
        ScreenshotDBEntity row = zallaNorDBHelper.getInstance().getTargetScreenshotInfo(manual.getPath());
        assertEquals("home", row.getPageId());
        // Codes are stored as JSON array text in the order they were looked up.
        assertEquals(new JSONArray(Arrays.asList("btn_ok", "settings_title")).toString(), row.getRelatedCodes());
        assertEquals(ScreenshotTable.SCREENSHOT_MODE_MANUAL, row.getScreenshotMode());
        // The bitmap is as wide as the decor view, so the whole window was captured.
        assertEquals(page.getWindow().getDecorView().getWidth(), BitmapFactory.decodeFile(manual.getPath()).getWidth());

        // A page without codes is not captured.
        zallaNor.setScreenshotPageId("empty");
        tap(buttons.get("截图"));
        TestSupport.settle();
        assertEquals("未查询到该页面关联的词条", ShadowToast.getTextOfLatestToast());
        // The file count is still 1, so nothing was saved for the page without codes.
        assertEquals(1, shots().size());

        // "自动截图" asks for screen capture; the host's refusal turns auto off again.
        TextView auto = (TextView) buttons.get("自动截图");
        tap(auto);
        // The flag and the label change as soon as the button is tapped, before any permission
        // answer.
        assertTrue(Const.TOGGLE_AUTO_TAKE_SCREENSHOT);
        assertEquals("停止", auto.getText().toString());
        Intent asked = shadowOf(page).getNextStartedActivity();
        assertEquals(MpPermissionActivity.class.getName(), asked.getComponent().getClassName());
        MpPermissionActivity mp = Robolectric.buildActivity(MpPermissionActivity.class, asked).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(mp).getNextStartedActivityForResult();
        // Simulates the host refusing the screen-capture request.
        shadowOf(mp).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        TestSupport.settle();
        assertTrue(mp.isFinishing());
        // The refusal clears the flag and restores the button label.
        assertFalse(Const.TOGGLE_AUTO_TAKE_SCREENSHOT);
        assertEquals("自动截图", auto.getText().toString());

        // Auto on: setScreenshotPageId takes one 300 ms later, recorded as automatic.
        Set<File> before = shots();
        // Set directly, which skips the permission flow.
        Const.TOGGLE_AUTO_TAKE_SCREENSHOT = true;
        zallaNor.setScreenshotPageId("home");
        // Advances the main looper by the 300 ms delay, so the scheduled capture runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        File automatic = awaitNewShot(before);
        row = zallaNorDBHelper.getInstance().getTargetScreenshotInfo(automatic.getPath());
        assertEquals("home", row.getPageId());
        assertEquals(ScreenshotTable.SCREENSHOT_MODE_AUTO, row.getScreenshotMode());
        server.stop();
    }

    /**
     * listFiles returns null when the directory does not exist yet; that case becomes an empty
     * set.
     */
    private Set<File> shots() {
        File[] files = new File(app.getFilesDir(), "zallaNor").listFiles();
        return files == null ? new HashSet<>() : new HashSet<>(Arrays.asList(files));
    }

    /** A new file whose row is found by File.getPath(), as the upload screen looks it up. */
    private File awaitNewShot(Set<File> before) throws InterruptedException {
        AtomicReference<File> found = new AtomicReference<>();
        // Polls until a file outside before also has its database row, so a file is never returned
        // before its row is written.
        TestSupport.await(() -> {
            for (File file : shots()) {
                if (!before.contains(file) && zallaNorDBHelper.getInstance().getTargetScreenshotInfo(file.getPath()) != null) {
                    found.set(file);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }
}
