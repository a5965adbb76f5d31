package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

/**
 * A column taken as it is; its expression is the column's reference, such as "SYS.Tables.Name".
 */
public class SimpleMetaViewColumn extends MetaViewColumn {

    public SimpleMetaViewColumn(String name, String runtimeType, String columnReference) {
        super(name, runtimeType, columnReference);
    }
}
