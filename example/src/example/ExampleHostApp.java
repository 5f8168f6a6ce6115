/*
 * Runs the SDK's public calls end to end under Robolectric against a local StubServer and prints
 * what each call gave. run() first points API's scheme and host fields at the stub, before any SDK
 * call. It then builds the host activity, calls init and waits for the translation-prepared
 * listener, and switches user and language. Next it shows the floating window, clicks its button
 * and checks for screenshot files. Last, it lists the request paths the stub recorded. Each wait
 * goes through waitFor, which idles the main looper so callbacks posted there get to run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import net.zallanor.common.API;
import net.zallanor.config.UserConfig;
import net.zallanor.init.zallaNor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/**
 * Plays the host app's part against the stub server, run under Robolectric by the README's
 * command. It is not a test: it asserts nothing and prints what each call gave.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    /** The host app's screen. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView title = new TextView(this);
            // This runs during setup() in run(), before zallaNor.init is called, so the title is
            // whatever getPageString gives at that point, with "Host app" as the fallback.
            title.setText(zallaNor.getPageString("home", "app_title", "Host app"));
            setContentView(title);
        }
    }

    /**
     * Polls up to 500 times, sleeping 20 ms each round, so it waits about 10 seconds at most.
     * Before each sleep it idles the main looper so work posted there runs. On timeout it returns
     * quietly, and the caller prints whatever state it finds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void printStrings() {
        for (String code : new String[]{"app_title", "btn_ok", "btn_cancel"}) {
            System.out.println("  getPageString(home, " + code + ") = " + zallaNor.getPageString("home", code));
        }
        System.out.println("  getPageString(home, missing_code, \"default\") = "
                + zallaNor.getPageString("home", "missing_code", "default"));
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        API.REQUEST_SCHEME = "http://";
        API.HOST_URL_CN = server.hostPort();
        API.HOST_URL_GLOBAL = server.hostPort();
        ShadowSettings.setCanDrawOverlays(true);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        // A one-element array lets the lambda write the result; null means the listener has not
        // been called yet.
        final String[] prepared = {null};
        zallaNor.setOnTranslationPreparedCallback((isSuccess, msg) -> prepared[0] = isSuccess + " (" + msg + ")");
        zallaNor.init(activity, "demo-key", "en", false);
        waitFor(() -> prepared[0] != null);
        System.out.println("init(en): listener told " + prepared[0]);
        printStrings();

        zallaNor.updateUserInfo(new UserConfig.Builder().setUserId("user-1").setUserName("Ann").setUserTags("vip").build());
        zallaNor.updateLanguage("zh-CN");
        // Waits until btn_ok gives the expected zh-CN text, which shows that the language switch
        // has taken effect.
        waitFor(() -> "确定".equals(zallaNor.getPageString("home", "btn_ok")));
        System.out.println("updateLanguage(zh-CN):");
        printStrings();

        zallaNor.setAppActivity(activity);
        zallaNor.setScreenshotPageId("home");
        zallaNor.showFloatingWindow(true);
        // Runs whatever showFloatingWindow posted to the main thread, before the window manager's
        // views are listed.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists the views added to the window manager; each TextView whose text matches
        // the button label printed below gets clicked.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof TextView && "截图".contentEquals(((TextView) view).getText())) {
                System.out.println("floating button 截图 clicked");
                view.performClick();
            }
        }
        File folder = new File(activity.getFilesDir(), "zallaNor");
        // list() is null while the folder does not exist, so that check must come before reading
        // the length.
        waitFor(() -> folder.list() != null && folder.list().length > 0);
        System.out.println("screenshots in files/zallaNor: " + String.join(", ", folder.list() == null ? new String[0] : folder.list()));

        System.out.println("the stub server received:");
        for (String path : new String[]{API.INIT_URL, API.INIT_SET_URL, API.UPLOADING_SAMPLING_RESULT_URL, API.GET_DEVICE_FILTERS}) {
            System.out.println("  " + path + " x" + server.received(path).size() + ": " + server.received(path));
        }
        server.stop();
    }
}
