/*
 * Extends the buffer cursor with pixel coordinates on the canvas for its 1-based line and column.
 * ConvertFromBuffer copies line, column and override mode from a buffer cursor, then computes the
 * coordinates from CanvasManager's current padding and font. The colour getters look up the
 * character under the cursor through CanvasManager.
 */
package com.gartalin.client.canvas;

import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.objects.SizeObject;
import com.gartalin.client.output.BufferCursorObject;

import javafx.geometry.Dimension2D;
import javafx.scene.paint.Color;

public class CanvasCursorObject extends BufferCursorObject
{
	/**
	 * -1 marks coordinates that Recalculate has not set yet.
	 */
	private int backgroundX = -1;
	private int backgroundY = -1;	
	private int charX = -1;
	private int charY = -1;
	
	CanvasCursorObject() { }
	
	@Override
	public boolean SetPosition(short NewLine, short NewColumn, SizeObject ScreenSize)
	{
		return super.SetPosition(NewLine, NewColumn, ScreenSize);
	}
		
	//Return Offset Cursor X
	public int GetBackgroundX()
	{
		return backgroundX;
	}
	
	//Return offset Y
	public int GetBackgroundY()
	{
		return backgroundY;
	}
	
	//Return X of the character
	int GetCharX()
	{
		return charX;
	}
	
	//Return Y of the character
	int GetCharY()
	{
		return charY;
	}
	
	//Return the background color of the Character at this cursor's location
	public Color GetForegroundColor()
	{
		CharacterObject Character = CanvasManager.GetCharacterAt(line, column);
		return Character.GetBackgroundColor();
	}
	
	//Return the foreground color of the Character at this cursor's location
	public Color GetBackgroundColor()
	{
		CharacterObject Character = CanvasManager.GetCharacterAt(line, column);
		return Character.GetForegroundColor();
	}
	
	void Recalculate(Dimension2D Padding, FontObject Font)
	{
		int PaddingX = CanvasConstants.Round(Padding.getWidth());
		int PaddingY = CanvasConstants.Round(Padding.getHeight());
		
		charX = PaddingX;
		charY = PaddingY;		
		
		charX += ((column - 1) * (Font.GetWidth()));
		charX = CanvasConstants.Round(charX);
		
		charY += ((line - 1) * (Font.GetHeight()));
		charY = CanvasConstants.Round(charY);
		
		// The background starts one pixel up and left of the character: Round(25 - 0.5) truncates
		// 24.5 to 24, but a coordinate of 0 gives Round(-0.5) = 0 instead.
		backgroundX = CanvasConstants.Round(charX-0.5);
		backgroundY = CanvasConstants.Round(charY-0.5);
	}
	
	@Override
	public String toString()
	{
		return "Canvas Cursor Object. Line " + line + ", Column " + column + ". ";
	}
	
	/**
	 * Recalculate has to come after line and column are copied, because it reads them.
	 */
	static CanvasCursorObject ConvertFromBuffer(BufferCursorObject BufferCursor)
	{
		CanvasCursorObject CanvasCursor = new CanvasCursorObject();
		CanvasCursor.line = BufferCursor.GetLine();
		CanvasCursor.column = BufferCursor.GetColumn();
		CanvasCursor.overrideMode = BufferCursor.InOverrideMode();
		
		Dimension2D Padding = CanvasManager.GetPadding();
		FontObject Font = CanvasManager.GetFont();
		CanvasCursor.Recalculate(Padding, Font);
		return CanvasCursor;
	}//End factory method
	
}//End Class
