/*
 * Describes a column computed by one named transform operation, whose operands are themselves
 * columns and may be transformed again, so expressions nest into a tree.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformParam;

import java.util.List;
import java.util.Map;

/**
 * The result of a transform operation; its operands are keyed by the operation's parameter names.
 */
public class TransformedMetaViewColumn extends MetaViewColumn {

    private final String operationName;
    private final List<TransformParam> expectedInputParams;
    /**
     * Nothing here checks that each expected parameter has an operand or that the keys match their
     * names.
     */
    private final Map<String, MetaViewColumn> operands;

    public TransformedMetaViewColumn(String name, String runtimeType, String operationName, List<TransformParam> expectedInputParams, Map<String, MetaViewColumn> operands) {
        // The expression is always null; the value is described by operationName and operands
        // instead.
        super(name, runtimeType, null);
        this.operationName = operationName;
        this.expectedInputParams = expectedInputParams;
        this.operands = operands;
    }

    public String getOperationName() {
        return operationName;
    }

    public List<TransformParam> getExpectedInputParams() {
        return expectedInputParams;
    }

    public Map<String, MetaViewColumn> getOperands() {
        return operands;
    }
}
