/*
 * Walks the NS-UML containment tree and sends every element through get. get first consults the
 * shared map, then dispatches on runtime type, and records elements that yield null so they are
 * never dispatched again. Many converters register their result before resolving references or
 * finding an owner, so a lookup that leads back to an element being converted finds it in the map
 * instead of starting a second conversion. Owners are filled through add, which looks up EMF
 * features by name at runtime and reports whether the owner accepted the element. Features that
 * find no owner remove their map entry again, which leaves them marked as unconverted.
 */
package com.privavik.eclipse.uml2.umrimporter.impl;

import com.privavik.eclipse.uml2.umrimporter.util.IConverter;
import com.privavik.eclipse.uml2.umrimporter.util.INSUMLSwitch;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Action;
import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.ActivityEdge;
import org.eclipse.uml2.uml.ActivityNode;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.BehavioredClassifier;
import org.eclipse.uml2.uml.CallOperationAction;
import org.eclipse.uml2.uml.CentralBufferNode;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Collaboration;
import org.eclipse.uml2.uml.ConnectableElement;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.CreateObjectAction;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Generalization;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.MultiplicityElement;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.ObjectNode;
import org.eclipse.uml2.uml.OpaqueAction;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.ParameterDirectionKind;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.PseudostateKind;
import org.eclipse.uml2.uml.Region;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.UseCase;
import org.eclipse.uml2.uml.Vertex;
import org.eclipse.uml2.uml.VisibilityKind;

import ru.novosoft.uml.MBase;
import ru.novosoft.uml.behavior.activity_graphs.MActionState;
import ru.novosoft.uml.behavior.activity_graphs.MActivityGraph;
import ru.novosoft.uml.behavior.activity_graphs.MObjectFlowState;
import ru.novosoft.uml.behavior.collaborations.MAssociationRole;
import ru.novosoft.uml.behavior.collaborations.MClassifierRole;
import ru.novosoft.uml.behavior.collaborations.MCollaboration;
import ru.novosoft.uml.behavior.collaborations.MInteraction;
import ru.novosoft.uml.behavior.collaborations.MMessage;
import ru.novosoft.uml.behavior.common_behavior.MAction;
import ru.novosoft.uml.behavior.common_behavior.MCallAction;
import ru.novosoft.uml.behavior.common_behavior.MComponentInstance;
import ru.novosoft.uml.behavior.common_behavior.MCreateAction;
import ru.novosoft.uml.behavior.common_behavior.MDestroyAction;
import ru.novosoft.uml.behavior.common_behavior.MInstance;
import ru.novosoft.uml.behavior.common_behavior.MNodeInstance;
import ru.novosoft.uml.behavior.common_behavior.MObject;
import ru.novosoft.uml.behavior.common_behavior.MReturnAction;
import ru.novosoft.uml.behavior.state_machines.MCompositeState;
import ru.novosoft.uml.behavior.state_machines.MFinalState;
import ru.novosoft.uml.behavior.state_machines.MPseudostate;
import ru.novosoft.uml.behavior.state_machines.MState;
import ru.novosoft.uml.behavior.state_machines.MStateMachine;
import ru.novosoft.uml.behavior.state_machines.MStateVertex;
import ru.novosoft.uml.behavior.state_machines.MSubmachineState;
import ru.novosoft.uml.behavior.state_machines.MSynchState;
import ru.novosoft.uml.behavior.state_machines.MTransition;
import ru.novosoft.uml.behavior.use_cases.MActor;
import ru.novosoft.uml.behavior.use_cases.MExtend;
import ru.novosoft.uml.behavior.use_cases.MInclude;
import ru.novosoft.uml.behavior.use_cases.MUseCase;
import ru.novosoft.uml.foundation.core.MAbstraction;
import ru.novosoft.uml.foundation.core.MAssociation;
import ru.novosoft.uml.foundation.core.MAssociationEnd;
import ru.novosoft.uml.foundation.core.MAttribute;
import ru.novosoft.uml.foundation.core.MClass;
import ru.novosoft.uml.foundation.core.MComponent;
import ru.novosoft.uml.foundation.core.MDataType;
import ru.novosoft.uml.foundation.core.MDependency;
import ru.novosoft.uml.foundation.core.MElement;
import ru.novosoft.uml.foundation.core.MGeneralizableElement;
import ru.novosoft.uml.foundation.core.MGeneralization;
import ru.novosoft.uml.foundation.core.MInterface;
import ru.novosoft.uml.foundation.core.MModelElement;
import ru.novosoft.uml.foundation.core.MNode;
import ru.novosoft.uml.foundation.core.MOperation;
import ru.novosoft.uml.foundation.core.MParameter;
import ru.novosoft.uml.foundation.data_types.MAggregationKind;
import ru.novosoft.uml.foundation.data_types.MExpression;
import ru.novosoft.uml.foundation.data_types.MMultiplicity;
import ru.novosoft.uml.foundation.data_types.MParameterDirectionKind;
import ru.novosoft.uml.foundation.data_types.MPseudostateKind;
import ru.novosoft.uml.foundation.data_types.MScopeKind;
import ru.novosoft.uml.foundation.data_types.MVisibilityKind;
import ru.novosoft.uml.model_management.MModel;
import ru.novosoft.uml.model_management.MPackage;

