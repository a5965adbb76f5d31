/*
 * Shares the module context and the running engine across tests, starting the engine once and
 * stopping it after all tests. The mapping tests deploy stores built from the SYS-based views,
 * query them through DVTestHost and undeploy them. The preview tests check the row cap and that
 * the preview's own store goes away. Physical views over the H2 data source are refused by the
 * licence at both deploy and preview, while the repository's metadata conversion and the JDBC
 * connection factory are exercised directly.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.metadataconnection.JDBCConnection;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.UnionType;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;
import com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.AbstractConnectionFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.license.DataVirtualizationLicenseManager;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.teiid.adminapi.impl.ModelMetaData;
import org.teiid.metadata.MetadataFactory;
import org.teiid.metadata.Table;
import org.teiid.query.metadata.SystemMetadata;
import org.teiid.translator.TranslatorException;

/**
 * Deploy, connect, preview and undeploy virtual data stores; the licence check before physical
 * views, and the physical parts behind it.
 */
class VirtualDataStoreTest {

    /**
     * The data source maps passed with SALES key it by "ds1", its first constructor value.
     */
    private static final DataSourceInfo SALES = new DataSourceInfo("ds1", "H2", "sales");

    private static ClassPathXmlApplicationContext module;
    private static DataVirtualizationProvider provider;

    @BeforeAll
    static void start() {
        module = DVTestHost.module();
        provider = DVTestHost.provider();
        provider.startDVServer();
    }

    @AfterAll
    static void stop() {
        provider.stopDVServer();
    }

    /**
     * The rows of the query, without its labels.
     */
    private static List<List<String>> query(String vdsName, String sql) throws Exception {
        List<List<String>> rows = DVTestHost.query(vdsName, sql);
        // Drops the header row that DVTestHost.query puts first.
        return rows.subList(1, rows.size());
    }

    private static int countSys(String table) throws Exception {
        // Counts the SYS-schema rows of one SYS table through the "sales" store; the count is the
        // first cell of the first data row.
        return Integer.parseInt(query("sales", "SELECT count(*) FROM SYS." + table + " WHERE SchemaName = 'SYS'").get(0).get(0));
    }

    private static BaseView salesView(String... columns) {
        List<EntityItemColumn> tableColumns = new ArrayList<>();
        for (String column : columns) {
            tableColumns.add(new EntityItemColumn(column, "string"));
        }
        // Every column is declared as string and the only table is CUSTOMERS. Passing "ID" twice
        // gives the repeated-column case.
        return new BaseView("Sales", SALES, Map.of("CUSTOMERS", tableColumns));
    }

    @Test
    void mappingStoreIsDeployedQueriedAndUndeployed() throws Exception {
        // With UNION_ALL every SYS table row and procedure row is kept, which the count check
        // below relies on.
        provider.deployVirtualDataStore("sales", Map.of(), DVTestHost.catalogView("Catalog"), DVTestHost.unionView("Objects", UnionType.UNION_ALL));
        // A name already deployed is skipped, so the store keeps its first views.
        provider.deployVirtualDataStore("sales", Map.of(), DVTestHost.catalogView("Other"));
        // The Other view from the skipped deploy never reached the store.
        assertThrows(SQLException.class, () -> query("sales", "SELECT * FROM Other.Tables"));

        // Rows have three values because the all-null Missing column is not part of the deployed
        // view: for the Columns table these are its name, "table" and its name length 7.
        assertTrue(query("sales", "SELECT * FROM Catalog.Tables").contains(List.of("Columns", "table", "7")));
        // The join view has one row per SYS column, so its count matches a direct select on
        // SYS.Columns.
        assertEquals(query("sales", "SELECT TableName, Name FROM SYS.Columns WHERE SchemaName = 'SYS'").size(),
                query("sales", "SELECT TableName, ColumnName FROM Catalog.TableColumns").size());
        List<List<String>> objects = query("sales", "SELECT * FROM Objects.Tables");
        // The union's row count is the SYS table count plus the SYS procedure count.
        assertEquals(countSys("Tables") + countSys("Procedures"), objects.size());
        // Arrays.asList is used because List.of refuses null elements. A table row has a null
        // Remark and a procedure row has a null Kind.
        assertTrue(objects.contains(Arrays.asList("Columns", "table", null)));
        assertTrue(objects.contains(Arrays.asList("ARRAYITERATE", null, "procedure")));

        // The host's Model Store connection to this store is reset on undeploy.
        ResourceConnectionProvider connections = module.getBean("resourceConnectionProvider", ResourceConnectionProvider.class);
        // Opens a real connection through the host's Model Store connection named after the store
        // with "ModelStore" added, so that undeploy can be shown to close it.
        Connection modelStore = connections.createConnection("Model Store", "salesModelStore", null, JDBCConnection.class).getDataSource().getConnection();
        provider.undeployVirtualDataStore("sales");
        assertTrue(modelStore.isClosed());
        // After undeploy the provider refuses the connection with its own exception rather than a
        // SQLException.
        assertThrows(DataFederationEngineException.class, () -> query("sales", "SELECT * FROM Catalog.Tables"));

        // The name is free again after undeploy, so this time a deploy with different views takes
        // effect, unlike the skipped redeploy above.
        provider.deployVirtualDataStore("sales", Map.of(), DVTestHost.catalogView("Other"));
        assertFalse(query("sales", "SELECT * FROM Other.Tables").isEmpty());
        provider.undeployVirtualDataStore("sales");
    }

