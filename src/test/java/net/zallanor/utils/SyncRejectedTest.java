package net.zallanor.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import net.zallanor.TestSupport;
import net.zallanor.base.logger.zallaNorLogger;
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
        zallaNor.checkStringOverflow(SyncAtInitTest.overflow(120));
        zallaNorLogger.error("boom", new RuntimeException("cause"));

        server.stop();
        zallaNor.init(app, "demo-key", "en", false);
        TestSupport.settle();

        assertEquals(1, zallaNorDBHelper.getInstance().getStatisticResult().length());
        assertEquals(1, zallaNorDBHelper.getInstance().getOverflowResults().length());
        assertEquals(1, zallaNorLogger.getInstance().getCachedLogs().length());
    }
}
