package com.gartalin.client.processor.destinations;

import com.gartalin.client.canvas.interactive.ConsoleGUIButton;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.library.java.log.LoggerObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Main console GUI button creation treatment
 * 
 * In this type of destination, any character received before the on-screen
 * text marker is stored as a button output code.
 * 
 * Special control codes taken care of here are:
 * FILE SEPARATOR (28 decimal) - indicates the text to be used on the button
 * is about to follow.
 * 
 * END OF TEXT (3 decimal) - end a portion of output.
 *
 */
public class ConsoleGUIButtonDestination extends BaseDestinationType {

	private final List<Character> commands;

	private final StringBuilder onscreenText;

	private final short startLine;

	private final short startColumn;

	private final short height;

	private final short width;

	private final short imageIndex;

	private final short layout;

	/**
	 * Set by the first file separator and never reset, so any later file separator is kept as
	 * on-screen text.
	 */
	private boolean toScreenText = false;

	/**
	 * CTOR
	 * 
	 * @param StartLine   line index
	 * @param StartColumn column index
	 * @param Height      number of lines to span
	 * @param Width       number of columns to span
	 * @param ImageIndex  the index of the button image
	 * @param Layout      the button layout
	 */
	public ConsoleGUIButtonDestination(short StartLine, short StartColumn, short Height, short Width, short ImageIndex,
			short Layout) {

		this.startLine = StartLine;
		this.startColumn = StartColumn;
		this.height = Height;
		this.width = Width;
		this.imageIndex = ImageIndex;
		this.layout = Layout;

		this.commands = new ArrayList<>();
		this.onscreenText = new StringBuilder();

		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name());
	}

	@Override
	protected void onAddData(char NewData) {
		// End of text is tested first, so it finishes the destination even after the file
		// separator and is never stored as a command or as text. '\34' is octal, 28 decimal.
		if (NewData == '\3') {
			// end of text
			Finish();
		} else if (NewData == '\34' && !this.toScreenText) {
			// file separator
			// indicates on-screen text follows
			this.toScreenText = true;
		} else if (this.toScreenText) {
			this.onscreenText.append(NewData);
		} else {
			this.commands.add(NewData);
		}
	}

	@Override
	protected boolean onFinish() {
		// Without commands no button is created, even if on-screen text arrived, yet the finish
		// still reports success.
		if (this.commands.size() == 0) {
			LoggingManager.Log(LoggerObject.LOGLEVEL.WARNING, "Finished ConsoleGUIButtonDestination with no commands");
			return true;
		}

		String text = this.onscreenText.toString();
		// Commands keep the order in which they were received.
		char[] cmd = new char[this.commands.size()];
		for (int x = 0; x < cmd.length; x++) {
			cmd[x] = this.commands.get(x);
		}

		ScreenBufferManager.CreateConsoleGUIButton(new ConsoleGUIButton(this.startLine, this.startColumn, this.height,
				this.width, this.imageIndex, this.layout, cmd, text));

		return true;
	}

	@Override
	public String Name() {
		return String.format("Console GUI Button - line %d, col %d - %d lines, %d columns", this.startLine,
				this.startColumn, this.height, this.width);
	}

}
