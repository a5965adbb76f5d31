/*
 * A mutable bean describing one operation offered for column transforms: its category, name,
 * display name and description, one output parameter and its input parameters. Every field starts
 * null and is filled through setters;
 * DataVirtualizationProvider.findTransformationOperationByCategory returns lists of these.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform;

import java.util.List;

/**
 * An operation that a column can be transformed with.
 */
public class TransformOperation {

    private String category;
    private String name;
    private String displayName;
    private String description;
    private TransformParam outParam;
    private List<TransformParam> inParams;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TransformParam getOutParam() {
        return outParam;
    }

    public void setOutParam(TransformParam outParam) {
        this.outParam = outParam;
    }

    /**
     * These parameters are what a TransformedMetaViewColumn holds as its expected input params,
     * and their names key its operands.
     */
    public List<TransformParam> getInParams() {
        return inParams;
    }

    public void setInParams(List<TransformParam> inParams) {
        this.inParams = inParams;
    }
}
