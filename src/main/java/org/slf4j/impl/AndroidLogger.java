/*
 * Adapts the SLF4J logger interface to the Android system log, sending each enabled message both
 * to android.util.Log under a short tag and to LogCapture with the full logger name and a level
 * label. Level checks go through LogLevelConfig on every call, so a later
 * LogLevelConfig.setLogLevel also applies to loggers already created. Formatted variants expand
 * placeholders with MessageFormatter and put a bracketed thread name from a per-logger cache in
 * front. A Throwable found among the arguments has its stack trace printed and is handed to
 * LogCapture.
 */
package org.slf4j.impl;

import android.util.Log;

import com.ralrelix.logging.util.LogCapture;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.helpers.MarkerIgnoringBase;

/**
 * 
 * Logger for logging to Android logging pane.
 * 
 */
public class AndroidLogger extends MarkerIgnoringBase {

	private static final long serialVersionUID = -1227274521521287937L;
	protected String shortName;
	protected LogLevelConfig config;

	AndroidLogger(final String name) {
		this.name = name;

		// Keeps the part after the last dot: "com.example.Foo" gives x = 11 and the tag "G.Foo". A
		// name with no dot gives x = -1, so the whole name is used and "Foo" also becomes "G.Foo".
		final int x = name.lastIndexOf('.');
		if (x >= 0) {
			this.shortName = "G." + name.substring(x + 1);
		}
		else {
			this.shortName = "G." + name;
		}

		// Every logger of this class holds the instance returned by getInstance, and the level it
		// tests is a static field of LogLevelConfig that is read on each check.
		config = LogLevelConfig.getInstance();
	}

	/**
	 * Log trace.
	 */
	@Override
	public boolean isTraceEnabled() {
		return config.isTraceEnabled();
	}

	/**
	 * Log trace.
	 */
	@Override
	public void trace(final String msg) {
		if (isTraceEnabled()) {
			Log.v(shortName, thread() + msg);
			// LogCapture gets the raw message without the thread prefix, while the formatted
			// overloads pass text that already starts with it.
			LogCapture.capture("TRACE", name, msg);
		}
	}

	/**
	 * Log trace.
	 */
	@Override
	public void trace(final String format, final Object arg1) {
		if (isTraceEnabled()) {
			Log.v(shortName, format(format, arg1, null));
			// A Throwable is detected only when it is the single argument. throwable prints its
			// stack trace and returns it for capture, and returns null for anything else. Log.v
			// itself gets no Throwable here.
			LogCapture.capture("TRACE", name, format(format, arg1, null), throwable(arg1));
		}
	}

	/**
	 * Log trace.
	 */
	@Override
	public void trace(final String format, final Object arg1, final Object arg2) {
		if (isTraceEnabled()) {
			Log.v(shortName, format(format, arg1, arg2));
			// Only the second argument is checked for a Throwable, so an exception is picked up
			// only when it is passed last.
			LogCapture.capture("TRACE", name, format(format, arg1, arg2), throwable(arg2));
		}
	}

	/**
	 * Log trace.
	 */
	@Override
	public void trace(final String format, final Object[] argArray) {
		if (isTraceEnabled()) {
			Log.v(shortName, format(format, argArray));
			// lastThrowable looks at just the final array element, so {"id", ex} yields ex.
			LogCapture.capture("TRACE", name, format(format, argArray), lastThrowable(argArray));
		}
	}

	/**
	 * Log trace.
	 */
	@Override
	public void trace(final String msg, final Throwable t) {
		if (isTraceEnabled()) {
			Log.v(shortName, thread() + msg, t);
			// Called only so that t's stack trace is printed to standard error; the return value
			// is discarded.
			throwable(t);
			LogCapture.capture("TRACE", name, msg, t);
		}
	}

	/**
	 * Log debug.
	 */
	@Override
	public boolean isDebugEnabled() {
		return config.isDebugEnabled();
	}

	/**
	 * Log debug.
	 */
	@Override
	public void debug(final String msg) {
		if (isDebugEnabled()) {
			Log.d(shortName, thread() + msg);
			LogCapture.capture("DEBUG", name, msg);
		}
	}

