/*
 * Supplies the JDT icon for each kind of Java compare node: the diff element is passed to
 * DiffElementSwitcher, and each case override returns one image from JavaUI's shared images.
 */
package com.privavik.eclipse.uml2.codegen.core;

import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;

/**
 * Gives the JDT image of each kind of Java compare node.
 */
public class ImageDiffElementSwitcher extends DiffElementSwitcher {

	public ImageDiffElementSwitcher(IDiffElement diffElement) {
		super(diffElement);
	}

	/**
	 * Shared images belong to JDT's image registry, so callers must not dispose them.
	 */
	private static Object image(String key) {
		return JavaUI.getSharedImages().getImage(key);
	}

	@Override
	protected Object caseCU() {
		return image(ISharedImages.IMG_OBJS_CUNIT);
	}

	@Override
	protected Object casePackage() {
		return image(ISharedImages.IMG_OBJS_PACKDECL);
	}

	@Override
	protected Object caseImportContainer() {
		return image(ISharedImages.IMG_OBJS_IMPCONT);
	}

	@Override
	protected Object caseImport() {
		return image(ISharedImages.IMG_OBJS_IMPDECL);
	}

	@Override
	protected Object caseInterface() {
		return image(ISharedImages.IMG_OBJS_INTERFACE);
	}

	@Override
	protected Object caseClass() {
		return image(ISharedImages.IMG_OBJS_CLASS);
	}

	@Override
	protected Object caseEnum() {
		return image(ISharedImages.IMG_OBJS_ENUM);
	}

	@Override
	protected Object caseAnnotation() {
		return image(ISharedImages.IMG_OBJS_ANNOTATION);
	}

	@Override
	protected Object caseField() {
		// Every field gets the public-field icon, whatever its declared visibility.
		return image(ISharedImages.IMG_FIELD_PUBLIC);
	}

	@Override
	protected Object caseInit() {
		// Initializers use the private-method icon.
		return image(ISharedImages.IMG_OBJS_PRIVATE);
	}

	@Override
	protected Object caseConstructor() {
		// Constructors and methods share the public-method icon.
		return image(ISharedImages.IMG_OBJS_PUBLIC);
	}

	@Override
	protected Object caseMethod() {
		return image(ISharedImages.IMG_OBJS_PUBLIC);
	}
}
