/*
 * Fixed character sequences that InputManager sends to the connection for keys that don't type a
 * printable character. Its Initialize builds a KeyCode map from these arrays, and ClipboardManager
 * sends KEY_HOME when cutting a field. Single-character constants are control characters, and the
 * rest are three characters: escape, '[' and one letter.
 */
package com.gartalin.client.input;

/**
 * This class holds constants for data we should send depending on what an user has provided as input.
 * 
 */
public class InputConstants {
    /**
     * Maps from ENTER, DELETE, BACK_SPACE and ESCAPE only on Mac OS X, where the typed handler
     * drops a typed carriage return, so the pressed-key map is what sends Enter there.
     */
    public static final char[] KEY_ENTER      = new char[]{'\r'};
    public static final char[] KEY_TAB        = new char[]{'\t'};
    public static final char[] KEY_ESCAPE     = new char[]{'\u001b'};
    public static final char[] KEY_BACK_SPACE = new char[]{'\b'};
    public static final char[] KEY_DELETE     = new char[]{'\u007f'};

    /**
     * Each navigation key ends in a different letter; besides UP, shift+TAB also sends KEY_UP.
     */
    public static final char[] KEY_UP         = new char[]{'\u001b', '[', 'A'};
    public static final char[] KEY_DOWN       = new char[]{'\u001b', '[', 'B'};
    public static final char[] KEY_RIGHT      = new char[]{'\u001b', '[', 'C'};
    public static final char[] KEY_LEFT       = new char[]{'\u001b', '[', 'D'};
    /**
     * When a field is cut, ClipboardManager sends this and then character 0x05 to clear the field
     * after copying it.
     */
    public static final char[] KEY_HOME       = new char[]{'\u001b', '[', 'H'};
    public static final char[] KEY_INSERT     = new char[]{'\u001b', '[', 'L'};
    public static final char[] KEY_END        = new char[]{'\u001b', '[', 'F'};
    public static final char[] KEY_PAGE_UP    = new char[]{'\u001b', '[', 'I'};
    public static final char[] KEY_PAGE_DOWN  = new char[]{'\u001b', '[', 'G'};
    
    //Function keys, followed by shifted function keys
    public static final char[] KEY_F1         = new char[]{'\u001b', '[', 'M'};
    public static final char[] KEY_F2         = new char[]{'\u001b', '[', 'N'};
    public static final char[] KEY_F3         = new char[]{'\u001b', '[', 'O'};
    public static final char[] KEY_F4         = new char[]{'\u001b', '[', 'P'};
    public static final char[] KEY_F5         = new char[]{'\u001b', '[', 'Q'};
    public static final char[] KEY_F6         = new char[]{'\u001b', '[', 'R'};
    public static final char[] KEY_F7         = new char[]{'\u001b', '[', 'S'};
    public static final char[] KEY_F8         = new char[]{'\u001b', '[', 'T'};
    public static final char[] KEY_F9         = new char[]{'\u001b', '[', 'U'};
    public static final char[] KEY_F10        = new char[]{'\u001b', '[', 'V'};
    public static final char[] KEY_F11        = new char[]{'\u001b', '[', 'W'};
    public static final char[] KEY_F12        = new char[]{'\u001b', '[', 'X'};	
    /**
     * F13 to F24 map here directly, and shift+F1 to F12 map here through GetKeyMapCode, so
     * shift+F3 sends KEY_SF3. The final letters run on from 'Y' to 'Z' and then 'a' to 'j', so all
     * 24 function-key sequences stay distinct.
     */
    public static final char[] KEY_SF1        = new char[]{'\u001b', '[', 'Y'};
    public static final char[] KEY_SF2        = new char[]{'\u001b', '[', 'Z'};
    public static final char[] KEY_SF3        = new char[]{'\u001b', '[', 'a'};
    public static final char[] KEY_SF4        = new char[]{'\u001b', '[', 'b'};
    public static final char[] KEY_SF5        = new char[]{'\u001b', '[', 'c'};
    public static final char[] KEY_SF6        = new char[]{'\u001b', '[', 'd'};
    public static final char[] KEY_SF7        = new char[]{'\u001b', '[', 'e'};
    public static final char[] KEY_SF8        = new char[]{'\u001b', '[', 'f'};
    public static final char[] KEY_SF9        = new char[]{'\u001b', '[', 'g'};
    public static final char[] KEY_SF10       = new char[]{'\u001b', '[', 'h'};
    public static final char[] KEY_SF11       = new char[]{'\u001b', '[', 'i'};
    public static final char[] KEY_SF12       = new char[]{'\u001b', '[', 'j'};
}
