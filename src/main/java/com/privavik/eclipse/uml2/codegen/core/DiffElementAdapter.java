/*
 * Wraps a compare DiffNode so it can sit in a tree as an IDiffContainer while also carrying the
 * left and right workspace files it was computed from. Every container and element method forwards
 * to the wrapped node, so changes to parent or children act on the node itself. Only the two files
 * are held here, and they can be replaced.
 */
package com.privavik.eclipse.uml2.codegen.core;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

public class DiffElementAdapter implements IDiffContainer, IAdaptable {

	private DiffNode diffNode;
	private IFile fileLeft;
	private IFile fileRight;

	/**
	 * The files are stored as given, including null, which commitDiff treats as nothing to commit.
	 */
	public DiffElementAdapter(DiffNode diffNode, IFile left, IFile right) {
		this.diffNode = diffNode;
		this.fileLeft = left;
		this.fileRight = right;
	}

	public int getKind() {
		return diffNode.getKind();
	}

	public IDiffContainer getParent() {
		return diffNode.getParent();
	}

	public void setParent(IDiffContainer parent) {
		diffNode.setParent(parent);
	}

	public Image getImage() {
		return diffNode.getImage();
	}

	public String getName() {
		return diffNode.getName();
	}

	public String getType() {
		return diffNode.getType();
	}

	public ITypedElement getLeft() {
		return diffNode.getLeft();
	}

	public ITypedElement getRight() {
		return diffNode.getRight();
	}

	/**
	 * The class is compared by identity, so only DiffNode.class itself yields the wrapped node,
	 * and a request for any other type, even a supertype, returns null.
	 */
	public Object getAdapter(Class clss) {

		if (clss == DiffNode.class) {
			return diffNode;
		}
		return null;
	}

	public IFile getFileLeft() {
		return fileLeft;
	}

	public void setFileLeft(IFile fileLeft) {
		this.fileLeft = fileLeft;
	}

	public IFile getFileRight() {
		return fileRight;
	}

	public void setFileRight(IFile fileRight) {
		this.fileRight = fileRight;
	}

	public void add(IDiffElement diff) {
		diffNode.add(diff);
	}

	public IDiffElement[] getChildren() {
		return diffNode.getChildren();
	}

	public boolean hasChildren() {
		return diffNode.hasChildren();
	}

	public void removeToRoot(IDiffElement child) {
		diffNode.removeToRoot(child);
	}

}
