/*
 * Runs an embedded Teiid data federation engine for this module and deploys module views into it
 * as virtual databases (VDBs). Setters supply the collaborators, and they must be called before
 * initialize and startDVServer, which read module properties and build the server. Deploying opens
 * one metadata connection per base view and checks licenses. It then registers connection factory
 * providers in a shared concurrent map under "vdsName-uniqueID" keys and deploys the models. The
 * connector managers built by the inner repository look those keys up when a translator asks for
 * its connection factory. Preview queries deploy a VDB under a random name, run SQL through the
 * embedded driver, turn the rows into strings, then undeploy it and drop its providers.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceTranslator;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.common.encryption.CommonPasswordEncodingStrategy;
import com.pb.spectrum.edv.dvcore.dvcommon.ModuleProperties;
import com.pb.spectrum.edv.dvcore.dvcommon.config.provider.DataVirtualizationConfigurationProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimpleView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.spectrumloginprovider.DVSpectrumLoginProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.AbstractConnectionFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.logging.CustomJavaLogger;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.jdbc.JdbcMetadataFactoryExtension;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.transform.TransformOperationMetadataLoader;
import com.pb.spectrum.edv.dvcore.dvprovider.license.DataVirtualizationLicenseManager;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.resource.ResourceException;
import javax.transaction.TransactionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.teiid.adminapi.Model;
import org.teiid.adminapi.impl.ModelMetaData;
import org.teiid.adminapi.impl.SourceMappingMetadata;
import org.teiid.adminapi.impl.VDBMetaData;
import org.teiid.deployers.VirtualDatabaseException;
import org.teiid.dqp.internal.datamgr.ConnectorManager;
import org.teiid.dqp.internal.datamgr.ConnectorManagerRepository;
import org.teiid.jdbc.TeiidDriver;
import org.teiid.logging.LogManager;
import org.teiid.runtime.EmbeddedServer;
import org.teiid.services.BufferServiceImpl;
import org.teiid.translator.ExecutionFactory;
import org.teiid.translator.TranslatorException;
import org.teiid.transport.SSLConfiguration;
import org.teiid.transport.SocketConfiguration;
import org.teiid.transport.WireProtocol;

/**
 * Data federation engine using Teiid product as adaptee
 *
 */

public class DataVirtualizationAdaptee extends EmbeddedServer {
    /**
     * Keys are built by getUniqueVDSConnectionFactoryName, for example "sales-ds1".
     * DVAwareConnectorManagerRepository reads this map, the deploy paths add to it, and
     * undeployTempVDS removes from it. A concurrent map is used because connector managers can
     * read it while another thread deploys or undeploys.
     */
    private ConcurrentHashMap<String, ConnectionFactoryProvider<?>> connectionFactoryProviders = new ConcurrentHashMap<String, ConnectionFactoryProvider<?>>();
    private DataVirtualizationRepository dataVirtualizationRepository;
    private DataVirtualizationLicenseManager dataVirtualizationLicenseManager;
    private ProductSecurityManager productSecurityManager;
    private ModuleProperties moduleProperties;
    private TransactionManager transactionManager;
    /**
     * Makes startDVServer and stopDVServer no-ops when the server is already in the requested
     * state. It is set to true only after super.start returns, so a failed start leaves it false.
     */
    private boolean isRunning = false;
    private Log log = LogFactory.getLog(this.getClass());
    private AbstractConnectionFactory abstractConnectionFactory;
    private ResourceConnectionProvider resourceConnectionProvider;
    /**
     * fetchPreviewResults appends the VDB name to this prefix, so a store named "abc" is reached
     * at "jdbc:teiid:abc".
     */
    private static final String teiidURL = "jdbc:teiid:";
    private RuntimeTypeManager runtimeTypeManager;
    private DVSpectrumLoginProvider dvSpectrumLoginProvider;

    /**
     * Holds the names deployed by deployVirtualDataStore, so a repeated deploy of the same name is
     * skipped. A name is added only after a successful deploy and removed in undeployTeiidVDB.
     * Temporary preview names are never added.
     */
    private Set<String> deployedVirtualStores = ConcurrentHashMap.newKeySet();

    private DataVirtualizationConfigurationProvider configurationProvider;

    public void setDvSpectrumLoginProvider(DVSpectrumLoginProvider dvSpectrumLoginProvider) {
        this.dvSpectrumLoginProvider = dvSpectrumLoginProvider;
    }


    public void setAbstractConnectionFactory(AbstractConnectionFactory abstractConnectionFactory) {
        this.abstractConnectionFactory = abstractConnectionFactory;
    }

    public void setRuntimeTypeManager(RuntimeTypeManager runtimeTypeManager) {
        this.runtimeTypeManager = runtimeTypeManager;
    }

    /**
     * Retrieves the equivalent 'spectrum' datasource type of
     * given runtime type
     * @param runtimeType
     * @return equivalent spectrum data source type
     */
    String getSpectrumTypeForRuntimeType(String runtimeType) {
        // Delegates the lookup, so setRuntimeTypeManager must have been called first.
        return runtimeTypeManager.getSpectrumTypeForRuntimeType(runtimeType);
    }



