/*
 * Shows a BufferedImageManager picture, chosen by a char index, as a fixed-size JavaFX node with
 * no click action. BuildNode creates an ImageView, fills it when the lookup succeeds, and wraps it
 * in a BorderPane of the requested size.
 */
package com.gartalin.client.canvas.interactive;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.BufferedImageManager;
import com.gartalin.library.java.log.LoggerObject;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class ConsoleGUIImageBuffered extends BaseGUIInteractionObject
{
	private final char bufferedImageIndex;
	
	public ConsoleGUIImageBuffered(short Line, short Column, short Lines, short Columns, char ImageIndex)
	{
		super(Line, Column, Lines, Columns);
		bufferedImageIndex = ImageIndex;
		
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
		//Set up the image
		ImageView imageView = new ImageView();
		imageView.setId("onconsole_buffered_image_" + Line + "_" + Column + "_" + (Lines) + "_" + (Columns));
		// Index zero skips the lookup; char is unsigned, so every other value is tried.
		if (bufferedImageIndex > 0)
		{
			try
			{
				Image img = BufferedImageManager.GetImage(bufferedImageIndex);
				// A null image or a logged exception leaves the view empty, and an empty pane of
				// the requested size is still returned.
				if (img != null)
				{
					imageView.setImage(img);
					imageView.setPreserveRatio(true);
				}
			}
			catch (Exception e)
			{
				LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Error when creating GUI image\n%s", e.toString());
			}
		}
		
		// With preserve-ratio on, the picture scales to fit inside Width by Height, e.g. a 400x200
		// image in a 100x100 box shows at 100x50.
		imageView.setFitHeight(Height);
		imageView.setFitWidth(Width);
		
		//Build a wrapper for the image
		BorderPane pane = new BorderPane();
		pane.setPrefSize(Width, Height);
		// The BorderPane centres the view, so in that example the 50 px left over is split above
		// and below the picture.
		pane.setCenter(imageView);
		
		return pane;
	}
	
	@Override
	public String toString()
	{
		return "GUI On Screen Image at line " + Line + ", column " + Column + ", size: " + Lines + " lines, " + Columns + " columns, buffered image index: " + bufferedImageIndex;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (super.equals(obj)) { return true; }
		
		if (obj instanceof ConsoleGUIImageBuffered)
		{
			ConsoleGUIImageBuffered test = (ConsoleGUIImageBuffered)obj;
			return test.bufferedImageIndex == bufferedImageIndex;
		}
		
		return false;
	}
}
