// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.di.model;

import org.eclipse.emf.ecore.EPackage;

/** The package as EMF's package registry loads it (plugin.xml). */
public class DiagramInterchangePackage {

    public static final EPackage eINSTANCE = DiagramInterchangeFactory.PACKAGE;
}
