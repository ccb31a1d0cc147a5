/*
 * Imports a generated ArgoUML project end to end. ArgoProject builds the model, its XMI and six
 * PGML diagrams, and the archive is stored as shop.umr in a workspace project and passed to
 * DiagramFileInitializerExt.importProject. The test then loads shop.umldi, renders each diagram to
 * a line of text with describe() and compares the lines. A second test feeds bytes that are not a
 * zip archive and expects the import to fail.
 */
package com.privavik.eclipse.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.argouml.persistence.OpenException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.topcased.modeler.di.model.Diagram;
import org.topcased.modeler.di.model.DiagramElement;
import org.topcased.modeler.di.model.GraphConnector;
import org.topcased.modeler.di.model.GraphEdge;
import org.topcased.modeler.di.model.GraphElement;
import org.topcased.modeler.di.model.GraphNode;
import org.topcased.modeler.diagrams.model.Diagrams;

import com.privavik.eclipse.uml2.umrimporter.DiagramFileInitializerExt;

/** Importing an ArgoUML project. */
public class ImportTest {

    /**
     * Package prefix shared by the figure class names written into the PGML descriptions.
     */
    private static final String UI = "org.argouml.uml.diagram.";

    /**
     * Loads the workspace file through a fresh resource set and returns its first root object, so
     * the file must exist and hold at least one root.
     */
    private static EObject load(IFile file) {
        return new ResourceSetImpl().getResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true),
                true).getContents().get(0);
    }

    /** Each graph element as the kind and name of its element, nested ones in brackets, edges with their ends. */
    private static String describe(GraphElement graph) {
        // Each entry begins with a space, so nested text is trimmed before it goes into brackets;
        // an element without a name renders as "null".
        StringBuilder text = new StringBuilder();
        for (DiagramElement element : graph.getContained()) {
            GraphElement child = (GraphElement) element;
            EObject shown = child.getElement();
            text.append(' ').append(shown.eClass().getName()).append(':')
                    .append(shown instanceof NamedElement ? ((NamedElement) shown).getName() : null);
            if (child instanceof GraphEdge) {
                List<GraphConnector> anchors = ((GraphEdge) child).getAnchor();
                // An edge's ends are named by the elements of the graph nodes that own its first
                // and second anchors, so both anchors must sit on nodes showing named elements.
                text.append('(').append(((NamedElement) ((GraphNode) anchors.get(0).eContainer()).getElement()).getName())
                        .append('>').append(((NamedElement) ((GraphNode) anchors.get(1).eContainer()).getElement()).getName())
                        .append(')');
            } else if (!child.getContained().isEmpty()) {
                // Nested elements are rendered only for nodes; an edge never shows its contents.
                text.append('[').append(describe(child).trim()).append(']');
            }
        }
        return text.toString();
    }

    @Test
    public void importsModelAndDiagrams() throws Exception {
        IProject project = Workspace.javaProject("argo").getProject();
        ArgoProject argo = new ArgoProject();
        // model() must run before xmi(), and xmi() before any fig() or diagram() call, because
        // those look up XMI ids.
        argo.model();
        String xmi = argo.xmi();
        // The classes diagram nests the feature total inside Order and ends with a note that has
        // no element; the expected text shows the note produces nothing.
        argo.diagram("classes", "sales",
                argo.fig("c1", UI + "static_structure.ui.FigClass", "Order", "100, 50, 120, 80",
                        argo.fig("f1", UI + "static_structure.ui.FigFeature", "total", "102, 70, 100, 16")),
                argo.fig("c2", UI + "static_structure.ui.FigClass", "Base", "100, 250, 120, 80"),
                argo.fig("c3", UI + "static_structure.ui.FigClass", "Customer", "400, 50, 120, 80"),
                argo.fig("i1", UI + "static_structure.ui.FigInterface", "Payable", "400, 250, 120, 60"),
                argo.fig("p1", UI + "static_structure.ui.FigPackage", "sales", "600, 50, 80, 60"),
                argo.fig("g1", UI + "ui.FigGeneralization", "isA", null, "c1", "c2"),
                argo.fig("r1", UI + "ui.FigRealization", "realizes", null, "c1", "i1"),
                argo.fig("a1", UI + "ui.FigAssociation", "places", null, "c3", "c1"),
                argo.fig("d1", UI + "ui.FigDependency", "uses", null, "c1", "c2"),
                argo.fig("n1", UI + "ui.FigNote", null, "10, 10, 40, 20"));
        argo.diagram("use cases", "shop",
                argo.fig("u1", UI + "use_case.ui.FigActor", "Clerk", "10, 10, 40, 60"),
                argo.fig("u2", UI + "use_case.ui.FigUseCase", "Buy", "100, 10, 80, 40"),
                argo.fig("u3", UI + "use_case.ui.FigUseCase", "Pay", "100, 100, 80, 40"),
                argo.fig("u4", UI + "use_case.ui.FigUseCase", "Gift", "200, 100, 80, 40"),
                argo.fig("e1", UI + "use_case.ui.FigInclude", "includes", null, "u2", "u3"),
                argo.fig("e2", UI + "use_case.ui.FigExtend", "extends", null, "u4", "u2"));
        String state = UI + "state.ui.";
        argo.diagram("states", "Order",
                argo.fig("s0", state + "FigInitialState", "start", "10, 10, 20, 20"),
                argo.fig("s1", state + "FigCompositeState", "Open", "50, 10, 200, 100",
                        argo.fig("s2", state + "FigState", "Editing", "60, 40, 60, 30"),
                        argo.fig("s3", state + "FigDeepHistoryState", "H", "150, 40, 20, 20")),
                argo.fig("s4", state + "FigSubmachineState", "Paying", "300, 10, 60, 30"),
                argo.fig("s5", state + "FigSynchState", "Sync", "300, 60, 20, 20"),
                argo.fig("s6", state + "FigFinalState", "Done", "300, 100, 20, 20"),
                argo.fig("s7", state + "FigForkState", "fork", "400, 10, 40, 5"),
                argo.fig("s8", state + "FigJoinState", "join", "400, 30, 40, 5"),
                argo.fig("s9", state + "FigJunctionState", "junction", "400, 50, 20, 20"),
                argo.fig("sa", state + "FigBranchState", "branch", "400, 80, 20, 20"),
                argo.fig("sb", state + "FigShallowHistoryState", "shallowHistory", "400, 110, 20, 20"),
                argo.fig("t1", state + "FigTransition", "Editing to Paying", null, "s2", "s4"));
        argo.diagram("activity", "Customer",
                argo.fig("v1", UI + "activity.ui.FigActionState", "Pick", "10, 10, 80, 30"),
                argo.fig("v2", UI + "activity.ui.FigObjectFlowState", "cart", "10, 80, 80, 30"),
                argo.fig("v3", state + "FigTransition", "Pick to cart", null, "v1", "v2"));
        argo.diagram("sequence", "checkout",
                argo.fig("q1", UI + "sequence.ui.FigClassifierRole", "buyer", "10, 10, 80, 300"),
                argo.fig("q2", UI + "sequence.ui.FigClassifierRole", "bought", "200, 10, 80, 300"),
                argo.fig("q3", UI + "sequence.ui.FigMessage", "pay()", null, "q1", "q2"));
        // Nested deployment figures: App inside Server, and the instance running inside box.
        argo.diagram("deployment", "shop",
                argo.fig("x1", UI + "deployment.ui.FigMNode", "Server", "10, 10, 200, 150",
                        argo.fig("x2", UI + "deployment.ui.FigComponent", "App", "20, 40, 80, 40")),
                argo.fig("x3", UI + "deployment.ui.FigMNodeInstance", "box", "300, 10, 200, 150",
                        argo.fig("x4", UI + "deployment.ui.FigComponentInstance", "running", "310, 40, 80, 40")));
        IFile umr = project.getFile("shop.umr");
        // The archive becomes the workspace file shop.umr, with creation forced.
        umr.create(new ByteArrayInputStream(argo.archive(xmi)), true, null);

        List<Integer> worked = new ArrayList<Integer>();
        // Records each progress step the import reports.
        DiagramFileInitializerExt.importProject(umr, new NullProgressMonitor() {
            @Override
            public void worked(int work) {
                worked.add(work);
            }
        });
        // The import reports seven steps of one unit each.
        assertEquals(List.of(1, 1, 1, 1, 1, 1, 1), worked);

        Diagrams diagrams = (Diagrams) load(project.getFile("shop.umldi"));
        Model model = (Model) diagrams.getModel();
        assertEquals("shop", model.getName());
        List<String> described = new ArrayList<String>();
        for (Diagram diagram : diagrams.getDiagrams()) {
            described.add(diagram.getName() + " on " + ((NamedElement) diagram.getElement()).getName() + ":" + describe(diagram));
        }
        // The expected kinds show the mapping: classifier roles become Property, action states
        // OpaqueAction, object flow states CentralBufferNode, the transition between them
        // ObjectFlow, and node and component instances InstanceSpecification; the generalization
        // arrives without its name.
        assertEquals(List.of("classes on sales: Class:Order[Property:total] Class:Base Class:Customer Interface:Payable"
                + " Package:sales Generalization:null(Order>Base) InterfaceRealization:realizes(Order>Payable)"
                + " Association:places(Customer>Order) Dependency:uses(Order>Base)",
                "use cases on shop: Actor:Clerk UseCase:Buy UseCase:Pay UseCase:Gift Include:includes(Buy>Pay) Extend:extends(Gift>Buy)",
                "states on Order: Pseudostate:start State:Open[State:Editing Pseudostate:H] State:Paying State:Sync"
                + " FinalState:Done Pseudostate:fork Pseudostate:join Pseudostate:junction Pseudostate:branch"
                + " Pseudostate:shallowHistory Transition:Editing to Paying(Editing>Paying)",
                "activity on Customer: OpaqueAction:Pick CentralBufferNode:cart ObjectFlow:Pick to cart(Pick>cart)",
                "sequence on checkout: Property:buyer Property:bought Message:pay()(buyer>bought)",
                "deployment on shop: Node:Server[Component:App] InstanceSpecification:box[InstanceSpecification:running]"),
                described);
        GraphNode order = (GraphNode) diagrams.getDiagrams().get(0).getContained().get(0);
        assertEquals(new Point(100, 50), order.getPosition());
        assertEquals(new Dimension(120, 80), order.getSize());
        // The feature's bounds (102, 70) become relative to Order's (100, 50): (2, 20).
        assertEquals(new Point(2, 20), ((GraphNode) order.getContained().get(0)).getPosition());
        // The farthest figure edges are x 680 (600 + 80) and y 330 (250 + 80); the asserted size
        // is 720 by 370.
        assertEquals(new Dimension(720, 370), diagrams.getDiagrams().get(0).getSize());
    }

    @Test
    public void unreadableFileStopsTheImport() throws Exception {
        IFile umr = Workspace.javaProject("argo-bad").getProject().getFile("bad.umr");
        umr.create(new ByteArrayInputStream("not a zip".getBytes()), true, null);
        // importProject wraps the failure in an InvocationTargetException whose cause is the
        // OpenException for the unreadable archive.
        InvocationTargetException stopped = assertThrows(InvocationTargetException.class,
                () -> DiagramFileInitializerExt.importProject(umr, new NullProgressMonitor()));
        assertTrue(stopped.getCause() instanceof OpenException);
    }
}
