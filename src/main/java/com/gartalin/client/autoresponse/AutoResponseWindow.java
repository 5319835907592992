/*
 * Builds a modal utility popup with one numbered row per auto response, each row holding a
 * wait-for text field and a then-send text field capped at 20 characters. The caller fills or
 * reads WaitForFields and ThenSendFields and learns the outcome from response, which starts
 * NEGATIVE; only OK in an editable window turns it POSITIVE. In read-only mode the fields are
 * disabled, Cancel is left out and OK sits in the middle column. childOnBuildStage creates the
 * fields, so both arrays stay null until it has run.
 */
package com.gartalin.client.autoresponse;

import com.gartalin.client.Main;
import com.gartalin.client.popups.BasePopupWindow;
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
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.stage.StageStyle;

class AutoResponseWindow extends BasePopupWindow
{
	//Constants
	private static final double height = 420;
	private static final double width = 350;
	
	//Variables
	final boolean ReadOnly;
	private Button ok;
	
	/**
	 * Index x holds the field for row #x+1; the length is MAX_AUTO_RESPONSES, and the index
	 * matches ThenSendFields one for one.
	 */
	FSITextField[] WaitForFields;
	FSITextField[] ThenSendFields;
			
	/**
	 * Constructor
	 */
	AutoResponseWindow(StageCallback Callback, boolean ReadOnly)
	{
		super(Callback);
		this.ReadOnly = ReadOnly;
		// Starting negative means any close that does not go through OK in an editable window,
		// Cancel included, leaves response negative.
		response = StageCallback.STAGE_RESPONSE.NEGATIVE;
	}
	
	@Override
	protected String getTitle()
	{
		return "Auto Response Window";
	}
	
	@Override
	protected boolean ShouldBlockInput()
	{
		return true;
	}
	
	@Override
	protected void onRequestFocus() { }
	
