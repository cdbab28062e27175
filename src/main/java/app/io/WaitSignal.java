package app.io;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One-shot signal: await blocks until release is called once; after that it never blocks.
 */
public class WaitSignal {
    private final CountDownLatch latch = new CountDownLatch(1);

    public void await() throws InterruptedException {
        latch.await();
    }

    /**
     * Returns false when the time ran out before release.
     */
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return latch.await(timeout, unit);
    }

    public void release() {
        latch.countDown();
    }
}
