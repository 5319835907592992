package com.gartalin.client.canvas.interactive;

import com.gartalin.client.canvas.CanvasManager;

/**
 * Abstract representation of interaction objects onscreen, meaning objects that allow you to interact with the console, such as buttons or images
 *
 */
public abstract class BaseScreenInteractionObject implements Comparable<BaseScreenInteractionObject>
{
	///Starting line
	public final short Line;
	///Starting column
	public final short Column;
	///Number of lines to cover
	public final short Lines;
	///Number of columns to cover
	public final short Columns;
	
	/**
	 * Create a Screen Interaction Object at Line / Col starting point, for the specified size<br>
	 * Values will be coerced to fit according to the bounding box
	 * @param Line Starting line
	 * @param Column Starting column
	 * @param Lines Number of lines
	 * @param Columns Number of columns
	 */
	protected BaseScreenInteractionObject(short Line, short Column, short Lines, short Columns)
	{
		// Shrink the span until its last line (Line + Lines - 1) is no later than the canvas line
		// count. Only the size is trimmed, never the start: line 24 with 5 lines on a 25-line
		// canvas becomes 2 lines, covering 24 and 25.
		while (Line + Lines > CanvasManager.GetSize().Lines() + 1) { Lines--; }
		// Same trim for columns, so the last covered column never passes the canvas width.
		while (Column + Columns > CanvasManager.GetSize().Columns() + 1) { Columns--; }
		
		this.Line = Line;
		this.Column = Column;
		this.Lines = Lines;
		this.Columns = Columns;
	}
	
	/**
	 * Returns the starting line for the object.  You can find the ending line using {@link BaseScreenInteractionObject#GetEndLine() GetEndLine()}
	 * @return
	 */
	public short GetStartLine() { return Line; }
	
	/**
	 * Returns the ending line for the object
	 * @return
	 */
	public short GetEndLine() { return (short)((Line + Lines) - 1); }
	
	/**
	 * Returns the starting column for the object.  You can find the ending column using {@link BaseScreenInteractionObject#GetEndColumn() GetEndColumn()}
	 * @return
	 */
	public short GetStartColumn() { return Column; }
	
	/**
	 * Returns the ending column for the object
	 * @return
	 */
	public short GetEndColumn() { return (short)((Column + Columns) - 1); }
	
	/**
	 * Test if the given Line / Col pair falls within this object
	 * @param Line
	 * @param Column
	 * @return
	 */
	public boolean IsWithin(short Line, short Column)
	{
		// Both bounds are inclusive. The end is Line + Lines - 1, so an object at line 3 with 2
		// lines accepts lines 3 and 4.
		if (Line < this.Line) { return false; }
		if (Line > GetEndLine()) { return false; }
		
		if (Column < this.Column) { return false; }
		if (Column > GetEndColumn()) { return false; }
		
		return true;
	}
	
	/**
	 * Test if the given Line / Col start/end points overlap this object
	 * @param StartLine
	 * @param EndLine
	 * @param FirstColumn
	 * @param LastColumn
	 * @return
	 */
	public boolean IsWithin(short StartLine, short EndLine, short FirstColumn, short LastColumn)
	{
		// This is an overlap test, not containment. Any shared line and column returns true,
		// including a range that only touches the first or last row or column.
		if (EndLine < Line) { return false; }
		if (StartLine > GetEndLine()) { return false; }
		
		if (LastColumn < Column) { return false; }
		if (FirstColumn > GetEndColumn()) { return false; }
		
		return true;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Compares position and size only; the runtime type and any subclass fields play no part
		// here.
		if (obj instanceof BaseScreenInteractionObject)
		{
			BaseScreenInteractionObject test = (BaseScreenInteractionObject)obj;
			
			if (test.Line != Line) { return false; }
			if (test.Column != Column) { return false; }
			if (test.Lines != Lines) { return false; }
			if (test.Columns != Columns) { return false; }
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return ((Line * 31 + Column) * 31 + Lines) * 31 + Columns;
	}
	
	/**
	 * Compare the given object to us, testing using line / column for position
	 * @param compareMe
	 * @return 0 if equal, -1 if us being earlier in sort order, +1 if us being later in sort order
	 */
	@Override
	public int compareTo(BaseScreenInteractionObject compareMe)
	{
		// Orders by starting line, then starting column, and ignores size. Two objects at the same
		// start compare as 0 even when their sizes differ.
		if (Line < compareMe.Line) { return -1; }
		if (Line > compareMe.Line) { return 1; }
		
		return Short.compare(Column, compareMe.Column);
	}
}
