/*
 * Holds the attachment file, subject and recipient that MailComposer queues with
 * WindowsMailProcessor on Windows.
 */
package com.ibm.collaboration.realtime.ui;

import java.io.File;

/**
 * Simple storage for Mail information
 *
 */
public class MailInformation {

  public String       m_to;
  public String       m_subject;
  public File m_File = null;

  /**
   * Arguments run file, subject, recipient, and each is stored as given, null included.
   */
  public MailInformation(File file, String subject, String to) {
    m_File = file;
    m_subject = subject;
    m_to = to;
  }

}
