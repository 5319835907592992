package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.config.SessionConfigFile;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.printing.PrinterManager;
import com.gartalin.client.window.ImageManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;
import com.gartalin.library.javafx.widgets.FSIImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

/**
 * Implements a {@code BasePopupWindow} displaying an image. Includes options
 * for zooming/rotating, as well as printing and saving the image.
 * @see BasePopupWindow
 */
public class ImageWindow extends BasePopupWindow implements StageCallback {
   
   /**Helper class that holds the position, size and maximized state of an
    * image window.
    */
   public static class LastImageWindowData {
      public int X;
      public int Y;
      public int Width;
      public int Height;
      public boolean Maximized;
   }

   /**The number of this imagewindow, used for window location purposes. No
    * two open ImageWindow instances should have the same imageNumber.
    */
   private final int imageNumber;

   /**Toolbar containing all the interactive components of the image window.
    */
   private ToolBar toolbar;

   /**Main {@code FSIImageView} containing the image being viewed, as well
    * as providing zooming and rotation functionality.
    */
   private FSIImageView imageView;
   
   /**Button allowing the user to save the image.
    */
   private Button saveButton;
   
   /**Button allowing the user to print the image.
    */
   private Button printButton;

   /**Allows the user to close the image window.
    */
   private Button closeButton;

   //Buttons that control the ImageView
   private Button zoomInButton;
   private Button zoomOutButton;
   private Button zoomResetButton;
   private Button rotateCWButton;
   private Button rotateCCWButton;

   /**Label displaying how "zoomed in" the image is being shown, in the form
    * "Zoom: ##%"
    */
   private Label zoomLabel;
   
   /**Label displaying how much rotation (in degrees) has been done to the
    * image. In the form "Rotated: ###"
    */
   private Label rotateLabel;
   
   /**Property that stores the title (shown in the window's toolbar) of the
    * window.
    */
   private final StringProperty titleProperty;
   
   /**Property that points to the image being shown by the window. Binding
    * this property to another Image allows for changing the image shown
    * during runtime.
    */
   private final ObjectProperty<Image> imageProperty;
   
   /**If set to true the ImageWindow looks at saved size and position
    * information from previous program executions when determining its size
    * and location.
    */
   private boolean restoreLocation = true;

   /**Constructor that initializes information vital to the window. However,
    * this constructor does not cause the window to be shown. The {@code Show}
    * call must be called after this constructor completes.
    */
   public ImageWindow(int ImageNumber){
      // With no callback, nothing outside this window is notified when it is shown or hidden.
      this(null, ImageNumber);
   }

   /**Constructor that initializes information vital to the window. However,
    * this constructor does not cause the window to be shown. The {@code Show}
    * call must be called after this constructor completes.
    * @param Callback Callback that is notified when the ImageWindow is
    *                 shown or hidden.
    * @param ImageNumber The number (within the image acquisition routine) of
    *                    this ImageWindow, used to differentiate each instance
    *                    for window locational and sizing purposes.
    */
   public ImageWindow(StageCallback Callback, int ImageNumber){
      super(Callback);
      imageNumber = ImageNumber;
      titleProperty = new SimpleStringProperty();
      imageProperty = new SimpleObjectProperty<>();
   }

   /**Setting this to false will cause the ImageWindow to ignore user defined
    * location/size settings when determining its own size and location.
    * @param Restore New restore state, see the description
    */
   public void SetRestoreLocation(boolean Restore){
      restoreLocation = Restore;
   }

   /**Overridden to cause an ImageWindow to NOT block user interaction with
    * other windows. Since multiple ImageWindow instances can exist at once,
    * and can be viewed by the operator at the same time, they cannot be modal.
    * @return Always returns false
    */
   @Override
   protected boolean ShouldBlockInput(){
      // Several image windows can be open and compared at the same time, so they are never modal.
      return false;
   }

   /**@return The title shown in the window's toolbar
    */
   @Override
   protected String getTitle(){
      return titleProperty.get();
   }

   /**Updates the image shown to the value passed to this method. Note that
    * calling {@link #Show(java.lang.String, javafx.scene.image.Image) } will
    * also set the image shown.
    * @param ImageToShow Image that the viewer will show.
    */
   public void ChangeImage(Image ImageToShow){
      imageProperty.setValue(ImageToShow);
   }

