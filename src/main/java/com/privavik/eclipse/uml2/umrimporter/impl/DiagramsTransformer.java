/*
 * Builds one diagram-interchange diagram per ArgoUML diagram in two passes: first the figures with
 * no source figure, then those with one, so every edge can find the graph nodes of both its ends
 * in the shared nodes map. Converting a node recurses into its enclosed figures. The container
 * field holds the current parent figure during that recursion, so positions come out relative to
 * it, and it is restored on the way back up. The UML2 elements are looked up in a map that must
 * already hold the model conversion; with an empty map every figure is reported and dropped. Once
 * a diagram is built, the page-format helper of the rsmimporter package sizes its page.
 */
package com.privavik.eclipse.uml2.umrimporter.impl;

import com.privavik.eclipse.uml2.codegen.core.Messages;
import com.privavik.eclipse.uml2.core.Activator;
import com.privavik.eclipse.uml2.umrimporter.util.INSDiagramSwitch;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.argouml.uml.diagram.activity.ui.FigActionState;
import org.argouml.uml.diagram.activity.ui.FigObjectFlowState;
import org.argouml.uml.diagram.deployment.ui.FigComponent;
import org.argouml.uml.diagram.deployment.ui.FigComponentInstance;
import org.argouml.uml.diagram.deployment.ui.FigMNode;
import org.argouml.uml.diagram.deployment.ui.FigMNodeInstance;
import org.argouml.uml.diagram.sequence.ui.FigClassifierRole;
import org.argouml.uml.diagram.sequence.ui.FigMessage;
import org.argouml.uml.diagram.state.ui.FigBranchState;
import org.argouml.uml.diagram.state.ui.FigCompositeState;
import org.argouml.uml.diagram.state.ui.FigDeepHistoryState;
import org.argouml.uml.diagram.state.ui.FigFinalState;
import org.argouml.uml.diagram.state.ui.FigForkState;
import org.argouml.uml.diagram.state.ui.FigInitialState;
import org.argouml.uml.diagram.state.ui.FigJoinState;
import org.argouml.uml.diagram.state.ui.FigJunctionState;
import org.argouml.uml.diagram.state.ui.FigShallowHistoryState;
import org.argouml.uml.diagram.state.ui.FigState;
import org.argouml.uml.diagram.state.ui.FigSubmachineState;
import org.argouml.uml.diagram.state.ui.FigSynchState;
import org.argouml.uml.diagram.state.ui.FigTransition;
import org.argouml.uml.diagram.static_structure.ui.FigClass;
import org.argouml.uml.diagram.static_structure.ui.FigFeature;
import org.argouml.uml.diagram.static_structure.ui.FigInterface;
import org.argouml.uml.diagram.static_structure.ui.FigPackage;
import org.argouml.uml.diagram.ui.FigAssociation;
import org.argouml.uml.diagram.ui.FigDependency;
import org.argouml.uml.diagram.ui.FigGeneralization;
import org.argouml.uml.diagram.ui.FigRealization;
import org.argouml.uml.diagram.ui.UMLDiagram;
import org.argouml.uml.diagram.use_case.ui.FigActor;
import org.argouml.uml.diagram.use_case.ui.FigExtend;
import org.argouml.uml.diagram.use_case.ui.FigInclude;
import org.argouml.uml.diagram.use_case.ui.FigUseCase;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.osgi.util.NLS;
import org.eclipse.uml2.uml.Element;
import org.tigris.gef.presentation.Fig;
import org.topcased.modeler.di.model.Diagram;
import org.topcased.modeler.di.model.DiagramInterchangeFactory;
import org.topcased.modeler.di.model.GraphConnector;
import org.topcased.modeler.di.model.GraphEdge;
import org.topcased.modeler.di.model.GraphElement;
import org.topcased.modeler.di.model.GraphNode;
import org.topcased.modeler.diagrams.model.Diagrams;

import ru.novosoft.uml.foundation.core.MElement;

/**
 * Converts the diagrams of an ArgoUML project into diagram-editor diagrams. A node figure becomes
 * a graph node at its place, nested in the node of the figure that holds it; an edge figure becomes
 * a graph edge anchored on the nodes of its end figures. Each graph element shows the UML2 element
 * that the figure's model element was converted to. A figure that cannot be converted is reported
 * and left out.
 */
public class DiagramsTransformer implements INSDiagramSwitch {

