/*
 * Supplies Teiid with a single TeiidDataSourceConnectionFactory built from the data source's type
 * and name. No connection is opened here; connections are created later, each time the factory is
 * asked for one.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;

import org.teiid.runtime.EmbeddedServer;
import org.teiid.translator.TranslatorException;

public class DataSourceConnectionFactoryProvider implements EmbeddedServer.ConnectionFactoryProvider<TeiidDataSourceConnectionFactory> {
    private final TeiidDataSourceConnectionFactory dataSourceConnectionFactory;

    public DataSourceConnectionFactoryProvider(ResourceConnectionProvider resourceConnectionProvider, String type, String dataSourceName) {
        // The factory is built once per provider.
        dataSourceConnectionFactory = new TeiidDataSourceConnectionFactory(resourceConnectionProvider, type, dataSourceName);
    }

    @Override
    public TeiidDataSourceConnectionFactory getConnectionFactory() throws TranslatorException {
        // The same factory instance is returned on every call.
        return dataSourceConnectionFactory;
    }
}
