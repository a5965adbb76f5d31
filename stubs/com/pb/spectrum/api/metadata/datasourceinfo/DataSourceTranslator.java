package com.pb.spectrum.api.metadata.datasourceinfo;

/**
 * Stand-in for the host platform's API: a data source that names its own translator.
 */
public interface DataSourceTranslator {

    String getDataSourceTranslatorName();
}
