package com.privavik.eclipse.uml2.codegen.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.structuremergeviewer.DocumentRangeNode;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.text.edits.TextEdit;

/**
 * Base of the handlers: finds the declarations in a parsed unit that the Java compare nodes name,
 * and formats a unit. A compare node's id is a kind character followed by the name of a type,
 * "name : Type" for a field or "name(Type, Type)" for a method, with simple type names.
 */
public class Handler {

	/**
	 * The type that a type node names, found through its enclosing type nodes; null when the unit
	 * has no such class or interface.
	 */
	public static TypeDeclaration getTypeDeclaration(CompilationUnit compilationUnit, DocumentRangeNode typeNode) {
		AbstractTypeDeclaration found = getAbstractTypeDeclaration(compilationUnit, typeNode);
		return found instanceof TypeDeclaration ? (TypeDeclaration) found : null;
	}

	/** The class, interface or enum that a type node names; null when the unit has none. */
	public static AbstractTypeDeclaration getAbstractTypeDeclaration(CompilationUnit compilationUnit,
		DocumentRangeNode typeNode) {
		List<String> names = new ArrayList<String>();
		// Collects the names of the node and of each enclosing node whose type code is 4 to 7,
		// outermost first, with the kind character cut off each id. An inner type gives [Outer,
		// Inner].
		for (DocumentRangeNode node = typeNode; node != null && node.getTypeCode() >= 4 && node.getTypeCode() <= 7; node = (DocumentRangeNode) node.getParentNode()) {
			names.add(0, node.getId().substring(1));
		}
		List<?> declarations = compilationUnit.types();
		Object found = null;
		for (String name : names) {
			// Reset at each level; if several declarations share a name, the last one wins.
			found = null;
			for (Object declaration : declarations) {
				if (declaration instanceof AbstractTypeDeclaration
					&& ((AbstractTypeDeclaration) declaration).getName().getIdentifier().equals(name)) {
					found = declaration;
				}
			}
			// A name with no match ends the search. An empty name list also gives null.
			if (found == null) {
				return null;
			}
			// Member types of the next level are among the body declarations; fields and methods
			// fail the instanceof test.
			declarations = ((AbstractTypeDeclaration) found).bodyDeclarations();
		}
		return (AbstractTypeDeclaration) found;
	}

	/** The field that a field node names; null when there is no such field or no type (an enum's). */
	public static FieldDeclaration getFieldDeclaration(TypeDeclaration typeDeclaration, DocumentRangeNode fieldNode) {
		if (typeDeclaration == null) {
			return null;
		}
		// Only the name is compared. For "count : int" that is "count"; a field "int a, b" is
		// found by either name.
		String name = fieldNode.getId().substring(1).split(" : ")[0];
		for (FieldDeclaration field : typeDeclaration.getFields()) {
			for (Object fragment : field.fragments()) {
				if (((VariableDeclarationFragment) fragment).getName().getIdentifier().equals(name)) {
					return field;
				}
			}
		}
		return null;
	}

	/** The method that a method node names; null when there is no such method or no type (an enum's). */
	public static MethodDeclaration getMethodDeclaration(TypeDeclaration typeDeclaration, DocumentRangeNode methodNode) {
		if (typeDeclaration == null) {
			return null;
		}
		for (MethodDeclaration method : typeDeclaration.getMethods()) {
			if (getSignature(method).equals(methodNode.getId().substring(1))) {
				return method;
			}
		}
		return null;
	}

	/**
	 * The method's name and parameter types as the compare node names it, e.g.
	 * "put(String, List<Item>)".
	 */
	private static String getSignature(MethodDeclaration method) {
		StringBuilder signature = new StringBuilder(method.getName().getIdentifier()).append('(');
		for (Object parameter : method.parameters()) {
			SingleVariableDeclaration declaration = (SingleVariableDeclaration) parameter;
			// A separator goes before every parameter except the first.
			if (signature.charAt(signature.length() - 1) != '(') {
				signature.append(", "); //$NON-NLS-1$
			}
			// Drops every qualifier that ends in a dot, at any depth:
			// "java.util.Map.Entry<java.lang.String, T>" becomes "Entry<String, T>".
			signature.append(declaration.getType().toString().replaceAll("\\b[\\w$]+\\.", "")); //$NON-NLS-1$ //$NON-NLS-2$
			if (declaration.isVarargs()) {
				// A varargs parameter's type gives only the element type, so "String..." is built
				// here.
				signature.append("..."); //$NON-NLS-1$
			}
		}
		return signature.append(')').toString();
	}

	/**
	 * Formats the whole unit with the project's formatter settings and saves it.
	 */
	public static void formatCode(ICompilationUnit unit) throws CoreException {
		String source = unit.getSource();
		// getOptions(true) also takes the workspace settings the project inherits.
		TextEdit edit = ToolFactory.createCodeFormatter(unit.getJavaProject().getOptions(true)).format(
			CodeFormatter.K_COMPILATION_UNIT, source, 0, source.length(), 0, null);
		// The formatter returns null when it cannot format the source; the unit then stays as it
		// is.
		if (edit != null) {
			JavaModelUtil.applyEdit(unit, edit, true, null);
		}
	}
}