/**
 * Converts an NS-UML (UML 1.3) model into UML2. Every element of the model's containment tree goes
 * through doGlobalSwitch; an element that another one refers to is converted when it is first
 * needed, so the order of the tree does not matter. State machines become state machines with a
 * region, activity graphs activities, collaborations collaborations with an interaction for their
 * messages, and each action an action in an activity owned by what the action belongs to.
 */
public class UML2Transformer implements IConverter, INSUMLSwitch {

	private static final UMLFactory FACTORY = UMLFactory.eINSTANCE;

	/**
	 * Set by convert, which every other method needs to have started. register fills it. own,
	 * vertex and the remove calls take entries back out when an element finds no owner.
	 */
	private Map<MElement, Element> map;

	/** Elements that have no UML2 counterpart, so they are not tried again. */
	private final Set<MElement> unconverted = new HashSet<MElement>();

	/**
	 * Set during the first step of the walk, because convertTree converts its root before the
	 * root's contents. place falls back to it when no package can be found.
	 */
	private Model model;

	/**
	 * Entries already in the map count as converted and are not redone.
	 */
	public void convert(MModel nsModel, Map<MElement, Element> map) {
		this.map = map;
		convertTree(nsModel);
	}

	/**
	 * Depth-first, with each element converted before its contents. Contents that are not
	 * MElements are only descended into, and null entries are skipped.
	 */
	private void convertTree(MBase element) {
		if (element instanceof MElement) {
			get((MElement) element);
		}
		for (Object content : element.getModelElementContents()) {
			if (content != null) {
				convertTree((MBase) content);
			}
		}
	}

	/** The UML2 counterpart of an element, converted on first use; null when it has none. */
	private Element get(MElement element) {
		// Null and known failures return null without dispatching, so callers can pass optional
		// references, such as a missing type, straight through.
		if (element == null || unconverted.contains(element)) {
			return null;
		}
		// A hit may come from the tree walk or from an earlier on-demand conversion triggered by a
		// reference. Either way, the walk reaching the element later does nothing.
		Element result = map.get(element);
		if (result == null) {
			result = (Element) doGlobalSwitch(element);
			// This also catches conversions that registered and then removed their entry, so they
			// are not retried on the next reference.
			if (result == null) {
				unconverted.add(element);
			}
		}
		return result;
	}

	/**
	 * A type must be tested before its supertypes, as with MModel before MPackage, MActivityGraph
	 * before MStateMachine, MAssociationRole before MAssociation and MAbstraction before
	 * MDependency. Moving a supertype higher would send its subtypes to the wrong converter. Any
	 * other element returns null.
	 */
	public Object doGlobalSwitch(MElement mElement) {
		if (mElement instanceof MModel) {
			return doSwitch((MModel) mElement);
		} else if (mElement instanceof MPackage) {
			return doSwitch((MPackage) mElement);
		} else if (mElement instanceof MSubmachineState) {
			return doSwitch((MSubmachineState) mElement);
		} else if (mElement instanceof MCompositeState) {
			return doSwitch((MCompositeState) mElement);
		} else if (mElement instanceof MActionState) {
			return doSwitch((MActionState) mElement);
		} else if (mElement instanceof MObjectFlowState) {
			return doSwitch((MObjectFlowState) mElement);
		} else if (mElement instanceof MFinalState) {
			return doSwitch((MFinalState) mElement);
		} else if (mElement instanceof MState) {
			return doSwitch((MState) mElement);
		} else if (mElement instanceof MSynchState) {
			return doSwitch((MSynchState) mElement);
		} else if (mElement instanceof MPseudostate) {
			return doSwitch((MPseudostate) mElement);
		} else if (mElement instanceof MActivityGraph) {
			return doSwitch((MActivityGraph) mElement);
		} else if (mElement instanceof MStateMachine) {
			return doSwitch((MStateMachine) mElement);
		} else if (mElement instanceof MTransition) {
			return doSwitch((MTransition) mElement);
		} else if (mElement instanceof MAssociationRole) {
			return doSwitch((MAssociationRole) mElement);
		} else if (mElement instanceof MAssociation) {
			return doSwitch((MAssociation) mElement);
		} else if (mElement instanceof MClassifierRole) {
			return doSwitch((MClassifierRole) mElement);
		} else if (mElement instanceof MCollaboration) {
			return doSwitch((MCollaboration) mElement);
		} else if (mElement instanceof MMessage) {
			return doSwitch((MMessage) mElement);
		} else if (mElement instanceof MActor) {
			return doSwitch((MActor) mElement);
		} else if (mElement instanceof MUseCase) {
			return doSwitch((MUseCase) mElement);
		} else if (mElement instanceof MExtend) {
			return doSwitch((MExtend) mElement);
		} else if (mElement instanceof MInclude) {
			return doSwitch((MInclude) mElement);
		} else if (mElement instanceof MNodeInstance) {
			return doSwitch((MNodeInstance) mElement);
		} else if (mElement instanceof MComponentInstance) {
			return doSwitch((MComponentInstance) mElement);
		} else if (mElement instanceof MObject) {
			return doSwitch((MObject) mElement);
		} else if (mElement instanceof MNode) {
			return doSwitch((MNode) mElement);
		} else if (mElement instanceof MComponent) {
			return doSwitch((MComponent) mElement);
		} else if (mElement instanceof MInterface) {
			return doSwitch((MInterface) mElement);
		} else if (mElement instanceof MDataType) {
			return doSwitch((MDataType) mElement);
		} else if (mElement instanceof MClass) {
			return doSwitch((MClass) mElement);
		} else if (mElement instanceof MAttribute) {
			return doSwitch((MAttribute) mElement);
		} else if (mElement instanceof MOperation) {
			return doSwitch((MOperation) mElement);
		} else if (mElement instanceof MParameter) {
			return doSwitch((MParameter) mElement);
		} else if (mElement instanceof MGeneralization) {
			return doSwitch((MGeneralization) mElement);
		} else if (mElement instanceof MAbstraction) {
			return doSwitch((MAbstraction) mElement);
		} else if (mElement instanceof MDependency) {
			return doSwitch((MDependency) mElement);
		} else if (mElement instanceof MCallAction) {
			return doSwitch((MCallAction) mElement);
		} else if (mElement instanceof MCreateAction) {
			return doSwitch((MCreateAction) mElement);
		} else if (mElement instanceof MReturnAction) {
			return doSwitch((MReturnAction) mElement);
		} else if (mElement instanceof MDestroyAction) {
			return doSwitch((MDestroyAction) mElement);
		} else if (mElement instanceof MAction) {
			return doSwitch((MAction) mElement);
		}
		return null;
	}