    @Test
    void previewKeepsAtMostMaxRecordsAndRemovesItsStore() throws Exception {
        DataVirtualizationAdaptee adaptee = module.getBean(DataVirtualizationAdaptee.class);
        // The store count is taken before the previews; an equal count afterwards shows each
        // preview removed the store it created.
        int stores = adaptee.getAdmin().getVDBs().size();
        // maxRecords 2 caps the data rows at 2, and the labels come back separately as the
        // columns.
        VirtualDataStoreResults two = provider.fetchPreviewResults("SELECT TableName, Kind FROM Catalog.Tables", 2, Map.of(), DVTestHost.catalogView("Catalog"));
        assertEquals(List.of("TableName", "Kind"), two.getColumns());
        assertEquals(2, two.getData().size());
        // 0 sets no cap, so every catalog row comes back.
        VirtualDataStoreResults all = provider.fetchPreviewResults("SELECT TableName FROM Catalog.Tables", 0, Map.of(), DVTestHost.catalogView("Catalog"));
        assertTrue(all.getData().size() > 2);
        assertEquals(stores, adaptee.getAdmin().getVDBs().size());
    }

    @Test
    void physicalViewsAreRefusedByTheLicence() throws Exception {
        DataFederationEngineException deploy = assertThrows(DataFederationEngineException.class,
                () -> provider.deployVirtualDataStore("physical", Map.of("ds1", SALES), salesView("ID")));
        // Deploying a physical view fails with COR_001's name, and the LicenseException is its
        // direct cause.
        assertEquals(DVProviderErrorCodes.Core.SDF_ENG_COR_001.name(), deploy.getMessage());
        assertInstanceOf(LicenseException.class, deploy.getCause());

        // Reads the adaptee's private map by reflection, to check that the refused preview leaves
        // its size unchanged.
        Field providers = DataVirtualizationAdaptee.class.getDeclaredField("connectionFactoryProviders");
        providers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) providers.get(module.getBean(DataVirtualizationAdaptee.class));
        int before = registered.size();
        DataFederationEngineException preview = assertThrows(DataFederationEngineException.class,
                () -> provider.fetchPreviewResults("SELECT * FROM Sales.CUSTOMERS", 0, Map.of("ds1", SALES), salesView("ID")));
        // Preview wraps one level deeper, so the LicenseException is the cause's cause.
        assertEquals(DVProviderErrorCodes.Core.SDF_ENG_COR_003.name(), preview.getMessage());
        assertInstanceOf(LicenseException.class, preview.getCause().getCause());
        // The refused preview leaves no connection factory provider behind.
        assertEquals(before, registered.size());

        // The federated licence check itself throws, which is why both calls above fail.
        assertThrows(LicenseException.class, () -> module.getBean(DataVirtualizationLicenseManager.class).checkFederatedLicense());
    }

    @Test
    void physicalMetadataIsConvertedAndRejectsRepeatedColumns() throws Exception {
        DataVirtualizationRepository repository = module.getBean(DataVirtualizationRepository.class);
        ModelMetaData model = new ModelMetaData();
        model.setName("Sales");
        // A metadata factory for store "physical", version 1, with the engine's runtime type map
        // and the model "Sales".
        MetadataFactory factory = new MetadataFactory("physical", 1, SystemMetadata.getInstance().getRuntimeTypeMap(), model);
        // startDeploy records the view for the store name, and loadMetadata then fills the
        // factory's schema from it. Columns keep their declared order, so NAME is at index 1.
        repository.startDeploy("physical", salesView("ID", "NAME"));
        repository.loadMetadata(factory, null, null);
        Table customers = factory.getSchema().getTable("CUSTOMERS");
        assertEquals("NAME", customers.getColumns().get(1).getName());

        // Redeploying the same name with ID twice makes the load fail; the load runs on a fresh
        // factory.
        repository.startDeploy("physical", salesView("ID", "ID"));
        TranslatorException repeated = assertThrows(TranslatorException.class,
                () -> repository.loadMetadata(new MetadataFactory("physical", 1, SystemMetadata.getInstance().getRuntimeTypeMap(), model), null, null));
        // The message ends with COR_007's detail formatted for the column ID.
        assertTrue(repeated.getMessage().endsWith(String.format(DVProviderErrorCodes.Core.SDF_ENG_COR_007.getDetail(), "ID")));
    }

    @Test
    void jdbcConnectionFactoryReachesTheDataSourceAndNamesItsTranslator() throws Exception {
        ResourceConnectionProvider connections = module.getBean("resourceConnectionProvider", ResourceConnectionProvider.class);
        MetaDataConnection connection = (MetaDataConnection) connections.createConnection("H2", "sales", null);
        // This matches what the product name H2 gives in the JDBC translator mapping.
        assertEquals("org.teiid.translator.jdbc.h2.H2ExecutionFactory", connection.getTranslator());

        // The connection map is keyed by SALES's id "ds1", and the returned factory's connection
        // factory is used as a DataSource.
        DataSource dataSource = (DataSource) new AbstractConnectionFactory()
                .getConnectionFactory(SALES, connections, Map.of("ds1", connection)).getConnectionFactory();
        try (Connection h2 = dataSource.getConnection()) {
            // IF NOT EXISTS lets the test run again on a database that already has the table. Only
            // the first row is read back, so rows inserted by earlier runs do not change the
            // result.
            h2.createStatement().execute("CREATE TABLE IF NOT EXISTS CUSTOMERS (ID VARCHAR(10))");
            h2.createStatement().execute("INSERT INTO CUSTOMERS VALUES ('c1')");
            ResultSet rows = h2.createStatement().executeQuery("SELECT ID FROM CUSTOMERS");
            rows.next();
            assertEquals("c1", rows.getString(1));
        }
    }
}
