package com.privavik.eclipse.uml2.umrimporter;

import com.privavik.eclipse.uml2.codegen.core.Messages;
import com.privavik.eclipse.uml2.umrimporter.impl.NS2UML2Process;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.argouml.persistence.OpenException;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.IDE;

/**
 * The command on an ArgoUML project file (.umr): imports its model beside it as .uml and its
 * diagrams as .umldi, in a progress dialog that can be cancelled, then opens the diagrams.
 */
public class DiagramFileInitializerExt extends AbstractHandler {

	public Object execute(ExecutionEvent event) {
		final IFile umrFile = Adapters.adapt(HandlerUtil.getCurrentStructuredSelection(event).getFirstElement(), IFile.class);
		Shell shell = HandlerUtil.getActiveShell(event);
		// A selection that does not adapt to a file does nothing.
		if (umrFile == null) {
			return null;
		}
		try {
			// Forked and cancelable: the import runs off the UI thread, and the dialog's cancel
			// button only sets the monitor's flag.
			new ProgressMonitorDialog(shell).run(true, true, monitor -> importProject(umrFile, monitor));
		} catch (InterruptedException e) {
			MessageDialog.openInformation(shell, Messages.DiagramFileInitializerExt_dialog_operation_cancel_title,
				Messages.DiagramFileInitializerExt_dialog_operation_cancel_description);
			return null;
		} catch (InvocationTargetException e) {
			MessageDialog.openError(shell, Messages.DiagramFileInitializerExt_dialog_error_title,
				Messages.DiagramFileInitializerExt_dialog_import_stopped_description);
			return null;
		}
		// The diagrams are expected beside the project with the same base name: /p/m.umr gives
		// /p/m.umldi.
		IFile diagramFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
			umrFile.getFullPath().removeFileExtension().addFileExtension("umldi")); //$NON-NLS-1$
		try {
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), diagramFile);
		} catch (PartInitException e) {
			MessageDialog.openError(shell, Messages.DiagramFileInitializerExt_dialog_error_title,
				Messages.DiagramFileInitializerExt_dialog_cannot_open_editor_description);
		}
		return null;
	}

	/**
	 * Imports the project: reads it, converts the model and then the diagrams, checking for
	 * cancellation between the steps. A project that cannot be read, or a file that cannot be
	 * written, stops the import.
	 */
	public static void importProject(IFile umrFile, IProgressMonitor monitor)
		throws InvocationTargetException, InterruptedException {
		// The number of steps is not known, so progress is indeterminate.
		monitor.beginTask(umrFile.getName(), IProgressMonitor.UNKNOWN);
		try {
			NS2UML2Process process = new NS2UML2Process(umrFile);
			process.initialize(monitor);
			// Cancellation is noticed only between steps. A running step finishes, and a cancel
			// after the last step goes unnoticed.
			checkCanceled(monitor);
			process.transform2UML2();
			checkCanceled(monitor);
			process.transform2Diagram();
		} catch (OpenException | IOException e) {
			throw new InvocationTargetException(e, umrFile.getName());
		} finally {
			// Runs on success, failure and cancellation alike.
			monitor.done();
		}
	}

	private static void checkCanceled(IProgressMonitor monitor) throws InterruptedException {
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}
	}
}
