package com.gartalin.client.processor;

import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.output.ScreenBufferManager;

/**
 * Handles VT220 and VT52 escape sequences.
 */
class VT220 extends BaseDataProcessor
{
    /**
     * Sequences start with ESC (27). Each call gets the whole buffer collected so far, so a match
     * can happen at any length from 2 up.
     */
    VT220()
    {
        super("VT220", (char)27);
    }
    
    @Override
    protected boolean processData(char[] Data)
    {
        if (Data[0] != CSI)
            return false;
        // Control Sequence Introducer sequences.
        if (processCSI(Data))
            return true;
        // Index.
        if (processIND(Data))
            return true;
        // Move to G2 Character Set, and read one character, then return to G1.
        if (processSS2(Data))
            return true;
        // Move to G3 Character Set, and read one character, then return to G1.
        if (processSS3(Data))
            return true;
        // Move cursor to line, column; each is sent as an ASCII value offset by 31.
        if (Data.length >= 4)
        {
            // ESC Y line column, each byte offset by 31 here: byte 32 (' ') means line or column
            // 1.
            if (Data[1] == 'Y')
            {
                short lines = (short) (Data[2] - 32 + 1);
                short columns = (short) (Data[3] - 32 + 1);
                ScreenBufferManager.MoveCursorTo(lines, columns);
                debugOutput("Move Cursor To %d lines, %d columns", lines, columns);
                return true;
            }
        }
        // Handles Device Status Report Data
        if (Data.length >= 3)
        {
            // Test for Terminal Status
            if (Data[1] == '5' && Data[2] == 'n')
            {
                // Reply to ESC 5 n, without '[', is ESC '0' n.
                ConnectionManager.SendData(new char[] { 0x1B, 0x30, 'n' });
                return true;
            }
            // Request Terminal get it's current cursor position.
            else if (Data[1] == '6' && Data[2] == 'n')
            {
                // Line and column go out as decimal digits: line 5 is sent as '5'.
                ConnectionManager.SendData(("\033" + ScreenBufferManager.CurrentLine() + ";" + ScreenBufferManager.CurrentColumn() + "R").toCharArray());
                debugOutput("Replying with current cursor position");
                return true;
            }
        }
        // These match on the second byte, so ESC A acts as soon as two bytes are in. 'Y', '[', '5'
        // and '6' are not listed here, so those sequences keep collecting.
        if (Data.length >= 2)
        {
            // VT52 Cursor Movement - ESC CHR(65)
            if (Data[1] == 'A')
            {
                ScreenBufferManager.MoveCursorBy((short) -1, (short) 0);
                debugOutput("VT52 Move Cursor Up 1 Line");
                return true;
            }
            // VT52 Cursor Movement - ESC CHR(66)
            else if (Data[1] == 'B')
            {
                ScreenBufferManager.MoveCursorBy((short) 1, (short) 0);
                debugOutput("VT52 Move Cursor Down 1 Line");
                return true;
            }
            // VT52 Cursor Movement - ESC CHR(67)
            else if (Data[1] == 'C')
            {
                ScreenBufferManager.MoveCursorBy((short) 0, (short) 1);
                debugOutput("VT52 Move Cursor Right 1 Column");
                return true;
            }
            // VT52 Cursor Movement - ESC CHR(68)
            else if (Data[1] == 'D')
            {
                // Scrolls when the cursor is on the last line; otherwise the cursor moves down one
                // line.
                if (ScreenBufferManager.CurrentLine() >= ScreenBufferManager.GetSize().Lines())
                    ScreenBufferManager.ScrollDataUp();
                else
                    ScreenBufferManager.MoveCursorBy((short) 1, (short) 0);
                return true;
            }
            // VT52 Cursor Movement - ESC CHR(69)
            else if (Data[1] == 'E')
            {
                ScreenBufferManager.CarriageReturn();
                ScreenBufferManager.LineFeed();
                return true;
            }
            // VT52 Cursor Movement - ESC CHR(102)
            else if (Data[1] == 'f')
            {
                ScreenBufferManager.MoveCursorTo((short) 1, (short) 1);
                return true;
            }
            // VT52 Cursor Movement - ESC CHR(72)
            else if (Data[1] == 'H')
            {
                ScreenBufferManager.MoveCursorTo((short) 1, (short) 1);
                return true;
            }
            // VT52 Erase Screen - ESC CHR(74)
            else if (Data[1] == 'J')
            {
                ScreenBufferManager.EraseScreen(ScreenBufferManager.ERASE_TYPE.CursorToEnd);
                return true;
            }
            // VT52 Erase Line - ESC CHR(75)
            else if (Data[1] == 'K')
            {
                ScreenBufferManager.EraseLine(ScreenBufferManager.ERASE_TYPE.CursorToEnd);
                return true;
            }
            // VT52 Cursor Movement - ESC CHR(77)
            else if (Data[1] == 'M')
            {
                // At line 1 the content scrolls down. Otherwise the cursor moves up one line and
                // keeps its column.
                if (ScreenBufferManager.CurrentLine() == 1)
                    ScreenBufferManager.ScrollDataDown();
                else
                    ScreenBufferManager.MoveCursorBy((short) -1, (short) 0);
                return true;
            }
            // VT52 Identify - ESC CHR(90)
            else if (Data[1] == 'Z')
            {
                // The Identify reply is ESC '/' 'Z'.
                ConnectionManager.SendData(new char[] { 0x1B, 47, 'Z' });
                return true;
            }
            // Reset Terminal ESC CHR(99)
            else if (Data[1] == 'c')
            {
                // Resets the screen buffer only; DataProcessor's format and state are unchanged.
                ScreenBufferManager.Reset();
                return true;
            }
        }
        return false;
    }

