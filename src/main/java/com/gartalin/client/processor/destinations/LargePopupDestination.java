package com.gartalin.client.processor.destinations;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.LargeTextWindow;
import com.gartalin.client.popups.WebViewWindow;
import com.gartalin.library.java.log.LoggerObject;

/**
 * Input is the title, then 0x1C, then the message, ended by 0x3. PLAIN shows the message as text,
 * TABLE as a table of comma separated fields with ';' or a line break between rows (the first row
 * holds the column headers), and WEB as HTML.
 */
public class LargePopupDestination extends BaseDestinationType {
	public enum TYPES {
		PLAIN, WEB, TABLE
	}

	private final TYPES				type;
	private final StringBuilder		title;
	private final StringBuilder		message;
	private boolean					toMessage	= false;

	public LargePopupDestination(TYPES Type) {
		super();

		this.type = Type;

		title = new StringBuilder();
		message = new StringBuilder();

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if ( NewData == 0x3 ) {
			Finish();
		} else if ( NewData == '\u001c' && !toMessage ) {
			toMessage = true;
		} else if ( toMessage ) {
			message.append( NewData );
		} else {
			title.append( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		if ( type == TYPES.WEB ) {
			WebViewWindow web = new WebViewWindow();
			web.SetTitle( title.toString() );
			web.SetHTML( message.toString() );
			web.Show();
		} else {
			LargeTextWindow ltw = new LargeTextWindow( type == TYPES.TABLE );
			ltw.SetTitle( title.toString() );
			ltw.SetData( message.toString() );
			ltw.Show();
		}

		return true;
	}

	@Override
	public String Name() {
		return "Large Pop-Up " + type.name();
	}
}
