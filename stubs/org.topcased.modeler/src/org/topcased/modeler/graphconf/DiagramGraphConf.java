// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.graphconf;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.topcased.modeler.di.model.DiagramInterchangeFactory;

/** The graphical configuration of a kind of diagram: the default size of each kind of node. */
public class DiagramGraphConf extends DynamicEObjectImpl {

    public DiagramGraphConf(EClass eClass) {
        super(eClass);
    }

    /** The configured size for model elements of the named type, or null. */
    public Dimension getDefaultSize(String typeName) {
        EClass nodeConf = DiagramInterchangeFactory.NODE_CONF;
        EStructuralFeature type = nodeConf.getEStructuralFeature("type");
        for (Object node : (List<?>) eGet(eClass().getEStructuralFeature("nodes"))) {
            if (typeName.equals(((EObject) node).eGet(type))) {
                return (Dimension) ((EObject) node).eGet(nodeConf.getEStructuralFeature("size"));
            }
        }
        return null;
    }
}
