// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.uml.diagram.ui;

import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.presentation.Fig;

import ru.novosoft.uml.foundation.core.MNamespace;

/** A diagram of a project: its name, the namespace it is drawn for and its top-level figures. */
public class UMLDiagram {

    private final String name;

    private final MNamespace namespace;

    private final List<Fig> figs = new ArrayList<Fig>();

    public UMLDiagram(String name, MNamespace namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public MNamespace getNamespace() {
        return namespace;
    }

    public List<Fig> getFigs() {
        return figs;
    }
}
