package com.privavik.eclipse.uml2.codegen.wizards;

import com.privavik.eclipse.uml2.codegen.core.CodeGenUtil;
import com.privavik.eclipse.uml2.codegen.core.DiffElementAdapter;

import java.util.Map;

import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.compare.JavaStructureCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The command on a UML model file in a Java project: compares the Java code generated from the
 * model, in a folder the user picks, with the project's source folder and opens CodeGenWizard on
 * the differences.
 */
public class CodeGenHandler extends AbstractHandler {

	private static final String TITLE = "Reconcile Generated Code"; //$NON-NLS-1$

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Only the first selected element counts; it is null when it does not adapt to a file.
		IFile umlFile = Adapters.adapt(HandlerUtil.getCurrentStructuredSelection(event).getFirstElement(), IFile.class);
		Shell shell = HandlerUtil.getActiveShell(event);
		if (umlFile == null) {
			return null;
		}
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(shell, umlFile.getProject(), false,
			"Select the folder that holds the Java code generated from " + umlFile.getName() + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		if (dialog.open() != ContainerSelectionDialog.OK || dialog.getResult().length == 0) {
			return null;
		}
		IPath genPath = (IPath) dialog.getResult()[0];
		// A one-segment path is a project, and the workspace root's getFolder needs at least two
		// segments.
		if (genPath.segmentCount() < 2) {
			MessageDialog.openInformation(shell, TITLE, "Choose the folder of generated code, not a project."); //$NON-NLS-1$
			return null;
		}
		IFolder genFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(genPath);
		IJavaProject javaProject = JavaCore.create(umlFile.getProject());
		try {
			IDiffContainer root = compare(javaProject, umlFile, genFolder);
			if (root.hasChildren()) {
				new WizardDialog(shell, new CodeGenWizard(root, javaProject)).open();
			} else {
				MessageDialog.openInformation(shell, TITLE, "The project's code already matches the generated code."); //$NON-NLS-1$
			}
		} catch (JavaModelException e) {
			throw new ExecutionException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Copies the generated classes that the project lacks into its source folder and compares the
	 * others: one DiffElementAdapter for each pair of files that differ (left the project's file,
	 * right the generated one), under one root container.
	 */
	public static IDiffContainer compare(IJavaProject javaProject, IFile umlFile, IFolder genFolder)
		throws JavaModelException {
		IPath targetPath = null;
		// Takes the first source root in classpath order; with none, null is passed on.
		for (IPackageFragmentRoot root : javaProject.getPackageFragmentRoots()) {
			if (targetPath == null && root.getKind() == IPackageFragmentRoot.K_SOURCE) {
				targetPath = root.getPath();
			}
		}
		Map<IFile, IFile> files = CodeGenUtil.findComparedFiles(javaProject, umlFile, genFolder, targetPath);
		// The root only groups the file pairs; its own kind is never compared.
		DiffNode root = new DiffNode(Differencer.NO_CHANGE);
		JavaStructureCreator creator = new JavaStructureCreator();
		for (Map.Entry<IFile, IFile> pair : files.entrySet()) {
			// Two-way compare, no ancestor. findDifferences returns null for equal structures, and
			// the instanceof test then adds nothing.
			Object diff = new Differencer().findDifferences(false, null, null, null,
				creator.getStructure(new ResourceNode(pair.getKey())), creator.getStructure(new ResourceNode(pair.getValue())));
			// JDT's structure holds the compilation unit node under a root node of its own.
			for (IDiffElement unit : diff instanceof DiffNode ? ((DiffNode) diff).getChildren() : new IDiffElement[0]) {
				root.add(new DiffElementAdapter((DiffNode) unit, pair.getKey(), pair.getValue()));
			}
		}
		return root;
	}
}
