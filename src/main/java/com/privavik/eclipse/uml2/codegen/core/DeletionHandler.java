/*
 * Removes from the target source a member that a compare node shows only on its left side.
 * handleDeletion maps the node's type code to an AST kind. Each deletion path then builds an
 * ASTRewrite on the parsed target unit and finds the matching declaration inside the enclosing
 * type through static lookups inherited from Handler. It records the removal and applies the
 * resulting text edit to the workspace compilation unit. Unlike an addition, no formatting pass
 * follows.
 */
package com.privavik.eclipse.uml2.codegen.core;

import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.DocumentRangeNode;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jdt.internal.corext.util.ValidateEditException;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;

public class DeletionHandler extends Handler {

    public DeletionHandler() {
    }

    /**
     * The left side is read because a deleted element exists only in the target.
     */
    public void handleDeletion(CompilationUnit targetCU, IDiffElement element)
    {
        if(element instanceof DiffNode)
        {
            DiffNode node = (DiffNode)element;
            DocumentRangeNode docNode = (DocumentRangeNode)node.getLeft();
            // type codes of the compare structure nodes
            switch(docNode.getTypeCode())
            {
            default:
                break;

            // Codes 4 and 5 share one path, since removing a type needs no interface flag.
            case 4:
            case 5:
                doDeletion(targetCU, element, docNode, ASTNode.TYPE_DECLARATION);
                break;

            case 6:
                doDeletion(targetCU, element, docNode, ASTNode.ENUM_DECLARATION);
                break;

            case 8:
                doFieldDeletion(targetCU, element, docNode);
                break;

            case 11:
                doMethodDeletion(targetCU, element, docNode);
                break;
            }
        }
    }

    /**
     * Follows the same steps as doDeletion, but looks up the FieldDeclaration directly instead of
     * going through getDeclaration.
     */
    private static void doFieldDeletion(CompilationUnit compilationUnit, IDiffElement element, DocumentRangeNode docNode)
    {
        ASTRewrite astRewrite = ASTRewrite.create(compilationUnit.getAST());
        TypeDeclaration typeDeclaration = getTypeDeclaration(compilationUnit, (DocumentRangeNode)docNode.getParentNode());
        // A member of an enum is not written: only classes and interfaces are looked up.
        if(typeDeclaration == null)
        {
            return;
        }
        ListRewrite listRewriter = astRewrite.getListRewrite(typeDeclaration, typeDeclaration.getBodyDeclarationsProperty());
        FieldDeclaration declaration = getFieldDeclaration(typeDeclaration, docNode);
        // listRewriter.getASTRewrite() returns astRewrite itself, so the removal is recorded in
        // the same rewrite that produces the edit below.
        listRewriter.getASTRewrite().remove(declaration, null);
        try
        {
            IResource resource = compilationUnit.getTypeRoot().getResource();
            ICompilationUnit unit = (ICompilationUnit)JavaCore.create(resource);
            // rewriteAST turns the recorded removal into a text edit, and applyEdit writes it into
            // the workspace compilation unit.
            JavaModelUtil.applyEdit(unit, astRewrite.rewriteAST(), true, null);
        }
        catch(ValidateEditException e)
        {
            e.printStackTrace();
        }
        catch(JavaModelException e)
        {
            e.printStackTrace();
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(CoreException e)
        {
            e.printStackTrace();
        }
    }

    private static void doMethodDeletion(CompilationUnit compilationUnit, IDiffElement element, DocumentRangeNode docNode)
    {
        doDeletion(compilationUnit, element, docNode, ASTNode.METHOD_DECLARATION);
    }

    /**
     * Method, type and enum removals all come here; the node's parent range identifies the
     * enclosing type that is searched.
     */
    private static void doDeletion(CompilationUnit compilationUnit, IDiffElement element, DocumentRangeNode docNode, int astNode)
    {
        ASTRewrite astRewrite = ASTRewrite.create(compilationUnit.getAST());
        TypeDeclaration typeDeclaration = getTypeDeclaration(compilationUnit, (DocumentRangeNode)docNode.getParentNode());
        // A member of an enum is not written: only classes and interfaces are looked up.
        if(typeDeclaration == null)
        {
            return;
        }
        ListRewrite listRewriter = astRewrite.getListRewrite(typeDeclaration, typeDeclaration.getBodyDeclarationsProperty());
        // For type and enum kinds the match is searched from the root compilation unit rather than
        // inside typeDeclaration alone.
        BodyDeclaration declaration = getDeclaration(typeDeclaration, docNode, astNode);
        listRewriter.getASTRewrite().remove(declaration, null);
        try
        {
            IResource resource = compilationUnit.getTypeRoot().getResource();
            ICompilationUnit unit = (ICompilationUnit)JavaCore.create(resource);
            JavaModelUtil.applyEdit(unit, astRewrite.rewriteAST(), true, null);
        }
        catch(ValidateEditException e)
        {
            e.printStackTrace();
        }
        catch(JavaModelException e)
        {
            e.printStackTrace();
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(CoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses a lookup by AST kind; any kind not listed returns null.
     */
    private static BodyDeclaration getDeclaration(TypeDeclaration typeDeclaration, DocumentRangeNode docNode, int astNode)
    {
        switch(astNode)
        {
        default:
            return null;

        case ASTNode.FIELD_DECLARATION:
            return getFieldDeclaration(typeDeclaration, docNode);

        case ASTNode.METHOD_DECLARATION:
            return getMethodDeclaration(typeDeclaration, docNode);

        case ASTNode.ENUM_DECLARATION:
        case ASTNode.TYPE_DECLARATION:
            // Type and enum members are looked up from the compilation unit, through all the
            // types that enclose them.
            return getAbstractTypeDeclaration((CompilationUnit)typeDeclaration.getRoot(), docNode);
        }
    }
}
