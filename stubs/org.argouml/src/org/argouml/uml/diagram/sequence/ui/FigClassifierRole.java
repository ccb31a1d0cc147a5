// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.uml.diagram.sequence.ui;

import org.tigris.gef.presentation.Fig;

public class FigClassifierRole extends Fig {
}
