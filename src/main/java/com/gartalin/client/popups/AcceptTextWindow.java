package com.gartalin.client.popups;

import com.gartalin.client.output.OutputConstants;
import com.gartalin.library.java.utils.StringUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Font;
import javafx.stage.StageStyle;

//=========================
//! A window to simply accept text, and possibly wait for a reply.
public class AcceptTextWindow extends BasePopupWindow implements com.gartalin.library.javafx.popup.StageCallback
{
    private final double HEIGHT = 300.0, WIDTH = 400.0;
    private final StringBuilder thisHeader, thisMessage;
    private String title;
    private String acceptButtonText;
    private String cancelButtonText;
    private String thirdButtonText;
    private boolean toHeader = true;
    private boolean focusOnAccept = false;
    private Button cancelButton;
    private Button acceptButton;
    private Button thirdButton;
    private boolean acceptDisabled = false;
    private boolean cancelDisabled = false;
    private boolean thirdDisabled = false;

    //=========================
    //! Constructor.
    /**
     * @param Callback Our Stage Callback.
     */
    public AcceptTextWindow(com.gartalin.library.javafx.popup.StageCallback Callback)
    {
        super(Callback);
        thisHeader = new StringBuilder();
        thisMessage = new StringBuilder();
        // The default response is NEGATIVE, so closing the window without pressing a button reads
        // as a cancel.
        response = STAGE_RESPONSE.NEGATIVE;
    }

    //=========================
    //! Get the title of this window.
    /**
     * @return The title of this window.
     */
    @Override
    protected String getTitle()
    {
        return "Accept Text Window: " + title;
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
    //! Indicates that all header data has come in.
    public void DoneWithHeader()
    {
        toHeader = false;
    }

    //=========================
    //! Adds data to the message.
    /**
     * @param newData The data being added.
     */
    public void AddData(char newData)
    {
        // The 0x1C character is never stored. It only ends the header, and there is no way back to
        // header mode, so every later character goes to the message.
        if(newData == OutputConstants.FS)
            DoneWithHeader();
        else if(toHeader)
            thisHeader.append(newData);
        else
            thisMessage.append(newData);
    }

    //=========================
    //! Adds text to the message.
    /**
     * @param newText The string of text being added.
     */
    public void AddText(String newText)
    {
        // Unlike AddData, this does not look for 0x1C, so the whole string goes to the part
        // currently receiving data.
        if(toHeader)
            thisHeader.append(newText);
        else
            thisMessage.append(newText);
    }

    //=========================
    //! Sets the text
    /**
     * @param newText The new text.
     */
    public void SetText(String newText)
    {
        // Replaces only the part currently receiving data: the header before DoneWithHeader and
        // the message after it.
        if(toHeader)
        {
            if(thisHeader.length() > 0)
                thisHeader.delete(0, thisHeader.length());
            thisHeader.append(newText);
        }
        else
        {
            if(thisMessage.length() > 0)
                thisMessage.delete(0, thisMessage.length());
            thisMessage.append(newText);
        }
    }

    //=========================
    //! Sets the title.
    /**
     * @param newTitle The new title.
     */
    public void SetTitle(String newTitle)
    {
        title = newTitle;
    }

    //=========================
    //! Sets the message.
    /**
     * @param newMessage The new message.
     */
    public void SetMessage(String newMessage)
    {
        // Always replaces the message, whatever the header state.
        if(thisMessage.length() > 0)
            thisMessage.delete(0, thisMessage.length());
        thisMessage.append(newMessage);
    }

    //=========================
    //! Sets whether the accept button or the cancel button should be focused.
    /**
     * @param FocusOnAccept Whether or not we should focus on accept.
     */
    public void FocusOnAccept(boolean FocusOnAccept)
    {
        // The choice is applied when the window is shown or asked for focus, not when this is
        // called.
        focusOnAccept = FocusOnAccept;
    }

    //=========================
    //! Sets the text of the accept button.
    /**
     * @param ButtonText The text for the accept button.
     */
    public void SetAcceptButtonText(String ButtonText)
    {
        acceptButtonText = ButtonText;
    }

    //=========================
    //! Sets the text of the cancel button.
    /**
     * @param ButtonText The text for the cancel button.
     */
    public void SetCancelButtonText(String ButtonText)
    {
        cancelButtonText = ButtonText;
    }

    //=========================
    //! Sets the text of the third button.  If this is null, or an empty string, there is no third button.
    /**
     * @param ButtonText The text for the third button.
     */
    public void SetThirdButtonText(String ButtonText)
    {
        thirdButtonText = ButtonText;
    }

    //=========================
    //! Whether or not the accept button should be disabled.
    /**
     * @param Disabled Whether or not the accept button should be disabled.
     */
    public void SetAcceptButtonDisabled(boolean Disabled)
    {
        acceptDisabled = Disabled;
    }

    //=========================
    //! Whether or not the cancel button should be disabled.
    /**
     * @param Disabled Whether or not the cancel button should be disabled.
     */
    public void SetCancelButtonDisabled(boolean Disabled)
    {
        cancelDisabled = Disabled;
    }

    //=========================
    //! Whether or not the third button should be disabled.
    /**
     * @param Disabled Whether or not the third button should be disabled.
     */
    public void SetThirdButtonDisabled(boolean Disabled)
    {
        thirdDisabled = Disabled;
    }

    //=========================
    //! Called to build the stage.
    /**
     * @return A boolean value indicating success.
     */
    @Override
    protected boolean childOnBuildStage()
    {
        // Buttons are 1.5 times the base width so longer custom labels fit.
        double buttonWidth = getButtonWidth() * 1.5;

        //=========================================
        if(thisMessage.length() == 0 && thisHeader.length() > 0)
        {
            thisMessage.append(thisHeader.toString());

            if(thisHeader.length() > 0)
            {
                thisHeader.delete(0, thisHeader.length());
                thisHeader.append("Message Received");
            }
        }

        //=========================================
        final Font msgFont = Font.font(Font.getDefault().getName(),
                Font.getDefault().getSize() + 2.0);

        //=========================================
        //============ PANE ====================
        GridPane gridPane = new GridPane();

        gridPane.setHgap(0.0);
        gridPane.setVgap(0.0);
        gridPane.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));

