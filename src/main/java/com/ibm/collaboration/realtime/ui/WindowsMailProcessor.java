/*
 * Queues mail requests and hands them one at a time to the UI thread, where a confirmation dialog
 * is shown and the mail client is asked to compose a message. add pushes onto the queue and
 * schedules a single background job. The job posts sendMail to the display and then sleeps for a
 * second, and when it finishes, the done callback reschedules it while items remain. isJobRunning,
 * guarded by the synchronized scheduleJob and done, prevents a second schedule while one is
 * pending, and uiJobRunning stops a new post while a sendMail is still pending.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.FIFO;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;

import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class WindowsMailProcessor
  implements IJobChangeListener {

  private static WindowsMailProcessor msgProcessor;
  private volatile WorkQueue _wq;
  private WorkJob job;
  private boolean isJobRunning = false;
  private boolean uiJobRunning = false;
  private WindowUtils utils = new WindowUtils(null);

  private WindowsMailProcessor() {
    _wq = new WorkQueue();
    // The job is scheduled at once, even before anything is queued.
    scheduleJob();
  }

  public static WindowsMailProcessor getInstance() {
    if (msgProcessor == null)
      msgProcessor = new WindowsMailProcessor();
    return msgProcessor;
  }

  public void add(MailInformation mailInformation) {
    _wq.addWorkItem(mailInformation);
    scheduleJob();
  }
  
  private synchronized void scheduleJob() {
    if (job == null) {
      job = new WorkJob();
      job.addJobChangeListener(this);
    }

    // A job that is already scheduled or running triggers rescheduling from done, so a newly added
    // item is still picked up after returning here.
    if (isJobRunning == true) {
      return;
    } else {
      job.schedule();
      isJobRunning = true;
    }
  }

  class WorkJob
    extends Job {

    public WorkJob() {
      super("WorkJob");
      setSystem(true);
    }

    protected IStatus run(final IProgressMonitor monitor) {      
        if (!uiJobRunning) {
          uiJobRunning = true;
          Display.getDefault().asyncExec(new Runnable() {

            public void run() {
              try {
                sendMail();
              } finally {
                uiJobRunning = false;
              }
            }
          });
          try {
            // Keeps the job alive for a second after posting, so done and any rescheduling come
            // afterwards.
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            uiJobRunning = false;
            e.printStackTrace();
          }
        }
      return Status.OK_STATUS;
    }
  }

  class WorkQueue {

    private volatile FIFO _fifo;

    public WorkQueue() {
      _fifo = new FIFO();
    }

    public void addWorkItem(MailInformation item) {
      _fifo.push(item);
    }

    public MailInformation getWorkItem()
      throws NoSuchElementException {
      return (MailInformation) _fifo.pop();
    }

    public boolean empty() {
      return _fifo.empty();
    }
  }

  public void aboutToRun(IJobChangeEvent event) {
  }

  public void awake(IJobChangeEvent event) {
  }

  public synchronized void done(IJobChangeEvent event) {
    // Clears the flag before scheduleJob checks it, so a non-empty queue gets a fresh run.
    isJobRunning = false;
    if (!_wq.empty())
      scheduleJob();
  }

  public void running(IJobChangeEvent event) {
  }

  public void scheduled(IJobChangeEvent event) {
  }

  public void sleeping(IJobChangeEvent event) {
  }

  private synchronized void sendMail() {
    // When the dialog is declined, the queued item is popped and dropped; an empty queue is left
    // alone.
    if (MailInitDialog.showDialog() && utils != null && !_wq.empty()) {
      // Each accepted dialog consumes exactly one item; further items wait for later job runs.
      MailInformation mailInfo = _wq.getWorkItem();
      String client = ExternalApplicationPreferences.getMailClientName();
      // A file item passes its path as the last argument; otherwise an empty string is passed,
      // whether or not a subject is set.
      if (mailInfo.m_File != null) {
        utils.invokeMailComposition(client, mailInfo.m_subject, mailInfo.m_to,
          mailInfo.m_File.getPath());
      } else {
        if (mailInfo.m_subject != null) {
          utils.invokeMailComposition(client, mailInfo.m_subject,
            mailInfo.m_to, "");
        } else if (true) {
          utils.invokeMailComposition(client, mailInfo.m_subject,
            mailInfo.m_to, "");
        }
      }
    } else if (!_wq.empty()) {
      _wq.getWorkItem();
    }
  }
}
