package com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter;

import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import org.teiid.metadata.MetadataFactory;

/**
 * Converts a view to the metadata understandable by the runtime engine.
 */
public interface MetaDataConverter {

    void loadMetaData(MetadataFactory metaDataFactory, View view) throws MetaDataConverterException;
}
