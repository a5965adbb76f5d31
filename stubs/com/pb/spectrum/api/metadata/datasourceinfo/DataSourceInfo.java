/*
 * Holds three strings fixed at construction, with no checks or defaults.
 */
package com.pb.spectrum.api.metadata.datasourceinfo;

/**
 * Stand-in for the host platform's API: names a data source of the host.
 */
public class DataSourceInfo {

    private final String uniqueID;
    private final String dataSourceType;
    private final String dataSourceName;

    public DataSourceInfo(String uniqueID, String dataSourceType, String dataSourceName) {
        this.uniqueID = uniqueID;
        this.dataSourceType = dataSourceType;
        this.dataSourceName = dataSourceName;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }
}
