package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.util.List;

/**
 * A view made of mappings; it becomes a virtual model.
 */
public abstract class ModelMappingView extends View {

    protected ModelMappingView(String name) {
        super(name);
    }

    public abstract List<ModelMapping> getModelMappingList();
}
