/*
 * Shows an HTML string or a URL in a decorated, non-blocking popup. A toolbar offers close, back,
 * forward, reload, stop and opening the page externally, and a bottom bar shows load progress.
 * SetHTML and SetURL both fill the shared htmlData buffer and set htmlDataIsURL, so the last call
 * before childOnBuildStage decides whether the engine loads a location or raw content. The
 * constructor copies the main window's size, and the build sizes and positions the stage to match
 * it. The page's own title, when non-empty, replaces the one from SetTitle or the Web Viewer
 * default.
 */
package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.window.UIScalingManager;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.popup.StageCallback;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;
import javafx.stage.StageStyle;

public class WebViewWindow extends BasePopupWindow {
   // Constant Values
   private final double ORIG_MIN_HEIGHT  = 600f;
   /**
    * Scaled by UIScalingManager.GetCorrectedDouble into the stage's minimum size; the initial size
    * comes from the main window instead.
    */
   private final double ORIG_MIN_WIDTH   = 400f;
   /**
    * Read once in the constructor from the main window, so later resizing of the main window does
    * not change these values.
    */
   private final       double PrefHeight;
   private final       double PrefWidth;
   
   // HTML / URL
   private final StringBuilder htmlData;
   /**
    * False means htmlData holds markup for loadContent; true means it holds a location for load.
    */
   private boolean htmlDataIsURL         = false;
   
   // Title
   private String title;

   
   //-----------------------------------------------------------------------------------------------
   // GUI Objects
   //-----------------------------------------------------------------------------------------------
   private Button closeButton;
   private Button backButton;
   private Button forwardButton;
   private Button stopButton;
   private Button reloadButton;
   private Button externalButton;
   private WebView webView;
   private Label statusLabel;
   private ProgressBar progress;
   
   /**
    * Builds the window with a null callback.
    */
   public WebViewWindow() {
      this(null);
   }
   /**
    * Reads the size of Main.Stage's scene window immediately, so Main.Stage must already have a
    * scene when this constructor runs.
    */
   public WebViewWindow(StageCallback Callback) {
      super(Callback);
      
      // Set our height & Width to that of the main window
      Scene scene = Main.Stage.getScene();
      PrefHeight = scene.getWindow().getHeight();
      PrefWidth  = scene.getWindow().getWidth();
      
      // HTML Data
      htmlData = new StringBuilder();
   }
   
   ///////////////////////////////////////////////////////////////////////////
   // Input to other windows is not blocked
   ///////////////////////////////////////////////////////////////////////////
   protected boolean ShouldBlockInput() { return (false); }

   ///////////////////////////////////////////////////////////////////////////
   // The set title, or the default
   ///////////////////////////////////////////////////////////////////////////
   protected String getTitle() { return (StringUtils.isStringValid(title) ? title : "Web Viewer"); }
   
   //Manually set title
   public void SetTitle(String Title) {
      // Read only in childOnBuildStage and by the title listener; a value
      // StringUtils.isStringValid rejects falls back to Web Viewer.
      title = Title;
   }
   
   //SetHTML
   public void SetHTML(String html) { 
      // setLength(0) clears any earlier HTML or URL, so only this value gets loaded.
      htmlData.setLength(0);
      htmlData.append( html );
      htmlDataIsURL = false;
   }
   
   //SetURL
   public void SetURL(String url) { 
      // Uses the same buffer as SetHTML; whichever of the two is called last wins.
      htmlData.setLength(0);
      htmlData.append( url );
      htmlDataIsURL = true;
   }
   
