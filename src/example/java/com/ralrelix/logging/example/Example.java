/*
 * Runs the library the way an app would, with Robolectric standing in for Android. It sets the
 * level to DEBUG and turns on file logging and uncaught-exception logging. It then asks for UI
 * capture, registers a listener and logs four messages through slf4j. Finally it prints three
 * views of those messages: what the listener received, what the shadowed logcat recorded and the
 * lines in the log files.
 */
package com.ralrelix.logging.example;

import android.content.Context;
import android.os.Environment;

import com.ralrelix.logging.GimbalLogConfig;
import com.ralrelix.logging.GimbalLogLevel;
import com.ralrelix.logging.util.LogCapture;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What an app does with the library, with Robolectric as the Android host. Run it with
 * mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // DEBUG lets the debug call below through; trace calls would still be dropped.
        GimbalLogConfig.setLogLevel(GimbalLogLevel.DEBUG);
        GimbalLogConfig.enableFileLogging(context);
        GimbalLogConfig.enableUncaughtExceptionLogging();

        System.out.println("--- what the listener got");
        LogCapture.saveForUI(true);
        // On registration the listener is called once with latest null and the kept history. After
        // that it is called with each new entry.
        LogCapture.addListener((latest, recent) -> System.out.println(latest == null
                ? "history: " + recent.size() + " entries"
                : latest.getLevel() + " " + latest.getLogger() + ": " + latest.getMsg()));

        Logger log = LoggerFactory.getLogger("com.example.app.MainActivity");
        log.debug("Starting with {} saved items", 3);
        log.info("User {} opened {}", "ann", "settings");
        log.warn("Cache at {}% of {} MB", 90, 64);
        log.error("Sync failed", new IOException("network down"));
        // File logging is switched off before the files are read.
        GimbalLogConfig.disableFileLogging();

        System.out.println("--- logcat");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Android priorities run from VERBOSE = 2 to ASSERT = 7, so type - 2 indexes this
            // string; for example WARN (5) gives index 3, which is 'W'.
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }

        System.out.println("--- log file");
        File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        // Only files named with the log- prefix are read. File sorts by path, so they print in
        // name order.
        File[] files = dir.listFiles((d, name) -> name.startsWith("log-"));
        Arrays.sort(files);
        for (File file : files) {
            System.out.println(file + ":");
            Files.readAllLines(file.toPath()).forEach(System.out::println);
        }
    }
}
