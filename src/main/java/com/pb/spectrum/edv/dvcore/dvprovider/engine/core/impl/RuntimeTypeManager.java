package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

/**
 * Maps the engine's runtime types onto the platform's data source types.
 */
public class RuntimeTypeManager {

    /**
     * Gives null for a runtime type that has no platform type.
     */
    public String getSpectrumTypeForRuntimeType(String runtimeType) {
        switch (runtimeType) {
            case "string":
            case "char":
            case "clob":
            case "xml":
            case "json":
                return "string";
            case "byte":
            case "short":
            case "integer":
                return "integer";
            case "biginteger":
            case "bigdecimal":
                return "bigdecimal";
            case "timestamp":
                return "datetime";
            case "blob":
            case "varbinary":
                return "bytearray";
            case "boolean":
            case "long":
            case "float":
            case "double":
            case "date":
            case "time":
                return runtimeType;
            default:
                return null;
        }
    }
}
