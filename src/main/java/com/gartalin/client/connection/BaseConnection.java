package com.gartalin.client.connection;

import com.gartalin.client.Main;
import com.gartalin.client.autoresponse.AutoResponseManager;
import com.gartalin.client.autoresponse.AutoResponseObject;
import com.gartalin.client.exceptions.ExceptionHandler;
import com.gartalin.client.exceptions.ExceptionOccurredWindow;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.objects.SizeObject;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.client.printing.PrinterManager;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.client.window.ImageManager;
import com.gartalin.client.window.StatusManager;
import com.gartalin.client.window.UIScalingManager;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.paint.Color;

/**
 * Base for one connection type. Connect runs doConnect on a pool thread. On success, one task
 * reads from the server and one writes queued data. Disconnect closes the streams and stops the
 * tasks, then Disconnected resets the screen and UI.
 */
public abstract class BaseConnection
{
	protected static final int TIMEOUT_SEC = 10;
	
	/**
	 * States for the connection.
	 */
	public enum CONNECTION_STATUS
	{
		CONNECTING,
		CONNECTED,
		DISCONNECTING,
		DISCONNECTED,
		ERROR;
	}
	//End Connection States
	
	private final ObjectProperty<CONNECTION_STATUS> connectionStatus;
	private final Canvas connectionCanvas;
	
	public static final String TERM_TYPE = "ansi";
	
	public final String ConnectionType;
	
	/**
	 * Buffer to server.
	 */
	private final LinkedBlockingQueue<char[]> ToServerBuffer;
	
	protected String hostname;
	protected int port;
	
	/**
	 * Stream to server.
	 */
	private OutputStream ToServerStream;
	
	/**
	 * Stream from server.
	 */
	private InputStream FromServerStream;
	
	/**
	 * Whether to continue running.
	 */
	private boolean KeepRunning;
	
	/**
	 * Connection thread.
	 */
	private Thread connectThread;
	
	/**
	 * Executor service.
	 */
	private final ExecutorService executor;
	
	/**
	 * Exception which occurred. 
	 */
	private final AtomicReference<Exception> disconnectedByProblem;

	/**
	 * Create a new Connection.
	 */
	BaseConnection()
	{
		// This abstract call runs before subclass fields are set. GetConnectionType must not rely
		// on subclass instance state.
		ConnectionType = GetConnectionType();
		
		ToServerBuffer = new LinkedBlockingQueue<>();
		
		disconnectedByProblem = new AtomicReference<>();
		
		// The square status canvas is 15 units, scaled for the UI.
		double canvasSize = UIScalingManager.GetCorrectedDouble(15);
		connectionCanvas = new Canvas(canvasSize, canvasSize);
		
		connectionStatus = new SimpleObjectProperty<>();
		// Every status change redraws the indicator and the status bar text.
		connectionStatus.addListener(new statusChangeListener());
		
		Main.getWindowController().Status_Connection.setGraphic(connectionCanvas);
		Main.getWindowController().Status_Connection.setGraphicTextGap(2.0);
		
		//Create a newly scaling executor for processing stuff.
		executor = Executors.newCachedThreadPool(new ExceptionHandler.ExceptionHandlerThreadFactory());
	}
	
	/**
	 * Add a status change listener.
	 * @param Listener Listener to add.
	 */
	public final void AddStatusListener(ChangeListener<CONNECTION_STATUS> Listener)
	{
		connectionStatus.addListener(Listener);
	}
	/**
	 * Remove a status change listener.
	 * @param Listener Listener to remove.
	 */
	public final void RemoveStatusListener(ChangeListener<CONNECTION_STATUS> Listener)
	{
		connectionStatus.removeListener(Listener);
	}
	
	//*************************************************************
	// Connection settings
	//*************************************************************
	
	/**
	 * Get the connection type.
	 * @return Connection type.
	 */
	protected abstract String GetConnectionType();
	
	/**
	 * Get a list of auto login responses.
	 * @return List of auto responses.
	 */
	protected abstract List<AutoResponseObject> GetAutoLoginResponses();
	
