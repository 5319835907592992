/*
 * Interprets escape sequences that begin with ESC and turns each one into an action on the screen
 * buffer, the current character format or the connection. ProcessData in the base class hands over
 * one whole sequence. processData first offers it to processCSI, which dispatches on the last
 * character of an ESC [ sequence. Only when that declines does processData test the two-character
 * escapes ESC 7, ESC 8, ESC D and ESC L. Cursor moves, erases and scrolls go to
 * ScreenBufferManager, attribute changes edit or replace DataProcessor.Format, and the attribute
 * query is answered through ConnectionManager.
 */
package com.gartalin.client.processor;

import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.output.RAWReader;
import com.gartalin.client.output.ScreenBufferManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Beyond the base class, the only state is the format saved by ESC 7 for ESC 8.
 */
class ANSI extends BaseDataProcessor {
    
    /**
     * Format saved by ESC 7. It is null when nothing is saved, and it is set back to null once ESC
     * 8 restores it, so a second ESC 8 without a new ESC 7 leaves the format alone.
     */
    private CharacterObject savedFormat;
    
    ANSI() {
        // ESC (27) is the lead character: ProcessData rejects any sequence whose first char
        // differs. "ANSI" prefixes every log line from this processor.
        super("ANSI", (char)27);
    }

    /**
     * Returns true once the sequence has been acted on, and false when none of the forms below
     * matched.
     */
    @Override
    protected boolean processData(char[] Data) {
        // CSI seems to need to the release command character at END of sequence, so test this first
        if(this.processCSI(Data) == true) return true;
        
        // ESCAPE [ 3 x m :: Set foreground color (x = 0 based color index)
        if(Data.length >= 5 && Data[1] == '[' && Data[2] == '3' && Data[4] == 'm') {
            // Reached only when processCSI declined, so an ESC [ 3 x m that ends in 'm' is
            // normally handled by the 'm' case there instead.
            lastCommandRan = "Set foreground color To " + com.gartalin.client.processor.Colors.GetColor(Data[3]);
            DataProcessor.Format.SetForegroundColor(com.gartalin.client.processor.Colors.GetColor(Data[3]));
            return true;
        }
        // Position 1 alone selects these escapes and later chars are not looked at, so ESC 7
        // followed by more chars still saves.
        if(Data.length >= 2) {
            // ESCAPE 7 :: Save current attributes
            if(Data[1] == '7') {
                lastCommandRan = "Save current attributes";
                // Stores DataProcessor.Format.clone(). The live Format is changed in place by 'm'
                // codes through AddType and the color setters, and code 0 replaces it with a new
                // object.
                this.savedFormat = DataProcessor.Format.clone();
                return true;
            }
            // ESCAPE 8 :: Restore saved attributes
            else if(Data[1] == '8') {
                lastCommandRan = "Restore saved attributes";
                // With nothing saved, the escape still counts as handled and the format stays as
                // it is.
                if(this.savedFormat != null) {
                    DataProcessor.Format = this.savedFormat.clone();
                    this.savedFormat = null;
                }
                return true;
            }
            // ESCAPE D :: Carriage Return
            else if(Data[1] == 'D') {
                lastCommandRan = "Carriage Return";
                ScreenBufferManager.CarriageReturn();
                return true;
            }
            // ESCAPE L :: Form Feed
            else if(Data[1] == 'L') {
                lastCommandRan = "Form Feed";
                ScreenBufferManager.ScrollDataDown();
                return true;
            } 
        }
        
        // This also covers an ESC [ sequence whose last char is not a final byte, since position 1
        // is then '[' and none of the checks above match.
        return false;
    }
    
