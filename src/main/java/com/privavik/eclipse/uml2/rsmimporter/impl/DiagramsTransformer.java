package com.privavik.eclipse.uml2.rsmimporter.impl;

import com.privavik.eclipse.uml2.rsmimporter.util.IConverter;

import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.emf.ecore.EObject;
import org.topcased.modeler.di.model.Diagram;
import org.topcased.modeler.di.model.DiagramElement;
import org.topcased.modeler.di.model.GraphNode;
import org.topcased.modeler.diagrams.model.Diagrams;

/**
 * Works on the diagrams of a diagram file; sizes a diagram's page to its content.
 */
public class DiagramsTransformer implements IConverter {

	/** Margin kept around the content of a page. */
	private static final int MARGIN = 40;

	private final Map<EObject, EObject> elementMap;

	private final Diagrams diagrams;

	public DiagramsTransformer(Map<EObject, EObject> elementMap, Diagrams diagrams) {
		this.elementMap = elementMap;
		this.diagrams = diagrams;
	}

	/**
	 * The page format that holds every graph node of the diagram: the right and bottom edges of
	 * its nodes, nested positions added to their containers', plus a margin.
	 */
	public Dimension calculatePageFormat(Diagram diagram) {
		Dimension extent = new Dimension(0, 0);
		// Nested positions are relative to their container, so offsets add up: a node at (10,10)
		// inside one at (100,50) reaches x 110 plus its width.
		extend(extent, diagram, 0, 0);
		// The margin is added once to each dimension: content reaching 300 by 200 gives 340 by
		// 240, and an empty diagram gives 40 by 40.
		return extent.expand(MARGIN, MARGIN);
	}

	private static void extend(Dimension extent, GraphNode container, int x, int y) {
		for (DiagramElement element : container.getContained()) {
			// Edges and other elements that are not nodes do not widen the page.
			if (element instanceof GraphNode) {
				GraphNode node = (GraphNode) element;
				int nodeX = x + node.getPosition().x;
				int nodeY = y + node.getPosition().y;
				extent.width = Math.max(extent.width, nodeX + node.getSize().width);
				extent.height = Math.max(extent.height, nodeY + node.getSize().height);
				extend(extent, node, nodeX, nodeY);
			}
		}
	}

	public void setDiagramPageFormatSize(Dimension pageFormat, Diagram diagram) {
		diagram.setSize(pageFormat);
	}
}
