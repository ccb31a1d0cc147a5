// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.editor;

import org.eclipse.emf.ecore.EObject;
import org.topcased.modeler.di.model.GraphElement;
import org.topcased.modeler.graphconf.DiagramGraphConf;

/** Creates the graph element that shows a model element on a kind of diagram. */
public abstract class AbstractCreationUtils {

    private final DiagramGraphConf diagramGraphConf;

    public AbstractCreationUtils(DiagramGraphConf diagramGraphConf) {
        this.diagramGraphConf = diagramGraphConf;
    }

    public DiagramGraphConf getDiagramGraphConf() {
        return diagramGraphConf;
    }

    public abstract GraphElement createGraphElement(EObject obj);
}
