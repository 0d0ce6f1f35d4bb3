package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Class to invoke compose new mail operation.
 */
public class MailComposer {

  private final String m_title;

  private String       m_to;
  private String       m_subject;

  private URL          m_url      = null;

  private File         m_File     = null;

  private static final Logger logger = Logger.getLogger(CorePlugin.class.getPackage().getName());;
  public MailComposer(String title) {
    // A null title is stored as an empty string, so the title passed to launchBrowser is never
    // null.
    if (title == null)
      m_title = "";
    else
      m_title = title;
  }

  public void setTo(String to) {
    m_to = to;
  }

  public void setSubject(String subject) {
    m_subject = subject;
  }
  
  public void setFile(File file) {
    m_File = file;
    try {
      // The URL is left null when conversion fails, so the Linux branches then skip the
      // attachment; a null file also leaves it null.
      m_url = file.toURL();
    } catch (Exception e) {
    }
  }

  @SuppressWarnings("deprecation")
  public boolean invoke() {
    boolean result = true;
    if (OSUtils.isLinux()) {
      // Nothing to run when no mail command is configured
      String command = ExternalApplicationPreferences.getMailCommand();
      if (command == null)
        return result;

      command = command.trim();

      // '%s' is replaced by either: -- attachment -- OR -- to name

      if (logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE, "Email command is: " + command);
      }

      // An array list of the command to execute
      ArrayList<String> cmd1 = new ArrayList<String>();

      // Use the built-in handling of known mail programs unless a custom
      // mail program is configured.
      if (!ExternalApplicationPreferences.useCustomMailer()) {
        // Only the first space-separated word is used to pick a known client; the rest of the
        // command is reused only by the generic and custom branches below.
        String mail_apps = command;

        // We're using just the app name, so find the first space,
        // and exclude the rest.
        int posSpace = mail_apps.indexOf(" ");
        // A leading space gives position 0, so the whole string is kept; trim() above makes that
        // case unlikely.
        if (posSpace > 0)
          mail_apps = mail_apps.substring(0, posSpace);

        // Matches "notes" anywhere in the program name, case-insensitively, so a full path such as
        // /opt/.../notes also selects this branch.
        if (mail_apps.toLowerCase().indexOf("notes") >= 0) {
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Email application is IBM Notes.");
          }
          // Open Notes with a URL-encoded link without spaces, like:
          // mailto:[to]?subject=[subject]

          // Add the first param: Notes.exe

          cmd1.add(mail_apps);

          // The encoded values go to locals of the same names, so the fields keep the values as
          // set and a second invoke() on the same instance encodes them once only.
          String m_to = this.m_to;
          String m_subject = this.m_subject;
          if (m_to != null) {
            try {
              // URLEncoder produces form encoding, so a space, which it makes '+', is put back as
              // %20, which a mailto link decodes.
              m_to = URLEncoder.encode(m_to, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
              if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, NLS.bind(LogMessages.err_MailComposer_22, m_to), e);
              }
            }
          }
          // The subject is encoded the same way.
          if (m_subject != null) {
            try {
              m_subject = URLEncoder.encode(m_subject, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
              if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, NLS.bind(LogMessages.err_MailComposer_20, m_subject), e);
              }
            }
          }

          // Attachments are not passed to Notes.

