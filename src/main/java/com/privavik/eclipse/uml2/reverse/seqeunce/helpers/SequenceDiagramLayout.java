/*
 * Lays out the graph nodes that show a UML Interaction in the active Topcased modeler diagram,
 * with fixed pixel rules. layout runs the passes in this order: lifelines in a row, creation
 * messages stacked under them, execution specifications on the first lifeline stacked with their
 * message connectors spaced and their targets aligned, combined fragments framed around their
 * covered messages, lifelines lengthened, and finally the page size recomputed. Every pass reads
 * the same interaction and messageMapping, and messageMapping must hold an entry for each message,
 * since its source or target is read without a null check. Positions of connectors and of nodes
 * nested in a lifeline are added to their container's position, so they are used as offsets.
 */
package com.privavik.eclipse.uml2.reverse.seqeunce.helpers;

import com.privavik.eclipse.uml2.reverse.seqeunce.Java2SequenceCore;
import com.privavik.eclipse.uml2.rsmimporter.impl.DiagramsTransformer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.BehaviorExecutionSpecification;
import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionFragment;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.MessageSort;
import org.topcased.modeler.di.model.Diagram;
import org.topcased.modeler.di.model.DiagramElement;
import org.topcased.modeler.di.model.GraphConnector;
import org.topcased.modeler.di.model.GraphEdge;
import org.topcased.modeler.di.model.GraphNode;
import org.topcased.modeler.diagrams.model.Diagrams;
import org.topcased.modeler.editor.Modeler;
import org.topcased.modeler.utils.Utils;

/**
 * An instance of this class is used to layout a {@link Interaction} according
 * to it's representation in a {@link Modeler}. Here is an example of how to use
 * it:
 * 
 * <pre>
 * SequenceDiagramLayout seqLayout = new SequenceDiagramLayout(specification, messageMapping);
 * Diagram activeDiagramm = Utils.getActiveEditor().getActiveDiagram();
 * GraphNode rootGraphNode = activeDiagramm.getGraph();
 * seqLayout.layout(rootGraphNode);
 * </pre>
 */
public class SequenceDiagramLayout {

	/**
	 * A {@link Interaction} which containing all Interaction related elements, e.g. 
	 * messages, combined fragments, lifelines, etc.
	 * */
	private final Interaction interaction;

	/**
	 * Contains all mapping for {@link Message}s. 
	 * */
	private final MessageMapping messageMapping;

	/**
	 * Constructs a new {@link SequenceDiagramLayout}, which gives access to all
	 * Interaction related information necessary in order to layout the
	 * specified {@link Interaction}
	 * */
	public SequenceDiagramLayout(Interaction interaction,	MessageMapping messageMapping) {
		this.interaction = interaction;
		this.messageMapping = messageMapping;
	}

	/**
	 * Layouts an {@link Interaction} based on it's corresponding
	 * representation in the {@link Modeler}. For an example of how to retrieve
	 * the root {@link GraphNode} see this class' description
	 * */
	public void layout(GraphNode rootNode) {

		// do layout life-lines
		List<Lifeline> lifelines = interaction.getLifelines();
		// Must run first: later passes read lifeline positions, e.g. creation message anchors take
		// their x and combined fragment width is built from them.
		doLayoutLifelines(lifelines, rootNode);

		// do layout create messages
		List<Message> crationMessages = getMessages(MessageSort.CREATE_MESSAGE_LITERAL);
		// getMessages tests its argument only for null, so this yields every message whose mapped
		// source is a Lifeline, whatever its sort.
		doLayoutCreationMessages(crationMessages, rootNode);

		// do layout UMLBehaviorExecutionFragments
		List<InteractionFragment> allFragments = getExecSpecFragments(interaction
				.getFragments());

		// Only execution specifications whose node sits inside the first lifeline's node are laid
		// out; specs on other lifelines are moved only as targets of these.
		List<InteractionFragment> fragmentsOnSrcLL = getFragmentsOnSrcLL(
				allFragments, rootNode);

		// The first connection pass sets each source spec's height via doUpdateNodeSize;
		// doLayoutExecSpecs then stacks specs using those heights and runs the connection pass
		// again so targets follow the moved sources.
		doLayoutConnections(fragmentsOnSrcLL, rootNode);
		doLayoutExecSpecs(fragmentsOnSrcLL, rootNode);

		// layout combined fragments
		List<CombinedFragment> combinedFragments = getCombinedFragments(interaction
				.getFragments());
		// Only direct fragments of the interaction are searched, so combined fragments nested
		// inside operands are not laid out.
		doLayoutCombinedFragments(combinedFragments, rootNode);

		// Runs after all child nodes are placed, since it measures from the last child of each
		// lifeline.
		doUpdateLifelineSize(lifelines, rootNode);
		// Kept last so the page format is computed from the final node positions and sizes.
		doUpdateDiagramSize();
	}