	/** Records the pair and gives the element the name and visibility of the source. */
	private <T extends Element> T register(MModelElement source, T element) {
		// The source is keyed first, so lookups made while the converter is still running see the
		// new element. The name is copied even when it is null. Visibility keeps the UML2 default
		// when the source has none.
		map.put(source, element);
		if (element instanceof NamedElement) {
			((NamedElement) element).setName(source.getName());
			if (source.getVisibility() != null) {
				((NamedElement) element).setVisibility(visibility(source.getVisibility()));
			}
		}
		return element;
	}

	private static VisibilityKind visibility(MVisibilityKind visibility) {
		// Private and protected are mapped; every other value becomes public.
		switch (visibility.getValue()) {
		case MVisibilityKind._PRIVATE:
			return VisibilityKind.PRIVATE_LITERAL;
		case MVisibilityKind._PROTECTED:
			return VisibilityKind.PROTECTED_LITERAL;
		default:
			return VisibilityKind.PUBLIC_LITERAL;
		}
	}

	/** Adds the element to the named feature of the owner, if the owner has one that takes it. */
	@SuppressWarnings("unchecked")
	private static boolean add(Element owner, String featureName, Element element) {
		// The feature is found by name on the owner's EClass. An owner without that feature, or a
		// null owner, returns false, letting the caller try another feature.
		EStructuralFeature feature = owner == null ? null : owner.eClass().getEStructuralFeature(featureName);
		// The type check turns away an element the list would not accept, for example a Property
		// offered to packagedElement, so the caller can fall back.
		if (feature == null || !feature.getEType().isInstance(element)) {
			return false;
		}
		((List<Object>) owner.eGet(feature)).add(element);
		return true;
	}

	/** Puts the element into the UML2 counterpart of the source's container, or its package. */
	private <T extends Element> T place(MModelElement source, T element) {
		MBase container = source.getModelElementContainer();
		// get may convert the container on demand. A container that is not an MElement, or that
		// cannot be converted, leaves the owner null.
		Element owner = container instanceof MElement ? get((MElement) container) : null;
		// The features are tried in order: packagedElement for packages and components,
		// ownedBehavior for behaviored classifiers such as a class holding a state machine, then
		// nestedClassifier for a class nested in a class or interface.
		if (!add(owner, "packagedElement", element) && !add(owner, "ownedBehavior", element)
			&& !add(owner, "nestedClassifier", element)) {
			// With no suitable feature, the element goes to the owner's nearest package. With no
			// owner or no nearest package, it goes to the model. The result of this last add is
			// not checked.
			add(owner == null || owner.getNearestPackage() == null ? model : owner.getNearestPackage(),
				"packagedElement", element);
		}
		return element;
	}

	/** The owned feature goes into the named feature of its owner; without one it is not converted. */
	private <T extends Element> T own(MModelElement source, MElement owner, String featureName, T element) {
		// If the owner is missing or has no such feature, the entry added by register is taken out
		// and null is returned, so get records the source as unconverted.
		if (!add(get(owner), featureName, element)) {
			map.remove(source);
			return null;
		}
		return element;
	}

	private static void multiplicity(MultiplicityElement element, MMultiplicity multiplicity) {
		if (multiplicity != null) {
			element.setLower(multiplicity.getLower());
			// A negative upper bound, or the NS-UML unlimited marker, becomes UML2's unlimited
			// value of -1. For example, 0..* gives lower 0 and upper -1, and 1..5 gives 1 and 5. A
			// null multiplicity keeps the UML2 defaults.
			element.setUpper(multiplicity.getUpper() < 0 || multiplicity.getUpper() == MMultiplicity.N ? -1
				: multiplicity.getUpper());
		}
	}

	private static String body(MExpression expression) {
		return expression == null ? null : expression.getBody();
	}