   //childOnBuildStage
   protected boolean childOnBuildStage() {
      //---------------------------------------------------------------------------------------------
      // Objects
      //---------------------------------------------------------------------------------------------
      double minWidth                         = UIScalingManager.GetCorrectedDouble( ORIG_MIN_WIDTH );
      double minHeight                        = UIScalingManager.GetCorrectedDouble( ORIG_MIN_HEIGHT );
      
      //---------------------------------------------------------------------------------------------
      // Create root pane
      //---------------------------------------------------------------------------------------------
      BorderPane rootPane                     = new BorderPane();
      
      //---------------------------------------------------------------------------------------------
      // Set up actual Controls
      //---------------------------------------------------------------------------------------------
      // Title of our Window
      // Do it here so we're able to update
      if ( StringUtils.isStringValid( title ) ) {
         // Taken from the title field at build time; once a page reports its own title, the
         // listener below replaces it.
         stage.setTitle( title );
      } else {
         stage.setTitle( "Web Viewer" );
      }
      
      // Close Button
      closeButton = new Button("Close");
      closeButton.setPrefSize(getButtonWidth(), getButtonHeight());
      closeButton.setFont(BUTTON_FONT);
      closeButton.setOnKeyPressed( EnterOnlyInputHandler );
      closeButton.setOnAction( new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent event) {
            // Close our stage
            stage.close();
         }
      });
      
      // Back Button
      backButton = new Button("Back");
      backButton.setPrefSize(getButtonWidth(), getButtonHeight());
      backButton.setFont(BUTTON_FONT);
      backButton.setOnKeyPressed( EnterOnlyInputHandler );
      backButton.setOnAction( new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent event) {
            // Try / Catch just in case
            WebHistory history = webView.getEngine().getHistory();
            try {
               // Index 0 is the first history entry, so Back does nothing there; at index 2 it
               // moves to entry 1.
               if (history.currentIndexProperty().get() > 0) {
                  //NOTE: 0 is base!
                  history.go(-1);
               }
            } catch ( Exception e ) { }
         }
      });
      
      // Forward Button
      forwardButton = new Button("Forward");
      forwardButton.setPrefSize(getButtonWidth(), getButtonHeight());
      forwardButton.setFont(BUTTON_FONT);
      forwardButton.setOnKeyPressed( EnterOnlyInputHandler );
      forwardButton.setOnAction( new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent event) {
            // Try / Catch just in case
            WebHistory history = webView.getEngine().getHistory();
            try {
               // Moves forward only when an entry exists past the current one. With 3 entries,
               // index 2 is the last, so the button does nothing.
               if (history.currentIndexProperty().get() < history.getEntries().size() - 1) {
                  history.go(1);
               }
            } catch ( Exception e ) { }
         }
      });
      
      // Stop Button
      stopButton = new Button("Stop");
      stopButton.setPrefSize(getButtonWidth(), getButtonHeight());
      stopButton.setFont(BUTTON_FONT);
      stopButton.setOnKeyPressed( EnterOnlyInputHandler );
      stopButton.setOnAction( new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent event) {
            // Cancels any in-progress load through the engine's load worker.
            webView.getEngine().getLoadWorker().cancel();
         }
      });
      
      // Reload Button
      reloadButton = new Button("Reload");
      reloadButton.setPrefSize(getButtonWidth(), getButtonHeight());
      reloadButton.setFont(BUTTON_FONT);
      reloadButton.setOnKeyPressed( EnterOnlyInputHandler );
      reloadButton.setOnAction( new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent event) {
            webView.getEngine().reload();
         }
      });
      
      // External Button
      externalButton = new Button("External");
      
      // Tooltip
      externalButton.setTooltip(new Tooltip("Open in external / system browser"));
      
      // Button Stuff
      externalButton.setPrefSize(getButtonWidth(), getButtonHeight());
      externalButton.setFont(BUTTON_FONT);
      externalButton.setOnKeyPressed( EnterOnlyInputHandler );
      // Reads the location before firing Close, then passes it to SystemExecutor.ExecuteOSCommand
      // only if StringUtils.isStringValid accepts it.
      externalButton.setOnAction( new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent event) {
            // Get the current url
            String currentURL = webView.getEngine().getLocation();
            
            // Close the current window
            closeButton.fire();
            
            // Send a command to the system to open the external application
            if ( StringUtils.isStringValid(currentURL) ) {
               SystemExecutor.ExecuteOSCommand(currentURL);
            }
         }
      });
      
      // Hide the external button when web pages are opened internally
      if (ConfigManager.GetCustomConfig().WebCommand.GetValue().toLowerCase().equals("internal")) {
         // The comparison ignores case, so Internal or INTERNAL also hides the button; the button
         // still stays in the toolbar, only invisible.
         externalButton.setVisible(false);
      }
      
      // Toolbar
      ToolBar topBar = new ToolBar(closeButton,
                                   new Separator(),
                                   backButton,
                                   forwardButton,
                                   reloadButton,
                                   stopButton);
      
      topBar.getItems().add(externalButton);
      
      // Alter Layout
      rootPane.setTop(topBar);
      
      // Set up our toolbar for the progress bar
      progress             = new ProgressBar();
      // The progress bar and status label are half a button high, matching the bottom bar's
      // preferred height.
      progress.setPrefSize(getButtonWidth(), getButtonHeight() / 2f);
      statusLabel          = new Label();
      statusLabel.setPrefHeight(getButtonHeight() / 2f);
      statusLabel.setFont(BUTTON_FONT);
      ToolBar bottomBar    = new ToolBar(progress,
                                         statusLabel);
      bottomBar.setPrefHeight(getButtonHeight() / 2f);
      rootPane.setBottom(bottomBar);
      
      // create a WebView to view our html / url
      webView = new WebView();
      // The engine is loaded once from htmlData during this build, so calling SetHTML or SetURL
      // afterwards does not change what is shown.
      WebEngine webEngine = webView.getEngine();
      
      // Hook Title Property so we can update in the future
      webEngine.titleProperty().addListener( new ChangeListener<String>() {
         // Whenever the page title changes, a non-empty title becomes the stage title; a null or
         // empty one falls back to the SetTitle value or Web Viewer.
         @Override public void changed(final ObservableValue<? extends String> observable,
                 final String oldValue, final String newValue) {
            // Null Check
            if ( newValue != null && newValue.length() > 0 ) {
               // Update our title
               stage.setTitle(newValue);
            } else {
               // Fall back to the set title or the default
               if ( StringUtils.isStringValid(title) ) {
                  stage.setTitle(title);
               } else {
                  stage.setTitle("Web Viewer");
               }
            }
         }
      });
      
      // Enable Javascript
      webEngine.setJavaScriptEnabled(true);
      
      // Check if we're working with a URL or HTML
      if ( htmlDataIsURL ) {
         // we're loading a URL
         webEngine.load(htmlData.toString());
      } else {
         // We're loading html
         webEngine.loadContent(htmlData.toString());
      }
      
      rootPane.setCenter(webView);
      
      // The binding makes the bar follow the load worker; a JavaFX Worker reports -1 while its
      // progress is indeterminate.
      progress.progressProperty().bind(webEngine.getLoadWorker().progressProperty());
      
      progress.progressProperty().addListener(new ChangeListener<Number>() {
         public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // Any value below 1, including -1, counts as loading: the bar and Loading text are
            // shown and Stop is enabled. At 1 both are hidden and Stop is disabled, while Reload
            // stays enabled in both cases.
            if ( newValue.floatValue() < 1f ) {
               // Loading
               progress.setVisible(true);
               statusLabel.setVisible(true);
               statusLabel.setText("Loading");
               stopButton.setDisable( false );
               reloadButton.setDisable( false );
            } else {
               // Not Loading
               progress.setVisible(false);
               statusLabel.setVisible(false);
               statusLabel.setText("Loaded");
               stopButton.setDisable( true );
               reloadButton.setDisable( false );
            }
         }
      });
      
      //---------------------------------------------------------------------------------------------
      // Display window
      //---------------------------------------------------------------------------------------------
      Scene thisScene = new Scene(rootPane, PrefWidth, PrefHeight);
      // The minimum size is the scaled 400 by 600, while the initial size copies the main window
      // size read in the constructor.
      stage.setMinWidth(minWidth);
      stage.setMinHeight(minHeight);
      stage.setWidth(PrefWidth);
      stage.setHeight(PrefHeight);
      stage.setScene(thisScene);
      stage.initStyle(StageStyle.DECORATED);
      stage.initOwner( Main.Stage.getScene().getWindow() );
      
      // Placed at the main window's top-left corner, and maximized only when the main window is.
      stage.setX( Main.Stage.getX() );
      stage.setY( Main.Stage.getY() );
      
      if ( Main.Stage.isMaximized() ) {
         stage.setMaximized( true );
      }
      
      // Request focus
      stage.requestFocus();
      
      // Success
      return (true);
   }
   
   /**
    * Focuses the stage first and then Close, so keyboard input starts on the Close button.
    */
   protected void onRequestFocus() {
      // Request focus on both the stage and the button
      stage.requestFocus();
      closeButton.requestFocus();
   }
   
   //External use hook for alwaysOnTop.
   public void SetAlwaysOnTop(boolean AlwaysOnTop) {
      // Does nothing while stage is null; otherwise passes the flag to the stage's always-on-top
      // setting.
      if ( stage != null ) {
         stage.setAlwaysOnTop(AlwaysOnTop);
      }
   }
}
