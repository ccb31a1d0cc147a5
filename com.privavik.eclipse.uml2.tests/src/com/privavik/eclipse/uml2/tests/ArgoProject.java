/*
 * Builds a small ArgoUML project entirely in memory for the import tests. model() fills one NSUML
 * model with class, use case, deployment, state machine, activity and collaboration elements.
 * xmi() serializes the model and keeps the writer's map from elements to XMI ids. fig() and
 * diagram() then produce PGML text whose href attributes are those ids, found by element name
 * through find(), and archive() zips the XMI with the collected diagrams. The calls must come in
 * that order: diagram() and fig() with an element name read the id map, which is null until xmi()
 * has run, and archive() writes only the diagrams queued before it.
 */
package com.privavik.eclipse.uml2.tests;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.novosoft.uml.MBase;
import ru.novosoft.uml.MFactory;
import ru.novosoft.uml.behavior.activity_graphs.MActionState;
import ru.novosoft.uml.behavior.activity_graphs.MActivityGraph;
import ru.novosoft.uml.behavior.activity_graphs.MObjectFlowState;
import ru.novosoft.uml.behavior.collaborations.MAssociationEndRole;
import ru.novosoft.uml.behavior.collaborations.MAssociationRole;
import ru.novosoft.uml.behavior.collaborations.MClassifierRole;
import ru.novosoft.uml.behavior.collaborations.MCollaboration;
import ru.novosoft.uml.behavior.collaborations.MInteraction;
import ru.novosoft.uml.behavior.collaborations.MMessage;
import ru.novosoft.uml.behavior.common_behavior.MAction;
import ru.novosoft.uml.behavior.common_behavior.MCallAction;
import ru.novosoft.uml.behavior.common_behavior.MComponentInstance;
import ru.novosoft.uml.behavior.common_behavior.MNodeInstance;
import ru.novosoft.uml.behavior.common_behavior.MObject;
import ru.novosoft.uml.behavior.state_machines.MCompositeState;
import ru.novosoft.uml.behavior.state_machines.MGuard;
import ru.novosoft.uml.behavior.state_machines.MPseudostate;
import ru.novosoft.uml.behavior.state_machines.MStateMachine;
import ru.novosoft.uml.behavior.state_machines.MStateVertex;
import ru.novosoft.uml.behavior.state_machines.MSubmachineState;
import ru.novosoft.uml.behavior.state_machines.MTransition;
import ru.novosoft.uml.behavior.use_cases.MExtend;
import ru.novosoft.uml.behavior.use_cases.MInclude;
import ru.novosoft.uml.behavior.use_cases.MUseCase;
import ru.novosoft.uml.foundation.core.MAbstraction;
import ru.novosoft.uml.foundation.core.MAssociation;
import ru.novosoft.uml.foundation.core.MAssociationEnd;
import ru.novosoft.uml.foundation.core.MAttribute;
import ru.novosoft.uml.foundation.core.MClass;
import ru.novosoft.uml.foundation.core.MClassifier;
import ru.novosoft.uml.foundation.core.MComponent;
import ru.novosoft.uml.foundation.core.MDataType;
import ru.novosoft.uml.foundation.core.MDependency;
import ru.novosoft.uml.foundation.core.MGeneralization;
import ru.novosoft.uml.foundation.core.MInterface;
import ru.novosoft.uml.foundation.core.MModelElement;
import ru.novosoft.uml.foundation.core.MNamespace;
import ru.novosoft.uml.foundation.core.MNode;
import ru.novosoft.uml.foundation.core.MOperation;
import ru.novosoft.uml.foundation.core.MParameter;
import ru.novosoft.uml.foundation.data_types.MAggregationKind;
import ru.novosoft.uml.foundation.data_types.MBooleanExpression;
import ru.novosoft.uml.foundation.data_types.MMultiplicity;
import ru.novosoft.uml.foundation.data_types.MParameterDirectionKind;
import ru.novosoft.uml.foundation.data_types.MPseudostateKind;
import ru.novosoft.uml.foundation.data_types.MVisibilityKind;
import ru.novosoft.uml.foundation.extension_mechanisms.MStereotype;
import ru.novosoft.uml.model_management.MModel;
import ru.novosoft.uml.model_management.MPackage;
import ru.novosoft.uml.xmi.XMIWriter;

