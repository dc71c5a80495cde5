/*
 * Prints SLF4J log calls to standard output as lines carrying a timestamp, the level, the full
 * logger name and a padded thread name; StaticLoggerBinder uses it when the Android factory cannot
 * be set up. Levels are fixed in code rather than read from LogLevelConfig: trace and debug calls
 * print nothing, while info, warn and error print unconditionally. Formatted variants expand
 * placeholders with MessageFormatter before printLog adds the prefix. A stack trace is printed
 * only for a Throwable passed as its own parameter, not for one among the format arguments.
 */
package org.slf4j.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.helpers.MarkerIgnoringBase;

/**
 * 
 * Logger for logging to the console.
 * 
 */
public class ConsoleLogger extends MarkerIgnoringBase {

	private static final long serialVersionUID = -1227274521521287937L;
	protected String shortName;

	ConsoleLogger(final String name) {
		this.name = name;

		final int x = name.lastIndexOf('.');
		// Uses the same tag rule as the Android logger but with the prefix "Q.", so
		// "com.example.Foo" becomes "Q.Foo". The printLog calls pass the full name instead.
		if (x >= 0) {
			this.shortName = "Q." + name.substring(x + 1);
		}
		else {
			this.shortName = "Q." + name;
		}
	}

	/**
	 * Log trace.
	 */
	@Override
	public boolean isTraceEnabled() {
		return false;
	}

	/**
	 * Log trace.
	 */
	@Override
	public void trace(final String msg) {
	}

	/**
	 * Log trace.
	 */
	@Override
	public void trace(final String format, final Object arg1) {
	}

	/**
	 * Log trace.
	 */
	@Override
	public void trace(final String format, final Object arg1, final Object arg2) {
	}

	/**
	 * Log trace.
	 */
	@Override
	public void trace(final String format, final Object[] argArray) {
	}

	/**
	 * Log trace.
	 */
	@Override
	public void trace(final String msg, final Throwable t) {
	}

	/**
	 * Log debug.
	 */
	@Override
	public boolean isDebugEnabled() {
		return false;
	}

	/**
	 * Log debug.
	 */
	@Override
	public void debug(final String msg) {
		// isDebugEnabled always returns false here, so this call prints nothing, and the other
		// debug overloads have empty bodies.
		if (isDebugEnabled()) {
			printLog("DEBUG", name, msg);
		}
	}

	/**
	 * Log debug.
	 */
	@Override
	public void debug(final String format, final Object arg1) {
	}

	/**
	 * Log debug.
	 */
	@Override
	public void debug(final String format, final Object arg1, final Object arg2) {
	}

	/**
	 * Log debug.
	 */
	@Override
	public void debug(final String format, final Object[] argArray) {
	}

	/**
	 * Log debug.
	 */
	@Override
	public void debug(final String msg, final Throwable t) {
	}

	/**
	 * Log info.
	 */
	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	/**
	 * Log info.
	 */
	@Override
	public void info(final String msg) {
		printLog("INFO", name, msg);
	}

	/**
	 * Log info.
	 */
	@Override
	public void info(final String format, final Object arg) {
		printLog("INFO", name, format(format, arg, null));
	}

	/**
	 * Log info.
	 */
	@Override
	public void info(final String format, final Object arg1, final Object arg2) {
		printLog("INFO", name, format(format, arg1, arg2));
	}

	/**
	 * Log info.
	 */
	@Override
	public void info(final String format, final Object[] argArray) {
		printLog("INFO", name, format(format, argArray));
	}

	/**
	 * Log info.
	 */
	@Override
	public void info(final String msg, final Throwable t) {
		printLog("INFO", name, msg, t);
	}

	/**
	 * Log warn.
	 */
	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	/**
	 * Log warn.
	 */
	@Override
	public void warn(final String msg) {
		printLog("WARN", name, msg);
	}

