package com.gartalin.client.objects;

import com.gartalin.client.connection.ConnectionManager;

import javafx.geometry.Dimension2D;

public class SizeObject {
	/**
	 * The default size is the maximum, 43 lines by 132 columns.
	 */
	public static final short MINLINES = 25, MAXLINES = 43, MINCOLUMNS = 80, MAXCOLUMNS = 132,
			DEFAULT_LINES = MAXLINES, DEFAULT_COLUMNS = MAXCOLUMNS;

	private short lines = DEFAULT_LINES, columns = DEFAULT_COLUMNS;

	public SizeObject() {
	}

	public short Lines() {
		return lines;
	}

	public short Columns() {
		return columns;
	}

	public Dimension2D AsDimension2D() {
		return new Dimension2D(columns, lines);
	}

	/**
	 * Set size to these line/column sizes, within set min/max values.
	 * 
	 * @param Lines   New line count
	 * @param Columns New columns count
	 */
	public void SetSize(short Lines, short Columns) {
		// Correct requested sizes
		if (Lines < MINLINES)
			Lines = MINLINES;
		// Out-of-range requests are clamped independently. For example, 24x80 becomes 25x80 and
		// 50x200 becomes 43x132.
		if (Lines > MAXLINES)
			Lines = MAXLINES;

		if (Columns < MINCOLUMNS)
			Columns = MINCOLUMNS;
		if (Columns > MAXCOLUMNS)
			Columns = MAXCOLUMNS;

		// Set
		lines = Lines;
		columns = Columns;

		// Every call notifies the connection with the clamped size, even when nothing changed.
		ConnectionManager.SendScreenResize(lines, columns);
	} // SetSize (short, short)

	@Override
	public boolean equals(Object obj) {
		// Any object that is not a SizeObject fails the cast and compares unequal.
		try {
			if (obj == null)
				return false;
			SizeObject size = (SizeObject) obj;

			return size.lines == lines && size.columns == columns;
		} catch (ClassCastException e) {
			return false;
		}
	} // .equals
}
