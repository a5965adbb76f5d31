package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.List;
import java.util.Map;

/**
 * A physical view: the tables of one data source, each with its columns.
 */
public class BaseView extends View {

    private final DataSourceInfo sourceInfo;
    private final Map<String, List<EntityItemColumn>> tables;

    public BaseView(String name, DataSourceInfo sourceInfo, Map<String, List<EntityItemColumn>> tables) {
        super(name);
        this.sourceInfo = sourceInfo;
        this.tables = tables;
    }

    @Override
    public ModelType getType() {
        return ModelType.Physical;
    }

    public DataSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    /**
     * Keyed by table name, in the order the tables are added to the model.
     */
    public Map<String, List<EntityItemColumn>> getTables() {
        return tables;
    }
}
