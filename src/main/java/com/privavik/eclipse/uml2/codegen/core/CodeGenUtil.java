/*
 * Links a UML model to its generated Java and applies compare results to source files.
 * findComparedFiles walks every top-level class, interface and enumeration in the model. It pairs
 * each one that already exists as source in the target root with its freshly generated file in the
 * temporary folder, and copies generated files that have no counterpart into the target path.
 * commitDiff parses both sides with getCompilationUnit and passes the diff element to the
 * addition, deletion or change handler according to its kind. getDiffElementAdapter searches a
 * tree item and its ancestors for the adapter holding the diff.
 */
package com.privavik.eclipse.uml2.codegen.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.core.BinaryType;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Relationship;
import org.topcased.modeler.utils.Utils;

public class CodeGenUtil {

	/**
	 * <p>
	 * Find the compared Files for the uml model compared with the temp project
	 * </p>
	 * 
	 * @param javaProject
	 * @param umlFile
	 *            Uml file
	 * @param tempGenFolder
	 * @param targetPath
	 * @return
	 * @throws JavaModelException
	 */
	static public Map<IFile, IFile> findComparedFiles(IJavaProject javaProject, IFile umlFile, IFolder tempGenFolder,
		IPath targetPath) throws JavaModelException {
		// Keys are existing source files in the project and values are the matching generated
		// files in the temporary folder.
		Map<IFile, IFile> toReturn = new HashMap<IFile, IFile>();
		/* get the UML model from the UML file */
		org.eclipse.uml2.uml.Package model = getModel(umlFile);
		// eAllContents visits every descendant of the model package, not only its direct members.
		final Iterator iterator = model.eAllContents();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (!(object instanceof Element))
				continue;
			Element element = (Element) object;
			// Nested classifiers, whose container is itself a classifier, are skipped, and so is
			// any class that is also a relationship, such as an association class.
			if ((element instanceof org.eclipse.uml2.uml.Class || element instanceof Interface || element instanceof Enumeration)
				&& !(element.eContainer() instanceof Classifier) && !(element instanceof Relationship)) {				
				Classifier umlClassifier = (Classifier) element;
				String qualifiedName = Utils.getQualifiedName(umlClassifier);
				if (qualifiedName != null && !qualifiedName.equals("")) { //$NON-NLS-1$
					qualifiedName = qualifiedName.trim();
					// find through the project
					IJavaElement javaElement = findType(javaProject, qualifiedName, targetPath.lastSegment());
					// Binary types come from class files, so only source types are paired with a
					// generated file.
					if (javaElement != null && !(javaElement instanceof BinaryType)) {
						// A qualified name "a.b.C" maps to the temporary file a/b/C.java; getFile
						// only yields a handle, so the value is not checked for existence here.
						toReturn.put((IFile) javaElement.getResource(), tempGenFolder.getFile(Utils.getQualifiedName(
							umlClassifier).replace(".", "/") + ".java"));//$NON-NLS-1$
					} else {
						// find the corresponding java file in the generation									
						// folder
						String fileName = Utils.getQualifiedName(umlClassifier, "/") + ".java"; //$NON-NLS-1$
						// A classifier that has no generated file in the temporary folder is
						// skipped.
						IResource resource = tempGenFolder.findMember(fileName);
						if(resource == null) {
							continue;
						} 
						try {
							// Dropping the first segment makes the path project-relative; for
							// target path /proj/src and file a/b/C.java this gives src/a/b/C.java,
							// and removing the last segment leaves src/a/b to be created.
							createDestFolder(javaProject, new Path(targetPath.removeFirstSegments(1).toString()+"/"+fileName).removeLastSegments(1)); //$NON-NLS-1$
							// A failed copy is only printed, and the loop moves on to the next
							// element.
							resource.copy(targetPath.append(fileName), true, null);
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return toReturn;
	}

	/**
	 * Looks up the source file for a qualified name in the package root whose path ends with
	 * srcContainer (a source folder's name, or the project's for a root that is the project);
	 * "a.b.C" gives package "a.b" and file C.java, a name with no dot uses the default package.
	 * Null when there is no such root or file.
	 */
	private static IJavaElement findType(IJavaProject javaProject, String qName, String srcContainer)
		throws JavaModelException {
		IPackageFragmentRoot root = null;
		IPackageFragmentRoot[] pfRoots = javaProject.getPackageFragmentRoots();
		for (IPackageFragmentRoot pfRoot : pfRoots) {
			if (pfRoot.getPath().lastSegment().equals(srcContainer)) {
				root = pfRoot;
				break;
			}
		}
		int index = qName.lastIndexOf('.');
		String className;
		String packageName;
		if (index == -1) {
			packageName = ""; //$NON-NLS-1$
			className = qName;
		} else {
			packageName = qName.substring(0, index);
			className = qName.substring(index + 1);
		}
		if (root == null)
			return null;
		IPackageFragment fragment = root.getPackageFragment(packageName);
		if (!fragment.exists())
			return null;
		IJavaElement element = fragment.getCompilationUnit(className + ".java"); //$NON-NLS-1$
		if (element.exists() == false)
			return null;
		return element;
	}

	/**
	 * Walks the path one segment at a time, taking the first folder from the project and each
	 * later one from the previous folder, and creates whichever are missing. The deepest folder is
	 * returned, or null when the path has no segments.
	 */
	private static IFolder createDestFolder(IJavaProject javaProject, IPath destPath) throws CoreException {
		IProject project = javaProject.getProject();
		String[] segments = destPath.segments();
		IFolder folder = null;
		for (String segment : segments) {
			folder = folder == null ? project.getFolder(segment) : folder.getFolder(segment);
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
		}
		return folder;
	}

	/**
	 * Each call loads the file into a new resource set, so models are not shared between calls;
	 * the first root object of the resource is taken to be the package.
	 */
	private static org.eclipse.uml2.uml.Package getModel(IFile umlFile) {
		URI uri = URI.createPlatformResourceURI(umlFile.getFullPath().toString(), true);
		/* resource set and resource creation */
		ResourceSet resourceSet = new ResourceSetImpl();
		Resource resource = resourceSet.getResource(uri, true);
		return (org.eclipse.uml2.uml.Package) resource.getContents().get(0);
	}

	/**
	 * The left file is the target that gets modified and the right file is the source; if either
	 * file or the element is null, nothing happens.
	 */
	public static void commitDiff(IFile leftFile, IFile rightFile, IDiffElement element) {
		if (leftFile == null || rightFile == null || element == null)
			return;
		CompilationUnit targetCU = getCompilationUnit(leftFile);
		CompilationUnit sourceCU = getCompilationUnit(rightFile);
		// Diff kinds other than addition, deletion and change are ignored.
		switch (element.getKind()) {
		case Differencer.ADDITION:
			new AdditionHandler().handleAddition(targetCU, element);
			break;

		case Differencer.DELETION:
			new DeletionHandler().handleDeletion(targetCU, element);
			break;

		case Differencer.CHANGE:
			new TypeChangeHandler().handleChange(targetCU, sourceCU, element);
			break;
		}
	}

	public static CompilationUnit getCompilationUnit(IFile file) {
		ICompilationUnit unit = (ICompilationUnit) JavaCore.create(file);
		// Parses at the JLS3 language level from the workspace compilation unit, with no progress
		// monitor.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setSource(unit);
		CompilationUnit compilationUnit = (CompilationUnit) parser.createAST(null);
		return compilationUnit;
	}

	/**
	 * Recurses upward through parent items until one whose data is a DiffElementAdapter is found.
	 */
	public static DiffElementAdapter getDiffElementAdapter(TreeItem item) {
		if (item.getData() instanceof DiffElementAdapter) {
			return (DiffElementAdapter) item.getData();
		} else {
			return getDiffElementAdapter(item.getParentItem());
		}
	}

}
