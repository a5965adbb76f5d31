/*
 * Declares what the platform asks of the engine: deploying and undeploying a virtual data store
 * built from views and data sources, starting and stopping the server, opening JDBC connections,
 * previewing SQL, listing transform operations by category and building a query from a mapping
 * select. Engine failures come back as DataFederationEngineException.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperation;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.entity.QueryDefinition;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The data virtualization engine, as the platform calls it.
 */
public interface DataVirtualizationProvider {

    void deployVirtualDataStore(String vdsName, Map<String, DataSourceInfo> dataSources, View... views) throws DataFederationEngineException;

    void startDVServer();

    void stopDVServer();

    Connection connect(String vdsName, Properties info) throws DataFederationEngineException;

    /**
     * Unlike deploy, preview takes the SQL together with the views and sources it runs over, so no
     * deployed store is named.
     */
    VirtualDataStoreResults fetchPreviewResults(String sql, int maxRecords, Map<String, DataSourceInfo> dataSources, View... views) throws DataFederationEngineException;

    void undeployVirtualDataStore(String vdsName) throws DataFederationEngineException;

    List<String> listAllTransformCategories() throws DataFederationEngineException;

    List<TransformOperation> findTransformationOperationByCategory(String categoryName) throws DataFederationEngineException;

    QueryDefinition createQuery(TransformationMetadata transformationMetadata, ModelMappingView view, Map<String, Object> options) throws DataFederationEngineException;

    /**
     * Declares no checked exception, like the server start and stop calls.
     */
    String getSpectrumTypeForRuntimeType(String runtimeType);
}
