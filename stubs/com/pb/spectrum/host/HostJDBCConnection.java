/*
 * isLicensed checks the connection's configured type and turns a refusal into false.
 */
package com.pb.spectrum.host;

import com.g1.dcg.license.License;
import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionFactoryExtension;
import com.pb.spectrum.api.metadata.connection.metadataconnection.JDBCConnection;

import java.util.Map;

import javax.sql.DataSource;

/**
 * Stand-in for the host platform: a handle on one of the host's JDBC connections. Closing it
 * releases the handle only; the DataSource stays with the provider.
 */
public class HostJDBCConnection implements JDBCConnection {

    private final String type;
    private final DataSource dataSource;
    private final Map<String, ResourceConnectionFactoryExtension> factoryExtensions;

    HostJDBCConnection(String type, DataSource dataSource, Map<String, ResourceConnectionFactoryExtension> factoryExtensions) {
        this.type = type;
        this.dataSource = dataSource;
        this.factoryExtensions = factoryExtensions;
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public String getTranslator() {
        // NullPointerException until an extension is registered under this name.
        return factoryExtensions.get(HostResourceConnectionProvider.JDBC_FACTORY).getTranslator(dataSource);
    }

    @Override
    public boolean isLicensed(License license) {
        try {
            license.check(type);
            return true;
        } catch (LicenseException e) {
            return false;
        }
    }

    @Override
    public void close() {
    }
}
