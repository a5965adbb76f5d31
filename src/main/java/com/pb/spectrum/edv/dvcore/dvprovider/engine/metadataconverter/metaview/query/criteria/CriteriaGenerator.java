/*
 * The factory asks each registered generator whether it accepts a criteria, and calls generate
 * only on the first generator that does.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;

import org.teiid.query.sql.lang.Criteria;

/**
 * Generates Teiid criteria for the comparison criteria it accepts.
 */
public interface CriteriaGenerator {

    boolean acceptsComparisonCriteria(ComparisonCriteria comparisonCriteria);

    Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria);
}
