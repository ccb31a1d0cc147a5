// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.persistence;

/** A project file that cannot be read. */
public class OpenException extends Exception {

    private static final long serialVersionUID = 1L;

    public OpenException(String message, Throwable cause) {
        super(message, cause);
    }
}
