/*
 * Checks the first init: it fetches the English pack from the stub server, writes it to the cache
 * file, records its version under the language key, and reports to the prepared callback. It then
 * checks lookups, including placeholder formatting and caller defaults. Before init, a lookup
 * yields an empty string.
 */
package net.zallanor.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import net.zallanor.TestSupport;
import net.zallanor.common.API;
import net.zallanor.logic.local.FileUtil;
import net.zallanor.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TranslationPackTest {

    @Test
    public void initFetchesCachesAndServesThePack() throws Exception {
        StubServer server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Boolean> prepared = new AtomicReference<>();
        zallaNor.setOnTranslationPreparedCallback((isSuccess, msg) -> prepared.set(isSuccess));
        // Before init, no pack is loaded, so the lookup returns "" and not null.
        assertEquals("", zallaNor.getPageString("home", "btn_ok"));

        zallaNor.init(app, "demo-key", "en", false);
        // The reference starts as null, so the wait ends on success or failure; the next line
        // requires success.
        TestSupport.await(() -> prepared.get() != null);

        assertTrue(prepared.get());
        assertEquals("Okay", zallaNor.getPageString("home", "btn_ok"));
        assertEquals("Settings", zallaNor.getString("settings_title"));
        assertEquals("Welcome back, Ann!", zallaNorCore.getInstance().getString("home", "welcome_user", new String[]{"Ann"}));
        // With Ann at index 0 and Bob at index 1, the output names Bob first, so arguments are
        // placed by index and not in the order given.
        assertEquals("Bob beat Ann, Bob wins", zallaNorCore.getInstance().getString("home", "match_result", new String[]{"Ann", "Bob"}));
        assertEquals("fallback", zallaNor.getPageString("home", "no_such_code", "fallback"));
        assertEquals("fallback", zallaNor.getString("no_such_code", "fallback"));

        File cached = new File(FileUtil.getFileLocation(app));
        // The cache keeps the raw template with {0}, not formatted text.
        assertTrue(new String(Files.readAllBytes(cached.toPath()), "UTF-8").contains("Welcome back, {0}!"));
        // The pack version, "2", is stored under the language key "en".
        assertEquals("2", SpUtil.getInstance().getString("en"));
        TestSupport.await(() -> server.received(API.INIT_SET_URL).size() == 1);
        // The request body carries the app key passed to init.
        assertTrue(server.received(API.INIT_SET_URL).get(0).contains("demo-key"));
        server.stop();
    }
}
