/*
 * Maps the 16 palette indexes used by the escape handling to fixed JavaFX colors. INDEXES names
 * positions 0 to 15, and COLORS holds the RGB value for each one. GetColor joins the two and also
 * backs the default foreground and background. ANSI's bold handling adds 8 to an index to move
 * from the first eight entries to the second eight.
 */
package com.gartalin.client.processor;

import javafx.scene.paint.Color;

import static javafx.scene.paint.Color.rgb;

public class Colors {
    
    /**
     * These are compile-time constants, which is what lets GetColor use them as switch case
     * labels.
     */
    public static class INDEXES {
        static final int BLACK = 0;
        static final int RED = 1;
        static final int GREEN = 2;
        static final int YELLOW = 3;
        static final int BLUE = 4;
        static final int MAGENTA = 5;
        static final int CYAN = 6;
        static final int GRAY = 7;
        static final int DARKGRAY = 8;
        static final int BRIGHT_RED = 9;
        static final int BRIGHT_GREEN = 10;
        static final int BRIGHT_YELLOW = 11;
        static final int BRIGHT_BLUE = 12;
        static final int BRIGHT_MAGENTA = 13;
        static final int BRIGHT_CYAN = 14;
        static final int WHITE = 15;
    }
        
    /**
     * RGB value behind each index. The class is private, so these colors are reached only through
     * GetColor.
     */
    private static class COLORS {
        // Standard colors
        private static final Color BLACK = rgb(0, 0, 0);
        private static final Color RED = rgb(205, 0, 0);
        private static final Color GREEN = rgb(0, 205, 0);
        private static final Color YELLOW = rgb(205, 205, 0);
        private static final Color BLUE = rgb(0, 0, 238);
        private static final Color MAGENTA = rgb(205, 0, 205);
        private static final Color CYAN = rgb(0, 205, 205);
        private static final Color GRAY = rgb(229, 229, 229);

        // Bright colors
        private static final Color DARKGRAY = rgb(127, 127, 127);
        private static final Color BRIGHT_RED = rgb(255, 0, 0);
        private static final Color BRIGHT_GREEN = rgb(0, 255, 0);
        private static final Color BRIGHT_YELLOW = rgb(255, 255, 0);
        private static final Color BRIGHT_BLUE = rgb(92, 92, 255);
        private static final Color BRIGHT_MAGENTA = rgb(255, 0, 255);
        private static final Color BRIGHT_CYAN = rgb(0, 255, 255);
        private static final Color WHITE = rgb(255, 255, 255);
    }

    /**
     * Negative indexes wrap by adding the palette size until they are non-negative, so -1 and -17
     * both give WHITE, while 9 gives BRIGHT_RED. Anything above 15 has no case and, like 0,
     * returns BLACK.
     */
    public static final Color GetColor(int index) {
        while(index < 0) index += Colors.NumberOfColors();
        
        switch(index) {
            case INDEXES.RED:
                return COLORS.RED;
            case INDEXES.GREEN:
                return COLORS.GREEN;
            case INDEXES.YELLOW:
                return COLORS.YELLOW;
            case INDEXES.BLUE:
                return COLORS.BLUE;
            case INDEXES.MAGENTA:
                return COLORS.MAGENTA;
            case INDEXES.CYAN:
                return COLORS.CYAN;
            case INDEXES.GRAY:
                return COLORS.GRAY;
            case INDEXES.DARKGRAY:
                return COLORS.DARKGRAY;
            case INDEXES.BRIGHT_RED:
                return COLORS.BRIGHT_RED;
            case INDEXES.BRIGHT_GREEN:
                return COLORS.BRIGHT_GREEN;
            case INDEXES.BRIGHT_YELLOW:
                return COLORS.BRIGHT_YELLOW;
            case INDEXES.BRIGHT_BLUE:
                return COLORS.BRIGHT_BLUE;
            case INDEXES.BRIGHT_MAGENTA:
                return COLORS.BRIGHT_MAGENTA;
            case INDEXES.BRIGHT_CYAN:
                return COLORS.BRIGHT_CYAN;
            case INDEXES.WHITE:
                return COLORS.WHITE;
            default:
                return COLORS.BLACK;
        }
    }
    
    /**
     * The foreground default is index 7, GRAY (229, 229, 229), and the background default is index
     * 0, BLACK.
     */
    public static Color DefaultForegroundColor() { return GetColor(INDEXES.GRAY); }
    public static Color DefaultBackgroundColor() { return GetColor(INDEXES.BLACK); }
    
    /**
     * Palette size used by GetColor to wrap negative indexes. It matches the 16 INDEXES entries.
     */
    static int NumberOfColors() { return 16; }
}
