/*
 * Holds one shared pool with no core threads, an unbounded maximum and a 60-second idle timeout.
 * Its SynchronousQueue hands each task straight to a free or newly created thread. createExecutor
 * must run before either submit method is called.
 */
package app.files2;

import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    private static ThreadPoolExecutor executor;

    private static Thread newThread(Runnable r) {
        Thread t = new Thread(r, "BoxThreadPool");
        // Non-daemon threads keep the JVM alive while tasks are still running.
        t.setDaemon(false);
        return t;
    }

    public static void createExecutor() {
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                (Runnable r) -> newThread(r)
        );
    }

    public static Future<?> submit(String name, Runnable task) {
        return submit(name, task, false);
    }

    public static Future<?> submit(String name, Runnable task, boolean isLong) {
        return executor.submit(task);
    }
}
