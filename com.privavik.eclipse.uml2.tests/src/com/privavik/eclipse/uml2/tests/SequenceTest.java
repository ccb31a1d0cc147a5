/*
 * Drives the conversion of a Java method into a UML2 interaction and a sequence diagram inside a
 * running workbench. Java source is written into a workspace project, and one of its methods is
 * handed to the convertor. The model and diagram files written beside the source are then reloaded
 * from disk and inspected. The tests cover a fresh conversion, merging into the model of an open
 * diagram editor, merging into a model the convertor wrote itself, bodies without braces, and a
 * method with no body. After each conversion a diagram editor is left active, and the tests close
 * it. Loop guard tokens are also checked directly on parsed expressions.
 */
package com.privavik.eclipse.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.uml2.uml.BehaviorExecutionSpecification;
import org.eclipse.uml2.uml.Collaboration;
import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;
import org.topcased.modeler.di.model.Diagram;
import org.topcased.modeler.di.model.DiagramElement;
import org.topcased.modeler.di.model.DiagramInterchangeFactory;
import org.topcased.modeler.di.model.GraphEdge;
import org.topcased.modeler.di.model.GraphNode;
import org.topcased.modeler.diagrams.model.Diagrams;
import org.topcased.modeler.diagrams.model.DiagramsFactory;
import org.topcased.modeler.editor.Modeler;

import com.privavik.eclipse.uml2.reverse.seqeunce.FieldDeclModelConvertor;
import com.privavik.eclipse.uml2.reverse.seqeunce.Java2SequenceCore;
import com.privavik.eclipse.uml2.reverse.seqeunce.Java2SequenceDiagramConvertor;
import com.privavik.eclipse.uml2.reverse.seqeunce.SequenceModelUpdate;
import com.privavik.eclipse.uml2.reverse.seqeunce.StatementSwitch;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.SequenceElementFactory;

/** A Java method to a UML2 sequence diagram. */
public class SequenceTest {

    /**
     * The checkout body uses many statement kinds: ifs, a constructor call, and calls on a local,
     * a parameter, a field, a static type and self. It also has counted, enhanced, while, do and
     * condition-only for loops, a switch, a synchronized block and a try/catch. The field
     * initializer new Repo() adds a creation message of its own.
     */
    private static final String CART = "package shop;\n\nimport java.util.List;\n\n"
            + "public class Cart {\n    private Repo repo = new Repo();\n\n"
            + "    public void checkout(Repo other, List<String> items) {\n"
            + "        if (items.isEmpty()) {\n        } else {\n            validate();\n        }\n"
            + "        Item item = new Item();\n        item.price();\n        other.save(item);\n"
            + "        Util.log(\"x\");\n        validate();\n"
            + "        if (items.isEmpty()) {\n            repo.clear();\n        } else {\n            repo.save(item);\n        }\n"
            + "        for (int i = 0; i < 10; i++) {\n            item.price();\n        }\n"
            + "        for (String name : items) {\n            repo.find(name);\n        }\n"
            + "        while (repo.more()) {\n            repo.next();\n        }\n"
            + "        do {\n            repo.next();\n        } while (repo.more());\n"
            + "        switch (items.size()) {\n        case 0:\n            repo.clear();\n            break;\n"
            + "        default:\n            repo.next();\n        }\n"
            + "        synchronized (this) {\n            repo.clear();\n        }\n"
            + "        try {\n            repo.next();\n        } catch (RuntimeException e) {\n            repo.clear();\n        }\n"
            + "        for (; repo.more();) {\n            repo.next();\n        }\n"
            + "        if (items.isEmpty()) {\n        }\n"
            + "    }\n\n    void validate() {\n    }\n}\n\n"
            + "class Repo {\n    void save(Item i) {\n    }\n    void clear() {\n    }\n"
            + "    boolean more() {\n        return false;\n    }\n    void next() {\n    }\n"
            + "    Item find(String n) {\n        return null;\n    }\n}\n\n"
            + "class Item {\n    int price() {\n        return 1;\n    }\n}\n\n"
            + "class Util {\n    static void log(String s) {\n    }\n}\n";