        ColumnConstraints column0 = new ColumnConstraints();
        ColumnConstraints column1 = new ColumnConstraints();
        ColumnConstraints column2 = new ColumnConstraints();

        column0.setPercentWidth(33.0);
        column1.setPercentWidth(34.0);
        column2.setPercentWidth(33.0);

        RowConstraints row0 = new RowConstraints();
        RowConstraints row1 = new RowConstraints();

        // The message gets 80% of the height and the button row gets 20%.
        row0.setPercentHeight(80.0);
        row1.setPercentHeight(20.0);

        gridPane.getColumnConstraints().addAll(column0, column1, column2);
        gridPane.getRowConstraints().addAll(row0, row1);

        //============ CONTENT ====================
        TextArea textArea = new TextArea();
        // The text area's preferred size is 400 - 40 = 360 wide by 300 - 135 = 165 tall.
        textArea.setPrefSize(WIDTH - 40, HEIGHT - 135);
        textArea.setWrapText(true);
        textArea.setStyle("-fx-font-size: " + msgFont.getSize() + ";");
        textArea.setText(thisMessage.toString());
        textArea.setFocusTraversable(false);
        textArea.setEditable(false);

        acceptButton = new Button("Accept");
        // Null or empty text keeps the default "Accept". The same applies to "Cancel" below.
        if(acceptButtonText != null && !acceptButtonText.isEmpty())
            acceptButton.setText(acceptButtonText);
        acceptButton.setPrefSize(buttonWidth, getButtonHeight());
        acceptButton.setFont(BUTTON_FONT);
        acceptButton.setOnAction(new EventHandler<ActionEvent>()
        {
            public void handle(ActionEvent event)
            {
                // The response is set before close, so it is already in place when the stage
                // hides.
                response = STAGE_RESPONSE.POSITIVE;
                stage.close();
            }
        });
        acceptButton.setOnKeyPressed(EnterOnlyInputHandler);
        // Disabled flags and button texts are read only here. Setting them after the build does
        // not change buttons already created.
        acceptButton.setDisable(acceptDisabled);

