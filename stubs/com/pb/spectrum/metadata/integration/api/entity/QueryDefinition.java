package com.pb.spectrum.metadata.integration.api.entity;

import java.util.List;

/**
 * Stand-in for the host platform's API: a query's text and the names of its output columns.
 */
public class QueryDefinition {

    private String query;
    private List<String> outputColumns;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<String> getOutputColumns() {
        return outputColumns;
    }

    public void setOutputColumns(List<String> outputColumns) {
        this.outputColumns = outputColumns;
    }
}
