// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.uml.diagram.deployment.ui;

import org.tigris.gef.presentation.Fig;

public class FigMNodeInstance extends Fig {
}
