package com.pb.spectrum.api.metadata.connection.metadataconnection;

import javax.sql.DataSource;

/**
 * Stand-in for the host platform's API: a metadata connection to a JDBC data source.
 */
public interface JDBCConnection extends MetaDataConnection {

    DataSource getDataSource();
}
