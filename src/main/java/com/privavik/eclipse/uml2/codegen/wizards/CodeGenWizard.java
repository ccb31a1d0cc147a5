/*
 * Wizard that shows one DiffViewPage built over the given diff container. On finish it commits
 * each checked tree item's diff between that item's left and right files, then queues an
 * organize-imports pass over the Java project. addPages must run before performFinish, because it
 * creates the page that supplies the checked items.
 */
package com.privavik.eclipse.uml2.codegen.wizards;

import com.privavik.eclipse.uml2.codegen.core.CodeGenUtil;
import com.privavik.eclipse.uml2.codegen.core.DiffElementAdapter;
import com.privavik.eclipse.uml2.codegen.core.Messages;
import com.privavik.eclipse.uml2.codegen.wizards.pages.DiffViewPage;

import java.util.List;

import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.actions.OrganizeImportsAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * CodeGenWizard is used to overwrite the destination 
 * model from the source model
 *
 */

public class CodeGenWizard extends Wizard implements INewWizard {
	/**
	 * Null until addPages creates it.
	 */
	private DiffViewPage diffViewPage;
	private IDiffContainer diffContainer;
	private IJavaProject jProject;
	public CodeGenWizard(IDiffContainer diffContainer, IJavaProject jProject) {			
		this.diffContainer = diffContainer;
		setWindowTitle(Messages.CodeGenWizard_window_title);
		
		this.jProject = jProject;
	}
	
	//Reconcile the differences
	@Override
	public boolean performFinish() {
		// The page keeps this list up to date as items are checked and unchecked, so it holds the
		// user's current choices.
		List<TreeItem> selectedItems = this.diffViewPage.getSelectedItems();        
       for (TreeItem treeItem : selectedItems) {            
            // An item whose widget has been disposed is skipped rather than read.
            if(treeItem.isDisposed()){
                continue;
            }
            IDiffElement diffElement = (IDiffElement) treeItem.getData();            
            DiffElementAdapter elementAdapter = CodeGenUtil.getDiffElementAdapter(treeItem);
            IFile leftFile = elementAdapter.getFileLeft();
            IFile rightFile = elementAdapter.getFileRight();
            // Each commit uses the files held by the item's adapter, so items from different
            // compilation units go to their own files.
            CodeGenUtil.commitDiff(leftFile, rightFile, diffElement);                           
        }
       
       // Queued to run later on the UI thread, after the commits and after this method returns.
       // Display.getCurrent works here only because performFinish runs on the UI thread.
       Display.getCurrent().asyncExec(new Runnable() {
		
		public void run() {
			// Run organize imports
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();			
	    	// With no active window or part, organize imports is skipped without any message.
	    	if (window != null) {
				IWorkbenchPart part= window.getActivePage().getActivePart();
				if (part != null) {					
					OrganizeImportsAction organizeImportsAction= new OrganizeImportsAction(part.getSite());
				
					// Selecting the whole project organizes imports in all of its units, not only
					// the changed ones.
					organizeImportsAction.run( new StructuredSelection(CodeGenWizard.this.jProject));
				}
			}
		}
	});		
		// Returning true closes the wizard.
		return true;
	}

	@Override
	public void addPages() {
		diffViewPage = new DiffViewPage(this.diffContainer);
        addPage(diffViewPage);
	}

	
	/**
	 * Does nothing; the container and project come through the constructor.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
		
		
	}

}
