/*
 * Teiid metadata repository that supplies schema for the virtual data stores being deployed and
 * registers extra system functions. The deploy order is: startDeploy records the views under a VDB
 * name, Teiid calls loadMetadata once for each model, and finishDeploy drops the record.
 * loadMetadata picks a converter by view type. The view map is shared across deployments and is
 * keyed by VDB name, then by view name. initialize adds the configured function definitions to
 * Teiid's SYS schema and must run after setSystemFunctions.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverter;
import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverterException;
import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverterImpl;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.functions.FunctionDefinition;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.model.mapping.ModelMappingMetaDataConverter;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.model.mapping.ModelMappingUnionMetadataConverter;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.teiid.metadata.FunctionMethod;
import org.teiid.metadata.MetadataFactory;
import org.teiid.metadata.MetadataRepository;
import org.teiid.metadata.Schema;
import org.teiid.query.metadata.SystemMetadata;
import org.teiid.translator.ExecutionFactory;
import org.teiid.translator.TranslatorException;

public class DataVirtualizationRepository implements
		MetadataRepository<Object, Object> {

	private static final String repositoryName = "DataVirtualizationRepository";
	private static final String SYS_SCHEMA_NAME = "SYS";
	private ModelMappingMetaDataConverter modelMappingMetaDataConverter;
	private List<FunctionDefinition> systemFunctions;
	/**
	 * The outer map is concurrent, so separate deployments can register and remove entries at the
	 * same time. Each inner map is a plain HashMap owned by a single deployment.
	 */
	private Map<String, Map<String, View>> viewsInfo = new ConcurrentHashMap<>();

	private ModelMappingUnionMetadataConverter modelMappingUnionMetaDataConverter;

	public void setModelMappingMetaDataConverter(ModelMappingMetaDataConverter modelMappingMetaDataConverter) {
		this.modelMappingMetaDataConverter = modelMappingMetaDataConverter;
	}

	public void setModelMappingUnionMetaDataConverter(ModelMappingUnionMetadataConverter modelMappingUnionMetaDataConverter) {
		this.modelMappingUnionMetaDataConverter = modelMappingUnionMetaDataConverter;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setSystemFunctions(List<FunctionDefinition> systemFunctions) {
		this.systemFunctions = systemFunctions;
	}

	public void initialize() {
		addSystemFunctions();
	}

	private void addSystemFunctions() {
		// Teiid's shared system store is changed here, so the functions become visible to every
		// VDB, not only one deployment.
		Schema sys = SystemMetadata.getInstance().getSystemStore().getSchema(SYS_SCHEMA_NAME);

		if (sys != null) {
			for(FunctionDefinition definition: systemFunctions){
				FunctionMethod func = new FunctionMethod();
				func.setName(definition.getName());
				// Every function is registered as pushdown-capable and nondeterministic, so Teiid
				// won't cache or pre-evaluate its results.
				func.setPushdown(FunctionMethod.PushDown.CAN_PUSHDOWN);
				func.setInvocationClass(definition.getClassName());
				func.setInvocationMethod(definition.getMethodName());
				func.setOutputParameter(definition.getOutputParameter());
				func.setInputParameters(definition.getInputParameters());
				func.setDeterminism(FunctionMethod.Determinism.NONDETERMINISTIC);
				sys.addFunction(func);
			}

		} else {
			// Registration fails hard when SYS is missing, so initialize either registers every
			// definition or throws.
			throw new RuntimeException(String.format("System schema of the following name not found: %s", SYS_SCHEMA_NAME));
		}
	}

	@Override
	public void loadMetadata(MetadataFactory factory, ExecutionFactory executionFactory, Object connectionFactory) throws TranslatorException {
		// startDeploy must already have run for this VDB name; otherwise viewMap is null and the
		// next line fails.
		Map<String, View> viewMap = viewsInfo.get(factory.getVdbName());
		// The Teiid model name must equal a view's name. A view type that matches no branch below
		// loads no metadata.
		View view = viewMap.get(factory.getModel().getName());

		if (view.getType() == ModelType.Physical) {
			try {
				MetaDataConverter converter = new MetaDataConverterImpl();
				converter.loadMetaData(factory, view);
				// Only physical views are removed once loaded. Mapping views stay in the map until
				// finishDeploy runs.
				viewMap.remove(view.getName());
			}
			catch (MetaDataConverterException e) {
				// The converter's message is kept on a new line after the fixed text, but the
				// original exception is not attached as the cause.
				throw new TranslatorException(String.format("Unable to convert Metadata: %s%s", System.lineSeparator(),
						e.getMessage()));
			}
		}
		else if (view.getType() == ModelType.MappingSimple) {
			try {
				modelMappingMetaDataConverter.loadMetaData(factory, view);
			}
			catch (MetaDataConverterException e) {
				throw new TranslatorException(String.format("Unable to convert Metadata: %s%s", System.lineSeparator(),
						e.getMessage()));
			}
		}
		else if (view.getType() == ModelType.MappingUnion) {
			try {
				modelMappingUnionMetaDataConverter.loadMetaData(factory,view);
			}
			catch (MetaDataConverterException e) {
				throw new TranslatorException(String.format("Unable to convert Metadata: %s%s", System.lineSeparator(),
						e.getMessage()));
			}
		}
	}

	/**
	 * For example, startDeploy("vds1", viewA) where viewA is named "Cust" stores {"vds1": {"Cust":
	 * viewA}}. When two views share a name, the later one wins. A second call with the same name
	 * replaces the earlier map.
	 */
	public void startDeploy(String modelName, View... views) {
		Map<String, View> viewInfo = new HashMap<>();

		for (View view: views) {
			viewInfo.put(view.getName(), view);
		}

		viewsInfo.put(modelName, viewInfo);
	}

	/**
	 * Removes every view still recorded for the VDB. This includes mapping views, which
	 * loadMetadata never removes.
	 */
	public void finishDeploy(String modelName) {
		viewsInfo.remove(modelName);
	}
}
