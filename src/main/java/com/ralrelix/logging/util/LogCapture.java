/*
 * Keeps a rolling list of recent log entries for registered listeners and, when file saving is on,
 * appends formatted lines to a file in a directory on external storage. capture builds a LogEntry,
 * writes it through logLine and saveLine to the shared static stream out, then saveEntry adds it
 * to the recent list and passes it to listeners. saveToFile opens or closes that stream and starts
 * or stops a daemon Flusher thread. Opening, closing, writing and flushing the stream all
 * synchronize on the shared lock object, and open's notifyAll wakes a Flusher that is waiting for
 * a stream; setAppContext should come before enabling so the directory takes the package name.
 */
package com.ralrelix.logging.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogCapture {

    private static final String LOG_TAG = "Log Capture";
    /**
     * rotateLogFile starts a new file once the current one was opened more than 6 hours ago, which
     * is 6 * 3600 * 1000 = 21,600,000 ms.
     */
    private static final int HOURS_IN_SINGLE_LOG_FILE = 6;
    /**
     * cleanupLogDir deletes log files last modified more than 4 days ago: 4 * 24 * 3600 * 1000 =
     * 345,600,000 ms, which still fits in an int.
     */
    private static final int DAYS_OF_LOGS_TO_KEEP = 4;
    static Context appContext;
    /**
     * Null whenever file saving is off or the last open failed; capture then keeps entries only if
     * saveForUI is set.
     */
    static OutputStream out;
    static Object lock = new Object();
    /**
     * Set by saveToFile(true) before open, so saveLine has the separator bytes by the time a
     * stream exists.
     */
    static byte[] eol;
    static Flusher flusher;
    /**
     * Time in ms of the last successful open; it starts at 0, so a stream opened some other way
     * would be rotated on the first write.
     */
    static long lastFileCreation;
    /**
     * When true, capture records entries in the recent list even with no file open.
     */
    static boolean saveForUI;

    static public void saveForUI(boolean enable) {
        saveForUI = enable;
    }

    static public void setAppContext(Context context) {
        appContext = context;
    }

    static public synchronized void saveToFile(boolean enable) {
        try {
            // Any open file is closed first, so enabling again reopens the current minute's file.
            close();
            if (enable) {
                // getBytes("UTF8") declares UnsupportedEncodingException, which the outer catch
                // would log.
                eol = System.getProperty("line.separator").getBytes("UTF8");
                open();
                // An existing Flusher is kept when enabling again, so at most one such thread is
                // started from here.
                if (flusher == null) {
                    flusher = new Flusher();
                    flusher.start();
                }
            } else {
                if (flusher != null) {
                    // stop interrupts the thread, which leaves the run loop through
                    // InterruptedException.
                    flusher.stop();
                    flusher = null;
                }
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Log saving setup failed", e);
        }
    }

    /**
     * Holds the class monitor and then lock, and does nothing unless a file is open, so it never
     * turns file saving on; a roll within the same minute reopens and appends to the same file.
     */
    static public synchronized void rollFile() {
        synchronized (lock) {
            if (out != null) {
                close();
                open();
            }
        }
    }

    public static void capture(String level, String logger, String msg) {
        // Errors from loggers whose name contains "denali" are dropped before an entry is built,
        // so they reach neither the file nor the recent list; the four-argument overload has no
        // such check.
        if (level.equals("ERROR") && logger.contains("denali")) {
            return;
        }
        capture(level, logger, msg, null);
    }

    public static synchronized void capture(String level, String logger, String msg, Throwable e) {
        // With neither the file nor UI capture active, no entry is built at all.
        if (out == null && !saveForUI) {
            return;
        }
        LogEntry entry = new LogEntry();
        entry.setTime(System.currentTimeMillis());
        entry.setLevel(level);
        entry.setLogger(logger);
        entry.setThread(Thread.currentThread().getName());
        entry.setMsg(limit(msg));

        if (e != null) {
            entry.setException(e.getClass().getName());
            entry.setError(e.getMessage());
            stack(entry, e);
        }

        if (out != null) {
            // Rotation is checked before the write, so the line lands in the new file once the old
            // one is over 6 hours old.
            rotateLogFile();
            try {
                logLine(entry);
                if (e != null) {
                    flush();
                }
            }
            catch (Exception ex) {
                Log.e(LOG_TAG, "Log write failed - re-opening", ex);
                // The entry that failed is not written again, but it still reaches the recent list
                // below.
                reopen();
            }
        }
        saveEntry(entry);
    }

    /**
     * Builds lines in the same shape as a printed stack trace: "Class: message", then one "    at
     * class.method(File:line)" per frame, repeated with "Caused by: " for each cause until
     * getCause returns null.
     */
    protected static void stack(LogEntry entry, Throwable e) {
        try {
            List<String> stack = new ArrayList<String>();
            boolean first = true;
            while (e != null) {
                String msg = e.getMessage();
                msg = e.getClass().getName() + (msg == null ? "" : ": " + msg);
                if (first) {
                    stack.add(msg);
                } else {
                    stack.add("Caused by: " + msg);
                }
                first = false;
                StackTraceElement[] ste = e.getStackTrace();
                if (ste != null) {
                    for (StackTraceElement frame : ste) {
                        String line = "    at " + frame.getClassName() + "." + frame.getMethodName()
                                + "(" + frame.getFileName() + ":" + frame.getLineNumber() + ")";
                        stack.add(line);
                    }
                }
                e = e.getCause();
            }
            entry.setStack(stack.toArray(new String[0]));
        }
        catch (Exception ex) {
            // On any failure the entry keeps a null stack, so logLine writes only the main line.
            Log.w(LOG_TAG, "Unable to capture stack");
        }
    }

    private static void logLine(LogEntry entry) throws IOException {
        // Entries from "denali" loggers without a stack are kept out of the file but still reach
        // the recent list.
        if (entry.getLogger() != null && entry.getLogger().contains("denali") && entry.getStack() == null) {
            return;
        }
        String msg = entry.getMsg();
        // Strips a short bracketed prefix: for "[abc] hello", end is 4, which is within 1 to 29,
        // so msg becomes "hello".
        if (msg != null && msg.startsWith("[")) {
            int end = msg.indexOf("] ");
            if (end > 0 && end < 30) {
                msg = msg.substring(end + 2);
            }
        }
        // Level right-aligned in 5 columns, shortened logger left-aligned in 35, thread padded to
        // 20 inside brackets.
        String line = String.format("%s:  %5s %-35s [%-20s]   %s",
                new Date(entry.getTime()).toString(), entry.getLevel(),
                shortName(entry.getLogger()), entry.getThread(), limit(msg));
        saveLine(line);
        if (entry.getStack() != null) {
            for (String s : entry.getStack()) {
                saveLine(s);
            }
        }
    }

    /**
     * Walks back over dots until the suffix is at least 20 chars long. For example,
     * "com.ralrelix.logging.util.LogCapture" gives "logging.util.LogCapture". If no dot gives a long
     * enough suffix, the full name is returned.
     */
    protected static String shortName(String name) {
        if (name == null) {
            return null;
        }
        int pos = name.lastIndexOf(".");
        if (pos < 0) {
            return name;
        }
        // The difference counts the dot, so the loop ends once the text after pos is 19 or more
        // characters.
        while (name.length() - pos < 20) {
            pos = name.lastIndexOf(".", pos - 1);
            if (pos < 0) {
                return name;
            }
        }
        return name.substring(pos + 1);
    }

    /**
     * Every line is flushed right after it is written, so the buffered stream holds at most part
     * of one line between calls.
     */
    protected static void saveLine(String line) throws IOException {
        if (out == null) {
            return;
        }
        if (line == null)
            return;
        synchronized (lock) {
            try {
                byte[] b = line.getBytes("UTF8");
                out.write(b);
                out.write(eol);
                out.flush();
            }
            catch (UnsupportedEncodingException ex) {
                // ignore - won't get this
            }
        }
    }

    /**
     * Strings of 2000 or more characters keep their first 2000 plus " ....", so a 2500-character
     * message becomes 2005 characters.
     */
    protected static String limit(String s) {
        if (s == null) {
            return s;
        }
        if (s.length() < 2000) {
            return s;
        }
        return s.substring(0, 2000) + " ....";
    }

    private static void open() {
        File dir = getLogDir();
        if (dir != null) {
            // Old files are removed before the new file is opened, so each open or rotation also
            // prunes the directory.
            cleanupLogDir(dir);
            File logFile = getLogFile(dir);
            Log.i(LOG_TAG, "Saving logs to: " + logFile.getAbsolutePath());
            synchronized (lock) {
                try {
                    // Opened in append mode, so reopening within the same minute keeps the file's
                    // earlier lines.
                    out = new BufferedOutputStream(new FileOutputStream(logFile, true));
                    lastFileCreation = System.currentTimeMillis();
                    // Wakes a Flusher blocked in lock.wait() because no stream existed yet.
                    lock.notifyAll();
                    Log.i(LOG_TAG, "Writing logs to file: " + logFile.getAbsolutePath());
                } catch (IOException ex) {
                    Log.e(LOG_TAG, "Failed to setup log file: " + logFile.getAbsolutePath(), ex);
                }
            }
        } else {
            Log.w(LOG_TAG, "Unable to get log file directory");
        }
    }

    private static void close() {
        synchronized (lock) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "failed to close log file", e);
                } finally {
                    // out is cleared even when close throws, so the next open starts from a null
                    // stream.
                    out = null;
                }
            }
        }
    }

    private static void reopen() {
        close();
        open();
    }

    protected static void rotateLogFile() {
        // For example, a file opened at time T is replaced by the first capture after T +
        // 21,600,000 ms.
        if (lastFileCreation < System.currentTimeMillis() - (HOURS_IN_SINGLE_LOG_FILE * 3600 * 1000)) {
            reopen();
        }
    }

    protected static void flush() {
        synchronized (lock) {
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException ex) {
                    Log.e(LOG_TAG, "failed to flush log file", ex);
                }
            }
        }
    }

    protected static void cleanupLogDir(File dir) {
        if (dir == null) {
            Log.w(LOG_TAG, "No directory found to cleanup");
            return;
        }
        try {
            File[] files = dir.listFiles();
            for (File f : files) {
                // Only visible regular files whose name starts with the base name "log" are
                // candidates for deletion.
                if (!f.isHidden() && !f.isDirectory()
                        && f.getName().startsWith(baseLogFileName())
                        && f.lastModified() < System.currentTimeMillis() - DAYS_OF_LOGS_TO_KEEP * 24 * 3600 * 1000) {
                    f.delete();
                    Log.i(LOG_TAG, "Removed old log file: " + f.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to cleanup log dir", e);
        }
    }

    protected static File getLogFile(File dir) {
        // Files are named "log-<minutes since epoch>". Two opens in the same minute use the same
        // name, and open() appends, so what the file already holds stays.
        long minutes = System.currentTimeMillis() / 1000 / 60;
        File f = new File(dir, baseLogFileName() + "-" + minutes);
        Log.i(LOG_TAG, "Capturing logs to: " + f.getAbsolutePath() + "...");
        return f;
    }

    protected static File getLogDir() {
        String mediaStatus = Environment.getExternalStorageState();
        Log.i(LOG_TAG, "MediaState: " + mediaStatus);
        File f = Environment.getExternalStorageDirectory();
        if (f == null) {
            Log.w(LOG_TAG, "No storage card to log to");
            return null;
        }
        f = new File(f, logDirName());
        f.mkdirs();
        if (!f.exists()) {
            Log.w(LOG_TAG, "Can't create logging directory: " + f.getAbsolutePath());
            return null;
        }
        // The probe name ends in the current milliseconds modulo 1000, giving "test-0" to
        // "test-999".
        File test = new File(f, "test-" + System.currentTimeMillis() % 1000);
        try {
            // A missing file reports it cannot write, so the probe is normally created and
            // deleted; failing to create it makes the whole directory unusable.
            if (!test.exists() && !test.canWrite()) {
                test.createNewFile();
                if (!test.canWrite()) {
                    Log.w(LOG_TAG, "Can't write logs to file: " + test);
                }
                test.delete();
            }
        } catch (IOException ex) {
            Log.w(LOG_TAG, "Can't write logs to: " + f.getAbsolutePath());
            return null;
        }
        // A directory that fails this check is only warned about and still returned.
        if (!f.canWrite()) {
            Log.w(LOG_TAG, "Can't write logs to: " + f.getAbsolutePath());
        }
        return f;
    }

    protected static String logDirName() {
        // Without a context the directory is "gimbal-logs"; otherwise it is named after the
        // package.
        if (appContext == null) {
            return "gimbal-logs";
        }
        return appContext.getPackageName();
    }

    static protected String baseLogFileName() {
        return "log";
    }

    /**
     * Gives each LogEntry a sequential id, advanced in the constructor, which capture calls while
     * holding the class monitor.
     */
    static long nextId = 0;

    public static class LogEntry {
        public long id;
        long time;
        String logger;
        String level;
        String thread;
        String msg;
        String exception;
        String error;
        String[] stack;
        public LogEntry() {
            id = nextId++;
        }
        public long getTime() {
            return time;
        }
        public void setTime(long time) {
            this.time = time;
        }
        public String getLogger() {
            return logger;
        }
        public void setLogger(String logger) {
            this.logger = logger;
        }
        public String getLevel() {
            return level;
        }
        public void setLevel(String level) {
            this.level = level;
        }
        public String getThread() {
            return thread;
        }
        public void setThread(String thread) {
            this.thread = thread;
        }
        public String getMsg() {
            return msg;
        }
        public void setMsg(String msg) {
            this.msg = msg;
        }
        public String getException() {
            return exception;
        }
        public void setException(String exception) {
            this.exception = exception;
        }
        public String getError() {
            return error;
        }
        public void setError(String error) {
            this.error = error;
        }
        public String[] getStack() {
            return stack;
        }
        public void setStack(String[] stack) {
            this.stack = stack;
        }
    }

    /**
     * run holds lock while it loops, but each wait releases it; with a stream it flushes and then
     * waits up to 60 s or until notified, and without one it waits until open notifies.
     */
    protected static class Flusher implements Runnable {
        Thread t;

        public void run() {
            try {
                synchronized (lock) {
                    while (true) {
                        if (LogCapture.out != null) {
                            flush();
                            lock.wait(60000);
                        } else {
                            lock.wait();
                        }
                    }
                }
            }
            catch (InterruptedException ex) {
                return;
            }
        }

        public void start() {
            // Runs the instance held in LogCapture.flusher, which saveToFile assigns before
            // calling start.
            t = new Thread(LogCapture.flusher);
            // A daemon thread does not keep the process alive on its own.
            t.setDaemon(true);
            t.start();
        }

        public void stop() {
            if (t != null) {
                t.interrupt();
            }
        }
    }

    /**
     * latest is null on the call made at registration; recent is a copy of the list at that
     * moment.
     */
    public interface LogListener {
        public void log(LogEntry latest, List<LogEntry> recent);
    }

    static List<LogEntry> recent = new ArrayList<LogEntry>();
    static int maxRecent = 300;
    static List<LogListener> listeners = new ArrayList<LogListener>();

    static void saveEntry(LogEntry entry) {
        recent.add(entry);
        // Trims the oldest entries from the front so no more than maxRecent, 300, are kept.
        while (recent.size() > maxRecent) {
            recent.remove(0);
        }
        notifyListeners(entry);
    }

    public static void notifyListeners(LogEntry latest) {
        if (listeners.size() > 0) {
            // Listeners get a snapshot, so entries added later do not change the list they were
            // handed.
            List<LogEntry> copy = new ArrayList<LogEntry>(recent);
            for (LogListener ll : listeners) {
                try {
                    ll.log(latest, copy);
                }
                catch (Exception ex) {
                    // A failing listener is logged and the rest are still called.
                    Log.w(LOG_TAG, "Listener failed", ex);
                }
            }
        }
    }

    public static synchronized void addListener(LogListener ll) {
        listeners.add(ll);
        // A new listener gets the current backlog at once, with null as the latest entry.
        ll.log(null, new ArrayList<LogEntry>(recent));
    }

    public static synchronized void removeListener(LogListener ll) {
        listeners.remove(ll);
    }
}
