/*
 * Wraps one ModelMappingSimple as a view of type MappingSimple, and adds a cache configuration map
 * that is set after construction.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A view of one simple mapping, with the cache configuration of its tables by table name.
 */
public class ModelMappingSimpleView extends ModelMappingView {

    private final ModelMappingSimple modelMapping;
    /**
     * Not final, and null until setEntityCacheConfigurationMap is called, so readers must handle
     * null.
     */
    private Map<String, EntityCacheConfiguration> entityCacheConfigurationMap;

    public ModelMappingSimpleView(String name, ModelMappingSimple modelMapping) {
        super(name);
        this.modelMapping = modelMapping;
    }

    @Override
    public ModelType getType() {
        return ModelType.MappingSimple;
    }

    public ModelMappingSimple getModelMapping() {
        return modelMapping;
    }

    /**
     * A one-element list lets callers handle simple and union views alike through
     * ModelMappingView; the list is immutable, so adding to it throws
     * UnsupportedOperationException.
     */
    @Override
    public List<ModelMapping> getModelMappingList() {
        return Collections.singletonList(modelMapping);
    }

    public Map<String, EntityCacheConfiguration> getEntityCacheConfigurationMap() {
        return entityCacheConfigurationMap;
    }

    public void setEntityCacheConfigurationMap(Map<String, EntityCacheConfiguration> entityCacheConfigurationMap) {
        this.entityCacheConfigurationMap = entityCacheConfigurationMap;
    }
}
