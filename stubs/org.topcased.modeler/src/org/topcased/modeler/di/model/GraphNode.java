// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.di.model;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.emf.ecore.EClass;

public class GraphNode extends GraphElement {

    public GraphNode(EClass eClass) {
        super(eClass);
    }

    public Dimension getSize() {
        return (Dimension) get("size");
    }

    public void setSize(Dimension size) {
        set("size", size);
    }
}
