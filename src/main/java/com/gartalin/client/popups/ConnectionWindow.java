package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.autoresponse.AutoResponseManager;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.popup.StageCallback;
import com.gartalin.library.javafx.widgets.FSITextField;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.TextAlignment;
import javafx.stage.StageStyle;

/**
 * This class builds the window for entering or viewing the connection settings.
 */
public class ConnectionWindow extends BasePopupWindow 
{
	/**
	 * Dialog for entering or viewing host, port, user, password and terminal name. In read-only
	 * mode every field is disabled and OK only closes.
	 */
	private static final double height = 250;
	private static final double width = 350;
	
	//Parameter Entry Fields.
	private FSITextField hostnameField;
	private FSITextField portField;
	private FSITextField usernameField;
	private FSITextField ttyField;
	private PasswordField passwordField;
	private Button ok;
	
	//Indicated if we are ReadOnly.
	private final boolean readOnly;
	
	//Handler for the Enter Button being hit on the screen.
	private final EventHandler<ActionEvent> enterHandler = new EventHandler<ActionEvent>() {
		// Enter in any field fires OK, so it runs the same validation as a click. ok is read when
		// the event fires, after the build has assigned it.
		@Override
		public void handle(ActionEvent arg0) {
			ok.fire();
		}
	};
	
	
	
	/**
	 * This constructor will allow the calling code to pass in a reference
	 * to the callback that will handle when this stage is started and 
	 * stopped.
	 */
	public ConnectionWindow(StageCallback Callback) {
		this(Callback, false);
	}
	
	/**
	 * This constructor will allow the calling code to pass in a reference
	 * to the callback that will handle when this stage is started and
	 * stopped. Also pass in whether or not to be editable for changing
	 * the connection settings. (Pass in false for those settings to be
	 * changable and true for them not to be allowed to be changed only
	 * viewed.
	 */
	public ConnectionWindow(StageCallback Callback, boolean ReadOnly)
	{
		super(Callback);
		
		
		response = StageCallback.STAGE_RESPONSE.NEGATIVE;
		readOnly = ReadOnly;
	}
	
	
	
			/*****************************************************************
			******************************************************************
			** INHERITED BASEPOPUPWINDOW FUNCTIONALITY							**
			******************************************************************
			*****************************************************************/
	
	/**
	 * This simply returns the title for our 
	 * window.
	 */
	@Override
	protected String getTitle()
	{
		return "Connection Info";
	}
	
	@Override
	protected boolean ShouldBlockInput() { return true; }
	
