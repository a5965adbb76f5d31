package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

/**
 * How the mappings of a union are combined.
 */
public enum UnionType {
    UNION, UNION_ALL
}
