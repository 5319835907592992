/*
 * Shows the update notes page once per client version: the version stored in the shared config is
 * compared with the running delta version, and the stored value is raised only when the notes
 * window is hidden.
 */
package com.gartalin.client.update;

import com.gartalin.client.Version;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.popups.WebViewWindow;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

public final class UpdateNotes {

  /**
   * Show the update notes if they haven't been shown for this version yet
   */
  public static void ShowIfNecessary() {
    final double lastShown = ConfigManager.GetSharedConfig().UpdateNotesVersion.GetValue();
    final double thisVersion = Version.GetDeltaVersionDouble();

    // Only a strictly newer running version shows the notes, so a stored value equal to or above
    // the running one shows nothing.
    if (lastShown < thisVersion) {
      WebViewWindow wvw = new WebViewWindow(new StageCallback() {
        @Override
        public void onWindowShown(BaseStageWindow Window) { }

        @Override
        public void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response) {
          // If the window is never closed, nothing is stored and the notes show again at the next
          // call.
          ConfigManager.GetSharedConfig().UpdateNotesVersion.SetValue(thisVersion);
        }
      });
      wvw.SetURL(ConfigManager.GetSharedConfig().UpdateNotesURL.GetValue());
      wvw.Show();
      wvw.SetAlwaysOnTop(true);
    }
  }

}
