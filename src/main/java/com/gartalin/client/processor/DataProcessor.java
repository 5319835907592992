package com.gartalin.client.processor;

import com.gartalin.client.Main;
import com.gartalin.client.autoresponse.AutoResponseManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.objects.SavedDataObject;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.client.processor.destinations.BaseDestinationType;
import com.gartalin.client.processor.destinations.PrintJobDestination;
import com.gartalin.client.window.StatusManager;
import com.gartalin.library.java.log.LoggerObject;

import java.awt.Toolkit;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

/**
 * All state here is static, so there is one parser for the whole process. Each received char goes
 * to the open destination if there is one. Otherwise it goes into an escape sequence being
 * collected, and otherwise to the screen.
 */
public class DataProcessor
{
    /**
     * Saves a sequence of bytes while an escape sequence is being collected.
     */
    private static final SavedDataObject savedData = new SavedDataObject();
    /**
     * If this is <b>NOT NULL</b>, then every received character will be sent to this destination. When this destination has finished,
     * it will remove it's reference by calling the {@link #DestinationFinished(BaseDestinationType)} method, which sets this field to
     * <b>NULL</b>
     */
    private static BaseDestinationType destination;
    /**
     * This object controls the format of the text written from the {@link DataProcessor} to the stream.
     */
    static CharacterObject Format;
    /**
     * If a sequence initiator is read from the stream, then this will tell the system to collect more than 1 byte of data to pass it
     * to the correct handle.
     */
    private static boolean WaitingForCommand;
    /**
     * An array of processors that this client can use to handle 2 or more bytes of input data.
     */
    private static BaseDataProcessor[] processors = new BaseDataProcessor[3];
    /**
     * Index of the processor that handles FSHPAL data.
     */
    private static final int FSHPALProcIdx = 2;
    
