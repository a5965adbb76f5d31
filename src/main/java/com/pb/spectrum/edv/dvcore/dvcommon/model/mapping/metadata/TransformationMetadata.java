/*
 * Holds one select as plain data; MappingEntityTable pairs it with a table name, and
 * DataVirtualizationProvider.createQuery takes it to build a QueryDefinition.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.List;

/**
 * A select over base view tables: its columns, its tables, an optional join and an optional where.
 */
public class TransformationMetadata {

    /**
     * The only query part that is not final: the select list can be swapped after construction
     * while from, join and where stay as built.
     */
    private List<MetaViewColumn> select;
    private final List<BaseViewTableInfo> from;
    private final JoinBasic join;
    private final ComparisonCriteria where;
    /**
     * Kept apart from the query parts: it is not in the constructor, and stays null until
     * setEntityCacheConfiguration is called.
     */
    private EntityCacheConfiguration entityCacheConfiguration;

    public TransformationMetadata(List<MetaViewColumn> select, List<BaseViewTableInfo> from, JoinBasic join, ComparisonCriteria where) {
        this.select = select;
        this.from = from;
        this.join = join;
        this.where = where;
    }

    public List<MetaViewColumn> getSelect() {
        return select;
    }

    public void setSelect(List<MetaViewColumn> select) {
        this.select = select;
    }

    /**
     * The field is final, but the list is held as given rather than copied, so its contents can
     * still change through the caller's reference.
     */
    public List<BaseViewTableInfo> getFrom() {
        return from;
    }

    public JoinBasic getJoin() {
        return join;
    }

    public ComparisonCriteria getWhere() {
        return where;
    }

    public EntityCacheConfiguration getEntityCacheConfiguration() {
        return entityCacheConfiguration;
    }

    public void setEntityCacheConfiguration(EntityCacheConfiguration entityCacheConfiguration) {
        this.entityCacheConfiguration = entityCacheConfiguration;
    }
}
