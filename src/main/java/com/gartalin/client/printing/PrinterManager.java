package com.gartalin.client.printing;

import com.gartalin.client.Main;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.config.SessionConfigFile;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.PrinterConfigWindow;
import com.gartalin.client.printing.PrinterObject.PRINTERSTATUS;
import com.gartalin.client.window.StatusManager;
import com.gartalin.client.window.StatusManager.PARTS;
import com.gartalin.library.java.log.LoggerObject.LOGLEVEL;
import com.gartalin.library.javafx.concurrent.AsyncTask;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.print.PrinterJob.JobStatus;
import javafx.scene.image.ImageView;
import javafx.stage.Window;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 *  
 * Class used for getting printers and managing
 * printer ports
 */
public class PrinterManager {
	/**
	 * Numbers of allowed printers
	 */
	public final static int NUMOFPRINTERS = 4;
	/**
	 * Max length of abbreviated printer names
	 */
	private final static int MAXNAMELENGTH = 8;
	/**
	 * Whether the printer manager has been initialized
	 */
	private static boolean initialized = false;
	/**
	 * Printer objects for each port
	 */
	private static final PrinterObject[] printerPorts = new PrinterObject[NUMOFPRINTERS];
	/**
	 * All printers available on system
	 */
	private static final List<PrintService> allPrinters = new ArrayList<PrintService>();
	/**
	 * Holds the names of allPrinters at the same indexes. Both lists are cleared and filled
	 * together, and GetPrinterService depends on that alignment.
	 */
	private static final List<String> allPrinterNames = new ArrayList<String>();
	/**
	 * Print config pressed event handlers
	 */
	private static final EventHandler<ActionEvent>[] printerPressedEvents = new EventHandler[NUMOFPRINTERS];
	/**
	 * List of current asynchronous print image tasks being run
	 */
	private static final List<printImageTask> printImageTasks = new ArrayList<printImageTask>();
	/**
	 * Initializes the printer manager. Loads all printers.
	 */
	public static void Initialize(){
		// Repeated calls return early, so port objects and button handlers are built only once.
		if(initialized){
			return;
		}
		//create the port info objects
		for(int port = 0; port < NUMOFPRINTERS; port++){
			// The port objects must exist before ReloadPrinters, which reads every entry of
			// printerPorts when assigning the default printer.
			printerPorts[port] = new PrinterObject(port);
		}
		//load printers names
		ReloadPrinters();
		//initialize printer buttons
		Main.getWindowController().Status_Printer1.setGraphic(printerPorts[0].StatusCanvas());
		Main.getWindowController().Status_Printer2.setGraphic(printerPorts[1].StatusCanvas());
		Main.getWindowController().Status_Printer3.setGraphic(printerPorts[2].StatusCanvas());
		Main.getWindowController().Status_Printer4.setGraphic(printerPorts[3].StatusCanvas());
		//set button text gap from graphic
		Main.getWindowController().Status_Printer1.setGraphicTextGap(2d);
		Main.getWindowController().Status_Printer2.setGraphicTextGap(2d);
		Main.getWindowController().Status_Printer3.setGraphicTextGap(2d);
		Main.getWindowController().Status_Printer4.setGraphicTextGap(2d);
		//button click effects
		printerPressedEvents[0] = new printerButtonPressedClass(1);
		printerPressedEvents[1] = new printerButtonPressedClass(2);
		printerPressedEvents[2] = new printerButtonPressedClass(3);
		printerPressedEvents[3] = new printerButtonPressedClass(4);
		//the status bar was first drawn before these existed, so draw it again to hook them up
		StatusManager.Show();
		initialized = true;
	}
	/**
	 * Cancels all pending print image jobs
	 */
	public static void CancelAllImagePrinting(){
		for(printImageTask task : new ArrayList<printImageTask>(printImageTasks)){
			if(task != null){
				task.Cancel();
			}
		}
	}
	/**
	 * Reloads the printers
	 */
	public static void Reset(){
		ReloadPrinters();
	}
	/**
	 * Returns the status canvas representing the given port number, zero based value
	 * @param Port Port number. If invalid, uses first port
	 * @return Status canvas of given port
	 */
	public static PrinterObject.PrinterStatusCanvas GetStatusCanvas(int Port){
		// This is zero based, unlike most methods here. An out of range value falls back to index
		// 0.
		if(Port < 0 || Port >= NUMOFPRINTERS){ Port = 0; }
		if(printerPorts[Port] != null){
			return printerPorts[Port].StatusCanvas();
		}
		return null;
	}
	/**
	 * Reloads the local lists of printers.
	 * Will also check if the assigned ports are still good
	 */
	public static void ReloadPrinters(){
		// Both lists are cleared before the lookup. On Mac OS X they stay empty, and the saved
		// ports are not rechecked.
		allPrinters.clear();
		allPrinterNames.clear();
		if(SystemExecutor.isMacOSX()){
			//printers are not looked up on mac os x
			return;
		}
		PrintService[] allServices = PrintServiceLookup.lookupPrintServices(PrinterObject.DocumentFlavor, null);
		if(LoggingManager.IsLoggingLevel(LOGLEVEL.VERBOSE)){
			LoggingManager.Log(LOGLEVEL.VERBOSE, "%d number of printers found\n",allServices.length);
			for(PrintService service : allServices){
				LoggingManager.Log(LOGLEVEL.VERBOSE, " Printer: "+service.getName());
			}
		}
		for(PrintService service : allServices){
			// A duplicate service is skipped, so each printer appears once and the two lists stay
			// index aligned.
			if(!allPrinters.contains(service)){
				allPrinters.add(service);
				allPrinterNames.add(service.getName());
			}
		}
		//check on previous ports
		boolean allPrintersSet = true;
		if(ConfigManager.GetSessionConfig() != null){
			SessionConfigFile sessionFile = ConfigManager.GetSessionConfig();
			// A saved name is reapplied only if it is still among the current printers. A port
			// left without a listed printer gets the default below.
			if(allPrinterNames.contains(sessionFile.Printer1.GetValue())){
				if(!SetPrinterOnPort(1,sessionFile.Printer1.GetValue())){ 
					allPrintersSet = false;
				}
			}
			if(allPrinterNames.contains(sessionFile.Printer2.GetValue())){
				if(!SetPrinterOnPort(2,sessionFile.Printer2.GetValue())){ 
					allPrintersSet = false;
				}
			}
			if(allPrinterNames.contains(sessionFile.Printer3.GetValue())){
				if(!SetPrinterOnPort(3,sessionFile.Printer3.GetValue())){ 
					allPrintersSet = false;
				}
			}
			if(allPrinterNames.contains(sessionFile.Printer4.GetValue())){
				if(!SetPrinterOnPort(4,sessionFile.Printer4.GetValue())){ 
					allPrintersSet = false;
				}
			}
		}
		for(int port = 0; port < printerPorts.length; port++){
			if(printerPorts[port] != null && !allPrinters.contains(printerPorts[port].GetJavaPrinter())){
				allPrintersSet = false;
			}
		}
		// The default printer is used only when some port has no listed printer.
		if(allPrintersSet){
			return;
		}
		//set default printers
		PrintService defprinter = PrintServiceLookup.lookupDefaultPrintService();
		if(defprinter == null){
			LoggingManager.Log(LOGLEVEL.ERROR, "No Default Printer.");
		}else if(!allPrinters.contains(defprinter)){
			LoggingManager.Log(LOGLEVEL.ERROR, "Default Printer is not a valid printer");
		}else{
			// Only ports whose printer is no longer listed get the default. ClearData drops their
			// pending data first, and ports with a valid printer keep it.
			for(int port = 0; port < printerPorts.length; port++){
				if(!allPrinters.contains(printerPorts[port].GetJavaPrinter())){
					printerPorts[port].ClearData();
					printerPorts[port].SetJavaPrinter(defprinter);
				}
			}
		}
	}
	/**
	 * Clears any data associated with the given port number, one based value. 
	 * @param Port Port number. If invalid, clears all ports
	 */
	public static void ClearPrintData(int Port){
		// The pre-decrement turns the one based port into an index. Any value outside 1..4,
		// including 0, clears every port. The recursive calls pass 1..4, so the recursion ends.
		if(--Port >= 0 && Port < NUMOFPRINTERS){
			LoggingManager.Log(LOGLEVEL.INFO, "PrinterManager: Clearing print job data on port %d",Port);
			if(printerPorts[Port] != null){
				printerPorts[Port].ClearData();
			}
		}else{
			//clear all printers
			for(int port = 1; port <= NUMOFPRINTERS; port++){
				ClearPrintData(port);
			}
		}
	}
	/**
	 * Opens the given printer port number. Set's it as the current port. One based value.
	 * @param Port Port number. If invalid, opens port 1
	 */
	public static void OpenPrinterOnPort(int Port){
		// The port is one based. Out of range values go to port 1 (index 0).
		if(--Port < 0 || Port >= NUMOFPRINTERS){ Port = 0; }
		LoggingManager.Log(LOGLEVEL.INFO, "PrinterManager: Setting current printer port to %d",Port);
		if(printerPorts[Port] != null){
			printerPorts[Port].Open();
		}
	}
	/** 
	 * Adds binary print data to the given print port. One based value.
	 * @param Port Port number. If invalid, add to port 1
	 * @param Data Binary data
	 */
	public static void DataForJob(int Port, char Data){
		if(--Port < 0 || Port >= NUMOFPRINTERS){ Port = 0; }
		if(printerPorts[Port] != null){
			printerPorts[Port].AddData(Data);
		}
	}
	/** 
	 * Sends the given job to the specified printer. One based value.
	 * @param Port Port number. If invalid, print on port 1
	 * @param Data Print data
	 */
	public static void PrintJob(int Port, CharBuffer Data){
		outputln("doing print job on port "+Port+", size is "+Data.position());
		if(--Port < 0 || Port >= NUMOFPRINTERS){ Port = 0; }
		if(printerPorts[Port] != null){
			outputln("  sending print data to printer");
			printerPorts[Port].Print(Data);
		}else{
			outputln("  invalid modified port number: "+Port);
		}
	}
	/**
	 * Prints the data collected on the specified printer. One based value.
	 * @param Port Port number. If invalid, print on port 1
	 */
	public static void PrintJob(int Port){
		if(--Port < 0 || Port >= NUMOFPRINTERS){ Port = 0; }
		if(printerPorts[Port] != null){
			printerPorts[Port].Print();
		}
	}
	
