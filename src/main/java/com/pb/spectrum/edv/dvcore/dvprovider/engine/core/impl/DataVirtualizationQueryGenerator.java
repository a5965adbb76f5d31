package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.QueryGenerationService;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.model.mapping.ModelMappingUnionSchemaProcessor;
import com.pb.spectrum.metadata.integration.api.entity.QueryDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.teiid.query.sql.lang.Limit;
import org.teiid.query.sql.lang.OrderBy;
import org.teiid.query.sql.lang.Query;
import org.teiid.query.sql.symbol.Constant;
import org.teiid.query.sql.symbol.Expression;
import org.teiid.query.sql.symbol.Function;

/**
 * Builds a query definition from transformation metadata, with an optional row limit and random
 * ordering.
 */
public class DataVirtualizationQueryGenerator {

    //An identifier used to fetch the optional limit from the Map of options and add the same to the Query
    private static final String OPTION_LIMIT = "count";
    //An identifier used to fetch the optional boolean value of random from the Map of options
    private static final String OPTION_RANDOM = "random";
    //Name of the method used to get random number
    private static final String METHOD_RANDOM = "genID";

    private QueryGenerationService queryGenerationService;

    public void setQueryGenerationService(QueryGenerationService queryGenerationService) {
        this.queryGenerationService = queryGenerationService;
    }

    /**
     * options must not be null, because the limit and random keys are read from it without a null
     * check.
     */
    public QueryDefinition createQuery(TransformationMetadata transformationMetadata, ModelMappingView view,Map<String, Object> options )
    {
        QueryDefinition queryDefinition = new QueryDefinition();
        if (view != null) {
            List<ModelMapping> modelMappingList = view.getModelMappingList();
            ModelMappingUnionSchemaProcessor schemaProcessor = new ModelMappingUnionSchemaProcessor(modelMappingList);
            // Expects the first FROM entry to exist and to be a BaseViewTableInfo; the union
            // schema is resolved by its table name.
            List<TransformationMetadata> metadataList = schemaProcessor.processEntitySchema(((BaseViewTableInfo) transformationMetadata.getFrom().get(0)).getTableName());
            if (metadataList == null) {
                // A null result returns a definition with neither query nor output columns set.
                return queryDefinition;
            }
            TransformationMetadata outputMetadata = metadataList.get(0);
            // Only the first schema in the list defines which columns survive.
            Set<String> outputColumns = outputMetadata.getSelect().stream()
                    .map(EntityItemColumn::getName)
                    .collect(Collectors.toSet());
            // Filtering from filter/join metadata columns that are not in final output structure
            transformationMetadata.getSelect().removeIf(column ->
                    !outputColumns.contains(column.getName()));
        }

        // Populating complete output columns be it composite transform or simple transform.
        queryDefinition.setOutputColumns(transformationMetadata.getSelect().stream().map(EntityItemColumn::getName).collect(Collectors.toList()));

        // Generated after the SELECT pruning, so removed columns are left out of the query.
        Query query = this.queryGenerationService.generateQuery(transformationMetadata);

        //add limit clause to the query if the count is set in options
        if(null != options.get(OPTION_LIMIT)) {
            // Any value is read through its string form, so 25 and "25" both give LIMIT 25.
            // Non-numeric text throws NumberFormatException.
            int limitValue = Integer.parseInt(String.valueOf(options.get(OPTION_LIMIT)));
            // Zero or a negative count means no limit.
            if (limitValue > 0) {
                query.setLimit(new Limit(null,new Constant(limitValue)));
            }
        }
        //add order by genid clause to the query if random is set in options
        if(null != options.get(OPTION_RANDOM)){
            // Only the string "true", in any letter case, enables random ordering; any other value
            // leaves the order as generated.
            boolean random = Boolean.parseBoolean(String.valueOf(options.get(OPTION_RANDOM)));
            if (random) {
                // genID with no arguments, used as the single ORDER BY expression.
                Expression randomOrderBy = new Function(METHOD_RANDOM, new Expression[0]);
                ArrayList<Expression> orderByExpressions = new ArrayList<>();
                orderByExpressions.add(randomOrderBy);
                query.setOrderBy(new OrderBy(orderByExpressions));
            }
        }
        // Only the query's text form is stored in the definition.
        queryDefinition.setQuery(query.toString());
        return queryDefinition;
    }
}
