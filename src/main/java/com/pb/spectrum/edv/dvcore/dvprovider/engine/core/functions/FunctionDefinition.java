/*
 * A mutable bean that ties a function name to its implementation by text: the class and method
 * name of a static Java method, with Teiid FunctionParameter objects for the result and inputs.
 * Fields start null and are set one at a time, so a definition stays partial until every setter
 * has run.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.functions;

import java.util.List;

import org.teiid.metadata.FunctionParameter;

/**
 * A system function of this module: its name, the static Java method that computes it, and its
 * parameters.
 */
public class FunctionDefinition {

    private String name;
    /**
     * Only a name; nothing here loads the class, so a wrong name is not caught in this bean.
     */
    private String className;
    private String methodName;
    private FunctionParameter outputParameter;
    private List<FunctionParameter> inputParameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public FunctionParameter getOutputParameter() {
        return outputParameter;
    }

    public void setOutputParameter(FunctionParameter outputParameter) {
        this.outputParameter = outputParameter;
    }

    public List<FunctionParameter> getInputParameters() {
        return inputParameters;
    }

    public void setInputParameters(List<FunctionParameter> inputParameters) {
        this.inputParameters = inputParameters;
    }
}
