package com.gartalin.client.output;

/**
 * Holds only character constants. The control characters are the ASCII C0 codes plus DEL. The gfx
 * values 0x5f..0x69 are positions in the VT100 special graphics set. The box constants are Unicode
 * box-drawing code points, single and double line.
 */
public class OutputConstants {
    /**
     * This class is here to contain all casting definitions for character sets and control characters.
     */

    /**
     * Control characters
     */
    public static final char NUL = (char)0x00,
            SOH = (char)0x01, STX = (char)0x02, ETX = (char)0x03,
            EOT = (char)0x04, ENQ = (char)0x05, ACK = (char)0x06,
            BEL = (char)0x07, // Beep

            BS = (char)0x08, HTAB = (char)0x09, LF = (char)0x0a, VTAB = (char)0x0b,
            FF = (char)0x0c, CR = (char)0x0d, SO = (char)0x0e, SI = (char)0x0f,
            DLE = (char)0x10, DC1 = (char)0x11, DC2 = (char)0x12, DC3 = (char)0x13,
            DC4 = (char)0x14, NAK = (char)0x15, SYN = (char)0x16, ETB = (char)0x17,
            CAN = (char)0x18, EM = (char)0x19, SUB = (char)0x1a, ESC = (char)0x1b,
            FS = (char)0x1c, GS = (char)0x1d, RS = (char)0x1e, US = (char)0x1f,
            DEL = (char)0x7f;

    /**
     * Special Graphics: character set
     * Simulating VT100 special graphics character set, but does not implement escape sequences
     */
    public static final char gfxBLK = (char)0x5f, gfxDMD = (char)0x60, gfxCKB = (char)0x61,
            gfxHT = (char)0x62, gfxFF = (char)0x63, gfxCR = (char)0x64, gfxLF = (char)0x65,
            gfxNL = (char)0x68, gfxVT = (char)0x69,

            // Lines / box-parts.
            gfxBoxLRC = (char)0x2518, gfxBoxURC = (char)0x2510, gfxBoxULC = (char)0x250c, gfxBoxLLC = (char)0x2514,
            gfxBoxHL = (char)0x2500, gfxBoxVL = (char)0x2502,
            
            // Characters for double lines
            gfxDBoxLRC = (char)0x255d, gfxDBoxURC = (char)0x2557, gfxDBoxULC = (char)0x2554, gfxDBoxLLC = (char)0x255a,
            gfxDBoxHL = (char)0x2550, gfxDBoxVL = (char)0x2551;
}
