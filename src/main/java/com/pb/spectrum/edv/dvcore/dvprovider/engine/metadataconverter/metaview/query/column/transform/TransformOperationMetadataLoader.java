/*
 * Builds a catalog of transform operations from Teiid's system function library for callers to
 * read through getTransformMetadata. The constructor loads the catalog right away and groups
 * operations by function category. For each function it keeps, it copies the name, description and
 * parameters into TransformOperation and TransformParam objects. It also builds a display label
 * that swaps in a symbol where a name has an entry in the operation symbol map.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.transform;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperation;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformParam;
import com.pb.spectrum.iosdk.datasource.TypeConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teiid.metadata.FunctionMethod;
import org.teiid.metadata.FunctionParameter;
import org.teiid.query.function.FunctionLibrary;
import org.teiid.query.function.SystemFunctionManager;

public class TransformOperationMetadataLoader {

    private TransformOperationMetadata transformMetadata;
    /**
     * Maps Teiid method names to symbols that replace the name in display labels.
     */
    private Map<String,String> operationSymbolNameMap = TransformOperationEnum.getOperationSymbolNameMap();
    private static final String CONVERSION_CATEGORY = "Conversion";
    private static final String CONVERT_METHOD = "convert";

    /**
     * Static and shared by every instance; a function's output runtime type must match one of
     * these strings exactly, with case counting, or the function is left out.
     */
    private static List<String>  spectrumSupportedDatatypeList = new ArrayList<String>();
    
    static{
        spectrumSupportedDatatypeList.add("integer");
        spectrumSupportedDatatypeList.add("long");
        spectrumSupportedDatatypeList.add("bigdecimal");
        spectrumSupportedDatatypeList.add("float");
        spectrumSupportedDatatypeList.add("double");
        spectrumSupportedDatatypeList.add("string");
        spectrumSupportedDatatypeList.add(TypeConstant.DATE);
        spectrumSupportedDatatypeList.add(TypeConstant.DATETIME);
        spectrumSupportedDatatypeList.add(TypeConstant.TIME);
        spectrumSupportedDatatypeList.add("boolean");
        spectrumSupportedDatatypeList.add("timestamp");
    }
    
	public TransformOperationMetadata getTransformMetadata() {
		return transformMetadata;
	}

	public TransformOperationMetadataLoader(){
		// The catalog is complete once construction ends, so getTransformMetadata never returns
		// null afterwards.
		loadMetadata();
	}

	private void loadMetadata(){		
		// Every category and function in the catalog comes from this system library.
		FunctionLibrary library = new SystemFunctionManager(null).getSystemFunctionLibrary();
		transformMetadata = new TransformOperationMetadata();

		List<String> categories = library.getFunctionCategories();

		for (String category : categories) {
			// Create TransformsForCategory objects for each category
			List<TransformOperation> tOperations = new ArrayList<TransformOperation>();
			
			List<FunctionMethod> operations = library.getFunctionsInCategory(category);
			// A function with no output parameter is skipped too, which also keeps the output
			// translation below from receiving null.
			for (FunctionMethod operation : operations) {
			    
			    // Skip the method "Conversion.convert" and methods whose output type is not supported
                if (!(CONVERSION_CATEGORY.equals(category) && CONVERT_METHOD.equals(operation.getName()))
                        && operation.getOutputParameter() != null
                        && spectrumSupportedDatatypeList.contains(operation.getOutputParameter().getRuntimeType())) {
                    // Create TransformOperation objects
    			    TransformOperation tOperation = new TransformOperation();
    				tOperation.setCategory(category);
    				tOperation.setDescription(operation.getDescription());
    				tOperation.setName(operation.getName());
    				tOperation.setDisplayName(constructDisplayName(operation));
    				// A single output parameter is passed as a one-element array, so get(0) takes
    				// its one translated entry.
    				tOperation.setOutParam(translateParams(operation.getOutputParameter()).get(0));
    				tOperation.setInParams(translateParams(operation.getInputParameters().toArray(new FunctionParameter[operation.getInputParameters().size()])));
    				tOperations.add(tOperation);
    			}
			}			
			// This runs for every category, even when the filter left its list empty.
			transformMetadata.addTransformsForCategory(category,tOperations);	
		}
	}
		

	/**
	 * For a method m with parameters integer x and string y, the label is m(integer x, string y);
	 * with no parameters it is m().
	 */
	private String constructDisplayName(FunctionMethod operation){		
		StringBuilder displayName = new StringBuilder();
		
		String methodName = operation.getName();
		
		// Teiid returns the method name for these operators.
		// For better UI display,
		// we are returning symbols instead of name
		if(operationSymbolNameMap.containsKey(methodName)){
		    methodName = operationSymbolNameMap.get(operation.getName());
		}
		
		displayName.append(methodName).append("(");
		
		for(FunctionParameter inputParameter : operation.getInputParameters()){

		    // A trailing open parenthesis means no parameter has been written yet, so a separator
		    // goes only between parameters.
		    if(displayName.charAt(displayName.length()-1)!='('){
		        displayName.append(", ");
		    }
			displayName.append(inputParameter.getRuntimeType()).append(" ").append(inputParameter.getName());
		}
		displayName.append(")");
		return displayName.toString();
	}

	/**
	 * Translates the parameters in order, one TransformParam each, and keeps their names,
	 * descriptions, runtime types and var-arg flags.
	 */
	private List<TransformParam> translateParams(FunctionParameter... params){
		List<TransformParam> tParams = new ArrayList<TransformParam>();
		for(FunctionParameter param: params){
			TransformParam tParam = new TransformParam();
			tParam.setName(param.getName());
			tParam.setDescription(param.getDescription());
			tParam.setType(param.getRuntimeType());
			tParam.setVarArg(param.isVarArg());
			tParams.add(tParam);
		}
		return tParams;		
	}
}