	/**
	 * Log debug.
	 */
	@Override
	public void debug(final String format, final Object arg1) {
		if (isDebugEnabled()) {
			Log.d(shortName, format(format, arg1, null));
			LogCapture.capture("DEBUG", name, format(format, arg1, null), throwable(arg1));
		}
	}

	/**
	 * Log debug.
	 */
	@Override
	public void debug(final String format, final Object arg1, final Object arg2) {
		if (isDebugEnabled()) {
			Log.d(shortName, format(format, arg1, arg2));
			LogCapture.capture("DEBUG", name, format(format, arg1, arg2), throwable(arg2));
		}
	}

	/**
	 * Log debug.
	 */
	@Override
	public void debug(final String format, final Object[] argArray) {
		if (isDebugEnabled()) {
			Log.d(shortName, format(format, argArray));
			LogCapture.capture("DEBUG", name, format(format, argArray), lastThrowable(argArray));
		}
	}

	/**
	 * Log debug.
	 */
	@Override
	public void debug(final String msg, final Throwable t) {
		if (isDebugEnabled()) {
			Log.d(shortName, thread() + msg, t);
			throwable(t);
			LogCapture.capture("DEBUG", name, msg, t);
		}
	}

	/**
	 * Log info.
	 */
	@Override
	public boolean isInfoEnabled() {
		return config.isInfoEnabled();
	}

	/**
	 * Log info; always logged, regardless of the configured level.
	 */
	@Override
	public void info(final String msg) {
		Log.i(shortName, thread() + msg);
		LogCapture.capture("INFO", name, msg);
	}

	/**
	 * Log info.
	 */
	@Override
	public void info(final String format, final Object arg) {
		// Unlike info(String), this overload and the remaining info overloads honour
		// isInfoEnabled.
		if (isInfoEnabled()) {
			Log.i(shortName, format(format, arg, null));
			LogCapture.capture("INFO", name, format(format, arg, null), throwable(arg));
		}
	}

	/**
	 * Log info.
	 */
	@Override
	public void info(final String format, final Object arg1, final Object arg2) {
		if (isInfoEnabled()) {
			Log.i(shortName, format(format, arg1, arg2));
			LogCapture.capture("INFO", name, format(format, arg1, arg2), throwable(arg2));
		}
	}

	/**
	 * Log info.
	 */
	@Override
	public void info(final String format, final Object[] argArray) {
		if (isInfoEnabled()) {
			Log.i(shortName, format(format, argArray));
			LogCapture.capture("INFO", name, format(format, argArray), lastThrowable(argArray));
		}
	}

	/**
	 * Log info.
	 */
	@Override
	public void info(final String msg, final Throwable t) {
		if (isInfoEnabled()) {
			Log.i(shortName, thread() + msg, t);
			throwable(t);
			LogCapture.capture("INFO", name, msg, t);
		}
	}

	/**
	 * Log warn.
	 */
	@Override
	public boolean isWarnEnabled() {
		return config.isWarnEnabled();
	}

	/**
	 * Log warn.
	 */
	@Override
	public void warn(final String msg) {
		if (isWarnEnabled()) {
			Log.w(shortName, thread() + msg);
			LogCapture.capture("WARN", name, msg);
		}
	}

	/**
	 * Log warn.
	 */
	@Override
	public void warn(final String format, final Object arg) {
		if (isWarnEnabled()) {
			Log.w(shortName, format(format, arg, null));
			LogCapture.capture("WARN", name, format(format, arg, null), throwable(arg));
		}
	}

	/**
	 * Log warn.
	 */
	@Override
	public void warn(final String format, final Object arg1, final Object arg2) {
		if (isWarnEnabled()) {
			Log.w(shortName, format(format, arg1, arg2));
			LogCapture.capture("WARN", name, format(format, arg1, arg2), throwable(arg2));
		}
	}

	/**
	 * Log warn.
	 */
	@Override
	public void warn(final String format, final Object[] argArray) {
		if (isWarnEnabled()) {
			Log.w(shortName, format(format, argArray));
			LogCapture.capture("WARN", name, format(format, argArray), lastThrowable(argArray));
		}
	}

	/**
	 * Log warn.
	 */
	@Override
	public void warn(final String msg, final Throwable t) {
		if (isWarnEnabled()) {
			Log.w(shortName, thread() + msg, t);
			throwable(t);
			LogCapture.capture("WARN", name, msg, t);
		}
	}

