/*
 * Checks, under Robolectric, that slf4j binds to AndroidLogger. The logcat tag is "G." plus the
 * last part of the logger name. A level set through GimbalLogConfig also affects loggers created
 * before the change.
 */
package org.slf4j.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import com.ralrelix.logging.GimbalLogConfig;
import com.ralrelix.logging.GimbalLogLevel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoggerTest {

	@After
	public void restoreDefaultLevel() {
		// The default is WARN, as the debug call hidden before any change shows, so each test
		// leaves it there.
		GimbalLogConfig.setLogLevel(GimbalLogLevel.WARN);
	}

	private static List<String> logcat(final String tag) {
		final List<String> lines = new ArrayList<String>();
		for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// type is the android.util.Log priority; substring(22) drops the fixed prefix ahead of
			// the message text.
			lines.add(item.type + " " + item.msg.substring(22));
		}
		return lines;
	}

	@Test
	public void slf4jLoggerWritesToAndroidLogWithShortTag() {
		final Logger logger = LoggerFactory.getLogger("com.example.Shop");
		logger.warn("{} items for {}", 3, "Ann");

		assertSame(AndroidLogger.class, logger.getClass());
		assertEquals(List.of(Log.WARN + " 3 items for Ann"), logcat("G.Shop"));
	}

	@Test
	public void levelSetThroughConfigAppliesToExistingLoggers() {
		final Logger logger = LoggerFactory.getLogger("Levels");
		logger.debug("hidden at {}", "WARN");
		GimbalLogConfig.setLogLevel(GimbalLogLevel.ERROR);
		logger.warn("hidden at {}", "ERROR");
		logger.error("shown at {}", "ERROR");
		GimbalLogConfig.setLogLevel(GimbalLogLevel.DEBUG);
		logger.debug("shown at {}", "DEBUG");
		logger.trace("hidden at {}", "DEBUG");

		// Only the two calls at or above the level in force reach logcat.
		assertEquals(List.of(Log.ERROR + " shown at ERROR", Log.DEBUG + " shown at DEBUG"), logcat("G.Levels"));
	}
}
