package com.gartalin.client.processor.destinations;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.FSHPALPopupWindow;
import com.gartalin.library.java.log.LoggerObject;

/**
 * Input is the title, then 0x1C, then the message, ended by 0x3. The popup is always shown, since
 * closing it is what answers the server.
 */
public class PopupDestination extends BaseDestinationType {
	private final FSHPALPopupWindow	popup;

	public PopupDestination() {
		super();

		popup = new FSHPALPopupWindow();

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if ( NewData == 0x3 ) {
			Finish();
		} else {
			// The window itself ends the title at 0x1C.
			popup.AddData( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		popup.Show();

		return true;
	}

	@Override
	public String Name() {
		return "Pop-Up";
	}
}