	/**
	 * Read-only here and keyed by NS-UML element. It is asked for each figure's owner and for each
	 * diagram's namespace.
	 */
	private final Map<MElement, Element> elementMap;

	/**
	 * Filled by node() before the figure's enclosed figures are converted, and read by edge() to
	 * find the end nodes. Entries stay for the life of this instance.
	 */
	private final Map<Fig, GraphNode> nodes = new HashMap<Fig, GraphNode>();

	/** The figure whose enclosed figures are being converted; null at the top of a diagram. */
	private Fig container;

	/**
	 * Keeps the caller's map itself, so any entries added to it after construction are seen by
	 * later lookups.
	 */
	public DiagramsTransformer(Map<MElement, Element> elementMap) {
		this.elementMap = elementMap;
	}

	/** Adds one diagram for each of the project's diagrams, its page sized to its content. */
	public void convert(Diagrams diagrams, List<UMLDiagram> umlDiagrams) {
		// Only calculatePageFormat and setDiagramPageFormatSize are used, and neither reads the
		// element map, so null is passed for it.
		com.privavik.eclipse.uml2.rsmimporter.impl.DiagramsTransformer pageFormat =
			new com.privavik.eclipse.uml2.rsmimporter.impl.DiagramsTransformer(null, diagrams);
		for (UMLDiagram umlDiagram : umlDiagrams) {
			// The UMLDiagram overload always returns a Diagram, so this cast holds.
			Diagram diagram = (Diagram) doSwitch(umlDiagram);
			diagrams.getDiagrams().add(diagram);
			// Sizing runs after the diagram is fully built so that every nested node counts. For
			// example, a single top-level node at (100, 50) of size 80x40 reaches 180x90, and with
			// the margin the page becomes 220x130.
			pageFormat.setDiagramPageFormatSize(pageFormat.calculatePageFormat(diagram), diagram);
		}
	}

	/** The diagram, shown on the UML2 element of its namespace; nodes come before the edges between them. */
	public Object doSwitch(UMLDiagram umlDiagram) {
		Diagram diagram = DiagramInterchangeFactory.eINSTANCE.createDiagram();
		diagram.setName(umlDiagram.getName());
		diagram.setElement(elementMap.get(umlDiagram.getNamespace()));
		// Top-level figures have no parent, so node() measures them from (0, 0).
		container = null;
		for (Fig fig : umlDiagram.getFigs()) {
			// The first pass takes figures without a source figure, so their nodes are in the
			// nodes map before any edge looks them up.
			if (fig.getSourceFig() == null) {
				add(diagram, doGlobalSwitch(fig));
			}
		}
		for (Fig fig : umlDiagram.getFigs()) {
			// The second pass takes figures with a source figure; by now every end converted in
			// the first pass can be found.
			if (fig.getSourceFig() != null) {
				add(diagram, doGlobalSwitch(fig));
			}
		}
		return diagram;
	}

	private static void add(GraphElement parent, Object child) {
		// A figure that could not be converted yields null and is left out of its parent.
		if (child != null) {
			parent.getContained().add((GraphElement) child);
		}
	}

