/*
 * A single process-wide instance holds the state shared by one conversion: the merge flag, a
 * lifeline-to-type-name map, the combined-fragment scopes, and the lifeline store, message mapping
 * and method-name execution mapping. The three helpers stay null until their setters run, and
 * ExpressionSwitch and FieldDeclModelConvertor read them, so they must be set first. Nothing here
 * clears this state between conversions.
 */
package com.privavik.eclipse.uml2.reverse.seqeunce;

import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.CombinedFragmentScope;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.LifelineStore;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.MessageMapping;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.MethodNameBehaviorExecMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.Lifeline;

/**
 * Entry point for external world to configure the
 * overall core processing for the <i> Java Source 
 * to UML2 Model </i> conversion.
 * 
 */
public class Java2SequenceCore {

	/**
	 * Defaults to false until setMergeOperation is called.
	 */
	private boolean isMergeOperation;
	
	/**
	 * A second put for the same lifeline replaces its type name, and unmapped lifelines give null.
	 */
	private Map<Lifeline, String> lifelineTypeNameMap = new HashMap<Lifeline, String>(); 
	
	/**
	 * Scopes are kept in insertion order, and the lookup scans them in that order.
	 */
	private List<CombinedFragmentScope> combFragScopes = new ArrayList<CombinedFragmentScope>();
	
	private MethodNameBehaviorExecMapping methodNameBehaviorExecMapping;
	
	private MessageMapping messageMapping;
	
	private LifelineStore lifelineStore;
	
	private Java2SequenceCore(){}
	
	/**
	 * Created eagerly when the class loads. The private constructor makes this the only instance.
	 */
	private static final Java2SequenceCore  convertor = new Java2SequenceCore();
	
	public static Java2SequenceCore getDefault(){
		return convertor;
	}

	public boolean isMergeOperation() {
		return isMergeOperation;
	}
	
	public void setMergeOperation(boolean isMergeOperation) {
		this.isMergeOperation = isMergeOperation;
	}
	
	public void setLifelineTypeMapping(Lifeline lifeline, String typeName) {
		lifelineTypeNameMap.put(lifeline, typeName);
	}
	
	public String getLifelineTypeName(Lifeline lifeline) {
		return lifelineTypeNameMap.get(lifeline);
	}

	public void addCombinedFragmentScope(
			CombinedFragmentScope combinedFragmentScope) {
		this.combFragScopes.add(combinedFragmentScope);
	}
	
	/**
	 * Returns the first scope whose fragment equals the argument, or null if none matches. A scope
	 * added later for the same fragment is never found.
	 */
	public CombinedFragmentScope getCombinedFragmentScope(CombinedFragment fragment) {
		for(CombinedFragmentScope scope : combFragScopes) {
			if(scope.getCombinedFrag().equals(fragment)) {
				return scope;
			}
		}
		return null;
	}

	public void setMethodNameBehaviorExecMapping(MethodNameBehaviorExecMapping methodNameBehaviorExecMapping) {
		this.methodNameBehaviorExecMapping = methodNameBehaviorExecMapping;
	}

	public MethodNameBehaviorExecMapping getMethodNameBehaviorExecMapping() {
		return methodNameBehaviorExecMapping;
	}

	public void setMessageMapping(MessageMapping messageMapping) {
		this.messageMapping = messageMapping;
	}

	public MessageMapping getMessageMapping() {
		return messageMapping;
	}

	public void setLifelineStore(LifelineStore lifelineStore) {
		this.lifelineStore = lifelineStore;
	}

	public LifelineStore getLifelineStore() {
		return lifelineStore;
	}

}
