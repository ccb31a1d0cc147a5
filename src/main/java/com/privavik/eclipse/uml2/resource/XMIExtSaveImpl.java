package com.privavik.eclipse.uml2.resource;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMISaveImpl;

/**
 * Writes XMI through the XML helper of the resource being saved.
 */
public class XMIExtSaveImpl extends XMISaveImpl {

	/**
	 * Nothing is overridden: saving behaves as XMISaveImpl with the given helper.
	 */
	public XMIExtSaveImpl(XMLHelper helper) {
		super(helper);
	}
}