	/**
	 * Updates the page format size of the active {@link Modeler}'s diagram,
	 * using the {@link Modeler}'s internal representation, i.e.
	 * {@link Diagrams}
	 * */
	private void doUpdateDiagramSize() {
		// Assumes the active editor is a Modeler; another editor type makes this cast throw
		// ClassCastException.
		Modeler modeler = (Modeler) Utils
				.getActiveEditor();
		Diagrams rootDiagram = modeler.getDiagrams();
		DiagramsTransformer diagramsTransformer = new DiagramsTransformer(null,
				rootDiagram);
		Diagram diDiagram = modeler.getActiveDiagram();
		diagramsTransformer.setDiagramPageFormatSize(diagramsTransformer
				.calculatePageFormat(diDiagram), diDiagram);
	}

	/** Updates a {@link Lifeline}'s size */
	private void doUpdateLifelineSize(List<Lifeline> lifelines,
			GraphNode rootNode) {
		for (Lifeline lifeline : lifelines) {
			GraphNode lifelineNode = (GraphNode) Utils.getGraphElement(
					rootNode, lifeline);
			List<DiagramElement> lifelineChildren = lifelineNode.getContained();
			// A lifeline with no child nodes keeps the 300 height set by doLayoutLifelines.
			if (lifelineChildren.isEmpty()) {
				continue;
			}
			GraphNode lastAddedChild = (GraphNode) lifelineChildren
					.get(lifelineChildren.size() - 1);
			// Compares the lifeline's bottom with the last child's bottom plus a 40 margin; only
			// the last child in the contained list is checked.
			Point lifelinePoz = new Point(lifelineNode.getPosition().x,
					lifelineNode.getPosition().y + lifelineNode.getSize().height);
			Point childPoz = new Point(lastAddedChild.getPosition().x,
					lastAddedChild.getPosition().y
							+ lastAddedChild.getSize().height + 40);

			if (lifelinePoz.y < childPoz.y) {
				int difference = childPoz.y - lifelinePoz.y;
				// Grows by the gap plus 50; e.g. lifeline y 40 height 300 gives bottom 340, child
				// y 320 height 60 gives 420, so the gap is 80 and the new height is 430. A
				// lifeline is never shrunk here.
				lifelineNode.setSize(new Dimension(lifelineNode.getSize().width,
						lifelineNode.getSize().height + difference + 50));
			}
		}
	}

	/**
	 * Layouts the connections of each given {@link InteractionFragment}
	 * */
	private void doLayoutConnections(List<InteractionFragment> fragmentsOnSrcLL,
			GraphNode fragContainer) {
		for (InteractionFragment srcFragment : fragmentsOnSrcLL) {
			// getFragmentNode looks the node up under the fragment's first covered lifeline, so
			// every fragment must cover at least one lifeline.
			GraphNode srcNode = getFragmentNode(srcFragment, fragContainer);
			List<GraphConnector> srcConnectors = srcNode.getAnchorage();
			doLayoutConnections(srcConnectors, srcNode, fragContainer);
		}
	}

