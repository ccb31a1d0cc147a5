/*
 * Draws a UML interaction into an existing Topcased sequence diagram and saves it.
 * convert(Resource, Collaboration) takes the interaction from the collaboration, then
 * convert(Resource) opens the diagram resource in an editor, finds the root graph node of the
 * active diagram and passes it to convertToDi. convertToDi builds nodes and edges in a fixed
 * order, because later steps find nodes made by earlier ones through Utils.getGraphElement, while
 * MessageMapping says which model element each message end attaches to. The interaction field is
 * only assigned by convert(Resource, Collaboration), so that must run first.
 */
package com.privavik.eclipse.uml2.reverse.seqeunce;

import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.uml2.core.Activator;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.MessageMapping;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.SequenceDiagramLayout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.uml2.uml.BehaviorExecutionSpecification;
import org.eclipse.uml2.uml.Collaboration;
import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionFragment;
import org.eclipse.uml2.uml.InteractionOperand;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.PackageableElement;
import org.topcased.modeler.di.model.DiagramInterchangeFactory;
import org.topcased.modeler.di.model.GraphConnector;
import org.topcased.modeler.di.model.GraphEdge;
import org.topcased.modeler.di.model.GraphElement;
import org.topcased.modeler.di.model.GraphNode;
import org.topcased.modeler.editor.AbstractCreationUtils;
import org.topcased.modeler.editor.Modeler;
import org.topcased.modeler.graphconf.DiagramGraphConf;
import org.topcased.modeler.uml.sequencediagram.SequenceCreationUtils;
import org.topcased.modeler.uml.sequencediagram.SequencePlugin;
import org.topcased.modeler.utils.Utils;

/**
 * Reverse Engineering from uml model to sequence diagram
 */
@SuppressWarnings("restriction")
public class DiagramConvertor {
	
	private Modeler editor;
	
	private Interaction interaction;
	
	private GraphicalViewer viewer;
	
	//The mapping class returns the model element associated to the 
    //specified message
	private MessageMapping messageMapping = Java2SequenceCore.getDefault().getMessageMapping(); 
	
	/**
	 * Holds the graph configuration resource loaded in getDiagramGraphConf; the Runnable writes it
	 * here because an anonymous class cannot assign the caller's local variables.
	 */
	private Resource resource;
	
	/**
	 * Built during construction, so each new DiagramConvertor loads the sequence diagram graph
	 * configuration from the Topcased sequence plugin bundle; it makes the DI elements for
	 * lifelines, messages and execution specifications.
	 */
	private AbstractCreationUtils creationUtils = new SequenceCreationUtils(
			getSequenceDiagramGraphConf());

	//create the graphConfig for the diagram
	public DiagramGraphConf getSequenceDiagramGraphConf() {
		return getDiagramGraphConf(SequencePlugin.getDefault(),
				"org/topcased/modeler/uml/sequencediagram/diagram.graphconf"); //$NON-NLS-1$
	}
	
	public DiagramGraphConf getDiagramGraphConf(Plugin plugin, String resourceName) {
		final URI fileURI = URI.createURI(plugin.getBundle().getResource(resourceName).toString());
		final ResourceSet rs = new ResourceSetImpl();
		PlatformSWTUtil.invokeOnDisplayThread(new Runnable() {
	        public void run() {
	            resource = rs.getResource(fileURI, true);
	        }
	    });
		// The configuration must be the first root object of the loaded file; any other first root
		// gives null.
		if (resource != null
				&& resource.getContents().get(0) instanceof DiagramGraphConf)
			return (DiagramGraphConf) resource.getContents().get(0);
		else
			return null;
	}
	  
	/**
	 * Main ReverseEngineer entrance
	 * @param diResource
	 * @param collaboration
	 */
	public void convert(Resource diResource, Collaboration collaboration) {
		// Only the first owned behavior is used, cast to Interaction; a collaboration with no
		// owned behaviors makes get(0) throw IndexOutOfBoundsException.
		interaction = (Interaction) collaboration.getOwnedBehaviors().get(0);
		convert(diResource);
	}
	
	/**
	 * Execute the conversion
	 * @param diResource
	 */
	public void convert(Resource diResource) {
		// The root graph node is the model of the edit part that the viewer's registry holds for
		// the editor's active diagram.
		editor = Activator.getDefault().openResource(diResource);
		viewer = (GraphicalViewer) editor.getAdapter(GraphicalViewer.class);
		GraphicalEditPart rootEditPart = (GraphicalEditPart)viewer.getEditPartRegistry().get(editor.getActiveDiagram());
		GraphNode rootNode = (GraphNode) rootEditPart.getModel();

		convertToDi(rootNode);
		
		editor.doSave(new NullProgressMonitor());
	}
	
