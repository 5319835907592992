package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.fileio.UploadFileObject;
import com.gartalin.client.fileio.UploadFileTask;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.StatusManager;
import com.gartalin.client.window.UIScalingManager;
import com.gartalin.library.java.datetime.DateTimeObject;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Font;
import javafx.stage.StageStyle;

/**
 * Modal, undecorated help popup with buttons to open two help pages, upload the local log file,
 * and close.
 */
public final class HelpWindow extends BasePopupWindow {

    /********************************** PRIVATE STATIC VARIABLES **********************************/

    // Help Window
    private static HelpWindow helpWindow = null;


    /************************************ PUBLIC STATIC METHODS ***********************************/

    /**
     * Shows the Help Window
     * @param Callback Callback for the window
     */
    public static void Show(StageCallback Callback) {

        // Shows the help window
        if (helpWindow != null && helpWindow.ContainsCallback(Callback)) {

            // Show the existing window
            helpWindow.Show();

        } else {

            // Close the existing window if there is one
            if (helpWindow != null) {
                // At most one help window exists. A call with the same callback reuses it and
                // calls Show again; any other callback closes the old window before a new one
                // replaces it.
                helpWindow.Close();
            }

            // Now create the window
            helpWindow = new HelpWindow(Callback);
            helpWindow.Show();

        }

    }


    /************************************* PRIVATE CONSTANTS **************************************/

    // Constants
    private final double ORIG_HEIGHT = 300.0f;
    private final double ORIG_WIDTH = 300.0f;
    private final String title = "FSI Client Help";


    /********************************** PRIVATE INSTANCE VARIABLES ********************************/

    // Buttons
    private Button closeButton;


    /************************************ PRIVATE TEMP VARIABLES **********************************/

    // Focus
    private Node focusOnMe;


    /*************************************** CONSTRUCTOR **************************************/

    /**
     * Constructor
     * @param Callback Callback required for all popup windows
     */
    private HelpWindow(StageCallback Callback) {

        // Call the base window constructor
        super(Callback);

    }


    /******************************** PROTECTED INSTANCE METHODS ******************************/

    /**
     * Returns the title of this window
     */
    @Override
    protected String getTitle() {
        return title;
    }

    /**
     * Returns true if this window should block all other inputs while open
     */
    @Override
    protected boolean ShouldBlockInput() {
        return true;
    }

