/*
 * Sanitizes HTML strings with the ACF active content processor, in two variants that differ in
 * their config file and in how they treat the output. Each public method resolves its bundled XML
 * config to a cached static file path on first use. It then calls a private recursive filter that
 * runs the processor on its own output until a pass leaves the text unchanged. If the path could
 * not be resolved, the processor is built from annotation and flash-protection properties instead.
 * Any exception, or more than eleven passes, yields an empty string.
 */
package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.trl.acf.api.ActiveContentProcessor;
import com.ibm.trl.acf.api.ActiveContentProcessorFactory;
import com.ibm.trl.acf.lookup.ActiveContentProcessorFactoryHome;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("restriction")
public class ACFUtils {
    private static final Logger logger = Logger.getLogger(ACFUtils.class.getName());
    /**
     * Cached path of the config used by filterHTMLCustom; while it is null, resolution is tried
     * again on each call.
     */
    private static String customConfigFile;
    /**
     * Cached path of the config used by filterHTML, with the same retry-while-null rule.
     */
    private static String newCustomConfigFile;
    
    
    public static String filterHTML(String htmlString) {
    	if (htmlString == null) {
    		return null;
    	}
    	
        try {
        	// Turning the bundle entry into a file URL gives a filesystem path that
        	// FileInputStream can open later; on IOException the field stays null and the
        	// property-based processor is used.
        	if (newCustomConfigFile == null) {
            		newCustomConfigFile = FileLocator.toFileURL(FileLocator.find(UiPlugin.getDefault().getBundle(), new Path("/acf-custom-annotationconfig-flash.xml"), null)).getFile();
        	}
        } catch (IOException ioe) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Exception opening acf-custom-annotationconfig-flash.xml.  Using default ACF filter rules", ioe);
            }
        }

        return filterHTML(htmlString, 0);
    }
    
    /**
     * Filters unwanted html elements, repeating until the result no longer changes.
     */
    private static String filterHTML(String htmlString, int filterTimes) {
        String replaceStr = null;
               
        
        // Bounds the recursion: passes run for counts 0 through 10, so if the eleventh pass still
        // changes the text, the next call returns an empty string instead.
        if (filterTimes > 10) {
    		if (logger.isLoggable(Level.WARNING)) {
    			logger.log(Level.WARNING, "Too many filter times");
    		}

            return "";
        }

        try {
            ActiveContentProcessorFactory factory = ActiveContentProcessorFactoryHome.getActiveContentProcessorFactory();
            Properties props = new Properties ();
            props.put (ActiveContentProcessorFactory.PROPERTY_USE_ANNOTATION, "true");
            props.put (ActiveContentProcessorFactory.PROPERTY_FLASH_PROTECTION, "true");
            
            ActiveContentProcessor instance = null;

            if (newCustomConfigFile == null) {
            	instance = factory.getActiveContentProcessor("text/html", props);
            } else {
            	// The config stream is closed as soon as the processor has been built, whether or
            	// not building succeeded.
            	FileInputStream config = new FileInputStream(newCustomConfigFile);
            	try {
            		instance = factory.getActiveContentProcessor("text/html", null, null, config);
            	} finally {
            		config.close();
            	}
            }
            
            StringWriter out = new StringWriter();
            instance.process(new StringReader(htmlString), out, null);
            
            replaceStr = out.toString();

            if (replaceStr == null) {
                return "";
            }
            
            // Turn empty img end tags and br tags into self-closing form.
            String finalStr = replaceStr.replaceAll("></img>", " />").replaceAll("<br>", "<br />");

            // The text has reached a fixed point, since a further pass would give the same result.
            if (htmlString.equals(finalStr)) {
                return finalStr;
            }
    
    		if (logger.isLoggable(Level.INFO)) {
        		logger.log(Level.INFO, "Resulting HTML has changed: " + htmlString + " to " + finalStr);
    		}

            // The pre-increment hands the raised pass count to the next call.
            return filterHTML(finalStr, ++filterTimes);
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }

            return "";
        }
    }
    
    
    
    /**
     * Works like filterHTML but with its own config file and cache. It passes UTF-8 as the
     * processor's encoding argument and does no img or br rewriting before the comparison.
     */
    public static String filterHTMLCustom(String htmlString) {
    	if (htmlString == null) {
    		return null;
    	}
    	
        try {
        	if (customConfigFile == null) {
	    		customConfigFile = FileLocator.toFileURL(FileLocator.find(UiPlugin.getDefault().getBundle(), new Path("/acf-customonfig.xml"), null)).getFile();
        	}
        } catch (IOException ioe) {
    		if (logger.isLoggable(Level.FINE)) {
    			logger.log(Level.FINE, "Exception opening acf-customization.xml.  Using default ACF filter rules", ioe);
    		}
        }

        return filterHTMLCustom(htmlString, 0);
    }
	
    /**
     * Filters unwanted html elements, repeating until the result no longer changes.
     */
    private static String filterHTMLCustom(String htmlString, int filterTimes) {
        if (filterTimes > 10) {
		if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, "Too many filter times");
		}

            return "";
        }

        try {
            ActiveContentProcessorFactory factory = ActiveContentProcessorFactoryHome.getActiveContentProcessorFactory();
            Properties props = new Properties ();
            props.put (ActiveContentProcessorFactory.PROPERTY_USE_ANNOTATION, "true");
            props.put (ActiveContentProcessorFactory.PROPERTY_FLASH_PROTECTION, "true");
            ActiveContentProcessor instance = null;

            if (customConfigFile == null) {
            	instance = factory.getActiveContentProcessor("text/html", props);
            } else {
            	FileInputStream config = new FileInputStream(customConfigFile);
            	try {
            		instance = factory.getActiveContentProcessor("text/html", null, null, config);
            	} finally {
            		config.close();
            	}
            }
            
            StringWriter out = new StringWriter();
            instance.process(new StringReader(htmlString), out, "UTF-8");
            
            String finalStr = out.toString();

            if (finalStr == null) {
                return "";
            }
            
            if (htmlString.equals(finalStr)) {
                return finalStr;
            }

    		if (logger.isLoggable(Level.INFO)) {
        		logger.log(Level.INFO, "Resulting HTML has changed: " + htmlString + " to " + finalStr);
    		}

            return filterHTMLCustom(finalStr, ++filterTimes);
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }

            return "";
        }
    }    
}
