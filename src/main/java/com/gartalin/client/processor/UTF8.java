/*
 * Decodes a three-char sequence, collected by DataProcessor after a char 226 initiator, as UTF-8
 * and writes the text to the screen buffer; other lengths, or FSHPAL mode, are declined so other
 * processors may try.
 */
package com.gartalin.client.processor;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.library.java.log.LoggerObject;

/**
 * Handles 3 byte UTF-8 sequences.
 */
public class UTF8 extends BaseDataProcessor
{

    /**
     * Only read here, so decoded text ignores DataProcessor.Format attributes.
     */
    private CharacterObject savedFormat = new CharacterObject();
    
    UTF8()
    {
        super("UTF-8", (char)226);
    }

    @Override
    protected boolean processData(char[] Data)
    {
        // We can't handle the data if it isn't 3 bytes.
        if (Data.length != 3)
            return false;
        // FSHPAL mode doesn't support it.
        if (DataProcessor.isInFSHPALMode())
            return false;
        // Each cast keeps the low 8 bits: 226 becomes byte -30.
        byte[] utf8Bytes = new byte[3];
        utf8Bytes[0] = (byte)Data[0];
        utf8Bytes[1] = (byte)Data[1];
        utf8Bytes[2] = (byte)Data[2];
        try
        {
            ScreenBufferManager.WriteText(new String(utf8Bytes, "UTF8"), savedFormat);
        }
        catch (Exception e)
        {
            LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Unable to translate UTF-8 String");
        }
        // True even after a decode failure, so DataProcessor discards the sequence and stops
        // collecting.
        return true;
    }

}
