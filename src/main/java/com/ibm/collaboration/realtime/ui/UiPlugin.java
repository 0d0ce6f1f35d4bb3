/*
 * Acts as the activator and shared singleton for the UI bundle. start records the bundle context,
 * registers a ribbon view-action factory service and hooks a UiEventHandler into the message
 * processor; stop closes the theme tracker and clears the singleton. Most other state is built
 * lazily on first use and then cached: the theme service tracker, the branding controls and dialog
 * actions read from their extension points, the resource bundle and a map of shared strings.
 * Branding lookups choose among the cached controls either by an additive best-fit score or by
 * exact property matching, and both are influenced by the stbranding preference.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.widgets.actions.RibbonViewActionFactory;
import com.ibm.collaboration.realtime.ui.widgets.actions.ViewActionFactoryService;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.rcp.jface.themes.IThemeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The UI plug-in class
 */
public class UiPlugin extends RtcUIPlugin {

    public static final String PREF_USE_XUL_FOR_MEETINGS="UseXulrunnerForMeetings";
    public static final String PREF_USE_XUL_FOR_ATTEND_AND_SCHEDUAL_MEETINGS="UseXulrunnerForAttendAndSchedualMeetings";
    public static final String PREF_WINIE_DISABLETOOLBAR_FOR_MEETINGS="WinIEDisableToolbarForMeetings";
    public static final String PREF_WINIE_DISABLETOOLBAR_FOR_ATTEND_AND_SCHEDUAL_MEETINGS="WinIEDisableToolbarForAttendAndSchedualMeetings";
    /**
     * The same file name that UiEventHandler copies into the state location.
     */
    public static final String htatmplname = "tmpl.hta";
    
    /*-------------------------
     *  Preferences
     *------------------------*/
    public static final String PREF_USE_ACTION_SET_ADAPTER = "useActionSetAdapter";
    public static final String PREF_SCREENSHOT_COLOR = "screenShotColor";
    public static final String PREF_FILETER_PREFERENCE_PAGES = "filteredPreferencePages";
    public static final String PREF_FILTERED_PREF_PAGES_OVERRIDE = "filteredPrefPagesOverride";
    public static final String PREF_ST_BRANDING = "stbranding";
    public static final String PREF_ALLOW_EMAIL_FUNCTION = "AllowEMailFunction";
    public static final String PREF_DEFAULT_PREF_PAGE_VISIBILITY_DELAY = "defaultPrefPageVisibilityDelay";
    /**
     * The number of milliseconds UiEventHandler waits before unpacking the bundled meeting tools.
     */
    public static final String PREF_PREPACKED_TOOLS_UNPACK_DELAY = "prePackedToolsUnpackDelay";
    public static final String PREF_USE_SYSTEM_COLOR = "useSystemColor";
    
    /**
     * Set by the constructor and cleared by stop, so getDefault returns null outside the bundle's
     * active life.
     */
    private static UiPlugin plugin;
	private BundleContext bundleCtx;
    
    // used to track the shared ThemeService
    private ServiceTracker themeServiceTracker;
    
    private ResourceBundle bundle;
    
    private HashMap sharedStrings;  // used for sharing Strings across all views via the plugin instance

    /**
     * Null until the first branding lookup, then filled with the controls from every stbranding
     * extension, in registry order.
     */
    private ArrayList brandingControls;
    
    /**
     * Maps a dialog class name to its contributed actions; it is built once by the private
     * getDialogActions.
     */
    private HashMap dialogActions;
    
    public UiPlugin() {
        super();
        plugin = this;
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);