/** Test helper: an ArgoUML project archive with each kind of element and figure, made in code. */
public class ArgoProject {

    /**
     * Single default factory that model() and every static helper use to create elements.
     */
    private static final MFactory F = MFactory.getDefaultFactory();

    /**
     * Root of everything built here; model() adds to it and find() searches it, so calling model()
     * twice would add a second set of elements with the same names, and find() would return
     * whichever comes first depth-first.
     */
    private final MModel model = F.createModel();

    /**
     * Element-to-XMI-id map taken from the writer by xmi(); it is null before that, so diagram()
     * or fig() with an element name throws NullPointerException if called first.
     */
    private Map<?, ?> ids;

    /**
     * PGML documents in the order diagram() was called; the list index becomes the number in each
     * archive entry name, so the first diagram is stored as shop_0.pgml.
     */
    private final List<String> diagrams = new ArrayList<String>();

    /**
     * Names the element, makes the namespace its owner, and hands back the same object with its
     * own type so the caller can go on setting it up.
     */
    private <T extends MModelElement> T add(MNamespace namespace, String name, T element) {
        element.setName(name);
        namespace.addOwnedElement(element);
        return element;
    }

    /**
     * Fills the shared model and returns it; the import test looks elements up by the names set
     * here, such as "Order", "isA" or "Editing to Paying", so renaming one here breaks the figure
     * references there.
     */
    public MModel model() {
        model.setName("shop");
        MPackage sales = add(model, "sales", F.createPackage());
        MDataType integer = add(model, "int", F.createDataType());
        MClass base = add(sales, "Base", F.createClass());
        base.setAbstract(true);
        MClass order = add(sales, "Order", F.createClass());
        // total is a private attribute of type int with multiplicity 0..*; the import test expects
        // it as Property:total nested inside the Order figure.
        MAttribute total = F.createAttribute();
        total.setName("total");
        order.addFeature(total);
        total.setType(integer);
        total.setVisibility(MVisibilityKind.PRIVATE);
        total.setMultiplicity(new MMultiplicity("0..*"));
        // pay takes one in-parameter, amount, of type int; the call action built near the end of
        // this method refers to this operation.
        MOperation pay = F.createOperation();
        pay.setName("pay");
        order.addFeature(pay);
        MParameter amount = F.createParameter();
        amount.setName("amount");
        amount.setType(integer);
        amount.setKind(MParameterDirectionKind.IN);
        pay.addParameter(amount);
        MInterface payable = add(sales, "Payable", F.createInterface());
        // Order specializes the abstract Base; the generalization is named isA, though the import
        // test expects it to come out with a null name.
        MGeneralization generalization = add(sales, "isA", F.createGeneralization());
        generalization.setChild(order);
        generalization.setParent(base);
        // The realize stereotype, owned at model level, marks the abstraction from Order to
        // Payable as a realization; the import test expects it as an InterfaceRealization.
        MStereotype realize = add(model, "realize", F.createStereotype());
        MAbstraction realization = add(sales, "realizes", F.createAbstraction());
        realization.setStereotype(realize);
        realization.addClient(order);
        realization.addSupplier(payable);
        // Order depends on the int data type through the dependency named uses.
        MDependency dependency = add(sales, "uses", F.createDependency());
        dependency.addClient(order);
        dependency.addSupplier(integer);
        MClass customer = add(sales, "Customer", F.createClass());
        // Customer places Orders: both ends get MMultiplicity.M1_N from end(), and only the orders
        // end is navigable, with composite aggregation.
        MAssociation places = add(sales, "places", F.createAssociation());
        end(places, customer, "customer", false, MAggregationKind.NONE);
        end(places, order, "orders", true, MAggregationKind.COMPOSITE);

        // Use cases: Buy includes Pay and is extended by Gift; the actor Clerk takes part in no
        // relationship.
        MUseCase buy = add(model, "Buy", F.createUseCase());
        MUseCase pays = add(model, "Pay", F.createUseCase());
        MUseCase gift = add(model, "Gift", F.createUseCase());
        add(model, "Clerk", F.createActor());
        MInclude include = add(model, "includes", F.createInclude());
        include.setBase(buy);
        include.setAddition(pays);
        MExtend extend = add(model, "extends", F.createExtend());
        extend.setBase(buy);
        extend.setExtension(gift);

        // Deployment elements: box is an instance of the node Server, running of the component
        // App, and anOrder an object of the class Order; all are owned by the model itself.
        MNode server = add(model, "Server", F.createNode());
        MComponent app = add(model, "App", F.createComponent());
        MNodeInstance box = add(model, "box", F.createNodeInstance());
        box.addClassifier(server);
        MComponentInstance running = add(model, "running", F.createComponentInstance());
        running.addClassifier(app);
        MObject anOrder = add(model, "anOrder", F.createObject());
        anOrder.addClassifier(order);

        // Order's state machine, owned by Order and with Order as its context; its top composite
        // state holds every top-level vertex.
        MStateMachine life = add(order, "life", F.createStateMachine());
        life.setContext(order);
        MCompositeState top = F.createCompositeState();
        life.setTop(top);
        MPseudostate initial = vertex(top, "start", F.createPseudostate());
        // Open is composite and holds Editing and the deep history pseudostate H, which the state
        // diagram shows as figures nested in Open.
        MCompositeState open = vertex(top, "Open", F.createCompositeState());
        MStateVertex editing = vertex(open, "Editing", F.createSimpleState());
        MStateVertex history = vertex(open, "H", F.createPseudostate());
        ((MPseudostate) history).setKind(MPseudostateKind.DEEP_HISTORY);
        MSubmachineState sub = vertex(top, "Paying", F.createSubmachineState());
        MStateVertex sync = vertex(top, "Sync", F.createSynchState());
        MStateVertex done = vertex(top, "Done", F.createFinalState());
        // One more pseudostate per listed kind, each named by kind.getName(); the state diagram in
        // the import test finds them by those names.
        for (MPseudostateKind kind : List.of(MPseudostateKind.FORK, MPseudostateKind.JOIN, MPseudostateKind.JUNCTION,
                MPseudostateKind.BRANCH, MPseudostateKind.SHALLOW_HISTORY)) {
            vertex(top, kind.getName(), F.createPseudostate()).setKind(kind);
        }
        // transition() names each transition "<source> to <target>"; only Editing to Paying has a
        // guard, whose name and text are both "paid".
        transition(life, initial, open, null);
        transition(life, editing, sub, "paid");
        transition(life, sub, sync, null);
        transition(life, sync, done, null);

        // Customer's activity graph, built like the state machine: a top composite state holds
        // begin, Pick, cart (an object flow state typed by Order), split (a fork) and end, chained
        // by four transitions.
        MActivityGraph flow = add(customer, "flow", F.createActivityGraph());
        flow.setContext(customer);
        // The Paying submachine state refers to life itself, the same machine that contains it.
        sub.setSubmachine(life);
        MCompositeState flowTop = F.createCompositeState();
        flow.setTop(flowTop);
        MPseudostate flowStart = vertex(flowTop, "begin", F.createPseudostate());
        MActionState pick = vertex(flowTop, "Pick", F.createActionState());
        MObjectFlowState cart = vertex(flowTop, "cart", F.createObjectFlowState());
        cart.setType(order);
        MStateVertex fork = vertex(flowTop, "split", F.createPseudostate());
        ((MPseudostate) fork).setKind(MPseudostateKind.FORK);
        MStateVertex end = vertex(flowTop, "end", F.createFinalState());
        transition(flow, flowStart, pick, null);
        transition(flow, pick, cart, null);
        transition(flow, cart, fork, null);
        transition(flow, fork, end, null);

        // Collaboration with two classifier roles, buyer based on Customer and bought based on
        // Order, joined by the association role link whose end roles are added buyer first.
        MCollaboration checkout = add(model, "checkout", F.createCollaboration());
        MClassifierRole buyer = add(checkout, "buyer", F.createClassifierRole());
        buyer.addBase(customer);
        MClassifierRole bought = add(checkout, "bought", F.createClassifierRole());
        bought.addBase(order);
        MAssociationRole link = add(checkout, "link", F.createAssociationRole());
        for (MClassifierRole role : List.of(buyer, bought)) {
            MAssociationEndRole endRole = F.createAssociationEndRole();
            endRole.setType(role);
            link.addConnection(endRole);
        }
        // The interaction is tied to checkout only as its context; its five messages each carry a
        // different kind of action.
        MInteraction interaction = F.createInteraction();
        interaction.setName("talk");
        interaction.setContext(checkout);
        message(interaction, "create", buyer, bought, F.createCreateAction());
        MCallAction call = F.createCallAction();
        call.setOperation(pay);
        // Only the pay message calls an operation, Order.pay, and travels over the link role.
        message(interaction, "pay", buyer, bought, call).setCommunicationConnection(link);
        // ok is the only message sent from bought back to buyer.
        message(interaction, "ok", bought, buyer, F.createReturnAction());
        message(interaction, "drop", buyer, bought, F.createDestroyAction());
        message(interaction, "note", buyer, bought, F.createUninterpretedAction());
        return model;
    }

