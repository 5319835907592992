package com.gartalin.client.output;

import com.gartalin.client.objects.SizeObject;

/**
 * Cursor position, 1-based, plus the insert or override editing mode. Insert is the default.
 */
public class BufferCursorObject {
    protected boolean overrideMode = false;

    /**
     * Both coordinates start at 1: column through this initializer and line through the
     * constructor.
     */
    protected short line, column = 1;

    public BufferCursorObject(){
        line = 1;
    }

    /**
     * Move the cursor to a new/updated position.<br />
     * If the position doesn't change, return false. Otherwise clamp it to the
     * console size, set it and return true.
     * @param NewLine New line position
     * @param NewColumn New column position
     * @param ConsoleSize Console size info
     * @return True is new position was set, false if not
     */
    public boolean SetPosition(short NewLine, short NewColumn, SizeObject ConsoleSize){
        boolean change = false;

        // Test if there is a change at all
        if(NewLine == line && NewColumn == column)
            return change;

        // Make sure this is in bounds
        if(NewLine < 1)
            NewLine = 1;
        // Clamps against the size passed in at call time.
        if(NewLine > ConsoleSize.Lines())
            NewLine = ConsoleSize.Lines();

        if(NewColumn < 1)
            NewColumn = 1;
        if(NewColumn > ConsoleSize.Columns())
            NewColumn = ConsoleSize.Columns();

        // Store to new position
        line = NewLine;
        column = NewColumn;

        // Report the change
        change = true;

        return change;
    } // SetPosition (short, short, SizeObject)
    
    /**
     * Set the cursor to either 'insert' or 'override' state.
     * @param inOverrideMode New setting
     * @return True if the setting changed, false otherwise
     */
    public boolean SetOverrideMode(boolean inOverrideMode){
            boolean change = false;

            // Returns true only on an actual switch between insert and override.
            if(inOverrideMode != overrideMode){
                    overrideMode = inOverrideMode;

                    change = true;
            }

            return change;
    } // SetOverrideMode (boolean)

    /**
     * Return the (current) line position.
     * @return Line number
     */
    public short GetLine(){
        return line;
    }

    /**
     * Return the (current) column position.
     * @return Column number
     */
    public short GetColumn(){
        return column;
    }

    /**
     * Return the current override mode state
     * @return True if cursor mode is 'override', false if in insert mode
     */
    public boolean InOverrideMode(){
        return overrideMode;
    } // InOverrideMode ()
}
