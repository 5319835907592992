/*
 * Builds an undecorated error popup centred over the main stage, with an optional section that
 * asks what the user was doing. The constructors fix the title, message and throwable, and
 * childOnBuildStage lays out a two-column grid whose rows depend on askForInput. Pressing Send Log
 * starts the inner task. The task writes a local log file with the time, client version, install
 * path, system properties, user text and stack trace, then uploads it under a name built from
 * connection, terminal and time details. Close sets a negative response and closes the stage.
 */
package com.gartalin.client.exceptions;

import com.gartalin.client.Main;
import com.gartalin.client.Version;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.fileio.UploadFileObject;
import com.gartalin.client.fileio.UploadFileTask;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.BasePopupWindow;
import com.gartalin.client.window.StatusManager;
import com.gartalin.library.java.datetime.DateTimeObject;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.concurrent.AsyncTask;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.File;
import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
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

public class ExceptionOccurredWindow extends BasePopupWindow
{
	/**
	 * Prefix of the remote upload name; sendLogTask appends the generated suffix to it.
	 */
	private static final String ExceptionFileName = "fsiclientlogs/exception.";
	private static final String promptText = "What were you doing when the exception happened?";
	/**
	 * Window height when the input section is shown; without that section the height is 450 / 1.5
	 * = 300.
	 */
	private static final double normalHeight = 450.0;
	
	private static final double width = 450.0;
	private final String title;
	private final String message;
	private final Throwable thrown;
	private final boolean askForInput;
	

	private final AtomicBoolean allowSendLog = new AtomicBoolean(true);
	
	/**
	 * Takes the title and message from the exception itself and asks for input by default.
	 */
	public ExceptionOccurredWindow(StageCallback Callback, FSIException Exception)
	{
		this(Callback, Exception, true);
	}
	
	public ExceptionOccurredWindow(StageCallback Callback, FSIException Exception, boolean Input)
	{
		super(Callback);
		// A null exception is rejected here because the title and message are read from it.
		if(Exception == null)
		{
			throw new IllegalArgumentException("FSI Exception cannot be null");
		}
		
		title = Exception.GetTitle();
		message = Exception.getMessage();
		thrown = Exception;
		askForInput = Input;
	}
	
	public ExceptionOccurredWindow(StageCallback Callback, String Title, String Message, Throwable Exception)
	{
		this(Callback, Title, Message, Exception, true);
	}
	
	public ExceptionOccurredWindow(StageCallback Callback, String Title, String Message, Throwable Exception, boolean Input)
	{
		super(Callback);
		
		// A title or message that fails the validity check falls back to a generic text. The
		// throwable may be null, and then no cause or stack trace is shown or written to the log.
		if(false == StringUtils.isStringValid(Title))
		{
			title = "Exception Occurred";
		}
		else
		{
			title = Title;
		}
		if(false == StringUtils.isStringValid(Message))
		{
			message = "An exception occurred.";
		}
		else
		{
			message = Message;
		}
		thrown = Exception;
		askForInput = Input;
	}
	
	@Override
	protected String getTitle()
	{
		return "Exception Window: " + title;
	}
	
	public void SetAllowSendLog(boolean AllowSendLog)
	{
		allowSendLog.set(AllowSendLog);
	}
	
	@Override
	protected boolean ShouldBlockInput()
	{
		return true;
	}

