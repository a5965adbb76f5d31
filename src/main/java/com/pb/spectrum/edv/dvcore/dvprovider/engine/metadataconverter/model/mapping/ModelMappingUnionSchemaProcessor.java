/*
 * Groups the per-table select transforms of every mapping in a union by table name. Each group is
 * then pruned so that columns null-mapped in all of its transforms are dropped from every one of
 * them. Tables are matched across mappings by their position in the entity and join table lists,
 * not by name, and a transform with an empty from list takes no part. processEntitySchema rewrites
 * the select lists of the stored transforms in place and returns the same list objects that the
 * map holds.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.NullMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Collects the union transformations of each entity and removes columns that are null in all of them
 */
public class ModelMappingUnionSchemaProcessor {

    /**
     * Maps a table name to its transforms that have sources, in mapping order; only names with at
     * least one such transform are present.
     */
    private Map<String, List<TransformationMetadata>> entityTransformationMap = new HashMap<>();

    public ModelMappingUnionSchemaProcessor(List<ModelMapping> modelMappingList) {
        createEntityTransformationMap(modelMappingList);
    }

    /**
     * Getting transformationmetadata list to arrange in a Map so that each entity has list of transformation metadata to process from.
     * @param modelMappingList
     */
    private void createEntityTransformationMap(List<ModelMapping> modelMappingList) {
        // The first simple mapping only fixes how many entity and join tables are expected.
        Optional<ModelMapping> optionalModelMapping = modelMappingList.stream()
                .filter(modelMapping -> modelMapping instanceof ModelMappingSimple).findFirst();
        if (optionalModelMapping.isPresent()) {
            ModelMappingSimple modelMapping = (ModelMappingSimple) optionalModelMapping.get();
            int numberOfEntityTables = modelMapping.getEntityTables().size();
            int numberOfJoinTables = modelMapping.getJoinTables().size();
            for (int i = 0; i < numberOfEntityTables; i++) {
                List<TransformationMetadata> transformationMetadataList = new ArrayList<TransformationMetadata>();
                String entityName = null;
                for (ModelMapping unionMapping : modelMappingList) {
                    // Every mapping is cast to ModelMappingSimple and read at index i, so each one
                    // must list at least as many tables as the first, in the same order.
                    MappingEntityTable mappingEntityTable = ((ModelMappingSimple) unionMapping).getEntityTables().get(i);
                    if (!mappingEntityTable.getSelectTransform().getFrom().isEmpty()) {
                        // When mappings give different names at this index, the name from the last
                        // mapping with sources is used.
                        entityName = mappingEntityTable.getName();
                        transformationMetadataList.add(mappingEntityTable.getSelectTransform());
                    }
                }
                // A table with no sources in any mapping gets no entry, so processEntitySchema
                // returns null for it.
                if (entityName != null)
                    entityTransformationMap.put(entityName, transformationMetadataList);
            }
            for (int j = 0; j < numberOfJoinTables; j++) {
                List<TransformationMetadata> transformationMetadataList = new ArrayList<TransformationMetadata>();
                String joinTableName = null;
                for (ModelMapping unionMapping : modelMappingList) {
                    MappingJoinTable mappingJoinTable = ((ModelMappingSimple) unionMapping).getJoinTables().get(j);
                    if (!mappingJoinTable.getSelectTransform().getFrom().isEmpty()) {
                        joinTableName = mappingJoinTable.getName();
                        transformationMetadataList.add(mappingJoinTable.getSelectTransform());
                    }
                }
                if (joinTableName != null)
                    entityTransformationMap.put(joinTableName, transformationMetadataList);
            }
        }
    }

    /**
     * Returns the list of modified transformation metadata for the provided entity
     * @param entityName
     * @return
     */
    public List<TransformationMetadata> processEntitySchema(String entityName) {
        // A stored list is never empty, so the loop below always replaces this null with a flag
        // list.
        List<Boolean> nullTypeColumns = null;
        List<TransformationMetadata> selectTransformList = entityTransformationMap.get(entityName);
        if (selectTransformList != null) {
            for (TransformationMetadata selectTransform : selectTransformList) {
                nullTypeColumns = computeNullTypeColumnList(selectTransform, nullTypeColumns);
            }
            // All transforms are pruned with the same flags, which assumes they have the same
            // columns in the same order.
            return filterTransformationLists(selectTransformList, nullTypeColumns);
        }
        return null;
    }

    /**
     * Loop through each transformationMetadata and filter out null-typed columns
     * @param selectTransformList
     * @param nullTypeColumns
     * @return
     */
    private List<TransformationMetadata> filterTransformationLists(List<TransformationMetadata> selectTransformList,
            List<Boolean> nullTypeColumns) {
        for (TransformationMetadata selectTransform : selectTransformList) {
            List<MetaViewColumn> filteredColumns = removeNullColumns(selectTransform, nullTypeColumns);
            selectTransform.setSelect(filteredColumns);
        }
        return selectTransformList;
    }

    /**
     * Returns new select column list with all null-typed columns filtered out
     * @param selectTransform
     * @param nullTypeColumns
     * @return
     */
    private List<MetaViewColumn> removeNullColumns(TransformationMetadata selectTransform, List<Boolean> nullTypeColumns) {
        List<MetaViewColumn> currentSelectSet = selectTransform.getSelect();
        List<MetaViewColumn> newSelectSet = new ArrayList<MetaViewColumn>();
        // Keeps column i only where flag i is false; for flags [true, false, false] and columns
        // [a, b, c] the result is [b, c].
        for (int i = 0; i < currentSelectSet.size(); i++) {
            if (!nullTypeColumns.get(i)) {
                newSelectSet.add(currentSelectSet.get(i));
            }
        }
        return newSelectSet;
    }

    // a column stays marked as null only while it is a NullMetaViewColumn in every transformation seen so far
    private List<Boolean> computeNullTypeColumnList(TransformationMetadata selectTransform, List<Boolean> nullTypeColumns) {
        List<MetaViewColumn> columnList = selectTransform.getSelect();
        if (nullTypeColumns == null) {
            // The first transform sets the list length and starts every column as null; later
            // transforms can only clear flags.
            nullTypeColumns = new ArrayList<Boolean>(Collections.nCopies(columnList.size(), true));
        }
        for (int i = 0; i < columnList.size(); i++) {
            // Example, with N for a column wrapping NullMetaViewColumn: selects [N, a, N] then [N,
            // N, b] give [true, false, true] after the first and [true, false, false] after the
            // second, so only column 0 is dropped.
            if (nullTypeColumns.get(i)) {
                nullTypeColumns.set(i, (((RenamedMetaViewColumn) columnList.get(i)).getMetaviewColumn() instanceof NullMetaViewColumn));
            }
        }
        return nullTypeColumns;
    }

}
