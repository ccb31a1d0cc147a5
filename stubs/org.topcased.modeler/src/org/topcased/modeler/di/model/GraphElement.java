// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.di.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/** A node or an edge: it contains other elements, holds connectors and shows a model element. */
@SuppressWarnings("unchecked")
public class GraphElement extends DiagramElement {

    protected GraphElement(EClass eClass) {
        super(eClass);
    }

    public EList<DiagramElement> getContained() {
        return (EList<DiagramElement>) get("contained");
    }

    public EList<GraphConnector> getAnchorage() {
        return (EList<GraphConnector>) get("anchorage");
    }

    public EObject getElement() {
        return (EObject) get("element");
    }

    public void setElement(EObject element) {
        set("element", element);
    }
}
