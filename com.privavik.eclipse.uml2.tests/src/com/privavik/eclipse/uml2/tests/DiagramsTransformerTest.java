/*
 * Runs DiagramsTransformer on a hand-built GEF diagram. Each figure gets an NSUML owner that the
 * map pairs with a UML2 element, and convert then writes one Topcased diagram. The test checks
 * which figures become graph elements and in what order, where nested nodes and edge anchors sit,
 * and the diagram width.
 */
package com.privavik.eclipse.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.argouml.uml.diagram.state.ui.FigCompositeState;
import org.argouml.uml.diagram.state.ui.FigState;
import org.argouml.uml.diagram.static_structure.ui.FigClass;
import org.argouml.uml.diagram.static_structure.ui.FigInterface;
import org.argouml.uml.diagram.ui.FigDependency;
import org.argouml.uml.diagram.ui.FigRealization;
import org.argouml.uml.diagram.ui.UMLDiagram;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;
import org.tigris.gef.presentation.Fig;
import org.topcased.modeler.di.model.Diagram;
import org.topcased.modeler.di.model.GraphEdge;
import org.topcased.modeler.di.model.GraphNode;
import org.topcased.modeler.diagrams.model.Diagrams;
import org.topcased.modeler.diagrams.model.DiagramsFactory;

import com.privavik.eclipse.uml2.umrimporter.impl.DiagramsTransformer;

import ru.novosoft.uml.MFactory;
import ru.novosoft.uml.foundation.core.MElement;

/** How figures are dispatched by their runtime type and how edges are anchored. */
public class DiagramsTransformerTest {

    /**
     * Owner-to-element map the transformer uses to attach each graph element to its UML2 element;
     * fig() fills it.
     */
    private final Map<MElement, Element> map = new HashMap<MElement, Element>();

    /**
     * Registers the pair, sets the owner, and gives every figure a 50 by 30 box at (x, y).
     */
    private <T extends Fig> T fig(T fig, MElement owner, Element element, int x, int y) {
        map.put(owner, element);
        fig.setOwner(owner);
        fig.setBounds(new Rectangle(x, y, 50, 30));
        return fig;
    }

    /**
     * Sets an edge's source and destination figures and returns the edge.
     */
    private static <T extends Fig> T edge(T fig, Fig source, Fig dest) {
        fig.setSourceFig(source);
        fig.setDestFig(dest);
        return fig;
    }

    /**
     * Six figures go in and four come out, in this order: the state, the class, the interface and
     * the realization, although the edges were added first. The dependency, whose destination is
     * an ownerless figure not on the diagram, and the bare Fig produce nothing.
     */
    @Test
    public void subtypesFirstEdgesAnchoredOnTheirEnds() {
        MFactory f = MFactory.getDefaultFactory();
        UMLFactory u = UMLFactory.eINSTANCE;
        UMLDiagram umlDiagram = new UMLDiagram("d", f.createModel());
        FigCompositeState composite = fig(new FigCompositeState(), f.createCompositeState(), u.createState(), 10, 10);
        composite.getEnclosedFigs().add(fig(new FigState(), f.createSimpleState(), u.createState(), 15, 25));
        FigClass figClass = fig(new FigClass(), f.createClass(), u.createClass(), 200, 10);
        FigInterface figInterface = fig(new FigInterface(), f.createInterface(), u.createInterface(), 200, 100);
        FigRealization realization = edge(fig(new FigRealization(), f.createAbstraction(), u.createInterfaceRealization(), 0, 0),
                figClass, figInterface);
        FigDependency dangling = edge(fig(new FigDependency(), f.createDependency(), u.createDependency(), 0, 0),
                figClass, new FigClass());
        // edges before nodes: the nodes are still converted first
        umlDiagram.getFigs().addAll(List.of(realization, dangling, composite, figClass, figInterface, new Fig()));

        Diagrams diagrams = DiagramsFactory.eINSTANCE.createDiagrams();
        new DiagramsTransformer(map).convert(diagrams, List.of(umlDiagram));

        Diagram diagram = diagrams.getDiagrams().get(0);
        assertEquals(4, diagram.getContained().size());
        GraphNode state = (GraphNode) diagram.getContained().get(0);
        assertSame(map.get(composite.getOwner()), state.getElement());
        GraphNode inner = (GraphNode) state.getContained().get(0);
        // The inner state at (15, 25) inside the composite at (10, 10) is placed relative to its
        // container: (15 - 10, 25 - 10) = (5, 15).
        assertEquals(new Point(5, 15), inner.getPosition());
        GraphEdge edge = (GraphEdge) diagram.getContained().get(3);
        assertSame(map.get(realization.getOwner()), edge.getElement());
        // The realization's anchors sit on the graph nodes of its source, the class, and its
        // destination, the interface.
        assertSame(diagram.getContained().get(1), edge.getAnchor().get(0).eContainer());
        assertSame(diagram.getContained().get(2), edge.getAnchor().get(1).eContainer());
        // The source anchor is at (25, 15), the centre of the class's 50 by 30 box in the node's
        // own coordinates.
        assertEquals(new Point(25, 15), edge.getAnchor().get(0).getPosition());
        // The rightmost figures end at x 250 (200 + 50); the asserted width is 290.
        assertEquals(290, diagram.getSize().width);
    }
}
