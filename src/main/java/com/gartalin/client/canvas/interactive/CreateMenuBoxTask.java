/*
 * Scans a rectangle of screen characters anchored at the current cursor position for menu item
 * labels, and turns each labelled row into a one-line button carrying the command it should send.
 * CreateMenuBox fetches the rectangle's characters and starts the task. onExecute reads the
 * leading columns of each row and takes the first run of letters or digits that ends at a period
 * or space. A numeric token is kept as the command as it stands, and a word is mapped to a key
 * sequence by toButtonCommand. The menu box itself is registered from onExecute only when at least
 * one button was found, and onSuccessful registers the buttons.
 */
package com.gartalin.client.canvas.interactive;

import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.ButtonActionObject;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.concurrent.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javafx.scene.paint.Color;

public class CreateMenuBoxTask extends AsyncTask<CreateMenuBoxTask.CreateMenuBoxStart, List<ConsoleButtonObject>>
{
    /**
     * Only this many leading columns of each row are read, so a label further right is never seen.
     */
    private static final short SEARCH_DEPTH = 12;
    /**
     * Non-numeric tokens are cut to this many characters before key lookup, so "ENTER" and
     * "RIGHT" arrive as "ENTE" and "RIGH"; the switch also accepts "ENTR" and "RGHT".
     */
    private static final short MAX_CMD_LENGTH = 4;
    /**
     * The box's top-left corner is wherever the screen buffer's cursor is when this is called,
     * because CreateMenuBoxStart reads the position and characters in its constructor.
     */
    public static CreateMenuBoxTask CreateMenuBox(final short Lines, final short Columns, final Color BorderColor)
    {
        final CreateMenuBoxStart start = new CreateMenuBoxStart(Lines, Columns, BorderColor);
        final CreateMenuBoxTask task = new CreateMenuBoxTask();

        task.Start(start, true);
        return task;
    }

    static class CreateMenuBoxStart extends MenuBoxObject
    {
        /**
         * Fetched once at construction; onExecute scans only this array, so later screen changes
         * do not affect the result.
         */
        private final CharacterObject characters[][];
        CreateMenuBoxStart(final short Lines, final short Columns, final Color BorderColor)
        {
            super(ScreenBufferManager.CurrentLine(), ScreenBufferManager.CurrentColumn(), Lines, Columns, BorderColor);
            this.characters = ScreenBufferManager.GetCharactersAt(this.Line, this.Column, Lines, Columns);
        }
    }

    private CreateMenuBoxTask()
    {
    }

    @Override
    protected List<ConsoleButtonObject> onExecute(CreateMenuBoxStart MenuBox)
    {
        final List<ConsoleButtonObject> buttons = new ArrayList<>();

        // Row index plus MenuBox.Line gives the screen line of any button made from this row.
        for (int line = 0; line < MenuBox.characters.length; line++)
        {
            try
            {
                final StringBuilder fullLineBld = new StringBuilder();

                for (int column = 0; column < MenuBox.characters[line].length && column < SEARCH_DEPTH; column++)
                {
                    final CharacterObject character = MenuBox.characters[line][column];

                    // Null cells become spaces so that string positions stay equal to column
                    // indices.
                    if (character == null)
                    {
                        fullLineBld.append(" ");
                    }
                    else
                    {
                        fullLineBld.append(character.GetCharacter());
                    }
                }

                final String fullLine = fullLineBld.toString();

                if (fullLine.trim().length() == 0)
                {
                    continue;
                }

                /* Find the starting point for this line.  Once found, grab the end point by following the nearest
                   period/decimal point or space character.
                 */
                int startAt = -1;
                // Border characters and leading spaces are skipped; startAt is the first letter or
                // digit.
                for (int idx = 0; idx < fullLine.length(); idx++)
                {
                    if (Character.isLetterOrDigit(fullLine.charAt(idx)))
                    {
                        startAt = idx;
                        break;
                    }
                }

                if (startAt < 0)
                {
                    continue;
                }

                final String substr = fullLine.substring(startAt);
                // The nearer of a period and a space ends the token: "1 Exit." yields "1".
                int endAt = substr.indexOf('.');
                final int spaceAt = substr.indexOf(' ');
                if (endAt < 0 || (spaceAt >= 0 && spaceAt < endAt))
                {
                    endAt = spaceAt;
                }

                // A token with neither a period nor a space after it within the scanned columns is
                // skipped, e.g. a label that runs straight to the twelfth column.
                if (endAt < 0 || endAt > SEARCH_DEPTH)
                {
                    continue;
                }

                // endAt was an offset into substr and becomes an index into fullLine. Example: "
                // 1. Exit" gives startAt 2, a period at 1 and a space at 2, so endAt is 1 and then
                // 3, and the token is substring(2, 3) = "1".
                endAt += startAt;

                if (startAt > endAt || (endAt - startAt) < 1)
                {
                    continue;
                }

                /* If the text is all numeric, it is used as the button command as-is */
                // Otherwise we map special words, which are the only non-numeric buttons we have on the screen, to
                // their actual escape codes (i.e. F1 and UP for example)

                boolean allNumeric = true;
                for (final char chr : fullLine.substring(startAt, endAt).toCharArray())
                {
                    if (!(Character.isDigit(chr)))
                    {
                        allNumeric = false;
                        break;
                    }
                }

                // A numeric token such as "12" becomes a command of the characters '1' and '2'.
                // The button is one line tall and spans the whole box width at this row's screen
                // line.
                if (allNumeric)
                {
                    final char command[] = fullLine.substring(startAt, endAt).toCharArray();
                    buttons.add(new ConsoleButtonObject((short)(line + MenuBox.Line), MenuBox.Column, (short)1,
                                                        MenuBox.Columns, MenuBox.BorderColor, false, true, command));
                }
                else
                {
                    // This loop applies MAX_CMD_LENGTH. It has the same effect as setting endAt to
                    // startAt + 4 whenever the token is longer, e.g. "PGUP" stays whole and
                    // "ENTER" becomes "ENTE".
                    while ((endAt - startAt) > MAX_CMD_LENGTH)
                    {
                        endAt--;
                    }

                    final char lineTextChars[] = fullLine.substring(startAt, endAt).toCharArray();
                    final char command[] = toButtonCommand(fullLine.substring(startAt, endAt));
                    // An unchanged result means no key word matched. Such a token is still kept if
                    // it is all letters and digits, e.g. "Save" becomes a button sending "Save". A
                    // token containing other characters, such as "A-B", is dropped.
                    if (Arrays.equals(command, lineTextChars))
                    {
                        boolean dataok = true;
                        for (final char data : command)
                        {
                            if (!Character.isLetterOrDigit(data))
                            {
                                dataok = false;
                                break;
                            }
                        }

                        if (!dataok)
                        {
                            continue;
                        }
                    }

                    buttons.add(new ConsoleButtonObject((short)(line + MenuBox.Line), MenuBox.Column, (short)1,
                                                        MenuBox.Columns, MenuBox.BorderColor, false, true, command));
                }
            }
            catch (Exception e)
            {
                LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, e, null);
            }
        }

