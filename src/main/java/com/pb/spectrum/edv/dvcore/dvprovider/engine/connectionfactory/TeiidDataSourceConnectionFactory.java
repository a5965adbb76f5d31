/*
 * Adapts the resource connection provider to Teiid's ConnectionFactory interface. Each
 * getConnection call asks the provider for a new connection of the stored type and name. Provider
 * failures are rethrown as the JCA ResourceException Teiid expects.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;

import javax.resource.ResourceException;

import org.teiid.resource.api.Connection;
import org.teiid.resource.api.ConnectionFactory;

public class TeiidDataSourceConnectionFactory implements ConnectionFactory {

    private ResourceConnectionProvider resourceConnectionProvider;
    private String type;
    private String connectionName;

    public TeiidDataSourceConnectionFactory(ResourceConnectionProvider resourceConnectionProvider, String type, String connectionName) {
        this.resourceConnectionProvider = resourceConnectionProvider;
        this.type = type;
        this.connectionName = connectionName;
    }

    public Connection getConnection() throws ResourceException {
        try {
            // The third argument is passed as null. The result is cast to Teiid's Connection, so
            // the provider must return an object that implements it for this type.
            return (Connection) resourceConnectionProvider.createConnection(type, connectionName, null);
        } catch (ResourceConnectionException e) {
            // The original exception stays attached as the cause.
            throw new ResourceException(e);
        }
    }
}
