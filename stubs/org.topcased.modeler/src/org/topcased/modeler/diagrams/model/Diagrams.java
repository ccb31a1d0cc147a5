// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.diagrams.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.topcased.modeler.di.model.Diagram;

/** The root of a diagram file: the model it is drawn for and its diagrams. */
public class Diagrams extends DynamicEObjectImpl {

    public Diagrams(EClass eClass) {
        super(eClass);
    }

    public EObject getModel() {
        return (EObject) eGet(eClass().getEStructuralFeature("model"));
    }

    public void setModel(EObject model) {
        eSet(eClass().getEStructuralFeature("model"), model);
    }

    @SuppressWarnings("unchecked")
    public EList<Diagram> getDiagrams() {
        return (EList<Diagram>) eGet(eClass().getEStructuralFeature("diagrams"));
    }
}
