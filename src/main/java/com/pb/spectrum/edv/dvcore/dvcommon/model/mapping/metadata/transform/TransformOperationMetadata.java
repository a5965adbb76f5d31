/*
 * Stores transform operations in a LinkedHashMap keyed by category.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The transform operations by category, in the order the categories are added.
 */
public class TransformOperationMetadata {

    private final Map<String, List<TransformOperation>> transformsByCategory = new LinkedHashMap<>();

    public void addTransformsForCategory(String category, List<TransformOperation> transforms) {
        // Adding a category again replaces its list but keeps its first position, as LinkedHashMap
        // put does.
        transformsByCategory.put(category, transforms);
    }

    public List<String> getTransformCategories() {
        // A fresh copy of the keys, so changing it does not touch the map.
        return new ArrayList<>(transformsByCategory.keySet());
    }

    public List<TransformOperation> getTransformsForCategory(String category) {
        // Null for an unknown category, not an empty list.
        return transformsByCategory.get(category);
    }
}
