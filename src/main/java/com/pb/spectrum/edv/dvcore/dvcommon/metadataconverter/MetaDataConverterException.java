package com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter;

/**
 * A view that cannot be converted to engine metadata.
 */
public class MetaDataConverterException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetaDataConverterException(String message, Throwable cause) {
        super(message, cause);
    }
}