    /**
     * This is a prime initializer/constructor type of method. It should only be called once, from one of the very early entry points.
     * This should be called before any other processing can take place.
     */
    public static void Initialize()
    {
        // On the first call there is no destination yet, so this returns at once without flushing
        // the screen.
        ResetDestination();
        WaitingForCommand = false;
        Format = new CharacterObject();
        // We need to watch for the main window to exit in order to stop the destination executor.
        Main.Stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, new EventHandler<WindowEvent>()
            {
                @Override
                public void handle(WindowEvent event)
                {
                    // shutdownNow interrupts running destination tasks and drops queued ones, so a
                    // close request ends any transfer in progress.
                    BaseDestinationType.DestinationExecutor.shutdownNow();
                }
            });
        // Order matters: runCommandIfPossible stops at the first processor that accepts the
        // buffer. FSHPALProcIdx must stay the index of the FSHPAL entry. Until these are set, the
        // loops over processors would meet null entries.
        processors[0] = new ANSI();
        processors[1] = new UTF8();
        processors[FSHPALProcIdx] = new FSHPAL();
    }
    
    /**
     * Reset this DataProcessor to it's default state.
     */
    public static void Reset()
    {
        // Clearing the destination through Reset never flushes the screen, because OpenDestination
        // skips the flush when the new destination is null.
        Format = new CharacterObject();
        WaitingForCommand = false;
        ResetDestination();
        // Drops any half-collected sequence so the next byte is not treated as its continuation.
        savedData.Clear();
    }
    
    public static boolean isInFSHPALMode()
    {
        // Guarded because this can be asked before Initialize has filled the array.
        if (processors[FSHPALProcIdx] != null)
            return ((FSHPAL)(processors[FSHPALProcIdx])).FSHPALMode();
        return false;
    }
    
    /**
     * Check whether or not the specified destination matches the currently used destination.
     * @param CheckThis the destination to compare against the current one
     * @return true if it is the current destination
     */
    public static boolean isCurrentDestinationThis(BaseDestinationType CheckThis)
    {
        // With no destination, only a null argument counts as a match.
        if (destination == null)
            return CheckThis == null;
        return destination.equals(CheckThis);
    }
    
    /**
     * Deal with single data read from the stream
     * 
     * @param Data
     */
    public static void EchoCharacter(char Data)
    {
        // Unlike toConsole, this skips the auto-response check and all escape handling and only
        // shows the character. Codes 0 to 31 and 127 are shown as '?'.
        String chr = String.valueOf(Data);
        // If the value is non printing, or 0, add a ? instead.
        if (isNonPrintingCharacter(Data) || Data == 0)
            chr = "?";
        ScreenBufferManager.WriteText(chr.charAt(0), Format);
    }
    
    /**
     * Process a single byte from the stream, taking into account what to do with previous items on the stream.
     * 
     * @param Data
     *            the byte that we just got.
     */
    public static void ProcessData(char Data)
    {
        // The level is checked first so the message is only built when verbose logging is on. Only
        // '!' to '~' (33 to 126) are appended as text, so space and control codes appear as
        // numbers only.
        if (LoggingManager.IsLoggingLevel(LoggerObject.LOGLEVEL.VERBOSE))
        {
            StringBuilder msg = new StringBuilder();
            msg.append("Processing Data " + Integer.valueOf(Data));
            if (Data >= '!' && Data <= '~')
                msg.append("/" + Data);
            if (destination != null)
                msg.append(" to " + destination.Name());
            verboseOutput(msg.toString());
        }
        // If we are doing some other processing thing, we have to pass the data along.
        if (destination != null)
            destination.AddData(Data);
        else
            attemptACommand(Data);
    }

    /**
     * Given a character, decide if it's something that we should process with an escape or not.
     * 
     * @param Data The next data to process as input.
     */
    private static void attemptACommand(char Data)
    {
        // Process a sequence initiator if we don't have one already. Just legwork here.
        if (!WaitingForCommand && isSequenceInitiator(Data))
        {
            // The buffer always starts with the initiator, which is what processors compare
            // against their CSI at index 0.
            verboseOutput("Is Sequence Initiator");
            savedData.Clear();
            savedData.Save(Data);
            WaitingForCommand = true;
        }
        // If waiting for more data, then this is more processing data that we already asked for.
        else if (WaitingForCommand)
        {
            // Store the data that we had earlier.
            savedData.Save(Data);
            // Now, decide if this is a valid data set or not.
            boolean didACommand = runCommandIfPossible();
            // With no match and room left, collection goes on: the next byte is appended and every
            // processor is tried again. An initiator arriving now is appended too, not treated as
            // a new start.
            if (didACommand)
            {
                debugOutput("Executed a command");
                // If we did something, clear away everything.
                savedData.Clear();
            }
            else if (savedData.Get().length >= savedData.GetMaxLength())
            {
                // Unless we have saved data that's a maxed out. It may not be anything right.
                // We'll do our best with what we got.
                StringBuilder bld = new StringBuilder();
                // The buffer is full and nothing matched, so log the raw codes, then replay each
                // saved byte as ordinary input. A saved ESC (27) goes to processSingleCharacter,
                // which ignores it, while the printable bytes after it are printed as text.
                for (char character : savedData.Get())
                    bld.append(" " + Integer.valueOf(character));
                LoggingManager.Log(LoggerObject.LOGLEVEL.EMERGENCY, "Didn't receive a command when we were expecting to; data: %s", bld.toString());
                for (char character : savedData.Get())
                {
                    if (isNonPrintingCharacter(character))
                        processSingleCharacter(character);
                    else
                        toConsole(character);
                }
                // Counts as handled so collection stops, even though no processor accepted the
                // bytes.
                didACommand = true;
            }
            // And, make sure that we're done collecting.
            if (didACommand)
                WaitingForCommand = false;
        }
        else
        {
            // If the data that we just got is some weird data, then don't print the raw value.
            if (isNonPrintingCharacter(Data))
                processSingleCharacter(Data);
            else
                toConsole(Data);
        }
    }

    /**
     * Given the data located in the {@link #savedData} field, can we process the data yet or not?
     * 
     * @return true if it managed to do something with the sequence, and false if it didn't or needs more information.
     */
    private static boolean runCommandIfPossible()
    {
        char[] data = savedData.Get();
        // Also covers Get returning null.
        if (data == null || data.length == 0)
        {
            verboseOutput("No Previous Data");
            return false;
        }

        boolean worked = false;
        verboseOutput("Trying to execute command");
        // Every processor sees the whole buffer, including sequences started by another
        // processor's initiator. Each one must therefore return false for data it does not own.
        for (BaseDataProcessor processor : processors)
        {
            worked = processor.ProcessData(data);
            if (worked)
                break;
        }
        verboseOutput("Done trying to execute command");
        return worked;
    }

    /**
     * Do any special processing for non-printing characters, instead of just sending them to the output display.
     * @param character
     */
    private static void processSingleCharacter(char character)
    {
        // VT (11) and FF (12) act as a line feed. SUB (26) becomes CAN (24), which, like the other
        // control codes, matches no branch below and produces no output.
        if (character == 11 || character == 12)
            character = 10;
        else if (character == 26)
            character = 24;
        // Do something special and not send the data to the output.
        if (character == 10)
        {
            verboseOutput("New Line Received");
            // A line feed also does a carriage return first, so LF alone starts the next line at
            // its beginning.
            ScreenBufferManager.CarriageReturn();
            ScreenBufferManager.LineFeed();
        }
        else if (character == 13)
        {
            verboseOutput("Carriage Return Received");
            // The buffer's LineFeed is the one that returns to column 1.
            ScreenBufferManager.LineFeed();
        }
        else if (character == 9)
        {
            verboseOutput("Horizontal Tab Received");
            // Moves a fixed 4 columns right rather than to a tab stop.
            ScreenBufferManager.MoveCursorBy((short) 0, (short) 4);
        }
        else if (character == 8)
        {
            verboseOutput("Backspace Received");
            ScreenBufferManager.Backspace();
        }
        else if (character == 7)
        {
            verboseOutput("Bell Received");
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * This should be called when all processing is done, and we just need to get the data out to the output.
     * 
     * @param Data
     */
    private static void toConsole(char Data)
    {
        // Auto-responses only see bytes that reach the screen through here, raw and before any '?'
        // substitution. Control codes and destination data never reach it.
        AutoResponseManager.CheckData(Data);
        String chr = String.valueOf(Data);
        // If the value is non printing, or 0, add a ? instead.
        if (isNonPrintingCharacter(Data) || Data == 0)
            chr = "?";
        ScreenBufferManager.WriteText(chr.charAt(0), Format);
    }

    /**
     * Open up a destination that will receive ALL incoming data.
     * 
     * @param NewDestination
     */
    public static void OpenDestination(BaseDestinationType NewDestination)
    {
        // Did we have a previous destination that still is running?
        if (destination != null && !destination.HasFinished() && !(destination instanceof PrintJobDestination))
            destination.ForceCancel();
        // The screen is flushed before switching unless this clears the destination or the
        // outgoing one is a print job. Print jobs are also never force-cancelled above, so they
        // keep running after being replaced.
        boolean flushScreen = true;
        if (destination != null && NewDestination == null)
            flushScreen = false;
        if (destination instanceof com.gartalin.client.processor.destinations.PrintJobDestination)
            flushScreen = false;
        if (flushScreen)
            ScreenBufferManager.ForceFlush();
        // Once replaced, the old destination's later DestinationFinished call is ignored.
        destination = NewDestination;
    }

    /**
     * Clear out the destination so that all data gets to the DataProcessor again.
     */
    static void ResetDestination()
    {
        // Returning here matters: OpenDestination(null) with no current destination would still
        // flush the screen.
        if (destination == null)
            return;
        OpenDestination(null);
    }

    /**
     * Used by the destination system to update the progress in the main window.
     * 
     * @param message
     */
    static void UpdateProgress(String message)
    {
        StatusManager.SetMessage(message, true);
        StatusManager.Show();
    }
    
    /**
     * The destination that this file is sending content to has finished its work, and will not receive any more content from the
     * server.
     * 
     * @param DestinationThatFinished
     *            the destination that finished.
     */
    public static void DestinationFinished(BaseDestinationType DestinationThatFinished)
    {
        // Don't do anything unless that destination is the one that was reported as active.
        if (DestinationThatFinished != destination)
            return;
        // Reached only for the exact instance held, compared by identity rather than equals as in
        // isCurrentDestinationThis. A replaced destination that finishes late leaves the new one
        // in place.
        destination = null;
    }
    
    /*******
     * Helper methods to help figure out what to what.
     *******/
    
    /**
     * Check whether the passed in character is a non printing character.
     * 
     * @param SearchFor the character to search for
     * @return true if the character is a non-printing character, and false if not.
     */
    private static boolean isNonPrintingCharacter(Character SearchFor)
    {
        // Codes 0 to 31 and DEL (127) are non-printing. Anything from 128 up, such as 226, counts
        // as printable.
        if (SearchFor.charValue() >= 0 && SearchFor.charValue() <= 31)
            return true;
        if (SearchFor.charValue() == 127)
            return true;
        return false;
    }

    /**
     * Is the passed in byte an ESC sequence entry point?
     * 
     * @param RawByte
     *            the raw byte value to check.
     * @return true if the byte is a CSI entry point, and false if not.
     */
    private static boolean isSequenceInitiator(char RawByte)
    {
        // Any listed processor's CSI starts collection, so adding a processor also adds its
        // initiator.
        for (BaseDataProcessor processor : processors)
        {
            if (RawByte == processor.CSI)
                return true;
        }
        return false;
    }

    /***
     * Logs a message at debug level.
     * 
     * @param message
     */
    private static void debugOutput(String message)
    {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "DataProcessor: " + message.trim());
    }

    /***
     * Logs a message at verbose level.
     * 
     * @param message
     */
    private static void verboseOutput(String message)
    {
        LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "DataProcessor: " + message.trim());
    }

}
