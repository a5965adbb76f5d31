/*
 * Turns an aggregate comparison criteria into a Teiid compound criteria; the aggregate is a group
 * of child criteria joined by an operator. Each child is converted by handing it back to the
 * factory, so nested groups recurse through whichever generator accepts them. The factory must be
 * set before initialize registers this generator and before any generation runs.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.AggregateComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinOperator;

import java.util.ArrayList;
import java.util.List;

import org.teiid.query.sql.lang.CompoundCriteria;
import org.teiid.query.sql.lang.Criteria;
import org.teiid.query.sql.lang.NotCriteria;

/**
 * Generates compound criteria from aggregate comparison criteria
 */
public class AggregateCriteriaGenerator implements CriteriaGenerator {

    /**
     * Used both to register this generator and to convert each child criteria.
     */
    private CriteriaGeneratorFactory criteriaGeneratorFactory;

    public void setCriteriaGeneratorFactory(CriteriaGeneratorFactory criteriaGeneratorFactory) {
        this.criteriaGeneratorFactory = criteriaGeneratorFactory;
    }

    /**
     * Registers this instance with the factory, so the setter has to be called first.
     */
    public void initialize() {
        criteriaGeneratorFactory.registerCriteriaGenerator(this);
    }

    @Override
    public boolean acceptsComparisonCriteria(ComparisonCriteria comparisonCriteria) {
        return comparisonCriteria instanceof AggregateComparisonCriteria;
    }

    @Override
    public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {

        Criteria returnCriteria;
        AggregateComparisonCriteria aggregateComparisonCriteria = (AggregateComparisonCriteria) comparisonCriteria;
        CompoundCriteria compoundCriteria = new CompoundCriteria();
        List<Criteria> criteriaList = new ArrayList<>();
        // Children keep their list order; an empty list yields a compound criteria with no
        // children.
        for (ComparisonCriteria modelMappingComparisonCriteria : aggregateComparisonCriteria.getComparisonCriteriaList()) {
            criteriaList.add(criteriaGeneratorFactory.generateComparisonCriteria(modelMappingComparisonCriteria));
        }
        compoundCriteria.setCriteria(criteriaList);
        // NOT joins the children with OR and wraps the result, giving NOT (a OR b OR ...).
        if (aggregateComparisonCriteria.getJoinOperator() != JoinOperator.NOT) {
            // For example, AND over children a and b gives (a AND b), and OR gives (a OR b).
            compoundCriteria.setOperator(convertLogicalOperator(aggregateComparisonCriteria.getJoinOperator()));
            returnCriteria = compoundCriteria;
        } else {
            compoundCriteria.setOperator(CompoundCriteria.OR);
            returnCriteria = new NotCriteria(compoundCriteria);
        }
        return returnCriteria;
    }

    /**
     * Maps AND and OR to the matching CompoundCriteria constants; any other operator yields -1.
     */
    private int convertLogicalOperator(JoinOperator joinOperator) {
        int operator = -1;
        switch (joinOperator) {
        case AND:
            operator = CompoundCriteria.AND;
            break;
        case OR:
            operator = CompoundCriteria.OR;
            break;
        default:
            break;
        }
        return operator;
    }

}
