/*
 * Converts a selected Java method into a UML2 interaction and a sequence diagram. execute checks
 * which output files already exist and asks before overwriting them. convert then parses the unit
 * with bindings and resets the conversion state held by Java2SequenceCore. It builds a model
 * containing a collaboration, an interaction and a self lifeline, and converts the type's fields
 * and the method's statements into it. Finally it stores the model, writes a diagrams file
 * pointing at the interaction, and passes that file to DiagramConvertor.
 */
package com.privavik.eclipse.uml2.reverse.seqeunce;

import com.privavik.eclipse.uml2.codegen.core.Messages;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.LifelineStore;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.MessageMapping;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.MethodNameBehaviorExecMapping;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.SequenceElementFactory;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.SequenceUtils;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.uml2.uml.BehaviorExecutionSpecification;
import org.eclipse.uml2.uml.Collaboration;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.topcased.modeler.di.model.Diagram;
import org.topcased.modeler.di.model.DiagramInterchangeFactory;
import org.topcased.modeler.diagrams.model.Diagrams;
import org.topcased.modeler.diagrams.model.DiagramsFactory;
import org.topcased.modeler.editor.Modeler;

/**
 * The command on a Java method: turns its body into a UML2 interaction and a sequence diagram.
 * The interaction goes into the model of the active diagram editor, or else into a new model file
 * beside the Java file; the diagram file goes beside the Java file.
 */
public class Java2SequenceDiagramConvertor extends AbstractHandler {

