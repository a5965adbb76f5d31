/*
 * Gives Teiid a JDBC DataSource for a named data source. On each getConnectionFactory call it
 * opens a JDBCConnection wrapper through the resource connection provider, takes the DataSource
 * from it, and closes the wrapper. Failures from either step become TranslatorException.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.jdbc;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.metadataconnection.JDBCConnection;

import javax.resource.ResourceException;
import javax.sql.DataSource;

import org.teiid.runtime.EmbeddedServer;
import org.teiid.translator.TranslatorException;

public class JdbcConnectionFactoryProvider implements EmbeddedServer.ConnectionFactoryProvider<DataSource> {

    private ResourceConnectionProvider resourceConnectionProvider;
    private String connectionType;
    private String connectionName;

    /**
     * Nothing in the body throws ResourceConnectionException, but the declaration makes callers
     * handle it.
     */
    public JdbcConnectionFactoryProvider(ResourceConnectionProvider connectionProvider, String connectionType, String connectionName) throws ResourceConnectionException {
        this.connectionName = connectionName;
        this.resourceConnectionProvider = connectionProvider;
        this.connectionType = connectionType;
    }

    @Override
    public DataSource getConnectionFactory() throws TranslatorException {
        try {
            // A new wrapper is requested on every call. The provider is asked for a result typed
            // as JDBCConnection.
            JDBCConnection jdbcConnection = resourceConnectionProvider.createConnection(connectionType, connectionName, null, JDBCConnection.class);
            DataSource ds = jdbcConnection.getDataSource();
            // The wrapper is closed only after its DataSource has been taken, and the DataSource
            // is what gets returned to Teiid.
            jdbcConnection.close();
            return ds;
        } catch (ResourceConnectionException | ResourceException e) {
            throw new TranslatorException(e);
        }
    }
}
