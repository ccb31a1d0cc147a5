package com.privavik.eclipse.uml2.codegen.wizards.pages;

import com.privavik.eclipse.uml2.codegen.core.CodeGenUtil;
import com.privavik.eclipse.uml2.codegen.core.DiffElementAdapter;
import com.privavik.eclipse.uml2.codegen.core.DiffElementSwitcher;
import com.privavik.eclipse.uml2.codegen.core.ImageDiffElementSwitcher;
import com.privavik.eclipse.uml2.codegen.core.Messages;
import com.privavik.eclipse.uml2.core.ImageProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.compare.internal.Utilities;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * DiffViewPage creates a page in the 
 * UI for showing the differences between
 * the source and destination models of
 * the same class, and allows the user to 
 * choose the class to be overwritten with the
 * help of graphical controls.  
 *
 */

public class DiffViewPage extends WizardPage{
	private IDiffContainer diffContainer;
	private CheckboxTreeViewer viewer;
	private Collection<IDiffElement> selectedElements = new ArrayList<IDiffElement>();
	private List<TreeItem> selectedItems = new ArrayList<TreeItem>();
	
	public class DiffContentProvider implements ITreeContentProvider{

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			
			
		}

		public boolean isDeleted(Object element) {
			return false;
		}

		public void dispose() {
			
			
		}

		public Object[] getElements(Object inputElement) {			
			return getChildren(inputElement);
		}

		public Object getParent(Object element) {
			if(element instanceof IDiffElement){
				return ((IDiffElement)element).getParent();
			}

			return null;
		}

		/**
		 * Uses the filtered children, so a container whose changes are all filtered out shows no
		 * expander.
		 */
		public final boolean hasChildren(Object element) {
			if (getChildren(element).length != 0) {
				return true;
			}
			return false;
		}

	  public final Object[] getChildren(Object element) {
		 if (element instanceof IDiffContainer) { 
			return showOnlyChange((IDiffContainer) element);
		 }
		 
		 return new Object[0];
	  }
	  
	  /*
		 * Check if the method signature is changed in the source and the destination
		 * versions of the method, comparing the space separated tokens before "(".
		 * 
		 * @param srcMethod The source version of the method.
		 * @param tgtMethod The destination version of the method.
		 * @return True for signature change; otherwise false.
		 */
		public boolean isMethodSignatureChange(String srcMethod, String tgtMethod){
			srcMethod = removeMethodBlkCmt(srcMethod);
			srcMethod = srcMethod.substring(0, srcMethod.indexOf("("));
			
			String[] srcTokens  = srcMethod.split(" ");
			
			tgtMethod = removeMethodBlkCmt(tgtMethod);
			tgtMethod = tgtMethod. substring(0, tgtMethod.indexOf("("));
			String tgtTokens[] = tgtMethod.split(" ");
				
			if(srcTokens.length != tgtTokens.length){
				return true;
			}else{
				
				for (int i = 0; i < tgtTokens.length; i++) {
					if(!tgtTokens[i].equals(srcTokens[i])){
						return true;
					}		}		
				return false;
			}		
		}

		
		/*
		 * Compares the source and the destination versions of the field
		 * after removing the block comments from them.
		 * 
		 * @param srcField The source version of the field
		 * @param tgtField The destination version of the field
		 * @return True if both versions are equal; otherwise false.
		 */
	    
	    public boolean isFieldSignatureSame(String srcField, String tgtField){
			srcField = removeFieldBlkCmt(srcField);
			tgtField = removeFieldBlkCmt(tgtField);		
			return srcField.equals(tgtField);
		}
		
	    /*
		 * It is used to find the actual field signature by removing the comments
		 * from the field.
		 * 
		 * @param field The field containing comments
		 * @return The field without comments. 		
		 */
		
		
		public String removeFieldBlkCmt(String field){
			int commentEnd = field.indexOf("*/");
			if (commentEnd != -1){
				field = field.substring(commentEnd + 2, field.length()).trim();
			}else
				field = field.trim();
			return field;
		}

