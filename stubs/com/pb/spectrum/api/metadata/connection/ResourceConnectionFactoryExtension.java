package com.pb.spectrum.api.metadata.connection;

import javax.sql.DataSource;

/**
 * Stand-in for the host platform's API: a module's extension to a connection factory of the host.
 */
public interface ResourceConnectionFactoryExtension {

    String getTranslator(DataSource dataSource);
}
