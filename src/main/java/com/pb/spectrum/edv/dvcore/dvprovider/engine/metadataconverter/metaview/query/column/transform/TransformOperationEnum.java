package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.transform;

import java.util.HashMap;
import java.util.Map;

/**
 * The operators that the engine names by their symbols, each with its name.
 */
public enum TransformOperationEnum {

    ADD("+"),

    SUBTRACT("-"),

    MULTIPLY("*"),

    DIVIDE("/"),

    CONCATENATE("||");

    private String symbol;

    TransformOperationEnum(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Keyed by symbol; each value is the operator's name in lower case, so "+" gives "add".
     */
    public static Map<String, String> getOperationSymbolNameMap() {
        Map<String, String> operationSymbolNameMap = new HashMap<>();
        for (TransformOperationEnum operation : values()) {
            operationSymbolNameMap.put(operation.symbol, operation.name().toLowerCase());
        }
        return operationSymbolNameMap;
    }
}
