/*
 * Shows a modal popup where the user picks foreground and background colors, previews them as
 * sample text on a canvas, and sends both colors over the connection when the window closes. Only
 * one instance is kept, in a static field: Show either builds a new window or refocuses the one
 * already open. The window registers itself as its own callback. Its hidden handler encodes each
 * color as nine decimal digits and passes them to ConnectionManager. Accept stores the picker
 * values first; otherwise the colors passed to the constructor are sent.
 */
package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.processor.Colors;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.StageStyle;

public class ColorPickerWindow extends BasePopupWindow implements StageCallback
{
	//Static Field to hold our static instances of ourself.
	private static ColorPickerWindow window = null;
	
	/***************************************************************
	* Public Static API
	***************************************************************/
	/**
	 * This function can be used to cause an instance of this Stage to be shown. 
	 * It should be used instead of trying to create or manage a stage YOURSELF.
	 * The callback passed in is REQUIRED to be implemented and is used to notify
	 * users of this library when a stage is shown or hidden. Hidden would of
	 * course occur when the user finished the dialog sequence with the resulting
	 * response to accepting it or denying it.
	 * @param Callback
	 */
	public static void Show(final StageCallback Callback, final Color ForegroundColor, final Color BackgroundColor)
	{
		// A new window is built when none exists or the last one has been hidden, so each fresh
		// Show starts from the colors passed in. A window that is still open keeps its current
		// picker state.
		if(window == null || window.isShowing() == false)
		{
			window = new ColorPickerWindow(Callback, ForegroundColor, BackgroundColor);
			window.Show();
		}
		else
		{
			try {
				// RequestFocus throws IllegalStateException when called off the JavaFX thread, so
				// the call is retried through Platform.runLater. Any error from that retry is
				// ignored.
				window.RequestFocus();
			}
			catch(IllegalStateException ex) {
				//Illegal State Exception indicates we are not on the correct thread.
				try {
					Platform.runLater(() -> window.RequestFocus());
				}
				catch(Exception ex2) {}
			}
		}
	}
	
	
	
	
	
	/**
	 * Used for both the scene and the stage size, and for centering over the main window.
	 */
	private static final double width = 300;
	private static final double height = 225;
	
	private Button cancelButton = null;
	
	//The original foreground and background colors that came in.
	private final Color originalForeground;
	private final Color originalBackground;
	
	
	/**
	 * These start as the original colors and are replaced only by Accept, so closing any other way
	 * sends the original colors back.
	 */
	private Color sendForeground;
	private Color sendBackground;
	
	//Only want to be able to interact with the static API, Constructor is private.
	private ColorPickerWindow(final StageCallback Callback, final Color ForegroundColor, final Color BackgroundColor)
	{
		super(Callback);
		
		//Handles if one of the color parameters is null.
		Color fc = ForegroundColor;
		Color bc = BackgroundColor;
		// A null color falls back to the client's default, so the pickers, the preview and
		// SendColor never receive null.
		if(fc == null)
			fc = Colors.DefaultForegroundColor();
		if(bc == null)
			bc = Colors.DefaultBackgroundColor();
		
		originalForeground = fc;
		originalBackground = bc;
		
		sendForeground = fc;
		sendBackground = bc;
		
		// Defaults to NEGATIVE so that closing the window without Accept is reported as a refusal.
		response = STAGE_RESPONSE.NEGATIVE;
	}
	
	
	/**
	 * This simply returns the title for our 
	 * window.
	 */
	@Override
	protected String getTitle()
	{
		return "Color Picker";
	}
	
	@Override
	protected boolean ShouldBlockInput() { return true; }
	
	
	private void UpdateText(final Canvas Example, final Color ForegroundColor, final Color BackgroundColor)
	{
		GraphicsContext gc = Example.getGraphicsContext2D();
	    // Clears the canvas, then paints the whole area in the background color before the text,
	    // so the previous preview leaves no trace.
	    gc.clearRect(0, 0, Example.getWidth(), Example.getHeight());
	    gc.setFill(BackgroundColor);
	    gc.fillRect(0,0, Example.getWidth(), Example.getHeight());
	    gc.setFill(ForegroundColor);
		// The baseline sits at half the canvas height: for the 90-pixel canvas, y = 90 - 45 = 45,
		// with a 5-pixel left margin.
		gc.fillText("This is Some Sample Text", 5, Example.getHeight() - (Example.getHeight() / 2));
	}
	
