package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import java.util.List;

/**
 * Maps each entity table, and each join table, to the select that fills it.
 */
public class ModelMappingSimple implements ModelMapping {

    private final List<MappingEntityTable> entityTables;
    private final List<MappingJoinTable> joinTables;

    public ModelMappingSimple(List<MappingEntityTable> entityTables, List<MappingJoinTable> joinTables) {
        this.entityTables = entityTables;
        this.joinTables = joinTables;
    }

    public List<MappingEntityTable> getEntityTables() {
        return entityTables;
    }

    public List<MappingJoinTable> getJoinTables() {
        return joinTables;
    }
}
