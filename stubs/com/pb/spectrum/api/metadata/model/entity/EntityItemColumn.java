package com.pb.spectrum.api.metadata.model.entity;

/**
 * Stand-in for the host platform's API: a column of an entity, by name and runtime type.
 */
public class EntityItemColumn {

    private final String name;
    private String runtimeType;

    public EntityItemColumn(String name, String runtimeType) {
        this.name = name;
        this.runtimeType = runtimeType;
    }

    public String getName() {
        return name;
    }

    public String getRuntimeType() {
        return runtimeType;
    }

    public void setRuntimeType(String runtimeType) {
        this.runtimeType = runtimeType;
    }
}
