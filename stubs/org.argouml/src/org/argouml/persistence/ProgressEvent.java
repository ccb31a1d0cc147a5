// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.persistence;

import java.util.EventObject;

/** Tells how many of the steps of a load are done. */
public class ProgressEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final long position;

    private final long length;

    public ProgressEvent(Object source, long position, long length) {
        super(source);
        this.position = position;
        this.length = length;
    }

    public long getPosition() {
        return position;
    }

    public long getLength() {
        return length;
    }
}
