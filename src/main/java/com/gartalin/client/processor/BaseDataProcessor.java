/*
 * Base for processors that each claim the escape sequences starting with their own lead character
 * and log what they did. ProcessData filters on that character, stores the sequence and runs the
 * subclass's processData. On success it writes a debug entry from lastCommandRan, which the
 * subclass sets while handling. The notice and debug helpers prefix each message with the
 * processor's name, and the debug helpers add the length and a readable dump of the stored
 * sequence.
 */
package com.gartalin.client.processor;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

abstract class BaseDataProcessor {
    /**
     * A sequence must start with this lead character for ProcessData to pass it on.
     */
    public final char CSI;
    private final String ProcessorName;
    
    private char[] data;
    /**
     * Description of the handled command. ProcessData resets it to "Unknown" before each call, so
     * a subclass that matches without setting it logs that word.
     */
    String lastCommandRan;
    
    BaseDataProcessor(String Name, char CSI) {
        this.ProcessorName = Name;
        this.CSI = CSI;
        
        this.lastCommandRan = "";
    }
    
    final boolean ProcessData(char[] Data) {
        if(Data.length == 0) return false;              // No data--prolly will never hit
        if(Data[0] != this.CSI) return false;           // Does not start with correct CSI, which means it is NOT
                                                        // for this processor
        
        this.lastCommandRan = "Unknown";                // Set to generic default until a processor sets to specific
        this.data = Data;                               // Kept before processing so the debug dump always
                                                        // shows the sequence being handled
        
        boolean processed = this.processData(Data);     // Continue processing using the protected function specified by processor
        if(processed) {
            // Generate debugging output for passed command
            this.debugOutput("Processed %s", this.lastCommandRan);
        }
        
        return processed;                               // Return result
    }
    
    protected abstract boolean processData(char[] Data);        // Processes the data delivered by client 
    
    /**
     * Renders the sequence for the debug dump, joined by spaces. Printable chars '!'..'~' appear
     * as themselves and all others, space included, as decimal codes, so ESC [ 2 J becomes "27 [ 2
     * J". Returns null when the level is not enabled or the array is empty.
     */
    private String formatData(LoggerObject.LOGLEVEL LogLevel, char[] Data) {
        if(com.gartalin.client.logging.LoggingManager.IsLoggingLevel(LogLevel) == false) return null;
        if(Data.length < 1) return null;
        
        StringBuilder data = new StringBuilder();
        for(char oneChar : Data) {
            if(data.length() > 0) data.append(" ");
            
            if(oneChar >= '!' && oneChar <= '~') data.append(oneChar);
            else data.append(Integer.valueOf(oneChar));
        }
            
        return data.toString();
    }
    
    protected final void noticeOutput(String message) {
        com.gartalin.client.logging.LoggingManager.Log(LoggerObject.LOGLEVEL.NOTICE, this.ProcessorName + ": " + message);
    }
    protected final void noticeOutput(String message, Object... messageObjects) {
        com.gartalin.client.logging.LoggingManager.Log(LoggerObject.LOGLEVEL.NOTICE, this.ProcessorName + ": " + message, messageObjects);
    }
    
    protected final void debugOutput(String message) {
        String dataStr = this.formatData(LoggerObject.LOGLEVEL.DEBUG, this.data);
        
        com.gartalin.client.logging.LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, this.ProcessorName + ": " + message);
        // The Length and Sequence lines are gated on the formatted text, which is null when DEBUG
        // is off or the data is empty.
        if(StringUtils.isStringValid(dataStr)) {
            com.gartalin.client.logging.LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "      Length: " + this.data.length);
            com.gartalin.client.logging.LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "    Sequence: " + dataStr);
        }
    }
    protected final void debugOutput(String message, Object... messageObjects) {
        String dataStr = this.formatData(LoggerObject.LOGLEVEL.DEBUG, this.data);
        
        com.gartalin.client.logging.LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, this.ProcessorName + ": " + message, messageObjects);
        if(StringUtils.isStringValid(dataStr)) {
            com.gartalin.client.logging.LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "      Length: " + this.data.length);
            com.gartalin.client.logging.LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "    Sequence: " + dataStr);
        }
    }
}
