package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

/**
 * Failure of the data federation engine; the message is an error code.
 */
public class DataFederationEngineException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataFederationEngineException(String code, Throwable cause) {
        super(code, cause);
    }
}
