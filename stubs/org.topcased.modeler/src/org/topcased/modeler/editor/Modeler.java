// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.editor;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.ui.parts.GraphicalViewerImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.topcased.modeler.di.model.Diagram;
import org.topcased.modeler.diagrams.model.Diagrams;

/**
 * A plain editor for diagram files (.umldi): it loads the file's Diagrams, gives a graphical viewer
 * whose edit part registry maps the active diagram to an edit part on it, and saves. It draws no
 * diagram, only names what the file holds.
 */
public class Modeler extends EditorPart {

    private Diagrams diagrams;

    private final GraphicalViewer viewer = new GraphicalViewerImpl();

    private Text text;

    @Override
    @SuppressWarnings("unchecked")
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        IFile file = input.getAdapter(IFile.class);
        ResourceSet resourceSet = new ResourceSetImpl();
        try {
            URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
            diagrams = (Diagrams) resourceSet.getResource(uri, true).getContents().get(0);
        } catch (RuntimeException e) {
            throw new PartInitException("Cannot load the diagrams of " + input.getName(), e);
        }
        Diagram activeDiagram = getActiveDiagram();
        if (activeDiagram != null) {
            EditPart editPart = new AbstractGraphicalEditPart() {
                @Override
                protected IFigure createFigure() {
                    return new Figure();
                }

                @Override
                protected void createEditPolicies() {
                }
            };
            editPart.setModel(activeDiagram);
            // Only the first diagram gets an edit part here, and its figure is an empty one with
            // no children or edit policies, unlike Topcased's modeler, which builds edit parts for
            // the elements it shows.
            viewer.getEditPartRegistry().put(activeDiagram, editPart);
        }
    }

    public Diagrams getDiagrams() {
        return diagrams;
    }

    /** The first diagram of the file, or null when it holds none. */
    public Diagram getActiveDiagram() {
        return diagrams.getDiagrams().isEmpty() ? null : diagrams.getDiagrams().get(0);
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == GraphicalViewer.class) {
            return adapter.cast(viewer);
        }
        return super.getAdapter(adapter);
    }

    @Override
    public void createPartControl(Composite parent) {
        text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        describe();
    }

    private void describe() {
        StringBuilder description = new StringBuilder("Diagram editor stand-in (draws nothing).");
        for (Diagram diagram : diagrams.getDiagrams()) {
            description.append("\n").append(diagram.getName()).append(": ").append(diagram.getContained().size())
                    .append(" top-level graph elements");
        }
        text.setText(description.toString());
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        try {
            diagrams.eResource().save(null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (text != null && !text.isDisposed()) {
            describe();
        }
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        // Always false in this stub, so the workbench never marks this editor as having unsaved
        // changes or prompts to save it.
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        text.setFocus();
    }
}
