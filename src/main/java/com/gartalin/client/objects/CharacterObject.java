package com.gartalin.client.objects;

import com.gartalin.client.processor.Colors;

import javafx.scene.paint.Color;

/**
 * One screen cell: the character, six attribute flags, two colours and two scales. Colours start
 * as the default foreground on a transparent background.
 */
public class CharacterObject implements Cloneable{
    public static enum TYPES{NONE, BOLD, LOW, UNDERLINE, BLINK, REVERSE, INVISIBLE}

    private boolean
        bold = false, lowIntensity = false, underline = false, blink = false,
        reverse = false, invisible = false;

    private Color foreground, background;

    private char character = ' ';

    /**
     * fieldScale is never set in the constructor, so it starts at 0. GetScale then falls back to
     * scale until a field scale above 1 is set.
     */
    private short scale, fieldScale;

    public CharacterObject(){
        foreground = Colors.DefaultForegroundColor();
        background = Color.TRANSPARENT;

        scale = 1;
    }

    @Override
    public CharacterObject clone(){
        CharacterObject newObj;

        try{
            // super.clone already copies every field. The explicit copies below matter only for
            // the fallback object, which would otherwise keep constructor defaults.
            newObj = (CharacterObject)super.clone();
        }catch(CloneNotSupportedException exc){
            // forget about it, just use a new object.
            newObj = new CharacterObject();
        }

        newObj.bold = this.bold;
        newObj.lowIntensity = this.lowIntensity;
        newObj.underline = this.underline;
        newObj.blink = this.blink;
        newObj.reverse = this.reverse;
        newObj.invisible = this.invisible;
        newObj.foreground = this.foreground;
        newObj.background = this.background;
        newObj.character = this.character;
        newObj.scale = this.scale;
        newObj.fieldScale = this.fieldScale;

        return newObj;
    }

    public void SetCharacter(char NewCharacter){
        character = NewCharacter;
    }

    /**
     * Set the fieldScale of characters in a field.
     * @param NewScale New scale value. Min 1, Max 99
     */
    public void SetFieldScale(short NewScale){
        // Clamps to 1..99, so 0 becomes 1 and 150 becomes 99.
        if(NewScale < 1) NewScale = 1;
        if(NewScale > 99) NewScale = 99;

        fieldScale = NewScale;
    }

    /**
     * Set the fontscale of this single character
     * @param NewScale New scale value. Min 1, max 99
     */
    public void SetFontScale(short NewScale){
        // Same 1..99 clamp as SetFieldScale.
        if(NewScale < 1) NewScale = 1;
        if(NewScale > 99) NewScale = 99;

        scale = NewScale;
    }

    /**
     * Reset and set types from a list.<br />
     * Passing nothing or null has the same result: none set.
     * @param types List of types to set
     */
    public void SetType(TYPES... types){
        // All six flags are cleared before anything is added. SetType(NONE) therefore leaves no
        // attribute set.
        bold = lowIntensity = underline = blink = reverse = invisible = false;

        if(types == null)
            return;

        AddType(types);
    }

    /**
     * Add all types in a list without changing any preceding types.
     * @param types List of types to add
     */
    public void AddType(TYPES... types){
        if(types == null)
            return;

        // NONE has no case, so it changes nothing. Duplicates in the list are harmless.
        for(TYPES type:types){
            switch(type){
                case BOLD: bold = true; break;
                case LOW: lowIntensity = true; break;
                case UNDERLINE: underline = true; break;
                case BLINK: blink = true; break;
                case REVERSE: reverse = true; break;
                case INVISIBLE: invisible = true; break;
            }
        }
    } // AddType (..)

    /**
     * Remove all types in a list without changing any other preceding types.
     * @param types List of types to remove
     */
    public void RemoveType(TYPES... types){
        if(types == null)
            return;

        for(TYPES type:types){
            switch(type){
                case BOLD: bold = false; break;
                case LOW: lowIntensity = false; break;
                case UNDERLINE: underline = false; break;
                case BLINK: blink = false; break;
                case REVERSE: reverse = false; break;
                case INVISIBLE: invisible = false; break;
            }
        }
    } // RemoveType (..)
    
    /**
     * Decode the low 4 bits to the 4 character parameters
     * @param Byte Byte with type information. Hi 4 bits ignored
     */
    public void SetType(byte Byte){
        // This byte has no bits for low intensity or reverse, so both are always cleared here.
        // Only bits 0x01 to 0x08 are read. For example, 0x0A sets underline and invisible, and
        // 0x05 sets blink and bold.
        lowIntensity = reverse = false;

        // Masking with 0x01 leaves 0 or 1, so comparing with 1 works like the != 0 tests below.
        blink = (Byte & 0X01) == 1;
        underline = (Byte & 0X02) != 0;
        bold = (Byte & 0X04) != 0;
        invisible = (Byte & 0X08) != 0;
    }

    /**
     * Set the foreground color
     * @param NewColor Color to set. If null, reset to default.
     */
    public void SetForegroundColor(Color NewColor){
        if(NewColor != null)
            foreground = NewColor;
        else
            foreground = Colors.DefaultForegroundColor();
    } // SetForegroundColor (Color)