	/** Layouts connections presented by a {@link GraphConnector} */
	private void doLayoutConnections(List<GraphConnector> srcConnectors,
			GraphNode srcNode, GraphNode fragContainer) {
		// The first connector keeps its position; each later one is moved 20 below the previous,
		// e.g. first at y 10 puts the next at 30 and the one after at 50, all at the first one's
		// x.
		Point previousPoz = null;
		for (GraphConnector srcConnector : srcConnectors) {
			Point currentPoz = srcConnector.getPosition();
			if (previousPoz != null) {
				Point newPoz = new Point(previousPoz.x, previousPoz.y + 20);
				srcConnector.setPosition(newPoz);
				currentPoz = newPoz;
			}
			previousPoz = currentPoz;
			// Only the first edge attached to the connector is used; its model element must be a
			// Message.
			GraphEdge messageNode = (GraphEdge) srcConnector.getGraphEdge().get(0);
			Message message = (Message) Utils.getElement(messageNode);
			// getMessageMapping returns null for an unregistered message, so every message reached
			// here must have been registered.
			MessageMapping.Mapping mapping = messageMapping.getMessageMapping(message);
			EObject tgtFragment = mapping.getTarget();
			if (tgtFragment != null) {
				GraphNode tgtFragmentNode = getFragmentNode(
						(InteractionFragment) tgtFragment, fragContainer);
				// A target on another lifeline is pulled level with this connector: the source
				// node's y plus the connector's offset, 5 higher, and given a fixed height of 15.
				if (!srcNode.eContainer().equals(tgtFragmentNode.eContainer())) {
					int yPoz = srcNode.getPosition().y + previousPoz.y;
					Point tgtPoz = new Point(tgtFragmentNode.getPosition().x,
							yPoz - 5);
					tgtFragmentNode.setPosition(tgtPoz);
					doUpdateNodeSize(srcNode, previousPoz);
					tgtFragmentNode.setSize(new Dimension(tgtFragmentNode.getSize().width, 15));
				} else {
					doUpdateNodeSize(srcNode, previousPoz);
				}
			} else {
				// With no target fragment, the message's receive end is moved instead; the receive
				// event must be a MessageOccurrenceSpecification, and a message whose receive
				// event covers no lifeline is skipped.
				List<Lifeline> lifelines = ((MessageOccurrenceSpecification) message.getReceiveEvent()).getCovereds();
				if (lifelines.isEmpty()) {
					continue;
				}
				Lifeline lifeline = lifelines.get(0);
				GraphNode lifelineNode = (GraphNode) Utils.getGraphElement(fragContainer, lifeline);
				// Anchor index 1 of the edge is taken as its target end, index 0 as its source
				// end, as in doLayoutCreationMessages.
				GraphConnector tgtConnector = (GraphConnector) messageNode.getAnchor().get(1);
				// Placed on the target lifeline's x, 29 below the source connector's absolute y.
				int tgtYPoz = srcNode.getPosition().y + previousPoz.y + 29;
				Point tgtConnectorPoz = new Point(lifelineNode.getPosition().x, tgtYPoz);
				tgtConnector.setPosition(tgtConnectorPoz);
				doUpdateNodeSize(srcNode, previousPoz);
			}
		}
	}

	/** Updates a ExecSpec size in two directions*/
	private void doUpdateNodeSize(GraphNode srcNode, Point newAnchorPoz) {
		// Both branches reduce to height = anchor y, so the node always becomes 20 wide and anchor
		// y + 10 high; e.g. anchor y 50 gives 20 x 60, even if the node was taller before.
		if (newAnchorPoz.y > srcNode.getSize().height) {
			int difference = newAnchorPoz.y - srcNode.getSize().height;
			int height = srcNode.getSize().height + difference;
			srcNode.setSize(new Dimension(20, height + 10));
		} else {
			int difference = srcNode.getSize().height - newAnchorPoz.y;
			int height = srcNode.getSize().height - difference;
			srcNode.setSize(new Dimension(20, height + 10));
		}
	}

	/** Retrieves those all {@link InteractionFragment} which starts on the source {@link Lifeline}
	 * */
	private List<InteractionFragment> getFragmentsOnSrcLL(
			List<InteractionFragment> behaviorExecSpecs, GraphNode rootNode) {
		List<InteractionFragment> fragmentsOnSrcLL = new ArrayList<InteractionFragment>();
		// The first lifeline in the interaction's list is taken as the source lifeline; an
		// interaction with no lifelines makes get(0) throw.
		Lifeline srcLifeline = interaction.getLifelines().get(0);
		GraphNode srcLLNode = (GraphNode) Utils.getGraphElement(rootNode,
				srcLifeline);
		for (InteractionFragment fragment : behaviorExecSpecs) {
			GraphNode interactionNode = getFragmentNode(fragment, rootNode);
			GraphNode parentNode = (GraphNode) interactionNode.eContainer();
			// Only fragments whose node is a direct child of the first lifeline's node are kept.
			if (parentNode.equals(srcLLNode)) {
				fragmentsOnSrcLL.add(fragment);
			}
		}
		return fragmentsOnSrcLL;
	}

	/** Positions each ExecSpec and then layouts their connections */
	private void doLayoutExecSpecs(List<InteractionFragment> fragments,
			GraphNode rootNode) {
		// Stacking starts at the last connector anchored on the first lifeline, or at the
		// lifeline's own position when it has none.
		Point startPoz = getStartPoz(rootNode);
		int yPoz = startPoz.y;
		for (InteractionFragment execSpec : fragments) {
			GraphNode interactionNode = getFragmentNode(execSpec, rootNode);
			GraphNode lifelineNode = (GraphNode) interactionNode.eContainer();
			// Each spec is placed 50 right of its lifeline's x.
			Point newPoz = new Point(lifelineNode.getPosition().x + 50, yPoz);
			interactionNode.setPosition(newPoz);
			// The next spec starts 15 below this one's bottom; e.g. start y 95 and height 60 puts
			// the next at 170.
			yPoz = yPoz + interactionNode.getSize().height + 15;
		}
		// Second connection pass, run after repositioning so targets are aligned to the specs' new
		// y values.
		doLayoutConnections(fragments, rootNode);
	}

