package com.gartalin.client.canvas.interactive;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.ButtonActionObject;
import com.gartalin.library.java.log.LoggerObject;

import javafx.scene.paint.Color;

/**
 * Representation of the features of a button on the display, for checking clicks / touches, tooltip display, coloring, and other details
 *
 */
public class ConsoleButtonObject extends BaseScreenInteractionObject
{
	///Should we decorate the button, e.g., draw a line around the edges; if false, we color the entire background
	public final boolean decorateButton;
	///Button color, if drawing
	public final Color buttonColor;
	///Object that handles the button push action
	private final ButtonActionObject action;
	
	/**
	 * Create a console button from the given parameters
	 * @param Line Line on which to start the button
	 * @param Column Column on which to start the button
	 * @param Lines Number of lines to cover
	 * @param Columns Number of columns to cover
	 * @param ButtonColor Color of the button, if we're drawing it as a background color
	 * @param DecorateButton True if we will draw an outline around the edges and not color the background; false if we will draw the background using button color
	 * @param IsMenuButton True if this button is to switch menus
	 * @param Command The command inserted when this button is pushed; if IsMenu is set, this is the menu to display when the button is pushed
	 */
	public ConsoleButtonObject(short Line, short Column, short Lines, short Columns, Color ButtonColor, boolean DecorateButton, boolean IsMenuButton, char[] Command)
	{
		// The base constructor may trim the size to the canvas, so the logged size can differ from
		// the arguments.
		super(Line, Column, Lines, Columns);
		
		decorateButton = DecorateButton;
		buttonColor = ButtonColor;
		action = new ButtonActionObject(Command, IsMenuButton);
		
		// Logged after every field is set, because toString reads the color and the action. A null
		// ButtonColor makes this call throw.
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, toString());
	}
	
	/**
	 * Stuff that happens when this button is pushed
	 */
	public void ButtonClicked()
	{
		// The handler is called directly with a null event, not through a JavaFX control.
		action.handle(null);
	}
	
	@Override
	public String toString()
	{
		return "On Screen Button at line " + Line + ", column " + Column + ", size: " + Lines + " lines, " + Columns + " columns, color: " + buttonColor.toString() + ", Decorate? " + decorateButton + ", command: " + action.getStringCommand() + ", length of " + action.getLength();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Any object with the same position and size is equal, whatever its type. Button fields
		// are compared only when position or size differ, and buttonColor is never compared.
		if (super.equals(obj)) { return true; }
		
		if (obj instanceof ConsoleButtonObject)
		{
			ConsoleButtonObject test = (ConsoleButtonObject)obj;
			
			if (test.decorateButton != decorateButton) { return false; }
			return test.action.equals(action);
		}
		
		return false;
	}
}
