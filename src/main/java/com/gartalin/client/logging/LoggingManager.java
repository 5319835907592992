/*
 * Wraps one static LoggerObject: each accepted message is echoed to the console and also handed to
 * the logger with a session header in front. CreateLogger must run first, because most methods
 * dereference the logger field without a null check. Initialize then runs only once: it sets the
 * level, ties the developer output-mode choice box to the level in both directions, sets the
 * file-size cap and starts the writing thread. The Log overloads filter by InMode and then funnel
 * into actuallyLog, and the Display overloads log before opening a window.
 */
package com.gartalin.client.logging;

import com.gartalin.client.Main;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.exceptions.ExceptionOccurredWindow;
import com.gartalin.client.popups.BasicTextWindow;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.popup.StageCallback;

import java.nio.CharBuffer;
import java.util.Locale;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.ChoiceBox;

public class LoggingManager
{
    private static                           LoggerObject                logger;
    /**
     * Floor for SetLoggingLevel: a parsed level whose toInt is lower than WARNING's is replaced by
     * WARNING before it is applied or stored.
     */
    public  static final              LoggerObject.LOGLEVEL              MIN_LEVEL_ALLOWED             = LoggerObject.LOGLEVEL.WARNING;
    
    private static                           boolean                     initialized                   = false;
    
    /**
     * Builds the logger only when none exists, so repeated calls keep the first instance.
     */
    public  static void                      CreateLogger()                                { if(logger == null) logger = new LoggerObject( "fsiclient.log" );                  }
    
    public  static void                      Initialize()
    {
        // The flag turns a second call into a no-op, so listeners are not attached twice and the
        // writing thread is not started again.
        if( initialized == true ) return;
        initialized = true;
        
        // Runs before either listener is attached, so this first level change is not routed to the
        // choice box.
        SetLoggingLevel(MIN_LEVEL_ALLOWED.toString());
        
        // Keeps the box in step when the logger's level changes, and the old/new equality check in
        // the box listener stops that update from feeding back into SetLoggingLevel.
        logger.AddListener( ( ChangedTo ) ->
        {
            Main.getWindowController().Developer_OutputMode.setValue( LoggerObject.toString( ChangedTo ) );
        } );
        
        ChoiceBox<String> outputModeBox = Main.getWindowController().Developer_OutputMode;
        // The box is refilled with every LOGLEVEL value in declaration order, so it always matches
        // the enum.
        outputModeBox.getItems().clear();
        for( LoggerObject.LOGLEVEL level : LoggerObject.LOGLEVEL.values() ) outputModeBox.getItems().add(LoggerObject.toString(level));
        // The value is selected before the value listener is added, so the initial selection does
        // not call SetLoggingLevel.
        outputModeBox.setValue( logger.GetCurrentLevelString() );
        outputModeBox.valueProperty().addListener( ( observable, oldValue, newValue ) ->
        {
            if ( !oldValue.equals( newValue ) ) SetLoggingLevel( newValue );
        } );
        
        // Both file settings are applied before the writing thread starts.
        logger.SetMaxFileSize(9500000);
        logger.StartWritingThread();
    }
    
    public static void StopLogging()
    {
        // The null check lets shutdown run even when CreateLogger never did.
        if( logger != null ) logger.StopWritingThread();
    }
    
    public  static LoggerObject              GetLowLevelLoggerObject()                     { return logger;                                                                    }
    
    public  static void                      SetLoggingLevel( String Level )
    {
        try
        {
            String origLevel = logger.GetCurrentLevelString();
            // Upper-casing with the root locale maps "warning" to WARNING; an unknown name throws
            // IllegalArgumentException and a null Level throws NullPointerException, and both are
            // caught below.
            LoggerObject.LOGLEVEL llevel = LoggerObject.LOGLEVEL.valueOf( Level.toUpperCase(Locale.ROOT) );
            if ( LoggerObject.toInt( llevel ) < LoggerObject.toInt( MIN_LEVEL_ALLOWED ) ) llevel = MIN_LEVEL_ALLOWED;
            logger.SetMaximumLevel( llevel );
            // Stored lower-cased, e.g. "warning". SetLoggingLevel upper-cases before parsing,
            // so either case reads back.
            ConfigManager.GetSharedConfig().LogLevel.SetValue( llevel.name().toLowerCase() );
            // The "is now" value is read back from the logger, so it shows the clamped level
            // rather than the requested one.
            System.out.printf( "Logging Level was %s, is now %s, asked for %s\n", origLevel, GetLoggingLevel(), Level );
        }
        catch( IllegalArgumentException | NullPointerException exception )
        {
            // Builds a list such as " EMERGENCY WARNING ..." of every enum name for the error
            // message.
            StringBuilder bld = new StringBuilder();
            for( LoggerObject.LOGLEVEL value : LoggerObject.LOGLEVEL.values() )
            {
                bld.append( " " );
                bld.append( value );
            }
            Log( LoggerObject.LOGLEVEL.EMERGENCY, "Invalid outputLevel\nValid Levels:" + bld.toString() );
        }
    }
    
    public  static String                    GetLoggingLevel()
    {
        return logger.GetCurrentLevelString();
    }
    
    public  static boolean                   IsLoggingLevel( LoggerObject.LOGLEVEL Level )
    {
        return logger.InMode(Level);
    }
    
