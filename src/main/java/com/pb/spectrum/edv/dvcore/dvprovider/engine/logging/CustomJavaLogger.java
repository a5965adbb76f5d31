package com.pb.spectrum.edv.dvcore.dvprovider.engine.logging;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.teiid.logging.JavaLogger;

/**
 * Logs the engine's records as the engine does, and also writes them to the given file.
 */
public class CustomJavaLogger extends JavaLogger {

    // Held here so that the engine's logger, and the handler added to it, are not collected.
    private final Logger engineLogger = Logger.getLogger("org.teiid");

    public CustomJavaLogger(String logFilePath) throws IOException {
        FileHandler fileHandler = new FileHandler(logFilePath, true);
        fileHandler.setFormatter(new SimpleFormatter());
        engineLogger.addHandler(fileHandler);
        // The engine's info records are logged at FINE, which the default level would drop.
        engineLogger.setLevel(Level.FINE);
    }
}
