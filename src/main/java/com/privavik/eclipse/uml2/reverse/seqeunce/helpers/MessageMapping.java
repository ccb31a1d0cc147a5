package com.privavik.eclipse.uml2.reverse.seqeunce.helpers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Message;

/**
 * Keys are Message objects, so lookup depends on Message equality rather than on message names.
 */
public class MessageMapping {

	private Map<Message, Mapping> messageMapping = new HashMap<Message, Mapping>();

	/**
	 * Register a {@link Message} mapping with its source and target
	 * {@link EObject}s
	 * */
	public void addMessageMapping(Message newMessage, EObject msgSrc,
			EObject msgTgt) {
		// Registering the same message again replaces its earlier source and target.
		messageMapping.put(newMessage, (new Mapping(msgSrc, msgTgt)));
	}

	/**
	 * Returns a pair of {@link EObject}s mapped to a specific {@link Message}.
	 * For more information see Mapping class
	 * */
	public Mapping getMessageMapping(Message newMessage) {
		// Null when the message was never registered; layout callers dereference the result
		// without checking.
		return messageMapping.get(newMessage);
	}

	/**
	 * An instance of this class is used represent a mapping, e.g. Message ->
	 * (BehaviorExecutionSpec, BehaviorExecutionSpec), between an element, e.g.
	 * a message, and the source and target elements.
	 * */
	public class Mapping {
		private EObject source;
		private EObject target;

		public Mapping(EObject source, EObject target) {
			this.source = source;
			this.target = target;
		}

		public EObject getSource() {
			return source;
		}

		public EObject getTarget() {
			return target;
		}
	}

}
