/*
 * Button variant whose picture is read from an IconManager image stream chosen by a short index.
 * BuildNode opens the stream, decodes it into an Image and passes it to the shared builder. It
 * falls back to a text-only button when the index is zero or negative, the stream is null, or any
 * step throws.
 */
package com.gartalin.client.canvas.interactive;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.IconManager;
import com.gartalin.library.java.log.LoggerObject;

import java.io.InputStream;

import javafx.scene.Node;
import javafx.scene.image.Image;

public class ConsoleGUIButtonIndex extends ConsoleGUIButtonBaseObject
{
	private final short imageFileIndex;
	
	public ConsoleGUIButtonIndex(short Line, short Column, short Lines, short Columns, short ImageIndex, short Layout, char[] Command, String Text)
	{
		super(Line, Column, Lines, Columns, Layout, Command, Text);
		imageFileIndex = ImageIndex;
		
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
		// Zero or negative indexes skip the lookup and produce a text-only button.
		if (imageFileIndex > 0)
		{
			// The stream is closed when the block exits, including after the return. A failure
			// while closing still lands in the catch, where the built node is dropped in favour of
			// the text-only one.
			try (InputStream imgStream = IconManager.GetImageStream(imageFileIndex))
			{
				if (imgStream != null)
				{
					// new Image reads the stream inside this block, before it is closed.
					return internalBuildNode(Width, Height, new Image(imgStream));
				}
			}
			catch (Exception e)
			{
				LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Error when creating GUI button with indexed image\n%s", e.toString());
			}
		}
		
		return internalBuildNode(Width, Height, null);
	}
	
	@Override
	public String toString()
	{
		return "GUI On Screen Button at line " + Line + ", column " + Column + ", size: " + Lines + " lines, " + Columns + " columns, built-in image: " + imageFileIndex + ", text: " + text + ", position: " + layoutIndex + ", command: " + action.getStringCommand();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (super.equals(obj)) { return true; }
		
		if (obj instanceof ConsoleGUIButtonIndex)
		{
			ConsoleGUIButtonIndex test = (ConsoleGUIButtonIndex)obj;
			
			if (test.imageFileIndex != imageFileIndex) { return false; }
			if (!test.text.equals(text)) { return false; }
			if (!test.action.equals(action)) { return false; }
			return test.layoutIndex == layoutIndex;
		}
		
		return false;
	}
}
