/*
 * A popup that shows a bold header above a read-only, wrapped text area and a Close button. Text
 * is fed in by character or by string and goes to the header until DoneWithTitle runs or AddData
 * receives a file separator; after that it goes to the message. When the stage is built, a header
 * with no message is moved into the body, and the window gets a fixed 400 by 300 size, centred
 * over the main stage or the default screen. Its onWindowShown and onRequestFocus put focus on the
 * Close button.
 */
package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.output.OutputConstants;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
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
import javafx.stage.StageStyle;

public class BasicTextWindow extends BasePopupWindow implements StageCallback
{
	private static final double width = 400;
	private static final double height = 300;
	
	private final StringBuilder Header;
	protected final StringBuilder Message;
	/**
	 * Starts true and is only ever set to false here, so once the header is closed, later added
	 * text always goes to the message; SetTitle can still replace the header.
	 */
	private boolean toHeader = true;
	
	
	
	
	/**
	 * Public constructor.
	 * @param Callback
	 */
	public BasicTextWindow(StageCallback Callback)
	{
		super(Callback);
		Header = new StringBuilder();
		Message = new StringBuilder();
		
	}

	
	
	
	@Override
	protected String getTitle()
	{
		return "Basic Text Window: " + Header.toString();
	}
	
	
	
	
	@Override
	protected boolean ShouldBlockInput()
	{
		return true;
	}
	
	
	/**
	 * Marks the end of the header. After this point, all added data is added to the message.
	 */
	public void DoneWithTitle()
	{
		toHeader = false;
	}
	
	/**
	 * Adds to the current title or message
	 * @param newData
	 * @NOTE: A file separator (FS) character ends the title
	 */
	public void AddData(char newData)
	{
		// The separator itself is consumed and never stored; a second one just repeats the switch
		// to the message.
		if (newData == OutputConstants.FS)
		{
			DoneWithTitle();
		}
		else if(toHeader)
		{
			Header.append(newData);
		}
		else
		{
			Message.append(newData);
		}
	}
	
	/**
	 * Add all the text to the title or message, based on if we're done with title
	 * @param newText
	 */
	public void AddText(String newText)
	{
		// Unlike AddData, this does not look for the file separator, so one inside newText is
		// appended as ordinary text and does not end the header.
		if(toHeader)
		{
			Header.append(newText);
		}
		else
		{
			Message.append(newText);
		}
	}
	
	/**
	 * Deletes the current information and sets it to the new text
	 * @param newText
	 */
	public void SetText(String newText)
	{
		// Replaces whichever buffer is currently receiving text, whereas SetTitle and SetMessage
		// each target one buffer regardless of toHeader.
		if(toHeader)
		{
			if (Header.length() > 0)
				Header.delete(0, Header.length());
			
			Header.append(newText);
		}
		else
		{
			if (Message.length() > 0)
				Message.delete(0, Message.length());
			
			Message.append(newText);
		}
	}
	
	
	public void SetTitle(String newTitle)
	{
		Header.delete(0, Header.length());
		Header.append(newTitle);
	}
	
	
	public void SetMessage(String newMessage)
	{
		if (Message.length() > 0)
			Message.delete(0, Message.length());
		
		Message.append(newMessage);
	}
	
	
	public boolean isValid()
	{
		// Both parts must be non-empty, so a header-only window reports false here even though
		// childOnBuildStage can still show it.
		return (Message.length() > 0 && Header.length() > 0);
	}
	
	
	protected Button closeButton;
	
