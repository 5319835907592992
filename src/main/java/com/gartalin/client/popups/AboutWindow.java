package com.gartalin.client.popups;

import com.gartalin.library.javafx.popup.StageCallback;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.stage.StageStyle;

//=========================
//! Displays information about this application, such as the client and Java versions, as well as support contact information.
public final class AboutWindow extends BasePopupWindow implements com.gartalin.library.javafx.popup.StageCallback
{
    private final String title = "FSI Client";
    private final String message = "For use by customers of Example Software Co. only.\n\n" +
            "For help, please call our support team at 000-555-0100.";
    /**
     * One size drives the scene, the stage and the button widths.
     */
    private static final double width = 400.0, height = 300.0;
    private Button closeButton;

    //=========================
    //! Constructor.
    /**
     * @param Callback Our Stage Callback.
     */
    public AboutWindow(StageCallback Callback)
    {
        super(Callback);
    }

    //=========================
    //! Get the title of this window.
    /**
     * @return The title of this window.
     */
    @Override
    protected String getTitle()
    {
        return "About FSI Client";
    }

    //=========================
    //! Whether or not we should block program input.
    /**
     * @return A boolean value indicating whether or not program input should be blocked.
     */
    @Override
    protected boolean ShouldBlockInput()
    {
        return true;
    }

