/*
 * Runs the SDK facade through one sequence against the stub server: init in English with logging
 * on, switch to zh-CN, push user info, bridge to the Cocos2dx stub, then toggle logging. The steps
 * build on shared static state (Const.TARGET_LAN, the UserProfile fields, ShadowLog), so their
 * order matters. The prepared counter reaches 1 after init and 2 after the later switch back to
 * English.
 */
package net.zallanor.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import net.zallanor.TestSupport;
import net.zallanor.common.Const;
import net.zallanor.common.UserProfile;
import net.zallanor.config.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cocos2dxstub.Cocos2dxGame;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageUserCallbackTest {

    /**
     * Scans every log entry Robolectric has captured for the substring; it is called after
     * ShadowLog.clear, so only entries from the calls in between count.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void languageUserCallbacksAndLogging() throws Exception {
        StubServer server = TestSupport.startServer();
        zallaNor.init(RuntimeEnvironment.getApplication(), "demo-key", "en", true);
        AtomicInteger prepared = new AtomicInteger();
        zallaNor.setOnTranslationPreparedCallback((isSuccess, msg) -> prepared.incrementAndGet());
        TestSupport.await(() -> prepared.get() == 1);

        zallaNor.updateLanguage("zh-CN");
        // The requested "zh-CN" is stored in underscore form.
        assertEquals("zh_CN", Const.TARGET_LAN);
        // Right after the switch, this lookup returns the caller's default; the wait below then
        // holds until the zh_CN text is served.
        assertEquals("dflt", zallaNor.getPageString("home", "btn_ok", "dflt"));
        TestSupport.await(() -> "确定".equals(zallaNor.getPageString("home", "btn_ok")));

        zallaNor.updateUserInfo(new UserConfig.Builder().setUserId("u-7").setUserName("Ann")
                .setServerId("s-1").setUserTags("vip,beta").setCustomData("{\"k\":1}").build());
        // User info is applied asynchronously; once USER_ID appears, the other fields are checked
        // without waiting.
        TestSupport.await(() -> "u-7".equals(UserProfile.USER_ID));
        assertEquals("Ann", UserProfile.USER_NAME);
        assertEquals("s-1", UserProfile.SERVER_ID);
        assertEquals("vip,beta", UserProfile.USER_TAG);
        assertEquals("{\"k\":1}", UserProfile.CUSTOM_DATA);

        Cocos2dxGame.load();
        zallaNor.registerCocos2dxTranslationPreparedCallback();
        zallaNor.updateLanguage("en");
        TestSupport.await(() -> Cocos2dxGame.lastTranslationPrepared() == 1);
        // One call comes from init and one from this switch, so the Java callback still fires
        // alongside the Cocos2dx one.
        assertEquals(2, prepared.get());

        ShadowLog.clear();
        zallaNor.setLogEnable(false);
        zallaNor.getPageString("home", "btn_cancel");
        // With logging off, the lookup writes no entry naming the code.
        assertFalse(logged("code:btn_cancel"));
        zallaNor.setLogEnable(true);
        zallaNor.getPageString("home", "btn_cancel");
        assertTrue(logged("code:btn_cancel"));
        server.stop();
    }
}
