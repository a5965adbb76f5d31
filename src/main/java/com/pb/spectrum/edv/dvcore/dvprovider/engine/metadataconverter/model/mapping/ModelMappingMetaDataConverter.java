/*
 * Registers each table of a simple model mapping view as a virtual table in a Teiid metadata
 * factory, with its columns and a generated select query as its transformation. Entity tables are
 * added first, then join tables, and a table whose transform has an empty from list is skipped.
 * The view's cache configuration map is kept in a field for the load, and tables found in it are
 * marked as materialized. Null-mapped columns are left out of both the table's columns and its
 * select list, so the two stay aligned.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverter;
import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverterException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimpleView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.NullMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.QueryGenerationService;
import com.pb.spectrum.iosdk.datasource.TypeConstant;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.teiid.metadata.MetadataFactory;
import org.teiid.metadata.Table;
import org.teiid.query.sql.lang.Query;

/**
 * Converts ModelMappingSimple to the metadata understandable by the runtime engine
 */
public class ModelMappingMetaDataConverter implements MetaDataConverter {

    /**
     * Builds the select query for each table's transform; must be set before loading.
     */
    private QueryGenerationService queryGenerationService;
    /**
     * Cache settings keyed by table name; each load of a simple mapping view replaces them. They
     * may be null, and then no table is materialized.
     */
    private Map<String, EntityCacheConfiguration> entityCacheConfigurationMap;

    public void setQueryGenerationService(QueryGenerationService queryGenerationService) {
        this.queryGenerationService = queryGenerationService;
    }

    @Override
    public void loadMetaData(MetadataFactory metaDataFactory, View view) throws MetaDataConverterException {

        // Views of any other type are ignored without error.
        if (view.getType() == ModelType.MappingSimple) {
            entityCacheConfigurationMap = ((ModelMappingSimpleView) view).getEntityCacheConfigurationMap();
            loadMetaData(metaDataFactory, ((ModelMappingSimpleView) view).getModelMapping());
        }
    }

    private void loadMetaData(MetadataFactory metadataFactory, ModelMappingSimple modelMapping) {
        modelMapping.getEntityTables().forEach(entityTable -> addEntityTable(metadataFactory, entityTable));
        modelMapping.getJoinTables().forEach(joinTable -> addJoinTable(metadataFactory, joinTable));
    }

    /**
     * Converts MappingEntityTable to table
     * @param metaDataFactory
     * @param entityTable
     */
    private void addEntityTable(MetadataFactory metaDataFactory, MappingEntityTable entityTable) {
        // A transform with no from sources produces no table at all.
        if (!entityTable.getSelectTransform().getFrom().isEmpty()) {
            Table table = metaDataFactory.addTable(entityTable.getName());
            addTableMetadata(metaDataFactory, table, entityTable.getSelectTransform());
        }
    }

    /**
     * Converts MappingJoinTable to table
     * @param metaDataFactory
     * @param joinTable
     */
    private void addJoinTable(MetadataFactory metaDataFactory, MappingJoinTable joinTable) {
        if (!joinTable.getSelectTransform().getFrom().isEmpty()) {
            Table table = metaDataFactory.addTable(joinTable.getName());
            addTableMetadata(metaDataFactory, table, joinTable.getSelectTransform());
        }
    }

    /**
     * Set the final select query as the transformation
     * @param metaDataFactory
     * @param table
     * @param selectTransform
     */
    private void addTableMetadata(MetadataFactory metaDataFactory, Table table, TransformationMetadata selectTransform) {
        // Every select column is expected to be a RenamedMetaViewColumn, and the cast fails
        // otherwise.
        for (MetaViewColumn col : selectTransform.getSelect()) {
            RenamedMetaViewColumn renamedColumn = (RenamedMetaViewColumn) col;
            if (!(renamedColumn.getMetaviewColumn() instanceof NullMetaViewColumn)) {
                addColumn(metaDataFactory, renamedColumn, table);
            }
        }
        table.setVirtual(true);
        if (entityCacheConfigurationMap != null) {
            // The lookup uses the table name as the key, so a table is materialized only when the
            // view holds a configuration under exactly that name.
            EntityCacheConfiguration cacheConfiguration = entityCacheConfigurationMap.get(table.getName());
            if (cacheConfiguration != null) {
                // The configuration is attached to the transform before the query is generated
                // from it below.
                selectTransform.setEntityCacheConfiguration(cacheConfiguration);
                table.setMaterialized(true);
            }
        }
        // getSelectQuery rewrites the transform's select list in place, dropping null-mapped
        // columns, before it builds the query text.
        table.setSelectTransformation(getSelectQuery(selectTransform).toString());
    }

    /**
     * Converts column to metadata column Sets the type of column as timestamp for DateTime attribute
     * @param metaDataFactory
     * @param metaViewColumn
     * @param table
     */
    private void addColumn(MetadataFactory metaDataFactory, RenamedMetaViewColumn metaViewColumn, Table table) {
        String columnDataType = metaViewColumn.getRuntimeType();
        // DATETIME columns are declared as timestamp. The new type is also written back to the
        // column object, so the select list that holds it carries the same type.
        if (columnDataType.equals(TypeConstant.DATETIME)) {
            columnDataType = "timestamp";
            metaViewColumn.setRuntimeType(columnDataType);
        }
        metaDataFactory.addColumn(metaViewColumn.getName(), columnDataType, table);
    }

    /**
     * Remove all columns having NullMetaviewColumn and generate the select query
     * @param selectTransform
     * @return
     */
    private Query getSelectQuery(TransformationMetadata selectTransform) {
        // Filters with the same test that addTableMetadata used when choosing columns, so the
        // query selects exactly the declared columns.
        List<MetaViewColumn> modifiedColumnList = removeAllNullValueColumns(selectTransform);
        selectTransform.setSelect(modifiedColumnList);
        return queryGenerationService.generateQuery(selectTransform);
    }

    /**
     * Returns the select columns of the transformationmetadata without the null columns
     * @param transformationMetadata
     * @return
     */
    private List<MetaViewColumn> removeAllNullValueColumns(TransformationMetadata transformationMetadata) {
        // Builds a new list, and the transform's own list stays unchanged until the caller stores
        // the result.
        return transformationMetadata.getSelect().stream()
                .filter(column -> !(((RenamedMetaViewColumn) column).getMetaviewColumn() instanceof NullMetaViewColumn))
                .collect(Collectors.toList());
    }

}
