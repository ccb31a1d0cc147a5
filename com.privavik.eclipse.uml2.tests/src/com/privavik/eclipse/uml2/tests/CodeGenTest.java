/*
 * Tests how generated Java code is reconciled with a project's existing sources. Each test creates
 * a workspace Java project, writes current sources and generated ones under a gen folder, saves a
 * UML model naming the types, and calls CodeGenHandler.compare to get a tree of file and member
 * differences. Two tests apply the differences through CodeGenWizard in a non-blocking dialog,
 * reading and clicking its check tree, and one commits every node directly with
 * CodeGenUtil.commitDiff. The last test uses a project whose source folder is the project itself.
 * The wizard tests need the workbench's active window, whose shell parents the dialog.
 */
package com.privavik.eclipse.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

import com.privavik.eclipse.uml2.codegen.core.CodeGenUtil;
import com.privavik.eclipse.uml2.codegen.core.DiffElementAdapter;
import com.privavik.eclipse.uml2.codegen.core.Messages;
import com.privavik.eclipse.uml2.codegen.wizards.CodeGenHandler;
import com.privavik.eclipse.uml2.codegen.wizards.CodeGenWizard;
import com.privavik.eclipse.uml2.codegen.wizards.pages.DiffViewPage;

/** Reconciling generated Java code with the project. */
public class CodeGenTest {

    /**
     * Current Order: count has a javadoc, note has no initializer, legacyNote exists only here,
     * and total returns int with a real body.
     */
    private static final String ORDER = "package shop;\n\npublic class Order {\n"
            + "    /** How many. */\n    int count;\n    private String note;\n    String legacyNote;\n\n"
            + "    public int total() {\n        return count * 2;\n    }\n\n"
            + "    void helper() {\n    }\n}\n";

    /**
     * Generated Order adds the Serializable interface, an initializer for note, the items field
     * and added(); it drops legacyNote, gives total a long return type with a placeholder body,
     * and gives helper a body. count differs only in lacking the javadoc.
     */
    private static final String GEN_ORDER = "package shop;\n\npublic class Order implements java.io.Serializable {\n"
            + "    int count;\n    private String note = \"\";\n    String[] items;\n\n"
            + "    public long total() {\n        return 0;\n    }\n\n"
            + "    void helper() {\n        count++;\n    }\n\n"
            + "    void added() {\n    }\n}\n";

    /**
     * Current Api: the type Missing is declared nowhere in the project, so this file does not
     * compile, and legacy() does not appear in the generated version.
     */
    private static final String API = "package shop;\n\npublic interface Api {\n    void ping();\n\n    Missing legacy();\n}\n";

    private static final String GEN_API = "package shop;\n\npublic interface Api {\n    void ping();\n}\n";

    /**
     * Breadth-first walk over every tree item, keyed by label; two items with the same label would
     * keep only the later one, so the tests rely on labels being unique.
     */
    private static Map<String, TreeItem> items(Tree tree) {
        Map<String, TreeItem> items = new HashMap<String, TreeItem>();
        List<TreeItem> todo = new ArrayList<TreeItem>(List.of(tree.getItems()));
        while (!todo.isEmpty()) {
            TreeItem item = todo.remove(0);
            items.put(item.getText(), item);
            todo.addAll(List.of(item.getItems()));
        }
        return items;
    }

    /** A model.uml whose package shop holds the interface and the classes. */
    private static IFile model(IJavaProject javaProject, String interfaceName, String... classNames) throws Exception {
        Model model = UMLFactory.eINSTANCE.createModel();
        model.setName("model");
        Package shop = model.createNestedPackage("shop");
        shop.createOwnedInterface(interfaceName);
        for (String className : classNames) {
            shop.createOwnedClass(className, false);
        }
        // The model is saved at the project root as model.uml through a platform resource URI, so
        // this workspace file is what compare later receives.
        IFile umlFile = javaProject.getProject().getFile("model.uml");
        Resource resource = new ResourceSetImpl().createResource(
                URI.createPlatformResourceURI(umlFile.getFullPath().toString(), true));
        resource.getContents().add(model);
        resource.save(null);
        Workspace.settle();
        return umlFile;
    }

