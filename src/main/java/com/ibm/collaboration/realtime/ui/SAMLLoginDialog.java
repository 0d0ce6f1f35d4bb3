/*
 * Shows a modal title-area login dialog that collects a user name and password for a SAML
 * community and, on OK, exchanges them for a SAML token. open() builds the widgets, caches the OK
 * and Cancel buttons and prefills saved credentials before showing the window. okPressed()
 * validates the input, stores the remember choice and the credential, and asks SAMLLoginHelper for
 * the token, which callers read through getSAMLToken after the dialog closes. The
 * remember-credentials flag lives in the plugin preference store, keyed per platform user when
 * running under Notes.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.SAMLCommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.Tested;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

 public class SAMLLoginDialog extends TitleAreaDialog {
   private static final int BUTTON_BUFFER = 2;
   protected Image titleImage;

   private static Logger logger = Logger.getLogger( SAMLLoginDialog.class
                    .getPackage().getName() );
   private final static String CLAZZ_NAME = SAMLLoginDialog.class.getName();
   private static final String SAML_Remember_Credentials = "saml_remember_credentials";//$NON-NLS-1$
   private SAMLCommunityConfig config;
   /**
    * Stays null until okPressed gets a token back from SAMLLoginHelper; a null or empty token
    * keeps the dialog open.
    */
   private String samlToken = null;
   private Text usernameText;
   private Text passwordText;
   private Button persistSelection;
   /**
    * Set only by restriveCredentialStore while the credential store is unlocked; otherwise it
    * stays null and the password field is not prefilled.
    */
   private ICommunityCredential samlCre;
   /**
    * Prefill fallback for the user name field, used only when no remembered credential applies;
    * okPressed overwrites it with the typed name once validation passes.
    */
   private String userName ="";
   private Button loginBtn,loginCanelBtn;
   /**
    * Kept as the owner for the error dialogs opened from okPressed.
    */
   private Shell parentShell=null;

    public String getSAMLToken(){
      return samlToken;
    }

   /**
    * constructs account logon dialog
    *
    * @param parentShell
    */
   public SAMLLoginDialog(Shell parentShell, SAMLCommunityConfig config ) {
      super( parentShell );
      this.config=config;
      this.parentShell=parentShell;

   }

   protected void cancelPressed() {
      super.cancelPressed();
   }
   
   protected void okPressed() { 
      // Locks the inputs and shows the wait cursor while the token request runs; each early return
      // that leaves the dialog open unlocks them again.
      changeInputs(false);
      
      if (!validateInputs()) { 
         MessageDialog.openError(parentShell, Platform.getProduct().getName(), Messages.loginErrorMsg_1 );
         changeInputs(true);      
         return; 
      }   
      userName = usernameText.getText();
      
      try{         
         // The remember choice is saved before the credential is written and the token fetched, so
         // it is kept even if those later steps throw.
         setRememberSAMLCredentials(persistSelection.getSelection());
         processSAMLCommunityCredential();
         samlToken = SAMLLoginHelper.getSAMLToken(parentShell, config);  
      }catch(Exception e){
         Shell infoShell = new Shell();
         MessageBox info_window = new MessageBox( infoShell );
         info_window
         .setMessage( Messages.loginErrorMsg_2 ); //$NON-NLS-1$
         info_window.open();
         infoShell.dispose();
         super.okPressed();
         return;
      }
      // A null or empty token counts as a failed login; the dialog stays open with the inputs
      // unlocked so the user can retry.
      if (samlToken == null || "".equals(samlToken)) { //$NON-NLS-1$
         MessageDialog.openError(parentShell, Platform.getProduct().getName(), Messages.loginErrorMsg_2);
         changeInputs(true);
         return; 
      }
     super.okPressed();
   }

    /**
     * isIdle true restores the default cursor (null) and enables every input; false sets the wait
     * cursor and disables them. The buttons are assigned in open(), so this must not run before
     * open().
     */
    private void changeInputs(boolean isIdle) {
        // Handle cursor
        getDialogArea().setCursor(isIdle ? null : Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
        
        // Handle inputs
        loginBtn.setEnabled(isIdle);
        loginCanelBtn.setEnabled(isIdle);
        usernameText.setEditable(isIdle);
        passwordText.setEditable(isIdle);
        persistSelection.setEnabled(isIdle);
    }
   
    /**
     * Writes the typed user name into the community config. When the credential store is unlocked,
     * it creates or updates that community's credential with the trimmed password. When the store
     * is locked, nothing is stored.
     */
    @Tested
    private void processSAMLCommunityCredential() throws CredentialStoreException, MalformedURLException {
        CommunityConfig communityConfig = SAMLLoginHelper.getCommunityConfig(config);
        communityConfig.setUsername(usernameText.getText());
    	
        if (CredentialStoreUtil.isCredentialStoreUnlocked()) { 
            ICommunityCredential communityCredential =
                CredentialStoreUtil.getCredentialStoreMgr().getCommunityCredential(communityConfig.getId());
            
            String userId = usernameText.getText();
            char[] chars = passwordText.getText().trim().toCharArray();
            
            if (communityCredential == null) {              
                CredentialStoreUtil.getCredentialStoreMgr().createCommunityCredential(communityConfig, userId, chars);
            } else { 
                CredentialStoreUtil.getCredentialStoreMgr().updateCommunityCredential(communityConfig, userId, chars);
            }
            // The password copy handed to the store is cleared once the store call returns.
            CommunityUtil.zeroMemory(chars);
        } 
    }

   /**
    * Needs a non-empty user name, at least one password character, and non-empty identity provider
    * URL and form tag names from the config. The user name is not trimmed, so a name of spaces
    * passes.
    */
   private boolean validateInputs() {
      return !"".equals(usernameText.getText())  //$NON-NLS-1$
            && 0 < passwordText.getCharCount()
            && !"".equals(config.getIdentityProviderUrl()) //$NON-NLS-1$
            && !"".equals(config.getPasswordTag()) //$NON-NLS-1$
            && !"".equals(config.getSubmitTag())  //$NON-NLS-1$
            && !"".equals(config.getUserNameTag()); //$NON-NLS-1$
   }

   @Override
   protected void configureShell( Shell shell ) {
      super.configureShell( shell );
      shell.setText( Platform.getProduct().getName() );
      shell.setImage( ImageCache.getImage( "images/ST_Logo_32x32.png" ) ); //$NON-NLS-1$
   }

   @Override
   protected Control createContents(Composite parent) {
         Control contents = super.createContents(parent);
         // Pins the title image label to the left edge by attaching its left side at 0 and
         // dropping the right attachment. This relies on the parent dialog giving that label
         // FormData.
         FormData data = (FormData) getTitleImageLabel().getLayoutData();
         data.left = new FormAttachment(0, 0);
         data.right = null;
         setTitleAreaColor(new RGB(255, 255, 255));
         setTitleImage(titleImage);
         // The shell is packed first because setShellLocation centres it using its current size.
         super.getShell().pack();
         setShellLocation();
         return contents;
   }

   @Override
   protected final Control createDialogArea( Composite parent ) {
      Composite container = new Composite( parent, SWT.NONE );
      GridLayout layout = new GridLayout( 1, false );
      layout.horizontalSpacing = 40;
      layout.verticalSpacing = 2;
      layout.marginTop = 10;
      container.setLayout( layout );
      container.setLayoutData(new GridData( SWT.FILL, SWT.FILL, true, true ));
      
      Label descriptionLabel = new Label( container, SWT.WRAP );
      descriptionLabel
            .setText(Messages.loginPrompt);
      GridData dialogLabelData = new GridData(GridData.FILL_HORIZONTAL);
      // The width hint equals the prompt's unwrapped width, so the prompt stays on one line and
      // widens the dialog instead of wrapping.
      dialogLabelData.widthHint = descriptionLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
      descriptionLabel.setLayoutData(dialogLabelData);
      
      Label lbl = null;
      String idpServerAddress = null;
      // The identity provider host line appears only when the configured URL parses; a malformed
      // URL prints a stack trace and omits the label.
      try {
         URL url = new URL(config.getIdentityProviderUrl());
         idpServerAddress = NLS.bind(Messages.IDP_Server,url.getHost());
      } catch (MalformedURLException e) {
         e.printStackTrace();
      }
      if (null != idpServerAddress) {
         lbl = new Label(container,SWT.WRAP);
         lbl.setText(idpServerAddress);
         GridData gd = new GridData();
         gd.verticalIndent = 5;
         lbl.setLayoutData(gd);
      }
      lbl = new Label(container, SWT.NONE);
      lbl.setText(Messages.userName);
      GridData gd = new GridData();
      gd.verticalIndent = 5;
      lbl.setLayoutData(gd);
      
      usernameText = new Text(container, SWT.BORDER);
      usernameText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      usernameText.addKeyListener (new KeyListener () {                 
         public void keyPressed (KeyEvent event) {                      
            // Esc in either field closes the dialog with the CANCEL code.
            if (event.keyCode == SWT.ESC) { 
               SAMLLoginDialog.this.setReturnCode(SAMLLoginDialog.CANCEL); 
               SAMLLoginDialog.this.close();
            }         
         }                 
         public void keyReleased (KeyEvent event) {         
         } 
      });

      lbl = new Label(container, SWT.NONE);
      lbl.setText(Messages.passWord);
      passwordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
      passwordText.setEchoChar('*');
      passwordText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      passwordText.addKeyListener (new KeyListener () {                 
         public void keyPressed (KeyEvent event) {                      
            if (event.keyCode == SWT.ESC) { 
               SAMLLoginDialog.this.setReturnCode(SAMLLoginDialog.CANCEL); 
               SAMLLoginDialog.this.close();
            }         
         }                 
         public void keyReleased (KeyEvent event) {         
         } 
      });
      // On disposal, the field's text is replaced by a run of zero characters as long as the
      // trimmed password.
      passwordText.addDisposeListener(new DisposeListener(){
          public void widgetDisposed(DisposeEvent event) {
              char[] chars = passwordText.getText().trim().toCharArray();
              CommunityUtil.zeroMemory(chars);
              passwordText.setTextChars(chars);
          }
      });

      persistSelection = new Button( container, SWT.CHECK );
      persistSelection.setText(Messages.rememberMe); //$NON-NLS-1$
      GridData persistSelectionData = new GridData(16777224);
      persistSelectionData.verticalIndent = 10;
      persistSelection.setLayoutData( persistSelectionData );
    
      container.pack();
      return container;
   }

   @Override
   protected Control createButtonBar(Composite parent) {
      // Returns the parent's button bar unchanged.
      Composite buttonBar = (Composite) super.createButtonBar(parent);

      return buttonBar;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.window.Window#open()
    */
   @Override
   public int open() {		
      // The title image is loaded once, and Help is hidden, only when the product name is
      // non-empty.
      setTitleAreaColor(new RGB(255, 255, 255));
      String product = Platform.getProduct().getName();
      if (product != null && product.length() != 0) {
         try {
            if (titleImage == null)
               titleImage = ImageCache.getImage("images/SAMLLoingBanner.png"); //$NON-NLS-1$
         } catch (Exception ioe) {
            // if the image couldn't be loaded, that's fine, just don't set
            logger.logp( Level.INFO, CLAZZ_NAME,
                  "open", "The Dialog title image is missing.", ioe ); //$NON-NLS-1$ //$NON-NLS-2$
         }
         setHelpAvailable(false);		// hide Help button
      }
      // Creating the dialog here makes the buttons and fields exist before getButton and
      // fillSAMLCredentials use them. super.open() then reuses the existing shell instead of
      // building a new one.
      super.create();
      loginBtn = getButton(OK);
      loginBtn.setText(Messages.loginBtn);
      loginCanelBtn = getButton(CANCEL);
      fillSAMLCredentials();
      
      return super.open();
   }
   
   /**
    * Prefills both fields from the stored credential only when the remember flag is on and the
    * store returned a credential. Otherwise it falls back to userName. Store and URL errors are
    * printed and leave the fields empty.
    */
   private void fillSAMLCredentials(){
      try{
         boolean persisted = isRememberSAMLCredentials();
         restriveCredentialStore();

         if (samlCre != null && persisted) {
            if (null != samlCre.getUsername()) {     
               usernameText.setText(samlCre.getUsername());
            }
            if (null != samlCre.getKey()) {                           
               // The stored key loses its trailing flag character and the rest is Base64-decoded.
               // For example, a stored key of n characters yields the decoded form of its first
               // n-1 characters.
               passwordText.setText(new String(decodeKey(removeEncryptedFlag(samlCre.getKey()))));
            }
            // The checkbox is checked only in this branch; in every other case it stays unchecked.
            persistSelection.setSelection(persisted);
         }else if(userName!=null && userName.length()>0){
            usernameText.setText(userName);
         }
      } catch (CredentialStoreException e) {
          e.printStackTrace();
      } catch (MalformedURLException e) {
          e.printStackTrace();
      }
   }

    /**
     * Looks up the credential by community id only while the store is unlocked; otherwise samlCre
     * keeps its previous value.
     */
    private void restriveCredentialStore() throws CredentialStoreException, MalformedURLException {
        if (CredentialStoreUtil.isCredentialStoreUnlocked()) {
        	samlCre = CredentialStoreUtil.getCredentialStoreMgr().getCommunityCredential(SAMLLoginHelper.getCommunityConfig(config).getId());
        }
    }

   /* (non-Javadoc)
    * Method declared on Dialog.
    */
   protected void setButtonLayoutData(Button button) { 
      // The width is the larger of the standard button width and a text-based width, plus 20
      // pixels. This runs while the OK button still carries the stock label, before open() renames
      // it, so the OK branch sizes it for Messages.loginBtn plus BUTTON_BUFFER characters. For
      // example, a 5-character label gives a 7-character width.
      GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL); 
      int minWidthInPixels = convertHorizontalDLUsToPixels( IDialogConstants.BUTTON_WIDTH ); 

      if (button.getText().equals( IDialogConstants.OK_LABEL ))
      {
         int buttonWidthInPixels = convertWidthInCharsToPixels(Messages.loginBtn.length() + BUTTON_BUFFER);
         minWidthInPixels = ((buttonWidthInPixels > minWidthInPixels) ? buttonWidthInPixels : minWidthInPixels);
      }      
      else if (button.getText().equals( IDialogConstants.CANCEL_LABEL ))
      {
         int buttonWidthInPixels = convertWidthInCharsToPixels(button.getText().length() + BUTTON_BUFFER);
         minWidthInPixels = ((buttonWidthInPixels > minWidthInPixels) ? buttonWidthInPixels : minWidthInPixels);
      }      

      // The button's own preferred size also sets a floor, so a wide label is never clipped.
      int minWidth = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
      gd.widthHint = Math.max(minWidthInPixels, minWidth) + 20; 
      button.setLayoutData(gd); 
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.window.Window#close()
    */
   public boolean close() {
      return super.close();
   }  
   
   
   protected void setShellLocation() {
      Shell shell = getShell();
      // Centres the dialog over its parent shell, or over the active workbench window when there
      // is no parent. Example: a 400x300 dialog over an 800x600 parent at (100,50) goes to
      // (300,200). A dialog larger than its parent gets a negative offset.
      Composite parent = getParentShell();
      if (parent == null) { 
         parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      }
      Point parentLocation = parent.getLocation();
      Point parentSize = parent.getSize ();
      Point shellSize = shell.getSize ();
      int shellX;
      int shellY;
       shellX = (parentSize.x-shellSize.x)/2;
       shellY = (parentSize.y-shellSize.y)/2;
      shell.setLocation (shellX + parentLocation.x, shellY + parentLocation.y);
   }
   
    /**
     * Returns null for null input and the same array for empty input. Otherwise it converts to
     * bytes, Base64-decodes them and converts back. Both byte arrays are zeroed before returning,
     * so only the returned chars hold the decoded key.
     */
    static char[] decodeKey(char[] chars) {

        char[] result = null;

        if (chars != null) {  
            if (chars.length == 0) {
                return chars;
            }
            // chars => bytes => (decoded bytes) => decodedchars
            byte[] bytes = CommunityUtil.toByteArray(chars);
            byte[] decodedBytes = Base64.decodeByteArray(bytes);
            result = CommunityUtil.toCharArray(decodedBytes);

            // zero the key-related data
            CommunityUtil.zeroMemory(bytes);
            CommunityUtil.zeroMemory(decodedBytes);
        }
        return result;
    }

   /**
    * Remove the isStorageEncrypted flag from the user key
    * 
    * @param chars
    * @return
    */
   static char[] removeEncryptedFlag(char[] chars) {

      // Drops the last character. Null or empty input returns null, a single character is returned
      // unchanged, and "abc1" becomes "abc".
      char[] result = null;

      if (chars != null && chars.length != 0) {
         if (chars.length == 1) {
            return chars;
         }
         result = new char[chars.length - 1];
         for (int j = 0; j < result.length; j++) {
            result[j] = chars[j];
         }
      }
      return result;
   }
   public String getUserName() {
      return userName;
   }

   /**
    * Must be set before open() for the fallback prefill in fillSAMLCredentials to use it.
    */
   public void setUserName(String userName) {
      this.userName = userName;
   }

    @Tested
    public static boolean isRememberSAMLCredentials() {
        // Reads the shared key first. Under Notes, when that preference is editable, the per-user
        // key from getRememberSAMLCredentialsPrefName replaces it.
        boolean savePass = UiPlugin.getDefault().getPreferenceStore().getBoolean(SAML_Remember_Credentials);
        if (PlatformUtil.isNotes() && UiPlugin.getDefault().isEditable(SAML_Remember_Credentials)) {
            String prefName = getRememberSAMLCredentialsPrefName();
            savePass = UiPlugin.getDefault().getPreferenceStore().getBoolean(prefName);          
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Get SAML_Remember_Credentials for Notes user: " + prefName + ", value: " + savePass); //$NON-NLS-1$_$NON-NLS-2$
            }      
        }
        return savePass;
    }
    
    @Tested
    public static void setRememberSAMLCredentials ( boolean bValue ) {
        // Writes only when the value differs from what isRememberSAMLCredentials reports. Under
        // Notes it writes the per-user key, otherwise the shared key, and then saves the plugin
        // preferences.
        if ( bValue != isRememberSAMLCredentials ()) {
            if (PlatformUtil.isNotes()) {
                String prefName = getRememberSAMLCredentialsPrefName();
                UiPlugin.getDefault().getPreferenceStore().setValue(prefName, bValue);
      
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Set SAML_Remember_Credentials for Notes user: " + prefName + ", value: " + bValue); //$NON-NLS-1$_$NON-NLS-2$
                }
            }
            else {
                UiPlugin.getDefault().getPreferenceStore().setValue( SAML_Remember_Credentials, bValue );
            }
          UiPlugin.getDefault().savePluginPreferences ();
        }
    }
    
    @Tested
    private static String getRememberSAMLCredentialsPrefName() {
        String prefName = SAML_Remember_Credentials;
        if (PlatformUtil.isNotes ()) {
            String userCanonicalName = PlatformUtil.getPlatformUserId();
            if (userCanonicalName != null && userCanonicalName.length() > 0) {
                // Builds a per-user key under Notes by replacing characters in the platform user
                // id. For example, "CN=A B/O=C" becomes "CN~A_B-O~C", giving
                // "saml_remember_credentials_CN~A_B-O~C". An empty or null id keeps the shared
                // key.
                String userName = userCanonicalName.replace('/', '-').replace(' ', '_').replace('=', '~');
                prefName = prefName + "_" + userName; //$NON-NLS-1$
            }
        }
        
        return prefName;
    }
}
