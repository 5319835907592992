/*
 * Scans a character grid row by row for bracketed input fields and returns one FieldObject per
 * '['...']' pair found on a single row. Row 0 and column 0 are never examined because both loops
 * start at 1. The '[' character's scale sets the field's scale and divides its width. onSuccessful
 * leaves the result unused.
 */
package com.gartalin.client.canvas.interactive;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.concurrent.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class FindFieldsTask extends AsyncTask<CharacterObject[][], List<FieldObject>>
{
    @Override
    protected List<FieldObject> onExecute(final CharacterObject[][] characters)
    {
        final List<FieldObject> found = new ArrayList<>();

        LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Finding fields on screen");
        if (characters != null)
        {
            final int lines = characters.length;
            // The grid must have at least two rows, and row 1's width is used as the column count
            // for every row.
            final int columns = characters[1].length;
            short line, column, startColumn, endColumn, fieldScale;

            for (line = 1; line < lines; line++)
            {
                // State resets for each row, so a '[' with no ']' on the same row produces no
                // field.
                startColumn = endColumn = 0;
                fieldScale = 1;
                for (column = 1; column < columns; column++)
                {
                    if (characters[line][column] != null)
                    {
                        // A later '[' replaces an earlier unclosed one, so "[a [b]" yields a field
                        // starting at the second bracket.
                        if (characters[line][column].GetCharacter() == '[')
                        {
                            fieldScale = characters[line][column].GetScale();
                            startColumn = column;
                        }
                        else if (characters[line][column].GetCharacter() == ']')
                        {
                            endColumn = column;
                        }

                        // A ']' seen before any '[' does not count, since endColumn must exceed
                        // startColumn; a later ']' overwrites it.
                        if (startColumn > 0 && endColumn > 0 && endColumn > startColumn)
                        {
                            // Width in unscaled cells uses integer division, e.g. '[' at 10 and
                            // ']' at 18 at scale 2 give 8 / 2 = 4.
                            short length = (short) ((endColumn - startColumn) / fieldScale);

                            found.add(new FieldObject(line, startColumn, (short) 1, length, fieldScale));
                            startColumn = endColumn = 0;
                        }
                    }
                }
            }
        }

        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Found %d fields on screen", found.size());
        return found;
    }

    @Override
    protected void onSuccessful(List<FieldObject> Result)
    {

    }

    @Override
    protected void onCancelled()
    {

    }

    @Override
    protected void onFailed(Throwable Problem)
    {
        LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, Problem, null, "Cannot Find Fields", "Failed to find fields on the screen");
    }
}
