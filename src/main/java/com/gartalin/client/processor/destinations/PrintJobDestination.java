/*
 * Buffers the characters of a print job for one printer port and hands them to PrinterManager when
 * the job ends. GetPrintJobDestination keeps one job per port in a static table and reuses it
 * until it has finished. onAddData watches for an FSHPAL_CSI prefix: CSI then 'f' finishes the
 * job, and CSI, 'F' and a digit moves input to that port's job or back to the console. Any other
 * CSI sequence goes into the buffer as plain data. Data that arrives after the job has finished
 * opens a fresh job on the same port.
 */
package com.gartalin.client.processor.destinations;

import com.gartalin.client.Version;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.SavedDataObject;
import com.gartalin.client.printing.PrinterManager;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.client.processor.FSHPAL;
import com.gartalin.library.java.log.LoggerObject;

import java.io.File;
import java.io.PrintWriter;
import java.nio.CharBuffer;
import java.util.Calendar;

public class PrintJobDestination extends BaseDestinationType {
	
	/**
	 * Ports outside 1 to NUMOFPRINTERS fall back to port 1, so the index Port-1 always stays in
	 * range. The slot gets a new job when one is forced, when the slot is empty or when its job
	 * has finished. Only an unfinished job that is being replaced by force is cancelled first.
	 */
	public static PrintJobDestination GetPrintJobDestination(short Port, boolean ForceNew) {
		
		// If invalid port, just use port 1 for now.
		if ((Port < 1) || (Port > PrinterManager.NUMOFPRINTERS))
			Port = 1;
		
		if (ForceNew || printJobs[Port-1] == null || printJobs[Port-1].HasFinished()) {
			
			if (ForceNew && printJobs[Port-1] != null && !printJobs[Port-1].HasFinished()) {
				
				System.out.println("Force Cancelling Print Job Destination on Port " + Port);
				printJobs[Port-1].ForceCancel();
			}
			System.out.println("Creating new Print Job Destination on Port " + Port);
			printJobs[Port-1] = new PrintJobDestination(Port);
		}
		
		System.out.println("Getting Print Job Destination on Port " + Port);
		return printJobs[Port-1];
	}
	
	/**
	 * One job per printer port, indexed by port minus one.
	 */
	private static final PrintJobDestination[] printJobs = new PrintJobDestination[PrinterManager.NUMOFPRINTERS];
	private final short port;
	/**
	 * True after a CSI has been seen, while the following characters are held in savedData to test
	 * for a command.
	 */
	private boolean lookingForCmd = false;
	private final SavedDataObject savedData;
	private CharBuffer jobData;
	/**
	 * Starting capacity of jobData in characters; it grows when full.
	 */
	private static final int ORIG_SIZE = 100_000;

