package com.pb.spectrum.edv.dvcore.dvcommon.config.provider;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Knows which of the host's Model Store connections point at which virtual data store.
 */
public class DataVirtualizationConfigurationProvider {

    /**
     * Keyed by Model Store connection name; each value is the name of the store it points at.
     */
    private Map<String, String> modelStoreConnections;

    public void setModelStoreConnections(Map<String, String> modelStoreConnections) {
        this.modelStoreConnections = modelStoreConnections;
    }

    public List<String> getRelatedModelStoreConnections(String vdsName) {
        return modelStoreConnections.entrySet().stream()
                .filter(connection -> connection.getValue().equals(vdsName))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