		/*
		 * It is used to find the actual method signature by removing the comments
		 * from the method.
		 * 
		 * @param method The method containing comments
		 * @return The method without comments. 		
		 */
		public String removeMethodBlkCmt(String method){
			String strTok =null;
				// The leading comment goes first, since it may hold a "{" of its own.
				int i = method.startsWith("/*") ? method.indexOf("*/") : -1;
				if (i != -1){
					method = method.substring(i + 2, method.length());
				}
			StringTokenizer stringTokenizer =  new StringTokenizer(method, "{");
				strTok = stringTokenizer.nextToken();
				method = strTok.trim();
			return method;
		}		
		
		/*
		 * Removes the "~" markers from the method name.
		 */
		public String getMethodName(String diffMethod){
			if (diffMethod.contains("~")){
				diffMethod = diffMethod.replace("~", "").trim();
			} return diffMethod;
		}		
		
		/**
		 * Keeps a child only when the switcher returns null. A changed method whose signature
		 * differs, or whose read fails, is kept; a changed method with the same signature is
		 * hidden. A changed field is hidden when equal after comments are removed and kept when it
		 * differs. Additions, deletions and other changes are always kept.
		 */
		private Object[] showOnlyChange(IDiffContainer container){
			 Collection<IDiffElement> toReturn = new ArrayList<IDiffElement>();
			 IDiffElement[] children = container.getChildren();
			 for (final IDiffElement diffElement: children) {
				
				 DiffElementSwitcher diffSwitcher = new DiffElementSwitcher(diffElement){
					 @Override
					protected Object caseChange() {
						 // 11: method node
						 if(getLeftNode().getTypeCode()==11){
						try {
							String srcCode = Utilities.readString(getLeftNode()).trim();
							String tgtCode = Utilities.readString(getRightNode()).trim();							
							if(isMethodSignatureChange(srcCode, tgtCode))
								return null;						
							return diffElement;
						} catch (CoreException e) {							
							e.printStackTrace();
						}						
						return null;  
						}
						
						// 8: field node
						else if(getLeftNode().getTypeCode() == 8)
					 	{					 		
					 		try {
								String srcCode = Utilities.readString(getLeftNode()).trim();
								String tgtCode = Utilities.readString(getRightNode()).trim();	

								if(!isFieldSignatureSame(srcCode, tgtCode))							
										return null;
							
								return new Object();  
							} catch (CoreException e) {
								
								e.printStackTrace();
							}
					 		return null;
					 	}
						
						// 0: compilation unit node
						else if(getLeftNode().getTypeCode() == 0)
					 	{
							return null;
					 	}
					
						return null;
						
					}
				};
				if(diffSwitcher.doDiffSwitch() == null) {
				  toReturn.add(diffElement);
				}
			 }
				  
			 return toReturn.toArray();
		}		
		
	}
	
	  public class DiffLabelProvider extends LabelProvider {
	    public String getText(Object element) {
	    	String name = Messages.DiffViewPage_DiffLabel_default_string_label;
		  if(element instanceof IDiffElement){
			  final IDiffElement input = (IDiffElement) element;
			  
			  DiffElementSwitcher diffElementSwitcher = new DiffElementSwitcher(input){
				@Override
				protected Object caseAddition() {
					return Messages.DiffViewPage_DiffLabel_case_addition_label;
				}

				@Override
				protected Object caseDeletion() {
					return Messages.DiffViewPage_case_deletion_label;			
				}

				@Override
				protected Object caseChange() {
					// Assumes a changed element is also a container; the label tells changed
					// containers with children from leaf changes.
					if(((IDiffContainer)getDiffElement()).getChildren().length != 0){
						return Messages.DiffViewPage_case_change1_label;
						}else{
							return Messages.DiffViewPage_case_change2_label;
						}
				}
				@Override
				protected Object caseCU() {
				  // Assumes a compilation unit element is a DiffElementAdapter; any other element
				  // type fails the cast here.
				  return ((DiffElementAdapter)getDiffElement()).getFileLeft().getName();				  				
				}				  
			  };			 			  
				 // The kind label comes first, then the type label, or the element name when the
				 // type case returns null; a null kind result is appended as the text "null".
				 name = name + diffElementSwitcher.doDiffSwitch();				 
				 Object res = diffElementSwitcher.doTypeSwitch();				 
				 if(res != null){
					 name = name + res;
				 }else{					
					 name = name + input.getName();
				 }
			}else{
				name = Messages.DiffViewPage_default_label;
			}
	      return name;
	    }

	    @Override
		public Image getImage(Object element) {
	    	if(element instanceof IDiffElement){
	    		IDiffElement diffElement = (IDiffElement)element;
				ImageDiffElementSwitcher elementSwitcher = new ImageDiffElementSwitcher(diffElement);
				// Assumes the image switcher returns an Image or null for every type code.
				return (Image)elementSwitcher.doTypeSwitch();
			}
			return super.getImage(element);
		}

	  }

	public DiffViewPage(IDiffContainer diffContainer) {
		super(Messages.DiffViewPage_title_text,
			 Messages.DiffViewPage_description_text,
			 ImageProvider.IMG_COMPARE_WIZ);
		setDescription(Messages.DiffViewPage_Description_text);
		this.diffContainer = diffContainer;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.BORDER);
        container.setLayout(new GridLayout());
        createDiffViewer(container);
        setPageComplete(true);
		setControl(container);
	}
	
	private void createDiffViewer(Composite composite){
		viewer = new CheckboxTreeViewer(composite);
        viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        viewer.setContentProvider(new DiffContentProvider());        
        viewer.setLabelProvider(new DiffLabelProvider());
        viewer.setInput(this.diffContainer);        
        viewer.getTree().addListener(SWT.Selection, new Listener() {			
			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK) {
				TreeItem item = (TreeItem) event.item;
				//When any element with a minus symbol is selected				
	                String itemText = item.getText();
	                // Deletions are recognised only by a label starting with "-", so the deletion
	                // label text must keep that prefix.
	                if (itemText.startsWith("-") && (item.getChecked())) {
	                setMessage(Messages.DiffViewPage_Delete_Sel_Warning_message, DialogPage.WARNING);
	                } else if (!isDelElementSelected()) {
	                	setMessage(null);
	                }

				boolean checked = item.getChecked();
				checkItems(item, checked);
				
				// After the item's subtree is set, parents are recomputed upward so their checked
				// and grayed state matches the children.
				checkPath(item.getParentItem(), checked, false);
				

				}			
			}			
		});		
        viewer.setComparator( new ViewerComparator()
        
        {
        	@Override
        	public int compare(Viewer viewer, Object e1, Object e2) {
        		// Arguments are swapped so the tree is sorted in reverse of the default label
        		// order.
        		return super.compare(viewer, e2, e1);
        	}
        } );        
        viewer.expandAll();        
		// All items start checked, then deletions are unchecked; only non-deleted descendants of
		// the top-level items are added to the selection list, and top-level items themselves
		// never are.
		viewer.setAllChecked(true);
		//Elements whose label starts with "-" are unchecked.
		for (TreeItem item : viewer.getTree().getItems()) {
			unCheckDeletedElements(item);
		}
		try {
			//To display the compilation errors
			checkGenClsForErrors();
		} catch (CoreException e) {
			e.printStackTrace();
		}				
	}
	

    /**
     * To check if the user selects an item in the tree viewer
     * which will result in the deletion of some model element.
     * 
     * @return True for selecting an item for deletion; otherwise false.        
     */
    public boolean isDelElementSelected() {
    	boolean deleteElement = false;
        List<TreeItem> selElements = getSelectedItems();
        for (TreeItem treeItem : selElements) {
            if(treeItem.isDisposed()){
                continue;
            }
            String itemName = treeItem.getText();            
            if(itemName.startsWith("-")){
                if(treeItem.getChecked()){
                    deleteElement = true;
                    break;
                }
            }
        }
        return deleteElement;
    }
	
	public static ImageDescriptor getImageDescriptor(String relativePath) {
		IPath path= JavaPluginImages.ICONS_PATH.append(relativePath);		
        return JavaPluginImages.createImageDescriptor(JavaPlugin.getDefault().getBundle(), path, true);
	}	
	
	
	   /**
     * Returns the elements selected by the user
     * 
     * @return Collection of IDiffElement elements
     */
    public Collection<IDiffElement> getSelectedElements() {
        // Read from the tree, so that it holds what is checked now, descendants included.
        this.selectedElements.clear();
        for (Object element : this.viewer.getCheckedElements()) {
            this.selectedElements.add((IDiffElement) element);
        }
        return this.selectedElements;
    }
    
    /**
     * Get the list of selected elements from the diff viewer
     * 
     * @return List of TreeItem elements
     */
    public List<TreeItem> getSelectedItems() {
        return this.selectedItems;
    }    
   
    /**
     * It updates the checked and grayed state of the element and its parent elements
     * based on the state of their child elements. If some child elements are checked
     * while others are unchecked, the element is marked as checked and grayed.
     * 
     */
    private void checkPath(
            TreeItem item, boolean checked, boolean grayed) {
        if (item == null) {
        	return;
        }
        if (grayed) {
        	checked = true;
        } else {
            int index = 0;
            TreeItem[] items = item.getItems();
            while (index < items.length) {
                TreeItem child = items[index];
                // A grayed child or one whose state differs from the requested state makes this
                // item checked and grayed, and grayed stays true for every ancestor above.
                if (child.getGrayed() || checked != child.getChecked()) {
                    checked = grayed = true;
                    break;
                }
                index++;
            }
        }
      
        //Checks or unchecks the element based on the status of its child elements
        item.setChecked(checked);
        //Grays the element if some of its child elements are checked while 
        //some are not.
        item.setGrayed(grayed);
        checkPath(item.getParentItem(), checked, grayed);
    }
    
    /**
     * Recursively unchecks the child elements which are to be deleted
     * and checks the other child elements. 
     * 
     * @param item A TreeItem
     */
    private void unCheckDeletedElements(TreeItem item) {
        TreeItem[] items = item.getItems();
        for (int i = 0; i < items.length; i++) {
            String text = items[i].getText();     
            TreeItem child = items[i];
            if (!text.startsWith("-")) {
            	//Checks the element and updates the list of selected elements that needs to be overwritten        	
                child.setChecked(true);
                // Checked items are appended without a duplicate check; later events can add the
                // same item again.
                selectedItems.add(items[i]);                
            } else {
            	//Unchecks the element which is to be deleted. 
                checkItem(child, false);
            	//Grays its parent element
				TreeItem parent = child.getParentItem();
				// Only the parent and grandparent are grayed; higher ancestors keep their state.
				if (parent == null) continue;
				if (!parent.getGrayed()){
					parent.setGrayed(true);
				}
				//The parent of this parent element should also be grayed.
				TreeItem grandParent = parent.getParentItem();
				if (grandParent == null) continue;
				if (!grandParent.getGrayed()) {
					grandParent.setGrayed(true);
				}
            }
            unCheckDeletedElements(items[i]);
        }
    }    
    /**
     * It checks the element and updates the list of selected elements
     * Also, it checks its child elements as well.
     * 
     */
    private void
            checkItems(TreeItem item, boolean checked) {
        checkItem(item, checked);
        TreeItem[] items = item.getItems();
        for (int i = 0; i < items.length; i++) {
            checkItems(items[i], checked);
        }
    }
    
    /**    
     * It checks the element and updates the list of selected elements      
     */
    private void checkItem(TreeItem item, boolean checked) {
        if (checked){
        	// Adds may duplicate an item, and remove drops one occurrence only, so an item can
        	// stay in the list after being unchecked.
        	selectedItems.add(item);
        }else{
        	selectedItems.remove(item);       
                
        } 	
        item.setGrayed(false);
        item.setChecked(checked);
    }
    
    
    /**
     * Shows a warning if any of the selected target classes has Java problem markers. 
     */
    private void checkGenClsForErrors() throws CoreException {
    	List<CompilationUnit> errorClasses = new ArrayList<CompilationUnit>();
        for (TreeItem treeItem : getSelectedItems()) {
          DiffElementAdapter adapter = CodeGenUtil.getDiffElementAdapter(treeItem);
          // The left file is treated as the target here; items without one are skipped.
          IFile targetFile = adapter.getFileLeft();
          if(targetFile == null){
              continue;
          }              
          CompilationUnit currCU = CodeGenUtil.getCompilationUnit(targetFile);                  
          IResource tgtResource = currCU.getJavaElement().getResource();
          // Only the file's own markers are read, and any Java problem marker of any severity
          // counts, not just errors.
          IMarker[] errors = tgtResource.findMarkers(
                  IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO);
          if(errors.length == 0){
              continue;
          }                        
          errorClasses.add(currCU);
      }
      if(!errorClasses.isEmpty()){
          setMessage(Messages.DiffViewPage_CompilationErrorMessage, WizardPage.WARNING);
      }

      }
}
