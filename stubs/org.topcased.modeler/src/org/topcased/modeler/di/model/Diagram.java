// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.di.model;

import org.eclipse.emf.ecore.EClass;

/** A diagram: the root graph node of its elements, showing the element it is drawn for. */
public class Diagram extends GraphNode {

    public Diagram(EClass eClass) {
        super(eClass);
    }

    public String getName() {
        return (String) get("name");
    }

    public void setName(String name) {
        set("name", name);
    }
}
