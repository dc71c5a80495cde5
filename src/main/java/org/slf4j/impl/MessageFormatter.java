package org.slf4j.impl;

/**
 * Fills the {} placeholders of a message; hands on to slf4j-api's formatter.
 */
final class MessageFormatter {

	private MessageFormatter() {
	}

	static String format(final String format, final Object arg1, final Object arg2) {
		return org.slf4j.helpers.MessageFormatter.format(format, arg1, arg2).getMessage();
	}

	static String arrayFormat(final String format, final Object[] args) {
		return org.slf4j.helpers.MessageFormatter.arrayFormat(format, args).getMessage();
	}
}
