package com.privavik.eclipse.uml2.reverse.seqeunce;

import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.SequenceElementFactory;

import java.util.List;

import org.eclipse.uml2.uml.Event;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionFragment;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.UMLFactory;

// Helper for building interaction model elements: lifelines, messages, events
// and the MessageOccurrenceSpecifications at the ends of messages.
public class Convertor {
	protected Lifeline leftMostLifeline ;
	
	protected Interaction interaction;
	
	private final String occuranceSpec = "OccuranceSpec" ;
	
	/**
	 * The counter is static, so occurrence names stay unique across all Convertor instances; it is
	 * not synchronized.
	 */
	private static int occuranceSpecCnt = 0 ;
		
	public Convertor(Lifeline leftMostLifeline, Interaction interaction)
	{
		this.leftMostLifeline = leftMostLifeline ;
		this.interaction = interaction ;	
	}
	

	/*
	 * Create the end of the message as MessageOccuranceSpecification
	 */
	protected MessageOccurrenceSpecification createOccurSpec(Lifeline lifeline, Message message)
	{
		MessageOccurrenceSpecification occurSpec =  UMLFactory.eINSTANCE.createMessageOccurrenceSpecification() ;
		// Names come out as "OccuranceSpec0", "OccuranceSpec1" and so on, numbered in creation
		// order.
		occurSpec.setName(this.occuranceSpec + occuranceSpecCnt ++ )  ;
		occurSpec.setMessage(message) ;
		occurSpec.getCovereds().add(lifeline) ;
		// The new specification is linked to its lifeline from both sides, then added to the
		// interaction's fragments.
		updateLifeline(lifeline, occurSpec) ;
		updateInterFrags(occurSpec) ;
		return occurSpec ;
	}
	
	/*
	 * Update the lifelines' interactionFragments
	 */
	private void updateLifeline(Lifeline lifeline, MessageOccurrenceSpecification occurSpec)
	{
		List<InteractionFragment> coveredBys = lifeline.getCoveredBys() ;
		coveredBys.add(occurSpec) ;
	}
	
	
	/*
	 * update the InteractionFragments to the interaction sequence diagram
	 */
	private void updateInterFrags(MessageOccurrenceSpecification occurSpec)
	{
		List<InteractionFragment> intFragments = interaction.getFragments() ;
		intFragments.add(occurSpec) ;
	}
	
	/*
	 * create the lifeline
	 */
	protected Lifeline createLifeline(String lifelineName)
	{
		Lifeline newLifeline = UMLFactory.eINSTANCE.createLifeline() ;
		newLifeline.setName(lifelineName) ;
		return newLifeline ;
	}
	
	/*
	 * create interaction event
	 */
	protected Event createEvent(Message message) {
		// Only create, asynchronous call and synchronous call sorts produce an event, owned by the
		// interaction's nearest package; any other sort gives null.
		return SequenceElementFactory.createEvent(message, interaction);
	}
	/*
	 * create Message
	 */
	protected Message createMessage(String messageLabel, MessageSort sort)
	{
		Message newMessae =  UMLFactory.eINSTANCE.createMessage() ;
		newMessae.setName(messageLabel);
		newMessae.setMessageSort(sort);
		// The message is added to the interaction's messages and its interaction is also set
		// directly.
		interaction.getMessages().add(newMessae);
		newMessae.setInteraction(interaction);
		return newMessae ;
	}
}
