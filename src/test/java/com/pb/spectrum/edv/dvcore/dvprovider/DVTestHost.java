/*
 * Builds one shared pair of Spring contexts, host first and module second, and hands out the data
 * virtualization provider from them. query runs SQL through the provider's connections and returns
 * strings, with a header row first. The remaining helpers are short builders that compose columns,
 * criteria and selects into transformation metadata. catalogView and unionView assemble those
 * pieces into whole views over the engine's SYS schema.
 */
package com.pb.spectrum.edv.dvcore.dvprovider;

import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataVirtualizationProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimpleView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnionView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.UnionType;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.ConstantMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.NullMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.SimpleMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.TransformedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.SimpleComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformParam;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads the stand-in host and the module's wiring as the launcher does, and builds mapping views over
 * the engine's own SYS schema.
 */
public class DVTestHost {

    /**
     * Shared by every test class in the JVM; only module() assigns it.
     */
    private static ClassPathXmlApplicationContext module;

    /**
     * Loaded once a JVM, as the host loads it: its wiring adds genID to the engine's shared SYS schema.
     */
    public static synchronized ClassPathXmlApplicationContext module() {
        if (module == null) {
            // The host context is made the module context's parent, so the module's beans can
            // resolve host beans. Both contexts are created only on the first call.
            ClassPathXmlApplicationContext host = new ClassPathXmlApplicationContext("host-context.xml");
            module = new ClassPathXmlApplicationContext(new String[]{"dvprovider-context.xml"}, host);
        }
        return module;
    }

    /**
     * Looks the provider up by bean name and type, which triggers the one-time context load on
     * first use.
     */
    public static DataVirtualizationProvider provider() {
        return module().getBean("DataVirtualizationProvider", DataVirtualizationProvider.class);
    }

