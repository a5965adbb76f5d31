package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

/**
 * A constant; its expression is the constant's text.
 */
public class ConstantMetaViewColumn extends MetaViewColumn {

    public ConstantMetaViewColumn(String name, String runtimeType, String value) {
        super(name, runtimeType, value);
    }
}
