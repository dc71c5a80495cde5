package org.slf4j.impl;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ILoggerFactory;

/**
 * 
 * Factory for creating console loggers.
 * 
 */
public class ConsoleLoggerFactory implements ILoggerFactory {

	/**
	 * Map to hold all created loggers.
	 */
	private final Map<String, ConsoleLogger> loggerMap = new HashMap<String, ConsoleLogger>();

	/**
	 * Get an slf4j logger instance.
	 *
	 * @param name The name for the logger. This should be a tag that describes
	 * the corresponding module. Generally the class name is used for the root.
	 * 
	 * @return The relevant {@link ConsoleLogger} object.
	 */
	@Override
	public ConsoleLogger getLogger(final String name) {
		// The same name always returns the same instance. A null name passes the map lookup, but
		// the ConsoleLogger constructor throws on it.
		ConsoleLogger logger;

		/**
		 * Synchronized access loggers map; create a new logger instance if one does not
		 * already exist.
		 */
		synchronized (this) {
			logger = loggerMap.get(name);
			if (logger == null) {
				logger = new ConsoleLogger(name);
				loggerMap.put(name, logger);
			}
		}

		return logger;
	}
}