	/**
	 * Returns a list of names of printers on the system
	 * @return List of strings
	 */
	public static List<String> GetPrinterNames(){
		return allPrinterNames;
	}
	/**
	 * Returns the java print service with the given name
	 * @param Name Printer name
	 * @return Javax print service
	 */
	public static PrintService GetPrinterService(String Name){
		if(allPrinterNames.contains(Name)){
			// The name's index is used in allPrinters, which relies on the aligned lists. With
			// repeated names, the first match wins.
			return allPrinters.get(allPrinterNames.indexOf(Name));
		}
		return null;
	}
	/**
	 * Sets the printer name for the given port number
	 * @param Port Port number, one based
	 * @param PrinterName Printer Name
	 * @return True if printer name was valid
	 */
	public static boolean SetPrinterOnPort(int Port, String PrinterName){
		// The port is one based. Out of range values fall back to port 1.
		if(--Port < 0 || Port >= NUMOFPRINTERS){ Port = 0; }
		//null check
		if(PrinterName == null){
			// A null name means the system default printer if it is listed, otherwise the first
			// printer found.
			PrintService defprinter = PrintServiceLookup.lookupDefaultPrintService();
			if(defprinter != null && allPrinters.contains(defprinter)){
				PrinterName = defprinter.getName();
			}else if(!allPrinters.isEmpty()){
				PrinterName = allPrinters.get(0).getName();
			}
		}
		//reset the port before assigning
		printerPorts[Port].ClearData();
		printerPorts[Port].SetJavaPrinter(null);
		for(PrintService service : allPrinters){
			if(!service.getName().equals(PrinterName)){
				continue;
			}
			// Only the status part of the matched port is cleared.
			if(Port == 0){
				StatusManager.Set(PARTS.PTR1, null);
			}else if(Port == 1){
				StatusManager.Set(PARTS.PTR2, null);
			}else if(Port == 2){
				StatusManager.Set(PARTS.PTR3, null);
			}else if(Port == 3){
				StatusManager.Set(PARTS.PTR4, null);
			}
			printerPorts[Port].SetJavaPrinter(service);
			break;
		}
		//validate it
		if(printerPorts[Port].GetJavaPrinter() == null){
			printerPorts[Port].StatusCanvas().SetStatus(PRINTERSTATUS.PROBLEM);
			StatusManager.Show();
			LoggingManager.Display(LOGLEVEL.CRITICAL, "Invalid Printer", "The printer name "+PrinterName+" isn't valid.\n\nPlease select a different printer for port "+(Port+1)+".", printerPorts[Port]);
			return false;
		}
		printerPorts[Port].StatusCanvas().SetStatus(PRINTERSTATUS.AVAILABLE);
		StatusManager.Show();
		LoggingManager.Log(LOGLEVEL.INFO, "Set Printer Port %d to %s",Port, PrinterName);
		return true;
	}
	/**
	 * Returns the printer on the given port 
	 * @param Port Port number, one based
	 * @return Printer object on given port
	 */
	public static PrinterObject GetPrinterOnPort(int Port){
		if(--Port < 0 || Port >= NUMOFPRINTERS){ Port = 0; }
		if(printerPorts[Port] != null){
			return printerPorts[Port];
		}
		return null;
	}
	/**
	 * Returns the currently assigned printer name on the given port
	 * @param Port Port number, one based
	 * @return Full printer name on given port
	 */
	public static String GetPrinterName(int Port){
		if(--Port < 0 || Port >= NUMOFPRINTERS){ Port = 0; }
		if(printerPorts[Port] != null && printerPorts[Port].GetJavaPrinter() != null){
			return printerPorts[Port].GetJavaPrinter().getName();
		}
		return null;
	}
	/**
	 * Returns an abbreviated name of the printer on the given port. One based value.
	 * Short names are returned whole. Otherwise the name uses the first character
	 * of each word and every digit, skipping the server part of a network printer path.
	 * @param Port Port number. If invalid, uses first port
	 * @return Up to 8 character string representing the given printer. "none" if port is unassigned.
	 */
	public static String GetAbbrPrinterName(int Port){
		if(--Port < 0 || Port >= NUMOFPRINTERS){ Port = 0; }
		if(printerPorts[Port] != null && printerPorts[Port].GetJavaPrinter() != null){
			String FullPrinterName = printerPorts[Port].GetJavaPrinter().getName();
			// Names of up to 8 characters are returned whole.
			if(FullPrinterName.length() <= MAXNAMELENGTH){
				return FullPrinterName;
			}else{
				StringBuilder smallName = new StringBuilder();
				int initialIdx = 0;
				// For a network path the server part is skipped. For "\\srv01\HP LaserJet 4250",
				// pos is 4 in "rv01\HP...", so initialIdx is 4+1+3 = 8, the 'H'. The result is
				// "HL4250".
				if(FullPrinterName.substring(0, 2).equals("\\\\")){
					int pos = FullPrinterName.substring(3).indexOf("\\");
					if(pos > 0){
						initialIdx = pos+1+3;
					}
				}
				char character;
				boolean outputNext = true;
				// Stops once 8 characters are collected, even mid-word.
				for(int idx = initialIdx; idx < FullPrinterName.length() && smallName.length() < MAXNAMELENGTH; idx++){
					character = FullPrinterName.charAt(idx);
					if(Character.isSpaceChar(character) || character == '-' || character == '_' || character == '/' || character == '\\'){
						outputNext = true;
					}else{
						// Digits are always kept so model numbers survive. Other characters are
						// kept only at the start of a word.
						if(Character.isDigit(character)){
							smallName.append(character);
							outputNext = false;
						}else if(outputNext){
							smallName.append(character);
							outputNext = false;
						}
					}
				}
				return smallName.toString();
			}
		}
		return "none";
	}
	/**
	 * Returns the event handler to be used from a
	 * printer status button click
	 * @param Port Port number, One based value
	 * @return Event handler
	 */
	public static EventHandler<ActionEvent> GetButtonPressedEvent(int Port){
		if(--Port < 0 || Port >= NUMOFPRINTERS){ Port = 0; }
		return printerPressedEvents[Port];
	}
	