	private <T extends Classifier> T classifier(MGeneralizableElement source, T classifier) {
		// Registration comes before place, so the placement lookup of the container can never
		// re-enter this classifier's conversion.
		register(source, classifier);
		classifier.setIsAbstract(source.isAbstract());
		return place(source, classifier);
	}

	public Object doSwitch(MModel mModel) {
		// The model is registered but not placed, because it is the root of the UML2 tree.
		model = register(mModel, FACTORY.createModel());
		return model;
	}

	public Object doSwitch(MPackage mPackage) {
		// The inner register runs before place, so the package is already in the map while its
		// container is resolved.
		return place(mPackage, register(mPackage, FACTORY.createPackage()));
	}

	public Object doSwitch(MClass mClass) {
		org.eclipse.uml2.uml.Class result = classifier(mClass, FACTORY.createClass());
		result.setIsActive(mClass.isActive());
		return result;
	}

	public Object doSwitch(MInterface mInterface) {
		return classifier(mInterface, FACTORY.createInterface());
	}

	public Object doSwitch(MDataType mDataType) {
		return classifier(mDataType, FACTORY.createDataType());
	}

	public Object doSwitch(MActor mActor) {
		return classifier(mActor, FACTORY.createActor());
	}

	public Object doSwitch(MUseCase mUseCase) {
		return classifier(mUseCase, FACTORY.createUseCase());
	}

	public Object doSwitch(MNode mNode) {
		return classifier(mNode, FACTORY.createNode());
	}

	public Object doSwitch(MComponent mComponent) {
		return classifier(mComponent, FACTORY.createComponent());
	}

	public Object doSwitch(MCollaboration mCollaboration) {
		return classifier(mCollaboration, FACTORY.createCollaboration());
	}

	public Object doSwitch(MAttribute mAttribute) {
		Property property = register(mAttribute, FACTORY.createProperty());
		// The type may be converted on demand here. An unconvertible type leaves the property
		// untyped.
		property.setType((Type) get(mAttribute.getType()));
		multiplicity(property, mAttribute.getMultiplicity());
		// Classifier scope makes the property static; instance scope and a missing scope do not.
		property.setIsStatic(mAttribute.getOwnerScope() == MScopeKind.CLASSIFIER);
		// A missing or empty initial value leaves no default.
		if (body(mAttribute.getInitialValue()) != null && body(mAttribute.getInitialValue()).length() > 0) {
			property.setDefault(body(mAttribute.getInitialValue()));
		}
		return own(mAttribute, mAttribute.getOwner(), "ownedAttribute", property);
	}

	public Object doSwitch(MOperation mOperation) {
		Operation operation = register(mOperation, FACTORY.createOperation());
		operation.setIsAbstract(mOperation.isAbstract());
		operation.setIsQuery(mOperation.isQuery());
		operation.setIsStatic(mOperation.getOwnerScope() == MScopeKind.CLASSIFIER);
		return own(mOperation, mOperation.getOwner(), "ownedOperation", operation);
	}

	public Object doSwitch(MParameter mParameter) {
		Parameter parameter = register(mParameter, FACTORY.createParameter());
		parameter.setType((Type) get(mParameter.getType()));
		if (mParameter.getKind() != null) {
			// Return, out and inout keep their meaning, and any other kind becomes in. A null kind
			// keeps the UML2 default direction.
			switch (mParameter.getKind().getValue()) {
			case MParameterDirectionKind._RETURN:
				parameter.setDirection(ParameterDirectionKind.RETURN_LITERAL);
				break;
			case MParameterDirectionKind._OUT:
				parameter.setDirection(ParameterDirectionKind.OUT_LITERAL);
				break;
			case MParameterDirectionKind._INOUT:
				parameter.setDirection(ParameterDirectionKind.INOUT_LITERAL);
				break;
			default:
				parameter.setDirection(ParameterDirectionKind.IN_LITERAL);
			}
		}
		// Parameters belong to the UML2 counterpart of their behavioral feature, through
		// ownedParameter.
		return own(mParameter, mParameter.getBehavioralFeature(), "ownedParameter", parameter);
	}

	public Object doSwitch(MGeneralization mGeneralization) {
		Element child = get(mGeneralization.getChild());
		Element parent = get(mGeneralization.getParent());
		// Both ends must convert to classifiers. For example, a generalization between packages
		// yields null and is recorded as unconverted.
		if (!(child instanceof Classifier) || !(parent instanceof Classifier)) {
			return null;
		}
		// createGeneralization makes the child own the generalization, so it is not placed in a
		// package.
		return register(mGeneralization, ((Classifier) child).createGeneralization((Classifier) parent));
	}

	/** A «realize» abstraction of a classifier from an interface becomes an interface realization. */
	public Object doSwitch(MAbstraction mAbstraction) {
		// Only an abstraction stereotyped realize, with exactly one client and exactly one
		// supplier, is considered for an interface realization.
		if (mAbstraction.getStereotype() != null && "realize".equals(mAbstraction.getStereotype().getName())
			&& mAbstraction.getClients().size() == 1 && mAbstraction.getSuppliers().size() == 1) {
			Element client = get((MElement) mAbstraction.getClients().iterator().next());
			Element supplier = get((MElement) mAbstraction.getSuppliers().iterator().next());
			// Other combinations fall through to a plain Abstraction with the same clients and
			// suppliers, for example an interface realizing an interface.
			if (client instanceof BehavioredClassifier && supplier instanceof Interface) {
				// The client owns the realization, so, as with generalizations, place is not used.
				return register(mAbstraction, ((BehavioredClassifier) client).createInterfaceRealization(
					mAbstraction.getName(), (Interface) supplier));
			}
		}
		return dependency(mAbstraction, FACTORY.createAbstraction());
	}

