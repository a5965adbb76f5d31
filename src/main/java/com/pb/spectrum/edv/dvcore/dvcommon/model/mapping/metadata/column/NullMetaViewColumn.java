package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

/**
 * A column with no value; its expression is null.
 */
public class NullMetaViewColumn extends MetaViewColumn {

    public NullMetaViewColumn(String name, String runtimeType) {
        super(name, runtimeType, null);
    }
}