    /**
     * Needs at least ESC, '[' and one more char. The last char picks the command, and the chars
     * between '[' and it are its parameters. Returns false when these checks fail or the last char
     * is outside '@'..'~'.
     */
    private boolean processCSI(char[] Data) {
        if(Data.length < 3 ||
            Data[0] != 27 ||
            Data[1] != '[') return false;
        
        switch(Data[Data.length - 1]) {
            // ESCAPE [ A :: Move cursor up
            case 'A': {
                this.lastCommandRan = "Move cursor up by...";
                // The default count of 1 is used when no parameter is given (ESC [ A) or when
                // Short.parseShort fails. ESC [ 1 2 A reads "12" and moves 12, ESC [ 0 A passes 0,
                // and a value past the short range, such as 40000, falls back to 1.
                short moveBy = 1;
                if(Data.length > 3) {
                    StringBuilder bld = new StringBuilder();
                    for(int idx = 2;idx < (Data.length - 1);idx++) {
                        bld.append(Data[idx]);
                    }

                    try {
                        moveBy = Short.parseShort(bld.toString());
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'A' failed to convert %s to short *****", (new RAWReader(Data)).toString());
                        moveBy = 1;
                    }
                }

                // A passes its count as a positive first argument, and B passes the same count
                // negated.
                ScreenBufferManager.MoveCursorBy(moveBy, (short)0);
                this.lastCommandRan = String.format("Move cursor up by %d", Math.abs(moveBy));
                return true;
            }
            // ESCAPE [ B :: Move cursor down
            case 'B': {
                this.lastCommandRan = "Move cursor down by...";
                short moveBy = 1;
                if(Data.length > 3) {
                    StringBuilder bld = new StringBuilder();
                    for(int idx = 2;idx < (Data.length - 1);idx++) {
                        bld.append(Data[idx]);
                    }

                    try {
                        moveBy = Short.parseShort(bld.toString());
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'B' failed to convert %s to short *****", (new RAWReader(Data)).toString());
                        moveBy = 1;
                    }
                }
                // Negated after parsing, so ESC [ 3 B passes -3 as the line offset, and a parsed
                // -3 would turn into +3.
                moveBy *= -1;

                ScreenBufferManager.MoveCursorBy(moveBy, (short)0);
                this.lastCommandRan = String.format("Move cursor down by %d", Math.abs(moveBy));
                return true;
            }
            // ESCAPE [ C :: Move cursor right
            case 'C': {
                this.lastCommandRan = "Move cursor right by";
                short moveBy = 1;
                if(Data.length > 3) {
                    StringBuilder bld = new StringBuilder();
                    for(int idx = 2;idx < (Data.length - 1);idx++) {
                        bld.append(Data[idx]);
                    }

                    try {
                        moveBy = Short.parseShort(bld.toString());
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'C' failed to convert %s to short *****", (new RAWReader(Data)).toString());
                        moveBy = 1;
                    }
                }

                // Column moves use the second argument. D negates it the same way B does for
                // lines, so ESC [ 4 D passes -4.
                ScreenBufferManager.MoveCursorBy((short)0, moveBy);
                this.lastCommandRan = String.format("Move cursor right by %d", Math.abs(moveBy));
                return true;
            }
            // ESCAPE [ D :: Move cursor left
            case 'D': {
                this.lastCommandRan = "Move cursor left";
                short moveBy = 1;
                if(Data.length > 3) {
                    StringBuilder bld = new StringBuilder();
                    for(int idx = 2;idx < (Data.length - 1);idx++) {
                        bld.append(Data[idx]);
                    }

                    try {
                        moveBy = Short.parseShort(bld.toString());
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'D' failed to convert %s to short *****", (new RAWReader(Data)).toString());
                        moveBy = 1;
                    }
                }
                moveBy *= -1;

                ScreenBufferManager.MoveCursorBy((short)0, moveBy);
                this.lastCommandRan = String.format("Move cursor right by %d", Math.abs(moveBy));
                return true;
            }
            // ESCAPE [ E :: Move cursor to beginning of ? lines down
            case 'E': {
                this.lastCommandRan = "Move cursor to beginning of ? lines down";
                int moveBy = 1;
                if(Data.length > 3) {
                    StringBuilder bld = new StringBuilder();
                    for(int idx = 2;idx < (Data.length - 1);idx++) {
                        bld.append(Data[idx]);
                    }

                    try {
                        moveBy = Integer.parseInt(bld.toString());
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'E' failed to convert %s to integer *****", (new RAWReader(Data)).toString());
                        moveBy = 1;
                    }
                }

                short destLine = (short)(ScreenBufferManager.CurrentLine() + moveBy);
                if(destLine > ScreenBufferManager.GetSize().Lines()) destLine = ScreenBufferManager.GetSize().Lines();
                if(destLine < 1) destLine = 1;

                // Column 1 is what makes E and F go to the start of the target line instead of
                // keeping the column.
                ScreenBufferManager.MoveCursorTo(destLine, (short)1);
                this.lastCommandRan = String.format("Move cursor to beginning of %d lines down", moveBy);
                return true;
            }
            // ESCAPE [ F :: Move cursor to beginning of ? lines up
            case 'F': {
                this.lastCommandRan = "Move cursor to beginning of ? lines up";
                int moveBy = 1;
                if(Data.length > 3) {
                    StringBuilder bld = new StringBuilder();
                    for(int idx = 2;idx < (Data.length - 1);idx++) {
                        bld.append(Data[idx]);
                    }

                    try {
                        moveBy = Integer.parseInt(bld.toString());
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'F' failed to convert %s to integer *****", (new RAWReader(Data)).toString());
                        moveBy = 1;
                    }
                }

                short destLine = (short)(ScreenBufferManager.CurrentLine() - moveBy);
                if(destLine < 1) destLine = 1;

                ScreenBufferManager.MoveCursorTo(destLine, (short)1);
                this.lastCommandRan = String.format("Move cursor to beginning of %d lines up", Math.abs(moveBy));
                return true;
            }
            // ESCAPE [ G :: Move cursor to column ?
            case 'G': {
                this.lastCommandRan = "Move cursor to column ?";
                short moveTo = 0;
                if(Data.length > 3) {
                    StringBuilder bld = new StringBuilder();
                    for(int idx = 2;idx < (Data.length - 1);idx++) {
                        bld.append(Data[idx]);
                    }

                    try {
                        moveTo = Short.parseShort(bld.toString());
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'G' failed to convert %s to integer *****", (new RAWReader(Data)).toString());
                        moveTo = 0;
                    }
                }

                // Only a positive column moves the cursor, and it keeps the current line. ESC [ 1
                // 5 G goes to column 15, while ESC [ G, ESC [ 0 G or unparsable text leave the
                // cursor in place yet still return true.
                if(moveTo > 0) ScreenBufferManager.MoveCursorTo(ScreenBufferManager.CurrentLine(), moveTo);
                this.lastCommandRan = String.format("Move cursor to column %d", moveTo);
                return true;
            }
            // ESCAPE [ H or f :: Move cursor to X,Y
            case 'f':
            case 'H': {
                this.lastCommandRan = "Move cursor to exact position";
                short Line = 1, Col = 1;
                if(Data.length > 3) {
                    // The whole array becomes a String so indexOf can find '['. The substring
                    // below then drops the ESC, the '[' and the final char.
                    String fullValue = new String(Data);
                    // Only a "line;col" pair is parsed. Without a ';' the value is the line and the
                    // column stays 1. An empty or
                    // unparsable half keeps its default of 1, so ESC [ ; 5 H goes to line 1,
                    // column 5.
                    String value = fullValue.substring(fullValue.indexOf('[')+1, fullValue.length()-1);
                    // Only the first ';' splits the value. With "2;3;4" the column half "3;4"
                    // fails to parse, so the line becomes 2 and the column stays 1.
                    int semipos = value.indexOf(';');
                    if(semipos >= 0) {
                        int lineStop = semipos;
                        int colStart = semipos+1;
                        int colStop = value.length();
                        
                        try {
                            Line = Short.valueOf(value.substring(0, lineStop));
                        }
                        catch(NumberFormatException e) {
                            noticeOutput("***** 'H/f' failed to convert %s LINE to integer *****", value.substring(0, lineStop));
                        }
                        try {
                            Col = Short.valueOf(value.substring(colStart, colStop));
                        }
                        catch(NumberFormatException e) {
                            noticeOutput("***** 'H/f' failed to convert %s COLUMN to integer *****", value.substring(colStart, colStop));
                        }
                    }
                    else {
                        try {
                            Line = Short.valueOf(value);
                        }
                        catch(NumberFormatException e) {
                            noticeOutput("***** 'H/f' failed to convert %s LINE to integer *****", value);
                        }
                    }
                }

                ScreenBufferManager.MoveCursorTo(Line, Col);
                this.lastCommandRan = String.format("Move cursor to line %d & column %d", Line, Col);
                return true;
            }
            // ESCAPE [ J :: Erase screen
            case 'J': {
                this.lastCommandRan = "Erase screen command";
                // 0 is also the result of ESC [ J with no parameter.
                int cmd = 0;
                if(Data.length > 3) {
                    try {
                        // Only the char just before 'J' is read, so ESC [ 2 J gives 2 and ESC [ 1
                        // 2 J also gives 2. A non-digit there logs a notice and leaves cmd at 0,
                        // which erases from the cursor to the end.
                        cmd = Integer.valueOf(String.valueOf(Data[Data.length-2]));
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'J' failed to convert %s to integer *****", String.valueOf(Data[Data.length-2]));
                    }
                }

                // Values other than 0, 1 and 2 match no branch, so nothing is erased, yet the
                // sequence still counts as handled.
                if(cmd == 0) {
                    ScreenBufferManager.EraseScreen(ScreenBufferManager.ERASE_TYPE.CursorToEnd);
                    this.lastCommandRan = "Erase cursor to end of screen";
                }
                else if(cmd == 1) {
                    ScreenBufferManager.EraseScreen(ScreenBufferManager.ERASE_TYPE.BeginToCursor);
                    this.lastCommandRan = "Erase from beginning of screen to cursor";
                }
                else if(cmd == 2) {
                    ScreenBufferManager.EraseScreen(ScreenBufferManager.ERASE_TYPE.Entire);
                    ScreenBufferManager.MoveCursorTo((short)1, (short)1);
                    this.lastCommandRan = "Erase entire screen";
                }

                return true;
            }
            // ESCAPE [ K :: Erase line
            case 'K': {
                this.lastCommandRan = "Erase line command";
                int cmd = 0;
                if(Data.length > 3) {
                    try {
                        // Same single-digit reading as J, and none of the line erases move the
                        // cursor.
                        cmd = Integer.valueOf(String.valueOf(Data[Data.length-2]));
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'K' failed to convert %s to integer *****", String.valueOf(Data[Data.length-2]));
                    }
                }

                if(cmd == 0) {
                    ScreenBufferManager.EraseLine(ScreenBufferManager.ERASE_TYPE.CursorToEnd);
                    this.lastCommandRan = "Erase cursor to end of line";
                }
                else if(cmd == 1) {
                    ScreenBufferManager.EraseLine(ScreenBufferManager.ERASE_TYPE.BeginToCursor);
                    this.lastCommandRan = "Erase from beginning of line to cursor";
                }
                else if(cmd == 2) {
                    ScreenBufferManager.EraseLine(ScreenBufferManager.ERASE_TYPE.Entire);
                    this.lastCommandRan = "Erase entire line";
                }

                return true;
            }
            // ESCAPE [ L :: Form Feed
            case 'L': {
                this.lastCommandRan = "Form Feed (ESC [ L version)";
                ScreenBufferManager.ScrollDataDown();
                return true;
            }
            case 'M': { // Printers, etc., setup; ignored
                this.lastCommandRan = "Unknown (ESC [ M)";
                return true;
            }
            case 'P': { // ANSI.SYS ESC [ P: Erase from cursor to end of line
                this.lastCommandRan = "Erase line, cursor to end (ESC [ P)";
                int numOfCharsToClear = 1;
                int startPos = 2;
                int endPos = Data.length - 1;

                if (startPos < endPos && Data.length > 3) {

                    numOfCharsToClear = Integer.valueOf(String.copyValueOf(Arrays.copyOfRange(Data, startPos, endPos)));

                }
                ScreenBufferManager.EraseLine(ScreenBufferManager.ERASE_TYPE.CursorToEnd);
                return true;
            }
            case 'S': { // Scroll Up # of lines
                this.lastCommandRan = "Scroll Uu # of lines";
                
                int count = 0;
                if(Data.length > 3) {
                    try {
                        // Every character between '[' and 'S' is read as the count. With no count,
                        // or text that does not parse, the count is 0 and nothing scrolls.
                        count = Integer.valueOf(new String(Data, 2, Data.length - 3));
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'S' failed to convert %s to integer *****", String.valueOf(Data[Data.length-2]));
                    }
                }

                // Scrolling goes one line per call, so ESC [ 3 S calls ScrollDataUp three times,
                // and a negative count runs the loop zero times.
                for(int cnt=0;cnt<count;cnt++) ScreenBufferManager.ScrollDataUp();
                this.lastCommandRan = String.format("Scroll up by %d lines", count);
                return true;
            }
            case 'T': { // Scroll Down # of lines
                this.lastCommandRan = "Scroll down # of lines";
                
                int count = 0;
                if(Data.length > 3) {
                    try {
                        // Every character between '[' and 'T' is read as the count. With no count,
                        // or text that does not parse, the count is 0 and nothing scrolls.
                        count = Integer.valueOf(new String(Data, 2, Data.length - 3));
                    }
                    catch(NumberFormatException e) {
                        noticeOutput("***** 'T' failed to convert %s to integer *****", String.valueOf(Data[Data.length-2]));
                    }
                }

                // Same one-line-per-call loop as S, using ScrollDataDown.
                for(int cnt=0;cnt<count;cnt++) ScreenBufferManager.ScrollDataDown();
                this.lastCommandRan = String.format("Scroll down by %d lines", count);
                return true;
            }
            // ESCAPE [ c :: Reply with client attributes
            case 'c': {
                this.lastCommandRan = "Sent client attributes";
                // The reply is fixed: ESC [ ? 1 ; 0 c is sent whatever parameters came with the
                // request, so ESC [ c and ESC [ 0 c get the same answer.
                ConnectionManager.SendData(new char[] { 27, '[', '?', '1', ';', '0', 'c' });
                return true;
            }
            // ESCAPE [ ??? m :: Set character attributes
            case 'm': {
                this.lastCommandRan = "Set character attributes";
                // ESC [ m with no parameters takes the else branch and resets the format, the same
                // as code 0.
                if(Data.length > 3) {
                    List<Integer> cmds = new ArrayList<>();
                    // Holds the last two digits seen for the parameter being read, starting as
                    // "00".
                    char[] cmdArray = new char[] { '0', '0' };

                    // Only the last two digits of each parameter survive, so "105" reads as 05
                    // (blink) and "100" reads as 00 (reset).
                    for(int curIdx=2;curIdx<(Data.length - 1);curIdx++) {
                        final char data = Data[curIdx];

                        // A ';' ends a parameter and starts the next one at "00". An empty
                        // parameter, as in ESC [ ; 3 1 m, therefore yields 0 and resets the format
                        // before red is set.
                        if(data == ';') {
                            try {
                                // A parameter containing a non-digit char fails to parse and is
                                // dropped without a notice.
                                cmds.add(Integer.valueOf(new String(cmdArray)));
                            } catch (NumberFormatException e) {}

                            cmdArray = new char[] { '0', '0' };
                        }
                        else {
                            // Digits shift in from the right, so "1" reads 01 and "31" reads 31.
                            cmdArray[0] = cmdArray[1];
                            cmdArray[1] = data;
                        }
                    }
                    try {
                        // The last parameter has no trailing ';' and is only added here.
                        cmds.add(Integer.valueOf(new String(cmdArray)));
                    }
                    catch(NumberFormatException e) {}

                    // Codes are applied left to right, and the bold check reads the format as it
                    // stands at that point. ESC [ 1 ; 3 1 m sets bold and then color index 1 + 8 =
                    // 9 (bright red), while ESC [ 3 1 ; 1 m sets plain red and then bold. Codes
                    // not listed below, such as 39 or 49, are passed over.
                    for(Integer cmd : cmds) {
                        // Replaces the format with a new CharacterObject, so attributes set by
                        // earlier codes in the same list are lost.
                        if(cmd == 0) DataProcessor.Format = new CharacterObject();
                        else if(cmd == 1) DataProcessor.Format.AddType(CharacterObject.TYPES.BOLD);
                        else if(cmd == 2) DataProcessor.Format.AddType(CharacterObject.TYPES.LOW);
                        else if(cmd == 4) DataProcessor.Format.AddType(CharacterObject.TYPES.UNDERLINE);
                        else if(cmd == 5) DataProcessor.Format.AddType(CharacterObject.TYPES.BLINK);
                        else if(cmd == 7) DataProcessor.Format.AddType(CharacterObject.TYPES.REVERSE);
                        else if(cmd == 8) DataProcessor.Format.AddType(CharacterObject.TYPES.INVISIBLE);
                        else if(cmd >= 30 && cmd <= 37) {
                            // Bold lifts 30-37 into indexes 8-15, so 37 with bold becomes 15 and
                            // 30 with bold becomes 8.
                            int color = cmd - 30;
                            if(DataProcessor.Format.IsBold()) color += 8;
                            DataProcessor.Format.SetForegroundColor(com.gartalin.client.processor.Colors.GetColor(color));
                        }
                        else if(cmd >= 40 && cmd <= 47) {
                            // Backgrounds get the same bold lift, so 41 with bold becomes index 9.
                            int color = cmd - 40;
                            if(DataProcessor.Format.IsBold()) color += 8;
                            DataProcessor.Format.SetBackgroundColor(com.gartalin.client.processor.Colors.GetColor(color));
                        }
                    }
                }
                else {
                    DataProcessor.Format = new CharacterObject();
                }
                this.lastCommandRan = "Did set character attributes";
                return true;
            }
            case 'n': {     // Device Status Report
                // No status reply is sent; the request is only recorded as handled.
                this.lastCommandRan = "Device status report requested by server";
                return true;
            }
            default: {      // Any other final byte, such as ESC [ ? 2004 h, ends a sequence that is ignored
                // '@' through '~' is the final-byte range of ECMA-48 control sequences. Any other
                // last char skips this return and reaches the false below.
                if(Data[Data.length - 1] >= '@' && Data[Data.length - 1] <= '~') {
                    this.lastCommandRan = "Ignored";
                    return true;
                }
            }
        }
        
        // Reached when the last char is outside '@'..'~', which lets processData try its other
        // forms.
        return false;
    }
}
