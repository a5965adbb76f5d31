/*
 * Describes a join chain as data: one starting table plus a list of JoinComparisonCriteria, each
 * adding a right table with its join type and conditions; both fields are fixed at construction.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;

import java.util.List;

/**
 * A left table and the tables joined to it in turn.
 */
public class JoinBasic {

    private final BaseViewTableInfo leftTableInfo;
    private final List<JoinComparisonCriteria> joinComparisonCriteria;

    public JoinBasic(BaseViewTableInfo leftTableInfo, List<JoinComparisonCriteria> joinComparisonCriteria) {
        this.leftTableInfo = leftTableInfo;
        this.joinComparisonCriteria = joinComparisonCriteria;
    }

    public BaseViewTableInfo getLeftTableInfo() {
        return leftTableInfo;
    }

    public List<JoinComparisonCriteria> getJoinComparisonCriteria() {
        return joinComparisonCriteria;
    }
}
