package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

/**
 * A mapping of entities onto views; a union view holds several.
 */
public interface ModelMapping {
}