    public Driver getInternalDriver() {
        // Exposes the embedded server's Teiid driver as a plain java.sql.Driver.
        return super.getDriver();
    }

    public void setConfigurationProvider(DataVirtualizationConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }


    /**
     * Overrides the default ConnectorManagerRepository so that connector managers
     * look up their connection factories from this server's registered providers first
     */
    protected class DVAwareConnectorManagerRepository extends ConnectorManagerRepository {
        @SuppressWarnings("resource")
        DVAwareConnectorManagerRepository() {
            super(true);
        }

        /**
         * Each connector manager it creates overrides getConnectionFactory. The connection name it
         * is looked up by is the JNDI name that convertToTeiidVDBAndDeploy gives each source,
         * "vdsName-uniqueID".
         */
        protected ConnectorManager createConnectorManager(String translatorName, String connectionName,
                                                          ExecutionFactory<Object, Object> ef) {
            return new ConnectorManager(translatorName, connectionName, ef) {
                public Object getConnectionFactory() throws TranslatorException {
                    // A source without a connection name has no factory, so null is returned
                    // before the map is consulted. ConcurrentHashMap.get would throw on a null
                    // key.
                    if (getConnectionName() == null) {
                        return null;
                    }
                    // A provider registered by this server takes priority over whatever the
                    // default repository would resolve.
                    ConnectionFactoryProvider<?> connectionFactoryProvider = connectionFactoryProviders.get(getConnectionName());
                    if (connectionFactoryProvider != null) {
                        return connectionFactoryProvider.getConnectionFactory();
                    }
                    // Falls back to the default lookup for connection names this server never
                    // registered.
                    return super.getConnectionFactory();
                }
            };
        }

    }


    /**
     * Setter method to set the DataVirtualization License Manager
     *
     * @param dataVirtualizationLicenseManager
     */
    public void setDataVirtualizationLicenseManager(DataVirtualizationLicenseManager dataVirtualizationLicenseManager) {
        this.dataVirtualizationLicenseManager = dataVirtualizationLicenseManager;
    }