    /**
     * This method is called by BasePopupWindow to build the stage.
     */
    @Override
    protected boolean childOnBuildStage() {

        // Scale the height and width by the scaling factor
        double width = UIScalingManager.GetCorrectedDouble(ORIG_WIDTH);
        double height = UIScalingManager.GetCorrectedDouble(ORIG_HEIGHT);

        //Create a larger font size to make things more readable!
        Font mainFont = Font.font(Font.getDefault().getName(), Font.getDefault().getSize() + 2.0f);

        // Define the main grid as a single column grid with padding on all sides
        GridPane gridPane = new GridPane();
        gridPane.setHgap(0);
        gridPane.setVgap(0);
        gridPane.setPadding(new Insets(10, 10, 10, 10));

        // Build up the row/column properties
        ColumnConstraints column0 = new ColumnConstraints();
        column0.setPercentWidth(100);

        // Define the row
        RowConstraints row1 = new RowConstraints();

        row1.setPercentHeight(25);

        // Set the properties and add the column and row constraints to the main pane
        gridPane.getColumnConstraints().addAll(column0);
        // The same 25% constraint is added four times, giving one row per button.
        gridPane.getRowConstraints().addAll(row1, row1, row1, row1);


        //For the first button we will display
        final Button scrConnButton = new Button("ScreenConnect");
        // Link buttons are twice the standard button width.
        scrConnButton.setPrefSize(getButtonWidth() * 2, getButtonHeight());
        scrConnButton.setFont(mainFont);
        scrConnButton.setOnAction(
                new EventHandler<ActionEvent>()
                {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        // closeButton.fire() runs the close handler first, so the window is gone
                        // before the browser opens. closeButton is assigned later in this method,
                        // before any button can be pressed. If opening fails, the message gives
                        // the address to type in by hand.
                        try {
                            //Close the help dialog before we display the help location, so
                            //it will under nearly no circumstance be in the way
                            closeButton.fire();
                            SystemExecutor.ExecuteOSCommand("http://help.vendor.example/screenconnect/");
                        } catch (Exception e) {
                            LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, e, null, "Can't Display Help", "Cannot display screenconnect website"
                                    + "\nPlease go to http://help.vendor.example/screenconnect/ in your browser.");
                        }
                    }
                });


        //For the second button
        final Button helpButton = new Button("Help Website");
        helpButton.setPrefSize(getButtonWidth() * 2, getButtonHeight());
        helpButton.setFont(mainFont);
        helpButton.setOnAction(
                new EventHandler<ActionEvent>()
                {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        try {
                            //Close the help dialog before we display the help location, so
                            //it will under nearly no circumstance be in the way
                            closeButton.fire();

                            SystemExecutor.ExecuteOSCommand("http://help.vendor.example/");
                        } catch (Exception e) {
                            LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, e, null, "Can't Display Help", "Cannot display help website"
                                    + "\nPlease go to http://help.vendor.example/ in your browser.");
                        }
                    }
                });

        //For the third button
        final Button sendLogButton = new Button("Send Log File");
        sendLogButton.setPrefSize(getButtonWidth() * 2, getButtonHeight());
        sendLogButton.setFont(mainFont);
        sendLogButton.setOnAction(
                new EventHandler<ActionEvent>()
                {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        // Builds a remote name such as fsiclientlogs/fulllog.c-COM1.t-T7.<date
                        // digits>.<time digits>.log.
                        try {
                            //Set up the name of the local and remote file to upload
                            StringBuilder remFileName = new StringBuilder();

                            //Create the folder for the logs
                            remFileName.append("fsiclientlogs/fulllog.");

                            //Include the COM port this client is using
                            if(StringUtils.isStringValid(ConnectionManager.GetTTY())){
                                // The c- and t- segments are added only for valid strings, so a
                                // missing port or terminal leaves no empty segment.
                                remFileName.append("c-" + ConnectionManager.GetTTY() + ".");
                            }

                            //Include the Terminal ID
                            if(StringUtils.isStringValid(StatusManager.getTerminalName())){
                                remFileName.append("t-" + StatusManager.getTerminalName() + ".");
                            }

                            //Include the unique DateTime string
                            DateTimeObject now = new DateTimeObject();
                            // Date and time values are appended as the getters return them, with
                            // one dot between the two groups.
                            remFileName.append(now.getMonth());
                            remFileName.append(now.getDay());
                            remFileName.append(now.getCentury() + now.getYear());
                            remFileName.append(".");
                            remFileName.append(now.getTime());
                            remFileName.append(now.getSecond());

                            //Include the rest of the remote file
                            remFileName.append(".log");

                            //Generate the local File name
                            File localFile = new File("fsiclient.log");

                            //Create the upload file object that will be used for actual upload
                            //Make sure the log file exists locally before doing this
                            if(localFile.exists() && localFile.canRead()) {

                                // fsiclient.log is resolved against the working directory; the
                                // upload runs only when it exists and is readable, otherwise the
                                // user is told there is nothing to send.
                                UploadFileObject log = new UploadFileObject(localFile, remFileName.toString());

                                //Create the task to upload the file
                                UploadFileTask uploadTask = UploadFileTask.CreateFSISFTPTask();

                                // Start the upload task
                                uploadTask.Start(log, false);
                            } else {
                                cannotSend("No log file to send", null);
                            }
                        } catch (Exception e) {
                            LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, e, null, "Can't Display Help", "Cannot display help website");
                        }
                    }

                    // Without an exception, the overload taking no throwable is used so only the
                    // reason is shown.
                    private void cannotSend(String reason, Exception problem) {
                        if(problem != null){
                            LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, problem, null, "Cannot Send FSI Client Log", reason);
                        } else {
                            LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, "Cannot Send FSI Client Log", reason, null);
                        }
                    }
                });


        //Lastly, make a closeButton to close this window
        closeButton = new Button("Close");
        closeButton.setPrefSize(getButtonWidth(), getButtonHeight());
        closeButton.setFont(BUTTON_FONT);
        // Replaces the width set by setPrefSize with a third of the window width, e.g. 100 at 300.
        closeButton.setPrefWidth(width / 3.0);

        //Handle the esc or enter key
        closeButton.setOnKeyPressed(ESCOrEnterInputHandler);

        closeButton.setOnAction(
                new EventHandler<ActionEvent>()
                {
                    @Override
                    public void handle(ActionEvent event)
                    {

                        // Closing is skipped when the stage is no longer showing, so a second fire
                        // does nothing; any exception from closing is swallowed.
                        try{
                            //First check if the stage is showing
                            if(stage.isShowing()){

                                stage.close();

                            }
                        }
                        catch (Exception e){
                            //Do nothing
                        }

                    }
                });


        //Now set the various items on the stage
        gridPane.add(scrConnButton, 0, 0);
        GridPane.setValignment(scrConnButton, VPos.CENTER);
        GridPane.setHalignment(scrConnButton, HPos.CENTER);

        gridPane.add(helpButton, 0, 1);
        GridPane.setValignment(helpButton, VPos.CENTER);
        GridPane.setHalignment(helpButton, HPos.CENTER);

        gridPane.add(sendLogButton, 0, 2);
        GridPane.setValignment(sendLogButton, VPos.CENTER);
        GridPane.setHalignment(sendLogButton, HPos.CENTER);

        gridPane.add(closeButton, 0, 3);
        GridPane.setValignment(closeButton, VPos.CENTER);
        GridPane.setHalignment(closeButton, HPos.CENTER);

        //Create the border scheme for the pane
        gridPane.setStyle("-fx-border-color: yellow; -fx-border-width: 5px;");

        // Create a new scene and set up the stage
        Scene thisScene = new Scene(gridPane, width, height);

        //Set up the stage
        stage.setTitle(title);
        stage.setWidth(width);
        stage.setHeight(height);
        stage.setScene(thisScene);
        stage.setResizable(false);
        // initStyle and initOwner must come before the stage is first shown.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(Main.Stage.getScene().getWindow());
        // Centers over the main stage: at y = 0 with height 900 and a 300-high scene, y = (900 -
        // 300) / 2 = 300.
        stage.setX(Main.Stage.getX()+ ((Main.Stage.getWidth() - stage.getScene().getWidth()) / 2));
        stage.setY(Main.Stage.getY()+ ((Main.Stage.getHeight() - stage.getScene().getHeight()) / 2));

        // Wait for a response
        return true;

    }

    /**
     * Called by RequestFocusPrivate to give focus to a turn, typically, this can just be the stage.
     */
    @Override
    protected void onRequestFocus() {

        // Set the focus to the previously requested node
        if (focusOnMe != null) {

            // focusOnMe is used once and then cleared, so later requests fall back to the Close
            // button.
            focusOnMe.requestFocus();
            focusOnMe = null;

            // Otherwise, focus on the close button
        } else if (closeButton != null) {
            // closeButton stays null until the stage has been built.
            closeButton.requestFocus();
        }

    }

}