    /**
     * In SWT, setChecked alone sends no event, so a Selection event with detail CHECK is sent as a
     * user click would be, letting the page's listeners update its selection and message.
     */
    private static void check(Tree tree, TreeItem item, boolean checked) {
        item.setChecked(checked);
        Event event = new Event();
        event.item = item;
        event.detail = SWT.CHECK;
        tree.notifyListeners(SWT.Selection, event);
    }

    /**
     * Not blocking lets open() return while the dialog shows, so the test can inspect and click
     * the page; each test must close the dialog itself.
     */
    private static WizardDialog open(CodeGenWizard wizard) {
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    /**
     * Relies on the page control being a Composite whose first child is the diff tree.
     */
    private static Tree tree(WizardDialog dialog) {
        return (Tree) ((org.eclipse.swt.widgets.Composite) dialog.getCurrentPage().getControl()).getChildren()[0];
    }

    /**
     * Full wizard round trip: missing files are created, added members start checked, removed ones
     * start unchecked, and finishing merges the chosen changes while keeping current bodies and
     * javadoc.
     */
    @Test
    public void reconcilesGeneratedCodeIntoTheProject() throws Exception {
        IJavaProject javaProject = Workspace.javaProject("codegen");
        IFile order = Workspace.file(javaProject.getProject(), "src/shop/Order.java", ORDER);
        IFile api = Workspace.file(javaProject.getProject(), "src/shop/Api.java", API);
        IFolder gen = javaProject.getProject().getFolder("gen");
        Workspace.file(gen, "shop/Order.java", GEN_ORDER);
        Workspace.file(gen, "shop/Api.java", GEN_API);
        Workspace.file(gen, "shop/Invoice.java", "package shop;\n\npublic class Invoice {\n}\n");

        IFile umlFile = model(javaProject, "Api", "Order", "Invoice");

        // Invoice exists only in gen, so compare creates it in src at once; the diff tree then
        // holds two file nodes, Order and Api, and none for Invoice.
        IDiffContainer root = CodeGenHandler.compare(javaProject, umlFile, gen);
        assertTrue(javaProject.getProject().getFile("src/shop/Invoice.java").exists());
        assertEquals(2, root.getChildren().length);

        CodeGenWizard wizard = new CodeGenWizard(root, javaProject);
        WizardDialog dialog = open(wizard);
        WizardPage page = (WizardPage) dialog.getCurrentPage();
        // The page warns about compilation errors; Api.java is the source whose type Missing does
        // not resolve.
        assertEquals(Messages.DiffViewPage_CompilationErrorMessage, page.getMessage());
        assertEquals(IMessageProvider.WARNING, page.getMessageType());
        Tree tree = tree(dialog);
        Map<String, TreeItem> items = items(tree);
        // "+" marks a member only in the generated code, "-" one only in the current code, and "~"
        // one in both that differs; count (javadoc only), helper (body only) and the class header
        // get no item.
        assertEquals(List.of("+ added()", "+ items : String []", "- legacy()", "- legacyNote : String", "Api", "Api.java",
                "Order", "Order.java", "~ note : String", "~ total()"), items.keySet().stream().sorted().toList());
        assertTrue(items.get("+ added()").getChecked());
        assertFalse(items.get("- legacy()").getChecked());
        assertFalse(items.get("- legacyNote : String").getChecked());
        assertTrue(items.get("+ added()").getImage() != null);
        // the page reports what is checked: the items that start checked, and no longer one that is unchecked
        assertTrue(((DiffViewPage) page).getSelectedElements().contains(items.get("~ total()").getData()));
        // Unchecking through a real selection event takes the member out of getSelectedElements.
        check(tree, items.get("+ added()"), false);
        assertFalse(((DiffViewPage) page).getSelectedElements().contains(items.get("+ added()").getData()));

        // Checking the two removals, and re-checking added(), switches the page message to the
        // delete warning.
        for (String checked : List.of("+ added()", "- legacy()", "- legacyNote : String")) {
            check(tree, items.get(checked), true);
        }
        assertEquals(Messages.DiffViewPage_Delete_Sel_Warning_message, page.getMessage());

        assertTrue(wizard.performFinish());
        dialog.close();
        Workspace.settle();

        String orderText = Workspace.read(order);
        assertTrue(orderText.contains("public class Order implements java.io.Serializable {"), orderText);
        assertTrue(orderText.contains("/** How many. */"), orderText);
        assertTrue(orderText.contains("private String note = \"\";"), orderText);
        assertTrue(orderText.contains("String[] items;"), orderText);
        // total keeps its current body "count * 2" but takes the generated return type long; the
        // rewritten code comes back indented with tabs.
        assertTrue(orderText.contains("public long total() {\n\t\treturn count * 2;"), orderText);
        // helper keeps its current empty body, although the generated one increments count.
        assertTrue(orderText.contains("void helper() {\n\t}"), orderText);
        assertTrue(orderText.contains("void added() {"), orderText);
        assertFalse(orderText.contains("legacyNote"), orderText);
        // Api ends up exactly equal to the generated text, with legacy() removed.
        assertEquals(GEN_API, Workspace.read(api));
    }

    /**
     * Commits a node against its file's left and right sides, then each child recursively, parent
     * before children, all with the same top-level file node.
     */
    private static void commitAll(IDiffElement element, DiffElementAdapter file) {
        CodeGenUtil.commitDiff(file.getFileLeft(), file.getFileRight(), element);
        if (element instanceof IDiffContainer) {
            for (IDiffElement child : ((IDiffContainer) element).getChildren()) {
                commitAll(child, file);
            }
        }
    }

    /**
     * Every difference is committed, removals included: overloads are told apart by parameter
     * types, nested types and enums are matched or removed, and method bodies present on both
     * sides stay as they were.
     */
    @Test
    public void handlersFindNestedTypesAndOverloadsAndKeepBodies() throws Exception {
        IJavaProject javaProject = Workspace.javaProject("codegen2");
        IFile shelf = Workspace.file(javaProject.getProject(), "src/shop/Shelf.java", "package shop;\n\n"
                + "public class Shelf<T> {\n\tint a, b;\n\n\tvoid put(String s) {\n\t}\n\n\tvoid put(int n) {\n\t}\n\n"
                + "\tvoid put(java.util.List<String> s, int... n) {\n\t}\n\n\tenum Kind {\n\t\tA\n\t}\n\n"
                + "\tstatic class Box {\n\t\tint size;\n\n\t\tclass Lid {\n\t\t}\n\t}\n}\n");
        IFile rack = Workspace.file(javaProject.getProject(), "src/shop/Rack.java",
                "package shop;\n\ninterface Rack {\n\tvoid hold(int n);\n}\n");
        IFolder gen = javaProject.getProject().getFolder("gen");
        Workspace.file(gen, "shop/Shelf.java", "package shop;\n\n"
                + "public class Shelf<T extends Comparable<T>> extends Object {\n\tint a, b;\n\n\tvoid put(String s) {\n\t}\n\n"
                + "\tpublic void put(java.util.List<String> s, int... n) {\n\t\ts.clear();\n\t}\n\n"
                + "\tstatic class Box {\n\t\tint size;\n\t\tint weight;\n\t}\n}\n");
        Workspace.file(gen, "shop/Rack.java", "package shop;\n\ninterface Rack {\n\tint hold(int n);\n}\n");
        // Ghost is in the model but has no generated file.
        IFile umlFile = model(javaProject, "Rack", "Shelf", "Ghost");

        for (IDiffElement file : CodeGenHandler.compare(javaProject, umlFile, gen).getChildren()) {
            commitAll(file, (DiffElementAdapter) file);
        }

        // Expected Shelf is the generated text except that put(List, int...) keeps its current
        // empty body instead of s.clear(); put(int), the enum Kind and the inner class Lid are
        // gone, and Box gains weight.
        assertEquals("package shop;\n\npublic class Shelf<T extends Comparable<T>> extends Object {\n\tint a, b;\n\n"
                + "\tvoid put(String s) {\n\t}\n\n\tpublic void put(java.util.List<String> s, int... n) {\n\t}\n\n"
                + "\tstatic class Box {\n\t\tint size;\n\t\tint weight;\n\t}\n}\n", Workspace.read(shelf));
        // Rack's hold takes the generated int return type.
        assertEquals("package shop;\n\ninterface Rack {\n\tint hold(int n);\n}\n", Workspace.read(rack));
        // a class that was not generated is left out
        assertFalse(javaProject.getProject().getFile("src/shop/Ghost.java").exists());
    }

    /**
     * Two differences are offered, a changed return type in a class whose javadoc holds braces and
     * an added enum constant; after finishing, the class change is written while the enum file
     * stays exactly as it was.
     */
    @Test
    public void braceInJavadocAndEnumMembersLeaveTheOtherChangesWritten() throws Exception {
        IJavaProject javaProject = Workspace.javaProject("codegen3");
        String book = "package shop;\n\npublic class Book {\n\t/** Number of {@link Book}s on loan. */\n\tint loans() {\n\t}\n}\n";
        IFile bookFile = Workspace.file(javaProject.getProject(), "src/shop/Book.java", book);
        String genre = "package shop;\n\npublic enum Genre {\n\tNOVEL\n}\n";
        IFile genreFile = Workspace.file(javaProject.getProject(), "src/shop/Genre.java", genre);
        IFolder gen = javaProject.getProject().getFolder("gen");
        // Replacing "int" changes only the return type of loans(), the one occurrence in that
        // text.
        Workspace.file(gen, "shop/Book.java", book.replace("int", "long"));
        Workspace.file(gen, "shop/Genre.java", genre.replace("NOVEL", "NOVEL, HISTORY"));

        CodeGenWizard wizard = new CodeGenWizard(CodeGenHandler.compare(javaProject, model(javaProject, "Book", "Genre"), gen),
                javaProject);
        WizardDialog dialog = open(wizard);
        assertTrue(items(tree(dialog)).keySet().containsAll(List.of("~ loans()", "+ HISTORY")));
        assertTrue(wizard.performFinish());
        dialog.close();
        assertTrue(Workspace.read(bookFile).contains("long loans()"));
        // The added HISTORY constant is not written, yet the Book change above still is.
        assertEquals(genre, Workspace.read(genreFile));
    }

    /**
     * The raw classpath makes the project root the source folder, so the sources sit at shop/...
     * with no src folder.
     */
    @Test
    public void sourceFolderThatIsTheProject() throws Exception {
        IJavaProject javaProject = Workspace.javaProject("codegen4");
        javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(javaProject.getPath()),
                JavaRuntime.getDefaultJREContainerEntry() }, javaProject.getPath(), null);
        Workspace.file(javaProject.getProject(), "shop/Order.java", ORDER);
        IFolder gen = javaProject.getProject().getFolder("gen");
        Workspace.file(gen, "shop/Order.java", GEN_ORDER);
        Workspace.file(gen, "shop/Invoice.java", "package shop;\n\npublic class Invoice {\n}\n");

        IFile umlFile = model(javaProject, "Api", "Order", "Invoice");
        IDiffContainer root = CodeGenHandler.compare(javaProject, umlFile, gen);
        assertTrue(javaProject.getProject().getFile("shop/Invoice.java").exists());
        // Only Order is compared: Invoice is copied in, and Api has neither a source file nor a
        // generated one.
        assertEquals(1, root.getChildren().length);
        // a target folder that is no source folder holds none of the classes, so they are copied there
        assertTrue(CodeGenUtil.findComparedFiles(javaProject, umlFile, gen, javaProject.getPath().append("other")).isEmpty());
        assertTrue(javaProject.getProject().getFile("other/shop/Order.java").exists());
    }
}