	private PrintJobDestination(short Port) {
		port = Port;
		
		jobData = CharBuffer.allocate(ORIG_SIZE);
		
		savedData = new SavedDataObject();
		
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name());
	}
	
	@Override
	protected void onAddData(char NewData) {
		
		// If the onFinish Method has processed the current print job, but we still are receiving data.
		// Then we need to cancel this Print.
		if (HasFinished()) {
			// The job is replaced rather than reopened. The forced lookup below skips a second
			// cancel because this job has already finished, and the character is handed straight
			// to the new job so that it is kept.
			ForceCancel();
			
			PrintJobDestination job = GetPrintJobDestination(port, true);
			DataProcessor.OpenDestination(job);
			job.onAddData(NewData);
			return;
		}
		
		if ((NewData == FSHPAL.FSHPAL_CSI) && (lookingForCmd == false)) {
			
			lookingForCmd = true;
			savedData.Clear();
			savedData.Save(NewData);
			System.out.println("ptr: Saving future data for possible command");
			return;
		}
		else if (lookingForCmd) {
			
			System.out.println("ptr: trying to execute command with saved data");
			
			savedData.Save(NewData);
			char[] data = savedData.Get();
			
			System.out.printf("  Saved Data is ");
			for (char d : data) {
				System.out.print((int) d + " ");
			}
			System.out.println();
			
			// Switch Destination
			if ((data.length == 3) && (data[1] == 'F')) {

				// Reached on CSI, 'F', digit. The digit is parsed on its own, so only ports 0 to 9
				// can be named, and a character that is not a digit becomes 0, which is out of
				// range and falls back to the console. For example, CSI F 2 on port 1 opens port
				// 2's job without forcing, so an unfinished job there resumes, while CSI F 1 on
				// port 1 changes nothing.
				short Port;
				try {
					Port = Short.parseShort(String.valueOf(data[2]));
				} catch (NumberFormatException ex) {

					LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Invalid Printer Port in DLE-F message: %d", (int) data[2]);
					Port = 0;
				}

				if (Port != port) {
					// Jump to another Print Job.

					if ((Port < 1) || (Port > PrinterManager.NUMOFPRINTERS)) {

						// Revert back to console.
						LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Reverting to console from within print job");

						System.out.println("Reverting to console, port was invalid");
						DataProcessor.OpenDestination(null);
					}
					else {

						LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Opening Printer Port %d", Port);
						System.out.println("Reopening previous job");
						DataProcessor.OpenDestination(GetPrintJobDestination(Port, false));
					}
				}
				
				lookingForCmd = false;
				return;
			}
			
			// With two characters saved, 'f' ends the job, and 'F' leaves lookingForCmd set so
			// that the port digit arrives as the third character.
			if (data.length == 2) {
				
				// End of Print Job
				if (data[1] == 'f') {
					System.out.println("Finishing current job");
					lookingForCmd = false;
					Finish();
					return;
				}
				
				// The port number follows 'F'.
				if (data[1] == 'F') {
					System.out.println("Is 'F', waiting for next char");
					return;
				}
			}
			
			// The sequence was not a command, so every saved character, CSI included, goes into
			// the job as ordinary data.
			lookingForCmd = false;
			for (char d : data) {
				putDataInBuffer(d);
			}
			return;
		}
		
		putDataInBuffer(NewData);
	}
	
	/**
	 * A full buffer is copied into one that is 50 characters larger. Because the old buffer is
	 * full, a read-only view rewound to 0 spans every character it holds. After the put, the new
	 * position equals the old capacity, for example 100,000 of 100,050.
	 */
	private void putDataInBuffer(char data) {
		if (!jobData.hasRemaining()) {
			
			// Expand jobData by 50 more characters.
			CharBuffer temp = jobData.asReadOnlyBuffer();
			temp.position(0);
			jobData.clear();
			
			jobData = CharBuffer.allocate(temp.capacity() + 50);
			jobData.position(0);
			jobData.put(temp);
		}
		
		jobData.put(data);
	}
	
	public void FinishPrintJob() {
		Finish();
	}
	
	/**
	 * remaining() is below capacity only when at least one character has been written since the
	 * last clear, because the limit stays at capacity while writing.
	 */
	@Override
	protected boolean onFinish() {
		
		// If the current buffer is empty, don't bother sending for printing.
		if (jobData.remaining() < jobData.capacity()) {
			
			// Write Job data to file first, for alpha and above testing.  
			if (Version.isUpdateChannelOrHigher(Version.UpdateChannelTypes.ALPHA)) {
				
				// The file copy is taken here, before the clear below. run() is called directly,
				// so the file is written on this thread before printing.
				new writeToFile(jobData).run();
			}
			
			PrinterManager.PrintJob(port, jobData.asReadOnlyBuffer());
			jobData.clear();
		}
		
		// Stay open for a period.
		return false;
	}
		
	/**
	 * Write the print job data to file, for alpha channel.
	 */
	private class writeToFile implements Runnable {

		private static final String FILE_NAME = "termprintjobdata.";
		private final char[] data;
		
		/**
		 * Copies only the characters written so far, from 0 up to the buffer's position, reading
		 * through a rewound read-only view so that the source buffer's own position is left
		 * unchanged.
		 */
		writeToFile(CharBuffer Data) {
			int pos = Data.position();
			CharBuffer temp = Data.asReadOnlyBuffer();
			temp.position(0);
			
			data = new char[pos];
			for (int x = 0; x < pos; x++) {
				data[x] = temp.charAt(x);
			}
		}
			
		@Override
		public void run() {
			
			Calendar now = Calendar.getInstance();
			
			PrintWriter writer = null;
			try {
				// Building the unique file name
				int mon = now.get(Calendar.MONTH) + 1;
				int day = now.get(Calendar.DATE);
				int year = now.get(Calendar.YEAR);
				int hour = now.get(Calendar.HOUR_OF_DAY);
				int min = now.get(Calendar.MINUTE);
				int sec = now.get(Calendar.SECOND);

				// The date and time fields are joined with no zero padding, so the name length
				// varies.
				String fileName = String.format("%d%d%d.%d.%d.%d", year, mon, day, hour, min, sec);
				File ptrFile = new File(FILE_NAME + fileName + ".txt");
				int value = 0;
				// When the name is taken, the suffixes .1 to .10 are tried in turn; if all of them
				// exist, the data is not written.
				while (ptrFile.exists() && (value < 10)) {

					ptrFile = new File(FILE_NAME + fileName + "." + (++value) + ".txt");
				}
				if (ptrFile.exists()) {
					return;
				}

				writer = new PrintWriter(ptrFile, "UTF-8");
				writer.write(data);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {

				if (writer != null) {
					writer.flush();
					writer.close();
				}
			}
		}
		
	}

	@Override
	protected void onCleanUp() {
		
		// clear() resets only the position and limit; the buffer keeps any capacity it has grown
		// to.
		jobData.clear();
	}
	
	@Override
	public String Name() {
		return "Print Job for port " + port;
	}

	public short GetPort() {
		return port;
	}
}
