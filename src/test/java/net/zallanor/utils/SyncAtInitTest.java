/*
 * Robolectric test that records sampling exposures, string-overflow results and an error log
 * through zallaNor, then checks that the next init uploads them to the StubServer and empties the
 * local stores. The first init waits until the pack has put "Okay" under btn_ok in MemoryManager.
 * Before the second init, the device id is added to the server's device list. The test then waits
 * until the send-back upload and all three local stores agree before it reads the bodies the
 * server received.
 */
package net.zallanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.zallanor.TestSupport;
import net.zallanor.base.logger.zallaNorLogger;
import net.zallanor.common.API;
import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.init.zallaNor;
import net.zallanor.logic.local.MemoryManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncAtInitTest {

    /**
     * Builds the overflow config for home/btn_ok with a 100×20 design size; only the measured
     * width varies, so 120 and 130 are wider than the design and 100 is not. SyncRejectedTest
     * reuses it.
     */
    static CheckOverflowConfig overflow(float measuredWidth) {
        return new CheckOverflowConfig.Builder().setPageId("home").setStringId("btn_ok")
                .setStringRealContent("Okay").setDesignWidth(100).setDesignHeight(20)
                .setMeasuredWidth(measuredWidth).setMeasuredHeight(20).build();
    }

    @Test
    public void samplingOverflowLogsAndCachedFileReachTheServerAtTheNextInit() throws Exception {
        StubServer server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        zallaNor.init(app, "demo-key", "en", true);
        TestSupport.await(() -> "Okay".equals(MemoryManager.getInstance().getString("btn_ok")));
        // Two reads of btn_ok before evaluation is enabled are expected as one row with count 2;
        // the app_title read after enableEvaluateFunction(true) is expected with count 1 and
        // isEvaluate true.
        zallaNor.getPageString("home", "btn_ok");
        zallaNor.getPageString("home", "btn_ok");
        zallaNor.enableEvaluateFunction(true);
        zallaNor.getPageString("shop", "app_title");

        zallaNor.checkStringOverflow(overflow(120));
        zallaNor.checkStringOverflow(overflow(130));
        // Of the three checks, only the two that are wider than the design width count, giving one
        // btn_ok row with overflowCount 2.
        zallaNor.checkStringOverflow(overflow(100));
        JSONArray overflowRows = zallaNorDBHelper.getInstance().getOverflowResults();
        assertEquals(1, overflowRows.length());
        assertEquals(2, overflowRows.getJSONObject(0).getInt("overflowCount"));
        String rows = zallaNorDBHelper.getInstance().getStatisticResult().toString();
        // These contains checks rely on the exact field order and the absence of spaces in the
        // serialized rows.
        assertTrue(rows, rows.contains("\"code\":\"btn_ok\",\"value\":\"Okay\",\"count\":2"));
        assertTrue(rows, rows.contains("\"code\":\"app_title\",\"value\":\"Translation Demo\",\"count\":1,\"tags\":\"\",\"language\":\"en\",\"isEvaluate\":true"));

        zallaNorLogger.error("boom", new RuntimeException("cause"));
        // The device id is registered with the server before the second init; exactly one
        // SEND_BACK request carrying that id is expected.
        server.addDeviceId(DeviceUuidFactory.id(app));
        zallaNor.init(app, "demo-key", "en", true);
        // The wait ends only when the send-back has arrived and the statistic, overflow and
        // cached-log stores are all empty, so the server's request lists are complete before they
        // are read.
        TestSupport.await(() -> server.received(API.SEND_BACK).size() == 1
                && zallaNorDBHelper.getInstance().getStatisticResult().length() == 0
                && zallaNorDBHelper.getInstance().getOverflowResults().length() == 0
                && zallaNorLogger.getInstance().getCachedLogs().length() == 0);

        assertTrue(server.received(API.UPLOADING_SAMPLING_RESULT_URL).get(0).contains("btn_ok"));
        String overflowBody = server.received(API.UPLOADING_OVERFLOW_RESULT_URL).get(0);
        assertTrue(overflowBody, overflowBody.contains("\"overflowCount\":2") && overflowBody.contains("widthPixels"));
        assertTrue(server.received(API.TRACK_EXCEPTION).get(0).contains("boom"));
        assertEquals(1, server.received(API.UPLOAD_FILE).size());
        assertTrue(server.received(API.SEND_BACK).get(0).contains(DeviceUuidFactory.id(app)));
        server.stop();
    }
}
