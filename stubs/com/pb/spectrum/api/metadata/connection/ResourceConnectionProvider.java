/*
 * Declares opening and resetting named connections and registering factory extensions by name.
 */
package com.pb.spectrum.api.metadata.connection;

import java.util.Map;

/**
 * Stand-in for the host platform's API: opens the host's named connections.
 */
public interface ResourceConnectionProvider {

    Object createConnection(String type, String name, Map<String, String> properties) throws ResourceConnectionException;

    <T> T createConnection(String type, String name, Map<String, String> properties, Class<T> kind) throws ResourceConnectionException;

    void resetConnection(String type, String name, Map<String, String> properties) throws ResourceConnectionException;

    void registerFactoryExtension(String factoryName, ResourceConnectionFactoryExtension extension);
}
