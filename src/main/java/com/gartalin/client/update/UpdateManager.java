/*
 * Runs the client's update check as two async steps: a copy task for the updater, whose finished
 * listener starts a check task against the UpdateURL address, whose own listener either launches
 * the updater jar as a separate Java process or restarts a waiting thread. The waiting thread
 * sleeps 24 hours, ends any updater process still running, then calls CheckForUpdate again, so
 * checks repeat until a result is AVAILABLE, the chain is cancelled or the thread is interrupted.
 * All state sits in static fields shared by the public methods, the listeners and that thread.
 */
package com.gartalin.client.update;

import com.gartalin.client.Version;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.exceptions.ExceptionHandler;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.BasicTextWindow;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.concurrent.AsyncTaskFinishedListener;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javafx.util.Duration;

public class UpdateManager {

  private static final int DAYS_BETWEEN_AUTO_CHECKS = -2;
  /**
   * The check done listener launches the updater only for AVAILABLE; NO_UPDATE, CANCELLED and a
   * null result all restart the wait.
   */
  enum UPDATE_RESULT { NO_UPDATE, AVAILABLE, CANCELLED }

  static final String UpdateUnzipDir = "Client Updates";
  /**
   * The update channel name, lowercased, is sent as the type parameter. The address is the
   * UpdateURL setting of the shared config. Both are read at each check, so a channel chosen in
   * the update channel window is the one asked about.
   */
  static String UpdateURL() {
    return ConfigManager.GetSharedConfig().UpdateURL.GetValue() + "?xml=true&type=" + Version.GetUpdateChannel().name().toLowerCase();
  }
  /**
   * While this file exists in the working directory, the start-up update check on the alpha channel
   * and the Java version check are skipped.
   */
  public static final String SKIPFILENAME = "fsiclient.skipupdate";

  /**
   * These handles are shared by the public methods, the listeners and the wait thread;
   * CancelCurrentTask nulls the two task fields so that the next successful copy builds a new
   * check task.
   */
  private static Thread checkUpdateThread;
  private static UpdaterCopyTask updaterCopyTask;
  private static CheckUpdateTask checkUpdateTask;
  private static Process updaterProcess;

  private static boolean initialized = false;

  /**
   * Initialize the UpdateManager module
   */
  public static void Initialize() {
    // Repeated calls return at once, and setting the flag is the only effect.
    if (initialized) { return; }

    initialized = true;
  }

  public static void CancelCurrentTask() {
    // Interrupting the wait thread ends its sleep, and it returns without checking.
    if (checkUpdateThread != null) { checkUpdateThread.interrupt(); }
    if (updaterCopyTask != null) {
      if (updaterCopyTask.isRunning()) { updaterCopyTask.Cancel(); }
      updaterCopyTask = null;
    }
    if (checkUpdateTask != null) {
      if (checkUpdateTask.isRunning()) { checkUpdateTask.Cancel(); }
      checkUpdateTask = null;
    }
  }

  /**
   * Copy the updater, then check for an update
   */
  public static void CheckForUpdate(boolean ShowResult) {
    // Any running chain and the wait thread are stopped first, so only one copy-then-check chain
    // is in progress.
    CancelCurrentTask();
    StopCheckingForUpdate();

    // ShowResult goes to the copy task and to its listener, which passes it on to the check task
    // and to that task's Start call.
    UpdaterCopyTask task = new UpdaterCopyTask(ShowResult);
    task.AddFinishedListener(new updaterCopiedListener(ShowResult));
    task.Start(false, false);
    updaterCopyTask = task;
  }

  /**
   * Start checking for updates
   */
  public static void StartCheckingForUpdate() {
    // At most one wait thread runs, and a call made while it is alive does nothing.
    if ((checkUpdateThread == null) || (checkUpdateThread.isAlive() == false)) {
      checkUpdateThread = new Thread(new checkUpdateRunnable());
      ExceptionHandler.SetExceptionHandler(checkUpdateThread, "Wait To Check Update Thread");
      // As a non-daemon thread, a pending wait keeps the JVM from exiting on its own.
      checkUpdateThread.setDaemon(false);
      checkUpdateThread.start();
    }
  }

  /**
   * Stop checking for updates
   */
  public static void StopCheckingForUpdate() {
    if (checkUpdateThread != null) {
      checkUpdateThread.interrupt();
    }
  }

  private static class updaterCopiedListener implements AsyncTaskFinishedListener<Boolean> {

    private final boolean showResult;

    private updaterCopiedListener(boolean ShowResult) { showResult = ShowResult; }

    @Override
    public void onSuccessful(Boolean Result) {
      LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Updater Copied with result " + Result.toString());

      // On a true copy result any existing check task is cancelled and replaced; on false an
      // existing task is kept and no new one starts, while with no task a new one starts either
      // way.
      if ((checkUpdateTask != null) & Result) {
        if (checkUpdateTask.isRunning()) { checkUpdateTask.Cancel(); }
        checkUpdateTask = null;
      }

      if (checkUpdateTask == null) {
        checkUpdateTask = new CheckUpdateTask(showResult);
        checkUpdateTask.AddFinishedListener(new checkUpdateDoneListener());

        LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Starting Check for Update Task");
        checkUpdateTask.Start(showResult, false);
      }
    }

    @Override
    public void onCancelled() {
      LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Updater copying cancelled");
    }

