/*
 * Builds a console GUI button that takes its image index as a short. Chars up to the first 0x1C
 * are its command, chars after it are its on-screen text, and 0x3 ends the data. onFinish passes
 * the position, size, image index, layout, commands and text to ScreenBufferManager as a
 * ConsoleGUIButtonIndex.
 */
package com.gartalin.client.processor.destinations;

import com.gartalin.client.canvas.interactive.ConsoleGUIButtonIndex;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.library.java.log.LoggerObject;

import java.util.ArrayList;
import java.util.List;

public class ConsoleGUIButtonIndexDestination extends BaseDestinationType {
	private final List<Character>	commands;
	private final StringBuilder		onscreenText;
	private final short				startLine;
	private final short				startColumn;
	private final short				height;
	private final short				width;
	private final short				imageIndex;
	private final short				layout;
	/**
	 * Becomes true at the first 0x1C and never resets.
	 */
	private boolean					toScreenText	= false;

	public ConsoleGUIButtonIndexDestination(short StartLine, short StartColumn, short Height, short Width,
			short ImageIndex, short Layout) {
		super();

		this.startLine = StartLine;
		this.startColumn = StartColumn;
		this.height = Height;
		this.width = Width;
		this.imageIndex = ImageIndex;
		this.layout = Layout;

		commands = new ArrayList<Character>();
		onscreenText = new StringBuilder();

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if ( NewData == 0x3 ) {
			Finish();
		} else if ( NewData == '\u001c' && !toScreenText ) {
			toScreenText = true;
			
			//screen text now
		} else if (toScreenText) {
			onscreenText.append( NewData );
		} else {
			commands.add( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		// Commands are required, but the on-screen text may be empty.
		if ( commands.size() == 0 ) {
			LoggingManager.Log( LoggerObject.LOGLEVEL.WARNING, "Finished ConsoleGUIButtonDestination with no commands" );
			
			return true;
		}
		
		String text = onscreenText.toString();

		// The boxed Characters are copied into a plain char array for the button.
		char[] cmd = new char[commands.size()];

		for ( int x = 0; x < cmd.length; x++ ) {
			cmd[x] = commands.get( x );
		}

		ScreenBufferManager.AddConsoleGUIInteraction( new ConsoleGUIButtonIndex(	startLine, startColumn, height,
																					width, imageIndex, layout, cmd, text ) );

		return true;
	}

	@Override
	public String Name() {
		// This name is the same as in ConsoleGUIButtonBufferedDestination, so log lines from the
		// two look alike.
		return String.format(	"Console GUI Button - line %d, col %d - %d lines, %d columns", startLine, startColumn, height,
								width );
	}

}