    /**
     * Names keep the order of the input list, so assertions on the result also check order; an
     * element without a name stays in the list as null.
     */
    private static List<String> names(List<? extends NamedElement> elements) {
        return elements.stream().map(NamedElement::getName).collect(Collectors.toList());
    }

    /**
     * Returns the first declared method of Cart, which in CART is checkout. Settling the workspace
     * first lets the Java model see the file that was just written.
     */
    private static IMethod checkout() throws Exception {
        IJavaProject javaProject = Workspace.javaProject("sequence");
        IFile cart = Workspace.file(javaProject.getProject(), "src/shop/Cart.java", CART);
        Workspace.settle();
        return ((ICompilationUnit) JavaCore.create(cart)).getType("Cart").getMethods()[0];
    }

    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * A fresh resource set reads the saved file from disk rather than any editor's in-memory copy;
     * the first root is returned.
     */
    private static EObject load(String path) {
        return new ResourceSetImpl().getResource(URI.createPlatformResourceURI(path, true), true).getContents().get(0);
    }

    @Test
    public void methodBecomesInteractionAndDiagram() throws Exception {
        // With null as the target resource, the convertor writes Cart.uml and Cart.umldi beside
        // the source, and the loads below read those files.
        Interaction converted = Java2SequenceDiagramConvertor.convert(checkout(), null);
        assertTrue(page().getActiveEditor() instanceof Modeler);
        // Closing with false discards unsaved editor state, so the checks below see only what was
        // saved.
        page().closeAllEditors(false);

        Package shop = ((Model) load("/sequence/src/shop/Cart.uml")).getNestedPackage("shop");
        Interaction interaction = (Interaction) ((Collaboration) shop.getPackagedElement("checkout")).getOwnedBehaviors().get(0);
        // The expected order puts self first. The field repo, whose initializer yields a creation
        // message, comes next, ahead of the local item, the parameter other and the static type
        // Util, which follow in order of first use in the body.
        assertEquals(List.of("self", "repo", "item", "other", "Util"), names(interaction.getLifelines()));
        assertEquals("Cart", interaction.getLifelines().get(0).getRepresents().getType().getName());
        // Keying by message name keeps one sort per name, so repeated calls such as next( ) are
        // checked once. The map equality also rules out any other names. Calls to price and find,
        // which return a value, are synchronous, while the void calls are asynchronous. The call
        // to more(), used only in loop conditions, yields no message.
        Map<String, MessageSort> sorts = new HashMap<String, MessageSort>();
        interaction.getMessages().forEach(message -> sorts.put(message.getName(), message.getMessageSort()));
        assertEquals(Map.of("new Repo()", MessageSort.CREATE_MESSAGE_LITERAL, "new()", MessageSort.CREATE_MESSAGE_LITERAL,
                "price( )", MessageSort.SYNCH_CALL_LITERAL, "save( )", MessageSort.ASYNCH_CALL_LITERAL, "log( )",
                MessageSort.ASYNCH_CALL_LITERAL, "validate( )", MessageSort.ASYNCH_CALL_LITERAL, "clear( )",
                MessageSort.ASYNCH_CALL_LITERAL, "find( )", MessageSort.SYNCH_CALL_LITERAL, "next( )",
                MessageSort.ASYNCH_CALL_LITERAL), sorts);
        // Each combined fragment is flattened into its operator, its operand guard names and its
        // covered lifelines; the counted loop, for example, becomes "loop[[0,9]][self, item]".
        List<String> fragments = new ArrayList<String>();
        for (Object fragment : interaction.getFragments()) {
            if (fragment instanceof CombinedFragment) {
                CombinedFragment combined = (CombinedFragment) fragment;
                fragments.add(combined.getInteractionOperator().toString() + combined.getOperands().stream()
                        .map(operand -> operand.getGuard().getName()).toList() + names(combined.getCovereds()));
            }
        }
        // Worked cases: the loop over i = 0 while i < 10 gives [0,9], and the enhanced for over
        // items gives items.length(). The while and do loops both give repo.more(), and the switch
        // becomes an alt guarded by its selector. The synchronized block becomes critical with an
        // empty guard, and the for with neither initializer nor updater gives [,null].
        assertEquals(List.of("alt[items.isEmpty(), ][self, repo]", "loop[[0,9]][self, item]",
                "loop[items.length()][self, repo]", "loop[repo.more()][self, repo]", "loop[repo.more()][self, repo]",
                "alt[items.size()][self, repo]", "critical[][self, repo]", "alt[, ][self, repo]",
                "loop[[,null]][self, repo]"), fragments);

        Diagram diagram = ((Diagrams) load("/sequence/src/shop/Cart.umldi")).getDiagrams().get(0);
        // The diagram is matched to the interaction by name, because the reloaded objects are not
        // the ones the convertor returned.
        assertEquals(converted.getName(), ((Interaction) diagram.getElement()).getName());
        List<GraphNode> lifelines = new ArrayList<GraphNode>();
        int edges = 0;
        // Any element that is not an edge is cast to GraphNode, so a contained element of another
        // kind fails the test here.
        for (DiagramElement element : diagram.getContained()) {
            if (element instanceof GraphEdge) {
                edges++;
                // Each edge must be anchored at both ends.
                assertEquals(2, ((GraphEdge) element).getAnchor().size());
            } else if (((GraphNode) element).getElement() instanceof Lifeline) {
                lifelines.add((GraphNode) element);
            }
        }
        // One edge per message: every message is drawn, and nothing else is drawn as an edge.
        assertEquals(interaction.getMessages().size(), edges);
        // Lifelines start at x = 13 and step by 230, giving 13, 243, 473, 703 and 933 for the five
        // lifelines.
        assertEquals(List.of(13, 243, 473, 703, 933), lifelines.stream().map(node -> node.getPosition().x).toList());
        // The first child of the self lifeline must sit below the lifeline's top edge.
        assertTrue(lifelines.get(0).getContained().get(0).getPosition().y > 0);
        // The diagram must be wider than the x position of the rightmost lifeline, 933.
        assertTrue(diagram.getSize().width > 933);
    }

