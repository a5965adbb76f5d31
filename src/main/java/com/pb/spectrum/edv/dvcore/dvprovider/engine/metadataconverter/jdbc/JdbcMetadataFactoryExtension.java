/*
 * Opens a connection from the data source only long enough to read the database product name, then
 * maps that name to the engine's JDBC translator class name. The match is exact and
 * case-sensitive, and any other product gets the generic JDBC translator.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.jdbc;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionFactoryExtension;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Names the engine's JDBC translator for the database behind a data source.
 */
public class JdbcMetadataFactoryExtension implements ResourceConnectionFactoryExtension {

    @Override
    public String getTranslator(DataSource dataSource) {
        String productName;
        // The try-with-resources closes the connection before the switch runs, so only the
        // metadata read holds it.
        try (Connection connection = dataSource.getConnection()) {
            productName = connection.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            // A failed connection or metadata read ends the lookup with an unchecked exception, so
            // no translator name is returned for an unreadable source.
            throw new IllegalStateException("Unable to read the database product name", e);
        }
        switch (productName) {
            case "H2":
                return "org.teiid.translator.jdbc.h2.H2ExecutionFactory";
            case "PostgreSQL":
                return "org.teiid.translator.jdbc.postgresql.PostgreSQLExecutionFactory";
            case "MySQL":
            case "MariaDB":
                return "org.teiid.translator.jdbc.mysql.MySQL5ExecutionFactory";
            default:
                return "org.teiid.translator.jdbc.JDBCExecutionFactory";
        }
    }
}
