/*
 * Starts the engine once and deploys a store "catalog" holding the catalog view and a union view.
 * The tests check the provider's transform catalogue, its runtime-to-platform type map, and the
 * SQL that createQuery builds. Built queries run through DVTestHost.query, so each result has a
 * header row before its data rows and row counts subtract one. createQuery takes the metadata, the
 * view it reads from or null, and a mutable options map.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import static com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost.column;
import static com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost.compare;
import static com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost.constant;
import static com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost.renamed;
import static com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.UnionType;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperation;
import com.pb.spectrum.edv.dvcore.dvprovider.DVTestHost;
import com.pb.spectrum.metadata.integration.api.entity.QueryDefinition;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The transform catalog, createQuery and the runtime type map, through the module's wiring.
 */
class TransformAndQueryTest {

    private static DataVirtualizationProvider provider;

    @BeforeAll
    static void start() throws Exception {
        provider = DVTestHost.provider();
        provider.startDVServer();
        provider.deployVirtualDataStore("catalog", Map.of(), DVTestHost.catalogView("Catalog"), DVTestHost.unionView("Objects", UnionType.UNION));
    }

    @AfterAll
    static void stop() {
        provider.stopDVServer();
    }

    private static List<String> displayNames(String category) throws Exception {
        // Display names are compared, and these include each parameter's type and name.
        return provider.findTransformationOperationByCategory(category).stream().map(TransformOperation::getDisplayName).collect(Collectors.toList());
    }

    private static List<List<String>> run(QueryDefinition definition) throws Exception {
        // Runs the generated SQL text against the "catalog" store, whose view names the metadata
        // must use.
        return DVTestHost.query("catalog", definition.getQuery());
    }

    private static TransformationMetadata catalogTables() {
        // Keeps only the Catalog row for the table "Columns", so there is one data row. NameLength
        // is declared integer but renamed as long, and a date constant is output under the label
        // Kind.
        return DVTestHost.select(List.of(table("Catalog", "Tables")), null,
                compare(column("Catalog.Tables.TableName", "string"), "=", constant("Columns", "string")),
                column("Catalog.Tables.TableName", "string"),
                renamed("NameLength", "long", column("Catalog.Tables.NameLength", "integer")),
                renamed("Kind", "date", constant("2020-01-02", "date")));
    }

    @Test
    void catalogListsTheEngineFunctionsByCategory() throws Exception {
        assertTrue(provider.listAllTransformCategories().containsAll(List.of("Conversion", "Numeric", "String", "Datetime")));
        assertTrue(displayNames("String").contains("concat(string string1, string string2)"));
        // The engine's "||" operator is listed under the name TransformOperationEnum gives it,
        // concatenate, just as "+" is listed as add; no display name starts with a symbol.
        assertTrue(displayNames("String").contains("concatenate(string string1, string string2)"));
        assertTrue(displayNames("Numeric").contains("add(integer op1, integer op2)"));
        assertFalse(displayNames("Numeric").stream().anyMatch(name -> name.startsWith("+")));
        // convert is not offered in the Conversion category.
        assertFalse(provider.findTransformationOperationByCategory("Conversion").stream().anyMatch(operation -> operation.getName().equals("convert")));
        // Functions with outputs the platform has no type for, such as geometry, are left out.
        assertTrue(provider.findTransformationOperationByCategory("Geometry").stream().noneMatch(operation -> operation.getOutParam().getType().equals("geometry")));
        // The Geometry category stays in the catalogue, holding its functions that return
        // supported types such as boolean.
        assertTrue(provider.findTransformationOperationByCategory("Geometry").stream().anyMatch(operation -> operation.getOutParam().getType().equals("boolean")));
        // An unknown category gives null rather than an empty list.
        assertNull(provider.findTransformationOperationByCategory("No such category"));
    }

