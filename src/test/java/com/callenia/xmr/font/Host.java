package com.callenia.xmr.font;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part for runs and tests: the stand-in server as this JVM's HTTP proxy, and a main
 * looper that is run until the app has done what it waits for.
 */
public final class Host {
    private static StandInServer server;

    private Host() {
    }

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(Paths.get("stubs/server/data/standin.tsv"));
            server.start();
        }
        server.useAsProxy();
        return server;
    }

    /** Runs the main looper until the condition holds (the app's work ends on other threads too). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting");
    }
}
