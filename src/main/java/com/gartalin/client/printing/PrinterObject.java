/*
 * Collects the characters sent to one terminal printer port and sends them to an assigned
 * javax.print PrintService as a single job, with a small coloured dot showing the port's state.
 * Open starts a fresh CharBuffer, AddData appends one character at a time, and Print wraps a
 * read-only view of the buffer in a PrintTask, runs it on the calling thread, then drops the
 * buffer. Access to the buffer, its type and the printer is synchronized on one lock object.
 * PrintTask.call takes that same lock again, which works because Java monitors are reentrant.
 * Status colours are drawn later on the JavaFX thread. A PrintJobMonitor relays printer events,
 * and a short timer thread shows success before the dot returns to AVAILABLE.
 */
package com.gartalin.client.printing;

import com.gartalin.client.exceptions.ExceptionHandler;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.StatusManager;
import com.gartalin.library.java.log.LoggerObject.LOGLEVEL;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.CharBuffer;
import java.util.Locale;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.DocumentName;
import javax.print.attribute.standard.JobName;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

/**
 * Acts as the dialog callback for no-printer and print-event messages, so dismissing one of them
 * clears the buffered job.
 */
public class PrinterObject implements StageCallback 
{
	/**
	 * Each state maps to a dot colour in PrinterStatusCanvas.SetStatus: OPEN blue, RECEIVING
	 * yellow, PRINTING green, AVAILABLE white, PROBLEM red.
	 */
	public enum PRINTERSTATUS
	{
		OPEN,
		RECEIVING,
		PRINTING,
		AVAILABLE,
		PROBLEM
	};

	private enum DATA_TYPE
	{
		NONE,
		CHARBUFFER,
		RENDERABLEIMAGE
	}

	static final DocFlavor DocumentFlavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
	/**
	 * Initial capacity of the job buffer; a job of up to 1,000,000 characters is never copied.
	 */
	private static final int BUFFER_SIZE_IN_CHARS = 1000000;

	private final int port;
	private PrintService printer;
	private Object data;
	private DATA_TYPE dataType = DATA_TYPE.NONE;
	private final PrintJobMonitor monitor;
	private final PrinterStatusCanvas statusCanvas;
	/**
	 * Guards data, dataType and the use of printer across the job methods.
	 */
	private final Object locker;
	/**
	 * Holds only the most recent success timer, so a new success can interrupt the old one.
	 */
	private Thread statusTimerThread;

	/**
	 * This constructor holds the information for a printer attached to a terminal.
	 * @param Port the printer port number
	 */
	PrinterObject(int Port)
	{
		locker = new Object();
		port = Port;
		monitor = new PrintJobMonitor();
		statusCanvas = new PrinterStatusCanvas();
	}

	public PrinterStatusCanvas StatusCanvas()
	{
		return statusCanvas;
	}

	public PrintService GetJavaPrinter()
	{
		return printer;
	}

	void SetJavaPrinter(PrintService Printer)
	{
		printer = Printer;
		// Changing the printer discards any partly received job and resets the dot.
		this.clearData(true);
	}

	public PrintJobMonitor GetJobMonitor()
	{
		return monitor;
	}

	void ClearData()
	{
		this.clearData(true);
	}

	private void clearData(boolean SetStatus)
	{
		LoggingManager.Log(LOGLEVEL.VERBOSE, "PrinterObject: Clearing Print Job Data on Port %d", port);
		synchronized(locker)
		{
			if(SetStatus)
			{
				this.StatusCanvas().SetStatus(PRINTERSTATUS.AVAILABLE);
			}
			// clear() resets only the position and limit, not the contents; the reference is then
			// dropped so the next AddData opens a new buffer.
			if(data != null && dataType == DATA_TYPE.CHARBUFFER)
			{
				((CharBuffer)data).clear();
			}
			data = null;
		}
	}

