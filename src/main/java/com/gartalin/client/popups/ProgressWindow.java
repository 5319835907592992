/*
 * A non-blocking popup that reports a task's progress. Callers set the title, message, progress
 * and maximum, and bound properties pass those values into the stage title, message label and
 * progress bar. The bar shows progress divided by maximum. A listener turns that ratio into a
 * whole-number percentage label and relabels Cancel as Done once it reaches 100%. Pressing the
 * button reports NEGATIVE, while a window close request reports POSITIVE only once the ratio
 * reaches 1. The window registers itself as a callback so the button gets focus when the window is
 * shown.
 */
package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import javafx.beans.binding.NumberBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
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

public class ProgressWindow extends BasePopupWindow implements StageCallback
{
	private static final double height = 200;
	private static final double width = 250;
	
	protected final StringProperty title = new SimpleStringProperty();
	protected final StringProperty message = new SimpleStringProperty();
	protected final DoubleProperty progress = new SimpleDoubleProperty();
	protected final DoubleProperty maximum = new SimpleDoubleProperty();
	/**
	 * Recomputed whenever progress or maximum changes, using double division. With both at their
	 * default of 0 the ratio is NaN. Progress 30 with maximum 120 gives 0.25.
	 */
	protected final NumberBinding progressAmount = progress.divide(maximum);
	private ProgressBar progressBar;
	private Label progressText;
	
	protected Button cancelButton;
	
	public ProgressWindow(StageCallback Callback)
	{
		super(Callback);
	}
	
	@Override
	protected String getTitle() 
	{
		return "Progress Window: " + title.get();
	}

	@Override
	protected boolean ShouldBlockInput() 
	{
		return false;
	}
	
	/**
	 * A null or empty title falls back to "Progress". childOnBuildStage binds the stage title to
	 * this property, so later calls update the open window.
	 */
	public void SetTitle(String Title)
	{
		if(Title != null && !Title.isEmpty())
		{
			title.setValue(Title);
		}
		else
		{
			title.setValue("Progress");
		}
	}
	
	/**
	 * A null or empty message falls back to "Current Progress". The message label is bound to this
	 * property.
	 */
	public void SetMessage(String Message)
	{
		if(Message != null && !Message.isEmpty())
		{
			message.setValue(Message);
		}
		else
		{
			message.setValue("Current Progress");
		}
	}
	
	public void SetProgress(double Progress)
	{
		progress.setValue(Progress);
	}
	
	public void SetMaximum(double Maximum)
	{
		maximum.setValue(Maximum);
	}
	
	/**
	 * Takes effect only after childOnBuildStage has created the bar and label. Before that both
	 * are null and the call does nothing, and the choice is not remembered.
	 */
	public void ToggleProgressBar(boolean ShowProgressBar)
	{
		if(progressBar != null)
		{
			progressBar.setVisible(ShowProgressBar);
		}
		if(progressText != null)
		{
			progressText.setVisible(ShowProgressBar);
		}
	}

