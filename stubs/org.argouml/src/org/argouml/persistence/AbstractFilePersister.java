// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.persistence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.argouml.kernel.Project;

/** Loads a project from a file and tells its listeners how far it is. */
public abstract class AbstractFilePersister {

    private final List<ProgressListener> listeners = new ArrayList<ProgressListener>();

    public void addProgressListener(ProgressListener listener) {
        listeners.add(listener);
    }

    protected void fireProgress(long position, long length) {
        ProgressEvent event = new ProgressEvent(this, position, length);
        for (ProgressListener listener : listeners) {
            listener.progress(event);
        }
    }

    public abstract Project doLoad(File file) throws OpenException;
}
