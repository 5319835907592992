/*
 * A rectangular input field whose Lines and Columns count unscaled cells, while FieldScale
 * stretches the end line and end column it covers. Both IsWithin tests compare against these
 * scaled ends, and equals adds a type check before deferring to the base class.
 */
package com.gartalin.client.canvas.interactive;

public class FieldObject extends BaseScreenInteractionObject
{
    public final short FieldScale;

    FieldObject(final short line, final short column, final short lines, final short columns, final short scale)
    {
        super(line, column, lines, columns);

        this.FieldScale = scale;
    }

    @Override
    public boolean IsWithin(final short Line, final short Column)
    {
        return (Line >= this.Line && Line <= this.GetEndLine() && Column >= this.Column && Column <= this.GetEndColumn());
    }

    @Override
    public boolean IsWithin(short StartLine, short EndLine, short FirstColumn, short LastColumn)
    {
        // True only when the whole given span lies inside the field, not when it merely overlaps.
        return (StartLine >= this.Line && EndLine <= this.GetEndLine() && FirstColumn >= this.Column && LastColumn <= this.GetEndColumn());
    }

    @Override
    public short GetEndLine()
    {
        return (short)(this.Line + (this.Lines * this.FieldScale) - 1);
    }

    @Override
    public short GetEndColumn()
    {
        // The end lies Columns past the start, not Columns - 1. With FindFieldsTask's width, '['
        // at 10 and ']' at 14 at scale 1 give 10 + 4 + 0 = 14, the bracket column. At scale 2,
        // Column 10 and Columns 4 give 10 + 8 + 1 = 19.
        return (short)(this.Column + (this.Columns * this.FieldScale) + (this.FieldScale - 1));
    }

    @Override
    public String toString()
    {
        return String.format("Field: @ %d line, %d column, %d scale", this.Line, this.Column, this.FieldScale) +
               String.format(", %d lines by %d columns", this.Lines, this.Columns) +
               String.format(", %d e-line, %d e-column", this.GetEndLine(), this.GetEndColumn());
    }

    @Override
    public boolean equals(final Object obj)
    {
        return (obj instanceof FieldObject ? super.equals(obj) : false);
    }
}
