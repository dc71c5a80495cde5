/*
 * Robolectric tests of the capture layer, all driven through slf4j loggers, GimbalLogConfig and
 * LogCapture's own entry points. They cover the UI listener and its 300-entry history, and the
 * file writer with its flusher thread, rolling, line format and stack traces. They also cover the
 * uncaught-exception hook that chains to the earlier handler, the tag-dropping and truncation
 * rules, and the age-based cleanup of the log directory. Configuration is static, so each test
 * starts from an empty log directory and ends by switching every feature off.
 */
package com.ralrelix.logging.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.ralrelix.logging.GimbalLogConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class LogCaptureTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the directory the file writer uses: external storage plus the package name.
     */
    private final File logDir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());

    /**
     * Each test then reads only its own files; listFiles gives null when the directory does not
     * exist yet.
     */
    @Before
    public void emptyLogDir() {
        File[] files = logDir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
    }

    /**
     * All three switches are global, so leaving one on would leak into the next test.
     */
    @After
    public void stopCapture() {
        GimbalLogConfig.disableUncaughtExceptionLogging();
        GimbalLogConfig.disableFileLogging();
        LogCapture.saveForUI(false);
    }

    /** The lines of every log file, oldest file first. */
    private List<String> logLines() throws IOException {
        List<String> lines = new ArrayList<String>();
        File[] files = logDir.listFiles((dir, name) -> name.startsWith("log-"));
        Arrays.sort(files);
        for (File f : files) {
            lines.addAll(Files.readAllLines(f.toPath()));
        }
        return lines;
    }

    @Test
    public void listenerGetsHistoryThenEachNewEntryAndAtMost300AreKept() {
        Logger logger = LoggerFactory.getLogger("com.example.Feed");
        LogCapture.saveForUI(true);
        logger.warn("before {}", "listener");
        List<String> got = new ArrayList<String>();
        // substring(22) strips the fixed 22-character prefix in front of each message text.
        LogCapture.LogListener listener = (latest, recent) -> got.add((latest == null ? null : latest.getMsg().substring(22))
                + " / " + recent.get(recent.size() - 1).getMsg().substring(22) + " / " + recent.size());
        LogCapture.addListener(listener);
        for (int i = 0; i < 300; i++) {
            logger.warn("entry {}", i);
        }
        LogCapture.removeListener(listener);
        logger.warn("after {}", "removal");

        // The first call comes from addListener itself, with no latest entry and the pre-listener
        // warning last in the history.
        assertTrue(got.get(0), got.get(0).startsWith("null / before listener / "));
        assertEquals("entry 0 / entry 0 / ", got.get(1).substring(0, 20));
        // The history has reached 301 entries by now (1 before plus 300), but only 300 are kept,
        // so the oldest is dropped.
        assertEquals("entry 299 / entry 299 / 300", got.get(300));
        // That is 300 calls for the entries plus the one at registration; nothing arrives after
        // removeListener.
        assertEquals(301, got.size());
    }

    @Test
    public void fileLoggingWritesLinesAndStacksKeepsThemOverARollAndStopsOnDisable() throws Exception {
        Logger logger = LoggerFactory.getLogger("com.example.FileLog");
        GimbalLogConfig.enableFileLogging(context);
        // The flusher thread is read directly so the test can check that a second enable reuses it
        // and that disabling ends it.
        Thread flusher = LogCapture.flusher.t;
        logger.warn("first {}", 1);
        logger.error("failed", new IllegalStateException("outer", new IOException("inner")));
        // After a roll, logLines joins every file, so the earlier lines must still be found.
        LogCapture.rollFile();
        GimbalLogConfig.enableFileLogging(context);
        logger.warn("after {}", "roll");
        assertSame(flusher, LogCapture.flusher.t);
        assertTrue(flusher.isAlive() && flusher.isDaemon());
        GimbalLogConfig.disableFileLogging();
        logger.warn("after {}", "disable");
        // The timeout keeps the test from hanging if the thread never stops.
        flusher.join(5000);
        assertFalse(flusher.isAlive());

        List<String> lines = logLines();
        // The level is right-aligned (as in "   WARN" and "  ERROR"), then the logger name comes
        // padded, then a 20-character bracketed field.
        assertTrue(lines.get(0), lines.get(0).matches(".*:   WARN com\\.example\\.FileLog +\\[.{20}\\]   first 1"));
        assertTrue(lines.get(1), lines.get(1).matches(".*:  ERROR com\\.example\\.FileLog +\\[.{20}\\]   failed"));
        // A throwable goes on its own lines: toString, then indented "at" frames, then its causes.
        assertEquals("java.lang.IllegalStateException: outer", lines.get(2));
        assertTrue(lines.get(3), lines.get(3).startsWith("    at com.ralrelix.logging.util.LogCaptureTest."));
        assertTrue(lines.contains("Caused by: java.io.IOException: inner"));
        assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).endsWith("]   after roll"));
        assertFalse(String.join("\n", lines).contains("after disable"));
    }

    @Test
    public void uncaughtExceptionIsLoggedToFileThenHandedToThePreviousHandlerWhichDisablePutsBack() throws Exception {
        // The default handler is JVM-wide, so the original is restored at the end.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<String> handed = new ArrayList<String>();
        Thread.UncaughtExceptionHandler previous = (t, e) -> handed.add(t.getName() + " " + e.getMessage());
        Thread.setDefaultUncaughtExceptionHandler(previous);
        GimbalLogConfig.enableFileLogging(context);
        GimbalLogConfig.enableUncaughtExceptionLogging();
        Thread doomed = new Thread(() -> System.out.println(1 / Integer.valueOf(0)), "doomed");
        doomed.start();
        doomed.join();
        GimbalLogConfig.disableUncaughtExceptionLogging();
        Thread.UncaughtExceptionHandler restored = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(original);

        // The earlier handler gets the exception exactly once, after the library has logged it.
        assertEquals(List.of("doomed / by zero"), handed);
        assertSame(previous, restored);

        List<String> lines = logLines();
        // Uncaught errors use the logger name UNCAUGHT, and the bracketed field holds the thread
        // name padded to 20.
        assertTrue(lines.get(0), lines.get(0).matches(".*:  ERROR UNCAUGHT +\\[doomed +\\]   Thread doomed failed"));
        assertEquals("java.lang.ArithmeticException: / by zero", lines.get(1));
        assertTrue(lines.get(2), lines.get(2).startsWith("    at com.ralrelix.logging.util.LogCaptureTest."));
    }

    @Test
    public void fileLinesDropATagPrefixAndCutLongMessages() throws Exception {
        GimbalLogConfig.enableFileLogging(context);
        // A short bracketed prefix such as "[tag] " is removed from the file line.
        LogCapture.capture("INFO", "rules", "[tag] plain");
        LogCapture.capture("INFO", "rules", "[a tag far too long to be dropped] kept");
        char[] longMessage = new char[2500];
        Arrays.fill(longMessage, 'x');
        // 2500 characters are cut to the first 2000, followed by " ....".
        LogCapture.capture("INFO", "rules", new String(longMessage));
        LogCapture.capture("INFO", "rules", "no cause", new IllegalStateException());

        List<String> lines = logLines();
        assertTrue(lines.get(0), lines.get(0).endsWith("]   plain"));
        assertTrue(lines.get(1), lines.get(1).endsWith("]   [a tag far too long to be dropped] kept"));
        assertTrue(lines.get(2).endsWith("]   " + new String(longMessage, 0, 2000) + " ...."));
        assertEquals("java.lang.IllegalStateException", lines.get(4));
    }

    @Test
    public void cleanupRemovesOnlyLogFilesOlderThanFourDays() throws Exception {
        logDir.mkdirs();
        // That is 432,000,000 ms; recent is set 2 days later, so it is 3 days old.
        long fiveDaysAgo = System.currentTimeMillis() - 5L * 24 * 3600 * 1000;
        File old = new File(logDir, "log-1");
        File recent = new File(logDir, "log-2");
        File other = new File(logDir, "notes");
        for (File f : new File[] { old, recent, other }) {
            f.createNewFile();
        }
        old.setLastModified(fiveDaysAgo);
        recent.setLastModified(fiveDaysAgo + 2L * 24 * 3600 * 1000);
        other.setLastModified(fiveDaysAgo);

        // Only log- files older than four days go, so the equally old "notes" file stays.
        LogCapture.cleanupLogDir(logDir);

        assertFalse(old.exists());
        assertTrue(recent.exists() && other.exists());
    }
}
