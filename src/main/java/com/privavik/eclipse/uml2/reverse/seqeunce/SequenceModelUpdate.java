package com.privavik.eclipse.uml2.reverse.seqeunce;

import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.SequenceElementFactory;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.SequenceUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.ui.PlatformUI;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Collaboration;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.PackageableElement;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLFactory;
import org.topcased.modeler.diagrams.model.Diagrams;
import org.topcased.modeler.editor.Modeler;
import org.topcased.modeler.utils.Utils;

/**
 * For Updating the classes for each <code>Lifelines</code>
 * 
 */
public class SequenceModelUpdate {

    private Collaboration collaboration;

    /**
     * For getting the <code>Collaboration</code>
     * 
     * @return Collaboration
     */
    public Collaboration getCollaboration() {
	return collaboration;
    }

    /**
     * For setting the <code>Collaboration</code>
     * 
     * @param collaboration
     *            , Collaboration
     */
    public void setCollaboration(final Collaboration collaboration) {
	this.collaboration = collaboration;
    }

    /**
     * 
     * @param modelResource
     *            , Resource
     * @param newModel
     *            , org.eclipse.uml2.uml.Package
     * @throws IOException
     */
    public void updateModelResource(final Resource modelResource, final Package newModel) throws IOException {
	// An empty resource takes the new model itself and is saved at once; only a non-empty resource
	// goes through the merge below.
	if (modelResource.getContents().isEmpty()) {
	    modelResource.getContents().add(newModel);
	    modelResource.save(Collections.EMPTY_MAP);
	} else {
	    // Find the collaboration for the UML Model
	    final Collaboration collaboration = this.findCollaboration(newModel.getPackagedElements());
	    setCollaboration(collaboration);
	    // Write the collaboration contents to the current Model; a model without one has nothing
	    // to merge.
	    if (collaboration != null) {
		updateModelResource(collaboration, this.getRootContainer());
	    }

	}
    }

    /**
     * For Adding the <code>collaboration</code> to the existing
     * <code>model</code>
     * 
     * @param newCollaboration
     *            , <code>Collaboration</code>
     * @param model
     *            , <code>org.eclipse.uml2.uml.Package</code>
     * @throws IOException
     */
    private void updateModelResource(final Collaboration newCollaboration, final Package model) throws IOException {

	final Package newCollabParent = newCollaboration.getPackage();

	// The new collaboration's package is matched by qualified name inside the existing model, so
	// the generated elements land in the matching package.
	final Package existingCollabParent = SequenceUtils.findExistingPackage(Utils.getQualifiedName(newCollabParent),
		model);

	// Lifeline types must be resolved against the existing model before the packaged elements
	// move, so each lifeline's represents property points at a class in the target model.
	updateLifelines(model);

	// Adding to another containment list moves the elements out of newCollabParent, as EMF lets an
	// object have only one container.
	existingCollabParent.getPackagedElements().addAll(newCollabParent.getPackagedElements());

	model.eResource().save(null);
    }

    /**
     * For updating the <code>Lifelines</code>
     * 
     * @param model
     *            , <code>org.eclipse.uml2.uml.Package</code>
     */
    private void updateLifelines(final Package model) {
	// Expects the first owned behavior of the collaboration to be the Interaction; any other
	// behavior type there fails the cast.
	final Interaction interaction = (Interaction) this.collaboration.getOwnedBehaviors().get(0);
	final List<Lifeline> lifelines = interaction.getLifelines();
	for (final Lifeline lifeline : lifelines) {
	    final String qualifiedName = Java2SequenceCore.getDefault().getLifelineTypeName(lifeline);
	    String className = qualifiedName;
	    String packageName = "";
	    // Splits a qualified type name at the last dot, e.g. "a.b.Foo" gives package "a.b" and
	    // class "Foo"; a name without a dot keeps an empty package name.
	    final int endIndex = qualifiedName.lastIndexOf(".");
	    if (endIndex != -1) {
		className = qualifiedName.substring(endIndex + 1, qualifiedName.length());
		packageName = qualifiedName.substring(0, endIndex);
	    }
	    final Package existingPackage = SequenceUtils.findExistingPackage(packageName, model);
	    Class existingClass = SequenceUtils.findExistingClass(className, existingPackage);
	    // Classes are reused by name within the package, so lifelines sharing a type share one
	    // class instead of creating duplicates.
	    if (existingClass == null) {
		// Create a new Class
		final Class newClass = UMLFactory.eINSTANCE.createClass();
		newClass.setName(className);
		existingPackage.getPackagedElements().add(newClass);
		existingClass = newClass;
	    }
	    lifeline.getRepresents().setType(existingClass);
	}

    }

