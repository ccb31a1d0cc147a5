// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.uml.diagram.ui;

public class FigRealization extends FigDependency {
}
