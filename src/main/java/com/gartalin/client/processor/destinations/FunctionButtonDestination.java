/*
 * Collects a label until 0x3, then sets the trimmed text on the numbered function button through
 * FunctionButtonManager and refreshes the buttons.
 */
package com.gartalin.client.processor.destinations;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.FunctionButtonManager;
import com.gartalin.library.java.log.LoggerObject;

public class FunctionButtonDestination extends BaseDestinationType {
	private final short button;
	private final StringBuilder text;
	
	public FunctionButtonDestination(short Button) {
		super();
		
		this.button = Button;	
		text = new StringBuilder();
		
		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if (NewData == 0x3) {
			Finish();
		} else {
			text.append( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		// Trimmed, so a label of only spaces is set as an empty string.
		String txt = text.toString().trim();
		
		FunctionButtonManager.SetButtonText(button, txt);
		// Update runs after each label change so the new text is shown.
		FunctionButtonManager.Update();
		
		return true;
	}

	@Override
	public String Name() {
		return "Function Button " + button;
	}
}
