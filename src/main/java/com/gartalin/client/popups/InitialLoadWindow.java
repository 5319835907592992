package com.gartalin.client.popups;

import com.gartalin.client.config.ConfigManager;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.File;

/**A window that asks the user if they would like to load the last used
 * session, load a different one, or start a new one.
 */
public final class InitialLoadWindow extends AcceptTextWindow {

   /**Constructor, see {@link AcceptTextWindow#AcceptTextWindow(StageCallback) } for details.
    */
   public InitialLoadWindow(StageCallback Callback){
      super(Callback);
      SetAcceptButtonText("Last Used");
      SetThirdButtonText("Load Other");
      SetCancelButtonText("Start New");
      FocusOnAccept(true);
      AddText("Load Last Used Session?");

      // Text added before this call forms the header. The text added after it is the body.
      DoneWithHeader();

      // The last session path is read from the shared config each time this window is created.
      File lastCfg = new File(ConfigManager.GetSharedConfig().LastSessionFileName.GetValue());

      //If we can't find the last used config, we will just disable the "load
      //last" button.
      if(lastCfg.exists() && lastCfg.canRead()){
         AddText("Last used session: " + ConfigManager.GetSharedConfig().LastSessionFileName.GetValue());
         AddText("\n\nDo you want to load the last used session?");
      }
      else{
         AddText("Cannot find last used session: " + lastCfg.toString());
         AddText("\n\nWould you like to open a new session or load a different one?");
         SetAcceptButtonDisabled(true);
      }
   }

   //This window does not block input to other windows
   @Override
   protected boolean ShouldBlockInput(){
      // Not modal, so other windows stay usable while this one is open.
      return false;
   }

}
