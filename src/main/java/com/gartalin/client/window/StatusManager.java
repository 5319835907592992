/*
 * Keeps the text for each status-bar section in a static map and copies it into the window's
 * status controls on the JavaFX thread. Set, SetMessage and Clear only change the map, so nothing
 * appears until Show runs. Besides copying text, show pulls a terminal name out of the FSHPAL
 * text, refreshes the window title and the four printer buttons, and starts a single-thread
 * executor task that blanks a non-empty message after two or six seconds. Reset and show both read
 * the window controller from Main, so it must exist first.
 */
package com.gartalin.client.window;

import com.gartalin.client.Main;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.printing.PrinterManager;
import com.gartalin.client.printing.PrinterObject;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Tooltip;
import javafx.scene.text.TextAlignment;

public class StatusManager {
	
	
	/**
	 * Recomputed from the FSHPAL text on every show; it stays empty when no name can be found.
	 */
	private static String TerminalName = "" ;
	
	public enum  PARTS {
		CONNECTION,
		MESSAGE ,
		FSHPAL ,
		BUSY ,
		PTR1,
		PTR2,
		PTR3,
		PTR4
		;
	}
	
	/**
	 * The printer parts default to "term1" to "term4", which makes updatePrinterButton show the
	 * client-side printer for that port.
	 */
	private static Map<PARTS, String> statusText = new HashMap<PARTS, String>();
	private static final ExecutorService Executor = Executors.newSingleThreadExecutor();
	private static boolean initialized = false;
	/**
	 * The pending message-clearing task; show cancels it before starting a new one.
	 */
	private static Future<?> clearMessage;
	/**
	 * SetMessage stores this flag, and the next show that starts a timer reads it and resets it to
	 * false, so it applies to one message only.
	 */
	private static AtomicBoolean nextMessageIsLong = new AtomicBoolean(false);
	
	/**
	 * Only the first call resets the status bar; later calls return at once.
	 */
	static void Initialize(){
		if(initialized){
			return;
		}
		Reset();
		initialized = true;
	}
	
	
	
	
	public static String getTerminalName() {
		return TerminalName;
	}




	static void Shutdown(){
		Executor.shutdownNow();
	}
	
	/**
	 * The grid style is set on the calling thread, while the restored texts reach the controls
	 * through Show.
	 */
	static void Reset(){
		Main.getWindowController().Status_Grid.setStyle("-fx-background-color: #F4F4F4;");
		
		statusText.put(PARTS.CONNECTION, "");
		statusText.put(PARTS.FSHPAL, "");
		statusText.put(PARTS.BUSY, "");
		statusText.put(PARTS.PTR1, "term1");
		statusText.put(PARTS.PTR2, "term2");
		statusText.put(PARTS.PTR3, "term3");
		statusText.put(PARTS.PTR4, "term4");
		statusText.put(PARTS.MESSAGE, "");
		
		Show();
		
	}
	
