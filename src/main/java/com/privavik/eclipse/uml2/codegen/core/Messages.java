/*
 * Holds the localized UI strings for the code generation wizard, its diff page and related dialogs
 * as public static fields. When the class loads, NLS fills each field from the entry with the same
 * key in the properties bundle named by BUNDLE_NAME. The fields are grouped by the UI area that
 * reads them.
 */
package com.privavik.eclipse.uml2.codegen.core;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Messages contains descriptions
 * of descriptions appearing in the DiffViewPage and 
 * CodeGenWizard classes.
 *
 */
public class Messages extends NLS{
    
	/**
	 * Base name of the properties bundle, resolved on the class path together with its locale
	 * variants.
	 */
	private static final String BUNDLE_NAME = "com.privavik.eclipse.uml2.codegen.core.messages"; //$NON-NLS-1$
	
	/**
	 * This initializer runs before the static block below, so a missing bundle throws
	 * MissingResourceException and class initialization fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE=ResourceBundle.getBundle(BUNDLE_NAME);
    
	// Code gen wizard
	public static String CodeGenWizard_window_title;
	
	/**
	 * Each field name must match a key in the bundle exactly; NLS gives a field with no matching
	 * key a "missing message" placeholder instead of null.
	 */
	public static String DiagramFileInitializerExt_dialog_cannot_open_editor_description;
	public static String DiagramFileInitializerExt_dialog_dnd_problem_description;
	public static String DiagramFileInitializerExt_dialog_dnd_problem_title;
	public static String DiagramFileInitializerExt_dialog_error_title;
	public static String DiagramFileInitializerExt_dialog_import_stopped_description;
	public static String DiagramFileInitializerExt_dialog_operation_cancel_description;
	public static String DiagramFileInitializerExt_dialog_operation_cancel_title;

	// Common error messages
	public static String Common_DiagramsTransformer_unsupported_operation_error;
    
	// Diff view
	public static String DiffViewPage_case_change1_label;
	public static String DiffViewPage_case_change2_label;
	public static String DiffViewPage_case_deletion_label;
	public static String DiffViewPage_default_label;	
	public static String DiffViewPage_description_text;
	public static String DiffViewPage_DiffLabel_case_addition_label;
	public static String DiffViewPage_DiffLabel_default_string_label;
	public static String DiffViewPage_Description_text;
	public static String DiffViewPage_CompilationErrorMessage;
	public static String DiffViewPage_Delete_Sel_Warning_message;
	public static String DiffViewPage_title_text;
	
	public static String Java2SequenceDiagramConvertor_Overwrite_Dialog_Message_Txt;
	public static String Java2SequenceDiagramConvertor_Overwrite_Dialog_Title;
	
	public static String RSM2MEProcess_error_dialog_freeform_message;
	public static String RSM2MEProcess_error_dialog_no_diagrams;
	public static String RSM2MEProcess_title_no_diagrams;
	public static String RSM2MEProcess_title_un_supported_diagrams;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
		
	}
    
}
