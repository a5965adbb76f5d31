package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;

/**
 * A column compared with a column or a constant; the operator is one of =, &lt;&gt;, &lt;, &gt;,
 * &lt;= and &gt;=.
 */
public class SimpleComparisonCriteria implements ComparisonCriteria {

    private final MetaViewColumn leftColumn;
    private final String operator;
    private final MetaViewColumn rightColumn;

    public SimpleComparisonCriteria(MetaViewColumn leftColumn, String operator, MetaViewColumn rightColumn) {
        this.leftColumn = leftColumn;
        this.operator = operator;
        this.rightColumn = rightColumn;
    }

    public MetaViewColumn getLeftColumn() {
        return leftColumn;
    }

    public String getOperator() {
        return operator;
    }

    public MetaViewColumn getRightColumn() {
        return rightColumn;
    }
}