	/**
	 * Does nothing unless the first selected element adapts to an IMethod.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IMethod method = Adapters.adapt(HandlerUtil.getCurrentStructuredSelection(event).getFirstElement(), IMethod.class);
		if (method == null) {
			return null;
		}
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		// Only a Modeler editor provides a model to merge into; with any other active editor the
		// method gets a new model file.
		Resource mergeInto = editor instanceof Modeler ? ((Modeler) editor).getDiagrams().getModel().eResource() : null;
		// When merging, only the diagram file is new, so only "umldi" is checked; otherwise both
		// files are. Names come from the declaring type, so every method of one type maps to the
		// same pair of files.
		for (String extension : mergeInto == null ? new String[] { "uml", "umldi" } : new String[] { "umldi" }) { //$NON-NLS-1$ //$NON-NLS-2$
			IFile file = besideJavaFile(method, extension);
			if (file.exists() && !MessageDialog.openQuestion(HandlerUtil.getActiveShell(event),
				Messages.Java2SequenceDiagramConvertor_Overwrite_Dialog_Title,
				NLS.bind(Messages.Java2SequenceDiagramConvertor_Overwrite_Dialog_Message_Txt, file.getFullPath()))) {
				// Declining any one prompt cancels the whole command before anything is written.
				return null;
			}
		}
		try {
			convert(method, mergeInto);
		} catch (Exception e) {
			// Any failure during conversion is rethrown as ExecutionException for the command
			// framework.
			throw new ExecutionException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Converts the method: into the model of mergeInto (the active diagram editor's model) when
	 * given, else into a new model file beside the Java file. Then writes and lays out the diagram.
	 */
	public static Interaction convert(IMethod method, Resource mergeInto) throws JavaModelException, IOException {
		// Bindings are resolved so the type binding can give the qualified and package names used
		// below.
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setSource(method.getCompilationUnit());
		parser.setResolveBindings(true);
		CompilationUnit unit = (CompilationUnit) parser.createAST(null);
		// NodeFinder returns the SimpleName covering the method's name range; its parent is the
		// method declaration.
		MethodDeclaration declaration = (MethodDeclaration) NodeFinder.perform(unit, method.getNameRange()).getParent();
		// Requires the method to be declared directly in a class or interface.
		TypeDeclaration type = (TypeDeclaration) declaration.getParent();
		String qualifiedTypeName = type.resolveBinding().getQualifiedName();

		// Fresh stores and mappings are set before any element is built, so state from an earlier
		// call does not carry over. The merge flag is true only when an editor model was found.
		Java2SequenceCore core = Java2SequenceCore.getDefault();
		core.setLifelineStore(new LifelineStore());
		core.setMessageMapping(new MessageMapping());
		core.setMethodNameBehaviorExecMapping(new MethodNameBehaviorExecMapping());
		core.setMergeOperation(mergeInto != null);

		// The model is built in memory, named after the Java project. The collaboration and the
		// interaction are both named after the method, and the collaboration is placed in the
		// package that SequenceUtils finds for the type's package name.
		Model model = UMLFactory.eINSTANCE.createModel();
		model.setName(method.getJavaProject().getElementName());
		String packageName = type.resolveBinding().getPackage().getName();
		Collaboration collaboration = (Collaboration) SequenceUtils.findExistingPackage(packageName, model)
			.createPackagedElement(method.getElementName(), UMLPackage.Literals.COLLABORATION);
		Interaction interaction = (Interaction) collaboration.createOwnedBehavior(method.getElementName(),
			UMLPackage.Literals.INTERACTION);
		// The "self" lifeline is typed with the declaring class and registered before the fields
		// and statements are converted; rootExecSpec is the execution on it that the statement
		// switch starts from.
		Lifeline self = SequenceElementFactory.createLifeline("self", qualifiedTypeName, interaction); //$NON-NLS-1$
		new SequenceModelUpdate().setLifelineType(qualifiedTypeName, self, interaction);
		core.getLifelineStore().addToStore(self);
		BehaviorExecutionSpecification rootExecSpec = SequenceElementFactory.createExecSpec(self, interaction);

		// Every field of the type is converted, whether or not the body uses it.
		FieldDeclModelConvertor fieldConvertor = new FieldDeclModelConvertor(self, interaction);
		for (FieldDeclaration field : type.getFields()) {
			fieldConvertor.convertFieldDeclaration(field);
		}
		StatementSwitch statementSwitch = new StatementSwitch(rootExecSpec);
		// A method without a body (abstract or in an interface) converts like an empty body.
		for (Object statement : declaration.getBody() == null ? List.of() : declaration.getBody().statements()) {
			// Statements are converted in source order.
			statementSwitch.switchStatement((Statement) statement);
		}

		// The target is the editor's model resource, or else a new resource at the "uml" file
		// beside the Java file; SequenceModelUpdate receives it together with the in-memory model.
		Resource modelResource = mergeInto;
		if (modelResource == null) {
			modelResource = new ResourceSetImpl().createResource(uri(besideJavaFile(method, "uml"))); //$NON-NLS-1$
		}
		new SequenceModelUpdate().updateModelResource(modelResource, model);

		Diagrams diagrams = DiagramsFactory.eINSTANCE.createDiagrams();
		// get(0) requires the model resource to hold at least one root object after the update.
		diagrams.setModel(modelResource.getContents().get(0));
		Diagram diagram = DiagramInterchangeFactory.eINSTANCE.createDiagram();
		diagram.setName(interaction.getName());
		diagram.setElement(interaction);
		diagrams.getDiagrams().add(diagram);
		// The diagram always goes in its own resource at the "umldi" path, and saving replaces any
		// existing file there. Layout runs only after the save.
		Resource diagramResource = new ResourceSetImpl().createResource(uri(besideJavaFile(method, "umldi"))); //$NON-NLS-1$
		diagramResource.getContents().add(diagrams);
		diagramResource.save(null);
		new DiagramConvertor().convert(diagramResource, collaboration);
		return interaction;
	}

	/** The file named after the method's type, with the extension, in the folder of its Java file. */
	private static IFile besideJavaFile(IMethod method, String extension) {
		// The folder is the parent of the method's Java file, and the name is the declaring type's
		// simple name: a method in src/p/Foo.java gives src/p/Foo.uml.
		return method.getResource().getParent().getFile(
			new Path(method.getDeclaringType().getElementName()).addFileExtension(extension));
	}

	private static URI uri(IFile file) {
		// The workspace path becomes a platform resource URI, percent-encoded.
		return URI.createPlatformResourceURI(file.getFullPath().toString(), true);
	}
}
