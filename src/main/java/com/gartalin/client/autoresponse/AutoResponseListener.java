/*
 * Watches incoming characters for the trigger text of the first queued auto response and, once it
 * appears, sends that response's reply over the connection. Each CheckIncomingData call saves the
 * character into a SavedDataObject and submits the result of Get() to a single-thread executor.
 * There, checkAndSend tests only the head of the list, so responses fire strictly in list order.
 * The list's own monitor guards it, and both the add and remove methods and the executor task lock
 * it. Listening stops when the list empties, when more than MAX_BYTES_TO_CHECK characters have
 * been checked, or when the main window asks to close.
 */
package com.gartalin.client.autoresponse;

import com.gartalin.client.Main;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.input.InputConstants;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.SavedDataObject;
import com.gartalin.client.window.StatusManager;
import com.gartalin.library.java.log.LoggerObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

class AutoResponseListener {

	/**
	 * Parser state for ThenSend: '^' makes the next character a control code and '%' makes the
	 * next character pick a function key.
	 */
	private enum SPECIAL_KEY_TYPE {
		NONE,
		CTRL,
		F_KEY
	}
	
	/**
	 * Counts characters handed to this listener and is never reset, so a listener that passes the
	 * limit stays stopped.
	 */
	private int checkedAmount = 0;
	/**
	 * Not final because CheckIncomingData may replace a shut-down executor with a new one.
	 */
	private ExecutorService listenerExecutor = Executors.newSingleThreadExecutor();
	private final List<AutoResponseObject> autoResponseObjects = new ArrayList<AutoResponseObject>();
	/**
	 * Sized by MAX_DATA_TO_SAVE, and each check searches only what its Get() returns.
	 */
	private final SavedDataObject savedData = new SavedDataObject(AutoResponseManager.MAX_DATA_TO_SAVE);
	
