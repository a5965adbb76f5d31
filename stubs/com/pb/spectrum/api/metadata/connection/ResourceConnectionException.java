package com.pb.spectrum.api.metadata.connection;

/**
 * Stand-in for the host platform's API: a connection that could not be made.
 */
public class ResourceConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceConnectionException(String message) {
        super(message);
    }
}