   /**
    * Tests if the image varible of the window is an exact match for the test 
    * image
    * @param testImage Image to be checked against the current image
    * @return Boolean true if the test image and the viewer image match, false
    * otherwise
    */
   public boolean isImageEqual(Image testImage)
   {
      return imageProperty.get().equals(testImage);
   }
   
   /**
    * Tests if the title of the window is an exact match for the test title
    * @param testTitle String title to be checked against the current title
    * @return Boolean true if the title and testTitle match, false otherwise
    */
   public boolean isTitleEqual(String testTitle)
   {
      return titleProperty.get().equals(testTitle);
   }
   
   /**Updates the title bar text. Note that calling
    * {@link #Show(java.lang.String, javafx.scene.image.Image) } will also set
    * the image title. 
    * @param TitleToShow Title that the viewer will show.
    */
   public void ChangeTitle(String TitleToShow){
      titleProperty.setValue(TitleToShow);
   }
   
   /**
    * Wrapper for BasePopupWindow Show() Method that allows setting the title 
    * and image during the Show method
    */
   public void Show(String TitleToShow, Image ImageToShow){
      titleProperty.setValue(TitleToShow);
      imageProperty.setValue(ImageToShow);
      // The title and image are set before Show, so the window is built with them already in
      // place.
      Show();
   }
   
