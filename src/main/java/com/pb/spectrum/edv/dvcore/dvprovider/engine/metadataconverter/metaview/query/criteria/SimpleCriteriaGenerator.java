/*
 * Turns a simple comparison criteria into a Teiid compare criteria, building both sides through
 * the column expression generator and turning the operator text into Teiid's operator code. Both
 * collaborators come in through setters. initialize registers this generator with the factory so
 * that the factory's dispatch can reach it, and the setters must run before it.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.SimpleComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.ColumnExpressionGenerator;

import java.util.Arrays;
import java.util.List;

import org.teiid.query.sql.lang.CompareCriteria;
import org.teiid.query.sql.lang.Criteria;

/**
 * Generates compare criteria from a column compared with a column or a constant
 */
public class SimpleCriteriaGenerator implements CriteriaGenerator {

    /**
     * In the order of Teiid's operator codes, CompareCriteria.EQ (1) to CompareCriteria.GE (6).
     */
    private static final List<String> OPERATORS = Arrays.asList("=", "<>", "<", ">", "<=", ">=");

    private CriteriaGeneratorFactory criteriaGeneratorFactory;
    private ColumnExpressionGenerator columnExpressionGenerator;

    public void setCriteriaGeneratorFactory(CriteriaGeneratorFactory criteriaGeneratorFactory) {
        this.criteriaGeneratorFactory = criteriaGeneratorFactory;
    }

    public void setColumnExpressionGenerator(ColumnExpressionGenerator columnExpressionGenerator) {
        this.columnExpressionGenerator = columnExpressionGenerator;
    }

    /**
     * The factory must be set before this runs, because this generator registers itself with that
     * factory.
     */
    public void initialize() {
        criteriaGeneratorFactory.registerCriteriaGenerator(this);
    }

    @Override
    public boolean acceptsComparisonCriteria(ComparisonCriteria comparisonCriteria) {
        // Only the simple subtype is accepted, so every other kind falls through to the next
        // generator in the factory's list.
        return comparisonCriteria instanceof SimpleComparisonCriteria;
    }

    @Override
    public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
        SimpleComparisonCriteria simpleComparisonCriteria = (SimpleComparisonCriteria) comparisonCriteria;
        // The operator code is the operator's index in OPERATORS plus EQ. For "<" the index is 2,
        // and with EQ at 1 the code is 3, Teiid's LT. The right side may be a column or a
        // constant, since both go through the same expression generator.
        return new CompareCriteria(columnExpressionGenerator.generateColumnExpression(simpleComparisonCriteria.getLeftColumn()),
                OPERATORS.indexOf(simpleComparisonCriteria.getOperator()) + CompareCriteria.EQ,
                columnExpressionGenerator.generateColumnExpression(simpleComparisonCriteria.getRightColumn()));
    }
}
