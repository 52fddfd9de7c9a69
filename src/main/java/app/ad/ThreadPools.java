/*
 * Holds one shared cached thread pool for SDK background work; it adds threads on demand and
 * reuses idle ones.
 */
package app.ad;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads.
 */
public final class ThreadPools {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPools() {
    }
}
