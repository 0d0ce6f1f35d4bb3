package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to collect information for mail initialization
 *
 */
public class MailInitDialog extends Dialog {

    public  static final String PREF_INIT_MAIL = "external.init.mail";   // name of preference flagging that mail init is done
   
    private Button itsBtnMail;              // mail other button
    private Button itsBtnDefMail;           // use default mail button
    private Combo  itsMailAppCombo;         // mail application combo

    private boolean showUserIsOfflineMsg = false; // shows the contact-offline message when set
    
    /**
     * Check for and render the mail init dialog.
     * 
     * @return false if the dialog was shown and not confirmed with OK, true otherwise
     */
    public static boolean showDialog() {
      IPreferenceStore eap = UiPlugin.getDefault().getPreferenceStore();
      // Without a stored value the flag reads false, so the dialog is considered on the first run.
      eap.setDefault(PREF_INIT_MAIL, false);
      
      // check for whether to show the dialog or not
      boolean result = true;
      if (!eap.getBoolean(PREF_INIT_MAIL)) {
          // See if there are any mail application preferences set.
          // If one is set, the user has already performed the initialization.
        String s = eap.getString("external.application.mail");
        // An already-configured mail application counts as finished setup and marks the flag
        // without showing the dialog.
        if ((s != null)&&(s.length()>0)) {
          // set the flag in preferences and return;
          result = true;
          eap.setValue(PREF_INIT_MAIL, true);
        } else {
          // Cancel or close leaves the flag unset, so the dialog appears again on the next call.
          result = (new MailInitDialog(Display.getDefault().getActiveShell())).open() == Dialog.OK;
          if (result)
            eap.setValue(PREF_INIT_MAIL, true);
        }
      }
      return result;
    }
    