	@Override
	protected boolean childOnBuildStage()
	{	
		Canvas Example = new Canvas(270, 90);
		ColorPicker FPicker = new ColorPicker();
		ColorPicker BPicker = new ColorPicker();
		
		GridPane gridPane = new GridPane();
		gridPane.setHgap(0.0);
		gridPane.setVgap(0.0);
		gridPane.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		
		ColumnConstraints column0 = new ColumnConstraints();
		ColumnConstraints column1 = new ColumnConstraints();
		column0.setPercentWidth(50.0);
		column1.setPercentWidth(50.0);
		column0.setFillWidth(true);
		
		RowConstraints row0 = new RowConstraints();
		RowConstraints row1 = new RowConstraints();
		RowConstraints row2 = new RowConstraints();
		RowConstraints row3 = new RowConstraints();
		row0.setPercentHeight(10.0);
		row1.setPercentHeight(20.0);
		row2.setPercentHeight(55.0);
		row3.setPercentHeight(20.0);
		gridPane.getColumnConstraints().addAll(column0, column1);
		gridPane.getRowConstraints().addAll(row0, row1, row2, row3);
		
		Label label1 = new Label("Foreground");
		Label label2 = new Label("Background");
		
		Example.getGraphicsContext2D().setFont(Font.font("Monospaced", FontWeight.BOLD, 18));
		UpdateText(Example, originalForeground, originalBackground);
		
		FPicker.setValue(originalForeground);
		FPicker.setFocusTraversable(true);
		// Each listener redraws using its own new value plus the other picker's current value, so
		// the preview always shows both selections together.
		FPicker.valueProperty().addListener(
				(observable, oldColor, newColor) -> {
					UpdateText(Example, newColor, BPicker.getValue());
				});
		
		BPicker.setValue(originalBackground);
		BPicker.setFocusTraversable(true);
		BPicker.valueProperty().addListener(
				(observable, oldColor, newColor) -> {
					UpdateText(Example, FPicker.getValue(), newColor);
				});
		
		Button acceptButton = new Button("Accept");
		acceptButton.setOnKeyPressed(EnterOnlyInputHandler);
		// The picker values are copied into the send fields before the stage closes, because the
		// hidden callback reads those fields.
		acceptButton.setOnAction((event) -> {
			sendForeground = FPicker.getValue();
			sendBackground = BPicker.getValue();
			
			response = STAGE_RESPONSE.POSITIVE;
			stage.close();
		});
		acceptButton.setFocusTraversable(true);
		acceptButton.setFont(BUTTON_FONT);
		acceptButton.setPrefSize(getButtonWidth(), getButtonHeight());
		
		cancelButton = new Button("Cancel");
		cancelButton.setOnKeyPressed(EnterOnlyInputHandler);
		// Only sets the response and closes. The send fields keep the original colors.
		cancelButton.setOnAction((event) -> {
			response = STAGE_RESPONSE.NEGATIVE;
			stage.close();
		});
		cancelButton.setFocusTraversable(true);
		cancelButton.setFont(BUTTON_FONT);
		cancelButton.setPrefSize(getButtonWidth(), getButtonHeight());
		
		gridPane.add(label1, 0, 0);
		GridPane.setValignment(label1, VPos.CENTER);
		GridPane.setHalignment(label1, HPos.CENTER);
		
		gridPane.add(label2, 1, 0);
		GridPane.setValignment(label2, VPos.CENTER);
		GridPane.setHalignment(label2, HPos.CENTER);
		
		gridPane.add(FPicker, 0, 1, 1, 1);
		GridPane.setValignment(FPicker, VPos.CENTER);
		GridPane.setHalignment(FPicker, HPos.CENTER);
		
		gridPane.add(BPicker, 1, 1, 1, 1);
		GridPane.setValignment(BPicker, VPos.CENTER);
		GridPane.setHalignment(BPicker, HPos.CENTER);

		gridPane.add(Example, 0, 2, 2, 1);
		GridPane.setValignment(Example, VPos.CENTER);
		GridPane.setHalignment(Example, HPos.CENTER);

		gridPane.add(acceptButton, 0, 3);
		GridPane.setValignment(acceptButton, VPos.CENTER);
		GridPane.setHalignment(acceptButton, HPos.CENTER);
		
		gridPane.add(cancelButton, 1, 3);
		GridPane.setValignment(cancelButton, VPos.CENTER);
		GridPane.setHalignment(cancelButton, HPos.CENTER);
		
		final Scene thisScene = new Scene(gridPane, width, height);
		
		stage.setWidth(width);
		stage.setHeight(height);
		stage.setTitle("Please Select a Color");
		stage.setScene(thisScene);
		stage.setResizable(false);
		// JavaFX allows initStyle and initOwner only before the stage is first shown, which is why
		// they are set while the stage is being built.
		stage.initStyle(StageStyle.UTILITY);
		
		stage.initOwner(Main.Stage.getScene().getWindow());
		// Centers the popup over the main stage. For example, a main stage at x=100 with width 800
		// and this 300-wide scene gives 100 + (800 - 300) / 2 = 350.
		stage.setX(Main.Stage.getX() + (Main.Stage.getWidth() - stage.getScene().getWidth()) / 2);
		stage.setY(Main.Stage.getY() + (Main.Stage.getHeight() - stage.getScene().getHeight()) / 2);
		
		// Registering this window as a callback is what makes onWindowHidden run and send the
		// colors.
		AddCallback(this);
		return true;
	}
	