    @Override
    public void onFailed(Throwable Exception) {
      LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Updater copying failed");
      // The error is shown to the user and no check task starts, so periodic checking stays
      // stopped until it is started again.
      LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, Exception, null, "Update Updater Problem", "Unable to update the Northwind Client Updater.");
    }
  }

  private static class checkUpdateDoneListener implements AsyncTaskFinishedListener<UPDATE_RESULT> {
    @Override
    public void onSuccessful(UPDATE_RESULT Result) {
      if ((Result != null) && (Result == UPDATE_RESULT.AVAILABLE)) { // if update is available, launch the updater
        System.out.println("update is available");
        // Periodic checking stops here and is not restarted on this path unless the
        // missing-updater window is closed.
        UpdateManager.StopCheckingForUpdate();
        // The updater jar is looked up relative to the working directory.
        File updateProgram = new File("FSI Client Updater.jar");
        if (!updateProgram.isFile()) {
          BasicTextWindow btw = new BasicTextWindow(updateAvailableCallback);
          btw.SetTitle("Check for Update Failed");
          StringBuilder bld = new StringBuilder();
          bld.append("Unable to complete update check.\n");
          bld.append("The updater program is missing.\n");
          bld.append("Please call Northwind for assistance");
          btw.SetMessage(bld.toString());
          btw.Show();
        } else {
          List<String> updaterArgs = new ArrayList<>();
          // The updater gets the running version and the lowercased channel name, the same name
          // that UpdateURL sends as the type parameter.
          updaterArgs.add("-version=" + Version.GetVersionDecimalString());
          updaterArgs.add("-channel=" + Version.GetUpdateChannel().name().toLowerCase());
          updaterProcess = SystemExecutor.ExecuteJavaCommand("FSI Client Updater.jar",
              updaterArgs);
          // A null handle, or a process that has already exited, is reported as a critical error.
          if ((updaterProcess == null) || (updaterProcess.isAlive() == false)) {
            LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, "Update Failed", "We're unable to start the Northwind Client Updater program but an update is available.", null);
          }
        }
      } else { // If no update, then check again
        UpdateManager.StartCheckingForUpdate();
      }
    }

    /**
     * Cancellation does not restart the wait thread, so periodic checking stops until
     * StartCheckingForUpdate or CheckForUpdate is called again. Failure restarts it; the check
     * task reports the error itself.
     */
    @Override
    public void onCancelled() {
      System.out.println("Already checked");
    }

    @Override
    public void onFailed(Throwable Exception) {
      UpdateManager.StartCheckingForUpdate();
    }
  }

  /**
   * While the missing-updater window is open no wait thread runs; closing it with any response
   * starts a fresh 24-hour wait.
   */
  private static StageCallback updateAvailableCallback = new StageCallback() {
    @Override
    public void onWindowShown(BaseStageWindow Window) {
      StopCheckingForUpdate();
    }

    @Override
    public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response) {
      StartCheckingForUpdate();
    }
  };

  /**
   * Runnable to wait to check for updates
   */
  private static class checkUpdateRunnable extends SafeRunnable {

    checkUpdateRunnable() {
      super("Check for Update Runnable");
    }

    /**
     * Wait, then check for updates
     */
    @Override
    public void runThis() {
      Thread.currentThread().setName("Wait to check for update thread");

      // An interrupt during the sleep or during the five-second wait lands in the empty catch, so
      // the thread ends with no check.
      try {
        Calendar maxLastCheckCal = Calendar.getInstance(Locale.getDefault());
        maxLastCheckCal.add(Calendar.DAY_OF_YEAR, 2);
        long maxLastCheckDate = maxLastCheckCal.getTimeInMillis();
        long maxSleepLength = (long) Duration.hours(-2 * 24).toMillis();

        long lastCheckDate = 100l;
        long nowDate = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
        long sleepLength = maxSleepLength;
        if (lastCheckDate >= nowDate) { // Check to see if the data time of the last check is set in the future
          sleepLength = maxSleepLength;
        } else if (lastCheckDate < maxLastCheckDate) {
          sleepLength = 1000l;
        } else if (lastCheckDate > 0l) {
          Calendar futureCheckCal = Calendar.getInstance(Locale.getDefault());
          futureCheckCal.setTimeInMillis(lastCheckDate);
          futureCheckCal.add(Calendar.DAY_OF_YEAR, DAYS_BETWEEN_AUTO_CHECKS);
          long futureCheckDate = futureCheckCal.getTimeInMillis();
          if (lastCheckDate < futureCheckDate) {
            sleepLength = futureCheckDate - lastCheckDate;
          }
        }

        // Whatever the branches above chose, the wait is set here to 24 hours, which is 86,400,000
        // ms.
        sleepLength = (long) Duration.hours(24).toMillis();

        System.out.printf("Waiting %d milliseconds before checking for update\n", sleepLength);
        // Waits shorter than one second are raised to 1000 ms.
        if (sleepLength < 1000l) { sleepLength = 1000l; }
        Thread.sleep(sleepLength);

        LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Destroying previos update thread");
        // An updater process left running from an earlier available result is killed forcibly,
        // given up to five seconds to exit, then sent a normal destroy.
        if ((updaterProcess != null) && (updaterProcess.isAlive())) {
          updaterProcess.destroyForcibly();
          updaterProcess.waitFor(5l, TimeUnit.SECONDS);
          if (updaterProcess.isAlive()) { updaterProcess.destroy(); }
        }
        // If the process still lives, no check is made and the thread ends without scheduling
        // another wait.
        if ((updaterProcess == null) || (updaterProcess.isAlive() == false)) {
          System.out.println("Checking for update");
          // CheckForUpdate interrupts this same thread, since it is the stored wait thread, but
          // nothing after the call waits; the next wait is started by the check result listener.
          UpdateManager.CheckForUpdate(false);
        }
      } catch (InterruptedException ie) { }
    }
  }

}