	AutoResponseListener() {
		Main.Stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				// shutdownNow drops queued checks, so no reply is sent after the main window asks
				// to close.
				listenerExecutor.shutdownNow();
			}
		});
	}
	
	/**
	 * Duplicates by equals are not added but still return true, so callers see success either way.
	 */
	boolean AddAutoResponseObject(AutoResponseObject NewResponseObject) {
		synchronized (autoResponseObjects) {
			if (!autoResponseObjects.contains(NewResponseObject)) {
				return autoResponseObjects.add(NewResponseObject);
			} else { return true; }
		}
	}
	
	/**
	 * Index is clamped into 0..size. Example: size 3, AtIndex 7, object at index 1: the clamp
	 * gives 3, removal leaves size 2, the second clamp gives 2, and the object ends up last.
	 */
	protected boolean AddAutoResponseObject(AutoResponseObject NewResponseObject, int AtIndex) {
		synchronized (autoResponseObjects) {
			//make sure the index is not outside of the array bounds
			if (AtIndex < 0) { AtIndex = 0; }
			if (AtIndex > autoResponseObjects.size()) { AtIndex = autoResponseObjects.size(); }
			//find the current index
			int curIdx = autoResponseObjects.indexOf(NewResponseObject);
			//skip reordering if it's already there
			if (curIdx == AtIndex) { return true; }
			//remove it from its current position if it's already in the list
			if (curIdx > -1) {
				autoResponseObjects.remove(NewResponseObject);
				// The list is one shorter after removal, so an index equal to the old size would
				// be out of range for add.
				if (AtIndex > autoResponseObjects.size()) { AtIndex = autoResponseObjects.size(); }
			}
			//add it to our desired index
			autoResponseObjects.add(AtIndex, NewResponseObject);
			//check if it was added
			return autoResponseObjects.contains(NewResponseObject);
		}
	}
	
	/**
	 * True also when the object was absent, so the result means "not in the list afterwards".
	 */
	protected boolean RemoveAutoResponseObject(AutoResponseObject ResponseObject) {
		synchronized (autoResponseObjects) {
			if (autoResponseObjects.contains(ResponseObject)) { return autoResponseObjects.remove(ResponseObject); }
			else { return true; }
		}
	}
	
	void CheckIncomingData(char Data) {
		// The limit is checked before incrementing, so characters 1 through 3001 are processed and
		// the next call stops listening.
		if (checkedAmount > AutoResponseManager.MAX_BYTES_TO_CHECK || autoResponseObjects.size() == 0) { StopListening(); return; }
		checkedAmount++;
		// Holding this lock keeps the save, the Get() and any executor replacement together for
		// one character.
		synchronized(savedData) {
			savedData.Save(Data);
			// A new executor is made only while the main stage is showing or minimized, so a
			// closed window stays stopped.
			if (listenerExecutor.isShutdown()) {
				// re-initialize if we are supposed to be working
				if (Main.Stage != null && (Main.Stage.isShowing() || Main.Stage.isIconified())) {
		            listenerExecutor = Executors.newSingleThreadExecutor();
				}
			}
			if (!listenerExecutor.isShutdown()) {
				try {
					// A rejected submission is ignored, so that character is simply not checked on
					// its own.
					listenerExecutor.submit(new checkAndSend(savedData.Get()));
				} catch (RejectedExecutionException e) {}
			}
		}
	}
	
	/**
	 * Logs and clears saved data only while the executor is running; shutdown still lets
	 * already-queued checks run.
	 */
	protected void StopListening()  {
		try {
			if (!listenerExecutor.isShutdown()) {
				LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Done listening for auto response data");
				listenerExecutor.shutdown();
				savedData.Clear();
			}
		} catch (Exception e) {}
	}
	
	private class checkAndSend implements Callable<Boolean> {

		private final char[] data;
		checkAndSend(char[] Data) { data = Data; }
		
		/* we will lock the List while iterating and removing. 
		 * That way this should be a thread-safe operation.
		 * 
		 * Other than this, we don't strictly care what happens to the list.
		 * The most that would happen is that we would end up processing more than we need.
		 * But we would be safe when doing so.
		 */
		@Override
		public Boolean call() throws Exception {
			// Holding the list lock for the whole check makes add and remove calls wait until the
			// head has been tested and possibly removed.
			synchronized(autoResponseObjects) {
				if (!autoResponseObjects.isEmpty()) {
					// Only the first entry is tested; later entries wait until it is removed.
					AutoResponseObject waitAndSend = autoResponseObjects.get(0);
					if (waitAndSend.isDataFound(data)) { 
						LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Found %s, sending %s", String.valueOf(waitAndSend.WaitFor), String.valueOf(waitAndSend.ThenSend));
						
						List<Character> dataToSend = new ArrayList<Character>();
						SPECIAL_KEY_TYPE modifier = SPECIAL_KEY_TYPE.NONE;
						char[] fkey = null;
						// '^' followed by '@' to '`' sends that character minus 0x40, so "^C"
						// sends 0x03 and "^[" sends 0x1B, and any other character after '^' is
						// dropped. '%' followed by a letter expands through fkeyValue, and
						// unmapped letters are dropped.
						for(char sendThis : waitAndSend.ThenSend) {
							if (sendThis == '^') {
								modifier = SPECIAL_KEY_TYPE.CTRL;
							} else if (sendThis == '%') {
								modifier = SPECIAL_KEY_TYPE.F_KEY;
							} else if (modifier == SPECIAL_KEY_TYPE.CTRL) {
								if (sendThis >= '@' && sendThis <= '`') {
									dataToSend.add((char)(sendThis - 0x40));
								}
								modifier = SPECIAL_KEY_TYPE.NONE;
							} else if (modifier == SPECIAL_KEY_TYPE.F_KEY) {
								fkey = fkeyValue(sendThis);
								if (fkey != null) {
									for(char value : fkey) {
										dataToSend.add(value);
									}
								}
								modifier = SPECIAL_KEY_TYPE.NONE;
							} else {
								dataToSend.add(sendThis);
							}
						}
						
						// If translation leaves nothing, for example ThenSend "^1", the entry is
						// neither sent nor removed and stays at the head.
						if (!dataToSend.isEmpty()) {
							char[] sendThis = new char[dataToSend.size()];
							for(int idx = 0; idx < dataToSend.size(); idx++) {
								sendThis[idx] = dataToSend.get(idx);
							}
							
							ConnectionManager.SendData(sendThis);
							// Removing the matched head makes the next entry the one tested by
							// later checks.
							autoResponseObjects.remove(waitAndSend);
							
							// StopListening shuts down this task's own executor; shutdown does not
							// interrupt the running task, so the status update still runs.
							if (autoResponseObjects.size() == 0) { 
								StopListening(); 
								StatusManager.Set(StatusManager.PARTS.MESSAGE, "All Auto Responses Done");
								StatusManager.Show();
							}
						}
						return true;
					}
				}
				autoResponseObjects.notifyAll();
				return false;
			}
		}
		
		/**
		 * 'A' to 'L' map to F1 to F12 and 'M' to 'X' to shifted F1 to F12, so "%C" sends F3 and
		 * "%N" sends shifted F2; other letters give null.
		 */
		private char[] fkeyValue(char InitialChar) {
			switch (InitialChar) {
			case 'A': return InputConstants.KEY_F1;
			case 'B': return InputConstants.KEY_F2;
			case 'C': return InputConstants.KEY_F3;
			case 'D': return InputConstants.KEY_F4;
			case 'E': return InputConstants.KEY_F5;
			case 'F': return InputConstants.KEY_F6;
			case 'G': return InputConstants.KEY_F7;
			case 'H': return InputConstants.KEY_F8;
			case 'I': return InputConstants.KEY_F9;
			case 'J': return InputConstants.KEY_F10;
			case 'K': return InputConstants.KEY_F11;
			case 'L': return InputConstants.KEY_F12;
			case 'M': return InputConstants.KEY_SF1;
			case 'N': return InputConstants.KEY_SF2;
			case 'O': return InputConstants.KEY_SF3;
			case 'P': return InputConstants.KEY_SF4;
			case 'Q': return InputConstants.KEY_SF5;
			case 'R': return InputConstants.KEY_SF6;
			case 'S': return InputConstants.KEY_SF7;
			case 'T': return InputConstants.KEY_SF8;
			case 'U': return InputConstants.KEY_SF9;
			case 'V': return InputConstants.KEY_SF10;
			case 'W': return InputConstants.KEY_SF11;
			case 'X': return InputConstants.KEY_SF12;
			default:
				return null;
			}
		}
	}
}