        // Kept for the service lookups in getThemeService and getX509CertTrustValidateService.
        this.bundleCtx = context;
        // Other bundles can then look up the ribbon action factory under
        // ViewActionFactoryService.SERVICE_TYPE.
        context.registerService(ViewActionFactoryService.SERVICE_TYPE, new RibbonViewActionFactory(), null);
        MessageProcessor.getInstance().addMessageEventListener(new UiEventHandler());
    }

    public void stop(BundleContext context) throws Exception {
        // The tracker exists only if getThemeService was called; closing it releases the tracked
        // service before the superclass stops.
        if (themeServiceTracker != null) {
            themeServiceTracker.close();
            themeServiceTracker = null;
        }
        super.stop(context);
        plugin = null;
    }

    public static UiPlugin getDefault() {
        return plugin;
    }

    public IThemeService getThemeService() {
        // Opens the tracker on the first call, which needs the context saved by start. Later calls
        // reuse it and return whatever service it currently holds, or null.
        if (this.themeServiceTracker == null) {
            this.themeServiceTracker = new ServiceTracker(bundleCtx, IThemeService.class.getName(), null);
            this.themeServiceTracker.open();
        }
        
        if (this.themeServiceTracker != null) {
            return (IThemeService) this.themeServiceTracker.getService();
        }
      
        return null;
    }

	
    private void loadBrandingExtensions(List list){
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.collaboration.realtime.ui.stbranding"); 
		if(extp==null)
			return;
		
		IExtension[] extensions = extp.getExtensions();
		if (extensions == null)
			return;
		
		for (int iExtension = 0; iExtension < extensions.length; iExtension++) {
			IConfigurationElement[] configs = extensions[iExtension].getConfigurationElements();
			// Each configuration element of an extension becomes its own control, and all of them
			// share the extension's unique id and namespace.
			for (int iConfig = 0; iConfig < configs.length; iConfig++) {
				String id = extensions[iExtension].getUniqueIdentifier();
				list.add(new STBrandingControl(id, extensions[iExtension].getNamespaceIdentifier(), configs[iConfig]));
			}
		}
	}

    
    private List getBrandingControls(){
    	if(brandingControls == null){
    		brandingControls = new ArrayList();
    		loadBrandingExtensions(brandingControls);
    	}
    	return brandingControls;
    }
        
    public void fillBrandingArea(Composite parent, int align, int valign, String ownerPath){
    	// Uses the best-fit ranking with no text alignment constraint, and creates nothing when no
    	// control is chosen.
    	STBrandingControl bc = this.getBranding(align,valign,-1,ownerPath);
    	if(bc != null)
    		bc.createControl(parent);
    }

    public STBrandingControl getBranding(int align, int valign, String ownerPath){
    	// Delegates to the exact-match lookup with no text alignment constraint, so it requires an
    	// owner path equal to a control's restriction.
    	return getBranding(align, valign, -1, ownerPath, true);
    }
    
    public STBrandingControl getBranding(int align, int valign, int textAlign, String ownerPath){
    	STBrandingControl bc = null;
    	int currentRank = -1;
    	List list = getBrandingControls();
    	for(int i=0;i<list.size();i++){
    		STBrandingControl curr = (STBrandingControl)list.get(i);
    		int rank = getBestFitRanking(curr,align,valign,textAlign,ownerPath);
    		// Strictly greater keeps the earliest control on ties, and a control scoring -1 is
    		// never chosen here.
    		if(rank>currentRank){
    			currentRank = rank;
    			bc = curr;
    		}
    	}
    	
    	// The first control is a fallback only when neither size is constrained, that is, when
    	// align and valign are both -1.
    	if(bc==null){ // default to 1st one
    		if((align == -1) && (valign == -1) && (list.size() > 0) ){
    			bc = (STBrandingControl)list.get(0);
    		}
    	}
    	
    	return bc;
    }

    /*
     * Used to retrieve a branded control with the exact provided properties
     */
    public STBrandingControl getBranding(int align, int valign, int textAlign, String ownerPath, boolean exactMatch){
    	
    	// Read once per call and used only by the exact-match branch.
    	String prefBrand = getPref(PREF_ST_BRANDING);
    	STBrandingControl bc = null;
    	
    	// Ranking mode repeats the logic of the four-argument getBranding.
    	if(!exactMatch){
    		int currentRank = -1;
    	 	List list = getBrandingControls();
	    	for(int i=0;i<list.size();i++){
	    		STBrandingControl curr = (STBrandingControl)list.get(i);
	    		int rank = getBestFitRanking(curr,align,valign,textAlign,ownerPath);
	    		if(rank>currentRank){
	    			currentRank = rank;
	    			bc = curr;
	    		}
	    	}
	    	
	    	if(bc==null){ // default to 1st one
	    		if((align == -1) && (valign == -1) && (list.size() > 0) ){
	    			bc = (STBrandingControl)list.get(0);
	    		}
	    	}
    	}
    	else { // look for an exact match
    		List list = getBrandingControls();
	    	for(int i=0;i < list.size();i++){
	    		STBrandingControl curr = (STBrandingControl)list.get(i);
	    		// A value of -1 for align, valign or textAlign matches any width, height or
	    		// vertical alignment, but ownerPath must be non-null and equal the restriction. A
	    		// null or empty stbranding preference accepts any brand; otherwise the brand id
	    		// must match. The first control that passes all tests wins.
	    		if ( ((align == -1) || (align == curr.getWidth())) && 
	    		     ((valign == -1) || (valign == curr.getHeight())) &&
	    		     ((textAlign == -1) || (textAlign == curr.getVAlignment())) &&
	    		     ((ownerPath != null) && ownerPath.equals(curr.getRestriction())) &&	  
	    		     ((prefBrand != null && prefBrand.equals(curr.getBrandId())) || prefBrand == null || "".equals(prefBrand)) ) {
	    			bc = curr;
	    			break;
	    		}
	    	}
    	}

    	return bc;
    }

    /**
     * Static, and built afresh on each call from every control's messages. Returns null when no
     * control has messages.
     */
    private static ArrayList<NLS> customMessages = null; 
    /**
     * Retrieve the custom messages for the associated branding extensions.
     * @return ArrayList<NLS>
     */
   public ArrayList<NLS> getCustomMessages(){
    	NLS nls = null;
    	customMessages = null;
    	List list = getBrandingControls();
    	for(int i=0;i<list.size();i++){
    		STBrandingControl curr = (STBrandingControl)list.get(i);
    		nls = curr.getMessages();
    		// Controls whose getMessages returns null are skipped.
    		if (nls != null) {
    			if (customMessages == null) {
    				customMessages = new ArrayList<NLS>();
    			}
    			customMessages.add(nls);
    		}
    	}
    	return customMessages;
    }
    
    /**
     * Scores a control additively, starting at -1. It adds 100 when the brand id equals the
     * stbranding preference and 3 when the restriction equals ownerPath. For width and for height
     * it adds 2 on an exact match with a given alignment, or 1 when the control's value is
     * smaller. It adds 1 when the vertical alignment equals textAlign. A control dimension of -1
     * adds nothing. For example, width 16 against align 16 with a matching restriction and nothing
     * else gives -1+3+2 = 4.
     */
    private int getBestFitRanking(STBrandingControl control, int align, int valign, int textAlign, String ownerPath)
    {
    	String prefBrand = getPref(PREF_ST_BRANDING);

    	int rank = -1;
    	if(prefBrand != null && prefBrand.equals(control.getBrandId())){
    		rank += 100;
    	}
    	
		// compareTo returning zero is a plain string equality test here.
		if((control.getRestriction()!=null) && (ownerPath!=null) && (control.getRestriction().compareTo(ownerPath)==0)){
			rank+=3;
		}
		if(control.getWidth() != -1){
			if((align != -1) && (control.getWidth() == align)){
				rank+=2;
			}else if(control.getWidth()<align){
				rank+=1;
			}
		}
		if(control.getHeight() != -1){
			if((valign != -1) &&  (control.getHeight() == valign)){
				rank+=2;
			}else if(control.getHeight()<valign){
				rank+=1;
			}
		}
  
		// A textAlign of -1 scores here only against a control whose vertical alignment is also
		// -1.
		if(control.getVAlignment() == textAlign){
			rank+=1;
		}
    	
    	return rank;
    }
       
    /*
     * get resource strings from the plugin's resource bundle
     */
    public String getResourceString(String key){
    	// Loaded on the first lookup from the plug-in's own bundle.
    	if(bundle == null){
    		bundle = Platform.getResourceBundle(getBundle());
    	}
    	if(bundle != null){
    		try{
    			return bundle.getString(key);
    		}catch(MissingResourceException ex){
    		}
    	}
    	
    	return key; // if lookup fails, return the key
    }
    
    public void setSharedString(String key, String value){
    	if(this.sharedStrings == null){
    		sharedStrings = new HashMap(10);
    	}
    	
    	sharedStrings.put(key, value);
    }
    
    /**
     * Keys that are unset, or mapped to null, return the key itself, just as getResourceString
     * does.
     */
    public String getSharedString(String key){
    	if(sharedStrings != null){
    		String temp = ((String)sharedStrings.get(key));
    		if(temp != null){
    			return temp;
    		}
    	}
    	return key;
    }
    
    
    public boolean useActionSetAdapter() {
        return this.getPrefAsBoolean(PREF_USE_ACTION_SET_ADAPTER);
    }
    
    public boolean useXulForMeetings() {
    	return this.getPrefAsBoolean(PREF_USE_XUL_FOR_MEETINGS);
    }
    
    public boolean useXulForAttendAndSchedualMeetings() {
    	return this.getPrefAsBoolean(PREF_USE_XUL_FOR_ATTEND_AND_SCHEDUAL_MEETINGS);
    }
    
   //check whether the page identified by the input id is in the list of filtered page ids i.e. not to be shown
    public boolean isInFilteredPrefPages(String pagePrefId) {
    	
    	boolean result = false;
    	String ids = getPref(PREF_FILTERED_PREF_PAGES_OVERRIDE);
    	
    	//check if the input page id is in the list of filtered ids set in the override preference
    	if (Arrays.asList(ids.trim().split("\\s*,\\s*")).contains(pagePrefId)){
    		result = true;
    	}
    	return result;
    }
    
    //allow email function..
    public boolean allowEmailFunction() {
        return this.getPrefAsBoolean(PREF_ALLOW_EMAIL_FUNCTION);
    }
    
    /**
     * Retrieve the extended dialog actions for the given Dialog.  These 
     * are filtered based on their current visibility.
     *  
     * @param dialog Fully qualified class name of the target dialog
     * @return an array of DialogActions
     */
    public DialogAction[] getDialogActions(String dialog){
    	DialogAction[] result = null;
    	HashMap  hm = null;
    	ArrayList list = null;
    	    	
    	// A null or empty dialog name returns null.
    	if ((dialog != null) && (dialog.length() > 0)){
    		// The first call builds the whole map through the private loader; after that, the
    		// cached map is read directly.
    		if (dialogActions == null) {                     			
    			 hm = this.getDialogActions();    			 
    			 list = (ArrayList) hm.get(dialog);
    		}
    		else {
    			list = (ArrayList) dialogActions.get(dialog);
    		}

    		// A dialog with no entry yields null, while one whose actions are all hidden yields an
    		// empty array.
    		if (list != null) { // filter based on current visibility
    			ArrayList<DialogAction> vList = new ArrayList<DialogAction>();
    			for(int i=0;i<list.size();i++){
    				if(((DialogAction)list.get(i)).isVisible()){
    					vList.add(((DialogAction)list.get(i)));
    				}
    			}
    			// convert filtered list to array
    			result = vList.toArray(new DialogAction[vList.size()]); 			
    		}
    	}	    	    	    	
    	return result;
    } 
    
    /**
     * Lazy loader for the Dialog Action extensions.  For maximum extensibility
     * these actions can be contributed by any bundle.
     *   
     * @return a hashMap with the key being the target Dialog (fully qualified
     * class name) and a value of an ArrayList of DialogActions.
     */
    
    private HashMap<String, ArrayList<DialogAction>> getDialogActions(){
    	    	
    	// The map is built only once, so extensions added to the registry later are not picked up.
    	if (dialogActions == null) {    		
    		dialogActions = new HashMap<String,ArrayList<DialogAction>>();    		
    		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.collaboration.realtime.ui.dialogAction"); 
        	if (extp != null) {
        		IExtension[] extensions = extp.getExtensions();
        		if (extensions != null){
	        		for (int iExtension = 0; iExtension < extensions.length; iExtension++) {
		    			IConfigurationElement[] configs = extensions[iExtension].getConfigurationElements();
		    			for (int iConfig = 0; iConfig < configs.length; iConfig++) {
		    				String id = extensions[iExtension].getUniqueIdentifier();
		    				DialogAction curr = new DialogAction(id, configs[iConfig]);
		    				
		    				// initialize and register a DialogActions
		    				ArrayList<DialogAction> tList = (ArrayList<DialogAction>) dialogActions.get(curr.getDialog());
		    				// The dialog gets a list even when this action has no runnable, so
		    				// such a dialog maps to an empty list rather than being absent.
		    				if (tList == null) {
		    					tList = new ArrayList<DialogAction>();
		    					dialogActions.put(curr.getDialog(), tList);
		    				}
		    				if (curr.getRunnable() != null){
		    					tList.add(curr);
		    				}		    			
		    			}
	        		}
        		}
        	}	
    	}
    		    	
    	return dialogActions;
    }
    
    // Get the service used to validate SSL certificates
    public X509TrustManager getX509CertTrustValidateService() {
		X509TrustManager mgr = null;
		try {
			// Looked up afresh on each call; a missing reference or any exception leaves the
			// result null and is logged at FINEST.
			ServiceReference svcReference = bundleCtx.getServiceReference(X509TrustManager.class.getName());
			mgr = svcReference != null ? (X509TrustManager)bundleCtx.getService(svcReference) : null;
			if (mgr == null) {
				logger.logp(Level.FINEST, UiPlugin.class.getName(), "getX509CertTrustValidateService", "SSL certificate validating service unavailable");
			}
		} catch (Exception e) {
			logger.logp(Level.FINEST, UiPlugin.class.getName(), "getX509CertTrustValidateService", "SSL certificate validating service unavailable");
		}
		return mgr;
	}
    
    public static final String PREF_NOTES_LOCKED = "com.ibm.collaboration.realtime.ui.notesLocked"; //$NON-NLS-1$
    public static final String PREF_NOTES_UNLOCKED = "com.ibm.collaboration.realtime.ui.notesUnlocked"; //$NON-NLS-1$
}
