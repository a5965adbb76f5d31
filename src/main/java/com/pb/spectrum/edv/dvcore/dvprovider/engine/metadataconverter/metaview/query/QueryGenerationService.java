/*
 * Converts TransformationMetadata into a Teiid Query object by building its select, from, where
 * and optional cache hint parts. Column expressions come from the ColumnExpressionGenerator, and
 * every comparison, whether a join condition or the where clause, goes through the
 * CriteriaGeneratorFactory. Both collaborators are injected through setters and must be set before
 * generateQuery is called. The from clause chains the join's tables into nested join predicates
 * and then adds any remaining from tables that the join did not already name.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.ColumnExpressionGenerator;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria.CriteriaGeneratorFactory;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.teiid.query.sql.lang.CacheHint;
import org.teiid.query.sql.lang.Criteria;
import org.teiid.query.sql.lang.From;
import org.teiid.query.sql.lang.FromClause;
import org.teiid.query.sql.lang.JoinPredicate;
import org.teiid.query.sql.lang.JoinType;
import org.teiid.query.sql.lang.Query;
import org.teiid.query.sql.lang.Select;
import org.teiid.query.sql.lang.UnaryFromClause;
import org.teiid.query.sql.symbol.Expression;
import org.teiid.query.sql.symbol.GroupSymbol;

/**
 * This class used to Transformation metadata to Teiid Query API objects.
 *
 */
public class QueryGenerationService {

    /**
     * Used for both join conditions and the where clause, so a null here fails on the first
     * criteria conversion.
     */
    private CriteriaGeneratorFactory criteriaGeneratorFactory;
    /**
     * Used by getSelect for every select column, so it must be set before any query is generated.
     */
    private ColumnExpressionGenerator columnExpressionGenerator;

    /**
     * HashMap.get returns null for a join type missing from this map, and that null is passed
     * straight on as the predicate's join type.
     */
    private HashMap<JoinComparisonCriteria.JoinTypes, JoinType> joinTypesMaps = new HashMap<JoinComparisonCriteria.JoinTypes, JoinType>() {
        private static final long serialVersionUID = 1L;
        {
            put(JoinComparisonCriteria.JoinTypes.INNER, JoinType.JOIN_INNER);
            put(JoinComparisonCriteria.JoinTypes.LEFT_OUTER, JoinType.JOIN_LEFT_OUTER);
            put(JoinComparisonCriteria.JoinTypes.RIGHT_OUTER, JoinType.JOIN_RIGHT_OUTER);
            put(JoinComparisonCriteria.JoinTypes.FULL_OUTER, JoinType.JOIN_FULL_OUTER);
        }
    };

    /**
     * @param criteriaGeneratorFactory the criteriaGeneratorFactory to set
     */
    public void setCriteriaGeneratorFactory(CriteriaGeneratorFactory criteriaGeneratorFactory) {
        this.criteriaGeneratorFactory = criteriaGeneratorFactory;
    }

    /**
     * @param columnExpressionGenerator the columnExpressionGenerator to set
     */
    public void setColumnExpressionGenerator(ColumnExpressionGenerator columnExpressionGenerator) {
        this.columnExpressionGenerator = columnExpressionGenerator;
    }

    public Query generateQuery(TransformationMetadata transformationMetadata) {
        Query query = new Query();
        query.setSelect(getSelect(transformationMetadata.getSelect()));
        query.setFrom(getFromClause(transformationMetadata.getFrom(), transformationMetadata.getJoin()));
        // The where clause reuses the same conversion as join conditions; only the method name
        // suggests joins.
        query.setCriteria(convertJoinCriteria(transformationMetadata.getWhere()));
        // Without a cache configuration the query carries no cache hint at all.
        if (transformationMetadata.getEntityCacheConfiguration() != null) {
            query.setCacheHint(getCacheHint(transformationMetadata.getEntityCacheConfiguration()));
        }
        return query;
    }

    private Select getSelect(List<MetaViewColumn> selectColumns) {
        Select select = new Select();
        for (MetaViewColumn metaViewColumn : selectColumns) {
            select.addSymbol(convertMetaViewColumn(metaViewColumn));
        }
        return select;
    }

    private From getFromClause(List<BaseViewTableInfo> fromTables, JoinBasic join) {
        From from = new From();
        HashSet<String> fromTablesSet = new HashSet<String>();
        // With no join, the from clause holds only plain groups built from fromTables.
        if (join != null) {
            // The left table starts the chain, and its name is recorded so the loop below does not
            // add it a second time.
            FromClause leftClause = new UnaryFromClause(new GroupSymbol(getFullyQualifiedTableName(join.getLeftTableInfo())));
            fromTablesSet.add(getFullyQualifiedTableName(join.getLeftTableInfo()));
            JoinPredicate joinPredicate = null;
            // Each right table wraps the clause built so far, so joins nest to the left: a join
            // from A to B and then to C gives (A join B) join C, and only the outermost predicate
            // is added to the From after the loop.
            for (JoinComparisonCriteria joinCriteriaRightEnd : join.getJoinComparisonCriteria()) {
                joinPredicate = new JoinPredicate();
                joinPredicate.setLeftClause(leftClause);
                joinPredicate.setJoinType(joinTypesMaps.get(joinCriteriaRightEnd.getJoinType()));
                joinPredicate.setRightClause(new UnaryFromClause(new GroupSymbol(
                        getFullyQualifiedTableName(joinCriteriaRightEnd.getRightTableInfo()))));
                fromTablesSet.add(getFullyQualifiedTableName(joinCriteriaRightEnd.getRightTableInfo()));
                List<Criteria> joinCriteriaList = new ArrayList<Criteria>();
                // All comparisons for one right table go into a single predicate's criteria list.
                for (ComparisonCriteria comparisonCriteria : joinCriteriaRightEnd.getComparisonCriteriaList()) {
                    joinCriteriaList.add(convertJoinCriteria(comparisonCriteria));
                }
                joinPredicate.setJoinCriteria(joinCriteriaList);
                // The finished predicate becomes the left side of the next join.
                leftClause = joinPredicate;
            }
            from.addClause(joinPredicate);
        }
        // Tables already named in the join are skipped, so each joined table appears once; all
        // other tables become plain groups next to the join.
        for (BaseViewTableInfo tableInfo : fromTables) {
            String fullyQualifiedTableName = getFullyQualifiedTableName(tableInfo);
            if (!fromTablesSet.contains(fullyQualifiedTableName)) {
                from.addGroup(new GroupSymbol(fullyQualifiedTableName));
            }
        }
        return from;
    }

    private String getFullyQualifiedTableName(BaseViewTableInfo tableInfo) {
        // A base view named sales with a table named orders gives sales.orders, and this string is
        // also the key used to find duplicates against the join.
        return tableInfo.getBaseViewName() + "." + tableInfo.getTableName();
    }

    private CacheHint getCacheHint(EntityCacheConfiguration cacheSettings) {
        CacheHint hint = new CacheHint();
        hint.setScope(cacheSettings.getScope());
        // TTL is configured in minutes, the hint expects milliseconds
        hint.setTtl(cacheSettings.getTtl() * 60000L);
        hint.setPrefersMemory(cacheSettings.isPrefersMemory());
        return hint;
    }

    private Criteria convertJoinCriteria(ComparisonCriteria whereClause) {
        return criteriaGeneratorFactory.generateComparisonCriteria(whereClause);
    }

    private Expression convertMetaViewColumn(MetaViewColumn metaViewColumn) {
        return columnExpressionGenerator.generateColumnExpression(metaViewColumn);
    }

}
