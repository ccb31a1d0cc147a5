/*
 * Applies one added element from a compare tree to the target Java source, taking the text range
 * on the node's right side and inserting it as a new member of its enclosing type. handleAddition
 * picks the AST node kind from the node's type code. doAddition then records the insertion in an
 * ASTRewrite of the parsed target unit, turns that into a text edit on the workspace compilation
 * unit, and runs formatCode on the result. Fields are placed among the existing fields, and every
 * other kind goes at the end of the body.
 */
package com.privavik.eclipse.uml2.codegen.core;

import org.eclipse.compare.internal.Utilities;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.DocumentRangeNode;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jdt.internal.corext.util.ValidateEditException;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;

public class AdditionHandler extends Handler {

	public AdditionHandler() {
	}

	/**
	 * Only DiffNode elements are acted on, and their right side must be a DocumentRangeNode
	 * holding the new text; any other type code falls through the switch and nothing is written.
	 */
	public void handleAddition(CompilationUnit targetCU, IDiffElement element) {
		if (element instanceof DiffNode) {
			DiffNode node = (DiffNode) element;
			DocumentRangeNode docNode = (DocumentRangeNode) node.getRight();
			// type codes of the compare structure nodes
			switch (docNode.getTypeCode()) {
			// Code 4 becomes a type declaration flagged as an interface, 5 a plain type
			// declaration, 6 an enum declaration, 8 a field and 11 a method.
			case 4:
				doAddition(targetCU, element, docNode, ASTNode.TYPE_DECLARATION, true);
				break;
			case 5:
				doAddition(targetCU, element, docNode, ASTNode.TYPE_DECLARATION, false);
				break;
			case 6:
				doAddition(targetCU, element, docNode, ASTNode.ENUM_DECLARATION, false);
				break;
			case 8:
				doFieldAddition(targetCU, element, docNode);
				break;
			case 11:
				doMethodAddition(targetCU, element, docNode);
				break;
			}
		}
	}

	private void doFieldAddition(CompilationUnit compilationUnit, IDiffElement element, DocumentRangeNode docNode) {
		doAddition(compilationUnit, element, docNode, ASTNode.FIELD_DECLARATION, false);
	}

	private void doMethodAddition(CompilationUnit targetCU, IDiffElement element, DocumentRangeNode docNode) {
		doAddition(targetCU, element, docNode, ASTNode.METHOD_DECLARATION, false);
	}

	/**
	 * The isInterface flag is only honoured together with a type declaration, because the
	 * placeholder is cast to TypeDeclaration when the flag is set.
	 */
	private void doAddition(CompilationUnit compilationUnit, IDiffElement element, DocumentRangeNode docNode,
			int astNode, boolean isInterface) {

		// The rewrite only records changes against the parsed tree, which itself stays untouched;
		// the edits become text only when rewriteAST is called below.
		ASTRewrite astRewrite = ASTRewrite.create(compilationUnit.getAST());
		TypeDeclaration typeDeclaration = getTypeDeclaration(compilationUnit, (DocumentRangeNode) docNode
			.getParentNode());
		// A member of an enum is not written: only classes and interfaces are looked up.
		if (typeDeclaration == null) {
			return;
		}

		ListRewrite listRewriter = astRewrite.getListRewrite(typeDeclaration, typeDeclaration
			.getBodyDeclarationsProperty());

		BodyDeclaration declaration = null;
		try {
			// A string placeholder carries the node's source text verbatim instead of a parsed
			// subtree, and trimming drops the surrounding whitespace so the formatting pass lays
			// it out.
			declaration = (BodyDeclaration) listRewriter.getASTRewrite()
				.createStringPlaceholder(Utilities.readString(docNode).trim(), astNode);
		} catch (CoreException e) {
			e.printStackTrace();
		}

		if (isInterface) {
			((TypeDeclaration) declaration).setInterface(true);
		}
		// With 3 fields followed by 2 methods, getPositionAt gives 3, so the new field lands
		// between the last field and the first method.
		if (astNode == ASTNode.FIELD_DECLARATION) {
			listRewriter.insertAt(declaration, getPositionAt(typeDeclaration, astNode), null);
		} else {
			listRewriter.insertLast(declaration, null);
		}

		try {

			// The parsed unit is mapped back to its workspace resource so the edit is applied to
			// the file the tree was built from.
			IResource resource = compilationUnit.getTypeRoot().getResource();
			ICompilationUnit unit = (ICompilationUnit) JavaCore.create(resource);
			JavaModelUtil.applyEdit(unit, astRewrite.rewriteAST(), true, null);
			// Formatting runs only after the edit has been applied, so it sees the inserted text.
			formatCode(unit);
		} catch (ValidateEditException e) {
			e.printStackTrace();
		} catch (JavaModelException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts the fields or methods already declared in the type, giving an index into the body
	 * declaration list; any other kind gives 0, the start of the list.
	 */
	private static int getPositionAt(TypeDeclaration typeDeclaration, int astNode) {
		switch (astNode) {
		case ASTNode.FIELD_DECLARATION:
			return typeDeclaration.getFields().length;
		case ASTNode.METHOD_DECLARATION:
			return typeDeclaration.getMethods().length;
		}
		return 0;
	}

}
