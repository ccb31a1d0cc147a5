// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.di.model;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** An element of a diagram with a position relative to its container. */
public class DiagramElement extends DynamicEObjectImpl {

    protected DiagramElement(EClass eClass) {
        super(eClass);
    }

    protected Object get(String featureName) {
        return eGet(eClass().getEStructuralFeature(featureName));
    }

    protected void set(String featureName, Object value) {
        eSet(eClass().getEStructuralFeature(featureName), value);
    }

    public Point getPosition() {
        return (Point) get("position");
    }

    public void setPosition(Point position) {
        set("position", position);
    }
}
