/*
 * A scroll box area that adds only a description and a type-checked equals to the base position
 * and size. Beyond that type check, equality is left to the base class.
 */
package com.gartalin.client.canvas.interactive;

public class ScrollBoxObject extends BaseScreenInteractionObject
{
    public ScrollBoxObject(short line, short column, short lines, short columns)
    {
        super(line, column, lines, columns);
    }

    @Override
    public String toString()
    {
        return String.format("Scroll Box area at line %d, column %d, %d wide, %d tall", this.Line, this.Column, this.Columns, this.Lines);
    }

    @Override
    public boolean equals(Object Test)
    {
        return (Test instanceof ScrollBoxObject ? super.equals(Test) : false);
    }
}
