/*
 * Obtains SAML tokens for a community, and LTPA session tokens from them, in two ways.
 * Interactively, a SAMLBrowser is hosted in a shell and the SWT event loop is pumped until the
 * browser holds a token or reaches a final auth state. The shell is either the caller's own shell,
 * kept hidden, or a new modal dialog. On success, the browser's PD-ID and PD-H-SESSION-ID values
 * are stored in the matching community config. Non-interactively, those stored values are sent as
 * cookies on a GET to the identity provider's login path. The returned HTML form is scraped into a
 * SAMLPostData, and then either its SAMLResponse field is returned or the form is posted to the
 * service to collect the LtpaToken2 cookie.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.SAMLCommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.ui.browser.SAMLBrowser;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.Tested;
import com.ibm.rcp.security.auth.SAMLAuthState;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * This class provides helper methods to retrieve SAML token and LTPA tokens.
 */
public class SAMLLoginHelper{

    private static Logger logger = Logger.getLogger(SAMLLoginHelper.class.getPackage().getName());
    private static final String CLAZZ_NAME = SAMLLoginHelper.class.getName();
    
    /**
     * Cookie names sent on the HTTP token request; their values are the ones checkSamlToken saved
     * into the community config.
     */
    public static final String COOKIE_NAME_PD_H_SESSION_ID = "PD-H-SESSION-ID";
    public static final String COOKIE_NAME_PD_ID = "PD-ID";
    private static final String COOKIE_NAME_LTPA_TOKEN2 = "LtpaToken2";

    //the uri for the saml token request
    private static final String SAML_TOKEN_REQUEST_URI = "/sps/idp/saml11/login";
    //name of the query param in the http request for the service URL
    private static final String QUERY_NAME_TARGET = "TARGET";    
    
    /**
     * Applies when the preference is not positive or UiPlugin is absent; getConnectionTimeOut
     * multiplies it by 1000 because the HTTP client takes milliseconds.
     */
    private static final int DEFAULT_CONNECTION_TIME_OUT = 60; //in seconds
    private static final String PREF_CONNECTION_TIME_OUT = "samlConnectionTimeOut";
    
    /**
     * Literal markers for a plain string scan of the identity provider's HTML, so matching is
     * case-sensitive and attributes must be written with double quotes, exactly as these strings
     * spell them.
     */
    private static final String MATCH_START_FORM = "<form";
    private static final String MATCH_END_FORM = "</form>";
    private static final String MATCH_ACTION_ATTR = "action=\"";
    private static final String MATCH_QUOTE = "\"";
    private static final String MATCH_START_INPUT = "<input";
    private static final String MATCH_NAME_ATTR = "name=\"";
    private static final String MATCH_VALUE_ATTR = "value=\"";
    
    private static final String PREF_SAML_BROWSER_WIDTH = "saml.browser.width";
    private static final String PREF_SAML_BROWSER_HEIGHT = "saml.browser.height";
    private static final String PREF_SAML_BROWSER_SILENT_MODE = "saml.browser.silent.mode";
    
	/**
     * retrieve saml token
     * 
     * @param parent
     * @param samlConf
     * @return the saml token, or null if none was retrieved
     */
	public static String getSAMLToken(Shell parent, SAMLCommunityConfig samlConf) {
    	// This public variant keeps the browser hidden on the caller's shell;
    	// getSAMLTokenByLoginType uses the visible variant for the "Browser" login type.
    	return getSAMLToken(parent, samlConf, false);
    }    
	