	/**
	 * Set any info that is required.
	 */
	protected void SetRequiredInfo()
	{
		hostname = ConnectionManager.hostname;
		port = ConnectionManager.port;
	}
	
	/**
	 * Check to see if we have the required info.
	 * @return True if the correct info is set.
	 */
	final boolean CheckRequiredInfo()
	{
		if(hostname==null || hostname.isEmpty())
			return false;
		// Accepts ports 1 to 65535 only.
		if(port <=0 || port>65535)
			return false;
		
		return onCheckRequiredInfo();
	}
	protected abstract boolean onCheckRequiredInfo();
	
	
	//*************************************************************
	// Connect
	//*************************************************************
	
	/**
	 * Connect to the server.
	 */
	final void Connect()
	{
		//Clear any exception that might be left over.
		disconnectedByProblem.set(null);
		
		//Set required info so it is got fresh.
		SetRequiredInfo();
		
		//Check to see if required info is set.
		if(!CheckRequiredInfo())
			return;
		
		//Check to see if we are already connecting, or connected.
		if(connectThread!=null && connectThread.isAlive())
			return;
		
		connectThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				//Connect to the server and set variables.
				
				try
				{
					//Clear any leftover exception.
					disconnectedByProblem.set(null);
					
					// This is posted to the FX thread, so the status turns CONNECTING later, not
					// at this point.
					UI_setConnecting();
					
					doConnect();
					
					//If we are connected, start the connected process.
					if(isConnected())
						connected();
				}
				catch (FSIException e)
				{
					System.err.println("Error Occurred during connect: "+e.getMessage());
					// A recorded exception makes UI_Disconnected show the error dialog and set the
					// ERROR status.
					disconnectedByProblem.set(e);
					Disconnected();
				}
				catch (Exception e)
				{
					System.err.println("Error Occurred during connect: "+e.getMessage());
					disconnectedByProblem.set(e);
					Disconnected();
				}
			}
		});
		ExceptionHandler.SetExceptionHandler(connectThread, "Connection Thread");
		connectThread.setDaemon(false);
		connectThread.start();
	}
	
	/**
	 * Connect to the server.
	 * @throws FSIException If connecting fails.
	 */
	protected abstract void doConnect() throws FSIException;
	
	/**
	 * Check if we are connected.
	 * @return True if connected.
	 */
	abstract boolean isConnected();

	/**
	 * Check if we are attempting to connect.
	 * @return True if we are trying to connect.
	 */
	public final boolean isConnecting()
	{
		return connectionStatus.get()==CONNECTION_STATUS.CONNECTING;
	}
	
	/**
	 * When we are connected. Do Prep work.
	 */
	private final void connected()
	{
		//Set the connected UI and initial sizes.
		UI_Connected();

		//Start listening for auto responses.
		AutoResponseManager.StartListening();
		
		// This must be true before the two tasks are submitted, or their loops exit at once.
		KeepRunning = true;
		
		// The streams are taken before the tasks start, because the read loop tests
		// FromServerStream.
		FromServerStream = GetFromServerStream();
		ToServerStream = GetToServerStream();
		
		executor.submit(FromServerRunnable);
		executor.submit(ToServerRunnable);
		
		onConnected();
	}
	protected abstract void onConnected();
	
	/**
	 * Get the to server stream.
	 * @return OutputStream to send data to the server.
	 */
	protected abstract OutputStream GetToServerStream();
	
	/**
	 * Get the from server stream.
	 * @return InputStream to receive data from the server.
	 */
	protected abstract InputStream GetFromServerStream();
	
	/**
	 * Set the UI to show a connecting.
	 */
	private void UI_setConnecting()
	{
		Platform.runLater(new SafeRunnable("Set Connecting UI")
		{
			@Override
			public void runThis()
			{
				connectionStatus.setValue(CONNECTION_STATUS.CONNECTING);
				
				//Clear the screen and write a connecting message.
				ScreenBufferManager.Reset();
				ScreenBufferManager.EraseScreen(ScreenBufferManager.ERASE_TYPE.Entire);
				ScreenBufferManager.MoveCursorTo((short)1, (short)1);
				ScreenBufferManager.WriteText("Connecting to "+hostname+":"+port, new CharacterObject());
				if(StringUtils.isStringValid(ConnectionManager.username))
					ScreenBufferManager.WriteText(" as "+ConnectionManager.username, new CharacterObject());
				ScreenBufferManager.NewLine();
				ScreenBufferManager.ForceFlush();

				//Disable/Enable Menu Items
				Main.getWindowController().Connection_Connect.setDisable(true);
				Main.getWindowController().Connection_Disconnect.setDisable(false);
				
				connectionStatus.setValue(CONNECTION_STATUS.CONNECTING);
				
				//Make sure the screen is refocused on the terminal.
				Main.getWindowController().RefocusOnConsole();
				
				onSetConnectingUI();
			}
		});
	}
	protected void onSetConnectingUI() {}
	
	/**
	 * Set the UI to show connected to server.
	 */
	private void UI_Connected()
	{
		Platform.runLater(new SafeRunnable("Set Connected UI")
		{
			@Override
			public void runThis()
			{
				connectionStatus.setValue(CONNECTION_STATUS.CONNECTED);

				//Default terminal size.
				ScreenBufferManager.ResizeTerminal(SizeObject.DEFAULT_LINES, SizeObject.DEFAULT_COLUMNS);

				//Move to the command page.
				if (UIScalingManager.isTopPaneShowing())
				{
					ObservableList<Tab> tabs = Main.getWindowController().TabPane.getTabs();
					SingleSelectionModel<Tab> tabSelection = Main.getWindowController().TabPane.getSelectionModel();
					tabSelection.select(tabs.indexOf(Main.getWindowController().Commands_Tab));
				}

				Main.getWindowController().Connection_Connect.setDisable(true);
				Main.getWindowController().Connection_Disconnect.setDisable(false);
				
				//Make sure the screen is refocused on the terminal.
				Main.getWindowController().RefocusOnConsole();
			}
		});
	}
	
	/**
	 * Handle data received from the server.
	 * @param Data Data received.
	 */
	protected final void ReceivedBytes(char... Data)
	{
		try
		{
			// Characters go one at a time. An exception drops the rest of this chunk and is
			// displayed, but the read loop goes on.
			for(char data : Data)
				DataProcessor.ProcessData(data);
		}
		catch (Exception e)
		{
			LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, e, null);
		}
	}
	
	/**
	 * Send data to the server.
	 * @param Data Data to send.
	 */
	final void SendBytes(char... Data)
	{
		try
		{
			// Null arrays are dropped, since LinkedBlockingQueue rejects null elements. The queue
			// is unbounded, so put does not wait for space.
			if(Data!=null)
				ToServerBuffer.put(Data);
		}
		catch (InterruptedException e)
		{
		}
	}
	
	/**
	 * Send a screen resize message.
	 * @param Lines Number of lines.
	 * @param Columns Number of columns.
	 */
	final void SendScreenResize(int Lines, int Columns)
	{
		// A resize is sent only while CONNECTED. A failure is recorded and ends the connection.
		if(connectionStatus.get() == CONNECTION_STATUS.CONNECTED)
		{
			try
			{
				onSendScreenResize(Lines, Columns);
			}
			catch (Exception e)
			{
				disconnectedByProblem.set(e);
				Disconnect();
			}
		}
	}
	protected abstract void onSendScreenResize(int Lines, int Columns) throws Exception;

	protected abstract void WriteToServerOnThread(char... Data) throws SocketException, IOException;
	protected abstract char[] ReadFromServerOnThread() throws IOException;

	/**
	 * Send data to the server runnable.
	 */
	private Runnable ToServerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			//Make sure we are connected.
			if(!isConnected())
			{
				Disconnect();
				return;
			}

			try
			{
				// take() blocks until data is queued. The shutdownNow in Disconnect interrupts
				// this wait, which ends the loop through InterruptedException.
				while(KeepRunning)
				{
					//Wait for the next write.
					char[] data = ToServerBuffer.take();
					
					//Stop on a null entry.
					if(data==null)
						return;
					
					WriteToServerOnThread(data);
				}
			}
			catch (InterruptedException e)
			{
			}
			catch (SocketException e)
			{
				disconnectedByProblem.set(e);
				Disconnect();
			}
			catch (IOException e)
			{
				disconnectedByProblem.set(e);
				Disconnect();
			}
			catch (Exception e)
			{
				disconnectedByProblem.set(e);
				Disconnect();
			}
		}
	};
	
	/**
	 * Receive data from the server runnable.
	 */
	private Runnable FromServerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			//Make sure we are connected.
			if(!isConnected())
			{
				Disconnect();
				return;
			}
			
			while(KeepRunning)
			{
				try
				{
					// With nothing buffered, the next read may block, so the screen is flushed
					// first and partial output stays visible.
					if(FromServerStream!=null && FromServerStream.available() <=0)
					{
						//Force flush the screen.
						ScreenBufferManager.ForceFlush();
						LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Hit end of data from server, flushing screen");
					}
					
					char[] Data = ReadFromServerOnThread();
					
					// A null read counts as the end of the stream: the connection closes without
					// an error dialog.
					if(Data!=null)
						ReceivedBytes(Data);
					else
					{
						if(KeepRunning)
							Disconnect();
						break;
					}
				}
				catch(InterruptedIOException e)
				{
					if(KeepRunning)
						Disconnect();
					break;
				}
				catch (SocketException e)
				{
					// A socket closed by the user's Disconnect is no problem, one the host drops is
					if(KeepRunning)
					{
						disconnectedByProblem.set(e);
						Disconnect();
					}
					break;
				}
				catch (IOException e)
				{
					if(KeepRunning)
					{
						disconnectedByProblem.set(e);
						Disconnect();
					}
					break;
				}
				catch (Exception e)
				{
					disconnectedByProblem.set(e);
					Disconnect();
					break;
				}
			}
		}
	};
	
	/**
	 * Disconnect from the server and clean up.
	 */
	final void Disconnect()
	{
		// This can run on worker threads. The status listener reposts the UI work to the FX
		// thread.
		connectionStatus.setValue(CONNECTION_STATUS.DISCONNECTING);
		
		KeepRunning = false;
		
		try
		{
			if(ToServerStream!=null)
				ToServerStream.close();
		}
		catch (Exception e) {}
		
		try
		{
			if(FromServerStream!=null)
				FromServerStream.close();
		}
		catch (Exception e) {}
		
		// Writes still pending are dropped.
		ToServerBuffer.clear();
		
		try
		{
			onDisconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		executor.shutdownNow();
		
		AutoResponseManager.StopListening();
		
		Disconnected();
	}
	
	protected abstract void onDisconnect();
	
	/**
	 * Called when disconnected. Does its best to clean up.
	 */
	final void Disconnected()
	{
		//Clear the screen.
		ScreenBufferManager.Reset();
		
		UI_Disconnected();
		
		onDisconnected();
	}
	
	/**
	 * Update the UI for disconnection.
	 */
	private void UI_Disconnected()
	{
		Platform.runLater(new SafeRunnable("Set Disconnected UI")
		{
			@Override
			public void runThis()
			{
				// With a recorded problem, the status stays ERROR and an error dialog is shown.
				// The status turns DISCONNECTED and the login window opens only once that dialog
				// closes.
				Exception exc = disconnectedByProblem.get();
				if(exc!=null)
				{
					connectionStatus.setValue(CONNECTION_STATUS.ERROR);
					
					LoggingManager.Log(LoggerObject.LOGLEVEL.CRITICAL, exc);
					
					String title = "Disconnected From Server";
					StringBuilder msg = new StringBuilder();
					msg.append("A problem has been encountered that caused you to be disconnected.");
					
					if (exc instanceof FSIException)
					{
						title = "Disconnected: " + ((FSIException) exc).GetTitle();

						FSIException fsiExc = (FSIException) exc;
						// A message that is the literal text "null" is treated as having no
						// message.
						if (StringUtils.isStringValid(fsiExc.getMessage()) && !fsiExc.getMessage().equals("null"))
						{
							msg.append("\n\n" + fsiExc.getMessage());
							
							if (fsiExc.getCause()!=null && StringUtils.isStringValid(fsiExc.getCause().getMessage()))
								msg.append("\n\nCaused by:\n" + fsiExc.getCause().getMessage());
							
							// Clearing exc makes the dialog show only the message text, without
							// the exception.
							exc = null;
						}
					}
					
					// A reason from the subclass replaces the whole message built above.
					String subDisConReason = GetDisconnectedReason(exc);
					
					if(StringUtils.isStringValid(subDisConReason))
					{
						System.err.println("Disconnected Reason: "+subDisConReason);
						msg = new StringBuilder();
						msg.append(subDisConReason);
						exc = null;
					}
					
					ExceptionOccurredWindow eow = new ExceptionOccurredWindow(new StageCallback()
					{
						@Override
						public void onWindowShown(BaseStageWindow Window)
						{
						}
						@Override
						public void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response)
						{
							connectionStatus.setValue(CONNECTION_STATUS.DISCONNECTED);
							ConnectionManager.ShowLoginWindow();
						}
					}, title, msg.toString().trim(), exc, false);
					eow.Show();
					
					// Cleared so the next disconnect is not reported with this problem.
					disconnectedByProblem.set(null);
				}
				else
					connectionStatus.setValue(CONNECTION_STATUS.DISCONNECTED);
				ObservableList<Tab> tabs = Main.getWindowController().TabPane.getTabs();
				SingleSelectionModel<Tab> tabSelection = Main.getWindowController().TabPane.getSelectionModel();
				tabSelection.select(tabs.indexOf(Main.getWindowController().General_Tab));
				
				Main.getWindowController().Connection_Connect.setDisable(false);
				Main.getWindowController().Connection_Disconnect.setDisable(true);
				
				DataProcessor.Reset();
				ImageManager.Reset();
				
				PrinterManager.Reset();
				
				Main.getWindowController().Connection_Connect.requestFocus();
			}
		});
	}
	protected abstract void onDisconnected();
	protected abstract String GetDisconnectedReason(Throwable Problem);
	
	/**
	 * Change listener used to display changes in the UI.
	 */
	private class statusChangeListener implements ChangeListener<CONNECTION_STATUS>
	{
		@Override
		public void changed(ObservableValue<? extends CONNECTION_STATUS> observable, final CONNECTION_STATUS oldValue, final CONNECTION_STATUS newValue)
		{
			if(oldValue==newValue)
				return;
			
			Platform.runLater(new SafeRunnable("Connection Status Changed UI")
			{
				@Override
				public void runThis()
				{
					statusChanged(newValue);
				}
			});
		}
		
		private void statusChanged(CONNECTION_STATUS newStatus)
		{
			String msg = null;
			Color color = null;
			
			switch (newStatus)
			{
				case CONNECTED:
					msg = "Connected";
					color = Color.GREEN;
					break;
				case CONNECTING:
					msg = "Connecting";
					color = Color.YELLOW;
					break;
				case DISCONNECTING:
					msg = "Disconnecting";
					color = Color.ORANGE;
					break;
				case DISCONNECTED:
					msg = "Disconnected";
					color = Color.WHITE;
					break;
				case ERROR:
					msg = "Disconnected - Error";
					color = Color.RED;
					break;
			}
			
			if(StringUtils.isStringValid(msg))
			{
				StatusManager.Set(StatusManager.PARTS.CONNECTION, msg);
				StatusManager.Show();
			}
			
			if(color!=null)
			{
				GraphicsContext gc = connectionCanvas.getGraphicsContext2D();
				gc.setFill(color);
				gc.clearRect(0, 0, connectionCanvas.getWidth(), connectionCanvas.getHeight());
				// For example, a canvas 15 wide gives a 13-wide circle drawn at 1,1, which leaves
				// a one-unit margin for the stroke.
				double size = connectionCanvas.getWidth()-2;
				gc.fillOval(1, 1, size, size);
				gc.setStroke(Color.BLACK);
				gc.strokeOval(1, 1, size, size);
			}
		}
	}

}