        if (!buttons.isEmpty())
        {
            // we added some buttons, so we'll add the menu box defining this area
            CanvasManager.AddInteractionObject(MenuBox);
        }

        return buttons;
    }

    @Override
    protected void onSuccessful(final List<ConsoleButtonObject> Result)
    {
        if (Result != null)
        {
            // The list may be empty here, which logs zero items and adds nothing.
            LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Found %d menu items", Result.size());
            CanvasManager.AddInteractionObjects(Result);
        }
    }

    @Override
    protected void onCancelled()
    {

    }

    @Override
    protected void onFailed(final Throwable Problem)
    {
        // Reports to standard error as well as to the log, so the trace is visible even if logging
        // is not set up.
        System.err.println("Failed to find menu items");
        Problem.printStackTrace();
        LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Create Menu Box Task Error: " + Problem.getLocalizedMessage());
    }

    /**
     * Upper-casing with Locale.ROOT keeps matching independent of the default locale, and "enter"
     * and "Enter" both match. The default returns the caller's original text rather than the
     * upper-cased form, so onExecute's Arrays.equals check can tell that nothing matched.
     */
    private static char[] toButtonCommand(final String PlainText)
    {
        switch (PlainText.toUpperCase(Locale.ROOT))
        {
            case "ENTE":
            case "ENTR":
                return ButtonActionObject.ENTER;
            case "TAB":
                return ButtonActionObject.TAB;
            case "ESC":
                return ButtonActionObject.ESC;
            case "UP":
                return ButtonActionObject.UP;
            case "DOWN":
                return ButtonActionObject.DOWN;
            case "LEFT":
                return ButtonActionObject.LEFT;
            case "RIGH":
            case "RGHT":
                return ButtonActionObject.RIGHT;
            case "HOME":
                return ButtonActionObject.HOME;
            case "END":
                return ButtonActionObject.END;
            case "PGUP":
                return ButtonActionObject.PAGEUP;
            case "PGDN":
                return ButtonActionObject.PAGEDOWN;
            case "F1":
                return ButtonActionObject.F1;
            case "F2":
                return ButtonActionObject.F2;
            case "F3":
                return ButtonActionObject.F3;
            case "F4":
                return ButtonActionObject.F4;
            case "F5":
                return ButtonActionObject.F5;
            case "F6":
                return ButtonActionObject.F6;
            case "F7":
                return ButtonActionObject.F7;
            case "F8":
                return ButtonActionObject.F8;
            case "F9":
                return ButtonActionObject.F9;
            case "F10":
                return ButtonActionObject.F10;
            case "F11":
                return ButtonActionObject.F11;
            case "F12":
                return ButtonActionObject.F12;
            case "SF1":
                return ButtonActionObject.SF1;
            case "SF2":
                return ButtonActionObject.SF2;
            case "SF3":
                return ButtonActionObject.SF3;
            case "SF4":
                return ButtonActionObject.SF4;
            case "SF5":
                return ButtonActionObject.SF5;
            case "SF6":
                return ButtonActionObject.SF6;
            case "SF7":
                return ButtonActionObject.SF7;
            case "SF8":
                return ButtonActionObject.SF8;
            case "SF9":
                return ButtonActionObject.SF9;
            case "SF10":
                return ButtonActionObject.SF10;
            case "SF11":
                return ButtonActionObject.SF11;
            case "SF12":
                return ButtonActionObject.SF12;
            default:
                // oh well, default to what we were given
                return PlainText.toCharArray();
        }
    }
}