	public Object doSwitch(MDependency mDependency) {
		return dependency(mDependency, FACTORY.createDependency());
	}

	private Dependency dependency(MDependency source, Dependency dependency) {
		register(source, dependency);
		// Clients and suppliers that cannot be converted, or that are not named elements, are
		// skipped. The dependency is still placed even if both of its lists end up empty.
		for (Object client : source.getClients()) {
			Element element = get((MElement) client);
			if (element instanceof NamedElement) {
				dependency.getClients().add((NamedElement) element);
			}
		}
		for (Object supplier : source.getSuppliers()) {
			Element element = get((MElement) supplier);
			if (element instanceof NamedElement) {
				dependency.getSuppliers().add((NamedElement) element);
			}
		}
		return place(source, dependency);
	}

	/** Each end becomes an owned end of the association, navigable where the source end is. */
	public Object doSwitch(MAssociation mAssociation) {
		// The association is registered and placed before its ends are converted.
		Association association = place(mAssociation, register(mAssociation, FACTORY.createAssociation()));
		for (Object connection : mAssociation.getConnections()) {
			MAssociationEnd end = (MAssociationEnd) connection;
			// Each end is registered as its own property, so references to the NS-UML end resolve
			// to it. The association owns every end, whether or not it is navigable.
			Property property = register(end, FACTORY.createProperty());
			property.setType((Type) get(end.getType()));
			multiplicity(property, end.getMultiplicity());
			// Composite becomes composite and aggregate becomes shared. Anything else keeps UML2's
			// default of none.
			if (end.getAggregation() == MAggregationKind.COMPOSITE) {
				property.setAggregation(AggregationKind.COMPOSITE_LITERAL);
			} else if (end.getAggregation() == MAggregationKind.AGGREGATE) {
				property.setAggregation(AggregationKind.SHARED_LITERAL);
			}
			association.getOwnedEnds().add(property);
			if (end.isNavigable()) {
				// Navigable ends are additionally listed as navigable owned ends.
				association.getNavigableOwnedEnds().add(property);
			}
		}
		return association;
	}

	/** A connector between the roles of its collaboration. */
	public Object doSwitch(MAssociationRole mAssociationRole) {
		// A role outside a collaboration is converted as a plain association. doSwitch is called
		// directly, because get would dispatch back to this method.
		if (!(get(mAssociationRole.getNamespace()) instanceof Collaboration)) {
			return doSwitch((MAssociation) mAssociationRole);
		}
		Connector connector = register(mAssociationRole, FACTORY.createConnector());
		((Collaboration) get(mAssociationRole.getNamespace())).getOwnedConnectors().add(connector);
		for (Object connection : mAssociationRole.getConnections()) {
			// Each connector end plays the UML2 counterpart of its end's type, normally a
			// classifier role that has been converted to a property.
			connector.createEnd().setRole((ConnectableElement) get(((MAssociationEnd) connection).getType()));
		}
		return connector;
	}

	/** A role property of its collaboration, typed by the role's first base. */
	public Object doSwitch(MClassifierRole mClassifierRole) {
		Property role = register(mClassifierRole, FACTORY.createProperty());
		if (!mClassifierRole.getBases().isEmpty()) {
			// Only the first base types the role; any further bases are ignored.
			role.setType((Type) get((MElement) mClassifierRole.getBases().iterator().next()));
		}
		multiplicity(role, mClassifierRole.getMultiplicity());
		// The role is dropped when its namespace cannot take it as an owned attribute.
		if (own(mClassifierRole, mClassifierRole.getNamespace(), "ownedAttribute", role) == null) {
			return null;
		}
		((Collaboration) role.getOwner()).getCollaborationRoles().add(role);
		return role;
	}

	/**
	 * A message of the interaction that its collaboration owns, from the lifeline of its sender to
	 * the lifeline of its receiver; its sort follows its action.
	 */
	public Object doSwitch(MMessage mMessage) {
		// A message whose interaction is not in a collaboration yields null.
		Interaction interaction = interaction(mMessage.getInteraction());
		if (interaction == null) {
			return null;
		}
		// The message is registered before its action is converted, so any lookup of this message
		// during that conversion hits the map.
		Message message = register(mMessage, FACTORY.createMessage());
		interaction.getMessages().add(message);
		MAction action = mMessage.getAction();
		get(action);
		// Call actions give a synchronous or asynchronous call, depending on isAsynchronous.
		// Create, return and destroy have their own sorts. Any other action, including none, gives
		// an asynchronous signal.
		if (action instanceof MCallAction) {
			message.setMessageSort(action.isAsynchronous() ? MessageSort.ASYNCH_CALL_LITERAL
				: MessageSort.SYNCH_CALL_LITERAL);
		} else if (action instanceof MCreateAction) {
			message.setMessageSort(MessageSort.CREATE_MESSAGE_LITERAL);
		} else if (action instanceof MReturnAction) {
			message.setMessageSort(MessageSort.REPLY_LITERAL);
		} else if (action instanceof MDestroyAction) {
			message.setMessageSort(MessageSort.DELETE_MESSAGE_LITERAL);
		} else {
			message.setMessageSort(MessageSort.ASYNCH_SIGNAL_LITERAL);
		}
		// Each message adds two new occurrence fragments, send before receive. Lifelines are
		// shared per role across the messages of the interaction.
		message.setSendEvent(occurrence(message, lifeline(interaction, mMessage.getSender())));
		message.setReceiveEvent(occurrence(message, lifeline(interaction, mMessage.getReceiver())));
		// The connector is set only when the communication connection converted to a Connector,
		// that is, an association role of a collaboration.
		if (get(mMessage.getCommunicationConnection()) instanceof Connector) {
			message.setConnector((Connector) get(mMessage.getCommunicationConnection()));
		}
		return message;
	}

