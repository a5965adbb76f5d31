/*
 * Joins the select queries of several transforms into one union query string. Each query is
 * wrapped in parentheses, and the given union keyword separates them.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.QueryGenerationService;

import java.util.List;

/**
 * Generates final Union query for Union view from List of transformationMetadata
 */
public class ModelMappingUnionQueryBuilder {

    /**
     * Produces the Query for each transform; must be set before generateQuery is called.
     */
    private QueryGenerationService queryGenerationService;

    public void setQueryGenerationService(QueryGenerationService queryGenerationService) {
        this.queryGenerationService = queryGenerationService;
    }

    /**
     * For three transforms with queries q1, q2 and q3 and unionType UNION ALL, the result is (q1)
     * UNION ALL (q2) UNION ALL (q3); an empty list gives an empty string.
     */
    public String generateQuery(List<TransformationMetadata> transformationMetadataList, String unionType) {

        StringBuilder finalUnionQuery = new StringBuilder();
        for (TransformationMetadata transformationMetadata : transformationMetadataList) {
            addQueryComponent(finalUnionQuery, getSelectQuery(transformationMetadata), unionType);
        }
        return finalUnionQuery.toString();
    }

    /**
     * Merges the query component with the final union string builder
     * @param finalUnionQuery
     * @param entityQuery
     * @param unionType
     */
    private void addQueryComponent(StringBuilder finalUnionQuery, String entityQuery, String unionType) {
        // An empty builder marks the first component, which gets no leading keyword.
        if (finalUnionQuery.length() == 0) {
            finalUnionQuery.append("(").append(entityQuery).append(")");
        } else {
            finalUnionQuery.append(" ").append(unionType).append(" (").append(entityQuery).append(")");
        }
    }

    private String getSelectQuery(TransformationMetadata selectTransform) {
        // The generated Query is turned into SQL text with toString.
        return queryGenerationService.generateQuery(selectTransform).toString();
    }

}