    /**
     * retrieve saml token
     * 
     * @param parent
     * @param samlConf
     * @param isShowWindow
     * @return the saml token, or null if none was retrieved
     */
	private static String getSAMLToken(Shell parent, SAMLCommunityConfig samlConf,
			boolean isShowWindow) {

		// In hidden mode this is the parent itself, so the size, position and layout set below are
		// applied to the caller's shell.
		Shell browserShell = configureParentShell(parent, isShowWindow);

		SAMLBrowser samlBrowser = new SAMLBrowser(browserShell, samlConf);
		String tempSAMLToken = null;
		synchronized (samlBrowser) {
			try {
				// If the credential store is unlocked and holds an entry for this community, the
				// browser receives the stored username and password before it is created.
				setSAMLCredential(samlBrowser, samlConf);
				//Set the saml browser width and height.
				browserShell.setSize(UiPlugin.getDefault()
						.getPrefAsInt(
								SAMLLoginHelper.PREF_SAML_BROWSER_WIDTH),
						UiPlugin.getDefault().getPrefAsInt(
								SAMLLoginHelper.PREF_SAML_BROWSER_HEIGHT));

				// Center the browser shell on the primary monitor
				Display display = browserShell.getDisplay();
				Monitor primary = display.getPrimaryMonitor();
				Rectangle bounds = primary.getBounds();
				Rectangle rect = browserShell.getBounds();
				// Centers on the primary monitor, e.g. a 1920x1080 monitor at (0,0) and an 800x600
				// shell give x = 560, y = 240.
				int x = bounds.x + (bounds.width - rect.width) / 2;
				int y = bounds.y + (bounds.height - rect.height) / 2;
				browserShell.setLocation(x, y);

				GridLayout gl = new GridLayout();
				gl.numColumns = 2;
				gl.horizontalSpacing = 10;
				gl.verticalSpacing = 10;
				browserShell.setLayout(gl);

				samlBrowser.createWebBrowser();
				// Spans both columns and three rows and takes extra space in both directions, so
				// the browser fills the shell.
				GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3);
				samlBrowser.getWebBrowser().setLayoutData(gd);

				browserShell.layout();

				showBrowserWindowOrNot(browserShell, samlBrowser, isShowWindow);
				// block and dispatch whole UI events until browser get samltoken
				while (browserIsRunningOrNot(samlBrowser, isShowWindow)) {
					// Runs the SWT event loop on the calling thread, so this method has to be
					// called on the UI thread; it sleeps when no event is pending.
					if (!Display.getDefault().readAndDispatch()) {
						Display.getDefault().sleep();
					}
				}
				tempSAMLToken = samlBrowser.getSAMLToken();
				// Runs before the token is returned, so the PD cookies are already saved in the
				// community config when the caller gets a token.
				checkSamlToken(tempSAMLToken, "openSAMLBrowser", samlConf, samlBrowser);
				showErrorMessage(browserShell, samlBrowser, tempSAMLToken,
						isShowWindow);
				return tempSAMLToken;
			} catch (Exception e) {
				logger.logp(Level.SEVERE, CLAZZ_NAME,
						"openSAMLBrowser", "SAML Browser creates failed.", e);	
				return null;
			} finally {
				if (samlBrowser != null){
					// Runs on every exit path, so the password taken from the credential store is
					// cleared; syncExec performs the widget cleanup on the UI thread and waits for
					// it to finish.
					samlBrowser.cleanPassword();
					if (!samlBrowser.isDisposed()){
						Display.getDefault().syncExec(new Runnable(){
							public void run(){
								samlBrowser.cleanupSAMLBrowser();
							}
						});
					}
				}
			}
		}
	}

	@Tested
	private static void showErrorMessage(Shell browserShell,
			SAMLBrowser samlBrowser, String tempSAMLToken,
			boolean isShowWindow) {
		// An error dialog appears only in visible mode, only when the user did not cancel, and
		// only when the token is null or empty.
		if (isShowWindow
				&& samlBrowser.getAuthState() != SAMLAuthState.STATE_LoginCancelled
				&& (tempSAMLToken == null || "".equals(tempSAMLToken))) {
		    MessageDialog.openError(browserShell,
		            Platform.getProduct().getName(), Messages.loginErrorMsg_2);
		}
	}

	@Tested
	private static boolean browserIsRunningOrNot(SAMLBrowser samlBrowser,
			boolean isShowWindow) {
		// The loop stops once a token exists or the state is success, cancelled, timeout or SSL
		// certificate failure. A failed login stops it only in hidden mode; in visible mode the
		// window stays open after a failure.
		return !((samlBrowser.getAuthState() == SAMLAuthState.STATE_LoginSuccess
                || (samlBrowser.getAuthState() == SAMLAuthState.STATE_LoginFailed && !isShowWindow)
                || (samlBrowser.getAuthState() == SAMLAuthState.STATE_LoginCancelled)
                || (samlBrowser.getAuthState() == SAMLAuthState.STATE_Timeout)
                || (samlBrowser.getAuthState() == SAMLAuthState.STATE_SSLCertValidateFailed))
                || (samlBrowser.getSAMLToken() != null));
	}

	@Tested
	private static void showBrowserWindowOrNot(Shell browserShell,
			SAMLBrowser samlBrowser, boolean isShowWindow) {
		// The silent-mode preference is applied only when the window is actually shown.
		if (isShowWindow) {
		    browserShell.open();
		    samlBrowser.setSilentMode(UiPlugin.getDefault()
		    		.getPrefAsBoolean(PREF_SAML_BROWSER_SILENT_MODE));
		}
	}

	@Tested
	private static Shell configureParentShell(Shell parent, boolean isShowWindow) {
		Shell browserShell = parent;
		if (isShowWindow) {
		    // Application-modal, so the user cannot reach other windows while the browser login is
		    // open.
		    browserShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		    browserShell.setText(Platform.getProduct().getName());
		    browserShell.setImage(ImageCache
		            .getImage("images/ST_Logo_32x32.png")); //$NON-NLS-1$
		}
		return browserShell;
	}

	private static void checkSamlToken(String samlTokenString,
			String methodName, SAMLCommunityConfig samlConf,
			SAMLBrowser samlBrowser) throws MalformedURLException {
		// A null or empty token is logged as an error unless the user cancelled.
		if (samlTokenString == null || samlTokenString.length() <= 0) {
			if (samlBrowser.getAuthState() != SAMLAuthState.STATE_LoginCancelled) {
				logger.logp(Level.SEVERE, CLAZZ_NAME, methodName,
						"Get SAML token failed.");
			}
		} else {
			// This is null when no SAML community matches the host, and then the PD cookie values
			// are not saved.
			CommunityConfig commConf = getCommunityConfig(samlConf);
			if (commConf != null) {
				commConf.setCookiePdId(samlBrowser.getPdId());
				commConf.setCookiePdSessionId(samlBrowser.getPdSesionId());
			}
		}
	}
	
	/**
	 * Sets the stored community credentials on the browser, if available.
	 * 
	 * @param browser
	 * @param samlConf
	 * @return true if credentials were set
	 * @throws MalformedURLException 
	 * @throws CredentialStoreException 
	 */
	@Tested
	private static boolean setSAMLCredential(SAMLBrowser browser,
			SAMLCommunityConfig samlConf) throws CredentialStoreException, MalformedURLException {
		boolean isSet = false;
	    // While the store is locked, no lookup happens and false is returned; otherwise the entry
	    // is looked up by the community id.
	    if (CredentialStoreUtil.isCredentialStoreUnlocked()) {
	        ICommunityCredential credentialEntry = CredentialStoreUtil.getCredentialStoreMgr()
	        		.getCommunityCredential(getCommunityConfig(samlConf).getId());
	        if (credentialEntry != null) {
	        	isSet = true;
	            String username = credentialEntry.getUsername();
                // The stored key carries an encrypted flag that is removed before SAMLLoginDialog
                // decodes it into the password text.
                String password = new String(SAMLLoginDialog.decodeKey(SAMLLoginDialog.removeEncryptedFlag(credentialEntry.getKey())));
                browser.setUsername(username);
                browser.setPassword(password);
	        } else {
	            logger.logp(Level.FINE, CLAZZ_NAME, "setSAMLCredential",
	            		"Can't find user's credentials.");	            
	        }
	    }
		return isSet;
	}
	
	/**
	 * get community config from SAMLCommunityConfig
	 * @param samlConf
	 * @return the community config, or null if no SAML community matches
	 * @throws MalformedURLException 
	 */
	public static CommunityConfig getCommunityConfig(SAMLCommunityConfig samlConf) throws MalformedURLException{
		CommunityConfig commConf = null ;
		if (getSamlCommunity(samlConf) != null ) {
		    commConf = getSamlCommunity(samlConf).getConfig();
		} else {
		    logger.logp(Level.FINE, CLAZZ_NAME, "getCommunityConfig", 
				    "Can't get the community config from the SAML community config.");
	    }
		return commConf;
	}

	/**
	 * get saml community
	 * @param samlConf
	 * @return the last SAML community with a matching host, or null
	 */
	public static CommunityInternal getSamlCommunity(SAMLCommunityConfig samlConf){
		CommunityInternal savedSamlCommunity = null ;
		List allCommunities = CommunityUtil.getAllCommunities();
		// Walks every community, and a later match overwrites an earlier one, so when several SAML
		// communities share the host (compared ignoring case), the last one in list order is
		// returned.
		for( int i = 0 ; i < allCommunities.size() ; i++){
			CommunityInternal commMgr = (CommunityInternal)allCommunities.get(i);
			if( commMgr.getHost().equalsIgnoreCase(samlConf.getHost())
					&& CommunityUtil.isSAMLCommunity(commMgr)){
				savedSamlCommunity = commMgr ;
			}
		}
		return savedSamlCommunity ;
	}
	

    
	/**
     * retrieve saml token
     * 
     * @param conf
     * @param serviceURL
     * @return the SAMLResponse value, or null
     */
    public static String getSAMLToken(CommunityConfig conf, String serviceURL){
    	try {
    		// This is null when the identity provider answers with any status other than 200.
    		String html = retriveSAMLToken(conf, serviceURL);
    		if (html != null) {
    			SAMLPostData data = parseSAMLPostData(html);    			    			
    			List<NameValuePair> ps = data.getParams();
    			// The first input whose name equals SAMLResponse, ignoring case, supplies the
    			// result; if there is none, the method falls through to null.
    			for (NameValuePair p : ps) {
    				if (p.getName().equalsIgnoreCase("SAMLResponse")) {
    					return p.getValue(); 
    				}
    			}    			
    		}
    	}
    	catch (Exception e) {
    		// Parse errors, HTTP failures and a missing host all end here, so callers only ever
    		// see a token or null.
    		logger.log(Level.WARNING, "Failed to get SAML token for Service: " + serviceURL, e);
    	}    	
    	return null;
    }
    
    
    private static String retriveSAMLToken(CommunityConfig conf, String service) throws Exception {
    	// The wrapper supplies the identity provider base URL and cookie domain, while the cookie
    	// values come from the plain community config.
    	SAMLCommunityConfig samlConf = new SAMLCommunityConfig(conf);
		HttpClient client = createHttpClient(samlConf.getSmartCloudAppsUrl());
		initializeHttpClient(client, samlConf, conf);
		GetMethod method = getTokenRequestMethod(service);
		return retrieveSAMLToken(client, method);
    }
        
    
    /**
     * Retrieve LTPA token
     * 
     * @param conf
     * @param serviceURL
     * @return the LTPA token, or null
     */
    @Tested
    public static String getServiceToken(CommunityConfig conf, String serviceURL){
    	try {
    		// Sends the same TARGET request as getSAMLToken; instead of extracting SAMLResponse,
    		// it posts the whole form to the service.
    		String html = retriveSAMLToken(conf, serviceURL);
    		if (html == null) {
    			return null;
    		}    		
    		SAMLPostData data = parseSAMLPostData(html);    			
    		return loginService(data);
    	}
    	catch (Exception e) {
    		logger.log(Level.WARNING, "Failed to get SAML token for Service: " + serviceURL, e);
    	}    	
    	return null;
    }
    
    @Tested
    private static String loginService(SAMLPostData data) throws Exception {
    	// The host is cut from the form's action URL; a relative action gives a null host, and
    	// createHttpClient then throws, which getServiceToken catches.
    	HttpClient client = createHttpClient(data.getHost());
    	PostMethod method = new PostMethod(data.getActionUri());
    	// Redirects are not followed, so only the cookies set by the response to this POST are in
    	// the client state read below.
    	method.setFollowRedirects(false);
    	for (NameValuePair p : data.getParams()) {
    		method.addParameter(p);
    	}
    	int status = client.executeMethod(method);
    	if (logger.isLoggable(Level.FINE)) {
    		logger.fine("Post data to: " + data.getPostActionUrl());
    		logger.fine("Http Status: " + status);
    	}
    	if (logger.isLoggable(Level.FINER)) {
			logger.finer("Response Body String: \r\n" + method.getResponseBodyAsString());
		}
    	// Returns the value of the first cookie named exactly LtpaToken2 (case-sensitive); if
    	// there is none, or the state has no cookies, the result is null.
    	Cookie[] cookies = client.getState().getCookies(); 
		if (cookies != null) {
			for (Cookie c : cookies) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Got Cookie: " + c.getName());
				}
				if (COOKIE_NAME_LTPA_TOKEN2.equals(c.getName())) {
					String token = c.getValue();
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Got LTPA Token from Cookie.");
					}
					return token;
				}
			}
		}
    	return null;
    }
    
    @Tested
    private static HttpClient createHttpClient(String host) throws URIException, NullPointerException {
    	if (host == null) throw new NullPointerException();
    	HostConfiguration hostConf = new HostConfiguration();
		// The false flag tells the URI constructor that the string is not already escaped.
		hostConf.setHost(new URI(host, false));
		HttpClient httpClient = new HttpClient();
		httpClient.setHostConfiguration(hostConf);
		// Only the connection timeout is set here; the value is in milliseconds.
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(getConnectionTimeOut());
		return httpClient;
    }
    
    @Tested
    private static int getConnectionTimeOut(){
    	UiPlugin uiPlugin = UiPlugin.getDefault();
    	if(uiPlugin != null) {
    		int preferenceValue = uiPlugin.getPrefAsInt(PREF_CONNECTION_TIME_OUT);
    		// For example, a preference of 30 gives 30000 ms, while 0 or a negative value falls
    		// back to 60000 ms.
    		if (preferenceValue <= 0) {
    			return DEFAULT_CONNECTION_TIME_OUT*1000;
    		}
    		return preferenceValue*1000;
    	}
    	// Without a UiPlugin instance no preference can be read, so the default is used.
    	if (logger.isLoggable(Level.FINE)) {
    		logger.fine("UiPlugin has not been initialized. Return default value: " + DEFAULT_CONNECTION_TIME_OUT);
    	}
    	return DEFAULT_CONNECTION_TIME_OUT*1000;    	
    }
    
    @Tested
    private static SAMLPostData parseSAMLPostData(String html) throws SAMLParseException {
    	// The action and inputs are searched only inside the single form, so markup outside the
    	// form cannot contribute parameters.
    	String postFormContent = matchFormContent(html);
		String actionUrl = matchActionAttrValue(postFormContent);
		List<NameValuePair> params = matchInputParams(postFormContent);
		SAMLPostData data = new SAMLPostData();
		data.setPostActionUrl(actionUrl);
		data.setParams(params);
		return data;
    }
    
    @Tested
    private static List<NameValuePair> matchInputParams(String html) throws SAMLParseException {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	String name = null;
    	String value = null;
    	String temp = html;
    	// Each pass consumes one input tag. For example, <input type="hidden" name="SAMLResponse"
    	// value="abc"/> yields the pair (SAMLResponse, abc). An input whose name= or value=
    	// attribute, or its closing quote, cannot be found makes the whole parse throw
    	// SAMLParseException.
    	int p = temp.indexOf(MATCH_START_INPUT);
    	while (p != -1) {
    		// The text is cut past each match, so the next indexOf starts after this input's value
    		// and the loop ends when no further <input remains.
    		temp = temp.substring(p + MATCH_START_INPUT.length());
    		int i = indexOfWithException(MATCH_NAME_ATTR, temp);
    		temp = temp.substring(i + MATCH_NAME_ATTR.length());
    		i = indexOfWithException(MATCH_QUOTE, temp);
    		name = temp.substring(0, i);
    		i = indexOfWithException(MATCH_VALUE_ATTR, temp);
    		temp = temp.substring(i + MATCH_VALUE_ATTR.length());
    		i = indexOfWithException(MATCH_QUOTE, temp);
    		value = temp.substring(0, i);
    		params.add(new NameValuePair(name, value));    		
    		p = temp.indexOf(MATCH_START_INPUT);
    	}
    	return params;
    }
    
    @Tested
    private static String matchActionAttrValue(String html) throws SAMLParseException {
    	// Takes the first action=" after the form start and returns the text up to the next double
    	// quote, without unescaping entities.
    	int i = indexOfWithException(MATCH_ACTION_ATTR, html);
    	String temp = html.substring(i + MATCH_ACTION_ATTR.length());
    	i = indexOfWithException(MATCH_QUOTE, temp);
    	return temp.substring(0, i);
    }
    
    @Tested
    private static String matchFormContent(String html) throws SAMLParseException {
    	int i = indexOfWithException(MATCH_START_FORM, html);
    	// The first and last positions of <form agree only when exactly one form occurs; zero
    	// forms already threw in indexOfWithException.
    	if (i != html.lastIndexOf(MATCH_START_FORM)) {
    		throw new SAMLParseException("There are more than one <form> in response: " + html);
    	}
		String temp = html.substring(i);
		i = indexOfWithException(MATCH_END_FORM, temp);
		// The result runs from <form through the first </form> and includes it, so a missing
		// closing tag throws.
		temp = temp.substring(0, i + MATCH_END_FORM.length());		
		return temp;
    }
    
    @Tested
    private static int indexOfWithException(String subString, String targetString) throws SAMLParseException {
    	// Turns the -1 from indexOf into a SAMLParseException that carries the searched marker and
    	// the whole text being searched.
    	int index = targetString.indexOf(subString);
    	if (index == -1) {
    		throw new SAMLParseException("Failed to find " + subString + " in target string: " + targetString);
    	}
    	return index;
    }
    
    @Tested
    private static String retrieveSAMLToken(HttpClient httpClient, GetMethod method) throws HttpException, IOException {
    	int status = httpClient.executeMethod(method);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Http Status: " + status);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Response Body String: \r\n" + method.getResponseBodyAsString());
		}
		// Only status 200 returns the body; every other status yields null, which the public
		// callers treat as no token.
		if (status == HttpStatus.SC_OK) {
			return method.getResponseBodyAsString();
		}
		return null;
    }
    
    @Tested
    private static GetMethod getTokenRequestMethod(String service) {
		// The path is relative; the scheme and host come from the client's HostConfiguration set
		// in createHttpClient.
		GetMethod method = new GetMethod(SAML_TOKEN_REQUEST_URI);			
		NameValuePair query = new NameValuePair(QUERY_NAME_TARGET, service);
		// The TARGET value is passed as a name-value pair, so the service URL is encoded into the
		// query string rather than appended raw.
		method.setQueryString(new NameValuePair[] { query });
		return method;
    }
    
    @Tested
    private static void initializeHttpClient(HttpClient httpClient, SAMLCommunityConfig samlConf, CommunityConfig conf) throws Exception {
		// Both cookies use the configured domain, path "/", maxAge -1 and secure set to false,
		// with values read from the community config that checkSamlToken filled after a browser
		// login.
		Cookie pdHSessionIdCookie = new Cookie(samlConf.getSmartCloudAppsDomain(), COOKIE_NAME_PD_H_SESSION_ID, conf.getCookiePdSessionId(), "/", -1, false);
		Cookie pdIdCookie = new Cookie(samlConf.getSmartCloudAppsDomain(), COOKIE_NAME_PD_ID, conf.getCookiePdId(), "/", -1, false);						
		pdHSessionIdCookie.setDomainAttributeSpecified(true);
		pdHSessionIdCookie.setPathAttributeSpecified(true);
		pdIdCookie.setDomainAttributeSpecified(true);
		pdIdCookie.setPathAttributeSpecified(true);
		httpClient.getState().addCookie(pdHSessionIdCookie);
		httpClient.getState().addCookie(pdIdCookie);	
    }
	
	/**
	 * Get saml token by login type
	 * 
	 * @param parentShell
	 * @param samlConf
	 * @return the saml token, or null
	 */
	@Tested
	public static String getSAMLTokenByLoginType(Shell parentShell, SAMLCommunityConfig samlConf) {
		String tempSAMLToken = null;
		// The login type is compared ignoring case; any value other than "Form" or "Browser"
		// leaves the result null.
		if ("Form".equalsIgnoreCase(samlConf
				.getLoginType())) {
			// The form dialog gets a new top-level shell, not the parent given here; it is disposed
			// when the dialog has closed.
			Shell dialogShell = new Shell();
			SAMLLoginDialog samlDlg = new SAMLLoginDialog(dialogShell, samlConf);
			int returnCode = samlDlg.open();
			dialogShell.dispose();
			// The token is read from the dialog only when it closed with OK, so a cancelled dialog
			// returns null.
			if (returnCode == Window.OK) {
				tempSAMLToken = samlDlg.getSAMLToken();
			}
		} else if ("Browser"
				.equalsIgnoreCase(samlConf.getLoginType())) {
			// Uses the visible browser variant, which opens a modal dialog and shows an error
			// message when no token is obtained.
			tempSAMLToken = SAMLLoginHelper.getSAMLToken(parentShell, samlConf, true);
		}
		return tempSAMLToken;
	}
}
