// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.uml.diagram.activity.ui;

import org.tigris.gef.presentation.Fig;

public class FigObjectFlowState extends Fig {
}
