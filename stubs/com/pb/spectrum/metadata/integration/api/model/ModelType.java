package com.pb.spectrum.metadata.integration.api.model;

/**
 * Stand-in for the host platform's API: the kinds of model a view stands for.
 */
public enum ModelType {
    Physical, MappingSimple, MappingUnion
}