	void Open()
	{
		LoggingManager.Log(LOGLEVEL.VERBOSE, "PrinterObject: Opening Printer on Port %d", port);
		synchronized(locker)
		{
			this.StatusCanvas().SetStatus(PRINTERSTATUS.OPEN);
			if(dataType != DATA_TYPE.CHARBUFFER)
			{
				// The status stays OPEN because clearData(false) does not reset it. When the type
				// is already CHARBUFFER, the old buffer is simply replaced below, so any
				// characters in it are lost.
				this.clearData(false);
			}
			data = CharBuffer.allocate(BUFFER_SIZE_IN_CHARS);
			dataType = DATA_TYPE.CHARBUFFER;
		}
	}

	void AddData(char Data)
	{
		LoggingManager.Log(LOGLEVEL.VERBOSE, "PrinterObject: Adding Data To Print Job on Port %d", port);
		synchronized(locker)
		{
			// Data sent before any Open starts a buffer on its own, so the dot goes OPEN and then
			// straight to RECEIVING.
			if(data == null || dataType != DATA_TYPE.CHARBUFFER) Open();
			this.StatusCanvas().SetStatus(PRINTERSTATUS.RECEIVING);
			int position = ((CharBuffer)data).position();
			// buffer is full: copy into a larger one before adding
			if(position + 1 > ((CharBuffer)data).capacity())
			{
				// The read-only view shares the old contents and its limit equals the capacity.
				// After position(0), put(temp) copies all stored characters into the new buffer.
				CharBuffer temp = ((CharBuffer)data).asReadOnlyBuffer();
				temp.position(0);
				((CharBuffer)data).clear();
				data = CharBuffer.allocate(position + 1);
				((CharBuffer)data).position(0);
				((CharBuffer)data).put(temp);
			}
			((CharBuffer)data).put(Data);
		}
	}

	void Print()
	{
		LoggingManager.Log(LOGLEVEL.VERBOSE, "PrinterObject: Starting to Print Job on Port %d", port);
		synchronized(locker)
		{
			if(printer != null)
			{
				PrintTask task = new PrintTask(data, dataType);
				// run() executes call() on this thread while the lock is held, so the buffer
				// cannot change during printing.
				task.run();
				// Passing false leaves the dot to the task callbacks and the job monitor instead
				// of forcing AVAILABLE here.
				this.clearData(false);
			}
			else
			{
				// Ports are zero-based here but shown to the user as port + 1.
				LoggingManager.Display(LOGLEVEL.EMERGENCY, "Cannot Print Job", "No Printer is Set on Printer Port " + (port + 1), this);
			}
		}
	}

	/**
	 * Prints a caller-supplied buffer without touching the stored job. Nothing is reported when no
	 * printer is set.
	 */
	void Print(CharBuffer Data)
	{		
		synchronized(locker)
		{
			if(printer != null)
			{
				PrintTask task = new PrintTask(Data, DATA_TYPE.CHARBUFFER);
				task.run();
			}
		}
	}

	void WaitForCurrentJobToFinish()
	{
		//TODO: use this.monitor to find if the printer is finished
	}

	@Override
	public void onWindowShown(BaseStageWindow Window)
	{
	}

