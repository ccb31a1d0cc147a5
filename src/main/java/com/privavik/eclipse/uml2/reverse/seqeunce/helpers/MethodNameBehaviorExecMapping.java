package com.privavik.eclipse.uml2.reverse.seqeunce.helpers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.uml2.uml.BehaviorExecutionSpecification;

/**
 * A general purpose map between a method name, e.g."add", and a
 * {@link BehaviorExecutionSpecification}, e.g."ArrayList.add".
 * 
 */
public class MethodNameBehaviorExecMapping {

	/**
	 * One specification per method name, shared by every call of that name.
	 */
	private Map<String, BehaviorExecutionSpecification> nameSpecMap = new HashMap<String, BehaviorExecutionSpecification>();

	/**
	 * Adds a new {@link BehaviorExecutionSpecification} which represents a
	 * method name
	 * */
	public void addNewMapping(String methodName,
			BehaviorExecutionSpecification specification) {
		// A second mapping for the same name replaces the first.
		nameSpecMap.put(methodName, specification);
	}

	/**
	 * It retrieves the existing (if present) {@link BehaviorExecutionSpecification} which
	 * represents the method's name passed as parameter
	 * */
	public BehaviorExecutionSpecification getExecSpecRepresenting(
			String methodName) {
		return nameSpecMap.get(methodName);
	}

}