	private Interaction interaction(MInteraction mInteraction) {
		// The interaction exists only if its context converts to a collaboration.
		if (mInteraction == null || !(get(mInteraction.getContext()) instanceof Collaboration)) {
			return null;
		}
		// map.get is used rather than get, because doGlobalSwitch has no case for MInteraction and
		// get would record it as unconverted. The first message creates the interaction, and later
		// messages reuse it.
		Interaction interaction = (Interaction) map.get(mInteraction);
		if (interaction == null) {
			interaction = register(mInteraction, FACTORY.createInteraction());
			((Collaboration) get(mInteraction.getContext())).getOwnedBehaviors().add(interaction);
		}
		return interaction;
	}

	private Element collaboration(MMessage message) {
		// This is the collaboration whose owned behaviors receive the activity of a message's
		// action.
		return message.getInteraction() == null ? null : get(message.getInteraction().getContext());
	}

	private Lifeline lifeline(Interaction interaction, MClassifierRole role) {
		Element represents = get(role);
		// Lifelines are matched on the identity of the represented element. For example, three
		// messages between roles A and B create only two lifelines. A role that cannot be
		// converted gets a lifeline with no represented element, and that lifeline is shared by
		// every such role.
		for (Lifeline lifeline : interaction.getLifelines()) {
			if (lifeline.getRepresents() == represents) {
				return lifeline;
			}
		}
		Lifeline lifeline = interaction.createLifeline(role == null ? null : role.getName());
		lifeline.setRepresents((ConnectableElement) represents);
		return lifeline;
	}

	/**
	 * The message must already belong to an interaction; doSwitch(MMessage) ensures this by adding
	 * it before creating occurrences.
	 */
	private static MessageOccurrenceSpecification occurrence(Message message, Lifeline lifeline) {
		MessageOccurrenceSpecification occurrence = FACTORY.createMessageOccurrenceSpecification();
		occurrence.setMessage(message);
		occurrence.getCovereds().add(lifeline);
		message.getInteraction().getFragments().add(occurrence);
		return occurrence;
	}

	public Object doSwitch(MObject mObject) {
		return instance(mObject);
	}

	public Object doSwitch(MNodeInstance mNodeInstance) {
		return instance(mNodeInstance);
	}

	public Object doSwitch(MComponentInstance mComponentInstance) {
		return instance(mComponentInstance);
	}

	private InstanceSpecification instance(MInstance source) {
		InstanceSpecification instance = register(source, FACTORY.createInstanceSpecification());
		// Classifiers that cannot be converted, or that convert to non-classifiers, are skipped.
		for (Object classifier : source.getClassifiers()) {
			Element element = get((MElement) classifier);
			if (element instanceof Classifier) {
				instance.getClassifiers().add((Classifier) element);
			}
		}
		return place(source, instance);
	}

	/** Owned by the extending use case. */
	public Object doSwitch(MExtend mExtend) {
		Element extension = get(mExtend.getExtension());
		Element base = get(mExtend.getBase());
		if (!(extension instanceof UseCase) || !(base instanceof UseCase)) {
			return null;
		}
		// The extending use case owns the extend, and both ends must be use cases.
		return register(mExtend, ((UseCase) extension).createExtend(mExtend.getName(), (UseCase) base));
	}

	/** Owned by the including (base) use case. */
	public Object doSwitch(MInclude mInclude) {
		Element base = get(mInclude.getBase());
		Element addition = get(mInclude.getAddition());
		if (!(base instanceof UseCase) || !(addition instanceof UseCase)) {
			return null;
		}
		// The base use case owns the include, and both ends must be use cases.
		return register(mInclude, ((UseCase) base).createInclude(mInclude.getName(), (UseCase) addition));
	}

	public Object doSwitch(MStateMachine mStateMachine) {
		StateMachine stateMachine = place(mStateMachine, register(mStateMachine, FACTORY.createStateMachine()));
		// This region is the one the machine's top state maps to, and every top-level vertex is
		// added to it.
		stateMachine.createRegion("region"); //$NON-NLS-1$
		return stateMachine;
	}

	public Object doSwitch(MActivityGraph mActivityGraph) {
		// No region is created, because vertices of an activity graph become activity nodes.
		return place(mActivityGraph, register(mActivityGraph, FACTORY.createActivity()));
	}

