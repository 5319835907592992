/*
 * Modal licensing popup that lets the user enter a license code and check it against a remote
 * service, or leave through the Trial (or Exit) button. childOnBuildStage lays out a four-row grid
 * and presets a negative response. Pressing License starts a CheckInternetTask, which sends the
 * code over HTTP, parses the XML reply and, on a valid result, sets the response to positive and
 * closes the stage. The window registers itself as a callback so that hiding it cancels any check
 * still running. The Trial button only closes the stage, which leaves the negative response in
 * place.
 */
package com.gartalin.client.popups;

import com.gartalin.client.LicenseManager;
import com.gartalin.client.Main;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.UIScalingManager;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.file.XMLUtils;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.concurrent.AsyncTask;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.DetailedStageCallback;
import com.gartalin.library.javafx.popup.StageCallback;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.StageStyle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class LicenseWindow extends BasePopupWindow implements DetailedStageCallback
{
    /**
     * Base size in unscaled pixels; childOnBuildStage multiplies both by the UI scale before
     * sizing the scene and the stage.
     */
    private final double ORIG_HEIGHT = 300, ORIG_WIDTH = 400;
    
    private Label text;
    private TextField licenseCode;
    private Button acceptButton, trialButton;
    /**
     * The licence check started most recently, or null before the first press of License; it is
     * replaced on each press and cancelled when this window hides.
     */
    private CheckInternetTask internetTask;
    
    public LicenseWindow(StageCallback Callback)
    {
        super(Callback);
    }

    @Override
    protected String getTitle()
    {
        return "License Window";
    }

    @Override
    protected boolean ShouldBlockInput() { return true; }
    
    @Override
    protected final boolean childOnBuildStage()
    {
        // At scale 1.5 the stage becomes 600 wide and 450 high.
        final double width = UIScalingManager.GetCorrectedDouble(ORIG_WIDTH);
        final double height = UIScalingManager.GetCorrectedDouble(ORIG_HEIGHT);
        // The message and title fonts are the default font two and four points larger, so they
        // keep the platform's default family.
        final Font msgFont = Font.font(Font.getDefault().getName(), Font.getDefault().getSize() + 2);
        final Font titleFont = Font.font(Font.getDefault().getName(), Font.getDefault().getSize() + 4);
        
        GridPane gridPane = new GridPane();
        gridPane.setHgap(0);
        gridPane.setVgap(0);
        gridPane.setPadding(new Insets(10, 10, 10, 10));

        // Constraints for all the cells.
        ColumnConstraints column0 = new ColumnConstraints();
        ColumnConstraints column1 = new ColumnConstraints();
        // Two equal columns: the title, the code field and the message span both, and the two
        // buttons take one each.
        column0.setPercentWidth(50);
        column1.setPercentWidth(50);
        
        RowConstraints row0 = new RowConstraints();
        RowConstraints row1 = new RowConstraints();
        RowConstraints row2 = new RowConstraints();
        RowConstraints row3 = new RowConstraints();
        // Row heights add up to 100 percent; the message row gets 40 so that its two lines of text
        // fit.
        row0.setPercentHeight(20);
        row1.setPercentHeight(20);
        row2.setPercentHeight(40);
        row3.setPercentHeight(20);
        
        gridPane.getColumnConstraints().addAll(column0, column1);
        gridPane.getRowConstraints().addAll(row0, row1, row2, row3);
                
        licenseCode = new TextField();
        licenseCode.setEditable(true);
        // The code field is two thirds of the window width, about 267 at the base width of 400,
        // and is centred in its cell.
        licenseCode.setPrefWidth(width / 1.5);
        licenseCode.setMaxWidth(width / 1.5);
        licenseCode.setFont(msgFont);
        licenseCode.setPromptText("Code");
        
        Label titleText = new Label();
        titleText.setFont(titleFont);
        titleText.setTextAlignment(TextAlignment.CENTER);
        titleText.setText("License Contoso Client");
        
        text = new Label();
        text.setFont(msgFont);
        text.setTextAlignment(TextAlignment.CENTER);
        final StringBuilder textBld = new StringBuilder();
        
        textBld.append("You have ");
        // The days left are read from LicenseManager once, when the stage is built.
        textBld.append(LicenseManager.DaysLeftOnTrial() + " days left of the ");
        textBld.append("30 day trial period\n");
        textBld.append("Please call Contoso for help licensing.");
        text.setText(textBld.toString());

        acceptButton = new Button("License");
        acceptButton.setFont(BUTTON_FONT);
        acceptButton.setOnAction(acceptEvent);
        acceptButton.setPrefWidth(getButtonWidth());
        acceptButton.setPrefHeight(getButtonHeight());
        acceptButton.setOnKeyPressed(EnterOnlyInputHandler);
        
        trialButton = new Button("Trial");
        trialButton.setFont(BUTTON_FONT);
        trialButton.setOnAction(trialEvent);
        trialButton.setPrefWidth(getButtonWidth());
        trialButton.setPrefHeight(getButtonHeight());
        trialButton.setOnKeyPressed(EnterOnlyInputHandler);
        
        // For an expired trial the Trial button is relabelled Exit and the message is replaced;
        // the button still runs trialEvent, which closes the stage with the negative response.
        if (LicenseManager.isLicensed() == LicenseManager.LICENSE_STATUS.TRIAL_EXPIRED)
        {
            trialButton.setText("Exit");
            text.setText("The trial has expired.\n" 
                    + "Please call Contoso for help licensing.");
        }
      
        gridPane.add(titleText, 0, 0, 2, 1);
        GridPane.setValignment(titleText, VPos.CENTER);
        GridPane.setHalignment(titleText, HPos.CENTER);
        
        gridPane.add(licenseCode, 0, 1, 2, 1);
        GridPane.setValignment(licenseCode, VPos.CENTER);
        GridPane.setHalignment(licenseCode, HPos.CENTER);
        
        gridPane.add(text, 0, 2, 2, 1);
        GridPane.setValignment(text, VPos.CENTER);
        GridPane.setHalignment(text, HPos.CENTER);

        gridPane.add(trialButton, 0, 3, 1, 1);
        GridPane.setValignment(trialButton, VPos.CENTER);
        GridPane.setHalignment(trialButton, HPos.CENTER);
        
        gridPane.add(acceptButton, 1, 3, 1, 1);
        GridPane.setValignment(acceptButton, VPos.CENTER);
        GridPane.setHalignment(acceptButton, HPos.CENTER);
        
        final Scene thisScene = new Scene(gridPane, width, height);
        stage.setWidth(width);
        stage.setHeight(height);
        stage.setTitle("");
        stage.setScene(thisScene);
        stage.setResizable(false);

        // JavaFX only allows initStyle and initOwner before the stage is first shown; making the
        // main window the owner ties the popup to it.
        stage.initStyle(StageStyle.UTILITY);
        stage.initOwner(Main.Stage.getScene().getWindow());
        
        // Centres the popup over the main stage: a main window at x 100 and width 1200 with a
        // scene width of 400 gives x = 100 + 400 = 500.
        stage.setX(Main.Stage.getX() + (Main.Stage.getWidth() - stage.getScene().getWidth()) / 2);
        stage.setY(Main.Stage.getY() + (Main.Stage.getHeight() - stage.getScene().getHeight()) / 2);
        
        // Negative is the default outcome, so any close other than a successful check reports a
        // negative response.
        this.response = StageCallback.STAGE_RESPONSE.NEGATIVE;
        
        // Add ourselves to the callbacks, so the licence check is cancelled when the window hides
        AddCallback(this);
        
        return true;
    }

    @Override
    protected final void onRequestFocus()
    {
        // Puts the caret in the code field so the user can type at once.
        licenseCode.requestFocus();
    }
    
    @Override
    public void onWindowShowing(BaseStageWindow Window)
    {
    }

    @Override
    public void onWindowShown(BaseStageWindow Window)
    {
    }

    @Override
    public void onWindowHiding(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response)
    {
        // Reacts only when this window itself is hiding and a check exists that is not already
        // cancelled.
        if (Window == this && internetTask != null && !internetTask.isCancelled())
        {
            internetTask.Cancel();
        }
    }

    @Override
    public void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response)
    {
    }
            
    /**
     * Result of one licence query: the valid flag, the numeric code and the reason text parsed
     * from the XML reply.
     */
    private class InternetResultObject
    {
        private final boolean Valid;
        private final int Code;
        private final String Reason;
        
        InternetResultObject(boolean valid, int code, String reason)
        {
            this.Valid = valid;
            this.Code = code;
            this.Reason = reason;
        }
    }
        
    private class CheckInternetTask extends AsyncTask<String, InternetResultObject>
    {
        /**
         * Ten seconds, used as both the connect timeout and the read timeout.
         */
        private static final int TIMEOUT = 10000;

        private ProgressWindow pw;

        @Override
        protected void onPreExecute()
        {
            // The progress popup is created here, has its text extended by onUpdateMessage and is
            // closed in onPostExecute.
            pw = new ProgressWindow(null);
            pw.SetTitle("Internet Licensing");
            pw.SetMessage("Checking Contoso Licensing Database");
            pw.Show();
        }

        @Override
        protected InternetResultObject onExecute(String LicenseToCheck) throws Exception
        {
            Thread.currentThread().setName("License over Internet Task");

            // A blank or otherwise invalid code fails the task with an FSIException before any
            // request is made.
            if (!StringUtils.isStringValid(LicenseToCheck))
            {
                throw new FSIException("Invalid License", "Entered License is invalid", null);
            }

            // Spaces become underscores before URL encoding, so "AB 12" is sent as license=AB_12.
            LicenseToCheck = LicenseToCheck.replaceAll(" ", "_");
            // The address is the LicenseURL setting of the shared config
            final URL url = new URL(ConfigManager.GetSharedConfig().LicenseURL.GetValue() + "?license=" + URLEncoder.encode(LicenseToCheck, "UTF-8"));
            HttpURLConnection connection = null;

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // The response comes from the network, so no DTDs or external entities are processed.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder;
            Document doc;

            try
            {
                builder = dbFactory.newDocumentBuilder();
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setDoInput(true);

                // Up to five connect attempts. Only SocketTimeoutException is retried, and any
                // other exception leaves the method at once.
                boolean failed = true;
                for (int attempt = 1; attempt <= 5; attempt++)
                {
                    try
                    {
                        connection.connect();

                        failed = false;
                        break;
                    }
                    catch (SocketTimeoutException E)
                    {
                        System.err.print("Connection to the licensing system timed out");
                        // Each timeout prints one line to stderr, with a retry note added on
                        // attempts one to four.
                        if (attempt < 5)
                        {
                            System.err.println(", trying again");
                        }
                        else
                        {
                            System.err.println();
                        }
                    }
                }

                // Still true only when all five attempts timed out.
                if (failed)
                {
                    throw new FSIException("Cannot Connect", "Unable to connect to licensing system", null);
                }

                // The reply body must be an XML document whose root element holds valid, code and
                // reason children.
                doc = builder.parse(connection.getInputStream());

                final Element rootElement = doc.getDocumentElement();
                rootElement.normalize();

                // Missing elements fall back to defaults, so an empty root gives invalid, code -1
                // and "Unknown Reason". A code that is not numeric makes Integer.parseInt throw,
                // which fails the task.
                final String valid = XMLUtils.getTextValue(rootElement, "valid", "false");
                final String code = XMLUtils.getTextValue(rootElement, "code", "-1");
                final String reason = XMLUtils.getTextValue(rootElement, "reason", "Unknown Reason");
                
                // Only a case-insensitive "true" counts as valid; "yes" or "1" do not.
                return new InternetResultObject(valid.equalsIgnoreCase("true"), Integer.parseInt(code), reason);
            }
            finally
            {
                // Disconnect runs on success and on every thrown path; connection stays null when
                // the exception came before openConnection.
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute()
        {
            pw.Close();
        }

        @Override
        protected void onUpdateMessage(String message)
        {
            pw.SetMessage("Checking Contoso Licensing Database\n\n" + message);
        }

        @Override
        protected void onSuccessful(InternetResultObject Result)
        {
            // The positive response is set before the stage closes, so the caller receives
            // POSITIVE. On failure the window stays open, so the user can try again.
            if (Result != null && Result.Valid)
            {
                LicenseWindow.this.response = StageCallback.STAGE_RESPONSE.POSITIVE;
                LicenseWindow.this.stage.close();
            }
            else
            {
                BasicTextWindow btw = new BasicTextWindow(null);
                btw.SetTitle("Licensing Failed");

                String message = "Failed to license program.";
                if (Result != null)
                {
                    // Code 3 with reason "Expired" adds a blank line and then "3: Expired" under
                    // the failure text.
                    message += "\n\n" + Result.Code + ": " + Result.Reason;
                }
                btw.SetMessage(message);
                btw.Show();
            }
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onFailed(Throwable Problem)
        {
            // Exceptions from onExecute, including the invalid-license and cannot-connect
            // FSIExceptions, are shown at error level.
            LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, Problem, null);
        }
    }
    
    private final EventHandler<ActionEvent> acceptEvent = new EventHandler<ActionEvent>() 
    {
        private boolean failedBefore = false;
        
        @Override
        public void handle(ActionEvent event) 
        {
            // Presses with an empty or invalid code do nothing. Otherwise any earlier check is
            // cancelled before a new task starts with the current text.
            if (StringUtils.isStringValid(licenseCode.getText()))
            {
                if (internetTask != null)
                {
                    internetTask.Cancel();
                }

                internetTask = new CheckInternetTask();
                internetTask.Start(licenseCode.getText(), false);
            }
        }
    };
    
    private final EventHandler<ActionEvent> trialEvent = new EventHandler<ActionEvent>() 
    {
        @Override
        public void handle(ActionEvent event) 
        {
            // Leaves response untouched, so the caller sees the negative default for both Trial
            // and Exit.
            stage.close();
        }
    };
}
