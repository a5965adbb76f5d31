package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;

/**
 * A table of a mapping that joins entities, and the select that fills it.
 */
public class MappingJoinTable extends MappingEntityTable {

    public MappingJoinTable(String name, TransformationMetadata selectTransform) {
        super(name, selectTransform);
    }
}