    @Test
    public void mergesIntoTheModelOfTheOpenDiagramEditor() throws Exception {
        // Builds an existing model that holds shop::Repo and a diagrams file pointing at it, saves
        // both, opens the .umldi in the editor, and then converts into that editor's model
        // resource.
        IMethod method = checkout();
        Model model = UMLFactory.eINSTANCE.createModel();
        model.setName("existing");
        org.eclipse.uml2.uml.Class repo = model.createNestedPackage("shop").createOwnedClass("Repo", false);
        Resource modelResource = new ResourceSetImpl().createResource(URI.createPlatformResourceURI("/sequence/existing.uml", true));
        modelResource.getContents().add(model);
        modelResource.save(null);
        Diagrams diagrams = DiagramsFactory.eINSTANCE.createDiagrams();
        diagrams.setModel(model);
        diagrams.getDiagrams().add(DiagramInterchangeFactory.eINSTANCE.createDiagram());
        modelResource.getResourceSet().createResource(URI.createPlatformResourceURI("/sequence/existing.umldi", true))
                .getContents().add(diagrams);
        diagrams.eResource().save(null);
        Modeler modeler = (Modeler) IDE.openEditor(page(), method.getJavaProject().getProject().getFile("existing.umldi"));

        // Passing the editor's model resource makes the convertor merge into existing.uml instead
        // of writing a new Cart.uml.
        Java2SequenceDiagramConvertor.convert(method, modeler.getDiagrams().getModel().eResource());
        page().closeAllEditors(false);

        Package shop = ((Model) load("/sequence/existing.uml")).getNestedPackage("shop");
        Interaction interaction = (Interaction) ((Collaboration) shop.getPackagedElement("checkout")).getOwnedBehaviors().get(0);
        Lifeline repoLifeline = interaction.getLifeline("repo");
        // URIs are compared because the model is reloaded in a new resource set; equal URIs show
        // that the repo lifeline is typed by the Repo class created above.
        assertEquals(EcoreUtil.getURI(repo), EcoreUtil.getURI(repoLifeline.getRepresents().getType()));
        // Cart and Item, which the model did not have before, are added beside the existing Repo.
        assertTrue(shop.getPackagedElement("Cart") instanceof org.eclipse.uml2.uml.Class);
        assertTrue(shop.getPackagedElement("Item") instanceof org.eclipse.uml2.uml.Class);

        // a model without a collaboration has nothing to merge; one after a package without one is found
        SequenceModelUpdate update = new SequenceModelUpdate();
        update.updateModelResource(modelResource, UMLFactory.eINSTANCE.createModel());
        Collaboration later = UMLFactory.eINSTANCE.createCollaboration();
        assertSame(later, update.findCollaboration(List.of(UMLFactory.eINSTANCE.createPackage(), later)));
        // a reply has no event
        Message reply = SequenceElementFactory.createMessage("r", MessageSort.REPLY_LITERAL, interaction);
        assertNull(SequenceElementFactory.createEvent(reply, interaction));
    }

