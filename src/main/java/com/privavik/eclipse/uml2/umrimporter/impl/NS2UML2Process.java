/*
 * Loads a project file through the ArgoUML persistence layer and writes its contents as two EMF
 * resources beside it: a UML2 model (.uml) and a diagrams file (.umldi). The calls must run in
 * order. initialize opens the project and creates the resource set, transform2UML2 converts the
 * model and fills the element map, and transform2Diagram reuses that map and the converted root
 * model. Both resources are created in the one resource set held by the instance.
 */
package com.privavik.eclipse.uml2.umrimporter.impl;

import com.privavik.eclipse.uml2.core.Activator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.argouml.kernel.Project;
import org.argouml.persistence.AbstractFilePersister;
import org.argouml.persistence.OpenException;
import org.argouml.persistence.PersistenceManager;
import org.argouml.persistence.ProgressEvent;
import org.argouml.persistence.ProgressListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.topcased.modeler.diagrams.model.Diagrams;
import org.topcased.modeler.diagrams.model.DiagramsFactory;

import ru.novosoft.uml.foundation.core.MElement;
import ru.novosoft.uml.model_management.MModel;

public class NS2UML2Process {

    /**
     * Null until initialize succeeds; each transform reads the model or the diagrams from it.
     */
    private Project nsProject;
    private ResourceSet resourceSet;
    private IFile umrFile;
    /**
     * Maps each source element to its converted UML2 element. It is null until transform2UML2
     * runs, and transform2Diagram dereferences it, so that call must come first.
     */
    private Map<MElement, Element> nsElementToElementMap;

    public NS2UML2Process(IFile umrFile) {
        this.umrFile = umrFile;
    }

    /**
     * A failed open is logged and thrown, so the transform methods are not reached.
     */
    public void initialize(final IProgressMonitor monitor) throws OpenException {
        try {
            openNSProject(monitor);
        } catch (OpenException e) {
            Activator.getDefault().log(e);
            throw e;
        }
        // Created only after a successful open; both transform methods call createResource on it,
        // so they need initialize to have completed.
        resourceSet = new ResourceSetImpl();
    }

    protected void openNSProject(final IProgressMonitor monitor) throws OpenException {
        // The persister is chosen from the file name alone.
        AbstractFilePersister persister = PersistenceManager.getInstance().getPersisterFromFileName(umrFile.getName());
        // Each event is one more unit of work done.
        ProgressListener progListener = new ProgressListener() {
            @Override
            public void progress(ProgressEvent event) {
                monitor.worked(1);
            }
        };
        // Registered before doLoad so that progress during the load reaches the monitor.
        persister.addProgressListener(progListener);
        // doLoad takes a java.io.File, so the workspace file is turned into its location on the
        // local file system.
        nsProject = persister.doLoad(umrFile.getLocation().toFile());
    }

    public Project getNsProject() {
        return nsProject;
    }

    public void transform2UML2() throws IOException {
        UML2Transformer transformer = new UML2Transformer();
        nsElementToElementMap = new HashMap<MElement, Element>();
        transformer.convert((MModel) nsProject.getModel(), nsElementToElementMap);

        // Keeps the workspace path and swaps the extension, for example /p/a.umr becomes
        // platform:/resource/p/a.uml; false leaves the path unencoded.
        org.eclipse.emf.common.util.URI modelUri = org.eclipse.emf.common.util.URI.createPlatformResourceURI(
                umrFile.getFullPath().toString(), false).trimFileExtension().appendFileExtension("uml");

        Resource umlResource = resourceSet.createResource(modelUri);
        // The converted root is found by using the source model itself as the key, so the
        // transformer must have put that model into the map.
        Model rootModel = (Model) nsElementToElementMap.get(nsProject.getModel());
        umlResource.getContents().add(rootModel);
        // Null means the resource is saved with default options.
        umlResource.save(null);
    }

    public void transform2Diagram() throws IOException {
        Model rootModel = (Model) nsElementToElementMap.get(nsProject.getModel());

        org.eclipse.emf.common.util.URI diagramsUri = org.eclipse.emf.common.util.URI.createPlatformResourceURI(
                umrFile.getFullPath().toString(), false).trimFileExtension().appendFileExtension("umldi");
        Resource diagramsResource = resourceSet.createResource(diagramsUri);

        Diagrams rootDiagram = DiagramsFactory.eINSTANCE.createDiagrams();
        // Points at the same Model instance already added to the .uml resource, not at a copy.
        rootDiagram.setModel(rootModel);
        DiagramsTransformer transformer = new DiagramsTransformer(nsElementToElementMap);
        // The shared map lets diagram figures be linked to the UML2 elements made during the model
        // transform.
        transformer.convert(rootDiagram, nsProject.getDiagrams());

        diagramsResource.getContents().add(rootDiagram);
        diagramsResource.save(null);
    }
}
