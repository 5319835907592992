package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;
import com.gartalin.library.javafx.widgets.FSIImageView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.StageStyle;

/**
 * <code>FullImageWindow</code> is a class that displays an image full-screen until the F1 key is pressed.
 *
 */
public class FullImageWindow extends BasePopupWindow {

    /*****************************
     * INSTANCE VARIABLES
     **************************/

    //the image property to be shown fullscreen
    private final ObjectProperty<Image> imageProperty;
    /**
     * Assigned in childOnBuildStage; onRequestFocus dereferences it, so it is null until the stage
     * is built.
     */
    private FSIImageView imageView;

    /*****************************
     * CONSTRUCTORS
     **************************/
    public FullImageWindow(StageCallback Callback) {

        super(Callback);
        // Created here, not at build time, so ChangeImage and Show(Image) work before the stage
        // exists; the view binds to it later and follows each change.
        this.imageProperty = new SimpleObjectProperty<Image>();

    }


    /*****************************
     * INSTANCE METHODS
     **************************/

    /* Change Image */
    public void ChangeImage(Image ImageToShow) {
        this.imageProperty.setValue(ImageToShow);
    }

    /*Checks if image is equal */
    public boolean isImageEqual(Image testImage) {

        // Calls equals on the held image, so an image must have been set first.
        return this.imageProperty.get().equals(testImage);
    }

    /**
     * Displays the full image and calls Show() from BasePopupWindow
     *
     * @param ImageToShow The image to show
     */
    public void Show(Image ImageToShow) {

        // Set the image to show
        imageProperty.setValue(ImageToShow);

        // Show the window
        Show();
    }

    /**
     * Returns the title of this window, which is never shown as the stage is undecorated
     */
    @Override
    protected String getTitle() {

        return "Full Image";

    }

    /**
     * Returns if the window should block mouse and so forth
     */
    @Override
    protected boolean ShouldBlockInput() {

        return true;

    }

    /**
     * Called by BasePopupWindow to implement the behavior for this class
     */
    @Override
    protected boolean childOnBuildStage() {

        // The root pane for the scene
        BorderPane rootPane = new BorderPane();
        rootPane.setStyle("-fx-background-color: #000000;");

        // And now the scene
        Scene scene = new Scene(rootPane);

        // Set the handler for the escape and enter keys
        scene.setOnKeyPressed(ESCOrEnterToCloseHandler);

        // And set the scene for the window
        stage.setScene(scene);

        //Set up the image view
        imageView = new FSIImageView();

        //Set Logging Info
        this.imageView.SetLoggerObject(LoggingManager.GetLowLevelLoggerObject());

        //Set as not moveable or zoomable, as the user doesn't need it
        this.imageView.SetMoveable(false);
        this.imageView.SetZoomable(false);

        //Resize the image with the root pane
        this.imageView.fitWidthProperty().bind(rootPane.widthProperty());
        // The fit size follows the root pane, so the image rescales as the stage grows to full
        // screen.
        this.imageView.fitHeightProperty().bind(rootPane.heightProperty());

        //Bind the scaleable image's property to the object
        this.imageView.imageProperty().bind(imageProperty);

        // Add the scaleable image pane to the window
        rootPane.setCenter(imageView);
        BorderPane.setMargin(imageView, new Insets(0, 0, 0, 0)); // no margins
        BorderPane.setAlignment(imageView, Pos.CENTER);

        // Bring the scaleable image view to front
        this.imageView.toFront();

        // Show the stage as undecorated so no title bar is shown
        stage.initStyle(StageStyle.UNDECORATED);
        // initStyle and initOwner must come before the stage is first shown.
        stage.initOwner(Main.Stage.getScene().getWindow());

        //Set the coordinates and dimensions to match those of the parent
        stage.setX(Main.Stage.getX());
        // Bounds match the main stage first, so the window covers it before maximize and full
        // screen take effect.
        stage.setY(Main.Stage.getY());
        stage.setWidth(Main.Stage.getWidth());
        stage.setHeight(Main.Stage.getHeight());

        // Now set other properties which will not allow the user to do anything with the window
        stage.setMaximized(true);
        stage.setResizable(false);
        stage.setAlwaysOnTop(true);

        //True fullscreen so there is no border ever
        stage.setFullScreen(true);

        //Add the close image filter to the stage
        stage.addEventFilter(KeyEvent.KEY_PRESSED, closeImageHandler);

        System.out.println("New FullImageWindow");
        // Wait for a response
        return true;

    }

    /**
     * Called by RequestFocusPrivate to give focus to a turn, typically, this can just be the stage.
     */
    @Override
    protected void onRequestFocus() {

        // Request the focus for the image view so it receives events
        imageView.requestFocus();

    }

    /*Doesn't do anything */
    public void onWindowShown(BaseStageWindow Window) {

    }

    /*****************************
     * INSTANCE METHOD PROPERTIES
     **************************/

    //Handler to close the window on F1
    private final EventHandler<KeyEvent> closeImageHandler = new EventHandler<KeyEvent>() {

        // Added as a filter on the stage, so F1 is seen in the capturing phase before the focused
        // image view; consuming it keeps it from reaching other handlers. Escape and Enter are
        // handled separately by the scene's handler.
        @Override
        public void handle(KeyEvent event) {

            // F1 key closes the window
            if (event.getCode() == KeyCode.F1) {

                //Close the window, because the full screen effect has officially ended
                Close();

                //Consume this event so nothing else occurs
                event.consume();

            }

        }

    };

}
