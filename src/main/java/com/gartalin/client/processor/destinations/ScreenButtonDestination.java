/*
 * Collects the characters that follow until an ETX (0x03) and then turns them into an on-screen
 * button. The button is drawn with the border color and the line, column, height and width given
 * at construction, and the collected characters become its command.
 */
package com.gartalin.client.processor.destinations;

import com.gartalin.client.canvas.interactive.OnScreenButtonObject;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.library.java.log.LoggerObject;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

public class ScreenButtonDestination extends BaseDestinationType {

	/**
	 * Command characters in the order received; the ending ETX is not stored.
	 */
	private final List<Character> commands;
	
	private final Color borderColor;
	private final short startLine;
	private final short startColumn;
	private final short height;
	private final short width;
	
	public ScreenButtonDestination(Color BorderColor, short StartLine, short StartColumn, short Height, short Width) {
		
		borderColor = BorderColor;
		startLine = StartLine;
		startColumn = StartColumn;
		height = Height;
		width = Width;
		
		commands = new ArrayList<>();
		
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name());
	}
	
	@Override
	protected void onAddData(char NewData) {
		if (NewData == 0x03) {
			Finish();
		}
		else {
			commands.add(NewData);
		}
	}

	@Override
	protected boolean onFinish() {
		
		// With no command characters no button is created, and the destination still reports that
		// it has finished.
		if (commands.size() == 0)
			return true;
		
		// Characters are copied out of the boxed list into the plain char array that the button
		// object takes.
		char[] cmd = new char[commands.size()];
		
		for (int x = 0; x < cmd.length; x++) {
			cmd[x] = commands.get(x);
		}
		
		ScreenBufferManager.CreateOnScreenButton(new OnScreenButtonObject(startLine, startColumn, height, width, borderColor, true, false, cmd));
		
		// The destination has finished, we don't need to wait.
		return true;
	}
	
	@Override
	public String Name() {
		return String.format("On-Screen Button - %d line, %d col - %d lines, %d columns", startLine, startColumn, height, width);
	}

}
