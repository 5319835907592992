package com.gartalin.client.update;

import com.gartalin.client.popups.BasicTextWindow;
import com.gartalin.library.javafx.concurrent.AsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Brings a newer updater into place. The updater cannot replace its own jar while it runs, so a new
 * one is left in the update folder; this moves it over the updater in the working directory before
 * the update check runs. The result is true when an updater was moved, false when there was none.
 * The start parameter is not used.
 */
class UpdaterCopyTask extends AsyncTask<Boolean, Boolean> {

  private static final String UpdaterJar = "FSI Client Updater.jar";

  private final boolean showResult;

  /**
   * @param ShowResult if true, the user is told when the updater was updated
   */
  UpdaterCopyTask(boolean ShowResult) { showResult = ShowResult; }

  @Override
  protected Boolean onExecute(Boolean Parameters) throws Exception {
    Thread.currentThread().setName("Updater Copy Task");

    File newUpdater = new File(UpdateManager.UpdateUnzipDir, UpdaterJar);
    if (!newUpdater.isFile()) { return false; }

    Files.move(newUpdater.toPath(), new File(UpdaterJar).toPath(), StandardCopyOption.REPLACE_EXISTING);
    return true;
  }

  @Override
  protected void onSuccessful(Boolean Result) {
    if (showResult && Result) {
      BasicTextWindow btw = new BasicTextWindow(null);
      btw.SetTitle("Updater Updated");
      btw.SetMessage("The Northwind Client Updater was updated.");
      btw.Show();
    }
  }

  @Override
  protected void onCancelled() { }

  @Override
  protected void onFailed(Throwable Exception) { }

}
