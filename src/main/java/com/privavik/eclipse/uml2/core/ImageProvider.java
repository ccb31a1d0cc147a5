/*
 * Holds image descriptors for icons in this plug-in's bundle.
 */
package com.privavik.eclipse.uml2.core;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Images of the plug-in's own.
 */
public class ImageProvider {

	/**
	 * Built once at class load; null if the bundle lacks the icon.
	 */
	public static final ImageDescriptor IMG_COMPARE_WIZ = AbstractUIPlugin.imageDescriptorFromPlugin(
		Activator.PLUGIN_ID, "icons/compare_wiz.png"); //$NON-NLS-1$
}
