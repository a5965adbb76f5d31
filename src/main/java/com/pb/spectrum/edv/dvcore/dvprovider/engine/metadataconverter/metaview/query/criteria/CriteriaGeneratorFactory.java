package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teiid.query.sql.lang.Criteria;

/**
 * Hands each comparison criteria to the first registered generator that accepts it.
 */
public class CriteriaGeneratorFactory {

    private List<CriteriaGenerator> criteriaGenerators = new CopyOnWriteArrayList<>();

    public void registerCriteriaGenerator(CriteriaGenerator criteriaGenerator) {
        criteriaGenerators.add(criteriaGenerator);
    }

    /**
     * No generator accepts null, so a missing where clause gives no criteria.
     */
    public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
        for (CriteriaGenerator criteriaGenerator : criteriaGenerators) {
            if (criteriaGenerator.acceptsComparisonCriteria(comparisonCriteria)) {
                return criteriaGenerator.generateComparisonCriteria(comparisonCriteria);
            }
        }
        return null;
    }
}
