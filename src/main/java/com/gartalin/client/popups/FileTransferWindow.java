/*
 * Builds a fixed-size utility window, centred over the main stage, that tracks a transfer's
 * progress. The constructor clears the title and message, sets progress to 0 of 100 and defaults
 * the response to NEGATIVE. childOnBuildStage then binds the title, message label and progress bar
 * to the inherited properties. A listener on progressAmount, read as a fraction where 1.0 is done,
 * rewrites the percent label and, on completion, enables OK and Open and disables Cancel. Each
 * button, or closing the window itself, sets response before the stage closes.
 */
package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.window.UIScalingManager;
import com.gartalin.library.javafx.popup.StageCallback;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

/**
 * This class creates a window to show the progress
 * of a file transfer.
 * 
 * @see ProgressWindow
 */
public class FileTransferWindow extends ProgressWindow
{
	/** The height of the window when not scaled */
	private static final double ORIG_HEIGHT = 200;

	/** The width of the window when not scaled */
	private static final double ORIG_WIDTH  = 250;

	/**
	 * Assigned in childOnBuildStage, so it is null until the stage is built.
	 */
	private Button cancelButton;

	public FileTransferWindow(StageCallback Callback)
	{
		super(Callback);

		SetTitle(null);
		SetMessage(null);
		progress.setValue(0);
		maximum.setValue(100);

		// Default to a negative response
		response = StageCallback.STAGE_RESPONSE.NEGATIVE;
	}

