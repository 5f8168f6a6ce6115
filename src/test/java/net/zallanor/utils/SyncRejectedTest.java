/*
 * Robolectric test that sampled rows, the overflow row and the cached log stay in place when the
 * server is stopped before the next init, so that init's uploads fail. The server's sampling tag
 * is set to vip, and the user gets the tags "beta,vip" only after btn_cancel has been read, so
 * btn_cancel is expected to be left out and app_title kept.
 */
package net.zallanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.zallanor.TestSupport;
import net.zallanor.base.logger.zallaNorLogger;
import net.zallanor.common.Const;
import net.zallanor.config.UserConfig;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.init.zallaNor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncRejectedTest {

    @Test
    public void sampledReleaseRowsStayWhenTheUploadFails() throws Exception {
        StubServer server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        zallaNor.init(app, "demo-key", "en", false);
        TestSupport.await(() -> "Okay".equals(zallaNor.getPageString("home", "btn_ok")));
        // Sampling admits only users with one of the server's tags.
        Const.SAMPLING_TAGS = "vip";
        // Read while the user has no tags, so it is expected not to be sampled.
        zallaNor.getPageString("home", "btn_cancel");
        zallaNor.updateUserInfo(new UserConfig.Builder().setUserTags("beta,vip").build());
        // Lets the tag update take effect before app_title is read.
        TestSupport.settle();
        zallaNor.getPageString("home", "app_title");
        zallaNor.checkStringOverflow(SyncAtInitTest.overflow(120));
        zallaNorLogger.error("boom", new RuntimeException("cause"));

        // Stopping the server here makes every request from the next init fail.
        server.stop();
        zallaNor.init(app, "demo-key", "en", false);
        TestSupport.settle();

        String rows = zallaNorDBHelper.getInstance().getStatisticResult().toString();
        // Two statistic rows are expected, one for app_title and none for btn_cancel; the overflow
        // row and the error log must also survive.
        assertEquals(2, zallaNorDBHelper.getInstance().getStatisticResult().length());
        assertTrue(rows, rows.contains("app_title") && !rows.contains("btn_cancel"));
        assertEquals(1, zallaNorDBHelper.getInstance().getOverflowResults().length());
        assertEquals(1, zallaNorLogger.getInstance().getCachedLogs().length());
    }
}
