package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

import java.util.List;

/**
 * Rows read from a virtual data store, each value in its string form.
 */
public class VirtualDataStoreResults {

    private List<String> columns;
    private List<List<String>> data;

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public List<List<String>> getData() {
        return data;
    }

    public void setData(List<List<String>> data) {
        this.data = data;
    }
}
