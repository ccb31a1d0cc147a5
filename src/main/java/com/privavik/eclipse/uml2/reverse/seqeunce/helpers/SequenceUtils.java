package com.privavik.eclipse.uml2.reverse.seqeunce.helpers;

import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.PackageableElement;

/**
 * Finds the packages and classes of a model by name.
 */
public class SequenceUtils {

	/**
	 * The package with the dotted name under the root, made where missing; "" is the root
	 * itself.
	 */
	public static Package findExistingPackage(String qualifiedName, Package root) {
		Package current = root;
		for (String name : qualifiedName.split("\\.")) {
			// Empty segments are skipped, so "" yields the root, and "a..b" or ".a" name the same
			// packages as "a.b" and "a".
			if (name.length() == 0) {
				continue;
			}
			Package nested = current.getNestedPackage(name);
			current = nested != null ? nested : current.createNestedPackage(name);
		}
		return current;
	}

	/**
	 * The class of the package with that name, or null.
	 */
	public static Class findExistingClass(String className, Package container) {
		for (PackageableElement element : container.getPackagedElements()) {
			// Only classes match, and the first one in packaged order wins.
			if (element instanceof Class && className.equals(element.getName())) {
				return (Class) element;
			}
		}
		return null;
	}
}
