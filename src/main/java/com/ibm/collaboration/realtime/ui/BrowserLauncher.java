package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class BrowserLauncher {

    private static final Logger logger = Logger.getLogger(BrowserLauncher.class.getName());

    private static final String PREF_NOTES_COMMAND = "notesCommand"; //$NON-NLS-1$
    private static final String DEFAULT_NOTES_COMMAND = "gnome-open"; //$NON-NLS-1$

    public BrowserLauncher() {
    }

    /**
     * Only does anything on Linux; on other systems the call returns without launching.
     */
    public void launch(String url) {
        if (OSUtils.isLinux()) {
            
            String[] command=null;
            
            if((url!=null) && (url.regionMatches(true, 0, "notes://", 0, 8))){ //$NON-NLS-1$
                // Need a different command for Notes message links
                ArrayList<String> cmd = new ArrayList<String>();
                cmd.add(getNotesCommand());
                cmd.add(url);
                command = new String[cmd.size()];
                cmd.toArray(command);
                
            }else{
                String browser = ExternalApplicationPreferences.getBrowserCommand();
                if(browser==null || (browser = browser.trim()).length()==0)
                    return;
                
                // Check to see if we are supposed to use the default OS browser
                if(!ExternalApplicationPreferences.useCustomBrowser()){
                    String cmd = browser;
                    
                    // Make sure we are just using the first item in the space-delimited list as the command to exec
                    int firstSpace = cmd.indexOf(" "); //$NON-NLS-1$
                    // A leading space gives index 0 and is not cut.
                    if (firstSpace > 0){
                        cmd = cmd.substring(0, firstSpace);
                    }
                    
                    // Add the URL as the argument
                    ArrayList<String> cmdList = new ArrayList<String>();
                    cmdList.add(cmd);
                    if(url!=null)
                        cmdList.add(url);
                    command = new String[cmdList.size()];
                    cmdList.toArray(command);
                }else{
                    // If the command has no arguments, append the URL placeholder
                    if(browser.indexOf(" ")<0) //$NON-NLS-1$
                        browser = browser + " %s"; //$NON-NLS-1$

                    command = parseBrowserCommand(browser, url);
                }
                

            }
            
            if (command != null) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, NLS.bind(LogMessages.info_BrowserLauncher_37, commandArrayToString(command)));
                }
                // Any failure during exec, including Errors, is logged and swallowed, so launch
                // never throws.
                try {
                    Runtime.getRuntime().exec(command);
                } catch (Throwable t) {
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.log(Level.SEVERE, LogMessages.err_BrowserLauncher_40, t);
                    }
                }
            } 
        }
    }
    
    
    /*
     * Get the notes command to use in the Linux preferences.
     * If the command hasn't been set, return DEFAULT_NOTES_COMMAND.
     */
    public String getNotesCommand(){
        // Blank or whitespace-only preferences fall back to the default; a set value is returned
        // untrimmed.
        String notesCommand = DEFAULT_NOTES_COMMAND;
        
        UiPlugin plugin = UiPlugin.getDefault();
        if(plugin != null){
            String pluginNotesCommand = plugin.getPreferenceStore().getString(PREF_NOTES_COMMAND);
            
            if(pluginNotesCommand!=null && pluginNotesCommand.trim().length()>0)
                notesCommand = pluginNotesCommand;
        }
        
        return notesCommand;
    }

    public void launch(URL url) {
        // Throws NullPointerException on a null URL, unlike the String overload.
        launch(url.toString());
    }


    /**
     * Converts a command String array to a single command String,
     * separating each element with a space.
     * 
     * @param command. It must not be null.
     * @return The converted command String.
     */
    private static String commandArrayToString(String[] command) {
        StringBuffer commandText = new StringBuffer();
        for (int i = 0; i < command.length; i++) {
            if (i > 0) {
                commandText.append(' ');
            }
            commandText.append(command[i]);
        }
        return commandText.toString();
    }

    /**
     * Parses a browser command string to produce an array of tokens which when
     * executed will cause the broser to be opened, and the comamnd string to be
     * executed.
     * 
     * @param command - the command to execute. Must not be <code>null</code>
     * @param urlArg -the URL argument
     * @return A String array containing the parsed set of tokens to execute,
     *         with each "%s" token replaced by the urlArg, or dropped if the
     *         urlArg is <code>null</code>.
     */
    protected static String[] parseBrowserCommand(String command, String urlArg) {
        ArrayList<String> command_list = new ArrayList<String>();

        // Splits only on spaces, so quoted arguments that contain spaces are split apart. A "%s"
        // that is joined to other text, as in "--url=%s", is not replaced.
        StringTokenizer st = new StringTokenizer(command, " "); //$NON-NLS-1$

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("%s")) { //$NON-NLS-1$
                if (urlArg != null) {
                    command_list.add(urlArg);
                }
            } else {
                command_list.add(token);
            }
        }

        String[] retval = new String[command_list.size()];

        command_list.toArray(retval);

        return retval;
    }
    
}