	@Override
	protected boolean childOnBuildStage() 
	{
		final Font msgFont = Font.font(Font.getDefault().getName(), Font.getDefault().getSize() + 2);
		
		GridPane gridPane = new GridPane();
		gridPane.setHgap(0);
		gridPane.setVgap(0);
		gridPane.setPadding(new Insets(0, 10, 10, 10));
		
		ColumnConstraints Column0 = new ColumnConstraints();
		Column0.setPercentWidth(100);		
		
		RowConstraints Row0 = new RowConstraints();
		RowConstraints Row1 = new RowConstraints();
		RowConstraints Row2 = new RowConstraints();
		
		Row0.setPercentHeight(60);
		Row1.setPercentHeight(20);
		Row2.setPercentHeight(20);
		
		gridPane.getColumnConstraints().addAll(Column0);
		gridPane.getRowConstraints().addAll(Row0, Row1, Row2);
		
		stage.titleProperty().bind(title);
		
		Label messageArea = new Label();
		// The label takes the full width and the first row's share of the height: 200 × 60 / 100 =
		// 120.
		messageArea.setPrefSize(width, height * (Row0.getPercentHeight() / 100.0d));
		messageArea.setStyle("-fx-font-size: " + msgFont.getSize() + ";");
		messageArea.setAlignment(Pos.CENTER);
		messageArea.setWrapText(true);
		messageArea.setFocusTraversable(true);
		messageArea.setTextAlignment(TextAlignment.CENTER);
		messageArea.textProperty().bind(message);

		HBox progressBox = new HBox(10);
		progressBar = new ProgressBar();
		progressBar.progressProperty().bind(progressAmount);
		progressText = new Label();
		progressText.setPrefSize(125, 100);
		progressText.setStyle("-fx-font-size: " + msgFont.getSize() + ";");
		progressText.setTextAlignment(TextAlignment.LEFT);
		// Stays "?%" until the ratio first changes, because the listener below reacts only to
		// changes.
		progressText.setText("?%");
		progressBox.getChildren().addAll(progressBar, progressText);
		
		cancelButton = new Button("Cancel");
		cancelButton.setPrefSize(getButtonWidth(), getButtonHeight());
		cancelButton.setFont(msgFont);
		cancelButton.setOnKeyPressed(EnterOnlyInputHandler);
		cancelButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				// The button reports NEGATIVE even when it reads Done. stage.close() does not
				// raise a close request, so the close-request handler below does not run for it.
				response = STAGE_RESPONSE.NEGATIVE;
				stage.close();
			}
		});
		progressAmount.addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				// Casting truncates, so a ratio of 0.999 shows 99%, and the label switches to Done
				// only at a full 1.0. Ratios above 1 show more than 100%; for example, 150 of 100
				// shows 150%.
				int percent = (int)(newValue.doubleValue() * 100);
				progressText.setText(percent + "%");
				
				if(percent >= 100)
				{
					cancelButton.setText("Done");
				}
			}
		});
		
		gridPane.add(messageArea, 0, 0, 1, 1);
		GridPane.setValignment(messageArea, VPos.CENTER);
		GridPane.setHalignment(messageArea, HPos.CENTER);
		gridPane.add(progressBox, 0, 1, 1, 1);
		GridPane.setValignment(progressBox, VPos.CENTER);
		GridPane.setHalignment(progressBox, HPos.CENTER);
		gridPane.add(cancelButton, 0, 2, 1, 1);
		GridPane.setValignment(cancelButton, VPos.CENTER);
		GridPane.setHalignment(cancelButton, HPos.CENTER);
		
		Scene thisScene = new Scene(gridPane, width, height);
		stage.setWidth(width);
		stage.setHeight(height);
		stage.setScene(thisScene);
		stage.setResizable(false);
		stage.initStyle(StageStyle.UTILITY);
		stage.initOwner(Main.Stage.getScene().getWindow());
		stage.setX(Main.Stage.getX() + (Main.Stage.getWidth() - stage.getScene().getWidth()) / 2);
		stage.setY(Main.Stage.getY() + (Main.Stage.getHeight() - stage.getScene().getHeight()) / 2);
		// Runs for close requests from the window system, such as the title-bar close button.
		stage.setOnCloseRequest(new EventHandler<WindowEvent>()
		{
			@Override
			public void handle(WindowEvent event)
			{
				// This tests the ratio progress / maximum. A close request counts as
				// POSITIVE once the ratio reaches 1.0.
				if(!(progressAmount.doubleValue() >= 1.0d))
				{
					response = STAGE_RESPONSE.NEGATIVE;
				}
				else
				{
					response = STAGE_RESPONSE.POSITIVE;
				}
			}
		});
		
		AddCallback(this);
		
		return true;
	}

	@Override
	public void onWindowShown(BaseStageWindow Window) 
	{
		if(Window == this)
		{
			if(cancelButton != null)
			{
				cancelButton.requestFocus();
			}
		}
	}

	@Override
	public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response) 
	{
		// Do nothing
	}

	@Override
	protected void onRequestFocus()
	{
		// cancelButton is null until childOnBuildStage runs, so focus requests before then are
		// ignored.
		if(cancelButton != null)
		{
			cancelButton.requestFocus();
		}
	}
}
