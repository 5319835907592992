/*
 * Sets up a full-window, black, undecorated popup for video and validates a video source. Play
 * rejects an invalid name. For any name that does not start with http in any case, it also
 * requires an existing, readable local file, then stores the name in videoFileName. Every failure
 * is caught and sent to LoggingManager.Display instead of reaching the caller. childOnBuildStage
 * sizes the stage to the main window and registers ESCToCloseHandler, which stops mediaPlayer when
 * it is set and closes the stage.
 */
package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.File;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class VideoPlayerWindow extends BasePopupWindow {
   
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Private Properties
   ///////////////////////////////////////////////////////////////////////////////////////////////
   private final StringProperty videoFileName;
   private Duration duration;
   private Media media;
   private MediaView mediaView;
   private MediaPlayer mediaPlayer;
   
   
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Static Methods
   ///////////////////////////////////////////////////////////////////////////////////////////////
   public static void PlayVideo ( String URL ) {
   }
   
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Constructors
   ///////////////////////////////////////////////////////////////////////////////////////////////
   private VideoPlayerWindow(StageCallback callback) {
      // Passes the callback to BasePopupWindow; the constructor is private, so instances can only
      // be made inside this class.
      super(callback);
      
      //properties
      videoFileName = new SimpleStringProperty();
   }
   
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Public Methods
   ///////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Validates and stores the video file name.
    * @param FileName - The video file.  Can be local or a URL
    */
   public void Play ( String FileName ) {
      // Any exception below is caught and logged, including the IllegalArgumentExceptions thrown
      // for bad input, so Play returns normally in every case.
      try {
         //---------------------------------------------------------------------------------------
         // verify the parameter
         //---------------------------------------------------------------------------------------
         if ( !StringUtils.isStringValid(FileName) ) {
            // StringUtils.isStringValid decides what counts as a usable name; a rejection skips
            // all the later checks.
            throw new IllegalArgumentException("Video file name is invalid");
         }
         
         //---------------------------------------------------------------------------------------
         // check if the video is local & exists
         //---------------------------------------------------------------------------------------
         if ( !FileName.toLowerCase().startsWith("http") ) {
            // Only names that do not start with http, compared in lower case, are treated as local
            // paths. A name beginning HTTP or https skips the file checks entirely.
            File videoFile = new File(FileName);
            if ( !videoFile.exists() ) {
               throw new IllegalArgumentException("Video " + FileName + " does not exist");
            }
            
            // Existence is checked first, so a missing file reports "does not exist" rather than
            // "cannot be read".
            if ( !videoFile.canRead() ) {
               throw new IllegalArgumentException("Video " + FileName + " cannot be read");
            }
         }
         
         // save the video file name 
         videoFileName.setValue(FileName);
         
         if (mediaView != null) {
         
         }
      } catch ( Exception exception ) {
         // log error
         LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR,
              exception, null, "Video Playback Error",  "An error happend when trying to play a video");
      }
   }
   
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // BasePopupWindow
   ///////////////////////////////////////////////////////////////////////////////////////////////
   @Override protected String getTitle()            { return ("Video Player"); }
   @Override protected boolean ShouldBlockInput()   { return (true); }
   /**
    * Builds a black BorderPane scene, then makes the stage undecorated, owned by the main window,
    * placed and sized to match it, maximized and fixed in size.
    */
   @Override protected boolean childOnBuildStage()  {
      //---------------------------------------------------------------------------------------
      // create the root control
      //---------------------------------------------------------------------------------------
      BorderPane rootPane = new BorderPane();

      //---------------------------------------------------------------------------------------
      // configure the scene
      //---------------------------------------------------------------------------------------
      Scene scene = new Scene(rootPane);
      // The same handler is also added on the stage below. It consumes ESC, so a press handled
      // here on the scene does not bubble on to the stage's copy.
      scene.setOnKeyPressed(ESCToCloseHandler);
      rootPane.setStyle("-fx-background-color: #000000;");

      //---------------------------------------------------------------------------------------
      // set the window dimension (full screen)
      //---------------------------------------------------------------------------------------
      stage.setScene(scene);
      // JavaFX requires initStyle and initOwner to be called before the stage is first shown and
      // throws otherwise, so they must stay in this build step.
      stage.initStyle(StageStyle.UNDECORATED);
      stage.initOwner(Main.Stage.getScene().getWindow());
      // Copies the main window's position and size, then also asks for the stage to be maximized.
      stage.setX(Main.Stage.getX());
      stage.setY(Main.Stage.getY());
      stage.setWidth(Main.Stage.getWidth());
      stage.setHeight(Main.Stage.getHeight());
      stage.setMaximized(true);
      stage.setResizable(false);

      //---------------------------------------------------------------------------------------
      // set the event handlers
      //---------------------------------------------------------------------------------------
      stage.addEventHandler(KeyEvent.KEY_PRESSED, ESCToCloseHandler); // cancel on ESC press

      return (true);
   }
   /**
    * Nothing to focus, because the scene holds no controls.
    */
   @Override protected void onRequestFocus() { }
   
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Handlers & Event Handlers
   ///////////////////////////////////////////////////////////////////////////////////////////////
   private final EventHandler<KeyEvent> ESCToCloseHandler  = new EventHandler<KeyEvent>() {
      // Acts only on ESC: it stops mediaPlayer if set, closes the stage if it exists, then
      // consumes the event. Other keys pass through untouched. Any exception is dropped, and
      // because consume comes last, a failure before it leaves the event unconsumed.
      @Override public void handle(KeyEvent event) {
         try {
            if ( event.getCode().equals( KeyCode.ESCAPE ) ) {
               // stop the media player if it is playing
               if (mediaPlayer != null) { mediaPlayer.stop(); }
               
               // close the window
               if (stage != null) { stage.close(); }

               // consume the event
               event.consume();
            }
         } catch ( Exception e ) {
            //ignored
         }
      }
   };
   
   private final EventHandler<KeyEvent> pausePlayHandler  = new EventHandler<KeyEvent>() {
      @Override public void handle(KeyEvent event) {
         try {
            if ( event.getCode().equals( KeyCode.SPACE ) ) {
               // consume the event
               event.consume();
            }
         } catch ( Exception e ) {
            //ignored
         }
      }
   };
}
