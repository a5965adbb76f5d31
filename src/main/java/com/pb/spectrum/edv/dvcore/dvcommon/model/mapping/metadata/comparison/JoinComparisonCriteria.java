/*
 * Describes one step of a JoinBasic chain; JoinBasic holds the left table, so only the right table
 * is named here.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;

import java.util.List;

/**
 * The right end of a join: its table, the kind of join and the join conditions.
 */
public class JoinComparisonCriteria {

    /**
     * Four kinds only; there is no constant for a cross join.
     */
    public enum JoinTypes {
        INNER, LEFT_OUTER, RIGHT_OUTER, FULL_OUTER
    }

    private final JoinTypes joinType;
    private final BaseViewTableInfo rightTableInfo;
    /**
     * Each entry can be a SimpleComparisonCriteria or a nested AggregateComparisonCriteria tree.
     */
    private final List<ComparisonCriteria> comparisonCriteriaList;

    public JoinComparisonCriteria(JoinTypes joinType, BaseViewTableInfo rightTableInfo, List<ComparisonCriteria> comparisonCriteriaList) {
        this.joinType = joinType;
        this.rightTableInfo = rightTableInfo;
        this.comparisonCriteriaList = comparisonCriteriaList;
    }

    public JoinTypes getJoinType() {
        return joinType;
    }

    public BaseViewTableInfo getRightTableInfo() {
        return rightTableInfo;
    }

    public List<ComparisonCriteria> getComparisonCriteriaList() {
        return comparisonCriteriaList;
    }
}
