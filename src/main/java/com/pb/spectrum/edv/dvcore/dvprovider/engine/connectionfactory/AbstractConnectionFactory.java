/*
 * Picks the Teiid connection factory provider for one data source, based on the kind of metadata
 * connection registered for it. A JDBC connection gets a provider that hands Teiid a
 * javax.sql.DataSource. Any other kind gets a provider that opens connections through the resource
 * connection provider. Checked connection errors are rethrown as DataFederationEngineException.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.metadataconnection.JDBCConnection;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.jdbc.JdbcConnectionFactoryProvider;

import java.util.Map;

import org.teiid.runtime.EmbeddedServer;

public class AbstractConnectionFactory {
	
    public EmbeddedServer.ConnectionFactoryProvider<?> getConnectionFactory(DataSourceInfo dataSourceInfo, ResourceConnectionProvider resourceConnectionProvider, Map<String, MetaDataConnection> vdsConnectionsMap) throws DataFederationEngineException {
        try{
            // The map is keyed by the data source's unique ID. If no entry exists, the lookup
            // gives null, and null fails the instanceof test below, so it takes the non-JDBC
            // branch.
            MetaDataConnection connection = vdsConnectionsMap.get(dataSourceInfo.getUniqueID());
            EmbeddedServer.ConnectionFactoryProvider<?> conFactoryProvider;
            // For example, a JDBCConnection registered under the ID gives a
            // JdbcConnectionFactoryProvider, while a null entry or any other connection type gives
            // a DataSourceConnectionFactoryProvider.
            if (!(connection instanceof JDBCConnection)) {
                conFactoryProvider = new DataSourceConnectionFactoryProvider(resourceConnectionProvider, dataSourceInfo.getDataSourceType(), dataSourceInfo.getDataSourceName());
            }
            else {
                conFactoryProvider = new JdbcConnectionFactoryProvider(resourceConnectionProvider, dataSourceInfo.getDataSourceType(), dataSourceInfo.getDataSourceName());
            }
            return conFactoryProvider;
        }
        catch (ResourceConnectionException e){
            throw new DataFederationEngineException("Exception while creating a connection factory",e);
        }
    }
}
