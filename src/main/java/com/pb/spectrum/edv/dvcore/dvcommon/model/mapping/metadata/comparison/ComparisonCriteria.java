package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

/**
 * A condition of a where clause or of a join.
 */
public interface ComparisonCriteria {
}
