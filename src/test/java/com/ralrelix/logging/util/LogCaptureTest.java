package com.ralrelix.logging.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class LogCaptureTest {

    @After
    public void stopCapture() {
        LogCapture.saveForUI(false);
    }

    @Test
    public void listenerGetsHistoryThenEachNewEntryAndAtMost300AreKept() {
        Logger logger = LoggerFactory.getLogger("com.example.Feed");
        LogCapture.saveForUI(true);
        logger.warn("before {}", "listener");
        List<String> got = new ArrayList<String>();
        LogCapture.LogListener listener = (latest, recent) -> got.add((latest == null ? null : latest.getMsg().substring(22))
                + " / " + recent.get(recent.size() - 1).getMsg().substring(22) + " / " + recent.size());
        LogCapture.addListener(listener);
        for (int i = 0; i < 300; i++) {
            logger.warn("entry {}", i);
        }
        LogCapture.removeListener(listener);
        logger.warn("after {}", "removal");

        assertTrue(got.get(0), got.get(0).startsWith("null / before listener / "));
        assertEquals("entry 0 / entry 0 / ", got.get(1).substring(0, 20));
        assertEquals("entry 299 / entry 299 / 300", got.get(300));
        assertEquals(301, got.size());
    }
}