	/**
	 * After all the common components are built, this creates the GUI components
	 * @return true once the stage is built
	 */
	@Override
	protected boolean childOnBuildStage()
	{
		// A lone header becomes the body under a fixed heading: header "Disk full" with no message
		// shows "Message Received" above the text "Disk full".
		if (Message.length() == 0 && Header.length() > 0)
		{
			Message.append(Header.toString());
			if (Header.length() > 0)
			{
				Header.delete(0, Header.length());
				Header.append("Message Received");
			}
		}
		Font headerFont = Font.font(Font.getDefault().getName(), FontWeight.BOLD, Font.getDefault().getSize() + 5);
		Font msgFont = Font.font(Font.getDefault().getName(), Font.getDefault().getSize() + 2);
		GridPane gridPane = new GridPane();
		gridPane.setHgap(0);    /* Horizontal gap in pixels.   */
		gridPane.setVgap(0);    /* Vertical gap in pixels      */
		// Insets run top, right, bottom, left, so the header row touches the top edge.
		gridPane.setPadding(new Insets(0, 10, 10, 10));   /* Paddings around the edges    */
		ColumnConstraints column0 = new ColumnConstraints();
		
		column0.setPercentWidth(100);
		
		RowConstraints row0 = new RowConstraints();
		RowConstraints row1 = new RowConstraints();
		RowConstraints row2 = new RowConstraints();
		
		// Percentages apply to the 290 pixels left after the bottom padding, giving roughly 58,
		// 174 and 58 pixels to header, text and button.
		row0.setPercentHeight(20);
		row1.setPercentHeight(60);
		row2.setPercentHeight(20);
		
		
		gridPane.getColumnConstraints().add(column0);
		gridPane.getRowConstraints().addAll(row0, row1, row2);
		
		//----------------- HEADER --------------------
		Label header = new Label(Header.toString());
		header.setFont(headerFont);
		header.setText(Header.toString());
		
		//-------------- MESSAGE TEXT ----------------
		
		TextArea textArea = new TextArea();
		textArea.setPrefSize(360, 165);
		textArea.setEditable(false);
		textArea.setWrapText(true);
		// The size goes in as inline CSS; with a 12-point default font it becomes 14.
		textArea.setStyle("-fx-font-size: " + msgFont.getSize() + ";");
		
		textArea.setPrefRowCount(100);
		textArea.setText(Message.toString());
		textArea.setFocusTraversable(false);
		
		//--------------- BUTTON LABEL --------------------
		closeButton = new Button("Close");
		closeButton.setPrefSize(getButtonWidth(), getButtonHeight());
		closeButton.setFont(BUTTON_FONT);
		
		closeButton.setOnKeyPressed(EnterOnlyInputHandler);
		
		closeButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				try
				{
					// Unlike ForceClose in the base class, this leaves the hiding and hidden
					// handlers in place, so the normal close notifications still run.
					if(stage.isShowing())
					{
						stage.close();
					}
				}
				
				catch (Exception e)
				{}
			}
		});
		
		//---------------- Added to GRID ------------------
		
		gridPane.add(header, 0, 0);
		GridPane.setValignment(header, VPos.CENTER);
		GridPane.setHalignment(header, HPos.CENTER);
		gridPane.add(textArea, 0, 1);
		GridPane.setValignment(textArea, VPos.CENTER);
		GridPane.setHalignment(textArea, HPos.CENTER);
		gridPane.add(closeButton, 0, 2);
		GridPane.setValignment(closeButton, VPos.CENTER);
		GridPane.setHalignment(closeButton, HPos.CENTER);
		//----------------- Compiling it all together --------------------
		Scene thisScene = new Scene(gridPane, width, height);
		
		
		stage.setWidth(width);
		stage.setHeight(height);
		stage.setScene(thisScene);
		stage.setResizable(false);
		// initStyle and initOwner must run before the stage is first shown, which is why they sit
		// in the build step rather than the show callbacks.
		stage.initStyle(StageStyle.UTILITY);
		
		if (Main.Stage != null)
		{
			stage.initOwner(Main.Stage.getScene().getWindow());
			
			// need to center manually
			stage.setX(Main.Stage.getX() + (Main.Stage.getWidth() - stage.getScene().getWidth()) / 2);
			stage.setY(Main.Stage.getY() + (Main.Stage.getHeight() - stage.getScene().getHeight()) / 2);
		}
		else
		{
			GraphicsEnvironment gfxEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice screen = gfxEnv.getDefaultScreenDevice();
			
			// With no main stage, the AWT default screen is used: a 1920 by 1080 display mode
			// gives x 760 and y 390.
			int monWidth = screen.getDisplayMode().getWidth();
			int monHeight = screen.getDisplayMode().getHeight();
			
			double x = (monWidth - width) / 2;
			double y = (monHeight - height) / 2;
			
			stage.setX(x);
			stage.setY(y);
		}
		
		
		return true;
	}
	
	
	@Override
	public void onWindowShown(BaseStageWindow Window)
	{
		// Callbacks for other windows are ignored; closeButton is only assigned in
		// childOnBuildStage, so the stage must have been built first.
		if (Window == BasicTextWindow.this)
			closeButton.requestFocus();
	}
	
	@Override
	public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response)
	{
		// Nothing to do when hidden
	}
	
	@Override
	protected void onRequestFocus()
	{
		// Also depends on childOnBuildStage having run; before that closeButton is still null.
		closeButton.requestFocus();
		
	}
	
}
