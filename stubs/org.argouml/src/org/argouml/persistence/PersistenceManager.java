// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.persistence;

/** Gives the persister for a project file by its extension. */
public class PersistenceManager {

    private static final PersistenceManager INSTANCE = new PersistenceManager();

    public static PersistenceManager getInstance() {
        return INSTANCE;
    }

    /** A new persister for a project archive (.umr or .zargo), else null. */
    public AbstractFilePersister getPersisterFromFileName(String name) {
        String lowerCase = name.toLowerCase();
        if (lowerCase.endsWith(".umr") || lowerCase.endsWith(".zargo")) {
            return new ZipFilePersister();
        }
        return null;
    }
}
