package com.ibm.dltj.uima_annotator.util;

import com.ibm.dltj.util.IntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelTypeSystem;

/**
 * Helpers over low-level UIMA type codes. Valid codes are 1 to _typeCodeSize - 1, so code-indexed
 * arrays can use the code directly.
 */
public class TypeSystemUtil {
	private final LowLevelTypeSystem _llTypeSystem;
	private final int _typeCodeSize;
	
	public TypeSystemUtil(TypeSystem typeSystem){
		this(typeSystem.getLowLevelTypeSystem());
	}
	public TypeSystemUtil(LowLevelTypeSystem llTypeSystem){
		super();
		assert(llTypeSystem != null);
		_llTypeSystem = llTypeSystem;
		
		// type codes are contiguous starting at 1; find the first invalid one
		int i = 1;
		while(_llTypeSystem.ll_isValidTypeCode(i)){
			i++;						
		}
		// One past the highest valid code. For example, if codes 1..40 are valid, this is 41 and
		// slot 0 of code-indexed arrays stays unused.
		_typeCodeSize = i;
	}
	
	
	/**
	 * Gets the Type code of the {@link Type} with the given name (type code &gt; zero)
	 * @param name type name like "uima.tcas.Annotation"
	 * @param mandatory
	 * <dl>
	 * <dt><code>true</code></dt><dd>the type must exist in the {@link LowLevelTypeSystem}, otherwise an {@link AnalysisEngineProcessException} is thrown</dd>
	 * <dt><code>false</code></dt><dd>if the type does not exist in the {@link LowLevelTypeSystem}, <code>-1</code> is returned</dd> 
	 * </dl>
	 * @return a positive type code, or <code>-1</code> if not found and not mandatory
	 * @throws AnalysisEngineProcessException if mandatory is true and the type is NOT in the {@link LowLevelTypeSystem}
	 */
	public final int getTypeCode(String name, boolean mandatory) throws AnalysisEngineProcessException {
		if(_llTypeSystem != null) {
			int typeCode = _llTypeSystem.ll_getCodeForTypeName(name);
			
			// Only a positive code counts as found.
			if (typeCode > 0) {
				return typeCode;
			} else if(!mandatory){
				return -1;
			}
		}			
		// Also reached when _llTypeSystem is null, whatever mandatory is.
		throw new AnalysisEngineProcessException("annotator_ex_type_not_found", new Object[]{TypeSystemUtil.class.getName(), name});
	}	
	/**
	 * Gets the feature code of the feature with the given name (feature code &gt; zero)
	 * @param name feature name like "uima.tcas.Annotation:begin"
	 * @param mandatory
	 * <dl>
	 * <dt><code>true</code></dt><dd>the feature must exist in the {@link LowLevelTypeSystem}, otherwise an {@link AnalysisEngineProcessException} is thrown</dd>
	 * <dt><code>false</code></dt><dd>if the feature does not exist in the {@link LowLevelTypeSystem}, <code>-1</code> is returned</dd> 
	 * </dl>
	 * @return a positive feature code, or <code>-1</code> if not found and not mandatory
	 * @throws AnalysisEngineProcessException if mandatory is true and the feature is NOT in the {@link LowLevelTypeSystem}
	 */
	public final int getFeatureCode(String name, boolean mandatory) throws AnalysisEngineProcessException{
		if(_llTypeSystem != null) {
			int featureCode = _llTypeSystem.ll_getCodeForFeatureName(name);
			
			if (featureCode > 0) {
				return featureCode;
			} else if(!mandatory){
				return -1;
			}
		}			
		throw new AnalysisEngineProcessException("annotator_ex_feature_not_found", new Object[]{(Object)getClass(), name});
	}
	
	public boolean subsumes(int supertype, int subtype){
		return _llTypeSystem.ll_subsumes(supertype, subtype);
	}
		
	/**
	 * Returns the deepest type under uima.tcas.Annotation that subsumes every given code. Throws
	 * with the given names, comma-separated, when none does.
	 */
	public int getSuperAnnotationTypeCode(int[] types) throws AnalysisEngineProcessException {		
		int ll_superCode = getCommonSuperTypeCode(getTypeCode("uima.tcas.Annotation", true), types);
		if(ll_superCode != -1)
			return ll_superCode;
				
		// no common annotation super type: report all given type names
		StringBuilder sb = new StringBuilder();
		for(int t : types) {
			sb.append(_llTypeSystem.ll_getTypeForCode(t).getName()).append(',');
		}
		throw new AnalysisEngineProcessException("annotator_ex_type_not_found", new Object[]{getClass().getName(), sb.toString()});	
	}

