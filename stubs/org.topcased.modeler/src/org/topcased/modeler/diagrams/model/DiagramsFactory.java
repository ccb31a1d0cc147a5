// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.diagrams.model;

import org.topcased.modeler.di.model.DiagramInterchangeFactory;

public class DiagramsFactory {

    public static final DiagramsFactory eINSTANCE = new DiagramsFactory();

    public Diagrams createDiagrams() {
        return (Diagrams) DiagramInterchangeFactory.eINSTANCE.create(DiagramInterchangeFactory.DIAGRAMS);
    }
}
