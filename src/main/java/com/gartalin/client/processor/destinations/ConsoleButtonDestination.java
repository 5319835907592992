/*
 * Collects the command chars of a console button until 0x3, then registers a ConsoleButtonObject
 * with ScreenBufferManager using the given border colour, start line, start column, height and
 * width.
 */
package com.gartalin.client.processor.destinations;

import com.gartalin.client.canvas.interactive.ConsoleButtonObject;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.library.java.log.LoggerObject;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

public class ConsoleButtonDestination extends BaseDestinationType {
	private final List<Character>	commands;
	private final Color				borderColor;
	private final short				startLine;
	private final short				startColumn;
	private final short				height;
	private final short				width;

	public ConsoleButtonDestination(Color BorderColor, short StartLine, short StartColumn, short Height, short Width) {
		super();

		this.borderColor = BorderColor;
		this.startLine = StartLine;
		this.startColumn = StartColumn;
		this.height = Height;
		this.width = Width;

		commands = new ArrayList<Character>();

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if ( NewData == 0x3 ) {
			Finish();
		} else {
			// Every char other than 0x3 is stored as part of the command, including 0x1C.
			commands.add( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		// With no commands, no button is created and nothing is logged.
		if ( commands.size() == 0 ) {
			return true;
		}

		// The boxed Characters are copied into the char array the button object takes.
		char[] cmd = new char[commands.size()];

		for ( int x = 0; x < cmd.length; x++ ) {
			cmd[x] = commands.get( x );
		}

		ScreenBufferManager.CreateConsoleButton( new ConsoleButtonObject(	startLine, startColumn, height, width,
																			borderColor, true, false, cmd ) );

		return true;
	}

	@Override
	public String Name() {
		return String.format(	"Console Button - line %d, col %d - %d lines, %d columns", startLine, startColumn, height,
								width );
	}

}
