package com.privavik.eclipse.uml2.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.topcased.modeler.editor.Modeler;

/**
 * The plug-in's activator.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.uml2"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault() returns this plug-in only between start and stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public void log(Exception e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}

	/**
	 * Opens the workspace file of the resource in the diagram editor of the active page. An editor
	 * already open on the file shows its old content, so it is closed unsaved first.
	 */
	public Modeler openResource(Resource resource) {
		// The resource must have a platform resource URI; toPlatformString(true) gives its decoded
		// workspace path.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(
			new Path(resource.getURI().toPlatformString(true)));
		// Must run on the UI thread: the active window is null anywhere else.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart open = page.findEditor(new FileEditorInput(file));
		if (open != null) {
			// false: the open editor is closed without saving, and its unsaved edits are lost.
			page.closeEditor(open, false);
		}
		try {
			// The cast requires the file's default editor to be a Modeler.
			return (Modeler) IDE.openEditor(page, file);
		} catch (PartInitException e) {
			log(e);
			return null;
		}
	}
}
