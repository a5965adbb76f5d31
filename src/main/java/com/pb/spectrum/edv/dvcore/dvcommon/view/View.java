package com.pb.spectrum.edv.dvcore.dvcommon.view;

import com.pb.spectrum.metadata.integration.api.model.ModelType;

/**
 * A view of a virtual data store; it becomes one model of the store.
 */
public abstract class View {

    private final String name;

    protected View(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract ModelType getType();
}
