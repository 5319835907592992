/*
 * Wraps a JavaFX Button that sits on a console grid at a line and column and spans a number of
 * lines and columns. Each button carries a command, which a ButtonActionObject handles on every
 * click. The constructor stores the data and logs it at debug level. BuildGUIButton then creates
 * the Button at the given pixel size and adds an optional icon from IconManager.
 */
package com.gartalin.client.canvas.interactive;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.ButtonActionObject;
import com.gartalin.client.window.IconManager;
import com.gartalin.library.java.log.LoggerObject;

import java.io.InputStream;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ConsoleGUIButton extends BaseScreenInteractionObject
{
	private Button					  guiButton;
	private final ButtonActionObject  action;
	private final String			  text;
	/**
	 * Passed to IconManager.GetImageStream; when no stream comes back, the button shows text only.
	 */
	private final short				  imageFileIndex;					    		
	/**
	 * Sets where the icon sits: 1 is left, 3 is right, 4 is bottom, and any other value is top.
	 */
	private final short				  layoutIndex;							
	private EventHandler<ActionEvent> buttonAction;
	
	public ConsoleGUIButton(short line, short column, short lines, short columns,
							short imageIndex, short layout, char[] command, String text
						   )
	{
		super(line, column, lines, columns);
		action = new ButtonActionObject(command, false);
		// Sends each click to the action object's handle method.
		buttonAction = event -> this.action.handle(event);
		this.text = text;
		imageFileIndex = imageIndex;
		layoutIndex = layout;
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, toString());
	}

	
	/**
	 * Each call builds a new Button and replaces the stored one. The width and height become both
	 * the preferred and the maximum size.
	 */
	public Button BuildGUIButton(int width, int height)
	{
		guiButton = new Button(text);
		guiButton.setId("onconsole_button_" + Line + "_" + Column + "_" + Lines + "_" + Columns);
		guiButton.setEllipsisString("...");
		guiButton.setTooltip(new Tooltip(text));
		guiButton.setOnAction(action);
		guiButton.setFocusTraversable(false);
		guiButton.setTextOverrun(OverrunStyle.WORD_ELLIPSIS);
		guiButton.setOnAction(buttonAction);
		guiButton.setPrefSize(width, height);
		guiButton.setMaxSize(width, height);
		guiButton.setPadding(new Insets(0, 0, 0, 0));
		InputStream imgStream = IconManager.GetImageStream(imageFileIndex);
		if (imgStream != null)
		{
			try
			{
				Image			img = new Image(imgStream);
				ImageView		imgV = new ImageView(img);
				ContentDisplay	imagePosition;
				
				imgV.setPreserveRatio(true);
				imagePosition = ContentDisplay.TOP;
				if (layoutIndex == 1)
					imagePosition = ContentDisplay.LEFT;
				else if (layoutIndex == 3)
					imagePosition = ContentDisplay.RIGHT;
				else if (layoutIndex == 4)
					imagePosition = ContentDisplay.BOTTOM;
				// Empty text centres the icon, whatever layoutIndex says.
				if (text.isEmpty())
					imagePosition = ContentDisplay.CENTER;
				// Fit sizes are fractions of the button. For a 100 by 40 button with LEFT, the
				// icon must fit in 40 by 36. Because the ratio is preserved, the tighter bound
				// sets the size.
				switch (imagePosition)
				{
					case LEFT :
					case RIGHT :
						imgV.setFitHeight(height * 0.90);
						imgV.setFitWidth(width * 0.40);
						break;
					case TOP :
					case BOTTOM :
						imgV.setFitHeight(height * 0.50);
						imgV.setFitWidth(width * 0.90);
						break;
					case CENTER :
						imgV.setFitHeight(height * 0.90);
						imgV.setFitWidth(width * 0.90);
						break;
					default :
						break;
				}
				guiButton.setContentDisplay(imagePosition);
				guiButton.setGraphic(imgV);
				guiButton.setGraphicTextGap(2.0);
			}
			finally
			{
				// The stream is closed whether or not loading the image throws, and errors from
				// closing are ignored.
				try { imgStream.close(); } catch (Exception e) {}
			}
		}
		return (guiButton);
	}
	
	
	/**
	 * Returns null until BuildGUIButton has been called.
	 */
	public Button GetGUIButton()
	{
		return (guiButton);
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder bld = new StringBuilder();
		
		bld.append("Special On Screen Button at line ");
		bld.append(Line);
		bld.append(", column ");
		bld.append(Column);
		bld.append(", size: ");
		bld.append(Lines);
		bld.append(" lines, ");
		bld.append(Columns);
		bld.append(" columns");
		bld.append(", image file index: ");
		bld.append(imageFileIndex);
		bld.append(", text: ");
		bld.append(text);
		bld.append(", position: ");
		bld.append(layoutIndex);
		bld.append(", command: ");
		bld.append(action.getStringCommand());
		bld.append(", length of ");
		bld.append(action.getLength());
		return (bld.toString());
	}
	
	
	@Override
	public boolean equals(Object obj)
	{
		// Objects are equal when the base class says so. Otherwise, another ConsoleGUIButton must
		// match the image index, text, action and layout.
		if (super.equals(obj))
			return (true);
		if (obj instanceof ConsoleGUIButton)
		{
			ConsoleGUIButton		test = (ConsoleGUIButton) obj;
			
			if (test.imageFileIndex != this.imageFileIndex)
				return (false);
			if (test.text.equals(this.text) == false)
				return (false);
			if (test.action.equals(this.action) == false)
				return (false);
			if (test.layoutIndex != this.layoutIndex)
				return (false);
			return (true);
		}
		return (false);
	}
}
