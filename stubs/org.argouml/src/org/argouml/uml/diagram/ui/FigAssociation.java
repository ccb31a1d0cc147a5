// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.uml.diagram.ui;

import org.tigris.gef.presentation.Fig;

public class FigAssociation extends Fig {
}