    public MailInitDialog(Shell parentShell) {
		// The style value is built but ignored by the two-argument constructor, which only passes
		// the shell to super.
		this(parentShell, Window.getDefaultOrientation() | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
	}
	
	
	/**
	 * Creates the configuration dialog.
	 */
    public MailInitDialog(Shell parentShell, int style) {
		super(parentShell);
	}
    
    protected Control createDialogArea(Composite parent) {        
        Composite composite = (Composite) super.createDialogArea(parent);
       
        // Intructions label
        Label lblOffline = null;
        if (showUserIsOfflineMsg) {
          // only used when user is offline
          Label lbl = new Label(composite, SWT.LEFT);
          lblOffline = lbl;
          lbl.setText(Messages.maildlg_contact_offline);
        }
        Label lblDlg = new Label(composite, SWT.LEFT);
        lblDlg.setText(Messages.maildlg_prompt);        
        
        // Use default mail button.
        itsBtnDefMail = new Button(composite, SWT.RADIO);
        itsBtnDefMail.setText(Messages.app_use_default_mail);
        // Mail application radio button
        itsBtnMail = new Button(composite, SWT.RADIO);
        itsBtnMail.setText(Messages.app_use_mail);
        itsMailAppCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Note window.
        Label lblNote = new Label(composite, SWT.LEFT);
        lblNote.setText(Messages.maildlg_note);
        
        // Set mail application names
        WindowUtils wu = new WindowUtils(null);
        // Always true right after construction; the null check on names is what protects the
        // parsing loop.
        if (wu!=null) {
            String names = wu.getMailClientNames();
            if (names!=null) {
                // Setup the list 
                int namePos = 0;
                int nextPos = 0;
                // Only entries terminated by ';' are added, so text after the last ';' is ignored;
                // "A;B" yields only A.
                while ((nextPos = names.indexOf(';', namePos)) != -1) {
                    itsMailAppCombo.add(names.substring(namePos, nextPos));
                    namePos = nextPos + 1;
                } // -- End: while
            } // -- End: application names.
        } // -- End: windows utils        
        
        /*
         * By default, set the use default email app (to true).
         * Setup for default (used by dialog OK check to see if
         * user changed the default application to us).
         */
        itsBtnDefMail.setSelection(true);
        itsBtnMail.setSelection(false);
        // Init app selection
        itsMailAppCombo.setEnabled(false);
        // Must run after the combo is filled, since it selects from the items already added.
        selectMailInit();
        
        // Register listeners to enable the combo only for the mail application radio button
        itsBtnDefMail.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent se) {
              itsMailAppCombo.setEnabled(false);
           }
        });
        itsBtnMail.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent se) {
              itsMailAppCombo.setEnabled(true);
           }
        });
        
        // Create layout for components
        FormLayout formLayout = new FormLayout();
        formLayout.marginWidth = 10;
        formLayout.marginHeight = 10;
        composite.setLayout(formLayout);
        
        FormData formData = new FormData();
        if (lblOffline != null) {
          lblOffline.setLayoutData(formData);
        }
        formData = new FormData();
        lblDlg.setLayoutData(formData);
        if (lblOffline != null)
          formData.top = new FormAttachment(lblOffline, 10);
        
        formData = new FormData();        
        formData.top = new FormAttachment(lblDlg, 10);
        itsBtnDefMail.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(itsBtnDefMail, 10);
        itsBtnMail.setLayoutData(formData);

        formData = new FormData();
        // The combo shares the row of the second radio button, placed to its right and stretched
        // to the dialog's right edge.
        formData.top = new FormAttachment(itsBtnDefMail, 8);
        formData.left = new FormAttachment(itsBtnMail, 0);
        formData.right = new FormAttachment(100, 0);
        itsMailAppCombo.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(itsBtnMail, 10);
        lblNote.setLayoutData(formData);

        // Initialize by setting the focus inside the dialog
        itsBtnDefMail.setFocus();

        return composite;
    }
    
    // Set the dialog title
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.maildlg_title);    
    }    

    /**
     * Selects the Notes application, or the first entry if Notes is not listed.
     */
    private void selectMailInit() {
      String [] items = itsMailAppCombo.getItems();
      if (items!=null) {
        int len = items.length;

        // Look for the notes application name.
        int posDefault = -1;
        for (int i=0; i<len; ++i) {
          String value = items[i];
          // A match counts only when the entry starts with one of these names, so the first Notes
          // entry wins.
          if ((value.indexOf("Lotus Notes")==0) ||
              (value.indexOf("IBM Notes")==0)) {
            posDefault = i;
            break;
          }
        } // -- End: search
        
        // if there are items and if we didn't find any, make pos to be zero
        if (len>0) {
          // When the list has entries but no Notes entry, the first entry is selected; an empty
          // list leaves nothing selected.
          if (posDefault==-1) {
            posDefault=0;
          }
    
          // Select the found position
          itsMailAppCombo.select(posDefault);
        }
      }
    }

    /**
     * The values are saved before super.okPressed() closes the dialog and disposes the widgets
     * read by pressedOK().
     */
    protected void okPressed() {
    	// Store the values
    	pressedOK();
    	// Close the dialog
    	super.okPressed();
    }

    /**
     * Saves the mail application preference when the user presses the OK button 
     * configuration dialog. 
     */
    public void pressedOK() {
        
      // Check the user selection and save the new value if necessary 
      if (itsBtnMail.getSelection()) { // user wants to customize which mail program is used 
         int  choice = itsMailAppCombo.getSelectionIndex();
         // Do we have a valid selection ?
         if(choice >= 0) {
            IPreferenceStore eap = UiPlugin.getDefault().getPreferenceStore();
            
            // We save the change in custom mail app preference, 
            // And the mail application preference     
            if(eap != null) {
               eap.setValue("external.application.use.default.mail", false);
               // Writing this value also makes showDialog() treat setup as done on later runs,
               // even if the flag were cleared.
               eap.setValue("external.application.mail",itsMailAppCombo.getItems()[choice]);
            } // -- End: if (prefs) 
         } // -- End: if (selection)
      } // -- End: if (use custom mail client)
    } // -- End: pressedOK        
}