	/**
	 * Log error.
	 */
	@Override
	public boolean isErrorEnabled() {
		return config.isErrorEnabled();
	}

	/**
	 * Log error.
	 */
	@Override
	public void error(final String msg) {
		if (isErrorEnabled()) {
			Log.e(shortName, thread() + msg);
			LogCapture.capture("ERROR", name, msg);
		}
	}

	/**
	 * Log error.
	 */
	@Override
	public void error(final String format, final Object arg) {
		if (isErrorEnabled()) {
			Log.e(shortName, format(format, arg, null));
			LogCapture.capture("ERROR", name, format(format, arg, null), throwable(arg));
		}
	}

	/**
	 * Log error.
	 */
	@Override
	public void error(final String format, final Object arg1, final Object arg2) {
		if (isErrorEnabled()) {
			Log.e(shortName, format(format, arg1, arg2));
			LogCapture.capture("ERROR", name, format(format, arg1, arg2), throwable(arg2));
		}
	}

	/**
	 * Log error.
	 */
	@Override
	public void error(final String format, final Object[] argArray) {
		if (isErrorEnabled()) {
			Log.e(shortName, format(format, argArray));
			LogCapture.capture("ERROR", name, format(format, argArray), lastThrowable(argArray));
		}
	}

	/**
	 * Log error.
	 */
	@Override
	public void error(final String msg, final Throwable t) {
		if (isErrorEnabled()) {
			Log.e(shortName, thread() + msg, t);
			throwable(t);
			LogCapture.capture("ERROR", name, msg, t);
		}
	}

	/**
	 * Formatter
	 */
	private String format(final String format, final Object arg1, final Object arg2) {
		// Both Log and LogCapture get the prefixed text. Format "id={}" with 7 on thread "main"
		// gives "[main" followed by 15 spaces and then "] id=7".
		return thread() + MessageFormatter.format(format, arg1, arg2);
	}

	/**
	 * Formatter
	 */
	private String format(final String format, final Object[] args) {
		return thread() + MessageFormatter.arrayFormat(format, args);
	}

	/**
	 * Returns the last element when it is a Throwable, otherwise null. A null or empty array also
	 * yields null, so callers need no checks of their own.
	 */
	private Throwable lastThrowable(final Object[] argArray) {
		if (argArray == null) {
			return null;
		}

		if (argArray.length < 1) {
			return null;
		}

		final Object last = argArray[argArray.length - 1];
		return throwable(last);
	}

	/**
	 * Returns arg cast to Throwable, or null for a non-Throwable value or for null, because
	 * instanceof is false for null. Each Throwable found here has its stack trace printed to
	 * standard error as a side effect.
	 */
	private Throwable throwable(final Object arg) {
		if (!(arg instanceof Throwable)) {
			return null;
		}

		final Throwable t = (Throwable) arg;
		t.printStackTrace();
		return t;
	}

	/**
	 * Cache of padded thread name prefixes, cleared at most once an hour.
	 */
	Map<String, String> threadStrings = new HashMap<String, String>();
	/**
	 * Time of the last cache clear in milliseconds. Its initial 0 makes the first cache miss clear
	 * the empty map and record the current time.
	 */
	long lastClear;

	/**
	 * Returns the current thread name, padded/truncated and bracketed, as a log prefix.
	 */
	private synchronized String thread() {
		// The method is synchronized on this logger, so the map and lastClear are guarded per
		// instance and each logger keeps its own cache.
		final String name = Thread.currentThread().getName();
		String display = threadStrings.get(name);
		if (display == null) {
			// Clearing is checked only on a cache miss, once the last clear is more than 3,600,000
			// ms (one hour) old. All entries are dropped, and live threads are added again on
			// their next miss.
			if (lastClear < System.currentTimeMillis() - (60 * 60 * 1000)) {
				threadStrings.clear();
				lastClear = System.currentTimeMillis();
			}

			// Pads with spaces and cuts to 20 characters, so the bracket holds at most the first
			// 19 characters of the name. With "] " added the prefix is 22 characters long; "main"
			// gives "[main", 15 spaces and "] ".
			display = "[" + name + "                                                  ";
			display = display.substring(0, 20);
			display = display + "] ";
			threadStrings.put(name, display);
		}

		return display;
	}
}
