package com.privavik.eclipse.uml2.reverse.seqeunce.helpers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.BehaviorExecutionSpecification;
import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.Message;

/**
 * Instance of this class in the {@link Java2SequenceCore} forms the mapping
 * between a combined fragment and the scope of this combined fragment. Any
 * combined fragment can have a specific scope. The only scope supported by our
 * prototype is a {@link BehaviorExecutionSpecification}'s covered
 * {@link Message}s.
 * 
 */
public class CombinedFragmentScope {

	/**
	 * The {@link CombinedFragment} for which a scope is defined
	 * */
	private CombinedFragment combinedFrag;

	/**
	 * A {@link BehaviorExecutionSpecification} representing the scope for a
	 * specific {@link CombinedFragment}
	 * */
	private BehaviorExecutionSpecification executionSpec;

	/**
	 * A collection of {@link Message}s covered by the {@link CombinedFragment}
	 */
	private List<Message> messageToCover = new ArrayList<Message>();

	/**
	 * Creates an instance for a specific {@link CombinedFragment}.
	 * */
	public CombinedFragmentScope(CombinedFragment combinedFrag) {
		// The fragment is fixed for the life of this instance; only the scope and the covered
		// messages change afterwards.
		this.combinedFrag = combinedFrag;
	}

	/**
	 * Sets this instance's scope
	 */
	public void setExecutionSpec(BehaviorExecutionSpecification executionSpec) {
		// A later call replaces the scope. Until one is made, getExecutionSpec returns null, which
		// the layout then passes on as the element to look up.
		this.executionSpec = executionSpec;
	}

	/**
	 * Adds a new message covered by the scope-ing
	 * {@link BehaviorExecutionSpecification}
	 * */
	public void addMessageToCover(Message message) {
		// Order of addition matters: the layout takes the first and last entries as the top and
		// bottom of the fragment. Duplicates are kept.
		messageToCover.add(message);
	}

	/**
	 * Returns all messages covered by the scope-ing
	 * {@link BehaviorExecutionSpecification}
	 * */
	public List<Message> getMessageToCover() {
		// The live list is returned, so callers' changes affect this scope directly.
		return messageToCover;
	}

	/**
	 * Returns the owning combined fragment.
	 * */
	public CombinedFragment getCombinedFrag() {
		return combinedFrag;
	}

	/**
	 * Returns this instance's scope
	 */
	public BehaviorExecutionSpecification getExecutionSpec() {
		return executionSpec;
	}
}