	@Override
	protected void onRequestFocus()
	{
		// Relies on childOnBuildStage having created cancelButton, so the default focus lands on
		// Cancel rather than Accept.
		cancelButton.requestFocus();
	}
	
	
	/***************************************************************
	* Implementation of Stage Callback API
	***************************************************************/
	@Override
	public void onWindowShown(BaseStageWindow Window)
	{ 
	}


	@Override
	public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response)
	{
		// Sends the foreground and then the background as two separate calls. If the first call
		// throws, the second is skipped, and the error is both logged and displayed.
		try {
			SendColor(sendForeground);
			SendColor(sendBackground);
		}
		catch(Exception ex) {
			LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, "Send Color Error", "Unable to send selected colors.\n" + ex.getLocalizedMessage(), null);
		}
	}
	
	
	
	private void SendColor(final Color sendThis)
	{
		// Each channel in the range 0.0 to 1.0 is scaled to 0 to 255 and truncated. For example,
		// 0.5 * 255 = 127.5 becomes 127.
		int red = (int)(sendThis.getRed() * 255);
		int green = (int)(sendThis.getGreen() * 255);
		int blue = (int)(sendThis.getBlue() * 255);
		
		String redStr = Integer.toString(red);
		// The two checks pad every value to exactly three digits: 5 becomes "005", 50 becomes
		// "050", and 255 stays "255". The fixed character positions below depend on this.
		if(red < 10)
			redStr = "0" + redStr;
		if(red < 100)
			redStr = "0" + redStr;
			
		String greenStr = Integer.toString(green);
		if(green < 10)
			greenStr = "0" + greenStr;
		if(green < 100)
			greenStr = "0" + greenStr;
			
		String blueStr = Integer.toString(blue);
		if(blue < 10)
			blueStr = "0" + blueStr;
		if(blue < 100)
			blueStr = "0" + blueStr;
		
		//Creates the char array to send.
		char[] ColorsPicked = new char[9];
		// The array holds red, green and blue as three digits each. For example, RGB (255, 0, 128)
		// becomes "255000128".
		ColorsPicked[0] = redStr.charAt(0);
		ColorsPicked[1] = redStr.charAt(1);
		ColorsPicked[2] = redStr.charAt(2);
		ColorsPicked[3] = greenStr.charAt(0);
		ColorsPicked[4] = greenStr.charAt(1);
		ColorsPicked[5] = greenStr.charAt(2);
		ColorsPicked[6] = blueStr.charAt(0);
		ColorsPicked[7] = blueStr.charAt(1);
		ColorsPicked[8] = blueStr.charAt(2);
		
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Sending the color " + new String(ColorsPicked));
		
		// Each color goes out as its own nine-character chunk.
		ConnectionManager.SendData(ColorsPicked);
	}
}
