package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverter;
import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverterException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnionView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.UnionType;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.iosdk.datasource.TypeConstant;

import java.util.List;
import java.util.Optional;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.teiid.metadata.MetadataFactory;
import org.teiid.metadata.Table;

/**
 * Coordinates with all other modules for converting ModelMappingUnion metadata to metadata
 * understandable by the runtime engine
 */
public class ModelMappingUnionMetadataConverter implements MetaDataConverter {

	private String unionType;
	private ModelMappingUnionQueryBuilder unionQueryBuilder;
	private Log log = LogFactory.getLog(this.getClass());

	public void setUnionQueryBuilder(ModelMappingUnionQueryBuilder unionQueryBuilder) {
		this.unionQueryBuilder = unionQueryBuilder;
	}

	@Override
	public void loadMetaData(MetadataFactory metaDataFactory, View view) throws MetaDataConverterException {

		// The view must be a ModelMappingUnionView; any other type fails this cast.
		ModelMappingUnion modelMappingUnion = ((ModelMappingUnionView) view).getModelMappingUnion();

		List<ModelMapping> modelMappingList = modelMappingUnion.getModelMappings();

		// Every union type other than UNION yields "UNION ALL". The value is kept in a field for
		// generateQueryAndLoadEntity.
		unionType = modelMappingUnion.getUnionType() == UnionType.UNION ? "UNION" : "UNION ALL";

		// only ModelMappingSimple is supported in ModelMappingUnion
		Optional<ModelMapping> optionalModelMapping = modelMappingList.stream()
				.filter(modelMapping -> modelMapping instanceof ModelMappingSimple).findFirst();
		// If no mapping is a ModelMappingSimple, no table is loaded.
		if (optionalModelMapping.isPresent()) {
			// to have unified entity schema and transformations to process
			ModelMappingUnionSchemaProcessor schemaProcessorInstance = new ModelMappingUnionSchemaProcessor(
					modelMappingList);

			// the first simple mapping supplies the list of entity and join tables
			ModelMappingSimple modelMapping = (ModelMappingSimple) optionalModelMapping.get();

			// The schema processor pairs tables across mappings by list position. This loop
			// therefore relies on every mapping listing the same tables in the same order.
			for (MappingEntityTable mappingEntityTable : modelMapping.getEntityTables()) {
				// for each entity table, get the list of union transform
				List<TransformationMetadata> transformationMetadataList = schemaProcessorInstance
						.processEntitySchema(mappingEntityTable.getName());
				// Will be null if no mapping has a transformation for the entity
				if (transformationMetadataList != null) {
					generateQueryAndLoadEntity(mappingEntityTable.getName(), metaDataFactory, transformationMetadataList);
				}
			}

			for (MappingJoinTable mappingJoinTable : modelMapping.getJoinTables()) {
				// for each join table, get the list of union transform
				List<TransformationMetadata> transformationMetadataList = schemaProcessorInstance
						.processEntitySchema(mappingJoinTable.getName());

				// Will be null if no mapping has a transformation for the join table
				if (transformationMetadataList != null) {
					generateQueryAndLoadEntity(mappingJoinTable.getName(), metaDataFactory, transformationMetadataList);
				}
			}
		}
	}

	/**
	 * Adds one virtual table whose columns come from the first transformation and whose
	 * transformation is the union of all of them.
	 */
	private void generateQueryAndLoadEntity(String entityName, MetadataFactory metaDataFactory,
			List<TransformationMetadata> selectTransformList) {

		// add table to the metadata
		Table table = metaDataFactory.addTable(entityName);

		// add all columns to the table
		processAndAddColumns(selectTransformList, table, metaDataFactory);

		// generate the query
		String entityQuery = unionQueryBuilder.generateQuery(selectTransformList, unionType);

		// add query as table transform
		table.setSelectTransformation(entityQuery);
		table.setVirtual(true);

		log.debug("FINAL UNION QUERY ===> " + entityQuery);

	}

	// adds columns of the first transformation; datetime types are converted to timestamp in all of them
	private void processAndAddColumns(List<TransformationMetadata> selectTransformationList, Table table,
			MetadataFactory metaDataFactory) {
		boolean added = false;

		// add metadata column
		for (TransformationMetadata transformationMetadata : selectTransformationList) {
			for (MetaViewColumn metaViewColumn : transformationMetadata.getSelect()) {
				RenamedMetaViewColumn renamedMetaViewColumn = (RenamedMetaViewColumn) metaViewColumn;
				String runtimeType = renamedMetaViewColumn.getRuntimeType();
				// The conversion is applied in every transformation, not only the first, so each
				// branch of the union reports the same timestamp type.
				if (runtimeType.equals(TypeConstant.DATETIME)) {
					runtimeType = "timestamp";
					renamedMetaViewColumn.setRuntimeType(runtimeType);
				}
				if (!added) {
					metaDataFactory.addColumn(renamedMetaViewColumn.getName(), runtimeType, table);
				}
			}
			// This is set after the first transformation even if that one had no columns, so
			// columns are never taken from a later transformation.
			added = true;
		}
	}
}
