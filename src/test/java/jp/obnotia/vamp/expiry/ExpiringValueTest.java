package jp.obnotia.vamp.expiry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpiringValueTest {

    @Test
    public void valueIsValidUntilItsTtlPasses() throws InterruptedException {
        assertTrue(new ExpiringValue("ad", 60).isValid());
        ExpiringValue shortLived = new ExpiringValue("ad", 1);
        Thread.sleep(1001);
        assertFalse(shortLived.isValid());
    }
}
