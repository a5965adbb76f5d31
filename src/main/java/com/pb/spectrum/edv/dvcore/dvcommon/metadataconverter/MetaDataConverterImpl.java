/*
 * Fills a Teiid MetadataFactory from a base view: one table for each entry of its table map, in
 * the map's order, each given its columns with their names and runtime types.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;

import java.util.List;
import java.util.Map;

import org.teiid.metadata.DuplicateRecordException;
import org.teiid.metadata.MetadataFactory;
import org.teiid.metadata.Table;

/**
 * Converts a base view to the source tables of its physical model.
 */
public class MetaDataConverterImpl implements MetaDataConverter {

    @Override
    public void loadMetaData(MetadataFactory metaDataFactory, View view) throws MetaDataConverterException {
        // The view must be a BaseView; any other subtype makes this cast throw ClassCastException.
        for (Map.Entry<String, List<EntityItemColumn>> tableEntry : ((BaseView) view).getTables().entrySet()) {
            Table table = metaDataFactory.addTable(tableEntry.getKey());
            for (EntityItemColumn column : tableEntry.getValue()) {
                try {
                    metaDataFactory.addColumn(column.getName(), column.getRuntimeType(), table);
                } catch (DuplicateRecordException e) {
                    // A repeated column name in one table stops the load; the message is the
                    // code's detail with the column name filled in.
                    throw new MetaDataConverterException(String.format(DVProviderErrorCodes.Core.SDF_ENG_COR_007.getDetail(), column.getName()), e);
                }
            }
        }
    }
}
