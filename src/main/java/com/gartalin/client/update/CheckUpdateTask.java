package com.gartalin.client.update;

import com.gartalin.client.Version;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.BasicTextWindow;
import com.gartalin.client.popups.ProgressWindow;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.file.XMLUtils;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.concurrent.AsyncTask;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Asks the update server for the newest version of the current channel. The request is UpdateURL
 * with the current version added as the version parameter; the answer is XML whose version element
 * holds the newest version in the same decimal form, such as 0001.00302. A newer version gives
 * AVAILABLE, anything else NO_UPDATE. The start parameter is not used.
 */
class CheckUpdateTask extends AsyncTask<Boolean, UpdateManager.UPDATE_RESULT> {

  private static final int TIMEOUT = 10000;

  private final boolean showResult;
  private ProgressWindow pw;

  /**
   * @param ShowResult if true, progress and the result are shown to the user
   */
  CheckUpdateTask(boolean ShowResult) { showResult = ShowResult; }

  @Override
  protected void onPreExecute() {
    if (showResult) {
      pw = new ProgressWindow(null);
      pw.SetTitle("Check for Update");
      pw.SetMessage("Checking for an update");
      pw.Show();
    }
  }

  @Override
  protected UpdateManager.UPDATE_RESULT onExecute(Boolean Parameters) throws Exception {
    Thread.currentThread().setName("Check for Update Task");

    final URL url = new URL(UpdateManager.UpdateURL() + "&version=" + URLEncoder.encode(Version.GetVersionDecimalString(), "UTF-8"));
    HttpURLConnection connection = null;

    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    // The answer comes from the network, so no DTDs or external entities are processed.
    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

    try {
      connection = (HttpURLConnection) url.openConnection();
      connection.setConnectTimeout(TIMEOUT);
      connection.setReadTimeout(TIMEOUT);
      Document doc = dbFactory.newDocumentBuilder().parse(connection.getInputStream());

      if (isCancelled()) { return UpdateManager.UPDATE_RESULT.CANCELLED; }

      Element rootElement = doc.getDocumentElement();
      rootElement.normalize();
      String newest = XMLUtils.getTextValue(rootElement, "version", null);
      if (!StringUtils.isStringValid(newest)) {
        throw new FSIException("Check for Update Failed", "The update server did not give a version", null);
      }

      if (new BigDecimal(newest.trim()).compareTo(Version.GetVersionBigDecimal()) > 0) {
        return UpdateManager.UPDATE_RESULT.AVAILABLE;
      }
      return UpdateManager.UPDATE_RESULT.NO_UPDATE;
    } finally {
      if (connection != null) { connection.disconnect(); }
    }
  }

  @Override
  protected void onPostExecute() {
    if (pw != null) { pw.Close(); }
  }

  @Override
  protected void onSuccessful(UpdateManager.UPDATE_RESULT Result) {
    // An available update is handled by the update manager, which starts the updater.
    if (showResult && (Result == UpdateManager.UPDATE_RESULT.NO_UPDATE)) {
      BasicTextWindow btw = new BasicTextWindow(null);
      btw.SetTitle("No Update Available");
      btw.SetMessage("You have the newest version, " + Version.GetVersionFriendlyString() + ".");
      btw.Show();
    }
  }

  @Override
  protected void onCancelled() { }

  @Override
  protected void onFailed(Throwable Exception) {
    if (showResult) {
      LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, Exception, null, "Check for Update Failed", "Unable to check for an update.");
    } else {
      LoggingManager.Log(LoggerObject.LOGLEVEL.WARNING, Exception);
    }
  }

}
