// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.uml2.uml.NamedElement;
import org.topcased.modeler.di.model.DiagramElement;
import org.topcased.modeler.di.model.DiagramInterchangeFactory;
import org.topcased.modeler.di.model.GraphElement;
import org.topcased.modeler.di.model.GraphNode;

public class Utils {

    /** The names of the element and its owners below the root model, joined by ".". */
    public static String getQualifiedName(EObject element) {
        return getQualifiedName(element, ".");
    }

    public static String getQualifiedName(EObject element, String separator) {
        List<String> names = new ArrayList<String>();
        for (EObject current = element; current != null && current.eContainer() != null; current = current.eContainer()) {
            if (current instanceof NamedElement) {
                names.add(0, ((NamedElement) current).getName());
            }
        }
        return String.join(separator, names);
    }

    /** The graph element under the given one, searched in depth, that shows the model element. */
    public static GraphElement getGraphElement(GraphElement graphElement, EObject modelElement) {
        for (DiagramElement child : graphElement.getContained()) {
            if (child instanceof GraphElement) {
                GraphElement childElement = (GraphElement) child;
                if (childElement.getElement() == modelElement) {
                    return childElement;
                }
                GraphElement found = getGraphElement(childElement, modelElement);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static EObject getElement(GraphElement graphElement) {
        // The stub reads a direct element reference, whereas Topcased's utility gets the model
        // element through the graph element's semantic model bridge.
        return graphElement.getElement();
    }

    public static GraphNode createGraphNode(EObject modelElement) {
        GraphNode node = DiagramInterchangeFactory.eINSTANCE.createGraphNode();
        node.setElement(modelElement);
        return node;
    }

    public static IEditorPart getActiveEditor() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        return page == null ? null : page.getActiveEditor();
    }
}