    /**
     * Builds one association end and attaches it; the order of calls fixes the order of the
     * association's connections, and every end gets the same multiplicity, MMultiplicity.M1_N.
     */
    private static MAssociationEnd end(MAssociation association, MClassifier type, String name, boolean navigable,
            MAggregationKind aggregation) {
        MAssociationEnd end = F.createAssociationEnd();
        end.setName(name);
        end.setType(type);
        end.setNavigable(navigable);
        end.setAggregation(aggregation);
        end.setMultiplicity(MMultiplicity.M1_N);
        association.addConnection(end);
        return end;
    }

    /**
     * Names a vertex and adds it as a subvertex of the given composite state, returning it with
     * its own type.
     */
    private static <T extends MStateVertex> T vertex(MCompositeState container, String name, T vertex) {
        vertex.setName(name);
        container.addSubvertex(vertex);
        return vertex;
    }

    /**
     * Creates a transition between two vertices and registers it with the machine; a null guard
     * leaves it unguarded, otherwise a guard is made whose name and java-language expression body
     * are both the guard text.
     */
    private static void transition(MStateMachine machine, MStateVertex source, MStateVertex target, String guard) {
        MTransition transition = F.createTransition();
        // With source "Editing" and target "Paying" this gives "Editing to Paying", the name that
        // figure t1 in the import test looks up.
        transition.setName(source.getName() + " to " + target.getName());
        transition.setSource(source);
        transition.setTarget(target);
        transition.setStateMachine(machine);
        if (guard != null) {
            MGuard condition = F.createGuard();
            condition.setName(guard);
            condition.setExpression(new MBooleanExpression("java", guard));
            transition.setGuard(condition);
        }
    }

