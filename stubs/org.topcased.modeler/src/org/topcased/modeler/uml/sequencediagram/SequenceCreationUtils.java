// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.uml.sequencediagram;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Message;
import org.topcased.modeler.di.model.DiagramInterchangeFactory;
import org.topcased.modeler.di.model.GraphEdge;
import org.topcased.modeler.di.model.GraphElement;
import org.topcased.modeler.di.model.GraphNode;
import org.topcased.modeler.editor.AbstractCreationUtils;
import org.topcased.modeler.graphconf.DiagramGraphConf;

/**
 * Graph elements of a sequence diagram: an edge for a message, a node sized from the graph
 * configuration for a lifeline, an execution specification or a combined fragment.
 */
public class SequenceCreationUtils extends AbstractCreationUtils {

    public SequenceCreationUtils(DiagramGraphConf diagramGraphConf) {
        super(diagramGraphConf);
    }

    @Override
    public GraphElement createGraphElement(EObject obj) {
        if (obj instanceof Message) {
            GraphEdge edge = DiagramInterchangeFactory.eINSTANCE.createGraphEdge();
            edge.setElement(obj);
            return edge;
        }
        GraphNode node = DiagramInterchangeFactory.eINSTANCE.createGraphNode();
        node.setElement(obj);
        Dimension size = getDiagramGraphConf().getDefaultSize(obj.eClass().getName());
        if (size != null) {
            node.setSize(size.getCopy());
        }
        return node;
    }
}