	@Override
	protected boolean childOnBuildStage()
	{
		GridPane gridPane = new GridPane();
		
		gridPane.setHgap(0.0);
		gridPane.setVgap(0.0);
		gridPane.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		
		RowConstraints row0 = new RowConstraints();
		RowConstraints row1 = new RowConstraints();
		RowConstraints row2 = new RowConstraints();
		RowConstraints bottomRow = new RowConstraints();
		
		row0.setPercentHeight(27.0);
		row1.setPercentHeight(27.0);
		row2.setPercentHeight(27.0);
		bottomRow.setPercentHeight(19.0);
		
		gridPane.getRowConstraints().addAll(new RowConstraints[] {
			row0, row1, row2, bottomRow
		});
		
		ColumnConstraints column0 = new ColumnConstraints();
		ColumnConstraints column1 = new ColumnConstraints();
		ColumnConstraints column2 = new ColumnConstraints();
		ColumnConstraints column3 = new ColumnConstraints();
		
		column0.setPercentWidth(20.0);
		column1.setPercentWidth(30.0);
		column2.setPercentWidth(20.0);
		column3.setPercentWidth(30.0);
		
		gridPane.getColumnConstraints().addAll(new ColumnConstraints[] {
			column0, column1, column2, column3
		});
		
		
		/* Sets up the nodes and populates the grid pane */
		Label label;
		
		/**************************
		* SETTING UP HOSTNAME FIELD
		**************************/
		label = new Label();
		label.setText("Hostname:");
		label.setWrapText(true);
		label.setTextAlignment(TextAlignment.RIGHT);
		gridPane.add(label, 0, 0, 1, 1);
		GridPane.setValignment(label, VPos.CENTER);
		GridPane.setHalignment(label, HPos.RIGHT);
		
		//Hostname Text Field
		hostnameField = new FSITextField();
		label.setLabelFor(hostnameField);
		hostnameField.setPromptText("Hostname");
		// Spaces are rejected in the hostname.
		hostnameField.setInvalidCharacters(" ");
		if (StringUtils.isStringValid(ConnectionManager.GetHostname())) {
			hostnameField.setText(ConnectionManager.GetHostname());
		}
		hostnameField.setPrefWidth(175.0);
		gridPane.add(hostnameField, 1, 0, 1, 1);
		GridPane.setMargin(hostnameField, new Insets(2, 10, 2, 10));
		GridPane.setValignment(hostnameField, VPos.CENTER);
		GridPane.setHalignment(hostnameField, HPos.LEFT);
		
		hostnameField.setOnAction(enterHandler);
		
		//Sets whether the HostnameField is Enabled.
		hostnameField.setDisable(readOnly);
		
		
		
		/**********************
		* SETTING UP PORT FIELD
		**********************/
		label = new Label();
		label.setText("Port:");
		label.setWrapText(true);
		label.setTextAlignment(TextAlignment.RIGHT);
		gridPane.add(label, 2, 0, 1, 1);
		GridPane.setValignment(label, VPos.CENTER);
		GridPane.setHalignment(label, HPos.RIGHT);
		
		//Port Text Field
		portField = new FSITextField("22");
		label.setLabelFor(portField);
		portField.setNumericOnly(true);
		portField.setMaxLength(5);
		portField.setPromptText("Port");
		if (ConnectionManager.GetPort() > 0 && ConnectionManager.GetPort() <= 65535) {
			portField.setText(String.valueOf(ConnectionManager.GetPort()));
		}
		portField.setPrefWidth(175.0);
		gridPane.add(portField, 3, 0, 1, 1);
		GridPane.setMargin(portField, new Insets(2, 10, 2, 10));
		GridPane.setValignment(portField, VPos.CENTER);
		GridPane.setHalignment(portField, HPos.LEFT);
		
		portField.setOnAction(enterHandler);
		
		//Sets whether the PortField is Enabled.
		portField.setDisable(readOnly);
		
		
		
		/**************************
		* SETTING UP USERNAME FIELD
		**************************/
		label = new Label();
		label.setText("Username:");
		label.setWrapText(true);
		label.setTextAlignment(TextAlignment.RIGHT);
		gridPane.add(label, 0, 1, 1, 1);
		GridPane.setValignment(label, VPos.CENTER);
		GridPane.setHalignment(label, HPos.RIGHT);
		
		//Username Text Field
		usernameField = new FSITextField();
		label.setLabelFor(usernameField);
		usernameField.setPromptText("Username");
		if (StringUtils.isStringValid(ConnectionManager.GetUsername())) {
			usernameField.setText(ConnectionManager.GetUsername());
		}
		usernameField.setPrefWidth(175.0);
		gridPane.add(usernameField, 1, 1, 1, 1);
		GridPane.setMargin(usernameField, new Insets(2, 10, 2, 10));
		GridPane.setValignment(usernameField, VPos.CENTER);
		GridPane.setHalignment(usernameField, HPos.LEFT);
		
		usernameField.setOnAction(enterHandler);
		
		//Sets whether the UsernameField is Enabled.
		usernameField.setDisable(readOnly);
		
		
		
		/**************************
		* SETTING UP PASSWORD FIELD
		**************************/
		label = new Label();
		label.setText("Password:");
		label.setWrapText(true);
		label.setTextAlignment(TextAlignment.RIGHT);
		gridPane.add(label, 2, 1, 1, 1);
		GridPane.setValignment(label, VPos.CENTER);
		GridPane.setHalignment(label, HPos.RIGHT);
		
		//Password Password Field
		passwordField = new PasswordField();
		label.setLabelFor(passwordField);
		passwordField.setPromptText("Password");
		if (StringUtils.isStringValid(ConnectionManager.GetPassword())) {
			passwordField.setText(ConnectionManager.GetPassword());
		}
		passwordField.setPrefWidth(175.0);
		gridPane.add(passwordField, 3, 1, 1, 1);
		GridPane.setMargin(passwordField, new Insets(2, 10, 2, 10));
		GridPane.setValignment(passwordField, VPos.CENTER);
		GridPane.setHalignment(passwordField, HPos.LEFT);
		
		passwordField.setOnAction(enterHandler);
		
		//Sets whether the PasswordField is Enabled.
		passwordField.setDisable(readOnly);
		
		
		
		/*******************************
		* SETTING UP TERMINAL NAME FIELD
		*******************************/
		label = new Label();
		label.setText("Terminal Name:");
		label.setWrapText(true);
		label.setTextAlignment(TextAlignment.RIGHT);
		gridPane.add(label, 0, 2, 1, 1);
		GridPane.setValignment(label, VPos.CENTER);
		GridPane.setHalignment(label, HPos.RIGHT);
		
		//TTY Text Field
		ttyField = new FSITextField();
		label.setLabelFor(ttyField);
		// The terminal name is limited to 12 characters and may not contain spaces.
		ttyField.setMaxLength(12);
		ttyField.setInvalidCharacters(" ");
		ttyField.setPromptText("Terminal Name");
		if (StringUtils.isStringValid(ConnectionManager.GetTTY())) {
			ttyField.setText(ConnectionManager.GetTTY());
		}
		ttyField.setPrefWidth(175.0);
		gridPane.add(ttyField, 1, 2, 1, 1);
		GridPane.setMargin(ttyField, new Insets(2, 10, 2, 10));
		GridPane.setValignment(ttyField, VPos.CENTER);
		GridPane.setHalignment(ttyField, HPos.LEFT);
		
		ttyField.setOnAction(enterHandler);
		
		//Sets whether the TTYField is Enabled.
		ttyField.setDisable(readOnly);
		
		
		
		/******************************
		* SETTING UP THE CHANGE WAITFOR
		*****************************/
		Button waitForButton = new Button("Auto Responses");
		// In read-only mode the auto response editor is opened read-only too.
		waitForButton.setPrefSize(getButtonWidth() * 1.5, getButtonHeight());
		waitForButton.setFont(BUTTON_FONT);
		waitForButton.setOnAction((arg0) -> {
			arg0.consume();
			AutoResponseManager.EditCustomResponses(readOnly, this);
		});
		gridPane.add(waitForButton, 2, 2, 2, 1);
		GridPane.setValignment(waitForButton, VPos.CENTER);
		GridPane.setHalignment(waitForButton, HPos.CENTER);
		
		
		
		/************************
		* SETTING UP THE OK AND CANCEL BUTTONS
		************************/
		//Ok Button
		ok = new Button();
		ok.setText("OK");
		// In read-only mode OK spans all four columns and takes Escape as well as Enter. In
		// editable mode it shares the row with Cancel, two columns each.
		if (readOnly) {
			ok.setOnKeyPressed(ESCOrEnterInputHandler);
		} else {
			ok.setOnKeyPressed(EnterOnlyInputHandler);
		}
		// The label reads "Connect" only when the connection is neither up nor in progress.
		if (!ConnectionManager.IsConnected() && !ConnectionManager.IsConnecting()) {
			ok.setText("Connect");
		}
		ok.setPrefSize(getButtonWidth(), getButtonHeight());
		ok.setFont(BUTTON_FONT);
		if (readOnly) {
			gridPane.add(ok, 0, 3, 4, 1);
		} else  {
			gridPane.add(ok, 0, 3, 2, 1);
		}
		GridPane.setValignment(ok, VPos.CENTER);
		GridPane.setHalignment(ok, HPos.CENTER);
		
		
		//Cancel Button
		if (!readOnly) //Never show a cancel button on viewable mode.
		{
			Button cancel = new Button();
			cancel.setOnKeyPressed(EnterOnlyInputHandler);
			cancel.setText("Cancel");
			cancel.setPrefSize(getButtonWidth(), getButtonHeight());
			cancel.setFont(BUTTON_FONT);
			gridPane.add(cancel, 2, 3, 2, 1);
			GridPane.setValignment(cancel, VPos.CENTER);
			GridPane.setHalignment(cancel, HPos.CENTER);
			
			cancel.setOnAction((event) -> {
				event.consume();
				stage.close();
			});
			
			cancel.setVisible(true);
		}
		
		ok.setOnAction((event) -> {
			event.consume();
			
			if (readOnly) {
				stage.close();
				return;
			}
			
			// Each check stops at the first empty field and focuses it. Nothing is stored until
			// all of them pass.
			if (hostnameField.getText() == null || hostnameField.getText().isEmpty()) {
				hostnameField.requestFocus();
				return;
			}
			if (portField.getText() == null || portField.getText().isEmpty()) {
				portField.requestFocus();
				return;
			}
			// Username and password are required for every port except "23".
			if (!portField.getText().equals("23") && !portField.getText().isEmpty()) {
				if (usernameField.getText() == null || usernameField.getText().isEmpty()) {
					usernameField.requestFocus();
					return;
				}
				if (passwordField.getText() == null || passwordField.getText().isEmpty()) {
					passwordField.requestFocus();
					return;
				}
			}
			
			// The hostname is stored before the port is parsed, so it is already saved if the port
			// parse fails below.
			ConnectionManager.SetHostname(hostnameField.getText());
			try {
				ConnectionManager.SetPort(Integer.parseInt(portField.getText()));
			}
			catch (NumberFormatException ex){
				portField.requestFocus();
				return;
			}
			ConnectionManager.SetUsername(usernameField.getText());
			ConnectionManager.SetPassword(passwordField.getText());
			ConnectionManager.SetTTY(ttyField.getText());
			
			// Positive is set only after every value has been stored.
			response = StageCallback.STAGE_RESPONSE.POSITIVE;
			stage.close();
		});
		
		gridPane.setStyle("-fx-border-color: lime; -fx-border-width: 5px;");
		
		/* Builds the scene and centers the stage over the main window, if there is one. */
		final Scene scene = new Scene(gridPane, width, height);
		
		stage.setWidth(width);
		stage.setHeight(height);
		if (readOnly) {
			stage.setTitle("Connection Info - View Only");
		} else {
			stage.setTitle("Connection Information");
		}
		stage.setScene(scene);
		stage.setResizable(false);
		// The window has no title bar, so its buttons are the way it is closed.
		stage.initStyle(StageStyle.UNDECORATED);
		
		// Without a main stage and scene the build reports failure. Otherwise the dialog is owned
		// by the main window, centered over it, kept on top and focused.
		if (Main.Stage != null && Main.Stage.getScene() != null)
		{
			stage.initOwner(Main.Stage.getScene().getWindow());
			stage.setX(Main.Stage.getX() + (Main.Stage.getWidth() - stage.getScene().getWidth()) / 2);
			stage.setY(Main.Stage.getY() + (Main.Stage.getHeight() - stage.getScene().getHeight()) / 2);
			stage.setAlwaysOnTop(true);
			
			onRequestFocus();
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Brings the stage forward, then focuses OK in read-only mode or the hostname field otherwise.
	 */
	@Override
	protected void onRequestFocus()
	{
		stage.toFront();
		if (readOnly) {
			ok.requestFocus();
		} else {
			hostnameField.requestFocus();
		}
	}
}
