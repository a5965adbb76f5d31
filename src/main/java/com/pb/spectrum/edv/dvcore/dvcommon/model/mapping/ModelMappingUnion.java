/*
 * Holds the member mappings and the union type, both fixed at construction. It does not implement
 * ModelMapping, so a union cannot sit inside another union's list.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import java.util.List;

/**
 * Mappings whose tables are combined by union, table by table.
 */
public class ModelMappingUnion {

    private final List<ModelMapping> modelMappings;
    private final UnionType unionType;

    public ModelMappingUnion(List<ModelMapping> modelMappings, UnionType unionType) {
        this.modelMappings = modelMappings;
        this.unionType = unionType;
    }

    public List<ModelMapping> getModelMappings() {
        return modelMappings;
    }

    public UnionType getUnionType() {
        return unionType;
    }
}