    //=========================
    //! Called to build the stage.
    /**
     * @return A boolean value indicating success.
     */
    @Override
    protected boolean childOnBuildStage()
    {
        Font titleFont = Font.font(Font.getDefault().getName(),
                                   FontWeight.BOLD,
                                   Font.getDefault().getSize() + 5.0);
        Font mainFont  = Font.font(Font.getDefault().getName(),
                                   Font.getDefault().getSize() + 2.0);

        //============ PANE ====================
        GridPane gridPane = new GridPane();
        gridPane.setHgap(0.0);
        gridPane.setVgap(0.0);
        // There is no top padding, so the header row starts at the top border.
        gridPane.setPadding(new Insets(0.0, 10.0, 10.0, 10.0));

        ColumnConstraints column0 = new ColumnConstraints();
        ColumnConstraints column1 = new ColumnConstraints();
        ColumnConstraints column2 = new ColumnConstraints();

        // Percentages total 100. The middle column takes the extra 1 so the split is exact.
        column0.setPercentWidth(33.0);
        column1.setPercentWidth(34.0);
        column2.setPercentWidth(33.0);

        RowConstraints row0 = new RowConstraints();
        RowConstraints row1 = new RowConstraints();
        RowConstraints row2 = new RowConstraints();

        // Rows are header, text and buttons, in a 20/60/20 split of the height.
        row0.setPercentHeight(20.0);
        row1.setPercentHeight(60.0);
        row2.setPercentHeight(20.0);

        gridPane.getColumnConstraints().addAll(column0, column1, column2);
        gridPane.getRowConstraints().addAll(row0, row1, row2);

        //============ CONTENT ====================
        Label header = new Label("FSI Client");
        header.setFont(titleFont);
        header.setTextAlignment(TextAlignment.CENTER);
        header.setText(title);

        final TextArea textArea = new TextArea();
        textArea.setPrefSize(360.0, 165.0);
        textArea.setEditable(false);
        textArea.setWrapText(true);
        // The text size is applied through inline CSS. mainFont is used only for its size, the
        // default plus 2 (e.g. 13 becomes 15).
        textArea.setStyle("-fx-font-size: " + mainFont.getSize() + ";");
        textArea.setPrefRowCount(100);
        // Version and JVM details are read once, when the stage is built.
        String msg = "Client Version: " + com.gartalin.client.Version.GetVersionFriendlyString() + " " + com.gartalin.client.Version.GetUpdateChannelString() +
                "\nJava Version: " + System.getProperty("java.version") + "\nJava VM Info: " +
                System.getProperty("java.vendor") + " " + System.getProperty("java.vm.name") +
                "\n\n" + message;
        textArea.setText(msg);
        textArea.setFocusTraversable(false);

        //============ BUTTONS ====================
        closeButton = new Button("Close");
        closeButton.setPrefSize(getButtonWidth(), getButtonHeight());
        closeButton.setFont(BUTTON_FONT);
        // This replaces the width from getButtonWidth() with a third of the window, 400 / 3 ≈
        // 133.3, to match the roughly one-third columns.
        closeButton.setPrefWidth(width / 3.0);
        closeButton.setOnKeyPressed(EnterOnlyInputHandler);
        closeButton.setOnAction(event -> {
            try
            {
                // Closing is skipped if the stage is no longer showing.
                if(stage.isShowing())
                    stage.close();
            }
            catch(Exception e)
            {

            }
        });

        Button channelButton = new Button("Update Channel");
        channelButton.setPrefSize(getButtonWidth(), getButtonHeight());
        channelButton.setFont(BUTTON_FONT);
        channelButton.setPrefWidth(width / 3.0);
        channelButton.setOnKeyPressed(EnterOnlyInputHandler);
        channelButton.setOnAction(event -> {
            try
            {
                (new UpdateChannelWindow(new com.gartalin.library.javafx.popup.StageCallback()
                {
                    @Override
                    public void onWindowShown(com.gartalin.library.javafx.popup.BaseStageWindow Window)
                    {
                    }

                    @Override
                    public void onWindowHidden(com.gartalin.library.javafx.popup.BaseStageWindow Window, STAGE_RESPONSE Response)
                    {
                        // Rebuilds the text after the channel window closes so a changed update
                        // channel appears. The text keeps the same layout as the one built when
                        // the stage is built.
                        textArea.setText("Client Version: " + com.gartalin.client.Version.GetVersionFriendlyString() + " " +
                                com.gartalin.client.Version.GetUpdateChannelString() +
                                "\nJava Version: " + System.getProperty("java.version") + "\nJava VM Info: " +
                                System.getProperty("java.vendor") + " " + System.getProperty("java.vm.name") +
                                "\n\n" + message);
                        // The child popup held focus, so focus is handed back to this stage and
                        // then to its Close button.
                        stage.requestFocus();
                        closeButton.requestFocus();
                    }
                })).Show();
            }
            catch(Exception e)
            {

            }
        });

        //=========================================
        gridPane.add(header,        0, 0, 3, 1);
        GridPane.setValignment(header,      VPos.CENTER);
        GridPane.setHalignment(header,      HPos.CENTER);

        gridPane.add(textArea,      0, 1, 3, 1);
        GridPane.setValignment(textArea,    VPos.CENTER);
        GridPane.setHalignment(textArea,    HPos.CENTER);

        gridPane.add(channelButton, 0, 2, 1, 1);
        GridPane.setValignment(channelButton,    VPos.CENTER);
        GridPane.setHalignment(channelButton,    HPos.CENTER);

        // The Close button goes in the right column, the channel button in the left, and the
        // middle stays empty.
        gridPane.add(closeButton,   2, 2, 1, 1);
        GridPane.setValignment(closeButton, VPos.CENTER);
        GridPane.setHalignment(closeButton, HPos.CENTER);

        //=========================================
        gridPane.setStyle("-fx-border-color: black; " +
                          "-fx-border-width: 5px; " +
                          "-fx-background-color: white;");

        //=========================================
        Scene thisScene = new Scene(gridPane, width, height);
        stage.setWidth(width);
        stage.setHeight(height);
        stage.setScene(thisScene);
        stage.setResizable(false);
        // initStyle and initOwner only take effect before the stage is first shown, so this build
        // step must run before the window is displayed. UNDECORATED removes the title bar, so the
        // Close button is the shown way to dismiss it.
        stage.initStyle(StageStyle.UNDECORATED);

        //=========================================
        stage.initOwner(com.gartalin.client.Main.Stage.getScene().getWindow());

        // Centers this popup over the main stage, using the scene size, so the scene must already
        // be set. For example, a main stage at x=100 and 1000 wide gives 100 + (1000 - 400) / 2 =
        // 400.
        stage.setX(com.gartalin.client.Main.Stage.getX() + (com.gartalin.client.Main.Stage.getWidth()  - stage.getScene().getWidth()) / 2.0);
        stage.setY(com.gartalin.client.Main.Stage.getY() + (com.gartalin.client.Main.Stage.getHeight() - stage.getScene().getHeight()) / 2.0);

        stage.setAlwaysOnTop(false);

        //! Add ourselves to the callbacks...
        AddCallback(this);

        return true;
    }

    //=========================
    //! Called when a window has been shown.
    /** Gives focus to the close button when the shown window is this one.
     * @param Window The window that was shown.
     */
    @Override
    public void onWindowShown(com.gartalin.library.javafx.popup.BaseStageWindow Window)
    {
        // Callbacks fire for any window, so focus changes only when the shown window is this one.
        if(Window == this)
            closeButton.requestFocus();
    }

    //=========================
    //! Called when a window has been hidden.
    /**
     * @param Window   The window that is being hidden.
     * @param Response The response.
     */
    @Override
    public void onWindowHidden(com.gartalin.library.javafx.popup.BaseStageWindow Window, STAGE_RESPONSE Response)
    {

    }

    //=========================
    //! When a request has been made to bring this window to focus, gives that focus to whatever should have it.
    @Override
    protected void onRequestFocus()
    {
        // closeButton is assigned in childOnBuildStage, so this must not run before the stage is
        // built.
        closeButton.requestFocus();
    }
}
//=========================