    /**
     * Creates a message with its action and appends it to the interaction.
     */
    private static MMessage message(MInteraction interaction, String name, MClassifierRole sender,
            MClassifierRole receiver, MAction action) {
        MMessage message = F.createMessage();
        // "pay" becomes "pay()", the name the sequence figure q3 refers to, while the action
        // becomes "pay action", so a message and its action never share a name for find().
        message.setName(name + "()");
        message.setSender(sender);
        message.setReceiver(receiver);
        action.setName(name + " action");
        // The action is owned by the interaction's context, the checkout collaboration, so the
        // context must be set before this call or getContext() is null.
        interaction.getContext().addOwnedElement(action);
        message.setAction(action);
        interaction.addMessage(message);
        return message;
    }

    /** The element of the model with that name, searched in depth. */
    public MModelElement find(String name) {
        return find(model, name);
    }

    /**
     * Depth-first preorder search: the element itself is tested before its contents, contents are
     * visited in the order getModelElementContents gives, and the first match wins; null means no
     * element has that name. name must not be null, since equals is called on it.
     */
    private static MModelElement find(MBase element, String name) {
        // The root passed in is an MBase, which need not be a model element, hence the type check
        // before reading a name; unnamed elements never match.
        if (element instanceof MModelElement && name.equals(((MModelElement) element).getName())) {
            return (MModelElement) element;
        }
        for (Object content : element.getModelElementContents()) {
            // Null entries among the contents are skipped rather than searched.
            MModelElement found = content == null ? null : find((MBase) content, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Writes the model; from then on figures can point at its elements. */
    public String xmi() throws Exception {
        // Generates the XMI into a string; if the writer reports incomplete XMI, the elements it
        // lists as not contained go into the IllegalStateException message.
        StringWriter text = new StringWriter();
        XMIWriter writer = new XMIWriter(model, text);
        try {
            writer.gen();
        } catch (ru.novosoft.uml.xmi.IncompleteXMIException e) {
            throw new IllegalStateException(writer.getNotContainedElements().toString(), e);
        }
        // The id map is kept only after a successful write, so figures never receive ids from a
        // model that failed to serialize.
        ids = writer.getXMIIDMap();
        return text.toString();
    }

    /** A figure's PGML group; an edge names its ends, and groups inside it are its enclosed figures. */
    public String fig(String name, String figClass, String element, String bounds, String... inside) {
        // For a node, the description is the figure class followed by its bounds in brackets, e.g.
        // "...FigClass[100, 50, 120, 80]"; href is the XMI id of the element found by name, or
        // empty for a figure with no element, such as a note.
        StringBuilder group = new StringBuilder("<group name=\"" + name + "\" description=\"" + figClass
                + (bounds == null ? "" : "[" + bounds + "]") + "\" href=\"" + (element == null ? "" : ids.get(find(element)))
                + "\"");
        // Null bounds mean an edge: the first two extra strings are the source and destination
        // group names, so an edge needs at least two and any more are ignored; fig("g1", ...,
        // "isA", null, "c1", "c2") gives a self-closing group with source="c1" dest="c2".
        if (bounds == null) {
            group.append(" source=\"" + inside[0] + "\" dest=\"" + inside[1] + "\"/>");
            return group.toString();
        }
        // A node's extra strings are complete groups, appended in order as its enclosed figures;
        // with none, the group is empty.
        group.append(">");
        for (String enclosed : inside) {
            group.append(enclosed);
        }
        return group.append("</group>").toString();
    }

    /**
     * Joins the figures in order inside a UTF-8 PGML document whose href is the id of the
     * namespace element found by name, and queues it for archive().
     */
    public void diagram(String name, String namespace, String... figs) {
        diagrams.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pgml name=\"" + name + "\" href=\""
                + ids.get(find(namespace)) + "\">" + String.join("", figs) + "</pgml>");
    }

    /**
     * Zips the given XMI as shop.xmi followed by every queued diagram; try-with-resources closes
     * the zip stream before the bytes are taken, because closing writes the archive's central
     * directory.
     */
    public byte[] archive(String xmi) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("shop.xmi"));
            zip.write(xmi.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < diagrams.size(); i++) {
                zip.putNextEntry(new ZipEntry("shop_" + i + ".pgml"));
                zip.write(diagrams.get(i).getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }
}
