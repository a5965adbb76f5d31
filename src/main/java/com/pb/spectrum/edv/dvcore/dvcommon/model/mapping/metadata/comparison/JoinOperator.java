package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

/**
 * How the conditions of an aggregate are joined.
 */
public enum JoinOperator {
    AND, OR, NOT
}
