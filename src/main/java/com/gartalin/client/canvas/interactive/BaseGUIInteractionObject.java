package com.gartalin.client.canvas.interactive;

import javafx.scene.Node;

/**
 * Interaction object Base class that builds a GUI Node for on-canvas display
 *
 */
public abstract class BaseGUIInteractionObject extends BaseScreenInteractionObject
{
	/**
	 * Create a GUI Interaction Object at Line / Col starting point, for the specified size
	 * @param Line
	 * @param Column
	 * @param Lines
	 * @param Columns
	 */
	protected BaseGUIInteractionObject(short Line, short Column, short Lines, short Columns)
	{
		// Position and size are clamped to the canvas bounds by the base constructor before any
		// GUI node is built.
		super(Line, Column, Lines, Columns);
	}
	
	/**
	 * Build a JavaFX GUI Node for display on the GUI, sized for the given width / height
	 * @param Width
	 * @param Height
	 * @return
	 */
	public abstract Node BuildNode(int Width, int Height);
}