    public  static void                      Log( LoggerObject.LOGLEVEL Level, Throwable Problem )
    {
        // The level filter runs first, so disabled levels skip building the trace text.
        if( logger.InMode(Level) == false ) return;
        
        if( Problem == null ) return;
        
        StringBuilder bld = new StringBuilder();
        bld.append("Exception Occured\n");
        bld.append("Exception: ");
        bld.append(Problem.toString());
        bld.append("Exception Stack Trace:\n");
        for(StackTraceElement stackTrace : Problem.getStackTrace())
        {
            bld.append("  ");
            bld.append(stackTrace.toString());
            bld.append("\n");
        }
        
        // Only the direct cause's frames are added; deeper causes are not followed.
        if(Problem.getCause() != null)
        {
            bld.append("Cause Stack Trace:\n");
            for(StackTraceElement stackTrace : Problem.getCause().getStackTrace())
            {
                bld.append("  ");
                bld.append(stackTrace.toString());
                bld.append("\n");
            }
        }
        // The dump goes to stderr, while the String overloads print to stdout.
        System.err.println(bld.toString());
        actuallyLog(bld.toString(), Level);
        
    }
    
    public  static void                      Log( LoggerObject.LOGLEVEL Level, String Message, Object... Params )
    {
        if( logger.InMode(Level) == false ) return;
        
        if( StringUtils.isStringValid(Message) == false ) return;
        
        // Message is a format string, so a literal percent sign must be written as %%, and
        // specifiers that do not match Params throw from String.format.
        String msg = String.format(Message, Params);
        // The prefix is the first four letters of the level name, e.g. WARNING gives "WARN", so
        // every level name must be at least four characters long.
        System.out.println(Level.name().substring(0, 4) + ": " + msg);
        actuallyLog(msg, Level);
    }
    
    public  static void                      Log( LoggerObject.LOGLEVEL Level, String Message )
    {
        if( logger.InMode( Level ) == false ) return;
        
        if( StringUtils.isStringValid( Message ) == false ) return;
        
        System.out.println( Level.name().substring( 0, 4 ) + ": " + Message );
        actuallyLog(Message, Level);
    }
    
    public  static void                      Log( LoggerObject.LOGLEVEL Level, CharBuffer Data )
    {
        if( logger.InMode(Level) == false ) return;
        
        // position() is taken as the length of the written data, so an empty or unwritten buffer
        // is skipped.
        if( Data == null || Data.position() == 0) return;
    
        System.out.printf(Level.name().substring(0, 4) + ": Outputting CharBuffer (%d in length)", Data.position());
        int len = Data.position();
        for(int idx = 0; idx < len; idx++)
        {
            // Ten characters per row; the label is padded by row number, e.g. row 5 gets three
            // extra spaces, row 50 two, row 500 one.
            if((idx % 10) == 0)
            {
                System.out.println();
                System.out.printf("#%d: ", idx / 10);
                
                if((idx / 10) < 10) System.out.print(" ");
                if((idx / 10) < 100) System.out.print(" ");
                if((idx / 10) < 1000) System.out.print(" ");
            }
            // The absolute get leaves the position unchanged; 'A' (0x41) prints as two spaces then
            // "41".
            String hex = Integer.toHexString(Data.get(idx));
            System.out.print(" ");
            if(hex.length() < 2) System.out.print(" ");
            if(hex.length() < 3) System.out.print(" ");
            System.out.print(hex);
        }
        System.out.println();
        // Logs the same 0..position range, from a flipped duplicate so the position stays.
        actuallyLog(Data.duplicate().flip().toString(), Level);
    }
    
    public  static void                      Display( LoggerObject.LOGLEVEL Level, String Title, String Message, StageCallback Callback )
    {
        // The level only gates the window; nothing is written to the log here.
        if( logger.InMode(Level) == false ) return;
        
        BasicTextWindow popup = new BasicTextWindow( Callback );
        popup.SetTitle( Title );
        popup.SetMessage( Message );
        popup.Show();
    }

    public  static void                      Display( LoggerObject.LOGLEVEL Level, Throwable problem, StageCallback Callback )
    {
        // Title and message are null, so the full overload logs "null: null" before the trace.
        Display(Level, problem, Callback, null, null);
    }
    
    public  static void                      Display( LoggerObject.LOGLEVEL Level, Throwable problem, StageCallback Callback, String title, String message)
    {
        if( logger.InMode(Level) == false ) return;
    
        Log(Level, title + ": " + message);
        if(problem != null) Log(Level, problem);
        
        // Without a stage or app, only the log entries are made and no window opens.
        if( Main.Stage == null || Main.App == null )
        {
            return;
        }
        else
        {
            ExceptionOccurredWindow eow = new ExceptionOccurredWindow( Callback, title, message, problem );
            eow.Show();
        }
    }
    
    private static void actuallyLog(String Message, LoggerObject.LOGLEVEL Level)
    {
        if(StringUtils.isStringValid(Message))
        {
            String header = "New Session";
            // The header is "New Session" unless the session config has a file name; then it
            // becomes that name, plus " - " and ConnTTY when that is set, e.g. "site.cfg - tty1:
            // message".
            if(ConfigManager.GetSessionConfig() != null && StringUtils.isStringValid(ConfigManager.GetSessionConfig().FileName))
            {
                header = ConfigManager.GetSessionConfig().FileName;
                if(StringUtils.isStringValid(ConfigManager.GetSessionConfig().ConnTTY.GetValue())) header += " - " + ConfigManager.GetSessionConfig().ConnTTY.GetValue();
            }
            
            logger.LogMessage(header + ": " + Message, Level);
        }
    }
}