	/**
	 * Creates and configures graphic elements for all elements in model
	 * @param rootNode
	 */
	private void convertToDi(GraphNode rootNode) {
		
	  //create all Diagram Interchange Graph elements
		//1. create all top level lifeLines
		//2. create all messages whose source is a lifeline
		//3. create all execution specifications
		//4. create the messages whose ends are execution specifications
		//5. create all combined fragments
		
		//Create the lifeline figures
		List<Lifeline> lifelines = interaction.getLifelines();
  		// Lifelines go first: every later step finds lifeline nodes under rootNode by their model
  		// element.
  		doCreateLifelines(lifelines, rootNode);
  		
  		//create the messages sent from lifelines; they must be connected
  		//before the events on each lifeline are set up
  		List<Message> creationMessages = getMessages(MessageSort.CREATE_MESSAGE_LITERAL);
  		// The literal itself is never compared with a message's own sort; any non-null value
  		// selects the messages whose mapped source is a lifeline.
  		doCreateNewMessages(creationMessages, rootNode);

  		//Create Execution specifications figures
  		List<InteractionFragment> fragments = interaction.getFragments();
  		doCreateExecutionSpecFragments(fragments, rootNode);
  		
  		// Null selects exactly the messages the previous call left out, so each message gets one
  		// edge. Example: with message a sent from a lifeline and b sent from an execution
  		// specification, the first list is [a] and this one [b].
  		List<Message> execSpecMessages = getMessages(null);
  		doCreateExecSpecMessages(execSpecMessages, rootNode);
		
		// Combined fragments reuse the fragment list but are placed directly under rootNode, not
		// inside a lifeline.
		doCreateCombinedFragments(fragments, rootNode);
		
		//Solve the layouting in Modeler
		new SequenceDiagramLayout(interaction, messageMapping).layout(rootNode);
	}
	
	private void doCreateLifelines(List<Lifeline> lifelines, GraphNode parentNode) {
		for (Lifeline lifeline : lifelines) {
			GraphNode lifelineNode = (GraphNode) creationUtils.createGraphElement(lifeline);
			parentNode.getContained().add(lifelineNode);
		}
	}
	
	private void doCreateNewMessages(List<Message> messages, GraphNode parentNode) {
		for (Message message : messages) {
			EObject messageSrcContainer = messageMapping.getMessageMapping(message).getSource();
			if (messageSrcContainer instanceof Lifeline) {
	  		  GraphNode srcLLNode = (GraphNode) Utils.getGraphElement(parentNode, getSourceLifeline(message));
	  		  GraphNode tgtLLNode = (GraphNode) Utils.getGraphElement(parentNode, getTargetLifeline(message));
	  		  GraphEdge graphEdge = (GraphEdge) creationUtils.createGraphElement(message);
	  		  // Both ends anchor on the lifeline nodes themselves at (13, 40), the same point
	  		  // execution specification nodes get; the source connector is made before the target
	  		  // one.
	  		  docreateGraphConnector(new Point(13, 40), srcLLNode, graphEdge);
	  		  docreateGraphConnector(new Point(13, 40), tgtLLNode, graphEdge);
	  		  parentNode.getContained().add(graphEdge);
		  }
		}
	}
	
	private void doCreateExecutionSpecFragments(List<InteractionFragment> fragments, GraphNode parentNode) {
		for (InteractionFragment fragment : fragments) {
	  		// Only BehaviorExecutionSpecifications get a node here; other fragment kinds are
	  		// handled later or get none.
	  		if (fragment instanceof BehaviorExecutionSpecification) {
	  		  BehaviorExecutionSpecification execSpec = (BehaviorExecutionSpecification) fragment;
	  		  GraphNode execSpecNode = (GraphNode) creationUtils.createGraphElement(execSpec);
	  		  // Only the first covered lifeline counts, and its node must already exist under
	  		  // parentNode from the lifeline step.
	  		  Lifeline lifeline = (Lifeline) execSpec.getCovereds().get(0);
	  		  GraphNode parentLL = (GraphNode) Utils.getGraphElement(parentNode, lifeline);
	  		  parentLL.getContained().add(execSpecNode);
	  		  //example how to set position and size
	  		  execSpecNode.setSize(new Dimension(20, 50));
	  		  // Every execution specification starts with the same 20 by 50 size at (13, 40).
	  		  execSpecNode.setPosition(new Point(13, 40));
	  		}
	  	}
	}
	