	/** Sends the figure to the overload of its runtime type, subtypes first. */
	public Object doGlobalSwitch(Fig fig) {
		// The first matching test wins, so a type must be tested before any of its supertypes.
		// Moving a supertype higher would send its subtypes to the supertype's overload. Figures
		// of any other type fall through to unsupported.
		if (fig instanceof FigCompositeState) {
			return doSwitch((FigCompositeState) fig);
		} else if (fig instanceof FigSubmachineState) {
			return doSwitch((FigSubmachineState) fig);
		} else if (fig instanceof FigRealization) {
			return doSwitch((FigRealization) fig);
		} else if (fig instanceof FigActionState) {
			return doSwitch((FigActionState) fig);
		} else if (fig instanceof FigObjectFlowState) {
			return doSwitch((FigObjectFlowState) fig);
		} else if (fig instanceof FigComponent) {
			return doSwitch((FigComponent) fig);
		} else if (fig instanceof FigComponentInstance) {
			return doSwitch((FigComponentInstance) fig);
		} else if (fig instanceof FigMNode) {
			return doSwitch((FigMNode) fig);
		} else if (fig instanceof FigMNodeInstance) {
			return doSwitch((FigMNodeInstance) fig);
		} else if (fig instanceof FigClassifierRole) {
			return doSwitch((FigClassifierRole) fig);
		} else if (fig instanceof FigMessage) {
			return doSwitch((FigMessage) fig);
		} else if (fig instanceof FigBranchState) {
			return doSwitch((FigBranchState) fig);
		} else if (fig instanceof FigDeepHistoryState) {
			return doSwitch((FigDeepHistoryState) fig);
		} else if (fig instanceof FigFinalState) {
			return doSwitch((FigFinalState) fig);
		} else if (fig instanceof FigForkState) {
			return doSwitch((FigForkState) fig);
		} else if (fig instanceof FigInitialState) {
			return doSwitch((FigInitialState) fig);
		} else if (fig instanceof FigJoinState) {
			return doSwitch((FigJoinState) fig);
		} else if (fig instanceof FigJunctionState) {
			return doSwitch((FigJunctionState) fig);
		} else if (fig instanceof FigShallowHistoryState) {
			return doSwitch((FigShallowHistoryState) fig);
		} else if (fig instanceof FigState) {
			return doSwitch((FigState) fig);
		} else if (fig instanceof FigSynchState) {
			return doSwitch((FigSynchState) fig);
		} else if (fig instanceof FigTransition) {
			return doSwitch((FigTransition) fig);
		} else if (fig instanceof FigClass) {
			return doSwitch((FigClass) fig);
		} else if (fig instanceof FigFeature) {
			return doSwitch((FigFeature) fig);
		} else if (fig instanceof FigInterface) {
			return doSwitch((FigInterface) fig);
		} else if (fig instanceof FigPackage) {
			return doSwitch((FigPackage) fig);
		} else if (fig instanceof FigAssociation) {
			return doSwitch((FigAssociation) fig);
		} else if (fig instanceof FigDependency) {
			return doSwitch((FigDependency) fig);
		} else if (fig instanceof FigGeneralization) {
			return doSwitch((FigGeneralization) fig);
		} else if (fig instanceof FigActor) {
			return doSwitch((FigActor) fig);
		} else if (fig instanceof FigExtend) {
			return doSwitch((FigExtend) fig);
		} else if (fig instanceof FigInclude) {
			return doSwitch((FigInclude) fig);
		} else if (fig instanceof FigUseCase) {
			return doSwitch((FigUseCase) fig);
		}
		return unsupported(fig);
	}

	/**
	 * The warning names the figure's runtime class. The null it returns makes add() skip the
	 * figure.
	 */
	private Object unsupported(Fig fig) {
		Activator.getDefault().getLog().log(new Status(IStatus.WARNING, Activator.PLUGIN_ID, NLS.bind(
			Messages.Common_DiagramsTransformer_unsupported_operation_error, fig.getClass().getName())));
		return null;
	}

	/** A graph node at the figure's bounds, relative to the figure that holds it. */
	private Object node(Fig fig) {
		// Without a UML2 counterpart the figure is dropped before its enclosed figures are
		// visited, so they are dropped too.
		Element element = elementMap.get(fig.getOwner());
		if (element == null) {
			return unsupported(fig);
		}
		GraphNode node = DiagramInterchangeFactory.eINSTANCE.createGraphNode();
		node.setElement(element);
		Rectangle bounds = fig.getBounds();
		// A new java.awt.Rectangle sits at (0, 0). For example, a figure at (130, 120) inside a
		// container at (100, 80) gets position (30, 40).
		Rectangle origin = container == null ? new Rectangle() : container.getBounds();
		node.setPosition(new Point(bounds.x - origin.x, bounds.y - origin.y));
		node.setSize(new Dimension(bounds.width, bounds.height));
		// The node is recorded before recursing, so an edge to this figure finds it whether the
		// figure is at the top level or enclosed.
		nodes.put(fig, node);
		// The previous parent is saved and put back after the loop. Without that, later siblings
		// would be measured from this figure's bounds.
		Fig outer = container;
		container = fig;
		for (Fig enclosed : fig.getEnclosedFigs()) {
			add(node, doGlobalSwitch(enclosed));
		}
		container = outer;
		return node;
	}

	/** A graph edge whose first anchor is on the node of its source and second on its target. */
	private Object edge(Fig fig) {
		Element element = elementMap.get(fig.getOwner());
		// Both ends must already be nodes. An end figure that was dropped, or that has no node,
		// drops the edge as well.
		GraphNode source = nodes.get(fig.getSourceFig());
		GraphNode target = nodes.get(fig.getDestFig());
		if (element == null || source == null || target == null) {
			return unsupported(fig);
		}
		GraphEdge edge = DiagramInterchangeFactory.eINSTANCE.createGraphEdge();
		edge.setElement(element);
		// The source must be anchored first; swapping these calls would swap which end the edge
		// treats as its source.
		anchor(source, edge);
		anchor(target, edge);
		return edge;
	}