	/** Retrieves a all ExecSpec from the specified {@link Interaction}'s fragment*/
	private List<InteractionFragment> getExecSpecFragments(
			List<InteractionFragment> fragments) {
		List<InteractionFragment> execSpecs = new ArrayList<InteractionFragment>();
		for (InteractionFragment iFragment : fragments) {
			if (iFragment instanceof BehaviorExecutionSpecification) {
				execSpecs.add(iFragment);
			}
		}
		return execSpecs;
	}

	/** Retrieves a fragment's {@link GraphNode} */
	private GraphNode getFragmentNode(InteractionFragment fragment,
			GraphNode parentNode) {
		// The first covered lifeline decides which lifeline node is searched for the fragment's
		// node.
		EObject lifline = fragment.getCovereds().get(0);
		GraphNode lifelineNode = (GraphNode) Utils.getGraphElement(parentNode,
				lifline);
		GraphNode interactionNode = (GraphNode) Utils.getGraphElement(
				lifelineNode, fragment);
		return interactionNode;
	}

	/** Retrieves the starting point for the specified {@link Interaction}*/
	private Point getStartPoz(GraphNode rootNode) {
		Lifeline srcLL = interaction.getLifelines().get(0);
		GraphNode lifelineNode = (GraphNode) Utils.getGraphElement(rootNode,
				srcLL);
		List<GraphConnector> anchors = lifelineNode.getAnchorage();
		if (anchors.isEmpty()) {
			Point llPoz = lifelineNode.getPosition();
			return new Point(llPoz.x, llPoz.y);
		}
		// The connector at the end of the anchorage list is taken as the start point.
		int lastAnchorIndex = anchors.size();
		GraphConnector lastConnector = anchors.get(lastAnchorIndex - 1);
		return lastConnector.getPosition();
	}

	/** Retrieves a {@link Message} source {@link Lifeline} */
	private Lifeline getSourceLifeline(Message message) {
		return (Lifeline) ((MessageOccurrenceSpecification) message
				.getSendEvent()).getCovereds().get(0);
	}

	/** Returns a {@link Message} target {@link Lifeline}*/
	private Lifeline getTargetLifeline(Message message) {
		return (Lifeline) ((MessageOccurrenceSpecification) message
				.getReceiveEvent()).getCovereds().get(0);
	}

	/** Returns all {@link Message}s based on its {@link MessageSort}*/
	private List<Message> getMessages(MessageSort messageSort) {
		List<Message> allMessages = interaction.getMessages();
		List<Message> messages = new ArrayList<Message>();
		for (Message message : allMessages) {
			EObject messageSrc = messageMapping.getMessageMapping(message)
					.getSource();
			// Any non-null sort selects messages whose mapped source is a Lifeline; null selects
			// all the others, so the two calls split the messages.
			if (messageSort != null && messageSrc instanceof Lifeline) {
				messages.add(message);
				continue;
			}
			if (messageSort == null && !(messageSrc instanceof Lifeline)) {
				messages.add(message);
			}
		}
		return messages;
	}

	/** Layout lifelines*/
	private void doLayoutLifelines(List<Lifeline> lifelines, GraphNode rootNode) {
		// Lifelines are placed left to right from x 13 at y 40, each 200 x 300 and 230 apart, e.g.
		// 13, 243, 473.
		int xPoz = 13;
		for (Lifeline lifeline : lifelines) {
			GraphNode llNode = (GraphNode) Utils.getGraphElement(rootNode,
					lifeline);
			llNode.setPosition(new Point(xPoz, 40));
			llNode.setSize(new Dimension(200, 300));
			xPoz += 230;
		}
	}

