// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.di.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/** An edge; its first anchor is its source end and its second its target end. */
public class GraphEdge extends GraphElement {

    public GraphEdge(EClass eClass) {
        super(eClass);
    }

    @SuppressWarnings("unchecked")
    public EList<GraphConnector> getAnchor() {
        return (EList<GraphConnector>) get("anchor");
    }
}