	/** The container of a vertex: the region of a state machine or of a state, or an activity. */
	private Element container(MStateVertex vertex) {
		// The top composite state maps to the machine's region or to the activity, which is what
		// vertices directly inside it get.
		Element container = get(vertex.getContainer());
		if (container instanceof State) {
			State state = (State) container;
			// A nested state hands out its first region, created here if it has none. This means
			// even the vertex test can add a region.
			return state.getRegions().isEmpty() ? state.createRegion("region") : state.getRegions().get(0); //$NON-NLS-1$
		}
		return container;
	}

	private boolean inActivity(MStateVertex vertex) {
		// This decides, per vertex, between an activity node and a state-machine vertex.
		return container(vertex) instanceof Activity;
	}

	private <T extends Vertex> T vertex(MStateVertex source, T vertex) {
		register(source, vertex);
		Element container = container(source);
		// A container that is not a region, such as one that could not be converted, undoes the
		// registration and returns null, so get records the vertex as unconverted.
		if (!(container instanceof Region)) {
			map.remove(source);
			return null;
		}
		((Region) container).getSubvertices().add(vertex);
		return vertex;
	}

	private <T extends ActivityNode> T node(MStateVertex source, T node) {
		register(source, node);
		((Activity) container(source)).getNodes().add(node);
		return node;
	}

	/** A state, or an action of an activity graph. */
	public Object doSwitch(MState mState) {
		return inActivity(mState) ? node(mState, FACTORY.createOpaqueAction()) : vertex(mState, FACTORY.createState());
	}

	/** The top state stands for the region of its state machine, or for its activity. */
	public Object doSwitch(MCompositeState mCompositeState) {
		if (mCompositeState.getStateMachine() != null) {
			Element machine = get(mCompositeState.getStateMachine());
			// For a state machine the top state stands for region 0, created by the state machine
			// converter. For an activity graph it stands for the activity itself.
			Element top = machine instanceof StateMachine ? ((StateMachine) machine).getRegions().get(0) : machine;
			if (top != null) {
				// A null top stores nothing, and get then records the state as unconverted.
				map.put(mCompositeState, top);
			}
			return top;
		}
		if (inActivity(mCompositeState)) {
			return node(mCompositeState, FACTORY.createOpaqueAction());
		}
		// A nested composite state becomes a state with a region ready for its subvertices.
		State state = vertex(mCompositeState, FACTORY.createState());
		if (state != null) {
			state.createRegion("region"); //$NON-NLS-1$
		}
		return state;
	}

	public Object doSwitch(MSubmachineState mSubmachineState) {
		State state = vertex(mSubmachineState, FACTORY.createState());
		// The submachine is linked only if it converts to a StateMachine.
		if (state != null && get(mSubmachineState.getSubmachine()) instanceof StateMachine) {
			state.setSubmachine((StateMachine) get(mSubmachineState.getSubmachine()));
		}
		return state;
	}

	/** UML2 has no synch state: it becomes a state. */
	public Object doSwitch(MSynchState mSynchState) {
		return vertex(mSynchState, FACTORY.createState());
	}

	public Object doSwitch(MPseudostate mPseudostate) {
		// A null kind is treated as initial.
		int kind = mPseudostate.getKind() == null ? MPseudostateKind._INITIAL : mPseudostate.getKind().getValue();
		if (inActivity(mPseudostate)) {
			switch (kind) {
			case MPseudostateKind._INITIAL:
				return node(mPseudostate, FACTORY.createInitialNode());
			case MPseudostateKind._FORK:
				return node(mPseudostate, FACTORY.createForkNode());
			case MPseudostateKind._JOIN:
				return node(mPseudostate, FACTORY.createJoinNode());
			case MPseudostateKind._BRANCH:
				return node(mPseudostate, FACTORY.createDecisionNode());
			// Junctions, history and final kinds in an activity graph all become merge nodes.
			default:
				return node(mPseudostate, FACTORY.createMergeNode());
			}
		}
		Pseudostate pseudostate = FACTORY.createPseudostate();
		switch (kind) {
		case MPseudostateKind._DEEP_HISTORY:
			pseudostate.setKind(PseudostateKind.DEEP_HISTORY_LITERAL);
			break;
		case MPseudostateKind._SHALLOW_HISTORY:
			pseudostate.setKind(PseudostateKind.SHALLOW_HISTORY_LITERAL);
			break;
		case MPseudostateKind._FORK:
			pseudostate.setKind(PseudostateKind.FORK_LITERAL);
			break;
		case MPseudostateKind._JOIN:
			pseudostate.setKind(PseudostateKind.JOIN_LITERAL);
			break;
		// Branch becomes a choice, final becomes terminate, and any unmatched kind becomes
		// initial.
		case MPseudostateKind._BRANCH:
			pseudostate.setKind(PseudostateKind.CHOICE_LITERAL);
			break;
		case MPseudostateKind._JUNCTION:
			pseudostate.setKind(PseudostateKind.JUNCTION_LITERAL);
			break;
		case MPseudostateKind._FINAL:
			pseudostate.setKind(PseudostateKind.TERMINATE_LITERAL);
			break;
		default:
			pseudostate.setKind(PseudostateKind.INITIAL_LITERAL);
		}
		return vertex(mPseudostate, pseudostate);
	}

	public Object doSwitch(MFinalState mFinalState) {
		return inActivity(mFinalState) ? node(mFinalState, FACTORY.createActivityFinalNode())
			: vertex(mFinalState, FACTORY.createFinalState());
	}