    @Test
    void runtimeTypesMapToPlatformTypes() {
        // timestamp becomes datetime and short widens to integer, while geometry has no platform
        // type and maps to null.
        assertEquals("datetime", provider.getSpectrumTypeForRuntimeType("timestamp"));
        assertEquals("integer", provider.getSpectrumTypeForRuntimeType("short"));
        assertNull(provider.getSpectrumTypeForRuntimeType("geometry"));
    }

    @Test
    void createdQueryRunsWithItsOutputColumnsAsLabels() throws Exception {
        QueryDefinition definition = provider.createQuery(catalogTables(), DVTestHost.catalogView("Catalog"), new HashMap<>());
        List<List<String>> rows = run(definition);
        // Output columns are the selected columns' names, with renamed ones under their new names,
        // in select order.
        assertEquals(List.of("TableName", "NameLength", "Kind"), definition.getOutputColumns());
        assertEquals(definition.getOutputColumns(), rows.get(0));
        // For the Columns row the NameLength transform gives 7, and the date constant keeps its
        // text form.
        assertEquals(List.of("Columns", "7", "2020-01-02"), rows.get(1));
    }

    @Test
    void countLimitsAndRandomOrdersTheRows() throws Exception {
        TransformationMetadata all = DVTestHost.select(List.of(table("Catalog", "Tables")), null, null, column("Catalog.Tables.TableName", "string"));
        // The unlimited count is taken first so that the zero-count case can be compared with it.
        int tables = run(provider.createQuery(all, null, new HashMap<>())).size() - 1;
        // count may be given as an Integer or as text, and 0 sets no limit.
        assertEquals(5, run(provider.createQuery(all, null, new HashMap<>(Map.of("count", 5)))).size() - 1);
        assertEquals(5, run(provider.createQuery(all, null, new HashMap<>(Map.of("count", "5")))).size() - 1);
        assertEquals(tables, run(provider.createQuery(all, null, new HashMap<>(Map.of("count", 0)))).size() - 1);

        // "TRUE" turns random on and orders by the genID function the module's wiring adds to SYS,
        // while "yes" adds no ordering.
        QueryDefinition random = provider.createQuery(all, null, new HashMap<>(Map.of("random", "TRUE")));
        assertTrue(random.getQuery().endsWith("ORDER BY genID()"));
        assertEquals(tables, run(random).size() - 1);
        assertFalse(provider.createQuery(all, null, new HashMap<>(Map.of("random", "yes"))).getQuery().contains("ORDER BY"));
    }

    @Test
    void cacheHintCarriesTheTtlInMilliseconds() throws Exception {
        TransformationMetadata metadata = catalogTables();
        metadata.setEntityCacheConfiguration(new EntityCacheConfiguration("USER", 5, true));
        QueryDefinition definition = provider.createQuery(metadata, null, new HashMap<>());
        // A TTL of 5 becomes 300000 ms, so it is read as minutes: 5 × 60 × 1000 = 300000. The
        // scope USER is passed through as given.
        assertTrue(definition.getQuery().startsWith("/*+ cache(pref_mem ttl:300000 scope:USER) */ SELECT"));
        // Two rows: the header and the single Columns row.
        assertEquals(2, run(definition).size());
    }

    @Test
    void unionViewPrunesColumnsItsFirstBranchDoesNotKeep() throws Exception {
        // Missing is null in both branches of the union view, while Remark is null only in the
        // Tables branch.
        TransformationMetadata metadata = DVTestHost.select(List.of(table("Objects", "Tables")), null, null,
                column("Objects.Tables.TableName", "string"), column("Objects.Tables.Missing", "string"), column("Objects.Tables.Remark", "string"));
        QueryDefinition definition = provider.createQuery(metadata, DVTestHost.unionView("Objects", UnionType.UNION), new HashMap<>());
        // Missing, which is null in every branch, is left out of the output, while Remark is kept
        // even though the first branch makes it null.
        assertEquals(List.of("TableName", "Remark"), definition.getOutputColumns());
        assertEquals(definition.getOutputColumns(), run(definition).get(0));
    }
}