        thirdButton = null;
        // The third button exists only when StringUtils accepts its text. Otherwise it stays null,
        // the middle column stays empty, and later code checks for null.
        if(StringUtils.isStringValid(thirdButtonText))
        {
            thirdButton = new Button(thirdButtonText);
            thirdButton.setPrefSize(buttonWidth, getButtonHeight());
            thirdButton.setFont(BUTTON_FONT);
            thirdButton.setOnAction(new EventHandler<ActionEvent>()
            {
                public void handle(ActionEvent event)
                {
                    // The third button reports OPTIONAL, separate from accept and cancel.
                    response = STAGE_RESPONSE.OPTIONAL;
                    stage.close();
                }
            });
            thirdButton.setOnKeyPressed(EnterOnlyInputHandler);
            thirdButton.setDisable(thirdDisabled);
        }

        cancelButton = new Button("Cancel");
        if(cancelButtonText != null && !cancelButtonText.isEmpty())
            cancelButton.setText(cancelButtonText);
        cancelButton.setPrefSize(buttonWidth, getButtonHeight());
        cancelButton.setFont(BUTTON_FONT);
        cancelButton.setOnAction(new EventHandler<ActionEvent>()
        {
            public void handle(ActionEvent event)
            {
                response = STAGE_RESPONSE.NEGATIVE;
                stage.close();
            }
        });
        cancelButton.setOnKeyPressed(EnterOnlyInputHandler);
        cancelButton.setDisable(cancelDisabled);

        //=========================================
        gridPane.add(textArea,      0, 0, 3, 1);
        GridPane.setValignment(textArea,    VPos.CENTER);
        GridPane.setHalignment(textArea,    HPos.CENTER);

        //=========================================
        gridPane.add(acceptButton,  0, 1, 1, 1);
        GridPane.setValignment(acceptButton,    VPos.CENTER);
        GridPane.setHalignment(acceptButton,    HPos.CENTER);

        //=========================================
        if(thirdButton != null)
        {
            gridPane.add(thirdButton, 1, 1, 1, 1);
            GridPane.setValignment(thirdButton, VPos.CENTER);
            GridPane.setHalignment(thirdButton, HPos.CENTER);
        }

        //=========================================
        gridPane.add(cancelButton,  2, 1, 1, 1);
        GridPane.setValignment(cancelButton,    VPos.CENTER);
        GridPane.setHalignment(cancelButton,    HPos.CENTER);

        //=========================================
        Scene thisScene = new Scene(gridPane, WIDTH, HEIGHT);
        stage.setWidth(WIDTH);
        stage.setHeight(HEIGHT);

        //=========================================
        if(thisHeader != null && thisHeader.length() > 0)
            stage.setTitle(thisHeader.toString());
        else
            stage.setTitle("Accept Conditions");

        //!---------------
        if(title != null && !title.isEmpty())
            stage.setTitle(title);

        stage.setScene(thisScene);
        stage.setResizable(false);
        // UTILITY keeps a small title bar, so the title chosen above is visible.
        stage.initStyle(StageStyle.UTILITY);

        //=========================================
        stage.initOwner(com.gartalin.client.Main.Stage.getScene().getWindow());

        // Centers over the main stage the same way AboutWindow does, using the scene size set just
        // above.
        stage.setX(com.gartalin.client.Main.Stage.getX() + (com.gartalin.client.Main.Stage.getWidth()  - stage.getScene().getWidth())  / 2.0);
        stage.setY(com.gartalin.client.Main.Stage.getY() + (com.gartalin.client.Main.Stage.getHeight() - stage.getScene().getHeight()) / 2.0);

        //! Add ourselves to the callbacks...
        AddCallback(this);

        return true;
    }

    //=========================
    //! Called when a window has been shown.
    /** Gives focus to the accept or cancel button when the shown window is this one.
     * @param Window The window that was shown.
     */
    @Override
    public void onWindowShown(com.gartalin.library.javafx.popup.BaseStageWindow Window)
    {
        if(Window == this)
        {
            // As in onRequestFocus, a disabled accept button cannot take focus, so cancel
            // receives it instead.
            if(focusOnAccept && !acceptDisabled)
                acceptButton.requestFocus();
            else
                cancelButton.requestFocus();
        }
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
        // A disabled accept button cannot take focus, so cancel receives it instead.
        if(focusOnAccept && !acceptDisabled)
            acceptButton.requestFocus();
        else
            cancelButton.requestFocus();
    }
}
//=========================
