/*
 * Starts the engine once for the class, deploys a store named "store" with the catalog view, and
 * stops the engine after all tests. The tests reach the store through the engine's own JDBC
 * driver, through the PostgreSQL driver and through the provider's connect. They check that a stop
 * refuses both drivers and a restart serves the store again, that a wrong password fails with the
 * expected messages, and that the Preview property must hold the encrypted marker.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProvider;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;
import com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Start, stop and sign-in, as the launcher and the engine's clients use them.
 */
class DataVirtualizationServerTest {

    /**
     * Both URLs name the store deployed in start; the second reaches the engine through the
     * PostgreSQL driver's protocol.
     */
    private static final String TEIID_URL = "jdbc:teiid:store@mm://127.0.0.1:32750";
    private static final String ODBC_URL = "jdbc:postgresql://127.0.0.1:32751/store";

    private static DataVirtualizationProvider provider;

    @BeforeAll
    static void start() throws Exception {
        provider = DVTestHost.provider();
        provider.startDVServer();
        provider.deployVirtualDataStore("store", Map.of(), DVTestHost.catalogView("Catalog"));
    }

    @AfterAll
    static void stop() {
        provider.stopDVServer();
    }

    private static int countTables(Connection connection) throws SQLException {
        // Listing the connection as a try resource closes it together with the result set, so each
        // call uses up the connection it is given.
        try (connection; ResultSet rows = connection.createStatement().executeQuery("SELECT count(*) FROM Catalog.Tables")) {
            rows.next();
            return rows.getInt(1);
        }
    }

    @Test
    void jdbcAndOdbcClientsQueryUntilStoppedAndAgainAfterRestart() throws Exception {
        int tables = countTables(DriverManager.getConnection(TEIID_URL, "admin", "admin"));
        // Equal counts show that both protocols see the same deployed view.
        assertEquals(tables, countTables(DriverManager.getConnection(ODBC_URL, "admin", "admin")));

        provider.stopDVServer();
        assertThrows(SQLException.class, () -> DriverManager.getConnection(TEIID_URL, "admin", "admin"));
        assertThrows(SQLException.class, () -> DriverManager.getConnection(ODBC_URL, "admin", "admin"));

        // The restart serves the store deployed before the stop without a new deploy, which the
        // matching count shows.
        provider.startDVServer();
        assertEquals(tables, countTables(DriverManager.getConnection(TEIID_URL, "admin", "admin")));
    }

    @Test
    void wrongPasswordIsRefused() {
        // A driver refusal carries COR_006's detail formatted with the store name.
        // provider.connect wraps that same message in a cause, and its own message is COR_002's
        // name.
        String refused = String.format(DVProviderErrorCodes.Core.SDF_ENG_COR_006.getDetail(), "store");
        assertEquals(refused, assertThrows(SQLException.class, () -> DriverManager.getConnection(TEIID_URL, "admin", "wrong")).getMessage());
        Properties info = new Properties();
        info.put("user", "admin");
        info.put("password", "wrong");
        DataFederationEngineException failure = assertThrows(DataFederationEngineException.class, () -> provider.connect("store", info));
        assertEquals(DVProviderErrorCodes.Core.SDF_ENG_COR_002.name(), failure.getMessage());
        assertEquals(refused, failure.getCause().getMessage());
    }

    @Test
    void previewPropertyIsAcceptedOnlyWithTheEncryptedMarker() throws Exception {
        Properties info = new Properties();
        // With a Preview value that is the encrypted marker, the connection opens with no user or
        // password set; countTables then closes it.
        info.put("Preview", ColumnEncryptor.getInstance().encrypt(DataVirtualizationAdaptee.PREVIEW_PROPERTY_VALUE));
        countTables(provider.connect("store", info));

        info.put("user", "admin");
        info.put("password", "admin");
        // Even with valid credentials, a Preview value that encrypts something else, or is not
        // ciphertext at all, fails with COR_005's detail for the store.
        for (String preview : new String[] {ColumnEncryptor.getInstance().encrypt("another value"), "abc"}) {
            info.put("Preview", preview);
            DataFederationEngineException failure = assertThrows(DataFederationEngineException.class, () -> provider.connect("store", info));
            assertEquals(String.format(DVProviderErrorCodes.Core.SDF_ENG_COR_005.getDetail(), "store"), failure.getCause().getMessage());
        }
    }
}
