/*
 * Calls init three times on one app and checks how the cached pack and the version in SpUtil
 * change. In the first call the base pack is served. In the second, a newer version is applied. In
 * the third, the cached file is corrupted before init, so the patch fails and init loads the full
 * newer pack instead. Each step depends on the file and version left by the step before.
 */
package net.zallanor.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import net.zallanor.TestSupport;
import net.zallanor.base.logger.zallaNorLogger;
import net.zallanor.common.API;
import net.zallanor.logic.local.FileUtil;
import net.zallanor.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PatchUpdateTest {

    /**
     * Builds a three-entry JSON pack in which only btn_ok's value varies, so successive versions
     * differ in that one entry.
     */
    private static String pack(String ok) {
        return "[\n  {\"code\": \"app_title\", \"value\": \"Translation Demo\"},\n"
                + "  {\"code\": \"btn_ok\", \"value\": \"" + ok + "\"},\n"
                + "  {\"code\": \"settings_title\", \"value\": \"Settings\"}\n]\n";
    }

    @Test
    public void laterInitAppliesAPatchAndFallsBackToTheBaseWhenItFails() throws Exception {
        StubServer server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        zallaNor.init(app, "demo-key", "en", false);
        TestSupport.await(() -> "Okay".equals(zallaNor.getPageString("home", "btn_ok")));

        server.addVersion("en", "3", pack("Sure"));
        zallaNor.init(app, "demo-key", "en", false);
        TestSupport.await(() -> "Sure".equals(zallaNor.getPageString("home", "btn_ok")));
        assertEquals("3", SpUtil.getInstance().getString("en"));
        // Only one request reached INIT_SET_URL, even though init has now run twice.
        assertTrue(server.received(API.INIT_SET_URL).size() == 1);

        // The cached file no longer holds what the patch was made against.
        File cached = new File(FileUtil.getFileLocation(app));
        // Overwrites the cache with 400 'x' characters, so the patch for version 4 has nothing
        // valid to apply to.
        Files.write(cached.toPath(), new String(new char[400]).replace('\0', 'x').getBytes());
        server.addVersion("en", "4", pack("Yes"));
        zallaNor.init(app, "demo-key", "en", false);
        TestSupport.await(() -> "Yes".equals(zallaNor.getPageString("home", "btn_ok")));

        String logs = zallaNorLogger.getInstance().getCachedLogs().toString();
        // Both phrases must appear; the logs are passed as the assertion message, so a failure
        // prints them.
        assertTrue(logs, logs.contains("patch failed") && logs.contains("requestedFileVersion"));
        // Even after the fallback, version 4 is recorded.
        assertEquals("4", SpUtil.getInstance().getString("en"));
        server.stop();
    }
}