	/**
	 * Printer parts go back to their "termN" placeholder and every other part to an empty string;
	 * the display is not refreshed here.
	 */
	public static void Clear(PARTS Part) {
		String Message = "" ;
		switch(Part){
		
		case PTR1:
			Message = "term1" ;
			break;
		case PTR2:
			Message = "term2" ;
			break;
		case PTR3:
			Message = "term3" ;
			break;
		case PTR4:
			Message = "term4" ;
			break;
		default:
			break;
		}
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "StatusManager: Clearing %s", Part.name());
		statusText.put(Part, Message);
		
	}
	
	/**
	 * A null message clears the part, but the long-display flag is still stored for the next show.
	 */
	public static void SetMessage(String Message, boolean LongDisplay){
		if(Message == null){
			Clear(PARTS.MESSAGE);
		}else{			
			// Clean up message received
			Message = Message.trim();
			
			statusText.put(PARTS.MESSAGE, Message );
		}
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "StatusManager: Setting Message to %s", Message);		
		nextMessageIsLong.set(LongDisplay);
	}
	
	/**
	 * Text is trimmed before it is stored; null resets the part through Clear.
	 */
	public static void Set(PARTS Part, String Message){
		if(Message == null){
			Clear(Part);
		}else{			
			// Clean up message received
			Message = Message.trim();
			
			statusText.put(Part, Message);
		
		}		
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "StatusManager: Setting %s to %s", Part.name(), Message);
		
		
	}
	
	/**
	 * Runs show directly on the JavaFX thread, and otherwise queues it with Platform.runLater.
	 */
	public static void Show(){
		if(Platform.isFxApplicationThread()){
			show();
		}else{
			Platform.runLater(new SafeRunnable("Show Status Text") { @Override public void runThis(){ StatusManager.show();}});
		}
	}
	
	private static void show(){
		
		// Cancelling with interruption wakes the earlier timer so it cannot blank the new message
		// early.
		if(clearMessage != null && !clearMessage.isDone()){
			clearMessage.cancel(true);
		}
		
		Main.getWindowController().Status_Connection.setText(statusText.get(PARTS.CONNECTION));
		Main.getWindowController().Status_Connection.setTooltip(new Tooltip(statusText.get(PARTS.CONNECTION)));
		
		Main.getWindowController().Status_Message.setText(statusText.get(PARTS.MESSAGE));
		Main.getWindowController().Status_Message.setTooltip(new Tooltip(statusText.get(PARTS.MESSAGE)));
		
		Main.getWindowController().Status_FSHPAL.setText(statusText.get(PARTS.FSHPAL));
		Main.getWindowController().Status_FSHPAL.setTooltip(new Tooltip(statusText.get(PARTS.FSHPAL)));
		
		Main.getWindowController().Status_Busy.setText(statusText.get(PARTS.BUSY));		
		
		
		
		
		// Try to find the terminal name
		TerminalName = "" ;
		// For example, FSHPAL "ID 3  Name TERM07 Port 2" gives the text after "  Name " (7
		// characters) as "TERM07 Port 2". The first space is at 6, so the name is "TERM07". If no
		// space follows the name, TerminalName stays empty.
		try{
			
			if(statusText.get(PARTS.FSHPAL).contains("  Name ")){
				String fshpalPart = statusText.get(PARTS.FSHPAL) ;
				int nameIdx = fshpalPart.indexOf("  Name ") + 7;
				if(nameIdx > 0 && nameIdx < fshpalPart.length() ){
					
					String tName = fshpalPart.substring(nameIdx).trim();
					int spaceIdx = tName.indexOf(" ");
					if(spaceIdx > 0 && spaceIdx < tName.length()){
						TerminalName = tName.substring(0, spaceIdx);		
					}
					
				}
			}
			
		}catch(Exception e){
			LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Unable to read FSHPAL name from status");
			LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, e);
		}
		// Called only after TerminalName has been recomputed.
		Main.SetTitle();
		
		// Ports 1 to 4 map to PTR1 to PTR4.
		for(int port = 1; port < 5; port++){
			updatePrinterButton(port);
		}
		
		
		// The message needs to only show for x seconds
		if(!statusText.get(PARTS.MESSAGE).isEmpty()){
			try{
				// getAndSet uses up the long flag. If submit throws, for example after Shutdown,
				// no timer runs and the message stays on screen.
				clearMessage = Executor.submit(new clearMessageTimer(nextMessageIsLong.getAndSet(false)));	
			}catch(Exception e){
				
			}
			
		}
		
	}
	
	/**
	 * Any port other than 2, 3 or 4 falls back to printer 1.
	 */
	private static void updatePrinterButton(int port){
		Button button = Main.getWindowController().Status_Printer1 ;
		PARTS part = PARTS.PTR1;
		if(port == 2){
		    button = Main.getWindowController().Status_Printer2 ;
		    part = PARTS.PTR2 ;
		}else if(port == 3){
		    button = Main.getWindowController().Status_Printer3 ;
		    part = PARTS.PTR3 ;
		}else if(port == 4){
		    button = Main.getWindowController().Status_Printer4;
		    part = PARTS.PTR4 ;
		}
		
		String title = statusText.get(part);
		Tooltip tooltip = new Tooltip();
		
		// Figure out the printer name
		String ptrName = title ;
		// Only the first four letters are compared, in lower case; shorter titles are compared
		// whole.
		if(title.length() >= 4)
			ptrName = title.toLowerCase().substring(0, 4);
		
		// If ptr name doesn't start with term, then this is a printer 
		// that is specifically configured for this terminal. This printer
		// does not electronically exist on the client side
		if(ptrName.equalsIgnoreCase("term") || title.isEmpty()){
			button.setGraphic(PrinterManager.GetStatusCanvas(port));
			button.setText(PrinterManager.GetAbbrPrinterName(port));
			
			PrinterObject printer = PrinterManager.GetPrinterOnPort(port);
			
			try{
				if(printer != null && printer.GetJavaPrinter() != null){
					tooltip.setText("Client Printer\nName: " + printer.GetJavaPrinter().getName());
				}else{
					tooltip.setText("No Printer Configured On Client");
				}
			}catch(Exception e){
				
			}
			
			button.setOnAction(PrinterManager.GetButtonPressedEvent(port));
						
		}else{
			// If ptr name doesn't start with term, this is a server printer
			button.setGraphic(null);
			button.setText(title);
			button.setOnAction(serverPrinterHandler);
			tooltip.setText("Server Printer\nName: " + title);
		}
		
		// Set the tooltip
		tooltip.setAutoFix(true);		
		tooltip.setWrapText(true);
		tooltip.setPrefSize(200, 150);
		tooltip.setMaxSize(500, 500);
		tooltip.setTextAlignment(TextAlignment.CENTER);
		tooltip.setStyle("-fx-background-color: white;");
		
		button.setTextOverrun(OverrunStyle.WORD_ELLIPSIS);
		// The tooltip is attached only when it has text, so if the client-printer lookup throws,
		// the button keeps its old tooltip.
		if(StringUtils.isStringValid(tooltip.getText()))
				button.setTooltip(tooltip);
	}
	
	/**
	 * Server printer buttons do nothing except return focus to the console.
	 */
	private static EventHandler<ActionEvent> serverPrinterHandler = new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent arg0) {

			Main.getWindowController().RefocusOnConsole();

		}

	};
	
	
	
	/**
	 * Sleeps, then clears both the stored message and its label through Platform.runLater.
	 */
	private static class clearMessageTimer implements Callable<Boolean> {
		
		private final boolean longDisplay;
		private static final long SLEEP_TIME = 2 * 1000; // 2 seconds 
		
		
		
		
		clearMessageTimer(boolean LongDisplay){
			longDisplay = LongDisplay ;
		}
		
		@Override
		public Boolean call() {
			Thread.currentThread().setName("Clear Message Timer Thread");
			try {
				if(longDisplay){
					// A long display waits three times the base time, which is 6 seconds.
					Thread.sleep(SLEEP_TIME * 3);
				}else{
					Thread.sleep(SLEEP_TIME);	
				}
				

				Platform.runLater(new SafeRunnable("Clear Message Timer") {
					@Override
					public void runThis(){ 
						
						statusText.put(PARTS.MESSAGE, "");
						Main.getWindowController().Status_Message.setText("");
						Main.getWindowController().Status_Message.setTooltip(new Tooltip(""));
					
					}
				});
				
				return true;
			} catch (InterruptedException e) {
				return true;
			}
			
			
			
			
			
		}

	}
		
}
