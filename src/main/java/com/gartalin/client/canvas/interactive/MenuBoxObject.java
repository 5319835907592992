/*
 * Adds a border color to a screen area's position and size, and logs each instance as it is built.
 * BorderColor must not be null, because toString calls its toString during construction.
 */
package com.gartalin.client.canvas.interactive;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import javafx.scene.paint.Color;

/**
 * Defines an area of the screen that contains assumed menu items
 */
public abstract class MenuBoxObject extends BaseScreenInteractionObject
{
    public final Color BorderColor;

    MenuBoxObject(short Line, short Column, short Lines, short Columns, Color BorderColor)
    {
        super(Line, Column, Lines, Columns);

        this.BorderColor = BorderColor;

        // This runs before any subclass constructor body, so toString must not depend on subclass
        // fields such as CreateMenuBoxStart's characters.
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, this.toString());
    }

    @Override
    public String toString()
    {
        return "Menu Box Area at line " + this.Line + ", column " + this.Column + ", size: " + this.Lines + " lines, " + this.Columns + " columns, color: " + this.BorderColor.toString();
    }

    @Override
    public boolean equals(Object Test)
    {
        return (Test instanceof MenuBoxObject && super.equals(Test));
    }
}