    /**
     * Setter method to set the Teiid's Transaction Manager constructed by Spectrum
     *
     * @param transactionManager
     */
    public void setTransactionManager(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    /**
     * Setter method to set the Product Security Manager
     *
     * @param productSecurityManager
     */
    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    /**
     * Setter method for setting the Spectrum (custom) Resource Connector Provider
     *
     * @param resourceConnectionProvider Resource Provider
     */
    public void setResourceConnectionProvider(ResourceConnectionProvider resourceConnectionProvider) {
        this.resourceConnectionProvider = resourceConnectionProvider;

    }

    /**
     * Initialization calls
     */
    public void initialize() {

        // These are JVM-wide system properties, so they also reach any other Teiid code in the
        // same process. They are set here so that they are already in place when startDVServer
        // starts the engine.
        Properties sysProperties = System.getProperties();
        sysProperties.put("org.teiid.widenComparisonToString", "true");
        sysProperties.put("org.teiid.enforceSingleMaxBufferSizeEstimate", "false");

        // The separate engine log file is created only when debug logging is enabled for this
        // class. Otherwise Teiid's log listener is left unchanged.
        if (log.isDebugEnabled()) {
            CustomJavaLogger customJavaLogger = null;
            try {
                // The directory is built from the g1.server.modules.dir system property plus
                // "//datafederation//log". The file name comes from spectrum.metadata.log.file and
                // defaults to "federation_engine.log".
                File logFile = new File(System.getProperty("g1.server.modules.dir") + "//datafederation//log",
                        moduleProperties.getProperties().getProperty("spectrum.metadata.log.file", "federation_engine.log"));

                customJavaLogger = new CustomJavaLogger(logFile.getAbsolutePath());
                log.debug("Spectrum Data Federation Module engine log file is " + logFile.getAbsolutePath());
            } catch (IOException e) {
                // On failure only the message is logged, and customJavaLogger stays null.
                log.error("Error initializing Spectrum Data Federation Module engine logger. " + e.getMessage());
            }

            // This line is reached even when creating the logger failed, and in that case null is
            // passed as the listener.
            LogManager.setLogListener(customJavaLogger);
        }

    }

    /**
     * Setter method to set the ModuleProperties, used for accessing all the module specific configuration info
     *
     * @param moduleProperties Module specific configuration properties
     */
    public void setModuleProperties(ModuleProperties moduleProperties) {
        this.moduleProperties = moduleProperties;
    }

    /**
     * Setter method to set the Spectrum (custom) Metadata Repository implementation
     *
     * @param dataVirtualizationRepository
     */
    public void setDataVirtualizationRepository(DataVirtualizationRepository dataVirtualizationRepository) {
        this.dataVirtualizationRepository = dataVirtualizationRepository;
    }

    /**
     * Deploys the given views as a VDB unless a virtual data store with this name is already deployed.
     * This method uses data source info and connection information to get hold of correct datasource translator and adds it to translator repository.
     *
     * @param name        name of the vdb
     * @param dataSources list of data source information to make a connection
     * @param views       list of views
     * @throws DataFederationEngineException Throws when unable to deploy
     */
    public synchronized void deployVirtualDataStore(String name, Map<String, DataSourceInfo> dataSources, View... views) throws DataFederationEngineException {

        // The method is synchronized, so the check and the later add happen atomically with
        // respect to other deploy calls. A name that is already deployed returns silently without
        // redeploying.
        if (!deployedVirtualStores.contains(name)) {
            // The map is keyed by data source unique ID. It lives only for this call and is closed
            // in the finally block whether deployment succeeds or fails.
            Map<String, MetaDataConnection> vdsConnectionsMap = new HashMap<String, MetaDataConnection>();
            try {
                initializeVDSConnections(views, vdsConnectionsMap);
                convertToTeiidVDBAndDeploy(name, dataSources, vdsConnectionsMap, true, views);
                // This runs only after a successful conversion and deployment, so a failed attempt
                // can be retried under the same name.
                deployedVirtualStores.add(name);
            } catch (ResourceConnectionException e) {
                // Only a failure to open the metadata connections is wrapped here. A
                // DataFederationEngineException from the conversion step propagates unchanged.
                throw new DataFederationEngineException(DVProviderErrorCodes.Core.SDF_ENG_COR_001.name(), e);
            } finally {
                closeVDSConnections(vdsConnectionsMap);
            }
        }
    }

    /**
     * The method checks licenses and then builds one ModelMetaData per Physical or mapping view;
     * views of other types add no model. It then deploys the models, bracketed by the repository's
     * startDeploy and finishDeploy calls. Physical models get a source mapping whose name and JNDI
     * name are both "deployVdbName-uniqueID". Mapping views become virtual models without sources.
     */
    private void convertToTeiidVDBAndDeploy(String deployVdbName, Map<String, DataSourceInfo> dataSources, Map<String, MetaDataConnection> vdsConnectionsMap, boolean addConnectionFactory, View... views) throws DataFederationEngineException {
        ArrayList<ModelMetaData> models = new ArrayList<ModelMetaData>();
        try {
            // Licenses are checked before any provider is registered or any translator is loaded
            // in this method. A LicenseException therefore leaves nothing new registered here.
            checkLicense(vdsConnectionsMap, views);
            for (View view : views) {
                // Physical views are cast to BaseView below, so every Physical view is expected to
                // be a BaseView.
                if (view.getType() == ModelType.Physical) {

                    // deployTempVDS passes false because it has already registered the providers
                    // itself before calling this method.
                    if (addConnectionFactory) {
                        BaseView baseView = (BaseView) view;
                        // dataSources is looked up by the same unique ID that keys
                        // vdsConnectionsMap, so both maps must use identical keys.
                        addConnectionFactoryProvider(deployVdbName, baseView.getSourceInfo().getUniqueID(), getConnectionFactory(dataSources.get(baseView.getSourceInfo().getUniqueID()), vdsConnectionsMap));
                    }

                    ModelMetaData model = new ModelMetaData();
                    SourceMappingMetadata sourceMetaData = new SourceMappingMetadata();
                    /** Get the Spectrum Data Source Translator**/
                    String translatorName;
                    DataSourceInfo dsInfo = ((BaseView) view).getSourceInfo();
                    // A source that names its own translator uses that name. Any other source uses
                    // its data source type as the translator name.
                    if (dsInfo instanceof DataSourceTranslator) {
                        translatorName = ((DataSourceTranslator) dsInfo).getDataSourceTranslatorName();
                    } else {
                        translatorName = dsInfo.getDataSourceType();
                    }
                    model.setName(view.getName());
                    // The schema source type is the repository name that startDVServer registers
                    // with addMetadataRepository. Teiid uses it to load the model's metadata from
                    // dataVirtualizationRepository, so deployment has to happen after the server
                    // has started.
                    model.setSchemaSourceType(dataVirtualizationRepository.getRepositoryName());
                    sourceMetaData.setTranslatorName(translatorName);
                    // The source name and the JNDI name are the same provider key. The JNDI name
                    // is what the connector manager looks up, and undeployTempVDS removes
                    // providers by the source names.
                    sourceMetaData.setName(getUniqueVDSConnectionFactoryName(deployVdbName, dsInfo.getUniqueID()));
                    sourceMetaData.setConnectionJndiName(getUniqueVDSConnectionFactoryName(deployVdbName, dsInfo.getUniqueID()));
                    // The translator instance comes from the metadata connection opened for this
                    // source. That connection must be in vdsConnectionsMap under dsInfo's unique
                    // ID.
                    addTranslator(translatorName, vdsConnectionsMap.get(dsInfo.getUniqueID()));
                    model.addSourceMapping(sourceMetaData);
                    models.add(model);
                } else if (view.getType() == ModelType.MappingSimple || view.getType() == ModelType.MappingUnion) {
                    ModelMetaData model = new ModelMetaData();
                    model.setName(view.getName());
                    model.setSchemaSourceType(dataVirtualizationRepository.getRepositoryName());
                    model.setModelType(Model.Type.VIRTUAL);
                    models.add(model);
                }
            }
            // The repository is told which views belong to this VDB before Teiid deploys it.
            // finishDeploy runs only if deployVDB returns normally.
            dataVirtualizationRepository.startDeploy(deployVdbName, views);
            deployVDB(deployVdbName, models.toArray(new ModelMetaData[0]));
            dataVirtualizationRepository.finishDeploy(deployVdbName);
        } catch (ConnectorManagerRepository.ConnectorManagerException | VirtualDatabaseException | TranslatorException | ClassNotFoundException | InstantiationException | IllegalAccessException | LicenseException e) {
            // Every failure from deployment, translator loading or licensing is reported with the
            // same SDF_ENG_COR_001 code.
            throw new DataFederationEngineException(DVProviderErrorCodes.Core.SDF_ENG_COR_001.name(), e);
        }
    }

    /**
     * Opens one metadata connection per BaseView and stores it by the view's data source unique
     * ID. If a connection fails midway, the ones already stored are still closed by the caller's
     * finally block.
     */
    private void initializeVDSConnections(View[] views, Map<String, MetaDataConnection> vdsConnectionsMap) throws ResourceConnectionException {
        for (View view : views) {
            if (view instanceof BaseView) {
                DataSourceInfo sourceInfo = ((BaseView) view).getSourceInfo();
                // The connection is looked up by data source type and name, with null for the
                // third argument, and the result is cast to MetaDataConnection.
                MetaDataConnection connection = (MetaDataConnection) resourceConnectionProvider.createConnection(sourceInfo.getDataSourceType(),
                        sourceInfo.getDataSourceName(), null);
                vdsConnectionsMap.put(sourceInfo.getUniqueID(), connection);
            }
        }
    }

    private void closeVDSConnections(Map<String, MetaDataConnection> vdsConnectionsMap) {
        for (Map.Entry<String, MetaDataConnection> connectionEntry : vdsConnectionsMap.entrySet()) {
            // Null entries are skipped, and a ResourceException from one close is ignored so the
            // remaining connections are still closed.
            try {
                if (connectionEntry.getValue() != null) {
                    connectionEntry.getValue().close();
                }
            } catch (ResourceException e) {
            }
        }
    }

    private void addTranslator(String translatorName, MetaDataConnection connection) throws ClassNotFoundException, InstantiationException, IllegalAccessException, TranslatorException {
        // The connection names the translator class. The class is instantiated through its
        // no-argument constructor, started, and registered with the server under translatorName.
        String translatorClassName = connection.getTranslator();
        Class<?> translatorClass = loadTranslatorClass(connection, translatorClassName);
        ExecutionFactory translator = (ExecutionFactory) translatorClass.newInstance();
        translator.start();
        addTranslator(translatorName, translator);
    }


    /**
     * This method catches all the exceptions thrown from deployment and undeploys VDB to avoid partial deployment.
     *
     * @param name
     * @param models
     * @throws ConnectorManagerRepository.ConnectorManagerException
     * @throws VirtualDatabaseException
     * @throws TranslatorException
     */
    @Override
    public void deployVDB(String name, ModelMetaData... models) throws ConnectorManagerRepository.ConnectorManagerException, VirtualDatabaseException, TranslatorException {
        try {
            // Any failure during deployment undeploys the name before rethrowing, so a partly
            // deployed VDB does not stay behind.
            super.deployVDB(name, models);
        } catch (Exception e) {
            // This calls the server's own undeployVDB. Neither deployedVirtualStores nor the
            // providers map is changed here.
            undeployVDB(name);
            // Java's precise rethrow lets the caught Exception be thrown again under the checked
            // exceptions this method declares.
            throw e;
        }
    }

    private void addConnectionFactoryProvider(String vdsName, String connectionName, ConnectionFactoryProvider<?> connectionFactoryProvider) {
        String name = getUniqueVDSConnectionFactoryName(vdsName, connectionName);
        connectionFactoryProviders.put(name, connectionFactoryProvider);
    }

    /**
     * For example, a VDS named "sales" with connection "ds1" gives "sales-ds1". With an empty
     * connection name it gives the prefix "sales-", which undeployTempVDS uses.
     */
    private String getUniqueVDSConnectionFactoryName(String vdsName, String connectionName) {
        return vdsName + "-" + connectionName;
    }

    /**
     * The server is started only when it is not already running. Each engine setting is read from
     * module properties, and the cache settings fall back to "-1" when unset. A value that is not
     * a number throws NumberFormatException before the server is started.
     */
    void startDVServer() {
        if (!isRunning) {
            /** Create an Embedded configuration **/
            DataVirtualizationEmbeddedConfiguration embeddedConfig = new DataVirtualizationEmbeddedConfiguration();
            //Set embedded configuration properties
            embeddedConfig.setUseDisk(Boolean.parseBoolean(moduleProperties.getProperties().getProperty("spectrum.metadata.engine.UseDisk", "true")));
            embeddedConfig.setMaxReserveKb(Integer.parseInt(moduleProperties.getProperties().getProperty("spectrum.metadata.cache.maxMemory", "-1")));
            embeddedConfig.setMaxProcessingKb(Integer.parseInt(moduleProperties.getProperties().getProperty("spectrum.metadata.cache.memoryPerRequest", "-1")));
            embeddedConfig.setMaxOpenFiles(Integer.parseInt(moduleProperties.getProperties().getProperty("spectrum.metadata.cache.maxOpenFiles", "-1")));
            embeddedConfig.setProcessorBatchSize(Integer.parseInt(moduleProperties.getProperties().getProperty("spectrum.metadata.cache.maxRowsInBatch", "-1")));
            embeddedConfig.setMaxBufferSpace(Integer.parseInt(moduleProperties.getProperties().getProperty("spectrum.metadata.cache.maxBufferSpace", "-1")));
            // Max file size is parsed as a long, while the other numeric cache settings are parsed
            // as ints.
            embeddedConfig.setMaxFileSize(Long.parseLong(moduleProperties.getProperties().getProperty("spectrum.metadata.cache.maxFileSize", "-1")));
            embeddedConfig.setMaxStorageObjectSize(Integer.parseInt(moduleProperties.getProperties().getProperty("spectrum.metadata.cache.maxObjectSize", "-1")));
            embeddedConfig.setMemoryBufferOffHeap(Boolean.parseBoolean(moduleProperties.getProperties().getProperty("spectrum.metadata.cache.memoryBufferOffHeap", "false")));
            embeddedConfig.setMemoryBufferSpace(Integer.parseInt(moduleProperties.getProperties().getProperty("spectrum.metadata.cache.memoryBufferSpace", "-1")));
            embeddedConfig.setInlineLobs(Boolean.parseBoolean(moduleProperties.getProperties().getProperty("spectrum.metadata.cache.inlineLobs", "false")));




            //Create jdbc socket configuration
            SocketConfiguration jdbcsc = new SocketConfiguration();
            jdbcsc.setBindAddress(moduleProperties.getProperties().getProperty("spectrum.bind.address", "0.0.0.0"));
            // JDBC clients use the Teiid wire protocol on spectrum.metadata.jdbc.port, which
            // defaults to 32750. The ODBC transport below uses the PostgreSQL protocol on port
            // 32751.
            jdbcsc.setPortNumber(Integer.parseInt(moduleProperties.getProperties().getProperty("spectrum.metadata.jdbc.port", "32750")));
            jdbcsc.setProtocol(WireProtocol.teiid);
            // getSSLConfiguration returns null when encryption is disabled. It is called once per
            // transport, so each transport gets its own configuration object.
            jdbcsc.setSSLConfiguration(getSSLConfiguration());
            embeddedConfig.addTransport(jdbcsc);


            //Create odbc socket configuration
            SocketConfiguration odbcsc = new SocketConfiguration();
            odbcsc.setBindAddress(moduleProperties.getProperties().getProperty("spectrum.bind.address", "0.0.0.0"));
            odbcsc.setPortNumber(Integer.parseInt(moduleProperties.getProperties().getProperty("spectrum.metadata.odbc.port", "32751")));
            odbcsc.setProtocol(WireProtocol.pg);
            odbcsc.setSSLConfiguration(getSSLConfiguration());
            embeddedConfig.addTransport(odbcsc);


            //Set transaction manager
            embeddedConfig.setTransactionManager(transactionManager);

            /**
             * Registering the JDBC metadata factory extension
             **/
            JdbcMetadataFactoryExtension factoryExtension = new JdbcMetadataFactoryExtension();

            // The extension is registered on the resource connection provider before the engine
            // starts, and it is registered again on each start.
            resourceConnectionProvider.registerFactoryExtension("Platform.JdbcDataSourceResourceConnectionFactory", factoryExtension);


            // These protected server fields are replaced before super.start. The embedded server
            // then starts with this module's connector repository, DQP core and session service
            // instead of its defaults, and with a new buffer service, since stop discards the old one.
            cmr = new DVAwareConnectorManagerRepository();
            dqp = new DataVirtualizationDQPCore();
            bufferService = new BufferServiceImpl();

            // The session service is given the security manager and the login provider, so both
            // setters must be called before this method.
            sessionService = new DataVirtualizationSessionService(productSecurityManager, dvSpectrumLoginProvider);

            // The metadata repository is added only after start, under the name that each deployed
            // model uses as its schema source type.
            super.start(embeddedConfig);
            super.addMetadataRepository(dataVirtualizationRepository.getRepositoryName(), dataVirtualizationRepository);
            isRunning = true;
        }
    }

    private SSLConfiguration getSSLConfiguration() {
        // Returns null unless spectrum.encryption.enabled is "true". Each setting first reads the
        // spectrum.modelstore.encryption.* key and falls back to the matching
        // spectrum.encryption.* key. For example, if neither keystoreType key is set, the result
        // is "PKCS12".
        boolean sslEnabled = Boolean.parseBoolean(moduleProperties.getProperties().getProperty("spectrum.encryption.enabled", "false"));
        SSLConfiguration sslConfiguration = null;
        if (sslEnabled) {
            sslConfiguration = new SSLConfiguration();

            // The encoding algorithm is resolved the same way, with "JASYPT" as the final default.
            // It decodes the stored keystore and truststore passwords.
            CommonPasswordEncodingStrategy encoding = new CommonPasswordEncodingStrategy(
                    moduleProperties.getProperties().getProperty("spectrum.modelstore.encryption.algorithm",
                            moduleProperties.getProperties().getProperty("spectrum.encryption.algorithm", "JASYPT")));

            sslConfiguration.setMode("enabled");

            // Client certificates are required only when the twoway property is "true". Otherwise
            // no client authentication is used.
            SSLConfiguration.ClientAuth clientAuthentication = Boolean.parseBoolean(moduleProperties.getProperties().getProperty("spectrum.modelstore.encryption.type.twoway", "false")) ? SSLConfiguration.ClientAuth.NEED : SSLConfiguration.ClientAuth.NONE;
            sslConfiguration.setAuthenticationMode(clientAuthentication);

            sslConfiguration.setKeystoreKeyAlias(moduleProperties.getProperties().getProperty("spectrum.modelstore.encryption.keystoreAlias",
                    moduleProperties.getProperties().getProperty("spectrum.encryption.keystoreAlias")));
            sslConfiguration.setKeystoreType(moduleProperties.getProperties().getProperty("spectrum.modelstore.encryption.keystoreType",
                    moduleProperties.getProperties().getProperty("spectrum.encryption.keystoreType", "PKCS12")));
            sslConfiguration.setKeystoreFilename(moduleProperties.getProperties().getProperty("spectrum.modelstore.encryption.keystore",
                    moduleProperties.getProperties().getProperty("spectrum.encryption.keystore")));
            sslConfiguration.setKeystorePassword(encoding.decode(moduleProperties.getProperties().getProperty("spectrum.modelstore.encryption.keystorePassword",
                    moduleProperties.getProperties().getProperty("spectrum.encryption.keystorePassword", ""))));

            // The truststore is configured only for two-way SSL. With ClientAuth.NONE its filename
            // and password are left unset.
            if (clientAuthentication.equals(SSLConfiguration.ClientAuth.NEED)) {
                sslConfiguration.setTruststoreFilename(moduleProperties.getProperties().getProperty("spectrum.modelstore.encryption.truststore",
                        moduleProperties.getProperties().getProperty("spectrum.encryption.truststore")));
                sslConfiguration.setTruststorePassword(encoding.decode(moduleProperties.getProperties().getProperty("spectrum.modelstore.encryption.truststorePassword",
                        moduleProperties.getProperties().getProperty("spectrum.encryption.truststorePassword", ""))));
                // Expired truststore certificates are checked unless the property is explicitly
                // set to "false".
                sslConfiguration.setTruststoreCheckExpired(Boolean.parseBoolean(moduleProperties.getProperties().getProperty("spectrum.modelstore.encryption.truststoreCheckExpired",
                        "true")));
            }
        }
        return sslConfiguration;
    }

    void stopDVServer() {
        // The server is stopped only when it is running. isRunning is cleared before the
        // reflective reset, so a reflection failure still leaves the server marked stopped.
        if (isRunning) {
            /** Stop the server if it is running **/
            super.stop();
            isRunning = false;
            // The embedded server refuses to start again once it has been stopped, unless its
            // private running state is cleared.
            try {
                Field running = EmbeddedServer.class.getDeclaredField("running");
                running.setAccessible(true);
                running.set(this, null);
            } catch (ReflectiveOperationException e) {
                // A missing or inaccessible field is turned into an unchecked exception for the
                // caller.
                throw new IllegalStateException(e);
            }
        }
    }


    private ConnectionFactoryProvider<?> getConnectionFactory(DataSourceInfo dataSourceInfo, Map<String, MetaDataConnection> vdsConnectionsMap) throws DataFederationEngineException {
        // Delegates to the injected factory and passes the open metadata connections for the
        // current deployment.
        return abstractConnectionFactory.getConnectionFactory(dataSourceInfo, resourceConnectionProvider, vdsConnectionsMap);
    }

    /**
     * Opens a client connection through the embedded driver. A URL such as "jdbc:teiid:sales"
     * targets the VDB named "sales".
     */
    public Connection connect(String url, Properties info) throws SQLException {
        TeiidDriver driver = getDriver();
        return driver.connect(url, info);
    }

    /**
     * fetchPreviewResults encrypts this value with ColumnEncryptor and passes it as the "Preview"
     * connection property. It is package-private, so other classes in this package can refer to
     * it.
     */
    static final String PREVIEW_PROPERTY_VALUE = "SDF_DV_PROVIDER_WEB_UI_PREVIEW_INTERNAL";
    /**
     * Method used for preview data in the UI.
     * Deploys a temporary VDS, runs the query against it with the encrypted preview property set
     * in the connection properties, and undeploys the temporary VDS afterwards.
     *
     * @param sql            SQL Query
     * @param maxRecords     Maximum number of records needed
     * @param dataSources    Data sources information
     * @param views          list of views
     * @return results back as VirtualDataStoreResults object
     * @throws DataFederationEngineException
     */
    public VirtualDataStoreResults fetchPreviewResults(String sql, int maxRecords, Map<String, DataSourceInfo> dataSources, View... views) throws DataFederationEngineException {

        // A random UUID name keeps each preview separate from named stores and from other previews
        // that run at the same time.
        String vdsName = UUID.randomUUID().toString();

        try {
            // This path does not use deployedVirtualStores and is not synchronized, so concurrent
            // previews each deploy their own VDB.
            deployTempVDS(vdsName, dataSources, views);
            TeiidDriver driver = getDriver();
            ColumnEncryptor columnEncryptor = ColumnEncryptor.getInstance();
            final String encryptedPreviewPropValue = columnEncryptor.encrypt(PREVIEW_PROPERTY_VALUE);
            Properties info = new Properties();
            info.put("Preview", encryptedPreviewPropValue);
            // Both the connection and the statement close when the block exits. The conversion
            // runs inside the block, so all rows are read before anything is closed.
            try (Connection connection = driver.connect(teiidURL + vdsName, info)) {
                try (Statement statement = connection.createStatement()) {
                    ResultSet resultSet = statement.executeQuery(sql);
                    return convertJdbcResultSetToVdsResults(resultSet, maxRecords);
                }
            }
        } catch (SQLException | DataFederationEngineException e) {
            // Both query errors and deployment errors are reported as SDF_ENG_COR_003, with the
            // original exception as the cause.
            throw new DataFederationEngineException(DVProviderErrorCodes.Core.SDF_ENG_COR_003.name(), e);
        } finally {
            // Cleanup runs even when deployment failed. undeployTempVDS handles the case where no
            // VDB was created.
            undeployTempVDS(vdsName);
        }
    }

    private Class<?> loadTranslatorClass(MetaDataConnection connection, String translatorClassName) throws ClassNotFoundException {
        Class<?> translatorClass;
        try {
            // The class is loaded first through the connection's class loader, so a translator
            // packaged alongside the connection implementation can be found.
            translatorClass = connection.getClass().getClassLoader().loadClass(translatorClassName);
        } catch (ClassNotFoundException e) {
            // The fallback Class.forName resolves the class through this class's own loader. A
            // failure there propagates as ClassNotFoundException.
            translatorClass = Class.forName(translatorClassName);
        }
        return translatorClass;
    }

    /**
     * Build Model meta data from views and deploy it to the server as a temporary VDS,
     * registering a connection factory for every base view.
     *
     * @param vdsName     Virtual Data Store Name
     * @param dataSources list of data sources
     * @param views       list of views
     * @throws DataFederationEngineException
     */
    private void deployTempVDS(String vdsName, Map<String, DataSourceInfo> dataSources, View... views) throws DataFederationEngineException {

        // Connections are opened for every base view and closed in the finally block, whether
        // deployment succeeds or fails.
        Map<String, MetaDataConnection> vdsConnectionsMap = new HashMap<String, MetaDataConnection>();
        try {
            initializeVDSConnections(views, vdsConnectionsMap);

            // Register connection factories for base views; disable cache configuration for model mapping views
            for (View view : views) {
                // Providers are registered here, before convertToTeiidVDBAndDeploy checks
                // licenses. A license failure can therefore leave providers without a VDB, which
                // undeployTempVDS removes by key prefix.
                if (view instanceof BaseView) {
                    BaseView baseView = (BaseView) view;
                    ConnectionFactoryProvider<?> connectionFactoryProvider = abstractConnectionFactory.getConnectionFactory(dataSources.get(baseView.getSourceInfo().getUniqueID()), resourceConnectionProvider, vdsConnectionsMap);
                    addConnectionFactoryProvider(vdsName, baseView.getSourceInfo().getUniqueID(), connectionFactoryProvider);
                } else if (view instanceof ModelMappingSimpleView) {
                    ((ModelMappingSimpleView) view).setEntityCacheConfigurationMap(null);
                }
            }

            // false prevents the conversion step from registering the same providers a second
            // time.
            convertToTeiidVDBAndDeploy(vdsName, dataSources, vdsConnectionsMap, false, views);
        } catch (ResourceConnectionException e) {
            // Only a failure to open connections is wrapped here. Deployment errors already arrive
            // as DataFederationEngineException.
            throw new DataFederationEngineException(DVProviderErrorCodes.Core.SDF_ENG_COR_001.name(), e);
        } finally {
            closeVDSConnections(vdsConnectionsMap);
        }
    }

    /**
     * Undeploy the model and remove it from connection provider.
     *
     * @param vdsName Temporary Model name
     */
    private void undeployTempVDS(String vdsName) {
        // Only version 1 of the named VDB is looked up. If it is absent, nothing is undeployed.
        VDBMetaData vdbMetaData = getVdbMetaData(vdsName, 1);
        if (vdbMetaData != null) {
            // Physical models carry one source named "vdsName-uniqueID", which is also the
            // provider key. Virtual models have no sources, so they remove nothing.
            for (Model model : vdbMetaData.getModels()) {
                for (String sourceName : model.getSourceNames()) {
                    connectionFactoryProviders.remove(sourceName);
                }
            }

            // This also removes the name from deployedVirtualStores, although temporary names are
            // never added to that set.
            undeployTeiidVDB(vdsName);


        } else {
            // No VDB stands when the license check or the deployment failed, so the providers
            // registered for it are removed by the "vdsName-" prefix of their keys.
            connectionFactoryProviders.keySet().removeIf(key -> key.startsWith(getUniqueVDSConnectionFactoryName(vdsName, "")));
        }
    }

    private void undeployTeiidVDB(String vdsName) {
        // The name is dropped from the set before the server undeploys the VDB. Providers
        // registered for it stay in connectionFactoryProviders.
        deployedVirtualStores.remove(vdsName);
        super.undeployVDB(vdsName);
    }

    /**
     * Undeploy a VDB using the name and reset its related Model Store connections
     *
     * @param vdsName Virtual Data Store name
     */
    public void undeployVirtualDataStore(String vdsName) {
        // The VDB is undeployed first, and then the Model Store connections related to this name
        // are reset.
        undeployTeiidVDB(vdsName);
        refreshModelStoreConnection(vdsName);
    }

    private void refreshModelStoreConnection(String vdsName) {

        // configurationProvider must have been set, because the list of connections to reset comes
        // from it.
        List<String> relatedConnections = configurationProvider.getRelatedModelStoreConnections(vdsName);

        for (String connection : relatedConnections) {
            try {
                // A failure to reset one connection is logged, and the loop continues with the
                // rest.
                resourceConnectionProvider.resetConnection("Model Store", connection, null);
            } catch (ResourceConnectionException e) {
                log.error("Error resetting connection pool for Model Store connection: " + connection, e);
            }
        }
    }


    /**
     * Copies a JDBC result into string columns and rows. A positive maxRows caps the row count,
     * and zero or a negative value reads every row. Values come from getString, so SQL NULL
     * becomes null in the row list.
     */
    private VirtualDataStoreResults convertJdbcResultSetToVdsResults(ResultSet results, int maxRows) throws SQLException {
        ResultSetMetaData metadata = results.getMetaData();
        int columns = metadata.getColumnCount();
        VirtualDataStoreResults vdsResults = new VirtualDataStoreResults();

        boolean isColumnCreated = false;

        List<String> columnsList = new ArrayList<String>();
        List<List<String>> rows = new ArrayList<List<String>>();

        if (maxRows > 0) {
            // next() is evaluated before the row limit, so the cursor advances once more than
            // needed. For example, with maxRows 2 and five rows: rows 1 and 2 are added; on the
            // third pass next() succeeds, then 3 <= 2 fails and the loop stops with two rows.
            for (int row = 1; results.next() && row <= maxRows; row++) {
                // Column labels are collected while the first row is read; an empty result gets
                // them below.
                List<String> rowData = getRowData(results, metadata, columns, isColumnCreated, columnsList);
                rows.add(rowData);
                isColumnCreated = true;
            }
            // The columns list is set here. For an empty result it is filled afterwards, into the
            // same list instance that was passed to setColumns.
            vdsResults.setColumns(columnsList);
            vdsResults.setData(rows);
        } else {
            while (results.next()) {
                List<String> rowData = getRowData(results, metadata, columns, isColumnCreated, columnsList);
                rows.add(rowData);
                isColumnCreated = true;
            }
            vdsResults.setColumns(columnsList);
            vdsResults.setData(rows);
        }
        // No rows were read, so no labels were collected during the loop. The labels are taken
        // from the metadata instead, and an empty result still reports its columns.
        if (!isColumnCreated) {
            for (int i = 0; i < columns; i++) {
                columnsList.add(metadata.getColumnLabel(i + 1));
            }
        }
        return vdsResults;
    }

    /**
     * Reads the current row using JDBC's 1-based column indexes. It appends the column labels to
     * columnsList only while isColumnCreated is false, which the caller keeps true after the first
     * row.
     */
    private List<String> getRowData(ResultSet results, ResultSetMetaData metadata, int columns, boolean isColumnCreated, List<String> columnsList) throws SQLException {
        List<String> rowData = new ArrayList<String>();
        for (int i = 0; i < columns; i++) {
            if (!isColumnCreated) {
                columnsList.add(metadata.getColumnLabel(i + 1));
            }
            rowData.add(results.getString(i + 1));
        }
        return rowData;
    }

    TransformOperationMetadata loadTransformMetadata() {
        // Creates a new loader on every call and returns its metadata.
        return new TransformOperationMetadataLoader().getTransformMetadata();
    }

    /**
     * Checks the connector license for each BaseView using the connection opened for its unique ID
     * and the view's data source type. The first failure throws and stops the loop.
     */
    private void checkLicense(Map<String, MetaDataConnection> vdsConnectionsMap, View... views) throws LicenseException {
        for (View view : views) {
            if (view instanceof BaseView) {
                DataSourceInfo sourceInfo = ((BaseView) view).getSourceInfo();
                MetaDataConnection connection = vdsConnectionsMap.get(sourceInfo.getUniqueID());
                dataVirtualizationLicenseManager.checkConnectorLicense(connection, sourceInfo.getDataSourceType());
            }
        }
    }

    private VDBMetaData getVdbMetaData(String vdsName, int version) {
        // repo is the embedded server's VDB repository. undeployTempVDS treats a null result from
        // it as meaning that no VDB was deployed.
        return repo.getVDB(vdsName, version);
    }
}
