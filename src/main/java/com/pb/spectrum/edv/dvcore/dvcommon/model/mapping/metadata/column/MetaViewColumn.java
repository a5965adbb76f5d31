package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;

/**
 * A column of a select; its subtype tells how its expression is read.
 */
public abstract class MetaViewColumn extends EntityItemColumn {

    private final String columnExpression;

    protected MetaViewColumn(String name, String runtimeType, String columnExpression) {
        super(name, runtimeType);
        this.columnExpression = columnExpression;
    }

    public String getColumnExpression() {
        return columnExpression;
    }
}
