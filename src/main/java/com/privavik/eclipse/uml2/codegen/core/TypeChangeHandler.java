package com.privavik.eclipse.uml2.codegen.core;

import java.util.List;

import org.eclipse.compare.structuremergeviewer.DocumentRangeNode;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * Writes the generated (source) version of a changed type header, field or method signature
 * into the target unit. A method keeps the target's body, and each declaration keeps the target's
 * Javadoc.
 */
public class TypeChangeHandler extends ChangeHandler {

	@Override
	protected void handleTypeChange(CompilationUnit targetCU, CompilationUnit sourceCU, IDiffElement element,
		DocumentRangeNode docNodeSrc, DocumentRangeNode docNodetgt) {
		replaceHeader(targetCU, getTypeDeclaration(targetCU, docNodetgt), docNodeSrc, getTypeDeclaration(sourceCU, docNodeSrc));
	}

	@Override
	protected void handleFieldChange(CompilationUnit targetCU, IDiffElement element, DocumentRangeNode docNodeSrc,
		DocumentRangeNode docNodetgt) {
		// The hook gets no source unit; it is the one handleChange was called with.
		TypeDeclaration targetType = getTypeDeclaration(targetCU, (DocumentRangeNode) docNodetgt.getParentNode());
		// Reads the source unit that handleChange stored.
		TypeDeclaration sourceType = getTypeDeclaration(sourceCU, (DocumentRangeNode) docNodeSrc.getParentNode());
		replaceHeader(targetCU, getFieldDeclaration(targetType, docNodetgt), docNodeSrc,
			getFieldDeclaration(sourceType, docNodeSrc));
	}

	@Override
	protected void handleMethodChange(CompilationUnit targetCU, CompilationUnit sourceCU, IDiffElement element,
		DocumentRangeNode docNodeSrc, DocumentRangeNode docNodetgt) {
		TypeDeclaration targetType = getTypeDeclaration(targetCU, (DocumentRangeNode) docNodetgt.getParentNode());
		TypeDeclaration sourceType = getTypeDeclaration(sourceCU, (DocumentRangeNode) docNodeSrc.getParentNode());
		replaceHeader(targetCU, getMethodDeclaration(targetType, docNodetgt), docNodeSrc,
			getMethodDeclaration(sourceType, docNodeSrc));
	}

	private CompilationUnit sourceCU;

	@Override
	public void handleChange(CompilationUnit targetCU, CompilationUnit sourceCU, IDiffElement element) {
		// Set before super.handleChange, because handleFieldChange gets no source unit and reads
		// this field.
		this.sourceCU = sourceCU;
		super.handleChange(targetCU, sourceCU, element);
	}

	/**
	 * Replaces the target declaration's text after its Javadoc, up to its body, with the source
	 * declaration's; a field has no body and is replaced up to its end.
	 */
	private void replaceHeader(CompilationUnit targetCU, BodyDeclaration target, DocumentRangeNode docNodeSrc,
		BodyDeclaration source) {
		// A declaration missing on either side leaves the target unchanged.
		if (target == null || source == null) {
			return;
		}
		try {
			ICompilationUnit targetUnit = (ICompilationUnit) targetCU.getJavaElement();
			String targetText = targetUnit.getSource();
			// The generated file is outside the build path: its text is the compare node's document.
			String sourceText = docNodeSrc.getDocument().get();
			int targetStart = headerStart(target, targetText);
			int targetEnd = headerEnd(target, targetText);
			// Positions in the source AST index into the node's document, so the document must
			// hold the text that AST was parsed from.
			String header = sourceText.substring(headerStart(source, sourceText), headerEnd(source, sourceText));
			// An equal header leaves the unit untouched, with no edit and no reformatting.
			if (!header.equals(targetText.substring(targetStart, targetEnd))) {
				JavaModelUtil.applyEdit(targetUnit, new ReplaceEdit(targetStart, targetEnd - targetStart, header), true, null);
				// Reformats the whole unit, so the inserted header takes the target's style.
				formatCode(targetUnit);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header begins after the Javadoc and the white space that follows it, so the target keeps
	 * its Javadoc. With no Javadoc, annotations and modifiers are part of the header.
	 */
	private static int headerStart(BodyDeclaration declaration, String text) {
		int start = declaration.getStartPosition();
		if (declaration.getJavadoc() != null) {
			start += declaration.getJavadoc().getLength();
			while (Character.isWhitespace(text.charAt(start))) {
				start++;
			}
		}
		return start;
	}

	/** The end of the header, before the body's brace and the white space in front of it. */
	private static int headerEnd(BodyDeclaration declaration, String text) {
		// Fields and methods without a body run to their end, including the ';'.
		int end = declaration.getStartPosition() + declaration.getLength();
		if (declaration instanceof MethodDeclaration && ((MethodDeclaration) declaration).getBody() != null) {
			end = ((MethodDeclaration) declaration).getBody().getStartPosition();
		} else if (declaration instanceof TypeDeclaration) {
			TypeDeclaration type = (TypeDeclaration) declaration;
			List<?> members = type.bodyDeclarations();
			// The search starts at the name, or at the last supertype, so braces in the type's
			// annotations are not taken for the body.
			int from = type.getName().getStartPosition();
			for (Object node : type.superInterfaceTypes()) {
				from = Math.max(from, ((ASTNode) node).getStartPosition());
			}
			if (type.getSuperclassType() != null) {
				from = Math.max(from, type.getSuperclassType().getStartPosition());
			}
			end = text.indexOf('{', from);
			// With no brace before the first member, the range is empty: end equals start.
			if (end < 0 || (!members.isEmpty() && end > ((ASTNode) members.get(0)).getStartPosition())) {
				return headerStart(declaration, text);
			}
		}
		// Trailing white space is left out, so "class A extends B {" ends after "B" and the target
		// keeps its own spacing before the brace.
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return end;
	}
}
