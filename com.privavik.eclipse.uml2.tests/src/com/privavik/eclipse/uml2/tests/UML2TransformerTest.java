/*
 * Converts a fixture NS-UML model built by ArgoProject with UML2Transformer, which fills a map
 * from each source element to its UML2 counterpart. The tests then look up converted elements by
 * their source names. One test checks packages, classes, attributes, operations, generalizations,
 * realizations, dependencies, associations, use case relations and instances. The other checks
 * state machines, activities, collaborations, interactions and call actions. JUnit builds a new
 * instance for each test method, so the fixture and the map are never shared between the two
 * tests.
 */
package com.privavik.eclipse.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.CallOperationAction;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Collaboration;
import org.eclipse.uml2.uml.ControlFlow;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Extend;
import org.eclipse.uml2.uml.Include;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InterfaceRealization;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.ObjectFlow;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.PseudostateKind;
import org.eclipse.uml2.uml.Region;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.VisibilityKind;
import org.junit.jupiter.api.Test;

import com.privavik.eclipse.uml2.umrimporter.impl.UML2Transformer;

import ru.novosoft.uml.foundation.core.MElement;

/** The rules by which NS-UML elements become UML2 elements. */
public class UML2TransformerTest {

    private final ArgoProject argo = new ArgoProject();

    /**
     * Filled by convert, keyed by source element.
     */
    private final Map<MElement, Element> map = new HashMap<MElement, Element>();

    /**
     * Returns null when no source element has the name or the found element was not converted.
     */
    private Element converted(String name) {
        return map.get(argo.find(name));
    }

    @Test
    public void structureAndRelationships() {
        new UML2Transformer().convert(argo.model(), map);
        Model model = (Model) map.get(argo.model());
        Class order = (Class) converted("Order");
        assertSame(model.getNestedPackage("sales"), order.getPackage());
        // A null type argument matches an attribute of any type.
        Property total = order.getOwnedAttribute("total", null);
        assertEquals("int", total.getType().getName());
        assertEquals(VisibilityKind.PRIVATE_LITERAL, total.getVisibility());
        // Lower 0 and upper -1 make the multiplicity 0..*, because -1 stands for unlimited in
        // UML2.
        assertEquals(0, total.getLower());
        assertEquals(-1, total.getUpper());
        Operation pay = order.getOwnedOperations().get(0);
        assertEquals("amount", pay.getOwnedParameters().get(0).getName());
        assertSame(converted("Base"), order.getGenerals().get(0));
        assertTrue(((Class) converted("Base")).isAbstract());
        assertSame(converted("Payable"), ((InterfaceRealization) converted("realizes")).getContract());
        // The ternary yields null when the element is not a Dependency, so the assertion fails
        // instead of throwing a ClassCastException.
        assertEquals(List.of(order), converted("uses") instanceof org.eclipse.uml2.uml.Dependency
                ? ((org.eclipse.uml2.uml.Dependency) converted("uses")).getClients() : null);

        Association places = (Association) converted("places");
        Property orders = places.getMemberEnd("orders", null);
        assertEquals(AggregationKind.COMPOSITE_LITERAL, orders.getAggregation());
        // Only the orders end is both owned by the association and navigable.
        assertEquals(List.of(orders), places.getNavigableOwnedEnds());
        assertEquals(1, orders.getLower());

        assertSame(converted("Pay"), ((Include) converted("includes")).getAddition());
        assertSame(converted("Buy"), ((Include) converted("includes")).getIncludingCase());
        assertSame(converted("Buy"), ((Extend) converted("extends")).getExtendedCase());
        assertSame(converted("Gift"), ((Extend) converted("extends")).getExtension());
        // Each instance keeps its classifier: the node instance box is typed by Server and anOrder
        // by Order.
        assertEquals(List.of(converted("Server")), ((InstanceSpecification) converted("box")).getClassifiers());
        assertEquals(List.of(order), ((InstanceSpecification) converted("anOrder")).getClassifiers());
    }

    @Test
    public void behaviors() {
        new UML2Transformer().convert(argo.model(), map);
        StateMachine life = (StateMachine) converted("life");
        assertSame(converted("Order"), life.getOwner());
        Region region = life.getRegions().get(0);
        // Open sits in the machine's top region, and Editing sits in Open's first region, so
        // nesting is preserved.
        assertSame(region, ((State) converted("Open")).getContainer());
        assertSame(((State) converted("Open")).getRegions().get(0), ((State) converted("Editing")).getContainer());
        assertEquals(PseudostateKind.DEEP_HISTORY_LITERAL, ((Pseudostate) converted("H")).getKind());
        assertEquals(PseudostateKind.CHOICE_LITERAL, ((Pseudostate) converted("branch")).getKind());
        // Paying refers back to its own state machine as the submachine.
        assertSame(life, ((State) converted("Paying")).getSubmachine());
        Transition paid = (Transition) converted("Editing to Paying");
        assertSame(converted("Paying"), paid.getTarget());
        // The guard text becomes the single body of an opaque expression.
        assertEquals(List.of("paid"), ((OpaqueExpression) paid.getGuard().getSpecification()).getBodies());

        Activity flow = (Activity) converted("flow");
        assertSame(converted("Customer"), flow.getOwner());
        // A flow into the buffer node cart becomes an ObjectFlow, while the flow from begin to
        // Pick becomes a ControlFlow.
        assertTrue(converted("Pick to cart") instanceof ObjectFlow);
        assertTrue(converted("begin to Pick") instanceof ControlFlow);
        assertSame(converted("Order"), ((org.eclipse.uml2.uml.CentralBufferNode) converted("cart")).getType());

        Collaboration checkout = (Collaboration) converted("checkout");
        Property buyer = (Property) converted("buyer");
        assertSame(converted("Customer"), buyer.getType());
        assertTrue(checkout.getCollaborationRoles().contains(buyer));
        Interaction talk = (Interaction) converted("talk");
        assertSame(checkout, talk.getOwner());
        // The set checks that each of the five sorts occurs at least once, not how many messages
        // there are.
        assertEquals(Set.of(MessageSort.CREATE_MESSAGE_LITERAL, MessageSort.SYNCH_CALL_LITERAL, MessageSort.REPLY_LITERAL,
                MessageSort.DELETE_MESSAGE_LITERAL, MessageSort.ASYNCH_SIGNAL_LITERAL),
                talk.getMessages().stream().map(Message::getMessageSort).collect(Collectors.toSet()));
        Message pay = (Message) converted("pay()");
        assertSame(converted("link"), pay.getConnector());
        // Exactly two lifelines, with the first representing the buyer role.
        assertEquals(2, talk.getLifelines().size());
        assertSame(buyer, talk.getLifelines().get(0).getRepresents());
        CallOperationAction call = (CallOperationAction) converted("pay action");
        assertSame(((Class) converted("Order")).getOwnedOperations().get(0), call.getOperation());
        // The action's activity is owned by the collaboration.
        assertSame(checkout, call.getActivity().getOwner());
        // No source element may be mapped to null.
        assertFalse(map.containsValue(null));
    }
}
