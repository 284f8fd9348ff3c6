package org.pelvatro.lucene.analysis.config;

import java.io.IOException;

/**
 * Thrown when a configuration file names a component that is missing or can't be loaded.
 */
public class IllegalConfigurationException extends IOException {
    private static final long serialVersionUID = 1L;

    public IllegalConfigurationException(String message) {
        super(message);
    }

    public IllegalConfigurationException(Exception cause) {
        super(cause);
    }
}
