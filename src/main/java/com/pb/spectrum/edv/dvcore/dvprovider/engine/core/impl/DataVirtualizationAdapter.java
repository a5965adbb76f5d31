/*
 * Implements the DataVirtualizationProvider interface by forwarding deployment, server lifecycle,
 * preview, transform lookup and type mapping to the adaptee. Query creation goes to the query
 * generator. Both collaborators are injected through setters and must be set before any method
 * that uses them runs. The only logic of its own is in connect, which builds a Teiid JDBC URL from
 * the virtual data store name and turns SQL errors into DataFederationEngineException.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperation;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;
import com.pb.spectrum.metadata.integration.api.entity.QueryDefinition;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DataVirtualizationAdapter implements DataVirtualizationProvider {

	/**
	 * Receives nearly every call, so it must be set before any method other than createQuery is
	 * used.
	 */
	private DataVirtualizationAdaptee dataVirtualizationAdaptee;
	/**
	 * Used only by createQuery.
	 */
	private DataVirtualizationQueryGenerator dataVirtualizationQueryGenerator;

	/**
	 * Prefix of the Teiid JDBC URL. The virtual data store name is appended with no separator.
	 */
	private static final String teiidURL = "jdbc:teiid:";

	public void setDataVirtualizationAdaptee(DataVirtualizationAdaptee dataVirtualizationAdaptee) {
		this.dataVirtualizationAdaptee = dataVirtualizationAdaptee;
	}

    public void setDataVirtualizationQueryGenerator(DataVirtualizationQueryGenerator dataVirtualizationQueryGenerator) {
        this.dataVirtualizationQueryGenerator = dataVirtualizationQueryGenerator;
    }

    @Override
	public void deployVirtualDataStore(String vdsName, Map<String, DataSourceInfo> dataSources, View... views) throws DataFederationEngineException {
		dataVirtualizationAdaptee.deployVirtualDataStore(vdsName, dataSources, views);
	}

	@Override
	public void startDVServer() {
		dataVirtualizationAdaptee.startDVServer();
	}

	@Override
	public void stopDVServer() {
		dataVirtualizationAdaptee.stopDVServer();
	}

	@Override
	public Connection connect(String vdsName, Properties info) throws DataFederationEngineException {
		// For example, the name "Sales" gives "jdbc:teiid:Sales".
		String url = teiidURL + vdsName;
		try {
			return dataVirtualizationAdaptee.connect(url, info);
		} catch (SQLException e) {
			// The message is the error code's name, such as "SDF_ENG_COR_002", not its detail
			// text. The SQLException is kept as the cause.
			throw new DataFederationEngineException(DVProviderErrorCodes.Core.SDF_ENG_COR_002.name(), e);
		}
	}

	@Override
	public VirtualDataStoreResults fetchPreviewResults(String sql, int maxRecords, Map<String, DataSourceInfo> dataSources, View... views) throws DataFederationEngineException {
		return dataVirtualizationAdaptee.fetchPreviewResults(sql, maxRecords, dataSources, views);
	}

	@Override
	public void undeployVirtualDataStore(String vdsName) throws DataFederationEngineException {
		dataVirtualizationAdaptee.undeployVirtualDataStore(vdsName);
	}

	@Override
	public List<String> listAllTransformCategories() throws DataFederationEngineException {
		// Transform metadata is fetched from the adaptee again on each call. Nothing is cached
		// here.
		return dataVirtualizationAdaptee.loadTransformMetadata().getTransformCategories();
	}

	@Override
	public List<TransformOperation>  findTransformationOperationByCategory(String categoryName) throws DataFederationEngineException {
		// Goes through the same loadTransformMetadata call as listAllTransformCategories, then
		// filters by category name.
		return dataVirtualizationAdaptee.loadTransformMetadata().getTransformsForCategory(categoryName);
	}

	@Override
	public QueryDefinition createQuery(TransformationMetadata transformationMetadata, ModelMappingView view,Map<String, Object> options ) throws DataFederationEngineException {
		return dataVirtualizationQueryGenerator.createQuery(transformationMetadata, view, options);
	}

	@Override
	public String getSpectrumTypeForRuntimeType(String runtimeType) {
		return dataVirtualizationAdaptee.getSpectrumTypeForRuntimeType(runtimeType);
	}

}