	/** An anchor in the middle of the node. */
	private static void anchor(GraphNode node, GraphEdge edge) {
		GraphConnector connector = DiagramInterchangeFactory.eINSTANCE.createGraphConnector();
		// The position is relative to the node and uses integer division, so a node of size 81x40
		// gets its anchor at (40, 20).
		connector.setPosition(new Point(node.getSize().width / 2, node.getSize().height / 2));
		// The connector belongs to the node's anchorage. Each edge end gets a fresh connector,
		// even when several edges meet the same node.
		node.getAnchorage().add(connector);
		connector.getGraphEdge().add(edge);
	}

	/**
	 * Each overload only chooses a shape: box-like figures go to node(), connection figures go to
	 * edge(). The choice matters because only node() records into the nodes map that edge()
	 * depends on.
	 */
	public Object doSwitch(FigClass figClass) {
		return node(figClass);
	}

	public Object doSwitch(FigPackage figPackage) {
		return node(figPackage);
	}

	public Object doSwitch(FigFeature figFeature) {
		return node(figFeature);
	}

	/**
	 * Generalizations, realizations, associations, dependencies, extends, includes, transitions
	 * and messages all take the edge path.
	 */
	public Object doSwitch(FigGeneralization figGeneralization) {
		return edge(figGeneralization);
	}

	public Object doSwitch(FigInterface figInterface) {
		return node(figInterface);
	}

	public Object doSwitch(FigRealization figRealization) {
		return edge(figRealization);
	}

	public Object doSwitch(FigAssociation figAssociation) {
		return edge(figAssociation);
	}

	public Object doSwitch(FigDependency figDependency) {
		return edge(figDependency);
	}

	public Object doSwitch(FigActor figActor) {
		return node(figActor);
	}

	public Object doSwitch(FigUseCase figUseCase) {
		return node(figUseCase);
	}

	public Object doSwitch(FigExtend figExtend) {
		return edge(figExtend);
	}

	public Object doSwitch(FigInclude figInclude) {
		return edge(figInclude);
	}

	public Object doSwitch(FigMNode figNode) {
		return node(figNode);
	}

	public Object doSwitch(FigMNodeInstance figNodeInstance) {
		return node(figNodeInstance);
	}

	public Object doSwitch(FigComponent figComponent) {
		return node(figComponent);
	}

	public Object doSwitch(FigComponentInstance figComponentInstance) {
		return node(figComponentInstance);
	}

	public Object doSwitch(FigState figState) {
		return node(figState);
	}

	public Object doSwitch(FigSynchState figSynchState) {
		return node(figSynchState);
	}

	public Object doSwitch(FigForkState figForkState) {
		return node(figForkState);
	}

	public Object doSwitch(FigJoinState figJoinState) {
		return node(figJoinState);
	}

	public Object doSwitch(FigJunctionState figJunctionState) {
		return node(figJunctionState);
	}

	public Object doSwitch(FigDeepHistoryState figDeepHistoryState) {
		return node(figDeepHistoryState);
	}

	public Object doSwitch(FigCompositeState figCompositeState) {
		return node(figCompositeState);
	}

	public Object doSwitch(FigShallowHistoryState figShallowHistoryState) {
		return node(figShallowHistoryState);
	}

	public Object doSwitch(FigInitialState figInitialState) {
		return node(figInitialState);
	}

	public Object doSwitch(FigFinalState figFinalState) {
		return node(figFinalState);
	}

	public Object doSwitch(FigTransition figTransition) {
		return edge(figTransition);
	}

	public Object doSwitch(FigSubmachineState figSubmachineState) {
		return node(figSubmachineState);
	}

	public Object doSwitch(FigBranchState figBranchState) {
		return node(figBranchState);
	}

	public Object doSwitch(FigActionState figActionState) {
		return node(figActionState);
	}

	public Object doSwitch(FigObjectFlowState figObjectFlowState) {
		return node(figObjectFlowState);
	}

	public Object doSwitch(FigClassifierRole figClassifierRole) {
		return node(figClassifierRole);
	}

	public Object doSwitch(FigMessage figMessage) {
		return edge(figMessage);
	}
}