	@Override
	public void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response)
	{
		// Runs when a dialog shown with this object as callback closes: the pending job is
		// discarded and the dot reset.
		this.clearData(true);
	}

	private class PrintTask extends Task<Boolean> implements StageCallback
	{
		private final Object jobData;
		private final DATA_TYPE dataType;

		PrintTask(Object JobData, DATA_TYPE DataType)
		{
			dataType = DataType;
			// A read-only view keeps the position at the moment of creation, which call() uses as
			// the character count, even after clearData clears the original.
			if(JobData != null && dataType == DATA_TYPE.CHARBUFFER)
			{
				jobData = ((CharBuffer)JobData).asReadOnlyBuffer();
			}
			else
			{
				jobData = JobData;
			}
		}

		@Override
		protected Boolean call() throws Exception 
		{
			synchronized(locker)
			{
				this.set(false);
				StatusCanvas().SetStatus(PRINTERSTATUS.OPEN);
				DocPrintJob job = printer.createPrintJob();
				// The same monitor listens to every job on this port.
				job.addPrintJobListener(monitor);
				DocAttributeSet docAttribs = new HashDocAttributeSet();
				docAttribs.add(new DocumentName("Acme Client Document for " + StatusManager.getTerminalName(), Locale.US));
				LoggingManager.Log(LOGLEVEL.VERBOSE, "PrinterObject: Printing Job of Type %s", dataType.name());
				// Null data or an empty buffer prints nothing but still returns true, so the
				// success timer runs.
				if(dataType == DATA_TYPE.CHARBUFFER && jobData != null)
				{
					int length = ((CharBuffer)jobData).position();
					LoggingManager.Log(LOGLEVEL.VERBOSE, "PrinterObject: Printing Job of %d chars on Port %d", length, port);
					LoggingManager.Log(LOGLEVEL.VERBOSE, (CharBuffer)jobData);
					if(length > 0)
					{
						StatusCanvas().SetStatus(PRINTERSTATUS.PRINTING);
						((CharBuffer)jobData).position(0);
						StringBuilder stringData = new StringBuilder();
						for(int x = 0; x < length; x++)
						{
							stringData.append(((CharBuffer)jobData).get());
						}
						// getBytes() encodes with the platform default charset. The AUTOSENSE
						// flavor leaves the print service to detect the format.
						InputStream  input = new ByteArrayInputStream(stringData.toString().getBytes());
						Doc document = new SimpleDoc(input, DocumentFlavor, docAttribs);
						PrintRequestAttributeSet printReqAttribs = new HashPrintRequestAttributeSet();
						printReqAttribs.add(new JobName("Acme Client Print Job for " + StatusManager.getTerminalName(), Locale.US));
						try{
							job.print(document, printReqAttribs);
							this.set(true);
							return true;
						} catch (PrintException e){
							// The message is stored so onJobDone can show it. The exception is
							// rethrown so the task ends in the failed state.
							this.updateMessage(e.getLocalizedMessage());
							throw e;
						} finally { 
							try{
								input.close();
							}
							catch (IOException e) {}
						}
					}
				}
				else if(dataType == DATA_TYPE.RENDERABLEIMAGE)
				{
					//TODO: figure out how to print a graphic image
					//and render widget to printer
				}
			}
			return true;
		}

		@Override
		protected void succeeded() 
		{
			super.succeeded();
			this.onJobDone(false);
		}

		@Override
		protected void failed()
		{
			super.failed();
			this.onJobDone(true);
		}

		private void onJobDone(boolean Problem)
		{
			if(Problem)
			{
				String message = this.getMessage();
				// Falls back to a fixed text when the exception carried no message.
				if(message == null || message.isEmpty()) message  = "Unknown problem occured";
				StatusCanvas().SetStatus(PRINTERSTATUS.PROBLEM);
				// Passing the task as callback makes dismissing this dialog set the dot back to
				// AVAILABLE.
				LoggingManager.Display(LOGLEVEL.ERROR,
						"Problem Printing",
						"Unable to Print Job on Port " + (port + 1) + "\n" +
						message,
						this);
				return;
			}
			// An interrupted earlier timer skips the rest of its sleep and sets AVAILABLE at once,
			// before this new timer starts.
			if(statusTimerThread != null) statusTimerThread.interrupt();
			statusTimerThread = new Thread(new printJobWorkedTimer());
			ExceptionHandler.SetExceptionHandler(statusTimerThread, "Printer Status Thread");
			// As a non-daemon thread, the timer can keep the JVM alive for up to its two-second
			// sleep.
			statusTimerThread.setDaemon(false);
			statusTimerThread.start();
		}

		@Override
		protected void cancelled()
		{
			super.cancelled();
			// The dot stays red until the cancellation dialog is dismissed and onWindowHidden
			// resets it.
			StatusCanvas().SetStatus(PRINTERSTATUS.PROBLEM);
			LoggingManager.Display(LOGLEVEL.INFO,
					"Printing Cancelled",
					"Print Job on Port " + (port + 1) + " was cancelled.",
					this);
		}

		@Override
		public void onWindowShown(BaseStageWindow Window) 
		{
			
		}

		@Override
		public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response) 
		{
			StatusCanvas().SetStatus(PRINTERSTATUS.AVAILABLE);
		}
	}

	/**
	 * Maps print-service events onto the dot. Failures and attention requests also open an
	 * emergency dialog whose dismissal clears the pending job.
	 */
	private class PrintJobMonitor extends PrintJobAdapter 
	{    
		@Override
		public void printDataTransferCompleted(PrintJobEvent e) 
		{
			StatusCanvas().SetStatus(PRINTERSTATUS.AVAILABLE);
			LoggingManager.Log(LOGLEVEL.VERBOSE, "Data Transfered to Printer on Port %d", port);
		}

		@Override
		public void printJobCompleted(PrintJobEvent e) 
		{
			StatusCanvas().SetStatus(PRINTERSTATUS.AVAILABLE);
			LoggingManager.Log(LOGLEVEL.VERBOSE, "Print Job Completed on Port %d", port);
		}

		@Override
		public void printJobFailed(PrintJobEvent e) 
		{
			StatusCanvas().SetStatus(PRINTERSTATUS.PROBLEM);
			this.displayMessage("Job Failed!\n" + e.toString());
		}
		
		@Override
		public void printJobCanceled(PrintJobEvent e)
		{
			StatusCanvas().SetStatus(PRINTERSTATUS.AVAILABLE);
			this.displayMessage("Job Cancelled");
		}

		@Override
		public void printJobNoMoreEvents(PrintJobEvent e) 
		{
			StatusCanvas().SetStatus(PRINTERSTATUS.AVAILABLE);
			LoggingManager.Log(LOGLEVEL.VERBOSE, "No More Events on Port %d", port);
		}

		@Override
		public void printJobRequiresAttention(PrintJobEvent e) 
		{
			StatusCanvas().SetStatus(PRINTERSTATUS.PROBLEM);
			this.displayMessage("Job Requires Attention\n" + e.toString());
		}

		private void displayMessage(String message) 
		{
			LoggingManager.Log(LOGLEVEL.EMERGENCY, "Print Job Message: " + message);
			// Uses the outer object as callback, so closing this dialog runs
			// PrinterObject.onWindowHidden.
			LoggingManager.Display(LOGLEVEL.EMERGENCY, "Print Job Message", message, PrinterObject.this);
		}
	}

	public static class PrinterStatusCanvas extends Canvas
	{
		private static final int size = 15;
		
		PrinterStatusCanvas()
		{
			// Fixed 15 by 15 pixel canvas.
			super(size, size);
			this.SetStatus(PRINTERSTATUS.AVAILABLE);
		}
		
		void SetStatus(PRINTERSTATUS Status)
		{
			// A null status is ignored rather than drawing over the dot.
			if(Status == null) return;
			// Drawing is posted to the JavaFX thread, so callers on other threads never touch the
			// canvas directly.
			Platform.runLater(new SafeRunnable("Set Printer Status Color")
			{
				@Override
				public void runThis() 
				{
					GraphicsContext gc = getGraphicsContext2D();
					switch(Status)
					{
					case OPEN:
						gc.setFill(Color.BLUE);
						break;
					case RECEIVING:
						gc.setFill(Color.YELLOW);
						break;
					case PRINTING:
						gc.setFill(Color.GREEN);
						break;
					case AVAILABLE:
						gc.setFill(Color.WHITE);
						break;
					case PROBLEM:
						gc.setFill(Color.RED);
						break;
					}
					// The oval is inset by one pixel on each side: 13 by 13 inside the 15-pixel
					// canvas. It fully covers the previous colour, so no clear is needed.
					gc.fillOval(1, 1, getWidth() - 2, getHeight() - 2);
					gc.setLineWidth(0.5);
					gc.setStroke(Color.BLACK);
					gc.strokeOval(1, 1, getWidth() - 2, getHeight() - 2);
				}
			});
		}
	}

	private class printJobWorkedTimer implements Runnable
	{
		printJobWorkedTimer()
		{

		}

		@Override
		public void run() 
		{
			try
			{
				// Green for two seconds signals that the job was handed off.
				PrinterObject.this.StatusCanvas().SetStatus(PRINTERSTATUS.PRINTING);
				Thread.sleep(2000);
			}
			catch(Exception e){}
			// Any exception, including an interrupt during the sleep, still ends here, so the dot
			// always returns to AVAILABLE.
			PrinterObject.this.StatusCanvas().SetStatus(PRINTERSTATUS.AVAILABLE);
		}

	}
}
