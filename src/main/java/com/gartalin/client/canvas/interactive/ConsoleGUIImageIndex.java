/*
 * Shows a picture read from an IconManager image stream, chosen by a short index, as a fixed-size
 * JavaFX node with no click action. BuildNode opens the stream, decodes it into an ImageView and
 * wraps the view in a BorderPane of the requested size. A lookup or decode failure is logged and
 * leaves the view empty, so an empty pane of that size is still returned.
 */
package com.gartalin.client.canvas.interactive;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.IconManager;
import com.gartalin.library.java.log.LoggerObject;

import java.io.InputStream;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class ConsoleGUIImageIndex extends BaseGUIInteractionObject
{
	private final short imageFileIndex;
	
	public ConsoleGUIImageIndex(short Line, short Column, short Lines, short Columns, short ImageIndex)
	{
		super(Line, Column, Lines, Columns);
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
		//Set up the image
		ImageView imageView = new ImageView();
		imageView.setId("onconsole_indexed_image_" + Line + "_" + Column + "_" + (Lines) + "_" + (Columns));
		// Zero or negative indexes skip the lookup and leave the view empty.
		if (imageFileIndex > 0)
		{
			try
			{
				InputStream imgStream = IconManager.GetImageStream(imageFileIndex);
				if (imgStream != null)
				{
					// The finally closes the stream whether decoding succeeds or throws. A decode
					// error still reaches the outer catch and is logged, and a failed close cannot
					// remove an image already set on the view.
					try
					{
						Image img = new Image(imgStream);
						imageView.setImage(img);
						imageView.setPreserveRatio(true);
					}
					finally
					{
						//Failures while closing the stream are ignored
						try
						{
							imgStream.close();
						}
						catch (Exception e) {}
					}
				}
			}
			catch (Exception e)
			{
				LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Error when creating GUI image\n%s", e.toString());
			}
		}
		
		// With preserve-ratio on, a 300x100 picture in a 150x150 box shows at 150x50; an empty
		// view still takes the same fit size.
		imageView.setFitHeight(Height);
		imageView.setFitWidth(Width);
		
		//Build a wrapper for the image
		BorderPane pane = new BorderPane();
		pane.setPrefSize(Width, Height);
		// The pane centres the view, splitting any space the scaled picture leaves equally on both
		// sides.
		pane.setCenter(imageView);
		
		return pane;
	}
	
	@Override
	public String toString()
	{
		return "GUI On Screen Image at line " + Line + ", column " + Column + ", size: " + Lines + " lines, " + Columns + " columns, image file index: " + imageFileIndex;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (super.equals(obj)) { return true; }
		
		if (obj instanceof ConsoleGUIImageIndex)
		{
			ConsoleGUIImageIndex test = (ConsoleGUIImageIndex)obj;
			return test.imageFileIndex == imageFileIndex;
		}
		
		return false;
	}
}
