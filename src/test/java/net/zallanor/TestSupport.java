package net.zallanor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import net.zallanor.common.API;

import stubserver.StubServer;

/**
 * Starts the stub server with the SDK pointed at it, and waits for work that the SDK does on its
 * worker threads and then posts to the (paused) main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        API.REQUEST_SCHEME = "http://";
        API.HOST_URL_CN = server.hostPort();
        API.HOST_URL_GLOBAL = server.hostPort();
        return server;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Lets work in flight finish, for checks that something did not happen. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
