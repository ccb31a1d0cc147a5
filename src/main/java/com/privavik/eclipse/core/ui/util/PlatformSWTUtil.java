package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.widgets.Display;

/**
 * SWT helpers.
 */
public class PlatformSWTUtil {

	/**
	 * Runs the runnable on the display thread and returns when it has run.
	 */
	public static void invokeOnDisplayThread(Runnable runnable) {
		Display display = Display.getDefault();
		// Already on the display thread: run at once instead of through syncExec.
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}
}
