package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.canvas.CanvasConstants;
import com.gartalin.client.canvas.FontObject;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.fonts.FontManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.processor.Colors;
import com.gartalin.client.window.UIScalingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.popup.StageCallback;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Font;
import javafx.stage.StageStyle;
import javafx.util.Callback;

/**
 * Modal popup that lists a fixed set of fonts found on this system, previews the chosen one on a
 * canvas and, on Accept, writes its name to the shared config's SelectedFont. The static field
 * keeps at most one instance.
 */
public class FontPickerWindow extends BasePopupWindow {

    /********************************** PRIVATE STATIC VARIABLES **********************************/

    // Window reference
    private static FontPickerWindow window = null;


    /************************************ PUBLIC STATIC METHODS ***********************************/

    /**
     * Shows the Font Picker Window
     * @param Callback Callback for when the stage completes or closes due to a parent window
     * @param Font Font to start with
     */
    public static void Show(StageCallback Callback, FontObject Font) {

        // Show the font picker window
        if (window != null && window.isShowing()) {

            // Request focus for the window
            window.RequestFocus();

        } else {

            // Otherwise, create the window
            window = new FontPickerWindow(Callback, Font);
            // A new window is built only when none is showing. While one is showing, the Callback
            // and Font of a later call are ignored and only focus moves to the open window.
            window.Show();

        }
    }


    /*************************************** PRIVATE CLASSES **************************************/

    private class FontCell extends ListCell<String> {

