/*
 * Ignores the type and properties arguments; each name's settings entry yields one DataSource,
 * cached on first use.
 */
package com.pb.spectrum.host;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionFactoryExtension;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Stand-in for the host platform: the host's named JDBC connections, each given in its settings
 * by type, url, user and password, and reached through one DataSource per name.
 */
public class HostResourceConnectionProvider implements ResourceConnectionProvider {

    static final String JDBC_FACTORY = "Platform.JdbcDataSourceResourceConnectionFactory";

    private Map<String, Properties> connections;
    private final Map<String, SingleConnectionDataSource> dataSources = new ConcurrentHashMap<>();
    private final Map<String, ResourceConnectionFactoryExtension> factoryExtensions = new ConcurrentHashMap<>();

    public void setConnections(Map<String, Properties> connections) {
        this.connections = connections;
    }

    @Override
    public Object createConnection(String type, String name, Map<String, String> properties) throws ResourceConnectionException {
        Properties settings = getSettings(name);
        // With suppressClose true, closing the connection is ignored, so later handles share it.
        SingleConnectionDataSource dataSource = dataSources.computeIfAbsent(name, key -> new SingleConnectionDataSource(
                settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"), true));
        return new HostJDBCConnection(settings.getProperty("type"), dataSource, factoryExtensions);
    }

    @Override
    public <T> T createConnection(String type, String name, Map<String, String> properties, Class<T> kind) throws ResourceConnectionException {
        return kind.cast(createConnection(type, name, properties));
    }

    @Override
    public void resetConnection(String type, String name, Map<String, String> properties) throws ResourceConnectionException {
        // Rejects unknown names; a name never opened has nothing to reset.
        getSettings(name);
        SingleConnectionDataSource dataSource = dataSources.get(name);
        if (dataSource != null) {
            dataSource.resetConnection();
        }
    }

    @Override
    public void registerFactoryExtension(String factoryName, ResourceConnectionFactoryExtension extension) {
        factoryExtensions.put(factoryName, extension);
    }

    private Properties getSettings(String name) throws ResourceConnectionException {
        Properties settings = connections.get(name);
        if (settings == null) {
            throw new ResourceConnectionException("No connection named " + name);
        }
        return settings;
    }
}