	@Override
	protected boolean childOnBuildStage()
	{
		//Create top pane layout
		GridPane gridPane = new GridPane();
		gridPane.setHgap(0.0);
		gridPane.setVgap(0.0);
		gridPane.setPadding(new Insets(10, 10, 10, 10));
				
		//Create Column Constraints
		final ColumnConstraints Column0 = new ColumnConstraints();
		final ColumnConstraints Column1 = new ColumnConstraints();
		final ColumnConstraints Column2 = new ColumnConstraints();
		// The three percentages add up to 100, so the label column and both field columns share
		// the full grid width.
		Column0.setPercentWidth(33);
		Column1.setPercentWidth(34);
		Column2.setPercentWidth(33);
				
		//Apply constraints
		gridPane.getColumnConstraints().addAll(Column0, Column1, Column2);
		
		final int LabelColumn = 0;
		final int WaitForColumn = 1;
		final int ThenSendColumn = 2;
		
		//Create labels and fields
		WaitForFields = new FSITextField[AutoResponseManager.MAX_AUTO_RESPONSES];
		ThenSendFields = new FSITextField[AutoResponseManager.MAX_AUTO_RESPONSES];
		// Each row constraint is 8% of the height, and the same RowConstraints object is added
		// once per response, so those rows all share it.
		final double rowPercent = 8.0; 
		RowConstraints row = new RowConstraints();
		row.setPercentHeight(rowPercent);
		Tooltip waitTooltip = new Tooltip("Will wait for this text");
		Tooltip sendTooltip = new Tooltip("Then send this text");
		Insets margin = new Insets(2.0, 10.0, 2.0, 10.0);
		// Row 0 holds the column headers, so response x goes into grid row x + 1; for example, the
		// first response (x = 0) is labelled #1 and sits in row 1.
		for(int x = 0; x < AutoResponseManager.MAX_AUTO_RESPONSES; x++)
		{
			gridPane.getRowConstraints().add(row);
			Label lbl = new Label("#" + (x + 1));
			gridPane.add(lbl, LabelColumn, x + 1);
			GridPane.setMargin(lbl, margin);
			GridPane.setValignment(lbl, VPos.CENTER);
			GridPane.setHalignment(lbl, HPos.RIGHT);
			WaitForFields[x] = new FSITextField();
			WaitForFields[x].setMaxLength(20);
			WaitForFields[x].setTooltip(waitTooltip);
			WaitForFields[x].setPromptText("Wait For...");
			WaitForFields[x].setDisable(ReadOnly);
			// Enter in either field fires OK through enterHandler, so in an editable window it
			// accepts the whole form.
			WaitForFields[x].setOnAction(enterHandler);
			gridPane.add(WaitForFields[x], WaitForColumn, x + 1);
			GridPane.setMargin(WaitForFields[x], margin);
			GridPane.setValignment(WaitForFields[x], VPos.CENTER);
			GridPane.setHalignment(WaitForFields[x], HPos.CENTER);
			ThenSendFields[x] = new FSITextField();
			ThenSendFields[x].setMaxLength(20);
			ThenSendFields[x].setTooltip(sendTooltip);
			ThenSendFields[x].setPromptText("Then Send...");
			ThenSendFields[x].setDisable(ReadOnly);
			ThenSendFields[x].setOnAction(enterHandler);
			gridPane.add(ThenSendFields[x], ThenSendColumn, x + 1);
			GridPane.setMargin(ThenSendFields[x], margin);
			GridPane.setValignment(ThenSendFields[x], VPos.CENTER);
			GridPane.setHalignment(ThenSendFields[x], HPos.CENTER);
		}//End for
		Label waitLabel = new Label("Wait For");
		gridPane.add(waitLabel, WaitForColumn, 0);
		GridPane.setMargin(waitLabel, margin);
		GridPane.setValignment(waitLabel, VPos.CENTER);
		GridPane.setHalignment(waitLabel, HPos.CENTER);
		Label sendLabel = new Label("Then Send");
		gridPane.add(sendLabel, ThenSendColumn, 0);
		GridPane.setMargin(sendLabel, margin);
		GridPane.setValignment(sendLabel, VPos.CENTER);
		GridPane.setHalignment(sendLabel, HPos.CENTER);
		
		// The buttons go in grid row 12, so MAX_AUTO_RESPONSES must stay at 11 or fewer for the
		// last field row to stay above them.
		final int BottomRow = 12;		//Keep this below the other rows.
		int OkColumn = 1;
		
		// Only an editable window gets Cancel. OK then moves to the label column and Cancel takes
		// the then-send column, while a read-only window keeps a single OK in the middle column.
		if(!ReadOnly)
		{
			OkColumn = 0;
			//Create the Cancel Button
			Button cancel = new Button("Cancel");
			cancel.setOnKeyPressed(ESCOrEnterInputHandler);
			cancel.setFont(BUTTON_FONT);
			cancel.setPrefSize(getButtonWidth(), getButtonHeight());
			cancel.setFont(BUTTON_FONT);
			gridPane.add(cancel, ThenSendColumn, BottomRow);
			GridPane.setValignment(cancel, VPos.CENTER);
			GridPane.setHalignment(cancel, HPos.CENTER);
			cancel.setOnAction(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent event)
				{
					event.consume();
					AutoResponseWindow.this.response = StageCallback.STAGE_RESPONSE.NEGATIVE;
					AutoResponseWindow.this.stage.close();
				}//End method
			}); //End button event setup
			cancel.setVisible(!ReadOnly);
		}//End if
		
		//Create the OK Button
		ok = new Button();
		ok.setText("OK");
		// In read-only mode OK takes the ESC-or-Enter key handler that Cancel uses in editable
		// mode; otherwise OK takes the Enter-only handler.
		if(ReadOnly)
			ok.setOnKeyPressed(ESCOrEnterInputHandler);
		else
			ok.setOnKeyPressed(EnterOnlyInputHandler);
		ok.setPrefSize(getButtonWidth(), getButtonHeight());
		ok.setFont(BUTTON_FONT);
		gridPane.add(ok , OkColumn, BottomRow);
		GridPane.setValignment(ok, VPos.CENTER);
		GridPane.setHalignment(ok, HPos.CENTER);
		
		ok.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				event.consume();
				// In read-only mode OK only closes, so response stays NEGATIVE and the caller has
				// nothing to save.
				if(!ReadOnly)
					AutoResponseWindow.this.response = StageCallback.STAGE_RESPONSE.POSITIVE;
				AutoResponseWindow.this.stage.close();
			}//End method
		}); //End button event setup
		
		//Create the Scene
		final Scene scene = new Scene(gridPane, width, height);
		
		stage.setWidth(width);
		stage.setHeight(height);
		
		if(ReadOnly)
			stage.setTitle("Auto Responses - View Only");
		else
			stage.setTitle("Auto Responses");
		
		stage.setScene(scene);
		stage.setResizable(false);
		// initStyle and initOwner must run before the stage is first shown, because JavaFX rejects
		// them once it is showing.
		stage.initStyle(StageStyle.UTILITY);
		
		// With no main stage or scene there is no owner to attach to or centre on, so the method
		// reports failure with the scene already set but no owner or position.
		if(Main.Stage == null || Main.Stage.getScene() == null)
			return false;

		stage.initOwner(Main.Stage.getScene().getWindow());
		// Centres the popup over the main stage: for a main stage at x = 100 that is 1000 wide and
		// this 350-wide scene, x = 100 + (1000 - 350) / 2 = 425; Y is worked out the same way from
		// the heights.
		stage.setX(Main.Stage.getX() + (Main.Stage.getWidth() - (stage.getScene().getWidth()))/2);
		stage.setY(Main.Stage.getY() + (Main.Stage.getHeight() - (stage.getScene().getHeight()))/2);
		
		return true;
	}
	
	//Pressing enter in a text field fires the OK button
	private final EventHandler<ActionEvent> enterHandler = new  EventHandler<ActionEvent>()
	{
		@Override
		public void handle(ActionEvent event)
		{
			ok.fire();
		}
	};


}//End Class
