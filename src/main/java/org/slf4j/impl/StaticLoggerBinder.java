package org.slf4j.impl;

import android.util.Log;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * 
 * The binding of {@link org.slf4j.LoggerFactory} class with an actual instance of
 * {@link ILoggerFactory} is performed using information returned by this class.
 * 
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {
	/**
	 * Provide the singleton for environment
	 */
	private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

	/**
	 * Returns the single instance for this object
	 *
	 * @return slf4j instance
	 */
	public static final StaticLoggerBinder getSingleton() {
		// The instance is created when the class is initialized, so the choice between the Android
		// and console factories is made once.
		return SINGLETON;
	}

	/**
	 * Declare the version of the SLF4J API this implementation is compiled against.
	 */
	public static String REQUESTED_API_VERSION = "1.7.5"; // !final

	/**
	 * The String form of the {@link ILoggerFactory} object that this
	 * <code>LoggerFactoryBinder</code> instance is managing.
	 * SINGLETON's constructor, which runs first, sets it, so it has no initializer.
	 */
	private static String loggerFactoryClassStr;

	/**
	 * The ILoggerFactory instance returned by the {@link #getLoggerFactory} method
	 * should always be the same object
	 */
	private ILoggerFactory loggerFactory;

	/**
	 * Initialize instance; falls back to the console logger factory if the
	 * Android one cannot be created.
	 */
	private StaticLoggerBinder(){
		// Any Exception or LinkageError thrown while building the Android factory or writing the log
		// line selects the console factory instead. This happens, for example, where android.util.Log
		// is only a stub that throws, is missing, or lacks its native methods.
		try {
			loggerFactory = new AndroidLoggerFactory();
			loggerFactoryClassStr = AndroidLoggerFactory.class.getName();
			// Because this call is inside the try, its failure also triggers the fallback, even
			// though the Android factory was already assigned.
			Log.i("-----", "Using android logger factory");
		}
		catch (final Exception | LinkageError e) {
			loggerFactory = new ConsoleLoggerFactory();
			loggerFactoryClassStr = ConsoleLoggerFactory.class.getName();
			System.out.println("Using console logger factory");
		}
	}

	/**
	 * Return logger factory.
	 * 
	 * @return the existing {@link ILoggerFactory} instance.
	 */
	@Override
	public ILoggerFactory getLoggerFactory() {
		// This is fixed at construction, so every caller gets the same factory object.
		return loggerFactory;
	}

	/**
	 * Return class string for logger factory.
	 * 
	 * @return the class name of the intended {@link ILoggerFactory} instance.
	 */
	@Override
	public String getLoggerFactoryClassStr() {
		return loggerFactoryClassStr;
	}
}
