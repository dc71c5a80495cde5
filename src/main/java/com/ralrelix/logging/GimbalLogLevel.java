package com.ralrelix.logging;

/**
 * The levels that an app passes to {@link GimbalLogConfig#setLogLevel(GimbalLogLevel)}.
 */
public enum GimbalLogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR
}
