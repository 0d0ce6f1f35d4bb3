/*
 * Workbench preference dialog whose shell style the caller can set, with helpers to refresh the
 * page tree and to select a node in it. configureShell gives the shell an IME input mode read from
 * a shared setting and the icon of the active workbench window.
 */
package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceDialog;

/**
 * Preference dialog whose shell style can be chosen by the caller.
 *
 */
public class NonmodalPreferenceDialog extends WorkbenchPreferenceDialog {

	public NonmodalPreferenceDialog(Shell parentShell, PreferenceManager pm) {
		super(parentShell, pm);
		//modify dialog style
		setShellStyle(SWT.DIALOG_TRIM|SWT.RESIZE|SWT.APPLICATION_MODAL|getDefaultOrientation());
	}	
	
	/**
	 * The default orientation bits are always ORed into the caller's style.
	 */
	public NonmodalPreferenceDialog(Shell parentShell, PreferenceManager pm, int style){
		super(parentShell, pm);
		setShellStyle(style|getDefaultOrientation());
	}
	
	public void refreshTreeViewer(){
		TreeViewer tree=super.getTreeViewer();
		// The tree is null until the dialog contents exist, so both helpers do nothing before
		// then.
		if(tree!= null){
			tree.refresh();
		}
	}
	
	public void forceSelection(IPreferenceNode node){
		TreeViewer tree=super.getTreeViewer();
		if(tree!= null){			
			// Passing true reveals the node, expanding and scrolling the tree to it.
			tree.setSelection(new StructuredSelection(node), true);
			tree.getControl().setFocus();
		}		
	}	
	
	protected void configureShell(Shell shell){
		super.configureShell(shell);
		//set input method
		String imeinputmode=UiPlugin.getDefault().getSharedString("IMhubIME");		
		try{
			// A null or non-numeric value throws NumberFormatException, which is swallowed,
			// leaving the default input mode.
			int mode=Integer.valueOf(imeinputmode).intValue();
			shell.setImeInputMode(mode);
		} catch (NumberFormatException e){
		}
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null){

			Image img = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getImage();

			// Uses the window's single image if it has one, and otherwise its image array; with no
			// active window the shell keeps its own icon.
			if(img == null){
				Image[] images = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getImages();
				if(images.length > 0){
					shell.setImages(images);
				}
			}else{
				shell.setImage(img);
			}
		}
	}
	
	/**
	 * Overrides only to make the inherited protected getter public.
	 */
	public Shell getParentShell() {
		return super.getParentShell();
	}
}
