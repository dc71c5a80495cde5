package org.slf4j.impl;

/**
 * The levels of {@link LogLevelConfig}, from the least to the most severe.
 */
public enum LogLevel {
	TRACE, DEBUG, INFO, WARN, ERROR;

	/**
	 * @return a number that rises with severity
	 */
	public int valueOf() {
		return ordinal();
	}
}
