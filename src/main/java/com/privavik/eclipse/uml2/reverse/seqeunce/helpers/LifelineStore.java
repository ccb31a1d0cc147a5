package com.privavik.eclipse.uml2.reverse.seqeunce.helpers;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.uml2.uml.Lifeline;

/**
 * A general purpose store for {@link Lifeline} storage. For a demo Java code to
 * sequence diagram a {@link LifelineStore} is used.
 * 
 * 
 */
public class LifelineStore {

	/**
	 * In memory {@link Lifeline} storage collection
	 * */
	private Set<Lifeline> storedLifelines = new HashSet<Lifeline>();

	/** Stores new life-line into the store */
	public void addToStore(Lifeline newLifeline) {
		storedLifelines.add(newLifeline);
	}

	/**
	 * Checks whether a {@link Lifeline} is in the current {@link Lifeline}
	 * collection
	 * */
	public Lifeline checkInStore(String lifelineName) {
		for (Lifeline storedLifeline : storedLifelines) {
			// The first stored lifeline with an equal name wins; the set has no order, so with
			// duplicate names the result is arbitrary. A stored lifeline with a null name throws
			// here.
			if (storedLifeline.getName().equals(lifelineName)) {
				return storedLifeline;
			}
		}
		// Null means no lifeline with that name is stored.
		return null;
	}

}