          // Look for to's and subject's
          if (m_to != null && m_subject != null) {
            // With to "a@b" and subject "Hi there" this gives mailto:a%40b?subject=Hi%20there.
            cmd1.add("mailto:" + m_to + "?subject=" + m_subject);
          } else if (m_to != null && m_subject == null) {
            cmd1.add("mailto:" + m_to);
          } else if (m_to == null && m_subject != null) {
            cmd1.add("mailto:" + "?subject=" + m_subject);
          } else {
            cmd1.add("mailto:");
          }

        } else if (mail_apps.equalsIgnoreCase("thunderbird")) {
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Email application is thunderbird");
          }
          //
          // The compose options are given in the form
          // field='<value>',field='<value>',...
          // Such as: "thunderbird -compose
          // to='<toStr>',subject='<subjectStr>',attachment='...'"
          //
          // Separator for the field, empty before the first field
          String separator_str = "";
          // The fields, joined into the one argument that follows -compose
          StringBuffer fields = new StringBuffer();

          // Add the first param: thunderbird

          cmd1.add(mail_apps);

          // #.1: -compose
          cmd1.add("-compose");

          // #.2: to='[to]'
          if (m_to != null) {
            // Add 'to'
            fields.append(separator_str + "to='" + m_to + "'");
            // Every field after the first is prefixed with a comma, giving to='x',subject='y'
            // in one argument.
            separator_str = ",";
          }

          // #.3: subject='[sub]'
          if (m_subject != null) {
            // Add Subject
            fields.append(separator_str + "subject=" + "'" + m_subject + "'");

            separator_str = ",";
          }

          // #4: attachement as a File or URL
          if (m_url != null) {

            fields.append(separator_str
                + "attachment="
                + "'file://" + m_url.getFile() + "'");
            // NOTE: the file URL path automatically begins w/ '/'.
          }
          if (fields.length() > 0)
            cmd1.add(fields.toString());

        } else if (mail_apps.equalsIgnoreCase("kmail")) {
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Email application is kmail");
          }
          //
          // Cmd for kmail: kmail [-s subject] [--attach path]... [target]...

          // Add the first param: kmail
          cmd1.add(mail_apps);

          // Add the subject
          if (m_subject != null) {
            // No quotes: exec passes each list element as is, as one argument, and no shell strips
            // them.
            cmd1.add("-s");
            cmd1.add(m_subject);
          }

          // Add the attachement --attach (path)
          if (m_url != null) {
            cmd1.add(("--attach"));
            cmd1.add(m_url.toString());
          }

          // The recipient goes last because kmail takes its targets after the options.
          if (m_to != null) {
            cmd1.add(m_to);
          }

        } else if (mail_apps.equalsIgnoreCase("evolution")) {
          // Add the first param: evolution
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Email application is evolution");
          }
          cmd1.add(mail_apps);

          // Add the compose [mailto string]
          if (m_to != null && !m_to.equals("")) {
            // add the To, but must be in the form 'mailto:<to>'
            cmd1.add("mailto:" + m_to);
          } else {
            // With no recipient, Evolution is started on the mail component instead of a compose
            // window.
            cmd1.add("-c");
            cmd1.add("mail");
          }
        } else {
          // Some other email client
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Email application is other email (non-customer specified) application.");
          }
          // Add each of the param of the mail_apps command
          StringTokenizer st = new StringTokenizer(command, " ");
          if (st.hasMoreTokens()) {
            String alpToken;
            while (st.hasMoreTokens()) {
              alpToken = st.nextToken();
              // Check to see if this is the key/replace string %s
              if (alpToken.equals("%s")) {
                // %s takes the attachment URL when a file is set, otherwise the recipient; when
                // neither is set the token is dropped.
                if (m_url!=null) {
                  cmd1.add(m_url.toString());
                } else if (m_to != null) {
                  cmd1.add(m_to);
                }

              } else {
                cmd1.add(alpToken);
              }
            }
          }
        }
      } // -- End: using default mail app...
      else {
        // Using a customized/specified mail application...
        if (logger.isLoggable(Level.FINE)) {
          logger.log(Level.FINE, "Email application is customer email program.");
        }
        // Same token substitution as the generic client above; a configured custom mailer skips
        // the built-in recognition entirely.
        StringTokenizer st = new StringTokenizer(command, " ");
        if (st.hasMoreTokens()) {
          String alpToken;
          while (st.hasMoreTokens()) {
            alpToken = st.nextToken();

            // Check to see if this is the key/replace string %s
            if (alpToken.equals("%s")) {

              if (m_url!=null) {
                cmd1.add(m_url.toString());
              } else if (m_to != null) {
                cmd1.add(m_to);
              }
            } else {
              cmd1.add(alpToken);
            }
          }
        }
        
      } // -- End: Custom mail app

      // Open the email
      if (cmd1.size() > 0) {
        // exec(String[]) runs the program directly without a shell, so each element reaches it as
        // one argument.
        String[] opt1 = new String[cmd1.size()];
        cmd1.toArray(opt1);

        try {
          if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, NLS.bind(LogMessages.info_MailComposer_25, commandArrayToString(opt1)));
          }
          java.lang.Runtime.getRuntime().exec(opt1);
          result = true;
        } catch (Throwable t) {
          if (logger.isLoggable(Level.SEVERE)) {
            logger.log(Level.SEVERE, LogMessages.err_MailComposer_26, t);
          }
          
          // The error dialog is posted to the UI thread because invoke() may be called from
          // another thread.
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.send_email_dialog_title,
                  Messages.send_email_dialog_msg);
            }
          });
         
          // Only a failed exec makes invoke() return false; a missing command or non-Linux paths
          // always return true.
          result = false;
        }
      } // -- End: processing command.
    } else if (OSUtils.isWin32()) {
      String client = ExternalApplicationPreferences.getMailClientName();
      // Foxmail is opened through a mailto: link; other clients are handled
      // by the Windows mail processor.
      if ((client!=null)&&(client.equalsIgnoreCase("foxmail"))) {
        // On Windows, m_title is passed to launchBrowser and the subject and file are dropped on
        // this path.
        String mailendpoint = "mailto:";
        if(m_to != null)
          mailendpoint+=m_to;
        ExplorerWindow.launchBrowser(m_title, mailendpoint);
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Sent Email via Foxmail.");     
        }
      } else {
        // The mail data is queued on the UI thread; m_File, m_subject and m_to are read when the
        // runnable runs, not when invoke() is called.
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            WindowsMailProcessor.getInstance().add(new MailInformation(m_File, m_subject, m_to));        
          }
        });
        
      }
    } else {
      // Other platforms open a plain mailto link with the recipient only; the subject and
      // attachment are not sent.
      String mailendpoint = "mailto:";
      if(m_to != null)
        mailendpoint+=m_to;
      ExplorerWindow.launchBrowser(m_title, mailendpoint);
    }

    return result;
  }

  /**
   * Joins the array with single spaces, only for the log message; arguments that contain spaces
   * cannot be told apart in the output.
   */
  private String commandArrayToString(String cmdarray[]) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < cmdarray.length; i++) {
      if (i > 0) {
        sb.append(' ');
      }
      sb.append(cmdarray[i]);
    }
    return sb.toString();
  }
}
