/*
 * Wraps another column under a new output name and type, taking the wrapped column's expression as
 * its own.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

/**
 * Gives a nested column an output name and type.
 */
public class RenamedMetaViewColumn extends MetaViewColumn {

    private final MetaViewColumn metaviewColumn;

    public RenamedMetaViewColumn(String name, String runtimeType, MetaViewColumn metaviewColumn) {
        // A null metaviewColumn throws NullPointerException here.
        super(name, runtimeType, metaviewColumn.getColumnExpression());
        this.metaviewColumn = metaviewColumn;
    }

    public MetaViewColumn getMetaviewColumn() {
        return metaviewColumn;
    }

    /**
     * The wrapped column's type, which may differ from getRuntimeType, the output type.
     */
    public String getLinkedColumnRuntimeType() {
        return metaviewColumn.getRuntimeType();
    }
}
