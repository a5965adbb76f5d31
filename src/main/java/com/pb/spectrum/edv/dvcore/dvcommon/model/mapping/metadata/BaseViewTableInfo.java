package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

/**
 * A table of a view, by the view's name and the table's name.
 */
public class BaseViewTableInfo {

    private final String baseViewName;
    private final String tableName;

    public BaseViewTableInfo(String baseViewName, String tableName) {
        this.baseViewName = baseViewName;
        this.tableName = tableName;
    }

    public String getBaseViewName() {
        return baseViewName;
    }

    public String getTableName() {
        return tableName;
    }
}