    /**
     * Wraps the text in a for header and parses it as statements. The method returns the first
     * initializer when there is one and the condition otherwise, so "int i = 0;;" yields the
     * declaration and "; i < 10;" yields the comparison.
     */
    private static Expression expression(String source) {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setKind(ASTParser.K_STATEMENTS);
        parser.setSource(("for (" + source + ") {}").toCharArray());
        ForStatement loop = (ForStatement) ((Block) parser.createAST(null)).statements().get(0);
        return loop.initializers().isEmpty() ? loop.getExpression() : (Expression) loop.initializers().get(0);
    }

    @Test
    public void loopGuardTokens() {
        // An initializer yields its value. A < bound yields the bound minus one, a > bound yields
        // it plus one, and <= keeps it as is: i < 10 gives 9, i > 0 gives 1, and i <= 10 gives 10.
        assertEquals("0", StatementSwitch.getToken(expression("int i = 0;;")));
        assertEquals("start", StatementSwitch.getToken(expression("int i = start;;")));
        assertEquals("9", StatementSwitch.getToken(expression("; i < 10;")));
        assertEquals("1", StatementSwitch.getToken(expression("; i > 0;")));
        assertEquals("10", StatementSwitch.getToken(expression("; i <= 10;")));
        // A bound that is not a literal gets the step appended as text, for example
        // "list.size()-1".
        assertEquals("list.size()-1", StatementSwitch.getToken(expression("; i < list.size();")));
        assertEquals("list.size()+1", StatementSwitch.getToken(expression("; i > list.size();")));
        assertEquals("n", StatementSwitch.getToken(expression("; i < n;")));
        // A condition that is not a comparison has no token and gives null.
        assertNull(StatementSwitch.getToken(expression("; ready;")));
        // 0x1_0L minus one is 15, so hex digits, underscores and the long suffix are read as one
        // number; the decimal bound 1.5 is returned unchanged.
        assertEquals("15", StatementSwitch.getToken(expression("; i < 0x1_0L;")));
        assertEquals("1.5", StatementSwitch.getToken(expression("; d < 1.5;")));
        // an unqualified call names no lifeline
        assertNull(new FieldDeclModelConvertor(null, null).getLifelineName(expression("; run();")));
    }

