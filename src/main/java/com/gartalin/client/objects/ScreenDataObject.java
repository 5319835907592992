/*
 * Bundles a screen's size, character grid, cursor and background color into one holder whose final
 * fields are set once by the constructor. No argument is copied, so each getter returns the very
 * object that was passed in.
 */
package com.gartalin.client.objects;

import com.gartalin.client.output.BufferCursorObject;

import javafx.scene.paint.Color;

public class ScreenDataObject {

    private final SizeObject size;

    private final CharacterObject[][] characters;

    private final BufferCursorObject cursor;

    private final Color backgroundColor;

    public ScreenDataObject(SizeObject Size, CharacterObject[][] AllCharacters, 
            BufferCursorObject Cursor, Color BackgroundColor){
        size = Size;

        // The grid is kept by reference, so later changes the caller makes to its cells show
        // through getCharacters.
        characters = AllCharacters;

        cursor = Cursor;

        backgroundColor = BackgroundColor;
    }

    public SizeObject getSize(){
        return size;
    }

    public CharacterObject[][] getCharacters(){
        return characters;
    }

    public BufferCursorObject getCursor(){
        return cursor;
    }

    public Color getBackgroundColor(){
        return backgroundColor;
    }
}
