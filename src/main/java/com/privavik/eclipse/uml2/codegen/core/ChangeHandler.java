/*
 * Routes one changed element of a compare tree to hooks for types, fields or methods, treating the
 * right side as the source and the left side as the target. The type code of the source range
 * chooses the hook: 4 and 5 go to the type hook, 8 to the field hook, 11 to the method hook, and
 * any other code does nothing. All three hooks have empty bodies here, so a change has an effect
 * only through a subclass that overrides them.
 */
package com.privavik.eclipse.uml2.codegen.core;

import java.util.Collections;
import java.util.List;

import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.DocumentRangeNode;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class ChangeHandler extends Handler {

    public ChangeHandler() {
    }

    public void handleChange(CompilationUnit targetCU, CompilationUnit sourceCU, IDiffElement element)
    {
        // Elements that are not DiffNode instances are ignored, as are nodes whose range carries
        // an unlisted type code.
        if(element instanceof DiffNode)
        {
            DiffNode node = (DiffNode)element;
            DocumentRangeNode docNodeSrc = (DocumentRangeNode)node.getRight();
            DocumentRangeNode docNodetgt = (DocumentRangeNode)node.getLeft();
            // type codes of the compare structure nodes
            switch(docNodeSrc.getTypeCode())
            {
            default:
                break;

            case 4:
                handleTypeChange(targetCU, sourceCU, element, docNodeSrc, docNodetgt);
                break;

            case 5:
                handleTypeChange(targetCU, sourceCU, element, docNodeSrc, docNodetgt);
                break;

            case 8:
                handleFieldChange(targetCU, element, docNodeSrc, docNodetgt);
                break;

            case 11:
                handleMethodChange(targetCU, sourceCU, element, docNodeSrc, docNodetgt);
                break;
            }
        }
    }

    protected void handleTypeChange(CompilationUnit targetCU, CompilationUnit sourceCU, IDiffElement element, DocumentRangeNode docNodeSrc, DocumentRangeNode docNodetgt)
    {
    }

    protected void handleFieldChange(CompilationUnit targetCU, IDiffElement element, DocumentRangeNode docNodeSrc, DocumentRangeNode docNodetgt)
    {
    }

    protected void handleMethodChange(CompilationUnit targetCU, CompilationUnit sourceCU, IDiffElement element, DocumentRangeNode docNodeSrc, DocumentRangeNode docNodetgt)
    {
    }

    /**
     * Always returns the shared, immutable empty list from Collections, so callers must not add to
     * it.
     */
    public List getConflictingElements()
    {
        return Collections.EMPTY_LIST;
    }
}