	/** Layout creation {@link Message}s*/
	private void doLayoutCreationMessages(List<Message> crationMessages,
			GraphNode rootNode) {
		// Creation messages are stacked 25 apart from y 45, e.g. 45, 70, 95; y only advances for
		// messages whose mapped source is a Lifeline.
		int yPoz = 45;
		for (Message message : crationMessages) {
			Lifeline sourceLL = getSourceLifeline(message);
			Lifeline targetLL = getTargetLifeline(message);
			EObject messageSrcContainer = messageMapping.getMessageMapping(
					message).getSource();
			if (messageSrcContainer instanceof Lifeline) {
				GraphNode srcLLNode = (GraphNode) Utils.getGraphElement(
						rootNode, sourceLL);
				GraphNode tgtLLNode = (GraphNode) Utils.getGraphElement(
						rootNode, targetLL);
				GraphEdge connectionNode = (GraphEdge) Utils.getGraphElement(
						rootNode, message);
				// Both ends get the same y, so each creation message is drawn level from the
				// source lifeline's x to the target lifeline's x.
				GraphConnector msgSrcAnchor = (GraphConnector) connectionNode
						.getAnchor().get(0);
				GraphConnector msgTgtAnchor = (GraphConnector) connectionNode
						.getAnchor().get(1);
				msgSrcAnchor.setPosition(new Point(srcLLNode.getPosition().x,
						yPoz));
				msgTgtAnchor.setPosition(new Point(tgtLLNode.getPosition().x,
						yPoz));
				yPoz += 25;
			}
		}
	}

	/** Layout {@link CombinedFragment}s*/
	private void doLayoutCombinedFragments(
			List<CombinedFragment> combinedFragments, GraphNode rootNode) {
		for (CombinedFragment combinedFragment : combinedFragments) {
			GraphNode combFragNode = (GraphNode) Utils.getGraphElement(
					rootNode, combinedFragment);			
			// The scope comes from the Java2SequenceCore singleton, which must hold one for every
			// combined fragment in the interaction.
			CombinedFragmentScope fragmentScope = Java2SequenceCore.getDefault()
					.getCombinedFragmentScope(combinedFragment);
			
			List<Lifeline> coveredLLs = fragmentScope.getCombinedFrag().getCovereds();
			// The first and last covered lifelines bound the frame; a fragment covering none is
			// skipped.
			if (coveredLLs.isEmpty()) {
				continue;
			}
			// retrieve covered life-lines
			Lifeline srcLL = coveredLLs.get(0);			
			Lifeline tgtLL = coveredLLs.get(coveredLLs.size() - 1);
			
			GraphNode srcLLNode = (GraphNode) Utils.getGraphElement(rootNode, srcLL);
			GraphNode tgtLLNode = (GraphNode) Utils.getGraphElement(rootNode, tgtLL);
			// The scope's execution specification is looked up as a child of the source lifeline's
			// node, so it must sit on that lifeline.
			GraphNode coveredESNode = (GraphNode) Utils.getGraphElement(srcLLNode, fragmentScope.getExecutionSpec());
			
			// retrieve covered messages
			List<Message> coveredMsgs = fragmentScope.getMessageToCover();
			// The scope must hold at least one covered message, otherwise get(0) throws.
			Message firstMsg = coveredMsgs.get(0);
			Message lastMessage = coveredMsgs.get(coveredMsgs.size() -1);
			GraphEdge firstMsgGN = (GraphEdge) Utils.getGraphElement(rootNode, firstMsg);
			GraphEdge lastMsgGN = (GraphEdge) Utils.getGraphElement(rootNode, lastMessage);
			
			GraphConnector firstMsgGraphConnector = (GraphConnector) firstMsgGN.getAnchor().get(0);
			GraphConnector lastMsgGraphConnector = (GraphConnector) lastMsgGN.getAnchor().get(0);
			
			// change the size and position of a combined fragment
			int xPoz = firstMsgGraphConnector.getPosition().x + 40;
			// Sums the lifeline y, the spec's offset and the first message's source anchor offset,
			// plus 22, to get an absolute y for the frame's top.
			int yPoz = srcLLNode.getPosition().y + coveredESNode.getPosition().y + firstMsgGraphConnector.getPosition().y + 22;
			Point position = new Point(xPoz, yPoz);
			
			combFragNode.setPosition(position);	
			
			// Height spans the first to last covered message source anchors plus 18, e.g. anchors
			// at 10 and 50 give 58.
			int height = (lastMsgGraphConnector.getPosition().y - firstMsgGraphConnector.getPosition().y) + 18;
			// Width adds both lifeline x positions plus 60, e.g. lifelines at 13 and 243 give 316.
			int width = srcLLNode.getPosition().x + tgtLLNode.getPosition().x + 60;
			combFragNode.setSize(new Dimension(width, height));
		}
	}

	/** Retrieves all {@link CombinedFragment}s*/
	private List<CombinedFragment> getCombinedFragments(
			List<InteractionFragment> fragments) {
		List<CombinedFragment> combinedFragments = new ArrayList<CombinedFragment>();
		// Only direct CombinedFragment instances are collected, in fragment order.
		for (InteractionFragment fragment : fragments) {
			if (fragment instanceof CombinedFragment) {
				combinedFragments.add((CombinedFragment) fragment);
			}
		}
		return combinedFragments;
	}

}