	@Override
	protected boolean childOnBuildStage()
	{
		double origHeight = normalHeight;
		
		if(false == askForInput)
		{
			origHeight = (normalHeight / 1.5);
		}
		
		double height = origHeight;
		
		Font titleFont = Font.font(Font.getDefault().getName(), FontWeight.EXTRA_BOLD, Font.getDefault().getSize() + 3);
		Font msgFont = Font.font(Font.getDefault().getName(), Font.getDefault().getSize() + 2);
		
		GridPane gridPane = new GridPane();
		gridPane.setHgap(0);
		gridPane.setVgap(0);
		gridPane.setPadding(new Insets(10, 10, 10, 10));
		
		ColumnConstraints column0 = new ColumnConstraints();
		ColumnConstraints column1 = new ColumnConstraints();
		column0.setPercentWidth(50);
		column1.setPercentWidth(50);
		
		RowConstraints row0 = new RowConstraints();
		RowConstraints row1 = new RowConstraints();
		RowConstraints row2 = new RowConstraints();
		RowConstraints row3 = new RowConstraints();
		RowConstraints lastRow = new RowConstraints();
		
		// Row percentages add up to 100 in both layouts: 10+30+10+35+15 with input and 10+75+15
		// without.
		row0.setPercentHeight(10);
		
		if(askForInput)
		{
			row1.setPercentHeight(30);
			row2.setPercentHeight(10);
			row3.setPercentHeight(35);
		}
		else
		{
			row1.setPercentHeight(75);
		}
		
		lastRow.setPercentHeight(15);
		
		gridPane.getColumnConstraints().addAll(column0, column1);
		// Rows are added in display order, so the two input rows sit between the message row and
		// the button row.
		gridPane.getRowConstraints().addAll(row0, row1);
		if(askForInput)
		{
			gridPane.getRowConstraints().addAll(row2, row3);
		}
		gridPane.getRowConstraints().add(lastRow);
		
		// The shown text is built from the base message, then a line asking for a call when input
		// is requested, then the exception's message again for an FSIException, then the
		// throwable's toString as the cause.
		StringBuilder fullMsg = new StringBuilder();
		fullMsg.append(message);
		if(askForInput)
		{
			fullMsg.append("\nPlease call FSI in conjunction with submitting the log.");
		}
		if(null != thrown)
		{
			if(thrown instanceof FSIException)
			{
				FSIException fsiexc = (FSIException)thrown;
				fullMsg.append("\n\n" + fsiexc.getMessage());
			}
			fullMsg.append("\n\nCause:\n" + thrown.toString());
		}
		
		TextArea messageText = new TextArea();
		messageText.setFont(msgFont);
		messageText.setWrapText(true);
		messageText.setEditable(false);
		messageText.setFocusTraversable(false);
		messageText.setText(fullMsg.toString());
		
		closeButton = new Button("Close");
		closeButton.setPrefSize(getButtonWidth(), getButtonHeight());
		closeButton.setFont(BUTTON_FONT);
		// Close sets the response to NEGATIVE before closing the stage, and does so even after a
		// log was sent.
		closeButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				response = StageCallback.STAGE_RESPONSE.NEGATIVE;
		        stage.close();
			}
		});
		closeButton.setOnKeyPressed(EnterOnlyInputHandler);
		
		// focusOnMe decides which control onRequestFocus focuses; the close button is the first
		// choice.
		focusOnMe = closeButton;
		
		// The button row is always the last constraint, at index 2 without input and 4 with it;
		// the prompt and text area take the two rows above it.
		int lastRowIdx = gridPane.getRowConstraints().size() - 1;
		
		Label titleLbl = new Label(title);
		titleLbl.setFont(titleFont);
		titleLbl.setTextAlignment(TextAlignment.CENTER);
		gridPane.add(titleLbl, 0, 0, 2, 1);
		GridPane.setValignment(titleLbl, VPos.TOP);
		GridPane.setHalignment(titleLbl, HPos.CENTER);
		gridPane.add(messageText, 0, 1, 2, 1);
		GridPane.setValignment(messageText, VPos.CENTER);
		GridPane.setHalignment(messageText, HPos.CENTER);
		
		if(askForInput)
		{
			Label lbl = new Label(promptText);
			lbl.setFont(msgFont);
			lbl.setTextAlignment(TextAlignment.CENTER);
			
			TextArea inputArea = new TextArea();
			inputArea.setFont(msgFont);
			inputArea.setPromptText(promptText);
			inputArea.setWrapText(true);
			
			Button sendButton = new Button("Send Log");
			sendButton.setPrefSize(getButtonWidth(), getButtonHeight());
			sendButton.setFont(BUTTON_FONT);
			sendButton.setOnAction(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent event)
				{
					// The text area is locked and the button disabled before the task starts, so a
					// second send cannot start and the captured text cannot be edited.
					inputArea.setEditable(false);
					sendButton.setDisable(true);
					
					sendLogTask runMe = new sendLogTask();
					
					String userMessage = inputArea.getText();
					// An empty description is replaced so the log still records that the user gave
					// none.
					if(false == StringUtils.isStringValid(userMessage))
					{
						userMessage = "No message provided";
					}
					
					// Start hands the message to onExecute as its argument.
					runMe.Start(userMessage, false);
				}
			});
			
			gridPane.add(lbl, 0, lastRowIdx - 2, 2, 1);
			GridPane.setValignment(lbl, VPos.CENTER);
			GridPane.setHalignment(lbl, HPos.CENTER);
			
			gridPane.add(inputArea, 0, lastRowIdx - 1, 2, 1);
			GridPane.setValignment(inputArea, VPos.CENTER);
			GridPane.setHalignment(inputArea, HPos.CENTER);
			
			gridPane.add(sendButton, 0, lastRowIdx);
			GridPane.setValignment(sendButton, VPos.BOTTOM);
			GridPane.setHalignment(sendButton, HPos.CENTER);
			
			
			gridPane.add(closeButton, 1, lastRowIdx);
			GridPane.setValignment(closeButton, VPos.BOTTOM);
			GridPane.setHalignment(closeButton, HPos.CENTER);
		}
		else
		{
			gridPane.add(closeButton, 0, lastRowIdx, 2, 1);
			GridPane.setValignment(closeButton, VPos.BOTTOM);
			GridPane.setHalignment(closeButton, HPos.CENTER);
		}
		
		gridPane.setStyle("-fx-border-color: red; -fx-border-width: 5px;");
		
		Scene thisScene = new Scene(gridPane, width, height);
	    
	    stage.setWidth(width);
		stage.setHeight(height);
	    stage.setTitle(title);
	    stage.setScene(thisScene);
	    stage.setResizable(false);
	    // JavaFX allows initStyle and initOwner only before a stage is first shown, so this setup
	    // must run while the stage is still hidden.
	    stage.initStyle(StageStyle.UNDECORATED);
	    stage.initOwner(Main.Stage.getScene().getWindow());
	    // Centres the popup on the main stage: a 1000-wide main window at x 100 puts this 450-wide
	    // scene at 100 + (1000 - 450) / 2 = 375.
	    stage.setX(Main.Stage.getX() + ((Main.Stage.getWidth() - stage.getScene().getWidth()) / 2));
	    stage.setY(Main.Stage.getY() + ((Main.Stage.getHeight() - stage.getScene().getHeight()) / 2));
	    
	    return true;
	}
	
	private Button closeButton;
	
	private Node focusOnMe;
	
	@Override
	protected void onRequestFocus()
	{
		// Brings the popup to the front, then focuses the chosen control, or Close if no control
		// is chosen.
		stage.toFront();
		if(null != focusOnMe)
		{
			focusOnMe.requestFocus();
		}
		else if(null != closeButton)
		{
			closeButton.requestFocus();
		}
	}
	
	/**
	 * Runs the send in two phases, writing the file and then uploading it. Each phase wraps its
	 * failure in an FSIException with its own title and text, so the error shown says which phase
	 * failed.
	 */
	private class sendLogTask extends AsyncTask<String, Boolean>
	{
		@Override
		protected Boolean onExecute(String messageFromUser) throws Exception
		{
			DateTimeObject now = new DateTimeObject();
			String localFileName = "exception.log";
			
			File localFile = new File(localFileName);
			// Any earlier log file in the working directory is removed so the file holds only this
			// report.
			if(localFile.exists())
			{
				localFile.delete();
			}
			PrintWriter msgFileWriter = null;
			
			try
			{
				msgFileWriter = new PrintWriter(localFileName);
				
				msgFileWriter.print("Date & Time: " + now.getMonth() + "/" + now.getDay() + "/" + now.getYear());
				msgFileWriter.print("  " + now.getHour() + ":" + now.getMin() + "." + now.getSecond());
				msgFileWriter.println();
				
				msgFileWriter.println("Client Version: " + Version.GetVersionFriendlyString());
				// The code source location goes through a URI so that getPath returns a decoded
				// path, with spaces shown as spaces and not as %20.
				msgFileWriter.println("Client Directory: " + ExceptionOccurredWindow.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
				msgFileWriter.println("\nSystem Properties:");
				// Properties.list cuts any value longer than 40 characters down to 37 characters
				// plus "...".
				System.getProperties().list(msgFileWriter);
				msgFileWriter.println();
				
				if(StringUtils.isStringValid(messageFromUser))
				{
					msgFileWriter.print("\nMessage From User:\n");
					msgFileWriter.print(messageFromUser);
				}
				
				if(null != thrown)
				{
					msgFileWriter.print("\n\nException:\n" + thrown.toString());
					msgFileWriter.print("\n\nStack Trace:\n");
					thrown.printStackTrace(msgFileWriter);
				}
				
	            msgFileWriter.flush();
			}
			catch(Exception e)
			{
				throw new FSIException("Error when creating log", "An error occured when trying to record what you were doing when the previous exception occured", e);
			}
			finally
			{
				// The writer is closed in finally on both paths; a failure while writing and a
				// failure while closing both surface as the same "creating log" error.
				try
				{
					if(null != msgFileWriter)
					{
						msgFileWriter.close();
					}
				}
				catch(Exception e)
				{
					throw new FSIException("Error when creating log", "An error occured when trying to record what you were doing when the previous exception occured", e);
				}
			}
			
			try
			{
				// The remote name is built from the connection and terminal parts, each followed
				// by a dot, then the date and time fields and ".log". A part that is missing is
				// left out.
				StringBuilder postFileName = new StringBuilder();
				if(StringUtils.isStringValid(ConnectionManager.GetTTY()))
				{
					postFileName.append("c-" + ConnectionManager.GetTTY() + ".");
				}
				if(StringUtils.isStringValid(StatusManager.getTerminalName()))
				{
					postFileName.append("t-" + StatusManager.getTerminalName() + ".");
				}
				postFileName.append(now.getMonth());
				postFileName.append(now.getDay());
				postFileName.append(now.getCentury() + now.getYear());
				postFileName.append(".");
				postFileName.append(now.getTime());
				postFileName.append(now.getSecond());
				postFileName.append(".log");
				
				String remoteFileName = ExceptionFileName + postFileName;
				UploadFileObject log = new UploadFileObject(localFile, remoteFileName);
				UploadFileTask uploadTask = UploadFileTask.CreateFSISFTPTask();
				uploadTask.Start(log, true);
				
				// Once the upload has started, later focus requests go to Close.
				focusOnMe = closeButton;
			}
			catch(Exception e)
			{
				throw new FSIException("Error when sending log", "An error occured when trying to transmit the error log.", e);
			}
			
			return true;
		}
		
		@Override
		protected void onSuccessful(Boolean result)
		{
			closeButton.requestFocus();
		}
		@Override
		protected void onCancelled()
		{
			closeButton.requestFocus();
		}
		@Override
		protected void onFailed(Throwable exception)
		{
			// A failure opens a second error popup that shows the wrapped message naming the
			// failed phase.
			LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, exception, null, "Cannot Send FSI Client Log", exception.getMessage());
			closeButton.requestFocus();
		}
	}
}
