/*
 * Button variant whose picture comes from BufferedImageManager by a char index; construction only
 * stores the index and logs, and the image is looked up again on every BuildNode call.
 */
package com.gartalin.client.canvas.interactive;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.BufferedImageManager;
import com.gartalin.library.java.log.LoggerObject;

import javafx.scene.Node;
import javafx.scene.image.Image;

public class ConsoleGUIButtonBuffered extends ConsoleGUIButtonBaseObject
{
	private final char imageIndex;
	
	public ConsoleGUIButtonBuffered(short Line, short Column, short Lines, short Columns, char ImageIndex, short Layout, char[] Command, String Text)
	{
		super(Line, Column, Lines, Columns, Layout, Command, Text);
		imageIndex = ImageIndex;
		
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, toString());
	}
	
	/**
	 * Build a JavaFX GUI Node for display on the GUI, sized for the given width / height
	 * @param Width
	 * @param Height
	 * @return
	 */
	@Override
	public Node BuildNode(int Width, int Height)
	{
		// A failed lookup is logged and, like a null image, falls through to the text-only button
		// built at the end, so a missing picture still yields a working button.
		try
		{
			Image img = BufferedImageManager.GetImage(imageIndex);
			if (img != null)
			{
				// The fetched image goes to the shared builder, which lays it out using this
				// button's layout index.
				return internalBuildNode(Width, Height, img);
			}
		}
		catch (Exception e)
		{
			LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Error when creating GUI button with indexed image\n%s", e.toString());
		}
		
		return internalBuildNode(Width, Height, null);
	}
	
	@Override
	public String toString()
	{
		return "GUI On Screen Button at line " + Line + ", column " + Column + ", size: " + Lines + " lines, " + Columns + " columns, buffered image: " + imageIndex + ", text: " + text + ", position: " + layoutIndex + ", command: " + action.getStringCommand();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (super.equals(obj)) { return true; }
		
		if (obj instanceof ConsoleGUIButtonBuffered)
		{
			ConsoleGUIButtonBuffered test = (ConsoleGUIButtonBuffered)obj;
			
			if (test.imageIndex != imageIndex) { return false; }
			if (!test.text.equals(text)) { return false; }
			if (!test.action.equals(action)) { return false; }
			return test.layoutIndex == layoutIndex;
		}
		
		return false;
	}
}
