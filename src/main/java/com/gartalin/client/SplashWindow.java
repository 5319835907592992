package com.gartalin.client;

import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.fonts.FontManager;
import com.gartalin.client.popups.BasePopupWindow;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;
import javafx.stage.StageStyle;

/**
 * Undecorated, always-on-top 400×275 window, centered on the primary screen and shown from main()
 * before launch.
 */
final public class SplashWindow extends BasePopupWindow {
    /**
     * The width of the window
     */
    final private static int width = 400;
    /**
     * The height of the window
     */
    final private static int height = 275;
    /**
     * The progress
     */
    final private IntegerProperty progress;

    /**
     * Constructor
     */
    SplashWindow() {
        super(null);
        this.progress = new SimpleIntegerProperty();
        progress.set(0);
    }

    @Override
    protected String getTitle() {
        return "Splash Window";
    }

    /**
     * Set the progress
     */
    void SetProgress(int NewProgress) {

        // Callable from any thread. The value is applied on the JavaFX thread.
        Platform.runLater(new SafeRunnable("Set Splash Progress") {

            @Override
            public void runThis() {

                progress.set(NewProgress);
            }
        });
    }

    @Override
    protected boolean childOnBuildStage() {
        // Build the UI for the splash screen
        GridPane gridPane = new GridPane();
        gridPane.setHgap(0);
        gridPane.setVgap(0);
        gridPane.setPadding(new Insets(10, 10, 10, 10));

        // Load the text font
        Font textFont = FontManager.LoadFont(FontManager.FONT_TYPES.STEELFISH, 24);

        // Create the scene
        Scene scene = new Scene(gridPane);

        // Set the scene
        stage.setScene(scene);

        // Col/Row Constraints
        ColumnConstraints col = new ColumnConstraints();
        col.setPercentWidth(100);
        col.setHalignment(HPos.CENTER);

        RowConstraints row0 = new RowConstraints();
        // Logo in the top 80% of the grid, version label in the bottom 20%.
        row0.setPercentHeight(80);
        row0.setValignment(VPos.TOP);

        RowConstraints row1 = new RowConstraints();
        row1.setPercentHeight(20);
        row1.setValignment(VPos.CENTER);

        gridPane.getColumnConstraints().addAll(col);
        gridPane.getRowConstraints().addAll(row0, row1);

        // Set the border color
        gridPane.setStyle("-fx-background-color: #FFFFFF; -fx-border-color: #9f1f25; -fx-border-width: 3;");

        // Use the Full logo
        Image logoImage = new Image(getClass().getResourceAsStream("/fsi-resources/logo-full.png"));

        // Create a view
        ImageView logoView = new ImageView(logoImage);

        // Configure the logo size
        logoView.setPreserveRatio(true);
        // The logo keeps its ratio and scales until one limit is hit. 380 is the 400 width less 10
        // pixels of padding on each side.
        logoView.setFitHeight(220);
        logoView.setFitWidth(380);

        // Create the version label
        Label text = new Label("Client v" + Version.GetVersionDecimalString() + " - Java");
        text.setFont(textFont);
        text.setTextAlignment(TextAlignment.CENTER);

        // Add the components to the view
        gridPane.add(logoView, 0, 0);
        GridPane.setValignment(logoView, VPos.TOP);
        GridPane.setHalignment(logoView, HPos.CENTER);

        gridPane.add(text, 0, 1);
        GridPane.setValignment(text, VPos.CENTER);
        GridPane.setHalignment(text, HPos.CENTER);
        // Configure the new stage
        // Get the primary screen
        Rectangle2D screenSize = javafx.stage.Screen.getPrimary().getVisualBounds();

        // Configure the sizes etc on the window object
        stage.setX((screenSize.getWidth() / 2) - (width / 2));
        // Centers on the visual bounds, for example (1920 / 2) - (400 / 2) = 760. The halving is
        // integer division, so 275 / 2 = 137.
        stage.setY((screenSize.getHeight() / 2) - (height / 2));
        stage.setWidth(width);
        stage.setHeight(height);
        // JavaFX allows initStyle only before the stage is first shown.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setTitle("FSI Client Loading");
        stage.setAlwaysOnTop(true);
        return true;
    }

    @Override
    protected void onRequestFocus() {
    }

    @Override
    protected boolean ShouldBlockInput() {
        return false;
    }

}
