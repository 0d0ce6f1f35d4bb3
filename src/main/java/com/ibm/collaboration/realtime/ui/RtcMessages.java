/*
 * Fills a messages class through NLS, then overwrites some of its strings with values from custom
 * message classes that the UI plugin supplies. The NLS load runs first and the overrides second,
 * so an override wins over the bundle text. For each custom NLS object, setCustomMessages scans
 * its class for public static non-final fields named bundle$field and copies each value into the
 * same-named field of the target class. A field that fails is logged and skipped, and the scan
 * goes on.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This class extends NLS to load our messages and apply custom message overrides
 */
public class RtcMessages extends NLS
{

   /**
    * The '$' splits a custom field name into its bundle part and the target field name, and '_' in
    * the bundle part stands for '.'.
    */
   private static char CLAZZ_NAME_SEPARATOR = '$';
   private static char BUNDLE_NAME_SEPARATOR_OLD = '.';
   private static char BUNDLE_NAME_SEPARATOR_NEW = '_';
   private static final Logger _logger = Logger.getLogger(RtcMessages.class.getPackage().getName());
  
   public static void initializeMessages(String bundle,Class xclass)
   {
      // Must run before the overrides, or the NLS load would write the bundle text back over them.
      NLS.initializeMessages(bundle,xclass);
      initializeCustomMessages(bundle,xclass);
   }

   protected static void initializeCustomMessages(String bundle,Class xclass)
   {
      // A null list leaves the bundle text as loaded.
      ArrayList messages = UiPlugin.getDefault().getCustomMessages();
      if ( messages != null )
      {
         for (int i=0; i<messages.size(); i++)
         {
            NLS nls = (NLS) messages.get(i);
            Class         clazz = nls.getClass();
            setCustomMessages(xclass,clazz,bundle);
         }
      }
   }
   private static void setCustomMessages(Class rtcMessages, Class clazz, String bundleName) 
   {
      boolean isLogFine = _logger.isLoggable(Level.FINE);
      boolean isLogWarn = _logger.isLoggable(Level.WARNING);
      Field fields[] = clazz.getDeclaredFields();
      // Declared outside the loop so the catch blocks can name them in their warnings.
      String variable = "";
      String fieldname = "";
      for (int i=0; i<fields.length; i++)
      {
         try
         {
            Field field = fields[i];
            // public static, not final
            if ( (field.getModifiers()&(Modifier.PUBLIC|Modifier.STATIC|Modifier.FINAL)) == (Modifier.PUBLIC|Modifier.STATIC) )
            {
               fieldname = field.getName();
               // Example: for bundle com.example.msgs, the field com_example_msgs$title has the
               // bundle part com.example.msgs after the '_' to '.' swap, so it matches and sets
               // the target field title.
               int dollar = fieldname.indexOf(RtcMessages.CLAZZ_NAME_SEPARATOR);
               if ( dollar != -1 && dollar < (fieldname.length()) )
               {
                  String fname = fieldname.substring(0,dollar);
                  // field names use '_' where the bundle name uses '.'
                  String fnameMsgBundle = fname.replace(BUNDLE_NAME_SEPARATOR_NEW, BUNDLE_NAME_SEPARATOR_OLD); 
                  if ( fnameMsgBundle.equals(bundleName) )
                  {
                     variable  = fieldname.substring(dollar+1);
                     Field rtcField = rtcMessages.getDeclaredField(variable);
                     if ( rtcField != null )
                     {
                        // The field is static, so the argument to get is ignored and the
                        // class-level value is read.
                        Object value = field.get(String.class);
                        // A null target works only for a static field; otherwise set throws, and
                        // the general catch logs it.
                        rtcField.set(null,value);
                        if ( isLogFine )
                           _logger.fine(LogMessages.RtcMessages_2+fieldname);
                     }
                     else
                     {
                        if ( isLogWarn )
                           _logger.warning(NLS.bind(LogMessages.warn_RtcMessages_3,fieldname));
                     }
                  }
               }
            }
         }
         catch (IllegalAccessException ex)
         {
            if ( isLogWarn )
               _logger.warning(NLS.bind(LogMessages.warn_RtcMessages_4,fieldname));
         }
         catch (NoSuchFieldException nex)
         {
            if ( isLogWarn )
               _logger.log(Level.WARNING,NLS.bind(LogMessages.warn_RtcMessages_5,variable,bundleName));
         }
         catch (Exception e)
         {
            if ( isLogWarn )
               _logger.warning(NLS.bind(LogMessages.warn_RtcMessages_8,fieldname));
            if ( isLogFine )
               _logger.fine(e.getMessage());
         }
      }
   }
}
