// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.persistence;

public interface ProgressListener {

    void progress(ProgressEvent event);
}
