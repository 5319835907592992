/*
 * Represents a clickable area given by line, column and size, carrying a color, a decoration flag
 * and a command. Construction wraps the command and menu flag in a ButtonActionObject and logs the
 * button's description at debug level. A click is forwarded to that action.
 */
package com.gartalin.client.canvas.interactive;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.ButtonActionObject;
import com.gartalin.library.java.log.LoggerObject;

import javafx.scene.paint.Color;

public class OnScreenButtonObject extends BaseScreenInteractionObject
{


    private final ButtonActionObject action;
    public final boolean decorateButton;
    public final Color buttonColor;


    public OnScreenButtonObject(short Line, short Column, short Lines, short Columns, Color ButtonColor, boolean DecorateButton, boolean IsMenuButton, char[] Command)
    {

        super(Line, Column, Lines, Columns);
        this.decorateButton = DecorateButton;
        this.buttonColor = ButtonColor;
        // The action object keeps the command, and later supplies its text and length for
        // toString.
        this.action = new ButtonActionObject(Command, IsMenuButton);
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, toString());

    }


    public void ButtonClicked()
    {
        // Passes null as the event argument, so the action receives no event details.
        action.handle(null);
    }


    @Override
    public String toString()
    {
        StringBuilder bld = new StringBuilder();
        bld.append("On Screen Button at line "); bld.append(Line);
        bld.append(", column "); bld.append(Column);
        bld.append(", size: "); bld.append(Lines); bld.append(" lines, ");
        bld.append(Columns); bld.append(" columns");
        bld.append(", color: "); bld.append(buttonColor.toString());
        bld.append(", Decorate? "); bld.append(decorateButton);
        bld.append(", command: "); bld.append(action.getStringCommand());
        bld.append(", length of "); bld.append(action.getLength());
        return bld.toString();
    }


    @Override
    public boolean equals(Object obj)
    {

        // A match under the base class comparison is enough for equality. Otherwise another button
        // is equal when its decoration flag and action both match.
        if (super.equals(obj))
        {
            return true;
        } else if (obj instanceof OnScreenButtonObject)
        {

            OnScreenButtonObject test = (OnScreenButtonObject) obj;

            if (test.decorateButton != this.decorateButton) return false;
            if (!test.action.equals(action)) return false;

            return true;
        } else
            return false;

    }


}