	/**
	 * Opens the print dialogs for user to print the given image view
	 * @param ParentWindow Owner of the print dialogs
	 * @param ImageToPrint Image view to print
	 */
	public static void PrintImage(Window ParentWindow, ImageView ImageToPrint){
		try{
			//precondition checks
			PrinterJob job = PrinterJob.createPrinterJob();
			// A null job means there is nothing to print to, so the user is warned and no task
			// starts.
			if(job == null){
				LoggingManager.Display(LOGLEVEL.WARNING, "Problem Printing Image", "Unable to print image.\nCould not create a print job.", null);
				return;
			}
			// Cancelling either dialog cancels the job before any task is queued.
			if(!job.showPrintDialog(ParentWindow)){
				StatusManager.SetMessage("Print job cancelled", true);
				StatusManager.Show();
				job.cancelJob();
				return;
			}
			if(!job.showPageSetupDialog(ParentWindow)){
				StatusManager.SetMessage("Print job cancelled", true);
				StatusManager.Show();
				job.cancelJob();
				return;
			}
			//create job for image
			printImageTask printTask = new printImageTask(job);
			// The task is listed so CancelAllImagePrinting can reach it. onPostExecute removes it
			// again.
			printImageTasks.add(printTask);
			printTask.Start(ImageToPrint, false);
		}catch(Exception e){
			LoggingManager.Display(LOGLEVEL.ERROR,e,null,"Unable To Print","Unable to print image. Something has gone wrong. Try saving the image locally and printing it using the default image viewer software.");
		}
	}
	/**
	 * Print image task that handles printing an image on a separate thread
	 */
	private static class printImageTask extends AsyncTask<ImageView,Boolean> implements ChangeListener<JobStatus>{
		//===============================================
		// INTERNAL VARIABLES
		//===============================================
		/**
		 * Job used for printing
		 */
		private final PrinterJob job;
		//===============================================
		// CLASS FUNCTIONS
		//===============================================
		/**
		 * Default constructor
		 * @param Job Job that will be used for printing
		 */
		private printImageTask(PrinterJob Job){
			job = Job;
		}
		//===============================================
		// AsyncTask FUNCTIONS
		//===============================================
		@Override
		protected void onPreExecute() {
			if(job == null){
				Cancel();
			}
			if(job.getPrinter() == null){
				Cancel();
			}
		}
		@Override
		protected Boolean onExecute(ImageView ImageToPrint) throws Exception {
			if(ImageToPrint == null){ return false; }
			if(!isCancelled()){
				// The listener is registered before printing so the job status updates the status
				// bar. onSuccessful relies on this and does nothing itself.
				job.jobStatusProperty().addListener(this);
				//check layout
				PageLayout pageLayout = job.getPrinter().createPageLayout(Paper.NA_LETTER, PageOrientation.PORTRAIT, Printer.MarginType.HARDWARE_MINIMUM);
				job.getJobSettings().setPageLayout(pageLayout);
				//job
				job.getJobSettings().setJobName("Print image for"+Main.Stage.getTitle());
				//resize image
				ImageToPrint.setPreserveRatio(true);
				double printWidth = job.getJobSettings().getPageLayout().getPrintableWidth();
				double printHeight = job.getJobSettings().getPageLayout().getPrintableHeight();
				ImageToPrint.setFitWidth(printWidth);
				ImageToPrint.setFitHeight(printHeight);
				// The job is ended only if the page was accepted, and the task result is what
				// endJob returns.
				if(job.printPage(ImageToPrint)){
					return job.endJob();
				}
				job.cancelJob();
			}
			return false;
		}
		@Override
		protected void onPostExecute() {
			printImageTasks.remove(this);
		}
		@Override
		protected void onSuccessful(Boolean Result) {
			//nothing to do, the job status listener reports the outcome
		}
		@Override
		protected void onCancelled() {
			if(job != null){
				// A cancelled or failed task also cancels the printer job so it does not stay
				// open.
				job.cancelJob();
			}
		}
		@Override
		protected void onFailed(Throwable Problem) {
			if(job != null){
				job.cancelJob();
			}
			LoggingManager.Display(LOGLEVEL.ERROR,Problem,null);
		}
		//===============================================
		// ChangeListener<JobStatus> FUNCTIONS
		//===============================================
		@Override
		public void changed(ObservableValue<? extends JobStatus> observable,
				JobStatus oldValue, JobStatus newValue) {
			// This is called on every job status change. Each state maps to one status bar
			// message, and errors are shown in a popup.
			if(newValue == JobStatus.ERROR){
				LoggingManager.Display(LOGLEVEL.ERROR,"Problem Printing Image","Something happened when printing the image",null);
			}else if(newValue == JobStatus.PRINTING){
				StatusManager.SetMessage("Image print job is printing",false);
				StatusManager.Show();
			}else if(newValue == JobStatus.CANCELED){
				StatusManager.SetMessage("Image print job was cancelled",true);
				StatusManager.Show();
			}else if(newValue == JobStatus.NOT_STARTED){
				StatusManager.SetMessage("Image print job is queued for printing",false);
				StatusManager.Show();
			}else if(newValue == JobStatus.DONE){
				StatusManager.SetMessage("Image print job finished printing",true);
				StatusManager.Show();
			}
		}
	}
	/**
	 * Event handler class for handling when a user presses a printer status button 
	 */
	private static class printerButtonPressedClass implements EventHandler<ActionEvent>{
		//===============================================
		// INTERNAL VARIABLES
		//===============================================
		/**
		 * For a given printer port
		 */
		private final int forPort;
		/**
		 * Default constructor
		 * @param ForPort Port printer is for
		 */
		public printerButtonPressedClass(int ForPort) {
			forPort = ForPort;
		}
		/** {@inheritDoc} */
		@Override
		public void handle(ActionEvent arg0) {
			//reload the printers and update the name if it exists
			ReloadPrinters();
			//now show a printer config window
			PrinterConfigWindow.Show(new printerConfigCallback(),forPort);
		}
		/**
		 * Class for handling the callback of when the
		 * printer config window is hidden
		 */
		private class printerConfigCallback implements StageCallback{
			/** {@inheritDoc} */
			@Override
			public void onWindowShown(BaseStageWindow Window) {
				//reload the printers
				ReloadPrinters();
			}
			/** {@inheritDoc} */
			@Override
			public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response) {
				// A printer is assigned only on a positive response. The session config is then
				// written so the choice is kept.
				if(Response == STAGE_RESPONSE.POSITIVE){
					SetPrinterOnPort(forPort, ((PrinterConfigWindow)Window).GetSelectedPrinter());
					if(ConfigManager.GetSessionConfig() != null){
						ConfigManager.GetSessionConfig().WriteToFile(false);
					}
				}
			}
		}
	}
	/**
	 * Console output carries a prefix so these lines can be told apart from other output.
	 */
	private static void outputln(String msg){
		System.out.println("ptrmngr: "+msg);
	}
}
