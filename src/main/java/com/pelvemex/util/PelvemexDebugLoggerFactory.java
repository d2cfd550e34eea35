/*
 * Log4j factory that creates a PelvemexDebugLogger for each requested logger name.
 */
package com.pelvemex.util;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class PelvemexDebugLoggerFactory implements LoggerFactory {
    @Override
    public Logger makeNewLoggerInstance(String name) {
        // Each call builds a new instance carrying the given name.
        return new PelvemexDebugLogger(name);
    }
}
