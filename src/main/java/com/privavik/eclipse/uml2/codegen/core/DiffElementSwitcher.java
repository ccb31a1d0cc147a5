/*
 * Dispatches on one diff element in two separate ways: doDiffSwitch picks a hook by the element's
 * diff kind, and doTypeSwitch picks one by the type code of its Java structure node. Every hook
 * returns null unless a subclass overrides it, so a subclass overrides only the cases it needs and
 * treats null as "not handled". The node getters unwrap a DiffElementAdapter to its DiffNode
 * first. The only state is the held element, which the setter can replace so one switcher can be
 * reused.
 */
package com.privavik.eclipse.uml2.codegen.core;

import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.DocumentRangeNode;
import org.eclipse.compare.structuremergeviewer.IDiffElement;

public class DiffElementSwitcher {
	
	private IDiffElement diffElement;
	
	public DiffElementSwitcher(IDiffElement diffElement){
		this.diffElement = diffElement;
	}
	
	public Object doDiffSwitch(){

		// The kind is compared as it stands, so any value other than exactly one of these three
		// constants, NO_CHANGE among them, goes to doDiffDefault.
		int kind = this.diffElement.getKind();
		switch(kind){
		
		case Differencer.ADDITION:{
			return caseAddition();
		}
		case Differencer.DELETION:{
			return caseDeletion();
		}
		case Differencer.CHANGE:{
			return caseChange();
		}
		default:{
			return doDiffDefault();
		}					
		}

		
	}

	protected Object doDiffDefault() {
		return null;
	}

	public Object doTypeSwitch() {
		// Type codes of the Java structure nodes
		int typeCode = getNode().getTypeCode();
		// Codes 0 to 11 each reach one hook, for example 11 reaches caseMethod and 8 reaches
		// caseField; any other code goes to doTypeDefault.
		switch(typeCode){
		case 0:{
			return caseCU();
		}
		case 1:{
			return casePackage();
		}
		case 2:{
			return caseImportContainer();			
		}
		case 3:{
			return caseImport();
		}
	    case 4:{
	    	return caseInterface();
	    }
	    case 5:{
			return caseClass();
	    }
	    case 6:{
			return caseEnum();
	    }		
	    case 7:{
	    	return caseAnnotation();
	    }
	    case 8:{
	    	return caseField();
	    }
	    case 9:{
	    	return caseInit();
	    }
	    case 10:{
	    	return caseConstructor();
	    }
	    case 11:{
	    	return caseMethod();
	    }
		default:{
			return doTypeDefault();
		}
		}		
	}
	
	/**
	 * The element must be a DiffNode or an adapter that yields one, or the cast throws
	 * ClassCastException.
	 */
	public DocumentRangeNode getNode(){
		DiffNode diffNode = null;
		if(diffElement instanceof DiffElementAdapter){
		diffNode = (DiffNode)((DiffElementAdapter)diffElement).getAdapter(DiffNode.class);
		}else{
			diffNode = (DiffNode)diffElement;
		}
		// The left side is preferred, and the right side is the fallback, so an element that
		// exists on only one side still yields a node.
		return (DocumentRangeNode) (diffNode.getLeft() == null ? diffNode.getRight() : diffNode.getLeft());
	}
	
	/**
	 * Returns null when the left side is absent.
	 */
	public DocumentRangeNode getLeftNode(){
		DiffNode diffNode = null;
		if(diffElement instanceof DiffElementAdapter){
		diffNode = (DiffNode)((DiffElementAdapter)diffElement).getAdapter(DiffNode.class);
		}else{
			diffNode = (DiffNode)diffElement;
		}
		return (DocumentRangeNode) diffNode.getLeft();
	}
	
	/**
	 * Returns null when the right side is absent.
	 */
	public DocumentRangeNode getRightNode(){
		DiffNode diffNode = null;
		if(diffElement instanceof DiffElementAdapter){
		diffNode = (DiffNode)((DiffElementAdapter)diffElement).getAdapter(DiffNode.class);
		}else{
			diffNode = (DiffNode)diffElement;
		}
		return (DocumentRangeNode) diffNode.getRight();
	}

	protected Object caseAddition(){
		return null;
	}
	
	protected Object caseChange(){
		return null;
	}


	protected Object doTypeDefault() {
			return null;
	}



	protected Object caseDeletion() {
			return null;
	}
	
	protected Object caseAnnotation() {
		return null;
	}
	
	protected Object caseEnum() {
		return null;
    }	

	protected Object caseField(){
		return null;
	}
	
	protected Object caseMethod(){
		return null;
	}
	
	protected Object caseConstructor(){
		return null;
	}
	
	protected Object caseInit(){
		return null;
	}
	
	protected Object caseInterface(){
		return null;
	}
	
	protected Object caseClass(){
		return null;
	}
	
	protected Object caseImportContainer(){
		return null;
	}
	
	protected Object caseImport(){
		return null;
	}
	
	protected Object casePackage(){
		return null;
	}
	
	protected Object caseCU(){
		return null;
	}

	public IDiffElement getDiffElement() {
		return diffElement;
	}

	/**
	 * Lets one switcher be reused for another element; later switches and node lookups use the new
	 * element.
	 */
	public void setDiffElement(IDiffElement diffElement) {
		this.diffElement = diffElement;
	}

}
