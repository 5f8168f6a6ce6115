/*
 * Runs AIHelpRequest against a local stub server under Robolectric. setUp points every host at the
 * server, seeds version 3 of the "en" pack, and sets the app key and language. Callbacks record
 * events into one synchronized list, and await idles the paused main looper until enough events
 * arrive. The tests check that typed callbacks get mapped data on the expected threads, that raw
 * GETs return the exact body, that uploads report the server's figures, and that rejected or
 * unreachable requests reach onFailure on the main thread.
 */
package net.zallanor.base.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.base.net.callback.UploadCallback;
import net.zallanor.common.API;
import net.zallanor.common.Const;
import net.zallanor.common.zallaNorContext;
import net.zallanor.data.model.EvaluateEntity;
import net.zallanor.data.model.UploadEntity;
import net.zallanor.data.model.V2InitEntity;
import net.zallanor.utils.MD5Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AIHelpRequestTest {
    // Version 3 becomes the current "en" pack; non-ASCII text and a trailing newline check the raw GET.
    private static final String PACK = "[{\"code\":\"net_title\",\"value\":\"翻译 ünïcode\"}]\n";

    private StubServer server;
    /**
     * Written from worker and main threads alike, so every access is synchronized.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A context is set before any request runs.
        zallaNorContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        server.addVersion("en", "3", PACK);
        API.REQUEST_SCHEME = "http://";
        // The chained assignment points every host field at the stub server.
        API.HOST_URL = API.HOST_URL_CN = API.HOST_URL_GLOBAL = server.hostPort();
        Const.APP_KEY = "net-test";
        Const.TARGET_LAN = "en";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Idles the main looper until the callbacks have recorded {@code count} events (bounded). */
    private void await(int count) throws InterruptedException {
        // 200 rounds of 50 ms bound the wait at roughly ten seconds.
        for (int i = 0; i < 200; i++) {
            // Runs the callbacks posted to the main looper, which Robolectric keeps paused until
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                if (events.size() >= count) return;
            }
            Thread.sleep(50);
        }
        fail("callbacks not reached, events: " + events);
    }

    private void add(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    @Test
    public void postMapsDataToTypedCallbackThenGetReturnsRawText() throws Exception {
        JSONObject params = new JSONObject().put("code", "net_title");
        final EvaluateEntity[] entity = new EvaluateEntity[1];
        AIHelpRequest.getInstance().requestPostByJson(API.FIND_STRING_BY_CODE_URL, params, new ReqCallback<EvaluateEntity>() {
            @Override
            public void onAsyncReqSuccess(EvaluateEntity result) {
                add("async main=" + onMain());
            }

            @Override
            public void onReqSuccess(EvaluateEntity result) {
                entity[0] = result;
                add("ui main=" + onMain());
            }
        });
        await(2);
        // The async callback runs off the main thread and before the UI callback, which runs on
        // main.
        assertEquals("[async main=false, ui main=true]", events.toString());
        // The code's value came back mapped into the entity, non-ASCII text included.
        assertEquals("翻译 ünïcode", entity[0].getStringContent());

        // Init answer mapped to V2InitEntity, then its absolute file URL fetched raw.
        final V2InitEntity[] init = new V2InitEntity[1];
        JSONObject initParams = new JSONObject().put("isInternationalizing", false).put("fileVersion", "");
        AIHelpRequest.getInstance().requestPostByJson(API.INIT_URL, initParams, new ReqCallback<V2InitEntity>() {
            @Override
            public void onReqSuccess(V2InitEntity result) {
                init[0] = result;
                add("init");
            }
        });
        await(3);
        // Version 3 is the one seeded in setUp.
        assertEquals("3", init[0].getCurrentVersion());
        assertTrue(init[0].getSwitchConfig().isScreenshot());
        final String[] text = new String[1];
        // The base file path is an absolute URL, fetched with null parameters.
        AIHelpRequest.getInstance().requestGetByAsync(init[0].getBaseFilePath(), null, new ReqCallback<String>() {
            @Override
            public void onAsyncReqSuccess(String result) {
                text[0] = result;
                add("get");
            }
        });
        await(4);
        // The body arrives byte for byte, including the non-ASCII text and trailing newline.
        assertEquals(PACK, text[0]);
        // The init answer's MD5 matches the fetched text, so the text arrived unaltered.
        assertEquals(init[0].getBaseMD5(), MD5Utils.getStringMD5(text[0]));
    }

    @Test
    public void stringCallbackGetsJsonTextOfData() throws Exception {
        // Seeds the id the device-filter answer will list.
        server.addDeviceId("device-42");
        final String[] text = new String[1];
        AIHelpRequest.getInstance().requestPostByJson(API.GET_DEVICE_FILTERS, null, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                text[0] = result;
                add("ok");
            }
        });
        await(1);
        // A String callback receives the JSON text of the answer's data.
        assertEquals("device-42", new JSONObject(text[0]).getJSONArray("deviceIds").getString(0));
        // Null parameters are sent as an empty JSON object.
        assertEquals("{}", server.received(API.GET_DEVICE_FILTERS).get(0));
    }

    @Test
    public void uploadReachesUploadCallbackWithServerFigures() throws Exception {
        File file = File.createTempFile("shot", ".png");
        byte[] bytes = new byte[3000];
        // Bytes cycle through every value, and (byte) wraps them. For example, i = 200 stores -56.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(file.toPath(), bytes);
        final UploadEntity[] upload = new UploadEntity[1];
        AIHelpRequest.getInstance().requestUpLoadFile(API.UPLOAD_URL, file, new UploadCallback<UploadEntity>() {
            @Override
            public void onReqSuccess(UploadEntity result) {
                upload[0] = result;
                add("ui main=" + onMain());
            }
        });
        await(1);
        assertEquals("[ui main=true]", events.toString());
        // The size is the one the server counted: all 3000 bytes.
        assertEquals(3000, upload[0].getFileSize());
        JSONObject stored = new JSONObject(server.received(API.UPLOAD_URL).get(0));
        assertEquals(file.getName(), stored.getString("name"));
        // The URL the callback gets matches what the server stored.
        assertEquals(stored.getString("url"), upload[0].getFileUrl());
    }

    @Test
    public void rejectedAndUnreachableRequestsReachOnFailure() throws Exception {
        ReqCallback<String> cb = new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                add("success " + result);
            }

            @Override
            public boolean onFailure(int code, String msg) {
                add(code + " " + msg + " main=" + onMain());
                // Falls back to the default handling after recording the event.
                return super.onFailure(code, msg);
            }
        };
        AIHelpRequest.getInstance().requestPostByJson(API.EVALUATE_STRING_URL, new JSONObject().put("star", 5), cb);
        await(1);
        // The server rejects the missing publishVersion with 400, and its message reaches the
        // callback unchanged.
        assertEquals("400 missing field: publishVersion main=true", events.get(0));

        // With the server stopped, the next request cannot connect.
        server.stop();
        AIHelpRequest.getInstance().requestPostByJson(API.EVALUATE_ALL_STRINGS_URL, null, cb);
        await(2);
        // An unreachable server reports code -1, still on the main thread.
        assertTrue(events.get(1), events.get(1).startsWith("-1 ") && events.get(1).endsWith("main=true"));
    }
}
