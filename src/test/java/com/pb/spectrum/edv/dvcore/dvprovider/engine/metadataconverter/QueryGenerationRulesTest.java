/*
 * Checks three query-generation rules against beans of the context that DVTestHost.module() gives:
 * how nested AND, OR and NOT criteria are rendered with parentheses, how a chain of joins becomes
 * a left-deep FROM clause listed beside the select's other tables, and which columns the union
 * schema processor keeps in each branch. Every test reads its beans from one context held in a
 * static field.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter;

import static com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost.column;
import static com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost.compare;
import static com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost.constant;
import static com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost.table;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnionView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.UnionType;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.AggregateComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinOperator;
import com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.QueryGenerationService;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria.CriteriaGeneratorFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.model.mapping.ModelMappingUnionSchemaProcessor;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The rules that turn mapping metadata into queries: criteria, joins and the union schema.
 */
class QueryGenerationRulesTest {

    /**
     * Created once, when the class is loaded, and shared by all three tests; nothing in this class
     * closes it.
     */
    private static final ClassPathXmlApplicationContext module = DVTestHost.module();

    @Test
    void aggregateCriteriaJoinTheirChildren() {
        CriteriaGeneratorFactory factory = module.getBean(CriteriaGeneratorFactory.class);
        AggregateComparisonCriteria or = new AggregateComparisonCriteria(JoinOperator.OR, List.of(
                compare(column("T.a", "string"), "=", constant("x", "string")),
                compare(column("T.b", "integer"), ">=", column("T.c", "integer"))));
        AggregateComparisonCriteria and = new AggregateComparisonCriteria(JoinOperator.AND, List.of(
                compare(column("T.d", "string"), "<>", constant("y", "string")), or));
        // Each leaf comparison gets its own parentheses and the nested OR aggregate is wrapped
        // once more as a whole. So AND over [d <> 'y', OR(a = 'x', b >= c)] renders as "(T.d <>
        // 'y') AND ((T.a = 'x') OR (T.b >= T.c))". String constants are quoted and column operands
        // are not.
        assertEquals("(T.d <> 'y') AND ((T.a = 'x') OR (T.b >= T.c))", factory.generateComparisonCriteria(and).toString());
        // A NOT aggregate over two children is expected to render as NOT around their OR-joined
        // form, not as NOT applied to each child separately.
        assertEquals("NOT ((T.a = 'x') OR (T.b >= T.c))", factory.generateComparisonCriteria(
                new AggregateComparisonCriteria(JoinOperator.NOT, or.getComparisonCriteriaList())).toString());
    }

    @Test
    void joinsAreBuiltLeftDeepBesideTheOtherTables() {
        JoinBasic join = new JoinBasic(table("S", "A"), List.of(
                new JoinComparisonCriteria(JoinComparisonCriteria.JoinTypes.INNER, table("S", "B"),
                        List.of(compare(column("S.A.id", "integer"), "=", column("S.B.id", "integer")))),
                new JoinComparisonCriteria(JoinComparisonCriteria.JoinTypes.LEFT_OUTER, table("S", "C"),
                        List.of(compare(column("S.B.id", "integer"), "=", column("S.C.id", "integer")),
                                compare(column("S.C.kind", "string"), "=", constant("k", "string"))))));
        // The select lists tables A and D; A is also the left side of the join.
        TransformationMetadata metadata = DVTestHost.select(List.of(table("S", "A"), table("S", "D")), join, null, column("S.A.id", "integer"));
        // A is expected only once, inside the join. INNER JOIN B is parenthesised, and LEFT OUTER
        // JOIN C is applied to that group, giving a left-deep chain. C's two comparisons are
        // joined by AND with no parentheses of their own. The table D, which is not in the join,
        // follows after a comma.
        assertEquals("SELECT S.A.id FROM (S.A INNER JOIN S.B ON S.A.id = S.B.id) LEFT OUTER JOIN S.C ON S.B.id = S.C.id AND S.C.kind = 'k', S.D",
                module.getBean(QueryGenerationService.class).generateQuery(metadata).toString());
    }

    @Test
    void unionSchemaDropsColumnsNullInEveryBranch() {
        ModelMappingUnionView view = DVTestHost.unionView("Objects", UnionType.UNION);
        // Gives one TransformationMetadata for each mapping of the union view, all for the entity
        // named "Tables".
        List<TransformationMetadata> branches = new ModelMappingUnionSchemaProcessor(view.getModelMappingList()).processEntitySchema("Tables");
        for (TransformationMetadata branch : branches) {
            // Every branch is expected to select the same three columns in the same order. By the
            // test's name, the columns of the entity that are null in every branch are the ones
            // dropped.
            assertEquals(List.of("TableName", "Kind", "Remark"), branch.getSelect().stream().map(column -> column.getName()).collect(Collectors.toList()));
        }
    }
}