    /**
     * For Finding the <code>Collaboration</code>
     * 
     * @param elements
     *            , <code>List<PackageableElement></code>
     * @return Collaboration
     */
    public Collaboration findCollaboration(final List<PackageableElement> elements) {
	// Depth-first search: a package without a collaboration is passed over for the elements after
	// it.
	for (final Iterator iterator = elements.iterator(); iterator.hasNext();) {
	    final PackageableElement pe = (PackageableElement) iterator.next();
	    if (pe instanceof org.eclipse.uml2.uml.Package) {
		final Collaboration found = findCollaboration(((org.eclipse.uml2.uml.Package) pe).getPackagedElements());
		if (found != null) {
		    return found;
		}
	    } else if (pe instanceof Collaboration) {
		return (Collaboration) pe;
	    }
	}
	return null;
    }

    /**
     * For Creating the <code>Lifeline</code> for the given
     * <code>Interaction</code>
     * 
     * @param qualifiedTypeName
     * @param lifeline
     * @param interaction
     */
    public void setLifelineType(final String qualifiedTypeName, final Lifeline lifeline, final Interaction interaction) {

	final Property represents = SequenceElementFactory.createRepresents(interaction);
	lifeline.setRepresents(represents);

	// Check for the Merge condition and if yes then no need to create the
	// class
	if (!Java2SequenceCore.getDefault().isMergeOperation()) {
	    String className = qualifiedTypeName;
	    String packageName = "";
	    final int startindex = qualifiedTypeName.lastIndexOf(".");
	    if (startindex != -1) {
		className = qualifiedTypeName.substring(startindex + 1, qualifiedTypeName.length());
		packageName = qualifiedTypeName.substring(0, startindex);
	    }
	    // The interaction's container's container is taken to be a Package; another nesting fails
	    // the cast.
	    final Package parentPackage = ((Package) interaction.eContainer().eContainer());

	    final Package rootPackage = getRootPackage(parentPackage);

	    Package existingPackage = SequenceUtils.findExistingPackage(packageName, rootPackage);
	    Class newClass = SequenceUtils.findExistingClass(className, existingPackage);
	    if (newClass == null) {
		newClass = SequenceElementFactory.createClass(className);
		existingPackage.getPackagedElements().add(newClass);
	    }
	    represents.setType(newClass);
	}
	// Create the Connector for the Property
	final Connector connector = SequenceElementFactory.createConnector(interaction, represents);

	interaction.getOwnedConnectors().add(connector);

    }

    /**
     * Climbs eContainer links until one has no container; every ancestor must be a Package or the
     * cast fails.
     */
    private static Package getRootPackage(final Package parentPackage) {
	final EObject container = parentPackage.eContainer();
	if (container == null) {
	    return parentPackage;
	} else {
	    return getRootPackage((Package) container);
	}
    }

    /**
     * For getting the <code>rootContainer</code>( which is
     * <code>Package</code> for the project)
     * 
     * @return Package
     */
    private Package getRootContainer() {
	// The model behind the active diagram may be an element other than a package; its nearest
	// package is used then.
	final Diagrams rootDiagram = getModeler().getDiagrams();
	if (rootDiagram.getModel() instanceof Package) {
	    return (Package) rootDiagram.getModel();
	} else {
	    return ((Element) rootDiagram.getModel()).getNearestPackage();
	}
    }

    /**
     * Getting the active <code>Modeler</code>
     * 
     * @return modeler
     */
    private Modeler getModeler() {
	// Returns null when the active editor is not a Modeler, and getRootContainer would then fail
	// on the dereference.
	final Object modeler = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	if ((modeler != null) && (modeler instanceof Modeler)) {
	    return (Modeler) modeler;
	} else {
	    return null;
	}
    }

}
