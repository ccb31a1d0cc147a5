/*
 * Resource factory that overrides createResourceGen to hand out XMI2UMLExtResourceImpl instances
 * set to UTF-8 encoding, so every resource it creates saves through the extended XMI saver.
 */
package com.privavik.eclipse.uml2.resource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.uml2.uml.internal.resource.XMI2UMLResourceFactoryImpl;
import org.eclipse.uml2.uml.resource.XMI2UMLResource;

public class XMI2UMLExtResourceFactoryImpl extends XMI2UMLResourceFactoryImpl 
{
	@Override
	public Resource createResourceGen(URI uri) 
	{
		XMI2UMLResource result = new XMI2UMLExtResourceImpl(uri);
		result.setEncoding("UTF-8");
		return result;
	}

}
