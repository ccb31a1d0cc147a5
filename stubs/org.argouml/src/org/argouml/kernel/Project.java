// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.kernel;

import java.util.List;

import org.argouml.uml.diagram.ui.UMLDiagram;

import ru.novosoft.uml.model_management.MModel;

/** A loaded project: its model and its diagrams. */
public class Project {

    private final MModel model;

    private final List<UMLDiagram> diagrams;

    public Project(MModel model, List<UMLDiagram> diagrams) {
        this.model = model;
        this.diagrams = diagrams;
    }

    public MModel getModel() {
        return model;
    }

    public List<UMLDiagram> getDiagrams() {
        return diagrams;
    }
}
