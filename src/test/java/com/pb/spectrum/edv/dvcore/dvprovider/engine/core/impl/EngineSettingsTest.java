/*
 * Checks two start-up settings against the shared engine, each test starting and stopping the
 * engine itself. Debug logging on the adaptee's logger makes its initialize write an engine log
 * under the modules directory. SSL entries added to the module's live properties make the engine
 * serve JDBC over an encrypted transport. The logger level and the SSL entries are reset at the
 * end of their tests.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.edv.dvcore.dvcommon.ModuleProperties;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProvider;
import com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine's settings that change how it starts: the engine log file and SSL.
 */
class EngineSettingsTest {

    private static final DataVirtualizationProvider provider = DVTestHost.provider();

    @TempDir
    Path folder;

    @Test
    void debugLoggingWritesTheEngineLogFile() throws Exception {
        // Debug logging is switched on through the adaptee's own logger, and only while initialize
        // runs.
        Logger adapteeLogger = Logger.getLogger(DataVirtualizationAdaptee.class.getName());
        adapteeLogger.setLevel(Level.FINE);
        Path logFolder = Files.createDirectories(folder.resolve("datafederation/log"));
        // The log is expected under datafederation/log in this directory, which is why that folder
        // is created first and the modules property points at the temporary folder.
        System.setProperty("g1.server.modules.dir", folder.toString());
        try {
            // As the module's wiring does when it loads with debug logging on.
            DVTestHost.module().getBean(DataVirtualizationAdaptee.class).initialize();
        } finally {
            // A null level makes the logger inherit its parent's level again.
            adapteeLogger.setLevel(null);
        }
        provider.startDVServer();
        provider.deployVirtualDataStore("logged", Map.of(), DVTestHost.catalogView("Catalog"));
        provider.stopDVServer();
        // The record of store "logged", version 1, loading model "Catalog" shows that engine
        // records reach the file.
        assertTrue(Files.readString(logFolder.resolve("federation_engine.log")).contains("VDB logged.1 model \"Catalog\" metadata loaded"));
    }

    @Test
    void encryptionEnabledServesJdbcOverSsl() throws Exception {
        File keystore = folder.resolve("engine.p12").toFile();
        // Runs the JDK's keytool to create a PKCS12 keystore with one RSA key pair under the alias
        // "engine". A nonzero exit fails the test before the engine starts.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "engine",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "keystore-secret", "-keypass", "keystore-secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        Properties settings = DVTestHost.module().getBean(ModuleProperties.class).getProperties();
        StandardPBEStringEncryptor encoding = new StandardPBEStringEncryptor();
        // The keystore password setting is given encrypted with the host's encryption password,
        // which is read from the module's own settings.
        encoding.setPassword(settings.getProperty("host.encryption.password"));
        Properties ssl = new Properties();
        ssl.setProperty("spectrum.encryption.enabled", "true");
        ssl.setProperty("spectrum.encryption.keystore", keystore.getPath());
        ssl.setProperty("spectrum.encryption.keystoreAlias", "engine");
        ssl.setProperty("spectrum.encryption.keystorePassword", encoding.encrypt("keystore-secret"));
        // These are the module's live properties, so the engine reads the SSL entries on the next
        // start. The finally removes them so that later starts run without SSL.
        settings.putAll(ssl);
        // The client takes the engine's self-signed certificate.
        System.setProperty("org.teiid.ssl.trustAll", "true");
        provider.startDVServer();
        try {
            provider.deployVirtualDataStore("secure", Map.of(), DVTestHost.catalogView("Catalog"));
            Properties info = new Properties();
            info.setProperty("user", "admin");
            info.setProperty("password", "admin");
            // The mms scheme makes the engine's driver connect over SSL, on the same port the
            // plain tests use.
            try (Connection connection = DriverManager.getConnection("jdbc:teiid:secure@mms://127.0.0.1:32750", info);
                 ResultSet rows = connection.createStatement().executeQuery("SELECT count(*) FROM Catalog.Tables")) {
                assertTrue(rows.next());
            }
        } finally {
            provider.stopDVServer();
            settings.keySet().removeAll(ssl.keySet());
        }
    }
}