    /**
     * Should the data currently stored do something with CSI (2 character sequence)
     * 
     * @param Data
     * @return true if it did something with the data, and false otherwise.
     */
    private boolean processCSI(char[] Data)
    {
        // Needs ESC '[' plus at least one more byte. Returning false keeps DataProcessor
        // collecting.
        if (Data.length >= 3)
        {
            if (Data[0] == 0x1B && Data[1] == '[')
            {
                // Get Device Attributes - ESC CHR(91) + CHR(99) or ESC CHR(91) + CHR(48) + CHR(99)
                if ((Data.length == 3 && Data[2] == 'c') || (Data.length == 4 && Data[2] == '0' && Data[3] == 'c'))
                {
                    // ESC [ c and ESC [ 0 c both get the answer ESC [ ? 1 ; 0 c.
                    ConnectionManager.SendData(new char[]
                        { 0x1B, '[', '?', '1', ';', '0', 'c' });
                    debugOutput("Responding with what the client is capable of");
                    return true;
                }
                else if (Data.length > 2 && Data[Data.length - 1] == 'M')
                {
                    // This is tested before any parameter parsing, so any ESC [ ... M matches. A
                    // count such as ESC [ 3 M still acts on one line.
                    ScreenBufferManager.EraseLine(ScreenBufferManager.ERASE_TYPE.Entire);
                    ScreenBufferManager.MoveCursorTo(ScreenBufferManager.CurrentLine(), (short) 1);
                    ScreenBufferManager.ScrollBelowDataUp();
                    debugOutput("Erase current line and scroll data below up 1 line");
                    return true;
                }
                else if (Data.length >= 4)
                {
                    // Erase Line Cursor Right ESC CHR(91) + CHR(48) + CHR(75)
                    if (Data[2] == '0' && Data[3] == 'K')
                    {
                        // Checks in this block compare bytes 2 and 3 only, so they match
                        // single-character parameters only.
                        ScreenBufferManager.EraseLine(ScreenBufferManager.ERASE_TYPE.CursorToEnd);
                        return true;
                    }
                    // Erase Line Cursor Left ESC CHR(91) + CHR(49) + CHR(75)
                    else if (Data[2] == '1' && Data[3] == 'K')
                    {
                        ScreenBufferManager.EraseLine(ScreenBufferManager.ERASE_TYPE.BeginToCursor);
                        return true;
                    }
                    // Erase Entire Line ESC CHR(91) + CHR(50) + CHR(75)
                    else if (Data[2] == '2' && Data[3] == 'K')
                    {
                        ScreenBufferManager.EraseLine(ScreenBufferManager.ERASE_TYPE.Entire);
                        return true;
                    }
                    // Erase Screen Cursor Down ESC CHR(91) + CHR(48) + CHR(74)
                    else if (Data[2] == '0' && Data[3] == 'J')
                    {
                        ScreenBufferManager.EraseScreen(ScreenBufferManager.ERASE_TYPE.CursorToEnd);
                        return true;
                    }
                    // Erase Screen Cursor Up ESC CHR(91) + CHR(49) + CHR(74)
                    else if (Data[2] == '1' && Data[3] == 'J')
                    {
                        ScreenBufferManager.EraseScreen(ScreenBufferManager.ERASE_TYPE.BeginToCursor);
                        return true;
                    }
                    // Erase Screen ESC CHR(91) + CHR(50) + CHR(74)
                    else if (Data[2] == '2' && Data[3] == 'J')
                    {
                        ScreenBufferManager.EraseScreen(ScreenBufferManager.ERASE_TYPE.Entire);
                        // A full erase also puts the cursor at line 1, column 1.
                        ScreenBufferManager.MoveCursorTo((short) 1, (short) 1);
                        return true;
                    }
                    // Cursor Attributes
                    else if (Data[3] == 'm')
                    {
                        // Attributes are reset to NONE first. Parameter 4 then gives BLINK and 7
                        // gives INVISIBLE; any other single digit leaves NONE. Longer forms such
                        // as ESC [ 3 1 m match neither here nor below.
                        DataProcessor.Format.SetType(new CharacterObject.TYPES[] { CharacterObject.TYPES.NONE });
                        // Blink Cursor - ESC CHR(91) + CHR(52) + CHR(109)
                        if (Data[2] == '4')
                            DataProcessor.Format.SetType(new CharacterObject.TYPES[] { CharacterObject.TYPES.BLINK });
                        // Invisible Cursor - ESC CHR(91) + CHR(55) + CHR(109)
                        if (Data[2] == '7')
                            DataProcessor.Format.SetType(new CharacterObject.TYPES[] { CharacterObject.TYPES.INVISIBLE });
                        return true;
                    }
                    // Enter Printer Controller Mode ESC CHR(91) + CHR(49) + CHR(105)
                    else if (Data[2] == '1' && Data[3] == 'i')
                        return true;
                    // Exit Printer Controller Mode ESC CHR(91) + CHR(52) + CHR(105)
                    else if (Data[2] == '4' && Data[3] == 'i')
                        return true;
                    // Turn Printer On ESC CHR(91) + CHR(53) + CHR(105)
                    else if (Data[2] == '5' && Data[3] == 'i')
                        return true;
                    // Device Status Report - ESC CHR(91) + CHR(53) + CHR(110)
                    // Request Terminal Acknowledge by responding with ESC CHR(91) + CHR(48) + CHR(110)
                    if (Data[2] == '5' && Data[3] == 'n')
                    {
                        // The status request ESC [ 5 n is answered with ESC [ 0 n.
                        ConnectionManager.SendData(new char[] { 0x1B, '[', '0', 'n' });
                        debugOutput("Responding that terminal is ok");
                        return true;
                    }
                    // Request Terminal get it's current cursor position.
                    else if (Data[2] == '6' && Data[3] == 'n')
                    {
                        int line = ScreenBufferManager.CurrentLine();
                        int column = ScreenBufferManager.CurrentColumn();
                        // The position goes out as decimal digits, like
                        // ReportToServer.CursorPosition sends.
                        ConnectionManager.SendData(("\033[" + line + ";" + column + "R").toCharArray());
                        debugOutput("Responding with cursor position of %d line, %d column", line, column);
                        return true;
                    }
                }
                // Reached for 3-byte sequences and for longer ones the block above did not match.
                // A final A, B, C or D is a move, with an optional decimal count in the bytes from
                // index 2 up to the last.
                if (Data.length >= 3)
                {
                    // Cursor Up - ESC CHR(91) + [x] + CHR(65)
                    if (Data[Data.length - 1] == 'A')
                    {
                        // The count defaults to 1. A count that does not parse as a short, such as
                        // ";" or anything over 32767, is ignored and 1 is used. ESC [ 1 2 A moves
                        // up 12.
                        short lines = 1;
                        if (Data.length >= 4)
                        {
                            StringBuilder linestr = new StringBuilder();
                            for (int x = 2; x < Data.length - 1; x++)
                                linestr.append(Data[x]);
                            try
                            {
                                lines = Short.valueOf(linestr.toString());
                            }
                            catch (NumberFormatException exp)
                            {}
                        }
                        // Up is the parsed count negated.
                        ScreenBufferManager.MoveCursorBy((short) (lines * -1), (short) 0);
                        debugOutput("VT220 A: Move Cursor Up %d Lines", lines);
                        return true;
                    }
                    // CURSOR DOWN ESC CHR(91) + [x] + CHR(66)
                    else if (Data[Data.length - 1] == 'B')
                    {
                        short lines = 1;
                        if (Data.length >= 4)
                        {
                            StringBuilder linestr = new StringBuilder();
                            for (int x = 2; x < Data.length - 1; x++)
                                linestr.append(Data[x]);
                            try
                            {
                                lines = Short.valueOf(linestr.toString());
                            }
                            catch (NumberFormatException exp)
                            {}
                        }
                        ScreenBufferManager.MoveCursorBy(lines, (short) 0);
                        debugOutput("VT220 B: Move Cursor Down %d Lines", lines);
                        return true;
                    }
                    // CURSOR RIGHT ESC CHR(91) + [x] + CHR(67)
                    else if (Data[Data.length - 1] == 'C')
                    {
                        short columns = 1;
                        if (Data.length >= 4)
                        {
                            StringBuilder linestr = new StringBuilder();
                            for (int x = 2; x < Data.length - 1; x++)
                                linestr.append(Data[x]);
                            try
                            {
                                columns = Short.valueOf(linestr.toString());
                            }
                            catch (NumberFormatException exp)
                            {}
                        }
                        ScreenBufferManager.MoveCursorBy((short) 0, columns);
                        debugOutput("VT220 C: Move Cursor Right %d Columns\n", columns);
                        return true;
                    }
                    // CURSOR LEFT ESC CHR(91) + [x] + CHR(68)
                    else if (Data[Data.length - 1] == 'D')
                    {
                        short columns = 1;
                        if (Data.length >= 4)
                        {
                            StringBuilder linestr = new StringBuilder();
                            for (int x = 2; x < Data.length - 1; x++)
                                linestr.append(Data[x]);
                            try
                            {
                                columns = Short.valueOf(linestr.toString());
                            }
                            catch (NumberFormatException exp)
                            {}
                        }
                        ScreenBufferManager.MoveCursorBy((short) 0, (short) (columns * -1));
                        debugOutput("VT220 D: Move Cursor Left %d Columns\n", columns);
                        return true;
                    }
                    // Erase Line Cursor Right - ESC CHR(91) CHR(75)
                    else if (Data[2] == 'K')
                    {
                        // These byte 2 checks cover 3-byte forms like ESC [ K, and also longer
                        // sequences whose byte 2 happens to match.
                        ScreenBufferManager.EraseLine(ScreenBufferManager.ERASE_TYPE.CursorToEnd);
                        return true;
                    }
                    // Erase Screen Cursor Down - ESC CHR(91) CHR(74)
                    else if (Data[2] == 'J')
                    {
                        ScreenBufferManager.EraseScreen(ScreenBufferManager.ERASE_TYPE.CursorToEnd);
                        return true;
                    }
                    // Change status of printer - Most commands does nothing. ESC CHR(91) + CHR(105)
                    else if (Data[2] == 'i')
                        return true;
                    // Cursor Attributes ESC CHR(91) + CHR(109)
                    else if (Data[2] == 'm')
                    {
                        // ESC [ m resets the attributes to NONE.
                        DataProcessor.Format.SetType(new CharacterObject.TYPES[] { CharacterObject.TYPES.NONE });
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Process 3 bytes of data as SS2 instead of as CSI.
     * 
     * @param Data
     *            the array of 3 bytes.
     * @return false
     */
    private boolean processSS2(char[] Data)
    {
        if (Data.length >= 3)
        {
            if (Data[0] == 0x1B && Data[1] == 'N')
            {
                return false;
            }
        }
        return false;
    }

    private boolean processSS3(char[] Data)
    {
        if (Data.length >= 3)
        {
            if (Data[0] == 0x1B && Data[1] == 'O')
            {
                return false;
            }
        }
        return false;
    }

    private boolean processIND(char[] Data)
    {
        if (Data.length >= 3)
        {
            if (Data[0] == 0x1B && Data[1] == 'D')
            {
                return false;
            }
        }
        return false;
    }

}
