/*
 * Without Robolectric the binder falls back to a console logger that prints the same formatted
 * line as the file writer to standard output.
 */
package org.slf4j.impl;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class ConsoleLoggerTest {

	@Test
	public void binderFallsBackToConsoleLoggerThatPrintsFormattedLineToStandardOutput() {
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer and put back in finally, even if logging throws.
		System.setOut(new PrintStream(printed, true));
		try {
			// android.util.Log is on this class path, but with no Robolectric its native methods are missing.
			LoggerFactory.getLogger("com.example.Tool").info("hello {}", "world");
		}
		finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString(), printed.toString().matches("(?s).*:   INFO com\\.example\\.Tool +\\[.{20}\\]   hello world\\s*"));
	}
}
