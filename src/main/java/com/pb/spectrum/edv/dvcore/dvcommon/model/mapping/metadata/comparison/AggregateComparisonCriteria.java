/*
 * Since it is itself a ComparisonCriteria, its list can hold further aggregates, so conditions
 * nest into a tree, such as AND over an OR and a simple comparison.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import java.util.List;

/**
 * Conditions joined by one operator.
 */
public class AggregateComparisonCriteria implements ComparisonCriteria {

    private final JoinOperator joinOperator;
    /**
     * Held as given, not copied; nothing here limits how many conditions each operator takes.
     */
    private final List<ComparisonCriteria> comparisonCriteriaList;

    public AggregateComparisonCriteria(JoinOperator joinOperator, List<ComparisonCriteria> comparisonCriteriaList) {
        this.joinOperator = joinOperator;
        this.comparisonCriteriaList = comparisonCriteriaList;
    }

    public JoinOperator getJoinOperator() {
        return joinOperator;
    }

    public List<ComparisonCriteria> getComparisonCriteriaList() {
        return comparisonCriteriaList;
    }
}
