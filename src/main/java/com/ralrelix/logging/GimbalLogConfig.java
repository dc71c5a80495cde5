package com.ralrelix.logging;

import android.content.Context;
import android.util.Log;

import com.ralrelix.logging.util.LogCapture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.LogLevel;
import org.slf4j.impl.LogLevelConfig;

public class GimbalLogConfig {

    private static final Logger uncaught = LoggerFactory.getLogger("UNCAUGHT");
    public static Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private static Thread.UncaughtExceptionHandler previousUncaughtExceptionHandler;
    public static Thread shutdownHook;
    
    /**
     * Sets the log level for the console output.
     * 
     * @param logLevel
     */
    public static void setLogLevel(GimbalLogLevel logLevel) {
        // A null level throws NullPointerException from the enum switch in mapLogLevel.
        LogLevelConfig.setLogLevel(mapLogLevel(logLevel));
    }
    
    /**
     * Begins the file log capture.  This will flush logs to files on the External Storage.
     * 
     * @param context The application context
     */
    public static void enableFileLogging(Context context) {
        // The context must be set before the file is opened, because the log directory is named
        // after its package.
        LogCapture.setAppContext(context);
        // The hook is registered before capture starts, so a file opened here is rolled at JVM
        // shutdown.
        setupShutdownHook();
        LogCapture.saveToFile(true);
    }

    /**
     * Disables the file logging capture.
     */
    public static void disableFileLogging() {
        removeShutdownHook();
        LogCapture.saveToFile(false);
    }

    /**
     * Enables the uncaught exception logging feature.  This will replace the thread 
     * default handler in order to log each uncaught exception.
     */
    public static void enableUncaughtExceptionLogging() {
        // handle uncaught exceptions and log them
        if (uncaughtExceptionHandler == null) {

            previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    uncaught.error("Thread " + t.getName() + " failed", e);
                    // Rolling closes the stream, so the error just logged reaches disk before the
                    // previous handler, which on Android ends the process, and the rethrow.
                    LogCapture.rollFile();
                    if (previousUncaughtExceptionHandler != null) {
                        previousUncaughtExceptionHandler.uncaughtException(t, e);
                    }
                    throw new RuntimeException("Thread " + t.getName() + " failed", e);
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        }
    }

    /**
     * Disables the uncaught exception logging feature.
     */
    public static void disableUncaughtExceptionLogging() {
        // The default handler from before enabling is put back; without enabling, nothing changes.
        if (uncaughtExceptionHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousUncaughtExceptionHandler);
        }
        uncaughtExceptionHandler = null;
    }

    private static void setupShutdownHook() {
        if (shutdownHook == null) {
            shutdownHook = new Thread() {
                public void run() {
                    Log.i("SHUTDOWN", "--- Shutdown Hook for LogCapture");
                    LogCapture.rollFile();
                }
            };
            // The guard keeps repeated enable calls from registering more than one hook.
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }
    }

    private static void removeShutdownHook() {
        if (shutdownHook != null) {
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
            shutdownHook = null;
        }
    }

    private static LogLevel mapLogLevel(GimbalLogLevel logLevel) {
        switch (logLevel) {
            case TRACE: return LogLevel.TRACE;
            case DEBUG: return LogLevel.DEBUG;
            case INFO: return LogLevel.INFO;
            case WARN: return LogLevel.WARN;
            case ERROR: return LogLevel.ERROR;
            // Any level not listed above falls back to WARN.
            default: return LogLevel.WARN;
        }
    }
    
}