	/**
	 * Log warn.
	 */
	@Override
	public void warn(final String format, final Object arg) {
		printLog("WARN", name, format(format, arg, null));
	}

	/**
	 * Log warn.
	 */
	@Override
	public void warn(final String format, final Object arg1, final Object arg2) {
		printLog("WARN", name, format(format, arg1, arg2));
	}

	/**
	 * Log warn.
	 */
	@Override
	public void warn(final String format, final Object[] argArray) {
		printLog("WARN", name, format(format, argArray));
	}

	/**
	 * Log warn.
	 */
	@Override
	public void warn(final String msg, final Throwable t) {
		printLog("WARN", name, msg, t);
	}

	/**
	 * Log error.
	 */
	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	/**
	 * Log error.
	 */
	@Override
	public void error(final String msg) {
		printLog("ERROR", name, msg);
	}

	/**
	 * Log error.
	 */
	@Override
	public void error(final String format, final Object arg) {
		printLog("ERROR", name, format(format, arg, null));
	}

	/**
	 * Log error.
	 */
	@Override
	public void error(final String format, final Object arg1, final Object arg2) {
		printLog("ERROR", name, format(format, arg1, arg2));
	}

	/**
	 * Log error.
	 */
	@Override
	public void error(final String format, final Object[] argArray) {
		printLog("ERROR", name, format(format, argArray));
	}

	/**
	 * Log error.
	 */
	@Override
	public void error(final String msg, final Throwable t) {
		printLog("ERROR", name, msg, t);
	}

	public void printLog(final String level, final String logger, final String message, final Throwable t) {
		// The message line is written first, so the stack trace printed to standard error follows
		// it. A null t prints only the line.
		printLog(level, logger, message);

		if (t != null) {
			t.printStackTrace();
		}
	}

	public void printLog(final String level, final String logger, final String message) {
		// The prefix holds Date.toString in the default time zone and the level right-aligned in 5
		// columns ("INFO" becomes " INFO"). Then comes the logger name, left-aligned and padded to
		// 35 columns but never cut, and the thread name padded to 20 inside brackets.
		final String prefix = String.format("%s:  %5s %-35s [%-20s]   ", new Date().toString(), level, logger, thread());
		System.out.print(prefix);
		System.out.println(message);
	}

	/**
	 * Formatter
	 */
	private String format(final String format, final Object arg1, final Object arg2) {
		// No thread prefix is added here, unlike the Android logger, because printLog puts the
		// thread name in its own column.
		return MessageFormatter.format(format, arg1, arg2);
	}

	/**
	 * Formatter
	 */
	private String format(final String format, final Object[] args) {
		return MessageFormatter.arrayFormat(format, args);
	}

	/**
	 * Cache of padded thread names, cleared at most once an hour.
	 */
	Map<String, String> threadStrings = new HashMap<String, String>();
	/**
	 * Time of the last cache clear in milliseconds. Its initial 0 lets the first miss clear the
	 * empty map and set the time.
	 */
	long lastClear;

	/**
	 * Returns the current thread name, padded/truncated to 20 characters.
	 */
	private synchronized String thread() {
		// The method is synchronized per logger instance, so each ConsoleLogger keeps its own name
		// cache under its own lock.
		final String name = Thread.currentThread().getName();
		String display = threadStrings.get(name);
		if (display == null) {
			// Checked only on a miss. Once an hour (3,600,000 ms) has passed since the last clear,
			// all cached names are dropped and rebuilt as they are needed.
			if (lastClear < System.currentTimeMillis() - (60 * 60 * 1000)) {
				threadStrings.clear();
				lastClear = System.currentTimeMillis();
			}

			// Pads with spaces and keeps the first 20 characters, so "main" becomes "main" plus 16
			// spaces and longer names are cut to 20. The brackets come from printLog's format
			// string.
			display = name + "                                                  ";
			display = display.substring(0, 20);
			threadStrings.put(name, display);
		}

		return display;
	}
}
