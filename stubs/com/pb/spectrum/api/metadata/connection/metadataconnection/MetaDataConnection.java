package com.pb.spectrum.api.metadata.connection.metadataconnection;

import com.g1.dcg.license.License;

import javax.resource.ResourceException;

/**
 * Stand-in for the host platform's API: a connection to a data source, as the metadata layer sees it.
 */
public interface MetaDataConnection {

    String getTranslator();

    boolean isLicensed(License license);

    void close() throws ResourceException;
}
