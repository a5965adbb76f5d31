/*
 * Pairs a table name with the TransformationMetadata select that fills it; both are fixed at
 * construction, and MappingJoinTable reuses this shape for join tables.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;

/**
 * An entity table of a mapping and the select that fills it.
 */
public class MappingEntityTable {

    private final String name;
    private final TransformationMetadata selectTransform;

    public MappingEntityTable(String name, TransformationMetadata selectTransform) {
        this.name = name;
        this.selectTransform = selectTransform;
    }

    public String getName() {
        return name;
    }

    /**
     * The select itself stays mutable: its columns and cache configuration have setters.
     */
    public TransformationMetadata getSelectTransform() {
        return selectTransform;
    }
}