	/**
	 * Returns -1 unless top subsumes every code in types. Otherwise it descends depth-first into
	 * direct subtypes in ascending code order, returns the first deeper type that still covers all
	 * of them, and falls back to top. With an empty array, every check passes, so the result is
	 * the leaf reached by always taking the lowest-coded child.
	 */
	private int getCommonSuperTypeCode(int top, int[] types) {
		int[] subsumedTypes = ll_getSubsumedTypes(top);
		for(int currentCode : types) {
			boolean subsumed = false;
			for(int otherCode : subsumedTypes){
				if(currentCode == otherCode) {
					subsumed = true;
					break;
				}
			}
			if(!subsumed) {
				return -1;
			}
		}
		int[] subtypes = ll_getDirectSubtypes(top);
		for(int i: subtypes){
			int	recursion = getCommonSuperTypeCode(i, types);
			if(recursion != -1)
				return recursion;
		}
		return top;
	}
	
	/**
	 * Linear scan of every valid code, so each call costs one ll_subsumes per type in the system.
	 */
	private int[] ll_getSubsumedTypes(int parentTypeCode) {
		IntArray list = new IntArray();
		for (int typeCode = 1; typeCode < _typeCodeSize; typeCode++) {
			assert _llTypeSystem.ll_isValidTypeCode(typeCode);
			if(_llTypeSystem.ll_subsumes(parentTypeCode, typeCode))
				list.add(typeCode);
			
		}
		return list.toArray();
	}
	
	private int[] ll_getDirectSubtypes(int parentTypeCode) {
		IntArray list = new IntArray();
		for (int typeCode = 1; typeCode < _typeCodeSize; typeCode++) {
			assert _llTypeSystem.ll_isValidTypeCode(typeCode);
			// Keeps only immediate children, not deeper descendants.
			if(parentTypeCode == _llTypeSystem.ll_getParentType(typeCode))
				list.add(typeCode);
		}
		return list.toArray();
	}
	
	/**
	 * One more than the number of valid codes because code 0 is unused. It equals the length of
	 * the array from getTypeMap.
	 */
	public int getTypesCount(){
		return _typeCodeSize;
	}
	
	/**
	 * 
	 * @param superTypeName UIMA type name to compare from
	 * @param subType UIMA type to compare
	 * @return true if both type codes are valid and superType subsumes subType
	 */
	public boolean isSubType(String superTypeName, Type subType){
		return  isSubType(_llTypeSystem.ll_getCodeForTypeName(superTypeName),
						  _llTypeSystem.ll_getCodeForType(subType),
						  true);
	}
	/**
	 * 
	 * @param superTypeName UIMA type name to compare from
	 * @param subType UIMA type to compare
	 * @param includeSelf if false then return <code>false</code> if the type-codes are the same
	 * @return true if both type codes are valid and superType subsumes subType
	 */
	public boolean isSubType(String superTypeName, Type subType, boolean includeSelf){
		return isSubType(_llTypeSystem.ll_getCodeForTypeName(superTypeName),
				   	     _llTypeSystem.ll_getCodeForType(subType),
				   	     includeSelf);
	}
	/**
	 * 
	 * @param superType UIMA type to compare from
	 * @param subType UIMA type to compare
	 * @return true if both type codes are valid and superType subsumes subType
	 */
	public boolean isSubType(Type superType, Type subType){
		return isSubType(_llTypeSystem.ll_getCodeForType(superType),
						 _llTypeSystem.ll_getCodeForType(subType), true);
	}
	/**
	 *
	 * @param superType UIMA type to compare from
	 * @param subType UIMA type to compare
	 * @param includeSelf if false then return <code>false</code> if the type-codes are the same
	 * @return true if superType is NOT null, both type codes are valid and superType subsumes subType
	 */
	public boolean isSubType(Type superType, Type subType, boolean includeSelf){
		if(superType == null)
			return false;
		return isSubType(_llTypeSystem.ll_getCodeForType(superType),
						 _llTypeSystem.ll_getCodeForType(subType),
						 includeSelf);
	}
	/**
	 * 
	 * @param superTypeCode UIMA type code to compare from
	 * @param subTypeCode UIMA type code to compare
	 * @param includeSelf if false then return <code>false</code> if the type-codes are the same
	 * @return true if both type codes are non-zero and superType subsumes subType
	 */
	public boolean isSubType(int superTypeCode, int subTypeCode, boolean includeSelf){
		// Code 0 is treated as an unknown type and never matches.
		if((superTypeCode == 0)||(subTypeCode == 0))
			return false;
		if((!includeSelf) && (superTypeCode == subTypeCode))
			return false;
		return _llTypeSystem.ll_subsumes(superTypeCode, subTypeCode);
	}
	
