package org.slf4j.impl;

/**
 * The instance methods read the static level, so every instance and every logger sees the same
 * threshold, which starts at WARN.
 */
public class LogLevelConfig {

	/** Singleton instance */
	private static LogLevelConfig defaultInstance;

	private static LogLevel logLevel = LogLevel.WARN;

	/**
	 * Get default Instance for Singleton pattern.
	 *
	 * @return default instance
	 */
	public static LogLevelConfig getInstance() {
		if (defaultInstance == null) {
			defaultInstance = new LogLevelConfig();
		}

		return defaultInstance;
	}

	/**
	 * Get the log level shared by all loggers in this VM.
	 * 
	 * @return current log level
	 */
	public static LogLevel getLogLevel() {
		return logLevel;
	}

	/**
	 * Set loglevel; this is applicable for all classes in this VM.
	 * 
	 * @param level to be set for all loggers
	 */
	public static void setLogLevel(final LogLevel level) {
		// A null level makes the next isXEnabled call throw.
		logLevel = level;
	}

	public boolean isTraceEnabled() {
		// A level is enabled when the configured level's value is at or below that level's value.
		return (logLevel.valueOf() <= LogLevel.TRACE.valueOf());
	}

	public boolean isDebugEnabled() {
		return (logLevel.valueOf() <= LogLevel.DEBUG.valueOf());
	}

	public boolean isInfoEnabled() {
		return (logLevel.valueOf() <= LogLevel.INFO.valueOf());
	}

	public boolean isWarnEnabled() {
		return (logLevel.valueOf() <= LogLevel.WARN.valueOf());
	}

	public boolean isErrorEnabled() {
		return (logLevel.valueOf() <= LogLevel.ERROR.valueOf());
	}
}
