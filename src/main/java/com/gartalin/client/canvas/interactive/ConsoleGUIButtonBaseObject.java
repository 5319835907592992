/*
 * Shared base for on-canvas JavaFX buttons whose subclasses differ only in where the picture comes
 * from: each subclass's BuildNode resolves an Image, or null, and hands it to internalBuildNode,
 * which builds a wrapped-text Button wired to a ButtonActionObject. The constructor fixes the
 * text, the action and a layout index clamped to 0..8, and forces the index to 0 when the text is
 * empty. With an image, the layout index chooses where the picture sits against the text, its fit
 * box, alignment, padding and gap, all scaled from the pixel width and height passed in. Without
 * one, the button shows text only.
 */
package com.gartalin.client.canvas.interactive;

import com.gartalin.client.objects.ButtonActionObject;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public abstract class ConsoleGUIButtonBaseObject extends BaseGUIInteractionObject
{
	/**
	 * Share of the dimension the image shares with the text, e.g. 60% of the width when the image
	 * sits left or right of it.
	 */
	private static final double PARTIAL_MULTIPLIER = 0.60;
	/**
	 * Share of the other dimension, where the image does not compete with text, e.g. 85% of the
	 * height for left or right layouts.
	 */
	private static final double FULL_MULTIPLIER = 0.85;
	/**
	 * Fraction of height and width used as top/bottom and left/right padding in every image layout
	 * except 0.
	 */
	private static final double PADDING_MULTIPLIER = 0.025;
	/**
	 * Gap fraction, taken from width when image and text sit side by side and from height when
	 * they are stacked.
	 */
	private static final double TEXT_GAP_MULTIPLIER = 0.025;
	
	///Action this button will invoke when clicked
	protected final ButtonActionObject action;
	///Text to display on the button
	protected final String text;
	///Where to display text and image on the button
	protected final int layoutIndex;
	
	public ConsoleGUIButtonBaseObject(short Line, short Column, short Lines, short Columns, short Layout, char[] Command, String Text)
	{
		super(Line, Column, Lines, Columns);
		
		action = new ButtonActionObject(Command, false);
		text = Text;
		
		// Empty text forces layout 0, which centres the image over the whole button; values
		// outside 0..8 are clamped to the nearest end.
		if (text.isEmpty()) { Layout = 0; }
		if (Layout < 0) { Layout = 0; }
		if (Layout > 8) { Layout = 8; }
		layoutIndex = Layout;
	}
	
	protected Node internalBuildNode(int Width, int Height, Image buttonImage)
	{
		// For a 200x100 button this gives 2.5 px top and bottom padding and 5 px left and right
		// padding; only image layouts use it.
		double heightPadding = Height * PADDING_MULTIPLIER;
		double widthPadding = Width * PADDING_MULTIPLIER;
		
		//Make the button using just text
		Button guiButton = new Button(text);
		// Text only is the default; when an image exists it is replaced by the chosen layout's
		// placement.
		guiButton.setContentDisplay(ContentDisplay.TEXT_ONLY);
		// The id is built from position and size, so buttons at different places or sizes get
		// different ids.
		guiButton.setId("onConsole_button_" + Line + "_" + Column + "_" + Lines + "_" + Columns);
		guiButton.setEllipsisString("...");
		guiButton.setWrapText(true);
		// The tooltip repeats the full text, which word-ellipsis overrun may cut short on the
		// button itself.
		guiButton.setTooltip(new Tooltip(text));
		// The ButtonActionObject is the click handler, built in the constructor as a non-menu
		// action.
		guiButton.setOnAction(action);
		guiButton.setFocusTraversable(false);
		guiButton.setTextOverrun(OverrunStyle.WORD_ELLIPSIS);
		guiButton.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
		// Preferred and maximum size pin the button to the given pixels, so long wrapped text is
		// cut with an ellipsis instead of growing the button.
		guiButton.setPrefSize(Width, Height);
		guiButton.setMaxSize(Width, Height);
		
		//If we have an image, lay out image and text according to the layout index
		if (buttonImage != null)
		{
			ImageView imgV = new ImageView(buttonImage);
			imgV.setPreserveRatio(true);
			
			Insets padding;
			double textGap;
			Pos alignment;
			ContentDisplay imagePosition;
			double imgHeight;
			double imgWidth;
			
			// Layouts 1, 3, 5 and 7 put the image beside the text; 4, 6, 8 and the default stack
			// it above or below. Layout 2 has no case of its own, so it takes the default: image
			// on top, everything centred.
			switch(this.layoutIndex)
			{
				case 0:
					padding = new Insets(0.0, 0.0, 0.0, 0.0);
					textGap = 0;
					
					alignment = Pos.CENTER;
					imagePosition = ContentDisplay.CENTER;
					// Layout 0 uses no padding and no gap, and ContentDisplay.CENTER draws the
					// image over the text, fitted to the button less 5 px each way.
					imgHeight = Height - 5;
					imgWidth = Width - 5;
					
					break;
				
				case 1:
					padding = new Insets(heightPadding, widthPadding, heightPadding, widthPadding);
					textGap = Width * TEXT_GAP_MULTIPLIER;
					
					alignment = Pos.CENTER;
					imagePosition = ContentDisplay.LEFT;
					// For a 200x100 button, layout 1 fits the image into 170 px high by 120 px
					// wide with a 5 px gap to the text.
					imgHeight = Height * FULL_MULTIPLIER;
					imgWidth = Width * PARTIAL_MULTIPLIER;
					
					break;
					
				case 3:
				{
					padding = new Insets(heightPadding, widthPadding, heightPadding, widthPadding);
					textGap = Width * TEXT_GAP_MULTIPLIER;
					
					alignment = Pos.CENTER;
					imagePosition = ContentDisplay.RIGHT;
					imgHeight = Height * FULL_MULTIPLIER;
					imgWidth = Width * PARTIAL_MULTIPLIER;
					
					break;
				}
				
				case 4:
				{
					padding = new Insets(heightPadding, widthPadding, heightPadding, widthPadding);
					textGap = Height * TEXT_GAP_MULTIPLIER;
					
					alignment = Pos.CENTER;
					imagePosition = ContentDisplay.BOTTOM;
					imgHeight = Height * PARTIAL_MULTIPLIER;
					imgWidth = Width * FULL_MULTIPLIER;
					
					break;
				}
				
				case 5:
				{
					padding = new Insets(heightPadding, widthPadding, heightPadding, widthPadding);
					textGap = Width * TEXT_GAP_MULTIPLIER;
					
					alignment = Pos.CENTER_LEFT;
					imagePosition = ContentDisplay.LEFT;
					imgHeight = Height * FULL_MULTIPLIER;
					imgWidth = Width * PARTIAL_MULTIPLIER;
					
					break;
				}
				
				case 6:
				{
					padding = new Insets(heightPadding, widthPadding, heightPadding, widthPadding);
					textGap = Height * TEXT_GAP_MULTIPLIER;
					
					alignment = Pos.TOP_CENTER;
					imagePosition = ContentDisplay.TOP;
					imgHeight = Height * PARTIAL_MULTIPLIER;
					imgWidth = Width * FULL_MULTIPLIER;
					
					break;
				}
				
				case 7:
				{
					padding = new Insets(heightPadding, widthPadding, heightPadding, widthPadding);
					textGap = Width * TEXT_GAP_MULTIPLIER;
					
					alignment = Pos.CENTER_RIGHT;
					imagePosition = ContentDisplay.RIGHT;
					imgHeight = Height * FULL_MULTIPLIER;
					imgWidth = Width * PARTIAL_MULTIPLIER;
					
					break;
				}
				
				case 8:
				{
					padding = new Insets(heightPadding, widthPadding, heightPadding, widthPadding);
					textGap = Height * TEXT_GAP_MULTIPLIER;
					
					alignment = Pos.BOTTOM_CENTER;
					imagePosition = ContentDisplay.BOTTOM;
					imgHeight = Height * PARTIAL_MULTIPLIER;
					imgWidth = Width * FULL_MULTIPLIER;
					
					break;
				}
				
				default:
					padding = new Insets(heightPadding, widthPadding, heightPadding, widthPadding);
					textGap = Height * TEXT_GAP_MULTIPLIER;
					
					alignment = Pos.CENTER;
					imagePosition = ContentDisplay.TOP;
					imgHeight = Height * PARTIAL_MULTIPLIER;
					imgWidth = Width * FULL_MULTIPLIER;
					break;
			}
			
			// The fit box together with preserve-ratio scales the image to fit inside both limits
			// while keeping its proportions.
			imgV.setFitHeight(imgHeight);
			imgV.setFitWidth(imgWidth);
			
			guiButton.setAlignment(alignment);
			guiButton.setPadding(padding);
			guiButton.setContentDisplay(imagePosition);
			guiButton.setGraphic(imgV);
			guiButton.setGraphicTextGap(textGap);
		}
		
		return guiButton;
	}
}