	public boolean isSubType(Collection<Type> superTypes, Type subType){
		return isSubType(superTypes, subType, true);
	}
	public boolean isSubType(Collection<Type> superTypes, Type subType, boolean includeSelf){
		assert(superTypes != null);
		assert(subType != null); 			
		for(Type type : superTypes) {
			// Null entries in superTypes are skipped because the single-type overload returns
			// false for a null supertype.
			if (isSubType(type, subType, includeSelf))
				return true;
		} 
		return false;
	}
	/**
	 * 
	 * @param typeNameList List of Type names as Strings
	 * @return List of Type objects with the same number of objects, the Types match the Strings in the same index (null for unknown types)
	 */
	public List<Type> getTypeList(List<String> typeNameList) {
		ArrayList<Type> typeList = new ArrayList<Type>(typeNameList.size());
	    for(String typeName : typeNameList){
	    	int typeCode = _llTypeSystem.ll_getCodeForTypeName(typeName);
	    	// Unknown names keep a null slot so that indices stay aligned with the input list.
	    	typeList.add( typeCode > 0 ? _llTypeSystem.ll_getTypeForCode(typeCode) : null);
	    }
	    if(typeList.isEmpty()){
	    	// Empty input returns an immutable list, while non-empty input returns a mutable
	    	// ArrayList.
	    	return Collections.<Type>emptyList();
	    }
	    typeList.trimToSize();
	    return typeList;
	}
	/**
	 * Return the list of names for the given type list, it is the same length and ordering
	 * @param typeList List of Type objects
	 * @return List of Type names as Strings, the Strings match the type in the same index (null for null types)
	 */
	public List<String> getTypeNameList(List<Type> typeList) {
		ArrayList<String> typeNameList = new ArrayList<String>(typeList.size());
	    for(Type type : typeList){
	    	typeNameList.add(type == null ? null : type.getName());
	    }
	    if(typeNameList.isEmpty()){
	    	// Empty input returns an immutable list, while non-empty input returns a mutable
	    	// ArrayList.
	    	return Collections.<String>emptyList();
	    }
	    typeNameList.trimToSize();
	    return typeNameList;
	}
	/**Return an array indexed by uima type code that contains, for each type, the index in the given list
	 * of the type itself or of its nearest listed super type, or -1 if there is none.
	 * @param types list of types to map to
	 * @return the type code to list index map
	 */
	public int[] getTypeMap(List<Type> types){
		int[] _map = new int[_typeCodeSize];
		Arrays.fill(_map, -1);
		for(int typeCode = 1; typeCode < _typeCodeSize; typeCode++){
			assert _llTypeSystem.ll_isValidTypeCode(typeCode);
			int superTypeCode = typeCode;
			// Walks up the parent chain from the type itself until the code drops to 0. The
			// nearest listed ancestor wins, and among duplicate entries the lowest index wins. For
			// example, with the list [A, B] where B extends A, B and its subtypes map to 1, other
			// subtypes of A map to 0, and all remaining types map to -1.
			typeSearch: while(superTypeCode > 0){
				for (int typeId = 0; typeId < types.size(); typeId++){
					if(superTypeCode ==  _llTypeSystem.ll_getCodeForType(types.get(typeId))){
						_map[typeCode] = typeId;
						break typeSearch;
					}						
				}
				superTypeCode = _llTypeSystem.ll_getParentType(superTypeCode);
			}
		}	
		
		return _map;
	}
}
