// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.di.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/** An anchor point on a graph element where edges end. */
public class GraphConnector extends DiagramElement {

    public GraphConnector(EClass eClass) {
        super(eClass);
    }

    @SuppressWarnings("unchecked")
    public EList<GraphEdge> getGraphEdge() {
        return (EList<GraphEdge>) get("graphEdge");
    }
}
