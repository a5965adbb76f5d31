/*
 * Presents a ModelMappingUnion as a view of type MappingUnion.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.List;

/**
 * A view of a union of mappings.
 */
public class ModelMappingUnionView extends ModelMappingView {

    private final ModelMappingUnion modelMappingUnion;

    public ModelMappingUnionView(String name, ModelMappingUnion modelMappingUnion) {
        super(name);
        this.modelMappingUnion = modelMappingUnion;
    }

    @Override
    public ModelType getType() {
        return ModelType.MappingUnion;
    }

    public ModelMappingUnion getModelMappingUnion() {
        return modelMappingUnion;
    }

    @Override
    public List<ModelMapping> getModelMappingList() {
        // Returns the union's own list, not a copy, so a change made through it shows in the
        // union; a null list in the union comes back as null.
        return modelMappingUnion.getModelMappings();
    }
}
