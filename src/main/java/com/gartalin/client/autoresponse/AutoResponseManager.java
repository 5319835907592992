/*
 * Keeps up to ten user-defined auto responses and runs at most one AutoResponseListener that
 * checks incoming characters against them. StartListening builds a fresh listener seeded first
 * with the connection's auto-login responses, then the non-null custom slots in slot order, so
 * login steps are matched first. CheckData forwards each received character to the current
 * listener, and StopListening drops it. The slots are loaded from and saved to a session, and they
 * are edited in an AutoResponseWindow whose callback compacts the fields and rebuilds every slot
 * when the user confirms.
 */
package com.gartalin.client.autoresponse;

import com.gartalin.client.config.SessionConfigFile;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.popups.BasePopupWindow;
import com.gartalin.client.window.StatusManager;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.util.List;

public class AutoResponseManager {	
	
	/**
	 * Also the number of WaitFor and ThenSend entries read from a session, indexes 0 to 9.
	 */
	public static final int MAX_AUTO_RESPONSES = 10;
	static final int MAX_BYTES_TO_CHECK = 3000;
	static final int MAX_DATA_TO_SAVE = 20;
	
	/**
	 * Null when not listening, in which case CheckData drops characters.
	 */
	private static AutoResponseListener listener;
	private static AutoResponseWindow window;
	private static final AutoResponseObject[] customResponses = new AutoResponseObject[MAX_AUTO_RESPONSES];

	public static void StartListening() {
		// The old listener's executor is stopped before it is replaced, so two listeners never
		// send for the same data.
		if (listener != null) {
			listener.StopListening();
		}
		listener = new AutoResponseListener();
		List<AutoResponseObject> autoLoginListeners = ConnectionManager.GetAutoLoginListeners();
		if (autoLoginListeners != null) {
			for (AutoResponseObject obj : autoLoginListeners) {
				if (listener != null) {
					listener.AddAutoResponseObject(obj);
				}
			}
		}
		for (AutoResponseObject response : customResponses) {
			if (response != null) {
				listener.AddAutoResponseObject(response);
			}
		}
	}
	
	public static void StopListening() {
		if (listener != null) {
			listener.StopListening();
			listener = null;
			// The message shows only when a listener existed, so repeated calls stay quiet.
			StatusManager.Set(StatusManager.PARTS.MESSAGE, "User Input Detected. Stopping Auto Response.");
			StatusManager.Show();
		}
	}
	
	public static void CheckData(char Data) {
		if (listener != null) {
			listener.CheckIncomingData(Data);
		}
	}
	
	public static void EditCustomResponses(boolean ReadOnly, BasePopupWindow ParentWindow) { 
		// Editing stops listening so no reply fires from slots that are about to change; read-only
		// viewing leaves it running.
		if (!ReadOnly) {
			StopListening();
		}
		// Only one editor window at a time; a second request focuses the open one.
		if (window == null || !window.isShowing()) {
			window = new AutoResponseWindow(new editResponseCallback(ParentWindow), ReadOnly);
			window.Show();
		} else { window.RequestFocus(); }
	}
	
	public static void SaveToSession(SessionConfigFile session) {
		for (int x = 0; x < MAX_AUTO_RESPONSES; x++) {
			AutoResponseObject response = customResponses[x];
			// Null slots or null arrays leave the session values unchanged rather than clearing
			// them.
			if (response != null && response.WaitFor != null && response.ThenSend != null) {
				session.WaitFor[x].SetValue(new String(response.WaitFor));
				session.ThenSend[x].SetValue(new String(response.ThenSend));
			}
		}
	}
	
	public static void LoadFromSession(SessionConfigFile session) {
		StopListening(); //stop any active listening
		for (int x = 0; x < MAX_AUTO_RESPONSES; x++) {
			String waitFor = session.WaitFor[x].GetValue();
			String thenSend = session.ThenSend[x].GetValue();
			// A pair with either value null leaves the slot as it was; loaded entries are case
			// sensitive and take effect only at the next StartListening.
			if (waitFor != null && thenSend != null) {
				customResponses[x] = new AutoResponseObject(waitFor.toCharArray(), thenSend.toCharArray(), true);
			}
		}
	}

	private static class editResponseCallback implements StageCallback {

		private final BasePopupWindow parentWindow;
		
		private editResponseCallback(BasePopupWindow ParentWindow) {
			parentWindow = ParentWindow;
		}

		@Override
		public void onWindowShown(BaseStageWindow Window) {
			AutoResponseWindow window = (AutoResponseWindow)Window;
			for (int x = 0; x < MAX_AUTO_RESPONSES; x++) {
				AutoResponseObject response = customResponses[x];
				if (response != null && response.WaitFor != null && response.ThenSend != null) {
					String waitFor = new String(response.WaitFor);
					String thenSend = new String(response.ThenSend);
					// Fields stay untouched for pairs where either text fails
					// StringUtils.isStringValid.
					if (StringUtils.isStringValid(waitFor) && StringUtils.isStringValid(thenSend)) {
						window.WaitForFields[x].setText(waitFor);
						window.ThenSendFields[x].setText(thenSend);
					}
				}
			}
		}

		@Override
		public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response) {
			AutoResponseWindow window = (AutoResponseWindow)Window;
			// Only a positive close of an editable window saves; every close returns focus to the
			// parent.
			if (Response == STAGE_RESPONSE.POSITIVE && !window.ReadOnly) {
				//save data!
				AutoResponseManager.StopListening();
				
				//put any empty fields at the end
				for (int empty = 0; empty < window.WaitForFields.length -1; empty++) {
					// For each row with an empty side, the next later row with any text is moved
					// up and its old place cleared. Rows "a/x", empty, "b/y" become "a/x", "b/y",
					// empty.
					if (!StringUtils.isStringValid(window.WaitForFields[empty].getText()) || 
						!StringUtils.isStringValid(window.ThenSendFields[empty].getText())) {
						for (int full = empty + 1; full < window.WaitForFields.length; full++) {
							String waitFor = window.WaitForFields[full].getText();
							if (!StringUtils.isStringValid(waitFor)) { waitFor = ""; }
							waitFor = waitFor.trim();
							String thenSend = window.ThenSendFields[full].getText();
							if (!StringUtils.isStringValid(thenSend)) { thenSend = ""; }
							thenSend = thenSend.trim();
							if (StringUtils.isStringValid(waitFor) || StringUtils.isStringValid(thenSend)) {
								//swap them
								window.WaitForFields[empty].setText(waitFor);
								window.ThenSendFields[empty].setText(thenSend);
								window.WaitForFields[full].setText("");
								window.ThenSendFields[full].setText("");
								break;
							}
						}
					}
				}
				
				for (int x = 0; x < MAX_AUTO_RESPONSES; x++) {
					customResponses[x] = null;
					String waitFor = window.WaitForFields[x].getText();
					if (!StringUtils.isStringValid(waitFor)) { waitFor = ""; }
					waitFor = waitFor.trim();
					String thenSend = window.ThenSendFields[x].getText();
					if (!StringUtils.isStringValid(thenSend)) { thenSend = ""; }
					thenSend = thenSend.trim();
					// Every slot is rebuilt, empty ones with empty arrays; isDataFound returns
					// false for an empty WaitFor, so these never match.
					customResponses[x] = new AutoResponseObject(waitFor.toCharArray(), thenSend.toCharArray(), true);
				}
			}
			parentWindow.RequestFocus();
		}
	}
}