   /**Overridden, this method configures all the graphical elements of the
    * image window.
    * @return The returned value is ignored
    */
   @Override
   protected boolean childOnBuildStage(){

      double lastX = 0.0;
      double lastY = 0.0;
      double lastWidth = 0.0;
      double lastHeight = 0.0;
      // Defaults to the main window's maximized state, but it is applied only when a usable saved
      // position exists.
      boolean lastMaximized = Main.Stage.isMaximized();

      // Only image numbers 0 to 2 have saved slots in the session file, so higher numbers, or a
      // window with restoring turned off, always use the default placement. Any read failure is
      // logged and leaves the defaults.
      if(imageNumber < ImageManager.MAXNUM && restoreLocation){
         try{
            SessionConfigFile sessionFile = ConfigManager.GetSessionConfig();
            if(sessionFile != null){
               // Each slot is checked separately. A missing entry leaves its value at 0.0, which
               // then turns off useLastPosition for every value.
               if(sessionFile.ImageWindowX[imageNumber] != null)
                  lastX = sessionFile.ImageWindowX[imageNumber].GetValue();
               if(sessionFile.ImageWindowY[imageNumber] != null)
                  lastY = sessionFile.ImageWindowY[imageNumber].GetValue();
               if(sessionFile.ImageWindowWidth[imageNumber] != null)
                  lastWidth = sessionFile.ImageWindowWidth[imageNumber].GetValue();
               if(sessionFile.ImageWindowHeight[imageNumber] != null)
                  lastHeight = sessionFile.ImageWindowHeight[imageNumber].GetValue();
               if(sessionFile.ImageWindowMaximized[imageNumber] != null)
                  lastMaximized = sessionFile.ImageWindowMaximized[imageNumber].GetValue();
            }
         }
         catch(Exception e){
            LoggingManager.Display(
               LoggerObject.LOGLEVEL.ERROR,
               e,
               null,
               "Last Image Window Size",
               "Error when retrieving last image window size information."
            );
         }
      }
      
      // Saved values count only if all four are strictly positive. A window saved at x = 0, or at
      // negative coordinates on a monitor left of or above the primary one, falls back to the
      // centered default.
      boolean useLastPosition = lastX > 0.0 && lastY > 0.0 && lastWidth > 0.0 && lastHeight > 0.0;

      BorderPane rootPane = new BorderPane();
      rootPane.setStyle("-fx-background-color: #F0F0F0;");
      Scene scene = new Scene(rootPane);
      stage.setScene(scene);

      //Build the close button and assign its event handlers
      closeButton = new Button("Close");
      // Close reacts to both ESC and Enter, while every other toolbar button reacts to Enter only.
      closeButton.setOnKeyPressed(ESCOrEnterInputHandler);
      closeButton.setOnAction(
         new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent event){
               stage.close();
            }
         }
      );
      closeButton.setFont(BUTTON_FONT);
      closeButton.setPrefSize(getButtonWidth(), getButtonHeight());

      //Build the save button and assign its event handlers
      saveButton = new Button("Save");
      saveButton.setOnKeyPressed(EnterOnlyInputHandler);
      saveButton.setOnAction(saveButtonEvent);
      saveButton.setFont(BUTTON_FONT);
      saveButton.setPrefSize(getButtonWidth(), getButtonHeight());

      //Build the fx print button and assign its event handlers
      printButton = new Button("Print");
      printButton.setOnKeyPressed(EnterOnlyInputHandler);
      printButton.setOnAction(printfxButtonEvent);
      printButton.setFont(BUTTON_FONT);
      printButton.setPrefSize(getButtonWidth(), getButtonHeight());

      //Create the two image rotation buttons and assign their event handlers
      rotateCCWButton = new Button("CCW");
      rotateCCWButton.setOnKeyPressed(EnterOnlyInputHandler);
      rotateCCWButton.setOnAction(rotateCCWEvent);
      rotateCCWButton.setFont(BUTTON_FONT);
      // The rotate and zoom buttons are two thirds of the standard button width.
      rotateCCWButton.setPrefSize(getButtonWidth() / 1.5, getButtonHeight());

      rotateCWButton = new Button("CW");
      rotateCWButton.setOnKeyPressed(EnterOnlyInputHandler);
      rotateCWButton.setOnAction(rotateCWEvent);
      rotateCWButton.setFont(BUTTON_FONT);
      rotateCWButton.setPrefSize(getButtonWidth() / 1.5, getButtonHeight());

      //Create the three zooming buttons and assign corresponding event
      //handlers
      zoomInButton = new Button("In");
      zoomInButton.setOnKeyPressed(EnterOnlyInputHandler);
      zoomInButton.setOnAction(zoomInEvent);
      zoomInButton.setFont(BUTTON_FONT);
      zoomInButton.setPrefSize(getButtonWidth() / 1.5, getButtonHeight());

      zoomOutButton = new Button("Out");
      zoomOutButton.setOnKeyPressed(EnterOnlyInputHandler);
      zoomOutButton.setOnAction(zoomOutEvent);
      zoomOutButton.setFont(BUTTON_FONT);
      zoomOutButton.setPrefSize(getButtonWidth() / 1.5, getButtonHeight());

      zoomResetButton = new Button("Reset");
      zoomResetButton.setOnKeyPressed(EnterOnlyInputHandler);
      zoomResetButton.setOnAction(zoomResetEvent);
      zoomResetButton.setFont(BUTTON_FONT);
      zoomResetButton.setPrefSize(getButtonWidth() / 1.5, getButtonHeight());

      //Prepare some labels that describe the current state of the ImageView
      //during the graphical element setup.
      zoomLabel = new Label("Zoom: 100%");
      zoomLabel.setFont(BUTTON_FONT);
      zoomLabel.setTextAlignment(TextAlignment.CENTER);
      zoomLabel.setPrefSize(getButtonWidth(), getButtonHeight());

      rotateLabel = new Label("Rotated: 0");
      rotateLabel.setFont(BUTTON_FONT);
      rotateLabel.setTextAlignment(TextAlignment.CENTER);
      rotateLabel.setPrefSize(getButtonWidth(), getButtonHeight());
      
      //Assemble all the toolbar buttons into our Toolbar
      toolbar = new ToolBar(
         closeButton,
         new Separator(),
         saveButton,
         printButton,
         new Separator(),
         rotateLabel,
         rotateCCWButton,
         rotateCWButton,
         new Separator(),
         zoomLabel,
         zoomInButton,
         zoomOutButton,
         zoomResetButton
      );

      //Place the craziness of buttons into the window
      rootPane.setTop(toolbar);
      BorderPane.setAlignment(toolbar, Pos.TOP_LEFT);
      BorderPane.setMargin(toolbar, new Insets(0,0,0,0));

      //Create the image viewer
      imageView = new FSIImageView();
      imageView.SetLoggerObject(LoggingManager.GetLowLevelLoggerObject());

      //Bind the viewer to our internal image property, so if it is changed
      //so will the viewer.
      imageView.imageProperty().bind(imageProperty);

      //Assign listeners to the viewer so that the rotation and zoom labels
      //can be updated every time those values are changed
      imageView.rotateProperty().addListener(new ChangeListener<Number>(){
         @Override
         public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // The rotation is shown as a whole number of degrees, with any fraction truncated.
            rotateLabel.setText(String.format("Rotated: %d", newValue.intValue()));
         }
      });
      // Only scaleX is watched, so the label assumes both axes scale together. The value is
      // truncated, for example 1.25 gives "Zoom: 125%" and 0.333 gives "Zoom: 33%".
      imageView.scaleXProperty().addListener(new ChangeListener<Number>(){
         @Override
         public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            zoomLabel.setText(String.format("Zoom: %d%%", (int)(newValue.doubleValue() * 100)));
         }
      });

      //Start at 1:1 scaling
      imageView.setScaleX(1.0);

      //Finalize the viewer's placement in the window
      rootPane.setCenter(imageView);
      // This top margin uses the toolbar height at build time. onWindowShown repositions the
      // viewer again once the window is on screen.
      BorderPane.setMargin(imageView, new Insets(toolbar.getHeight(),0,0,0));
      BorderPane.setAlignment(imageView, Pos.CENTER);
      imageView.toBack();

      //Configure various aspects of the Stage for the image window
      stage.setResizable(true);
      // initStyle and initOwner may only be called before the stage is first shown. JavaFX throws
      // IllegalStateException after that.
      stage.initStyle(StageStyle.UTILITY);
      // Making the main window the owner keeps this popup above it.
      stage.initOwner(Main.Stage.getScene().getWindow());
      // The title is bound, so calling stage.setTitle would throw. Use ChangeTitle instead. The
      // save dialog also takes its default file name from this title.
      stage.titleProperty().bind(titleProperty);

      //Try to set the image window to use 80% of the main client's width and
      //height, while being centered over the client. If we can determine
      //the last position/size settings for the image window, those should
      //be perferred.
      double stageWidth = Main.Stage.getWidth() * 0.8;
      double stageHeight = Main.Stage.getHeight() * 0.8;
      double stageX = Main.Stage.getX() + ((Main.Stage.getWidth() - stageWidth) / 2.0);
      double stageY =  Main.Stage.getY() + ((Main.Stage.getHeight() - stageHeight) / 2.0);

      if(lastX > 0.0 && useLastPosition)
         stageX = lastX;
      if(lastY > 0.0 && useLastPosition)
         stageY = lastY;
      // A saved size must exceed the 150 pixel minimum set below, otherwise the 80% default is
      // kept while the saved X and Y still apply.
      if(lastWidth > 150 && useLastPosition)
         stageWidth = lastWidth;
      if(lastHeight > 150 && useLastPosition)
         stageHeight = lastHeight;

      stage.setX(stageX);
      stage.setY(stageY);
      stage.setWidth(stageWidth);
      stage.setHeight(stageHeight);
      // The maximized state is restored only together with a saved position. Otherwise it is left
      // unchanged.
      if(useLastPosition)
         stage.setMaximized(lastMaximized);
      
      //Enforce a minimum width and height for the image window, so that
      //it is always visible enough for the user to interact with it
      stage.setMinWidth(150);
      stage.setMinHeight(150);

      //Replace BasePopupWindow's on-close request handler with one that
      //does nothing
      stage.setOnCloseRequest(new EventHandler<WindowEvent>(){
         @Override
         public void handle(WindowEvent event) {
         }
      });
      
      //set the initial focus
      closeButton.requestFocus();

      //Add ourselves to the callbacks so the viewer is placed and the size is recorded
      AddCallback(this);
      
      return true;
   }

   /**Overridden to set the focus back to the close button.
    */
   @Override
   protected void onRequestFocus() {
      closeButton.requestFocus();
   }

   /**Overridden to cause the image viewer component to position itself
    * correctly.
    * @param Window The window that was shown; only this ImageWindow is handled
    */
   @Override
   public void onWindowShown(BaseStageWindow Window) {
      // This callback can be called for other windows, so only this window is positioned. The
      // image is fitted to the full window width.
      if(Window == this){
         imageView.setY(toolbar.getHeight());
         imageView.setFitWidth(Window.getWidth());
      }
   }

   /**Once the ImageWindow is about to be hidden, we record its size and
    * position information so that the next time the window is shown it can
    * be placed where the client operator left it.
    * @param Window Should only refer to this ImageWindow
    * @param Response Not used.
    */
   @Override
   public void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response) {
      try{
         // Positions and sizes are stored truncated to integers. Any exception is discarded so
         // that hiding the window is never interrupted.
         if(Window ==  this){
            if(ConfigManager.GetSessionConfig() != null){
               ConfigManager.GetSessionConfig().ImageWindowX[imageNumber].SetValue((int)stage.getX());
               ConfigManager.GetSessionConfig().ImageWindowY[imageNumber].SetValue((int)stage.getY());
               ConfigManager.GetSessionConfig().ImageWindowWidth[imageNumber].SetValue((int)stage.getWidth());
               ConfigManager.GetSessionConfig().ImageWindowHeight[imageNumber].SetValue((int)stage.getHeight());
               ConfigManager.GetSessionConfig().ImageWindowMaximized[imageNumber].SetValue(stage.isMaximized());
               ConfigManager.GetSessionConfig().WriteToFile(false);
            }
         }
      }
      catch(Exception e){

      }
   }

   /**Event that rotates the image 90 degrees CCW when the rotate CCW button
    * is pressed.
    */
   private final EventHandler<ActionEvent> rotateCCWEvent = new EventHandler<ActionEvent>(){
      @Override
      public void handle(ActionEvent event) {
         // Each click rotates the view by a quarter turn. The rotate listener updates the label.
         imageView.Rotate(-90.0);
      }
   };

   /**Event that rotates the image 90 degrees CW when the rotate CW button
    * is pressed.
    */
   private final EventHandler<ActionEvent> rotateCWEvent = new EventHandler<ActionEvent>(){
      @Override
      public void handle(ActionEvent event) {
         imageView.Rotate(90.0);
      }
   };

   /**Event that zooms the image in by one step, when the zoom in button is
    * pressed.
    */
   private final EventHandler<ActionEvent> zoomInEvent = new EventHandler<ActionEvent>(){
      @Override
      public void handle(ActionEvent event) {
         // The step size of 0.25 is shared by zoom in and zoom out, so an In click followed by an
         // Out click uses the same step in opposite directions.
         imageView.Zoom(0.25);
      }
   };

   /**Event that zooms the image out by one step, when the zoom out button
    * is pressed.
    */
   private final EventHandler<ActionEvent> zoomOutEvent = new EventHandler<ActionEvent>(){
      @Override
      public void handle(ActionEvent event) {
         imageView.Zoom(-0.25);
      }
   };

   /**Event that resets the ImageView to 1:1 pixel scaling, when the reset
    * button is pressed.
    */
   private final EventHandler<ActionEvent> zoomResetEvent = new EventHandler<ActionEvent>(){
      @Override
      public void handle(ActionEvent event) {
         imageView.ResetZoom();
      }
   };

   /**Event that sends the image viewer, including all its rotation, zooming,
    * etc, to the printer manager when the print button is pressed.
    */
   private final EventHandler<ActionEvent> printfxButtonEvent = new EventHandler<ActionEvent>(){
      @Override
      public void handle(ActionEvent event) {
         PrinterManager.PrintImage(stage, imageView);
      }
   };

   /**This event allows the image viewer to save its image to a png file.
    */
   private final EventHandler<ActionEvent> saveButtonEvent = new EventHandler<ActionEvent>(){
      @Override
      public void handle(ActionEvent event){
         FileChooser saveDialog = new FileChooser();
         // The title becomes the suggested file name. Only a *.png filter is offered, and the file
         // is always written as PNG whatever extension is typed.
         saveDialog.setInitialFileName(stage.getTitle());
         saveDialog.getExtensionFilters().add(new FileChooser.ExtensionFilter("Image", "*.png"));
         //This path should work on almost every windows system, if not the
         //file chooser will just default to something else
         saveDialog.setInitialDirectory(new File(System.getProperty("user.home")));
         // Returns null when the user cancels, in which case nothing is saved.
         final File saveFile = saveDialog.showSaveDialog(stage);
         if(saveFile != null){
            SafeRunnable saveImage = new SafeRunnable("Save Image"){
               @Override
               protected void runThis(){
                  // An existing file is deleted before writing. The result of the delete call is
                  // not checked.
                  if(saveFile.exists()){
                     saveFile.delete();
                  }
                  try{
                     //Convert to a BufferedImage so that ImageIO can write it
                     BufferedImage swingImage = SwingFXUtils.fromFXImage(imageView.getImage(), null);
                     ImageIO.write(swingImage, "PNG", saveFile);
                  }
                  catch(IOException e){
                     BasicTextWindow btw = new BasicTextWindow(null);
                     btw.SetTitle("Unable to Save Image");
                     btw.SetMessage("The image was unable to be saved. Below is information that may help figure out why.\n" + e.getLocalizedMessage());
                     btw.Show();
                  }
               }
            };

            //We throw the save operation into its own thread to prevent
            //the user interface from hanging while the save operation
            //finishes.
            Thread saveImageThread = new Thread(saveImage);
            saveImageThread.start();
         }
         // Focus returns to the window and its close button whether or not a file was chosen.
         stage.requestFocus();
         closeButton.requestFocus();
      }
   };

}