    /**
     * Set the foreground color by specifying RGB.
     * @param Red Red value.
     * @param Green Green value.
     * @param Blue Blue value.
     */
    public void SetForegroundColor(char Red, char Green, char Blue){
        // Color.rgb takes 0..255 per channel. A char above 255 makes it throw
        // IllegalArgumentException.
        foreground = Color.rgb(Red, Green, Blue);
    } // SetForegroundColor (char, char, char)

    /**
     * Set the background color.
     * @param NewColor Color to set. If null, clear the background.
     */
    public void SetBackgroundColor(Color NewColor){
        if(NewColor != null)
            background = NewColor;
        else
            background = Color.TRANSPARENT;
    } // SetBackgroundColor (Color)

    /**
     * Set the background color by specifying RGB.
     * @param Red Red value.
     * @param Green Green value.
     * @param Blue Blue value.
     */
    public void SetBackgroundColor(char Red, char Green, char Blue){
        background = Color.rgb(Red, Green, Blue);
    } // SetBackgroundColor (char, char, char)

    /**
     * Return the character value.<br />
     * Note that this might not be valid unicode ... it may return values < 32.<br />
     * Supplementary characters? What's that?
     * @return Character value
     */
    public char GetCharacter(){
        return character;
    }

    @Override
    public String toString(){
        return String.valueOf(character);
    }

    /**
     * Return the overall character scale.<br />
     * If the character has a fieldScale set larger than 1, use that.
     * Otherwise return the font scale for this character - if set - or 1.
     * @return Current font scale
     */
    public short GetScale(){
        // Only a field scale above 1 wins. With fieldScale 3 and scale 2 this returns 3. With
        // fieldScale 0 or 1 and scale 2 it returns 2.
        if(fieldScale > 1)
            return fieldScale;
        else
            return scale;
    } // GetScale ()

    /**
     * Return the correct foreground color to use while drawing this character.<br />
     * Helper method for when the character is reversed.
     * @return Correct foreground color
     */
    public Color GetCorrectedForegroundColor(){
        // Reverse swaps the pair. With the default transparent background, a reversed character
        // draws its glyph transparent.
        if(reverse)
            return background;
        else
            return foreground;
    } // GetCorrectedForegroundColor ()

    /**
     * Return the actual foreground color.<br />
     * Don't use this one if the character is reversed!
     * @return The actual foreground color
     */
    public Color GetForegroundColor(){
        return foreground;
    } // GetForegroundColor ()

    /**
     * Return the correct background color to use while drawing this character.<br />
     * Helper method for when the character is reversed.
     * @return Correct background color
     */
    public Color GetCorrectedBackgroundColor(){
        if(reverse)
            return foreground;
        else
            return background;
    } // GetCorrectedBackgroundColor ()

    /**
     * Return the actual background color.<br />
     * Don't use this one if the character is reversed!
     * @return The actual background color
     */
    public Color GetBackgroundColor(){
        return background;
    } // GetBackgroundColor ()

    /**
     * Return the corrected foreground which also takes care of blinking.<br />
     * In some cases, this method might return the <strong>background</strong> color!
     * @param BlinkingNow True if it's 'one state' of blinking, false if it's 'the other state'
     * @return Correct foreground color, optionally swapped if it's blinking
     */
    public Color GetBlinkingForeground(boolean BlinkingNow){
        // In the blinking phase a blinking character swaps colours once more. A reversed, blinking
        // character therefore shows its normal foreground in that phase.
        if(reverse){
            if(BlinkingNow && blink)
                return foreground;
            else
                return background;
        }else{
            if(BlinkingNow && blink)
                return background;
            else
                return foreground;
        }
    } // GetBlinkingForeground (boolean)

    /**
     * Return the corrected background which also takes care of blinking.<br />
     * In some cases, this method might return the <strong>foreground</strong> color!
     * @param BlinkingNow True if it's 'one state' of blinking, false if it's 'the other state'
     * @return Correct background color, optionally swapped if it's blinking
     */
    public Color GetBlinkingBackground(boolean BlinkingNow){
        // Mirror of GetBlinkingForeground. For the same flags and phase, the two methods always
        // return opposite members of the colour pair.
        if(reverse){
            if(BlinkingNow && blink)
                return background;
            else
                return foreground;
        }else{
            if(BlinkingNow && blink)
                return foreground;
            else
                return background;
        }
    } // GetBlinkingBackground (boolean)

    /**
     * Return whether this is a bold character.
     * @return True if character is bold.
     */
    public boolean IsBold(){
        return bold;
    } // IsBold ()

    /**
     * Return if this character is low-intensity.
     * @return True is character is low-intensity
     */
    public boolean IsLowIntensity(){
        return lowIntensity;
    } // IsLowIntensity ()

    /**
     * Return whether this character is to be underlined.
     * @return True if character is to be underlined
     */
    public boolean IsUnderline(){
        return underline;
    } // IsUnderline ()

    /**
     * Return whether this character is blinking.
     * @return True if character is blinking
     */
    public boolean IsBlink(){
        return blink;
    } // IsBlink ()

    /**
     * Return whether this character is reversed.
     * @return True if character is reversed
     */
    public boolean IsReverse(){
        return reverse;
    } // IsReverse ()

    /**
     * Return whether this character is (practically) invisible.
     * @return True if character is invisible
     */
    public boolean IsInvisible(){
        return invisible;
    } // IsInvisible ()
}
