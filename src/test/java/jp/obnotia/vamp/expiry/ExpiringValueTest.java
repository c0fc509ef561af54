/*
 * Checks that an ExpiringValue reports valid until its TTL in seconds has passed. It also checks
 * that values made and checked at once on many threads never read as invalid or throw.
 */
package jp.obnotia.vamp.expiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ExpiringValueTest {

    @Test
    public void valueIsValidUntilItsTtlPasses() throws InterruptedException {
        assertTrue(new ExpiringValue("ad", 60).isValid());
        ExpiringValue shortLived = new ExpiringValue("ad", 1);
        // 1001 ms is just past the 1-second TTL, so the value must already read as expired.
        Thread.sleep(1001);
        assertFalse(shortLived.isValid());
    }

    @Test
    public void valuesMadeAndCheckedOnManyThreadsStayValid() throws InterruptedException {
        AtomicInteger invalid = new AtomicInteger();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            Thread thread = new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    try {
                        if (!new ExpiringValue("ad", 3600).isValid()) {
                            invalid.incrementAndGet();
                        }
                    } catch (RuntimeException e) {
                        invalid.incrementAndGet();
                    }
                }
            });
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(0, invalid.get());
    }
}