	private void doCreateExecSpecMessages(List<Message> messages, GraphNode parentNode) {
		GraphNode srcNode = null;
		GraphNode tgtNode = null;
		for (Message message : messages) {
	  		  MessageMapping.Mapping mapping = messageMapping.getMessageMapping(message);
	  		  GraphNode srcLLNode = (GraphNode) Utils.getGraphElement(parentNode, getSourceLifeline(message));
	  		  GraphNode tgtLLNode = (GraphNode) Utils.getGraphElement(parentNode, getTargetLifeline(message));
			  // A create message ends on the created lifeline's own node rather than on an element
			  // inside it; its source is still looked up inside the sender's lifeline node.
			  if (message.getMessageSort().equals(MessageSort.CREATE_MESSAGE_LITERAL)) {
				  srcNode = (GraphNode) Utils.getGraphElement(srcLLNode, mapping.getSource()); //or source is execution specification
				  tgtNode = (GraphNode) Utils.getGraphElement(parentNode, getTargetLifeline(message));
			  } else {
				  // Otherwise both mapped ends are looked up inside their lifeline nodes, and the
				  // target node is moved to (13, 5).
				  srcNode = (GraphNode) Utils.getGraphElement(srcLLNode, mapping.getSource());
				  tgtNode = (GraphNode) Utils.getGraphElement(tgtLLNode, mapping.getTarget());
				  tgtNode.setPosition(new Point(13, 5));
			  }
  		  GraphEdge graphEdge = (GraphEdge) creationUtils.createGraphElement(message);
  		  docreateGraphConnector(new Point(13, 5), srcNode, graphEdge);
  		  docreateGraphConnector(new Point(13, 5), tgtNode, graphEdge);
  		  parentNode.getContained().add(graphEdge);
  	  }
	}
	
	private void doCreateCombinedFragments(List<InteractionFragment> fragments, GraphNode parentNode) {
		for (InteractionFragment fragment : fragments) {
	  		if (fragment instanceof CombinedFragment) {
	  			CombinedFragment combinedFragment = (CombinedFragment) fragment;
	  			// Combined fragments and operands get plain nodes from Utils.createGraphNode, not
	  			// creationUtils, with no size or position set here.
	  			GraphNode combFragNode = (GraphNode) Utils.createGraphNode(combinedFragment);
	  			for (InteractionOperand interactionOperand : combinedFragment.getOperands()) {
	  				GraphNode intOperandNode = (GraphNode) Utils.createGraphNode(interactionOperand);
	  				combFragNode.getContained().add(intOperandNode);
	  			}
	  			parentNode.getContained().add(combFragNode);
	  		}
	  	}
	}
	
	//with a sort given, returns all messages whose source is a lifeline;
	//with null, returns all messages whose source is not a lifeline
	private List<Message> getMessages(MessageSort messageSort) {
		List<Message> allMessages = interaction.getMessages();
		List<Message> messages = new ArrayList<Message>();
		for (Message message : allMessages) {
			EObject messageSrc = messageMapping.getMessageMapping(message).getSource();
			// Messages keep their order from the interaction.
			if (messageSort != null && messageSrc instanceof Lifeline) {
				messages.add(message);
			} else if (messageSort == null && !(messageSrc instanceof Lifeline)) {
				messages.add(message);
			}
		}
		return messages;
	}
	
	public GraphConnector docreateGraphConnector(Point p, GraphElement element, GraphEdge graphEdge) {
		GraphConnector connector = DiagramInterchangeFactory.eINSTANCE.createGraphConnector();
		connector.setPosition(p);
		element.getAnchorage().add(connector);
		connector.getGraphEdge().add(graphEdge);
		return connector;
	}
	
	private Lifeline getSourceLifeline(Message message) {
		// The lifeline is the first one covered by the send event, which must be a
		// MessageOccurrenceSpecification; Convertor.createOccurSpec builds such ends with the
		// lifeline in their covereds.
		return (Lifeline) ((MessageOccurrenceSpecification) message.getSendEvent()).getCovereds().get(0);
	}
	
	private Lifeline getTargetLifeline(Message message) {
		return (Lifeline) ((MessageOccurrenceSpecification) message.getReceiveEvent()).getCovereds().get(0);
	}
	
	private Collaboration findCollaboration(List<PackageableElement> elements){
		for (PackageableElement pe : elements) {
			if (pe instanceof org.eclipse.uml2.uml.Package) {
				return findCollaboration(((org.eclipse.uml2.uml.Package)pe).getPackagedElements());
			} else if (pe instanceof Collaboration) {
				return (Collaboration) pe;
			}
		}
		return null;		
	}

	
}
