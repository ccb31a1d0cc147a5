/*
 * Creates UML2 model elements through UMLFactory.eINSTANCE for building a sequence diagram, all as
 * static methods with no state of their own. Most of them also attach the new element to the given
 * Interaction, to its nearest package or to a lifeline, so callers get elements already placed in
 * the model; createClass, createConnector and createInterationOperand return elements left without
 * an owner. createLifeline with a type name also records the lifeline's type in the
 * Java2SequenceCore singleton.
 */
package com.privavik.eclipse.uml2.reverse.seqeunce.helpers;

import com.privavik.eclipse.uml2.reverse.seqeunce.Java2SequenceCore;

import java.util.List;

import org.eclipse.uml2.uml.BehaviorExecutionSpecification;
import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.ConnectorEnd;
import org.eclipse.uml2.uml.Event;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionFragment;
import org.eclipse.uml2.uml.InteractionOperand;
import org.eclipse.uml2.uml.InteractionOperatorKind;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLFactory;

/**
 * A factory designed to create elements necessary for Sequence Diagram
 * generation.
 */
public class SequenceElementFactory {

	public static Message createMessage(String messageLabel,
			MessageSort messageType, Interaction msgContianer) {
		Message newMessae = UMLFactory.eINSTANCE.createMessage();
		newMessae.setName(messageLabel);
		newMessae.setMessageSort(messageType);
		// The message is added to the interaction's message list before being returned, so the
		// caller need not attach it.
		msgContianer.getMessages().add(newMessae);
		newMessae.setInteraction(msgContianer);
		return newMessae;
	}

	public static BehaviorExecutionSpecification createExecSpec(
			Lifeline lifeline, Interaction esContainer) {
		// The spec covers only the given lifeline; the layout code finds its node through its
		// first covered lifeline.
		BehaviorExecutionSpecification execSpec = UMLFactory.eINSTANCE
				.createBehaviorExecutionSpecification();
		execSpec.setEnclosingInteraction(esContainer);
		execSpec.getCovereds().add(lifeline);
		return execSpec;
	}

	public static Event createEvent(Message message, Interaction interaction) {
		// The sort is compared by its integer value against the MessageSort constants.
		int sort = message.getMessageSort().getValue();
		/**
		 * See MessageSort for more info
		 * */
		Event event = null;
		// Any sort other than these three gives null, and the package is left as it is.
		if (sort == MessageSort.CREATE_MESSAGE) {
			event = UMLFactory.eINSTANCE.createCreationEvent();
		} else if (sort == MessageSort.ASYNCH_CALL || sort == MessageSort.SYNCH_CALL) {
			event = UMLFactory.eINSTANCE.createCallEvent();
		}
		if (event != null) {
			// The event is owned by the interaction's nearest package, not by the interaction, so
			// the interaction must be inside a package.
			interaction.getNearestPackage().getPackagedElements().add(event);
		}
		return event;
	}

	public static Lifeline createLifeline(String name, Interaction lifelineContainer) {
		Lifeline newLifeline = UMLFactory.eINSTANCE.createLifeline();
		newLifeline.setName(name);
		// The new lifeline is appended to the interaction, so its position in getLifelines()
		// follows creation order.
		lifelineContainer.getLifelines().add(newLifeline);
		return newLifeline;
	}

	public static Lifeline createLifeline(String name, String typeName, Interaction interaction) {
		Lifeline newLifeline = createLifeline(name, interaction);
		// Records the type name for this lifeline in the Java2SequenceCore singleton after the
		// lifeline is attached.
		Java2SequenceCore.getDefault().setLifelineTypeMapping(newLifeline,	typeName);
		return newLifeline;
	}
	
	public static Connector createConnector(Interaction interaction, Property property) {
		Connector connector = UMLFactory.eINSTANCE.createConnector();
		// The single end uses the same property as both its role and its part with port; the
		// connector is returned without an owner.
		ConnectorEnd connectorEnd = connector.createEnd();
		connectorEnd.setPartWithPort(property);
		connectorEnd.setRole(property);		
		return connector;
	}

	public static Property createRepresents(Interaction interaction) {
		Property property = UMLFactory.eINSTANCE.createProperty();
		property.setName("property");		
		// Every property made here is named "property" and becomes an owned attribute of the
		// interaction.
		interaction.getOwnedAttributes().add(property);
		return property;
	}		

	public static org.eclipse.uml2.uml.Class createClass(String className) {
		org.eclipse.uml2.uml.Class newClass = UMLFactory.eINSTANCE.createClass();
		newClass.setName(className);	
		return newClass;
	}

	public static CombinedFragment createCombinedFragment(String guardCondition, InteractionOperatorKind kind, Interaction cfContainer) {
		CombinedFragment newCombinedFragment = UMLFactory.eINSTANCE.createCombinedFragment();
		newCombinedFragment.setInteractionOperator(kind);
		// The fragment gets exactly one operand, guarded by the given condition, before it is
		// appended to the interaction's fragments.
		InteractionOperand interactionOperand = createInterationOperand(guardCondition);
		newCombinedFragment.getOperands().add(interactionOperand);
		cfContainer.getFragments().add(newCombinedFragment);
		return newCombinedFragment;
	}

	public static InteractionOperand createInterationOperand(String guardCondition) {
		InteractionOperand interactionOperand = UMLFactory.eINSTANCE.createInteractionOperand();
		// The guard condition string is passed to createGuard, which builds the operand's guard
		// constraint.
		interactionOperand.createGuard(guardCondition);
		return interactionOperand;
	}

	public static MessageOccurrenceSpecification createOccurSpec(Lifeline lifeline, Message message, Interaction interaction) {
		MessageOccurrenceSpecification occurSpec = UMLFactory.eINSTANCE.createMessageOccurrenceSpecification();
		// Only the occurrence's message is set here; tying it to the message's send or receive
		// event is left to the caller.
		occurSpec.setMessage(message);			
		occurSpec.getCovereds().add(lifeline);		
		List<InteractionFragment> coveredBys = lifeline.getCoveredBys();
		coveredBys.add(occurSpec);
		List<InteractionFragment> intFragments = interaction.getFragments();
		// The occurrence is also appended to the interaction's fragments, so it appears there in
		// creation order.
		intFragments.add(occurSpec);
		return occurSpec;
	}
	
}