    /**
     * Runs the query on the deployed store as the stand-in user; gives the column labels, then one row a list.
     */
    public static List<List<String>> query(String vdsName, String sql) throws Exception {
        // The user and password travel as connection properties to the provider's connect.
        Properties info = new Properties();
        info.put("user", "admin");
        info.put("password", "admin");
        // The connection and the result set both close when the method returns or throws, so
        // callers get plain lists detached from JDBC.
        try (Connection connection = provider().connect(vdsName, info); ResultSet rows = connection.createStatement().executeQuery(sql)) {
            List<List<String>> result = new ArrayList<>();
            // Row 0 holds the column labels, so a result with n data rows has size n + 1; tests
            // subtract one to count rows.
            result.add(new ArrayList<>());
            for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
                result.get(0).add(rows.getMetaData().getColumnLabel(i));
            }
            while (rows.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
                    // Every value is read with getString, so numbers come back as text, such as
                    // "7", and SQL nulls come back as null entries.
                    row.add(rows.getString(i));
                }
                result.add(row);
            }
            return result;
        }
    }

    public static SimpleMetaViewColumn column(String reference, String type) {
        // The column's name is the last dotted segment of its reference, and the full reference is
        // kept: "SYS.Tables.Name" gives the name "Name". A reference with no dot becomes its own
        // name, since lastIndexOf gives -1 and the substring starts at 0.
        return new SimpleMetaViewColumn(reference.substring(reference.lastIndexOf('.') + 1), type, reference);
    }

    public static RenamedMetaViewColumn renamed(String name, String type, MetaViewColumn column) {
        return new RenamedMetaViewColumn(name, type, column);
    }

    public static SimpleComparisonCriteria compare(MetaViewColumn left, String operator, MetaViewColumn right) {
        return new SimpleComparisonCriteria(left, operator, right);
    }

    public static ConstantMetaViewColumn constant(String value, String type) {
        // Every constant column gets the same name "c", so callers wrap it in renamed to give it
        // an output name.
        return new ConstantMetaViewColumn("c", type, value);
    }

    public static BaseViewTableInfo table(String baseView, String table) {
        return new BaseViewTableInfo(baseView, table);
    }

    public static TransformationMetadata select(List<BaseViewTableInfo> from, JoinBasic join, ComparisonCriteria where, MetaViewColumn... columns) {
        // The varargs columns are put into a new ArrayList rather than the fixed-size list that
        // Arrays.asList returns.
        return new TransformationMetadata(new ArrayList<>(Arrays.asList(columns)), from, join, where);
    }

    /**
     * Entity table "Tables": the SYS schema's tables, by name, with a constant, a transform (the
     * name's length) and a null column. Join table "TableColumns": each SYS table joined to its columns.
     */
    public static ModelMappingSimpleView catalogView(String viewName) {
        // The parameter is named "string", and the map below binds the key "string" to the Name
        // column, so the length function reads each table's name.
        TransformParam stringParam = new TransformParam();
        stringParam.setName("string");
        stringParam.setType("string");
        MetaViewColumn name = column("SYS.Tables.Name", "string");
        // Only SYS-schema rows pass the where clause. The SYS table Columns, for example, yields
        // TableName "Columns", Kind "table" and NameLength 7.
        TransformationMetadata tables = select(List.of(table("SYS", "Tables")), null,
                compare(column("SYS.Tables.SchemaName", "string"), "=", constant("SYS", "string")),
                renamed("TableName", "string", name),
                renamed("Kind", "string", constant("table", "string")),
                renamed("NameLength", "integer", new TransformedMetaViewColumn("len", "integer", "length", List.of(stringParam), Map.of("string", name))),
                renamed("Missing", "string", new NullMetaViewColumn("m", "string")));
        // The join starts from SYS.Tables and inner-joins SYS.Columns on both the table name and
        // the schema name. Matching on the name alone would also pair a SYS table with same-named
        // tables in other schemas.
        JoinBasic join = new JoinBasic(table("SYS", "Tables"), List.of(new JoinComparisonCriteria(JoinComparisonCriteria.JoinTypes.INNER,
                table("SYS", "Columns"), List.of(compare(column("SYS.Tables.Name", "string"), "=", column("SYS.Columns.TableName", "string")),
                compare(column("SYS.Tables.SchemaName", "string"), "=", column("SYS.Columns.SchemaName", "string"))))));
        // The same SYS filter is used here, so each output row is one SYS column, labelled with
        // its table's name.
        TransformationMetadata tableColumns = select(List.of(table("SYS", "Tables"), table("SYS", "Columns")), join,
                compare(column("SYS.Tables.SchemaName", "string"), "=", constant("SYS", "string")),
                renamed("TableName", "string", name),
                renamed("ColumnName", "string", column("SYS.Columns.Name", "string")));
        // The simple mapping takes its entity tables first and its join tables second.
        return new ModelMappingSimpleView(viewName, new ModelMappingSimple(
                List.of(new MappingEntityTable("Tables", tables)),
                List.of(new MappingJoinTable("TableColumns", tableColumns))));
    }

    /**
     * Entity table "Tables" as the union of the SYS schema's tables (Kind "table") and procedures
     * (Remark "procedure"); "Missing" is null in both.
     */
    public static ModelMappingUnionView unionView(String viewName, UnionType unionType) {
        // Both branches give the same columns in the same order (TableName, Kind, Missing,
        // Remark), with Kind and Remark swapped between a constant and a null. The union type
        // passed in is handed straight to the union.
        return new ModelMappingUnionView(viewName, new ModelMappingUnion(List.of(
                unionBranch("Tables", renamed("Kind", "string", constant("table", "string")), renamed("Remark", "string", new NullMetaViewColumn("r", "string"))),
                unionBranch("Procedures", renamed("Kind", "string", new NullMetaViewColumn("k", "string")), renamed("Remark", "string", constant("procedure", "string")))),
                unionType));
    }

    private static ModelMappingSimple unionBranch(String sysTable, MetaViewColumn kind, MetaViewColumn remark) {
        // Each branch keeps only SYS-schema rows. A table row such as Columns gets Kind "table"
        // and a null Remark, while a procedure row gets a null Kind and Remark "procedure".
        TransformationMetadata select = select(List.of(table("SYS", sysTable)), null,
                compare(column("SYS." + sysTable + ".SchemaName", "string"), "=", constant("SYS", "string")),
                renamed("TableName", "string", column("SYS." + sysTable + ".Name", "string")), kind,
                renamed("Missing", "string", new NullMetaViewColumn("m", "string")), remark);
        // Both branches name their entity table "Tables", which is the name the union view is
        // queried by (Objects.Tables in the tests); neither branch has join tables.
        return new ModelMappingSimple(List.of(new MappingEntityTable("Tables", select)), List.of());
    }
}
