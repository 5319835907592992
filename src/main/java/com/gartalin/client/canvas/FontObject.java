/*
 * Picks a font size at which CanvasManager's grid of lines and columns fits inside the console
 * pane, and keeps the chosen Font with the whole-pixel width and height of one character cell.
 * recalculate does the search and runs on construction, on SetFont with a name and on ResizeFont,
 * so the window controller's pane and CanvasManager's size must already exist at those times. The
 * other SetFont copies the font and metrics of another object.
 */
package com.gartalin.client.canvas;

import com.gartalin.client.Main;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.SizeObject;
import com.gartalin.library.java.log.LoggerObject;
import com.sun.javafx.tk.FontMetrics;
import com.sun.javafx.tk.Toolkit;

import javafx.scene.text.Font;

public final class FontObject
{
	private Font font;
	private String name;
	private int width;
	private int height;
	private double size; 
	
	FontObject()
	{
		this(null);
	}
	
	private FontObject(String FontName)
	{
		// A null name falls back to CanvasConstants.FONTNAME.
		if(FontName == null) FontName = CanvasConstants.FONTNAME;
		SetFont(FontName);
	}
	
	void SetFont(FontObject OldFont)
	{
		// The Font instance is shared, not rebuilt; width and height are already whole numbers, so
		// RoundUp leaves them unchanged.
		this.font = OldFont.font;
		this.width = CanvasConstants.RoundUp(OldFont.width);
		this.height = CanvasConstants.RoundUp(OldFont.height);
		this.size = OldFont.size;
		this.name = OldFont.name;
	}
	
	void SetFont(String FontName)
	{
		recalculate(FontName);
		// Both names are logged because the family JavaFX resolves can differ from the one asked
		// for.
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "ConsoleFont: New Font %s, asked for %s", this.font.getName(), FontName);
	}
	
	void ResizeFont()
	{
		// Reuses the name requested at the last recalculate, not the resolved font's name, and
		// measures against the pane and grid size as they are at this call.
		recalculate(name);
	}

	//Returns the font width for the monospaced font
	public int GetWidth()
	{
		return width;
	}
	
	public int GetHeight()
	{
		return height;
	}
	
	public double GetFontSize()
	{
		return size;
	}
	
	//Returns the current font
	public Font GetJavaFont()
	{
		return font;
	}
	
	public String GetFontName()
	{
		return font.getName();
	}
	
	@SuppressWarnings("deprecation")
	private void recalculate(String FontName)
	{
		final SizeObject ConsoleSize = CanvasManager.GetSize();
		final double scrWidth = Main.getWindowController().Console_Pane.getWidth();
		final double scrHeight = Main.getWindowController().Console_Pane.getHeight();
		final int columns = ConsoleSize.Columns();
		final int lines  = ConsoleSize.Lines();
						
		//Do a rough estimate
		double tempSize = CanvasConstants.Round(Main.getWindowController().Console_Pane.getWidth() / columns * 2);
		
		//Calculate the width
		Font tempFont;
		int fwidth;
		int fheight;
		int[] widths = new int[5];
		
		while(true)
		{
			tempFont = Font.font(FontName, CanvasConstants.FontWeight(), tempSize);
			FontMetrics fm = Toolkit.getToolkit().getFontLoader().getFontMetrics(tempFont);
			
			fwidth = 0;

			// The widest of these glyphs becomes the cell width, so every character fits in one
			// cell.
			widths[0] = CanvasConstants.Round(fm.getCharWidth('M'));
			widths[1] = CanvasConstants.Round(fm.getCharWidth('0'));
			widths[2] = CanvasConstants.Round(fm.getCharWidth('O'));
			widths[3] = CanvasConstants.Round(fm.getCharWidth('@'));
			widths[4] = CanvasConstants.Round(fm.getCharWidth('W'));
			
			fheight = CanvasConstants.Round(fm.getLineHeight() - 2F);

			for(int width : widths)
			{
				if(width > fwidth)
					fwidth = width;
			}	//End for
			
			// Both dimensions must fit strictly; otherwise the size drops by 0.5 and is measured
			// again. From a start of 20 the sizes tried are 20, 19.5 and so on down to 6; if 6
			// fails, 5.5 ends the loop and the size-6 font and measurements are kept even though
			// they do not fit.
			if(fwidth * columns < scrWidth && fheight * lines < scrHeight)
				break;
			
			tempSize -= 0.5;							
			if(tempSize < 6)
				break;
		}	//End while!
		
		this.font = tempFont;
		this.name = FontName;
		this.size = tempFont.getSize();
		this.width = fwidth;
		this.height = fheight;

	}

}//End Class