        /**
         * Each list entry is drawn in its own font at preview size, so the list itself previews
         * every family.
         */
        @Override
        protected void updateItem(String value, boolean empty) {

            // super.updateItem must run first so the cell's item and empty state are current
            // before text and font are set.
            super.updateItem(value, empty);

            // If this isn't an empty item then set the text and font
            if (!empty) {

                // A failure on one entry is logged and leaves that cell as it was; the other
                // entries still render.
                try {

                    // Set the text
                    setText(value);

                    // Set the preview font
                    Font font = Font.font(value, CanvasConstants.FontWeight(), fontSize);
                    setFont(font);

                } catch (Exception e) {

                    LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, e,
                            null, "Failed Setting Font", "Cannot set dropdown menu item to font " + value);

                }
            }
        }
    }

    // Call back factory to create cells for the list
    private class FontCellFactory implements Callback<ListView<String>, ListCell<String>> {

        @Override
        public ListCell<String> call(ListView<String> stringListView) {
            return new FontCell();
        }
    }


    /************************************* PRIVATE CONSTANTS **************************************/

    private final double fontSize = 18.0f;
    /**
     * Base sizes before UI scaling; at a scale of 1.0 the window is 400 wide and 350 high.
     */
    private final double ORIG_HEIGHT = 350.0f;
    private final double ORIG_WIDTH = 400.0f;


    /********************************** PRIVATE INSTANCE VARIABLES ********************************/

    // Fixed size buttons
    private Button CancelButton;

    // Variables for for the currently selected values
    private String currentFont;
    /**
     * Used only for the first preview; the combo box starts from the family name held in
     * currentFont.
     */
    private final FontObject originalFont;


    /*************************************** CONSTRUCTOR **************************************/

    /**
     * Constructor
     * @param Callback Callback required for all popup windows
     * @param fontObject Font to start with
     */
    private FontPickerWindow(StageCallback Callback, FontObject fontObject) {

        // Call the base window constructor
        super(Callback);

        // Set the current value from the passed in Font object.  Font object is only used for default values
        currentFont = fontObject.GetJavaFont().getFamily();
        // fontObject and its Java font are dereferenced above, so neither may be null.
        originalFont = fontObject;

    }


    /******************************** PROTECTED INSTANCE METHODS ******************************/

    /**
     * Returns the title of this window
     */
    @Override
    protected String getTitle() {
        return "Please Select a Font";
    }

    /**
     * Returns true if this window should block all other inputs while open
     */
    @Override
    protected boolean ShouldBlockInput() {
        return true;
    }

    /**
     * This method is called to build the stage.
     * @return true if we should wait for a response, false if this dialog is not a popup and should return immediately.
     */
    @Override
    protected boolean childOnBuildStage() {

        // Scale the height and width by the scaling factor
        double width = UIScalingManager.GetCorrectedDouble(ORIG_WIDTH);
        double height = UIScalingManager.GetCorrectedDouble(ORIG_HEIGHT);

        // Create an example canvas to show the fonts
        final Canvas example = new Canvas(width * .90, height * .50); //example text

        // Grab the original font setting for this example
        Font font = originalFont.GetJavaFont();
        // The canvas is 90% of the width and 50% of the height, e.g. 360 by 175 at scale 1.0,
        // centered in the 60% middle row. The first preview uses the original font's family,
        // as the combo box does.
        UpdateText(example, font.getFamily());

        // Define the main grid as a two column grid with padding on all sides
        GridPane gridPane = new GridPane();
        gridPane.setHgap(0);
        gridPane.setVgap(0);
        gridPane.setPadding(new Insets(10, 10, 10, 10));

        // Build up the row/column properties
        ColumnConstraints column0 = new ColumnConstraints();
        ColumnConstraints column1 = new ColumnConstraints();
        // Two equal columns so Accept and Cancel each get half the width; the combo box and canvas
        // span both.
        column0.setPercentWidth(50);
        column1.setPercentWidth(50);
        column0.setFillWidth(true);

        // Generate 3 rows (combo box, example canvas, line of two buttons)
        RowConstraints row0 = new RowConstraints();
        RowConstraints row1 = new RowConstraints();
        RowConstraints row2 = new RowConstraints();

        // Specify row heights
        row0.setPercentHeight(20);
        // Row heights of 20, 60 and 20 percent add up to the whole pane.
        row1.setPercentHeight(60);
        row2.setPercentHeight(20);

        // Set the properties and add the column and row constraints to the main pane
        gridPane.getColumnConstraints().addAll(column0, column1);
        gridPane.getRowConstraints().addAll(row0, row1, row2);

        // Define the list of names for the fonts for the combo box
        final ComboBox<String> fontComboBox = new ComboBox<String>();
        ObservableList<String> items = fontComboBox.getItems();
        // A name is offered only if it is in this installed list and isValidFont accepts it.
        // Font.font falls back to another font when the family is unknown, so the resolved name
        // must contain the requested one; a substring test allows for style words in the full
        // name.
        List<String> fontNames = Font.getFontNames();


        //Add our main fixed width font fonts only if they are available as not all systems have them
        try {

            /************************** Fixed Width Fonts *******************************/
            //Cousine
            if (!items.contains("Cousine") && fontNames.contains("Cousine") && isValidFont("Cousine")) {
                // One try covers every addition: an exception stops the remaining ones, keeps the
                // fonts already added, and is only logged.
                items.add("Cousine");
            }

            //Monospace
            if (!items.contains("Monospace") && fontNames.contains("Monospace") && isValidFont("Monospace")) {
                items.add("Monospace");
            }

            // Fonts loaded by FontManager come after Cousine and Monospace and before SimHei; the
            // items.contains checks keep any name from appearing twice.
            for (String loadedFont : FontManager.GetValidFontsLoaded()) {
                if (!items.contains(loadedFont) && fontNames.contains(loadedFont) && isValidFont(loadedFont)) {
                    items.add(loadedFont);
                }
            }

            //SimHei
            if (!items.contains("SimHei") && fontNames.contains("SimHei") && isValidFont("SimHei")) {
                items.add("SimHei");
            }


            /*************************** Special Font Use Constants **************************/
            //System Bold
            if (!items.contains("System Bold") && fontNames.contains("System Bold") && isValidFont("System Bold")) {
                items.add("System Bold");
            }
        } catch (Exception e) {

                LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, e, null,
                        "Error Adding Fonts", "Failed adding/finding fixed width fonts");
        }



        // Now define how the combo box will generate and manage prompt cells
        fontComboBox.setCellFactory(new FontCellFactory());

        // Define how the combo box will handle event
        fontComboBox.setEditable(false);

        // Fires when the selection changes; the preview is redrawn with the chosen name.
        fontComboBox.setOnAction(new EventHandler<ActionEvent>() {

                                     @Override
                                     public void handle(ActionEvent event) {

                                         // Redraw the example text with the selected font
                                         UpdateText(example, fontComboBox.getValue());
                                     }
                                 }
        );


        // Pressing the box moves keyboard focus to it.
        fontComboBox.setOnMousePressed(new EventHandler<MouseEvent>(){

                                           @Override
                                           public void handle(MouseEvent event) {
                                               fontComboBox.requestFocus();
                                           }
                                       });

        //Reset the preferred width of the combo box
        fontComboBox.setPrefWidth(width * 1.00);

        // Set the default value of the combo box to the current font
        fontComboBox.setValue(currentFont);


        //For the first button we will display, the accept button
        Button AcceptButton = new Button("Accept");

        // Only Accept writes to the config. The response is set before the stage closes so the
        // window ends as POSITIVE. The stored value is whatever the combo box holds, which may be
        // the starting family even if it is not among the listed entries.
        AcceptButton.setOnAction(
                new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {

                        // Store the font name from the combo box in the config
                        ConfigManager.GetSharedConfig().SelectedFont.SetValueFromString(fontComboBox.getValue());
                        response = StageCallback.STAGE_RESPONSE.POSITIVE;
                        stage.close();

                    }

                });

        ///Set focus traversal
        AcceptButton.setFocusTraversable(true);

        // Size
        AcceptButton.setPrefSize(getButtonWidth(), getButtonHeight());

        // Style
        AcceptButton.setFont(BUTTON_FONT);

        //Set any other key handling for the enter key so this object never loses focus
        AcceptButton.setOnKeyPressed(EnterOnlyInputHandler);


        //For the second button, the cancel button
        CancelButton = new Button("Cancel");

        //Set the key press handler to enter only
        CancelButton.setOnKeyPressed(EnterOnlyInputHandler);

        // Hook up the action for the button
        CancelButton.setOnAction(

                new EventHandler<ActionEvent>() {

                    // Cancel leaves response and the config untouched, so SelectedFont keeps its
                    // old value.
                    @Override
                    public void handle(ActionEvent event) {
                        stage.close();
                    }

                });

        ///Set focus traversal
        CancelButton.setFocusTraversable(true);

        // Size/Style
        CancelButton.setPrefSize(getButtonWidth(), getButtonHeight());
        CancelButton.setFont(BUTTON_FONT);

        // Now set the various items on the stage
        gridPane.add(fontComboBox, 0, 0, 2, 1);
        GridPane.setValignment(fontComboBox, VPos.CENTER);
        GridPane.setHalignment(fontComboBox, HPos.CENTER);

        gridPane.add(example, 0, 1, 2, 1);
        GridPane.setValignment(example, VPos.CENTER);
        GridPane.setHalignment(example, HPos.CENTER);

        gridPane.add(AcceptButton, 0, 2);
        GridPane.setValignment(AcceptButton, VPos.CENTER);
        GridPane.setHalignment(AcceptButton, HPos.CENTER);

        gridPane.add(CancelButton, 1, 2);
        GridPane.setValignment(CancelButton, VPos.CENTER);
        GridPane.setHalignment(CancelButton, HPos.CENTER);

        // Create a new scene and set up the stage
        Scene thisScene = new Scene(gridPane, width, height);
        stage.setWidth(width);
        stage.setHeight(height);
        stage.setTitle("Please Select a Font");
        stage.setScene(thisScene);
        stage.setResizable(false);
        // initStyle and initOwner must be called before the stage is first shown; JavaFX throws
        // IllegalStateException otherwise.
        stage.initStyle(StageStyle.UTILITY);
        stage.initOwner(Main.Stage.getScene().getWindow());

        // Centers over the main stage: at x = 100 with width 1000 and a 400-wide scene, x = 100 +
        // (1000 - 400) / 2 = 400.
        stage.setX(Main.Stage.getX()+ ((Main.Stage.getWidth() - stage.getScene().getWidth()) / 2));
        stage.setY(Main.Stage.getY()+ ((Main.Stage.getHeight() - stage.getScene().getHeight()) / 2));
        stage.setAlwaysOnTop(true);

        // Wait for a response
        return true;

    }

    /**
     * Called by RequestFocusPrivate to give focus to a turn, typically, this can just be the stage.
     */
    @Override
    protected void onRequestFocus() {

        // Request the focus for the cancel button.  Enter will press this button
        CancelButton.requestFocus();

    }

    /**
     * This method will update the text on the example canvas
     * @param Example The example canvas label
     * @param FontName The font name
     */
    private void UpdateText(Canvas Example, String FontName) {



        // Clear the page and the example text
        GraphicsContext gc = Example.getGraphicsContext2D();

        // Clear the rectangle and set the original settings as the default
        gc.clearRect(0, 0, Example.getWidth(), Example.getHeight());
        // The old sample is cleared and the whole canvas refilled with the background colour
        // before the new text is drawn.
        gc.setFill(Colors.DefaultBackgroundColor());
        gc.fillRect(0, 0, Example.getWidth(), Example.getHeight());

        // Grab the current font value
        Font font = Font.font(FontName, CanvasConstants.FontWeight(), fontSize);

        // Draw the sample text in the selected font
        gc.setFill(Colors.DefaultForegroundColor());
        gc.setFont(font);
        // The baseline sits at x = 5 and half the canvas height, e.g. y = 87.5 on a 175-high
        // canvas; text wider than the canvas is cut off at its edge.
        gc.fillText("This is Some Sample Text", 5, Example.getHeight() - (Example.getHeight()/2));

    }

    /**
     * This method will check if a passed in font is valid
     */
    private boolean isValidFont(String FontName) {

        // Grab the current font value
        Font font = Font.font(FontName, CanvasConstants.FontWeight(), fontSize);

        // The font is valid if the resolved font name contains the requested name
        return font.getName().contains(FontName);

    }


}
