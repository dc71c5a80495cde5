package org.slf4j.impl;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConsoleLoggerTest {

	@Test
	public void consoleLoggerPrintsFormattedLineToStandardOutput() {
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new ConsoleLoggerFactory().getLogger("com.example.Tool").info("hello {}", "world");
		}
		finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString(), printed.toString().matches("(?s).*:   INFO com\\.example\\.Tool +\\[.{20}\\]   hello world\\s*"));
	}
}