	@Override
	protected boolean childOnBuildStage()
	{
		// Construct the main UI component
		double width  = UIScalingManager.GetCorrectedDouble(ORIG_WIDTH);
		// Every size below derives from these scaled values of the unscaled 250 by 200.
		double height = UIScalingManager.GetCorrectedDouble(ORIG_HEIGHT);

		// The message font is the default font two sizes larger.
		final Font msgFont = Font.font(Font.getDefault().getName(),Font.getDefault().getSize() + 2);

		GridPane gridPane = new GridPane();
		gridPane.setHgap(0);
		gridPane.setVgap(0);
		// There is no top padding, and 10 on the right, bottom and left.
		gridPane.setPadding(new Insets(0, 10, 10, 10));

		// Setup the columns
		ColumnConstraints column0 = new ColumnConstraints();
		ColumnConstraints column1 = new ColumnConstraints();
		ColumnConstraints column2 = new ColumnConstraints();
		column0.setPercentWidth(33);
		column1.setPercentWidth(34);
		// The three widths sum to 100, so the three button columns fill the row.
		column2.setPercentWidth(33);

		// Setup the rows
		RowConstraints row0 = new RowConstraints();
		RowConstraints row1 = new RowConstraints();
		RowConstraints row2 = new RowConstraints();
		row0.setPercentHeight(60);
		row1.setPercentHeight(20);
		// Rows hold the message, the progress box and the buttons, in that order.
		row2.setPercentHeight(20);

		// Add the constraints to the grid
		gridPane.getColumnConstraints().addAll(column0, column1, column2);
		gridPane.getRowConstraints().addAll(row0, row1, row2);

		// Bind the title
		stage.titleProperty().bind(title);

		// The information label
		final Label messageArea = new Label();
		// The label takes the first row's share of the height, e.g. unscaled 200 * 60 / 100 = 120.
		messageArea.setPrefSize(width, height * (row0.getPercentHeight() / 100));
		messageArea.setStyle("-fx-font-size: " + msgFont.getSize() + ";");
		messageArea.setAlignment(Pos.CENTER);
		messageArea.setWrapText(true);
		messageArea.setFocusTraversable(true);
		messageArea.setTextAlignment(TextAlignment.CENTER);
		messageArea.textProperty().bind(message);

		// The progress indicator
		HBox progressBox = new HBox(10);

		ProgressBar progressBar = new ProgressBar();
		progressBar.progressProperty().bind(progressAmount);

		final Label progressText = new Label();
		// This is half the window in each direction, 125 by 100 unscaled.
		progressText.setPrefSize(width * 0.5, height * 0.5);
		progressText.setStyle("-fx-font-size: " + msgFont.getSize() + ";");
		progressText.setTextAlignment(TextAlignment.LEFT);
		// "?%" stays until progressAmount first changes, since the listener is added after the
		// constructor already set progress to 0.
		progressText.setText("?%");

		progressBox.getChildren().addAll(progressBar, progressText);

		// The cancel button
		cancelButton = new Button("Cancel");
		cancelButton.setPrefSize(getButtonWidth(), getButtonHeight());
		cancelButton.setFont(msgFont);
		cancelButton.setOnKeyPressed(EnterOnlyInputHandler);
		cancelButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				response = StageCallback.STAGE_RESPONSE.NEGATIVE;
				// Stage.close() does not raise a close request, so the close-request handler below
				// cannot overwrite this response.
				stage.close();
			}
		});

		// The OK button
		final Button okButton = new Button("OK");
		okButton.setPrefSize(getButtonWidth(), getButtonHeight());
		okButton.setFont(msgFont);
		okButton.setOnKeyPressed(EnterOnlyInputHandler);
		okButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				response = StageCallback.STAGE_RESPONSE.POSITIVE;
				stage.close();
			}
		});
		// OK and Open stay disabled until the listener sees progress reach 1.0.
		okButton.setDisable(true);

		// The Open button
		final Button openButton = new Button("Open");
		openButton.setPrefSize(getButtonWidth(), getButtonHeight());
		// Open takes BUTTON_FONT, while OK and Cancel take msgFont.
		openButton.setFont(BUTTON_FONT);
		openButton.setOnKeyPressed(EnterOnlyInputHandler);
		openButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				// OPTIONAL lets the caller tell Open apart from OK, which gives POSITIVE.
				response = StageCallback.STAGE_RESPONSE.OPTIONAL;
				stage.close();
			}
		});
		openButton.setDisable(true);

		// If the progress amount reaches 100% then enable OK/Open and disable Cancel
		progressAmount.addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				// Once flipped, the buttons are never switched back, even if progress later drops
				// below 1.0.
				if(newValue.doubleValue() >= 1.0)
				{
					okButton.setDisable(false);
					openButton.setDisable(false);
					cancelButton.setDisable(true);
				}

				// Update the percent done label
				int percent = (int)(newValue.doubleValue()  * 100);
				progressText.setText(percent + "%");
			}
		});
		
		// Add the user controls to the grid
		gridPane.add(messageArea, 0, 0, 3, 1);
		GridPane.setValignment(messageArea, VPos.CENTER);
		GridPane.setHalignment(messageArea, HPos.CENTER);
		gridPane.add(progressBox, 0, 1, 3, 1);
		GridPane.setValignment(progressBox, VPos.CENTER);
		GridPane.setHalignment(progressBox, HPos.CENTER);
		
		// The bottom row places OK, Open and Cancel one per column, left to right.
		gridPane.add(okButton, 0, 2, 1, 1);
		GridPane.setValignment(okButton, VPos.CENTER);
		GridPane.setHalignment(okButton, HPos.CENTER);
		gridPane.add(openButton, 1, 2, 1, 1);
		GridPane.setValignment(openButton, VPos.CENTER);
		GridPane.setHalignment(openButton, HPos.CENTER);
		gridPane.add(cancelButton, 2, 2, 1, 1);
		GridPane.setValignment(cancelButton, VPos.CENTER);
		GridPane.setHalignment(cancelButton, HPos.CENTER);

		// Set up the scene
		Scene thisScene = new Scene(gridPane, width, height);
		stage.setWidth(width);
		stage.setHeight(height);
		stage.setScene(thisScene);
		stage.setResizable(false);
		// JavaFX requires the style and owner to be set before the stage is first shown.
		stage.initStyle(StageStyle.UTILITY);
		
		stage.initOwner(Main.Stage.getScene().getWindow());
		// Centres over the main stage, e.g. x 100, width 800 and scene width 250 give 100 + 275 =
		// 375.
		stage.setX(Main.Stage.getX()+((Main.Stage.getWidth() - stage.getScene().getWidth()) / 2 ));
		stage.setY(Main.Stage.getY()+((Main.Stage.getHeight() - stage.getScene().getHeight()) / 2 ));

		stage.setOnCloseRequest(new EventHandler<WindowEvent>()
		{
			@Override
			public void handle(WindowEvent event)
			{
				// When the window itself is closed, the response is decided by comparing the
				// fraction of progress done with 1.0.
				if(progressAmount.getValue().doubleValue() < 1.0)
				{
					response = StageCallback.STAGE_RESPONSE.NEGATIVE;
				}
				else
				{
					response = StageCallback.STAGE_RESPONSE.POSITIVE;
				}
			}
		});

		// The build always reports success.
		return true;
	}
}