    @Test
    public void bodiesWithoutBracesAndElseIfChains() throws Exception {
        // A separate project keeps this file apart from the Cart source.
        IJavaProject javaProject = Workspace.javaProject("sequence2");
        IFile file = Workspace.file(javaProject.getProject(), "src/Loop.java", "public class Loop {\n"
                + "    Loop next;\n    void run(java.util.List<Loop> items) {\n"
                + "        while (items.isEmpty()) next.run(items);\n"
                + "        for (Loop item : items) {\n            if (item != null) item.stop();\n            item.halt(null);\n        }\n"
                + "        if (items.size() > 1) next.stop(); else if (items.isEmpty()) next.run(null); else stop();\n"
                + "        stop();\n        new Loop().stop();\n        new Loop().stop();\n        halt(\"a\");\n        park(\"b\");\n    }\n"
                + "    void stop() {\n    }\n    void halt(String s) {\n    }\n    void park(String s) {\n    }\n}\n");
        Workspace.settle();
        Interaction interaction = Java2SequenceDiagramConvertor.convert(
                ((ICompilationUnit) JavaCore.create(file)).getType("Loop").getMethods()[0], null);
        page().closeAllEditors(false);
        List<String> fragments = new ArrayList<String>();
        for (Object fragment : interaction.getFragments()) {
            if (fragment instanceof CombinedFragment) {
                CombinedFragment combined = (CombinedFragment) fragment;
                // Each fragment is recorded as its operator, its operand count and the number of
                // messages its scope covers.
                fragments.add(combined.getInteractionOperator() + " " + combined.getOperands().size() + " "
                        + Java2SequenceCore.getDefault().getCombinedFragmentScope(combined).getMessageToCover().size());
            }
        }
        // the enhanced for's scope is replaced by the if's, which an if without braces still opens, and then restored
        assertEquals(List.of("loop 1 1", "loop 1 1", "alt 1 1", "alt 2 3"), fragments);
        // calls on new objects each get a lifeline of their own
        assertEquals(List.of("self", "next", "item", "", ""), names(interaction.getLifelines()));
        // Counts executions whose first covered lifeline is self.
        long selfExecutions = interaction.getFragments().stream().filter(fragment -> fragment instanceof BehaviorExecutionSpecification
                && ((BehaviorExecutionSpecification) fragment).getCovereds().get(0).getName().equals("self")).count();
        // the root execution, one for stop(), which both its self calls share, and one each for halt and park
        assertEquals(4, selfExecutions);
    }

    @Test
    public void mergesIntoTheModelAndDiagramThatItWrote() throws Exception {
        // The first conversion writes Cart.uml and Cart.umldi and leaves their editor active. The
        // second conversion puts validate into that editor's model resource.
        IMethod checkout = checkout();
        Java2SequenceDiagramConvertor.convert(checkout, null);
        Modeler modeler = (Modeler) page().getActiveEditor();
        Java2SequenceDiagramConvertor.convert(checkout.getDeclaringType().getMethod("validate", new String[0]),
                modeler.getDiagrams().getModel().eResource());
        // The editor switches to a new diagram named after the converted method.
        assertEquals("validate", ((Modeler) page().getActiveEditor()).getActiveDiagram().getName());
        page().closeAllEditors(false);

        Package shop = ((Model) load("/sequence/src/shop/Cart.uml")).getNestedPackage("shop");
        // Unnamed elements are filtered out. checkout comes first and validate last, with the
        // classes between them appearing once each, which shows the second conversion reused the
        // existing package and classes.
        assertEquals(List.of("checkout", "Cart", "Repo", "Item", "Util", "validate"),
                names(shop.getPackagedElements()).stream().filter(name -> name != null).toList());
        Diagram diagram = ((Diagrams) load("/sequence/src/shop/Cart.umldi")).getDiagrams().get(0);
        // The first diagram in the reloaded file is now the one for validate.
        assertEquals("validate", diagram.getName());
        // self, repo and the message that creates repo: the new diagram alone
        assertEquals(3, diagram.getContained().size());
    }

    @Test
    public void methodWithoutBodyConvertsLikeAnEmptyOne() throws Exception {
        IJavaProject javaProject = Workspace.javaProject("sequence3");
        // An interface method has no body, so the convertor has no statements to walk.
        IFile file = Workspace.file(javaProject.getProject(), "src/Discount.java", "public interface Discount {\n    int rate();\n}\n");
        Workspace.settle();
        Interaction interaction = Java2SequenceDiagramConvertor.convert(
                ((ICompilationUnit) JavaCore.create(file)).getType("Discount").getMethods()[0], null);
        page().closeAllEditors(false);
        // Only the self lifeline is created, yet the diagram file is still written.
        assertEquals(List.of("self"), names(interaction.getLifelines()));
        assertTrue(javaProject.getProject().getFile("src/Discount.umldi").exists());
    }
}
