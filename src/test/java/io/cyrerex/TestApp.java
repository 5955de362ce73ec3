package io.cyrerex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.cyrerex.server.ChanceServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The backend stand-in shared by the tests, and the app pointed at it. */
public final class TestApp {

    public static final ChanceServer SERVER = start();

    private TestApp() {
    }

    private static ChanceServer start() {
        try {
            ChanceServer server = new ChanceServer().start(0);
            System.setProperty("chance.api.url", server.url());
            System.setProperty("weixin.api.url", server.wxUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper, with its clock, until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
