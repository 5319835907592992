/*
 * Builds a command button from a label followed by a command. Chars before the 0x1C separator
 * become the label, chars after it become the command, and 0x3 ends the data. onFinish then sets
 * the button through CommandButtonManager and refreshes it, or disables it when either part is
 * empty.
 */
package com.gartalin.client.processor.destinations;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.ButtonActionObject;
import com.gartalin.client.window.CommandButtonManager;
import com.gartalin.library.java.log.LoggerObject;

import java.util.ArrayList;

public class CommandButtonDestination extends BaseDestinationType {
	private final short				button;
	private final short				imageIndex;
	private final StringBuilder		text;
	private final ArrayList<Character>	command;
	/**
	 * Becomes true at the first 0x1C and stays true.
	 */
	private boolean					toCommand	= false;

	public CommandButtonDestination(short Button, short ImageIndex) {
		super();

		this.button = Button;
		this.imageIndex = ImageIndex;

		text = new StringBuilder();
		command = new ArrayList<Character>();

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if ( NewData == 0x3 ) {
			Finish();
		} else if ( NewData == '\u001c' ) {
			toCommand = true;
		} else if ( toCommand ) {
			command.add( NewData );
		} else {
			text.append( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		// Valid numbers run from 1 to CommandButtonManager.COUNT. Any other number is only logged,
		// and no button is changed.
		if ( button < 1 || button > CommandButtonManager.COUNT ) {
			LoggingManager.Log( LoggerObject.LOGLEVEL.ERROR, "Command Button # %d is invalid", button );
			return true;
		} else if ( command.isEmpty() || text.length() == 0 ) {
			LoggingManager.Log(	LoggerObject.LOGLEVEL.VERBOSE, "Command Button %d has either empty command or empty text, disabling.",
								button );
			// Image 0, empty text and a null action are what disable the button.
			CommandButtonManager.SetButton( button, (short) 0, "", null );

			CommandButtonManager.Update();
		} else {
			LoggingManager.Log(	LoggerObject.LOGLEVEL.VERBOSE, "Setting Command Button %d to text %s, %d num of commands, and %d image",
								button, text.toString(), command.size(), imageIndex );

			// The boxed Characters are copied into the char array that ButtonActionObject takes.
			char[] cmds = new char[command.size()];

			for ( int x = 0; x < cmds.length; x++ ) {
				cmds[x] = command.get( x );
			}

			CommandButtonManager.SetButton(	button, imageIndex, text.toString(),
											new ButtonActionObject( cmds, false ) );

			CommandButtonManager.Update();
		}

		return true;
	}

	@Override
	public String Name() {
		return "Command Button " + button;
	}

}
