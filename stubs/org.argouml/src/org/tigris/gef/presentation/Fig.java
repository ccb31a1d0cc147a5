// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.tigris.gef.presentation;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A figure of a diagram: the model element it shows, its bounds in diagram coordinates, the
 * figures drawn inside it and, for an edge, the figures at its ends.
 */
public class Fig {

    private Object owner;

    private Rectangle bounds = new Rectangle();

    private final List<Fig> enclosedFigs = new ArrayList<Fig>();

    private Fig sourceFig;

    private Fig destFig;

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Returns the stored rectangle; GEF's Fig returns a new copy.
     */
    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    public List<Fig> getEnclosedFigs() {
        return enclosedFigs;
    }

    /** The figure at the start of an edge; null for a node. */
    public Fig getSourceFig() {
        return sourceFig;
    }

    public void setSourceFig(Fig sourceFig) {
        this.sourceFig = sourceFig;
    }

    public Fig getDestFig() {
        return destFig;
    }

    public void setDestFig(Fig destFig) {
        this.destFig = destFig;
    }
}
