package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.ConstantMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.NullMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.SimpleMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.TransformedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformParam;

import java.util.List;
import java.util.Map;

import org.teiid.query.sql.symbol.AliasSymbol;
import org.teiid.query.sql.symbol.Constant;
import org.teiid.query.sql.symbol.ElementSymbol;
import org.teiid.query.sql.symbol.Expression;
import org.teiid.query.sql.symbol.ExpressionSymbol;
import org.teiid.query.sql.symbol.Function;

/**
 * This class would generate Teiid Column expression(org.teiid.query.sql.symbol.Expression) from the MetaView Column objects.
 *
 */
public class ColumnExpressionGenerator {

    private static final String DATETIME = "datetime";
    private static final String CAST_FUNCTION_NAME = "cast";

    /**
     * Recurses into nested columns for renamed and transformed columns. A column of any other
     * subtype leaves result null, and null is returned.
     */
    public Expression generateColumnExpression(MetaViewColumn metaViewColumn) {
        Expression result = null;
        if (metaViewColumn instanceof NullMetaViewColumn) {
            // If it is NullMetaViewColumn, we need to return the constant null
            result = new Constant(metaViewColumn.getColumnExpression());
        } else if (metaViewColumn instanceof SimpleMetaViewColumn) {
            // If it is SimpleMetaViewColumn, we need to return the Teiid simple ElementSymbol expression
            result = new ElementSymbol(metaViewColumn.getColumnExpression());
        } else if (metaViewColumn instanceof RenamedMetaViewColumn) {
            // If it is RenamedMetaViewColumn, we need to return the Teiid AliasSymbol expression
            // The actual expression would be from the nested MetaViewColumn
            RenamedMetaViewColumn renamedMetaviewColumn = (RenamedMetaViewColumn) metaViewColumn;
            // The alias is the bare name; the query text quotes it where the name needs quoting.
            String aliasName = renamedMetaviewColumn.getName();
            Expression generatedExpression;

            // If the data type of column expression and renamed column metadata do not match, we need to cast to appropriate type.
            if (renamedMetaviewColumn.getLinkedColumnRuntimeType()
                                     .equalsIgnoreCase(renamedMetaviewColumn.getRuntimeType())) {
                // The types are compared ignoring case, so "String" and "string" need no cast.
                generatedExpression = generateColumnExpression(renamedMetaviewColumn.getMetaviewColumn());
            } else {
                generatedExpression = getCastExpression(generateColumnExpression(renamedMetaviewColumn.getMetaviewColumn()),
                                                        renamedMetaviewColumn.getRuntimeType());
            }
            result = new AliasSymbol(aliasName, generatedExpression);
        } else if (metaViewColumn instanceof ConstantMetaViewColumn) {
            // If it is ConstantMetaViewColumn, we need to return the Teiid Constant expression
            result = getConstantExpression(metaViewColumn);
        } else if (metaViewColumn instanceof TransformedMetaViewColumn) {
            // If it is TransformedMetaViewColumn, we need to return the Teiid Function expression with the function name and
            // parameters. The parameter expressions would be from the nested MetaViewColumns
            TransformedMetaViewColumn transformedColumn = (TransformedMetaViewColumn) metaViewColumn;

            // Get all expected input parameters and operands
            List<TransformParam> expectedInputParams = transformedColumn.getExpectedInputParams();
            Map<String, MetaViewColumn> operands = transformedColumn.getOperands();
            // The array follows the order of the expected parameters, not the operands map, so
            // function arguments come in the declared parameter order. Each operand is looked up
            // by the parameter's name.
            Expression[] operandExpressions = new Expression[expectedInputParams.size()];

            // Generate the column expression and cast if needed
            for (int i = 0; i < expectedInputParams.size(); i++) {
                TransformParam inputParam = expectedInputParams.get(i);
                String expectedOperandName = inputParam.getName();
                MetaViewColumn operand = operands.get(expectedOperandName);

                // If the data type of the operand and the expected input parameter do not match, we need to cast to appropriate type.
                if (inputParam.getType().equalsIgnoreCase(operand.getRuntimeType())) {
                    operandExpressions[i] = generateColumnExpression(operand);
                } else {
                    operandExpressions[i] = getCastExpression(generateColumnExpression(operand), inputParam.getType());
                }
            }
            // Create a Function expression
            result = new Function(transformedColumn.getOperationName(), operandExpressions);
        }
        return result;
    }

    /**
     * Constants arrive as strings. Every type except string is wrapped in a cast, so value "5"
     * with type "integer" becomes cast("5", "integer").
     */
    private Expression getConstantExpression(MetaViewColumn metaViewColumn) {
        String columnValue = metaViewColumn.getColumnExpression();
        Expression returnExpression = new Constant(columnValue);
        // Lower-cased so the switch matches the type name regardless of its case.
        String runtimeType = metaViewColumn.getRuntimeType().toLowerCase();

        // Process the datatype conversions of metaview ui specific datatypes to Teiid runtime types
        switch (runtimeType) {
            case "string":
                // Do nothing for a String object
                break;
            case DATETIME:
                // Assign to it's equivalent datatype in Teiid.
                runtimeType = "timestamp";
            default:
                // We need to cast the constant expression if it is not a String.
                // So we create cast function expression from Teiid Function API.
                returnExpression = new Function(CAST_FUNCTION_NAME, new Expression[]{returnExpression, new Constant(runtimeType)});
                break;
        }
        return returnExpression;
    }

    private Expression getCastExpression(Expression columnExpression,
                                         String toType) {
        // The cast's operand is the expression wrapped in a symbol named by its own text.
        ExpressionSymbol symbol = new ExpressionSymbol(columnExpression.toString(), columnExpression);
        return new Function(CAST_FUNCTION_NAME, new Expression[]{symbol, new Constant(toType)});
    }
}
