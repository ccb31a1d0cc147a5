/*
 * UML XMI resource whose saves go through XMIExtSaveImpl, built with a fresh XML helper from this
 * resource, in place of the inherited saver.
 */
package com.privavik.eclipse.uml2.resource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.uml2.uml.internal.resource.XMI2UMLResourceImpl;

public class XMI2UMLExtResourceImpl extends XMI2UMLResourceImpl {

	public XMI2UMLExtResourceImpl(URI uri)
	{
		super(uri) ;
	}
	
	@Override
	protected XMLSave createXMLSave()
	{
		 return new XMIExtSaveImpl(createXMLHelper());
	}

}