	public Object doSwitch(MActionState mActionState) {
		return inActivity(mActionState) ? node(mActionState, FACTORY.createOpaqueAction())
			: vertex(mActionState, FACTORY.createState());
	}

	public Object doSwitch(MObjectFlowState mObjectFlowState) {
		if (!inActivity(mObjectFlowState)) {
			return vertex(mObjectFlowState, FACTORY.createState());
		}
		// Object flow states become central buffer nodes typed by the state's type. Transitions
		// touching them then become object flows.
		CentralBufferNode node = node(mObjectFlowState, FACTORY.createCentralBufferNode());
		node.setType((Type) get(mObjectFlowState.getType()));
		return node;
	}

	/**
	 * A transition of the region of its source with its guard; in an activity graph an object flow
	 * when an end is an object node, else a control flow.
	 */
	public Object doSwitch(MTransition mTransition) {
		Element source = get(mTransition.getSource());
		Element target = get(mTransition.getTarget());
		// Both ends must be activity nodes. If either end is an object node, the edge becomes an
		// object flow; otherwise it becomes a control flow.
		if (source instanceof ActivityNode && target instanceof ActivityNode) {
			ActivityEdge edge = register(mTransition, source instanceof ObjectNode || target instanceof ObjectNode
				? FACTORY.createObjectFlow() : FACTORY.createControlFlow());
			((ActivityNode) source).getActivity().getEdges().add(edge);
			edge.setSource((ActivityNode) source);
			edge.setTarget((ActivityNode) target);
			return edge;
		}
		// Mixed or unconverted ends yield null.
		if (!(source instanceof Vertex) || !(target instanceof Vertex)) {
			return null;
		}
		Transition transition = register(mTransition, FACTORY.createTransition());
		((Vertex) source).getContainer().getTransitions().add(transition);
		transition.setSource((Vertex) source);
		transition.setTarget((Vertex) target);
		// A guard is added only when its expression has a body. Body and language are added at the
		// same index, and the language may be null.
		if (mTransition.getGuard() != null && body(mTransition.getGuard().getExpression()) != null) {
			Constraint guard = transition.createGuard(mTransition.getGuard().getName());
			OpaqueExpression specification = (OpaqueExpression) guard.createSpecification(null, null,
				UMLPackage.Literals.OPAQUE_EXPRESSION);
			specification.getBodies().add(body(mTransition.getGuard().getExpression()));
			specification.getLanguages().add(mTransition.getGuard().getExpression().getLanguage());
		}
		return transition;
	}

	public Object doSwitch(MCallAction mCallAction) {
		CallOperationAction action = action(mCallAction, FACTORY.createCallOperationAction());
		// The operation is set only if it converts to an Operation.
		if (get(mCallAction.getOperation()) instanceof Operation) {
			action.setOperation((Operation) get(mCallAction.getOperation()));
		}
		return action;
	}

	public Object doSwitch(MCreateAction mCreateAction) {
		CreateObjectAction action = action(mCreateAction, FACTORY.createCreateObjectAction());
		// The created classifier is set only if the instantiation converts to a Classifier.
		if (get(mCreateAction.getInstantiation()) instanceof Classifier) {
			action.setClassifier((Classifier) get(mCreateAction.getInstantiation()));
		}
		return action;
	}

	public Object doSwitch(MReturnAction mReturnAction) {
		return action(mReturnAction, FACTORY.createReplyAction());
	}

	public Object doSwitch(MDestroyAction mDestroyAction) {
		return action(mDestroyAction, FACTORY.createDestroyObjectAction());
	}

	public Object doSwitch(MAction mAction) {
		OpaqueAction action = action(mAction, FACTORY.createOpaqueAction());
		// The script's body and language are added together, keeping the two lists aligned.
		if (body(mAction.getScript()) != null) {
			action.getBodies().add(body(mAction.getScript()));
			action.getLanguages().add(mAction.getScript().getLanguage());
		}
		return action;
	}

	/**
	 * The action goes into an activity of its own: the effect of its transition, the entry, exit
	 * or do activity of its state, a behavior of the collaboration of its messages, or else a
	 * behavior of what holds it.
	 */
	private <T extends Action> T action(MAction source, T action) {
		register(source, action);
		// Every action gets a new activity named after it, with the action as its only node.
		Activity activity = FACTORY.createActivity();
		activity.setName(source.getName());
		activity.getNodes().add(action);
		MBase container = source.getModelElementContainer();
		Element owner = container instanceof MElement ? get((MElement) container) : null;
		// An action held by a transition becomes its effect.
		if (owner instanceof Transition) {
			((Transition) owner).setEffect(activity);
		} else if (owner instanceof State && container instanceof MState) {
			MState state = (MState) container;
			// Entry and exit are matched by identity. Any other action of the state becomes its do
			// activity.
			if (state.getEntry() == source) {
				((State) owner).setEntry(activity);
			} else if (state.getExit() == source) {
				((State) owner).setExit(activity);
			} else {
				((State) owner).setDoActivity(activity);
			}
		} else if (source.getMessages().isEmpty() || !add(collaboration((MMessage) source.getMessages().iterator().next()),
			"ownedBehavior", activity)) { //$NON-NLS-1$
			place(source, activity);
		}
		return action;
	}
}
