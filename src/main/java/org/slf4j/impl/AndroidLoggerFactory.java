package org.slf4j.impl;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ILoggerFactory;

/**
 * 
 * Factory for creating Android loggers.
 * 
 */
public class AndroidLoggerFactory implements ILoggerFactory {

	/**
	 * Map to hold all created loggers.
	 */
	private final Map<String, AndroidLogger> loggerMap = new HashMap<String, AndroidLogger>();

	/**
	 * Get an slf4j logger instance; the same name always returns the same instance.
	 *
	 * @param name The name for the logger, generally the class name.
	 * 
	 * @return The relevant {@link AndroidLogger} object.
	 */
	@Override
	public synchronized AndroidLogger getLogger(final String name) {
		AndroidLogger logger = loggerMap.get(name);
		if (logger == null) {
			logger = new AndroidLogger(name);
			loggerMap.put(name, logger);
		}
		return logger;
	}
}
