package com.gartalin.client.objects;

import com.gartalin.client.Main;
import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.input.InputConstants;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.client.window.ImageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public final class ButtonActionObject implements EventHandler<ActionEvent>
{
    private enum                               SPECIAL_TABLE                                       { NONE, KEYBOARD, CLIENT, NEXT_IS_RAW                                         }
    
    public  final char                         command[];
    private final boolean                      isMenuButton;
    
    public ButtonActionObject( char Command[], boolean IsMenuButton )
    {
        command = Command;
        isMenuButton = IsMenuButton;
    }
    
    public int getLength()
    {
        if( command != null) return command.length;
        else return 0;
    }
    
    public String getStringCommand()
    {
        if( command != null ) return new String( command );
        else return "No Command";
    }
    
    @Override
    public void handle( ActionEvent event )
    {
        if( event != null ) event.consume();
        
        if( DataProcessor.isInFSHPALMode() == false ) return;
        
        if( command == null || command.length < 1) return;
        
        List<Character> commandToSend = new ArrayList<>();
        
        SPECIAL_TABLE specialTable = SPECIAL_TABLE.NONE;
        for( char cmdChar : command )
        {
            if( specialTable == SPECIAL_TABLE.NONE )
            {
                // prefix: next character is looked up in the keyboard table
                if( cmdChar == '\u0011' )
                {
                    specialTable = SPECIAL_TABLE.KEYBOARD;
                    continue;
                }
               
                // prefix: next character is a client-side action
                else if( cmdChar == '\u0012' )
                {
                    specialTable = SPECIAL_TABLE.CLIENT;
                    continue;
                }
               
                // prefix: next character is sent raw, shifted down by 32
                else if( cmdChar == '\u0013' )
                {
                    specialTable = SPECIAL_TABLE.NEXT_IS_RAW;
                    continue;
                }
                
                else if( cmdChar < ' ') continue;
            }
            
            char dataToSend[] = null;
            switch( specialTable )
            {
                case NONE:
                    dataToSend = new char[]{ cmdChar };
                    break;
                
                case KEYBOARD:
                    char[] temp = new char[]{ '\u0011', cmdChar };
                    char[] sequence = fromButtonCommand( temp );
                    if( Arrays.equals( temp, sequence ) == false ) dataToSend = sequence;
                    break;
                
                case CLIENT:
                    switch( cmdChar )
                    {
                        case ' ':
                            ImageManager.ShowImageWindow( 1 );
                            break;
                        
                        case '!':
                            ImageManager.ShowImageWindow( 2 );
                            break;
                        
                        case '\"':
                            ImageManager.ShowImageWindow( 3 );
                            break;
                        
                        case '#':
                            ImageManager.ShowImagePane();
                            Main.getWindowController().RefocusOnConsole();
                            break;
                        
                        case '$':
                            ImageManager.HideImagePane();
                            Main.getWindowController().RefocusOnConsole();
                            break;
                        
                        case '%':
                            if( Main.getWindowController().Image_Pane.isVisible() ) ImageManager.HideImagePane();
                            else ImageManager.ShowImagePane();
                            Main.getWindowController().RefocusOnConsole();
                            break;
                        
                        default: break;
                    }
                    break;
                
                case NEXT_IS_RAW:
                    if( cmdChar > '\u001f' )
                        dataToSend = new char[]{ (char)(cmdChar - 32) };
                    break;
                
                default: break;
            }
            
            if( dataToSend != null )
            {
                for( char chr : dataToSend ) commandToSend.add( chr );
            }
            
            specialTable = SPECIAL_TABLE.NONE;
        }
        
        if( commandToSend.isEmpty() ) return;
        else
        {
            char[] toSend = new char[ commandToSend.size() ];
            int idx = 0;
            for( char cmdToSend : commandToSend ) toSend[ idx++ ] = cmdToSend;

            int     numOfFields     = CanvasManager.NumberOfFields();
            int     curFieldLength          = 0;
            if( numOfFields > 0 && CanvasManager.GetCurrentField() != null ) curFieldLength = CanvasManager.GetCurrentField().Columns - 1;
    
            if( isMenuButton && numOfFields > 0)
            {
                ConnectionManager.SendData(InputConstants.KEY_PAGE_UP);
                ConnectionManager.SendData(InputConstants.KEY_HOME);
                ConnectionManager.SendData(new char[]{'\u0005'});
        
            }

            ConnectionManager.SendData(toSend);
    
            if( isMenuButton && numOfFields > 0 )
            {
                if( curFieldLength > 0 && containsSpecialCharacters( toSend ) == false && curFieldLength > toSend.length )
                    ConnectionManager.SendData( InputConstants.KEY_ENTER );
            }
        }
    }
    
    @Override public boolean equals( Object obj )
    {
        if( super.equals( obj ) ) return true;
        
        if( obj instanceof ButtonActionObject )
        {
            ButtonActionObject test = (ButtonActionObject) obj;
            
            if( test.isMenuButton != isMenuButton ) return false;
            
            if( Arrays.equals( test.command, command ) == false ) return false;
            
            return true;
        }
        
        return false;
    }
    
    private static boolean containsSpecialCharacters( char Command[] )
    {
        for( char cmd : Command )
        {
            if( cmd < ' ' || cmd > '~' ) return true;
        }
    
        return false;
    }
    
    /* Special Characters table */
    public static final char                    ENTER[]                                             = new char[]{ '\u0011', ' '  };
    public static final char                    TAB[]                                               = new char[]{ '\u0011', '!'  };
    public static final char                    ESC[]                                               = new char[]{ '\u0011', '\"' };
    public static final char                    UP[]                                                = new char[]{ '\u0011', '#'  };
    public static final char                    DOWN[]                                              = new char[]{ '\u0011', '$'  };
    public static final char                    LEFT[]                                              = new char[]{ '\u0011', '%'  };
    public static final char                    RIGHT[]                                             = new char[]{ '\u0011', '&'  };
    public static final char                    HOME[]                                              = new char[]{ '\u0011', '\'' };
    public static final char                    END[]                                               = new char[]{ '\u0011', '('  };
    public static final char                    PAGEUP[]                                            = new char[]{ '\u0011', ')'  };
    public static final char                    PAGEDOWN[]                                          = new char[]{ '\u0011', '*'  };
    public static final char                    F1[]                                                = new char[]{ '\u0011', '+'  };
    public static final char                    F2[]                                                = new char[]{ '\u0011', ','  };
    public static final char                    F3[]                                                = new char[]{ '\u0011', '-'  };
    public static final char                    F4[]                                                = new char[]{ '\u0011', '.'  };
    public static final char                    F5[]                                                = new char[]{ '\u0011', '/'  };
    public static final char                    F6[]                                                = new char[]{ '\u0011', '0'  };
    public static final char                    F7[]                                                = new char[]{ '\u0011', '1'  };
    public static final char                    F8[]                                                = new char[]{ '\u0011', '2'  };
    public static final char                    F9[]                                                = new char[]{ '\u0011', '3'  };
    public static final char                    F10[]                                               = new char[]{ '\u0011', '4'  };
    public static final char                    F11[]                                               = new char[]{ '\u0011', '5'  };
    public static final char                    F12[]                                               = new char[]{ '\u0011', '6'  };
    public static final char                    SF1[]                                               = new char[]{ '\u0011', '7'  };
    public static final char                    SF2[]                                               = new char[]{ '\u0011', '8'  };
    public static final char                    SF3[]                                               = new char[]{ '\u0011', '9'  };
    public static final char                    SF4[]                                               = new char[]{ '\u0011', ':'  };
    public static final char                    SF5[]                                               = new char[]{ '\u0011', ';'  };
    public static final char                    SF6[]                                               = new char[]{ '\u0011', '<'  };
    public static final char                    SF7[]                                               = new char[]{ '\u0011', '='  };
    public static final char                    SF8[]                                               = new char[]{ '\u0011', '>'  };
    public static final char                    SF9[]                                               = new char[]{ '\u0011', '?'  };
    public static final char                    SF10[]                                              = new char[]{ '\u0011', '@'  };
    public static final char                    SF11[]                                              = new char[]{ '\u0011', 'A'  };
    public static final char                    SF12[]                                              = new char[]{ '\u0011', 'B'  };
    private static final char                   BKSP[]                                              = new char[]{ '\u0011', 'C'  };
    
    
    private static char[] fromButtonCommand(char SpecialCharacters[])
    {
        if( Arrays.equals( SpecialCharacters, ENTER     ) ) return InputConstants.KEY_ENTER;
        if( Arrays.equals( SpecialCharacters, TAB       ) ) return InputConstants.KEY_TAB;
        if( Arrays.equals( SpecialCharacters, ESC       ) ) return InputConstants.KEY_ESCAPE;
        if( Arrays.equals( SpecialCharacters, UP        ) ) return InputConstants.KEY_UP;
        if( Arrays.equals( SpecialCharacters, DOWN      ) ) return InputConstants.KEY_DOWN;
        if( Arrays.equals( SpecialCharacters, LEFT      ) ) return InputConstants.KEY_LEFT;
        if( Arrays.equals( SpecialCharacters, RIGHT     ) ) return InputConstants.KEY_RIGHT;
        if( Arrays.equals( SpecialCharacters, HOME      ) ) return InputConstants.KEY_HOME;
        if( Arrays.equals( SpecialCharacters, END       ) ) return InputConstants.KEY_END;
        if( Arrays.equals( SpecialCharacters, PAGEUP    ) ) return InputConstants.KEY_PAGE_UP;
        if( Arrays.equals( SpecialCharacters, PAGEDOWN  ) ) return InputConstants.KEY_PAGE_DOWN;
        if( Arrays.equals( SpecialCharacters, F1        ) ) return InputConstants.KEY_F1;
        if( Arrays.equals( SpecialCharacters, F2        ) ) return InputConstants.KEY_F2;
        if( Arrays.equals( SpecialCharacters, F3        ) ) return InputConstants.KEY_F3;
        if( Arrays.equals( SpecialCharacters, F4        ) ) return InputConstants.KEY_F4;
        if( Arrays.equals( SpecialCharacters, F5        ) ) return InputConstants.KEY_F5;
        if( Arrays.equals( SpecialCharacters, F6        ) ) return InputConstants.KEY_F6;
        if( Arrays.equals( SpecialCharacters, F7        ) ) return InputConstants.KEY_F7;
        if( Arrays.equals( SpecialCharacters, F8        ) ) return InputConstants.KEY_F8;
        if( Arrays.equals( SpecialCharacters, F9        ) ) return InputConstants.KEY_F9;
        if( Arrays.equals( SpecialCharacters, F10       ) ) return InputConstants.KEY_F10;
        if( Arrays.equals( SpecialCharacters, F11       ) ) return InputConstants.KEY_F11;
        if( Arrays.equals( SpecialCharacters, F12       ) ) return InputConstants.KEY_F12;
        if( Arrays.equals( SpecialCharacters, SF1       ) ) return InputConstants.KEY_SF1;
        if( Arrays.equals( SpecialCharacters, SF2       ) ) return InputConstants.KEY_SF2;
        if( Arrays.equals( SpecialCharacters, SF3       ) ) return InputConstants.KEY_SF3;
        if( Arrays.equals( SpecialCharacters, SF4       ) ) return InputConstants.KEY_SF4;
        if( Arrays.equals( SpecialCharacters, SF5       ) ) return InputConstants.KEY_SF5;
        if( Arrays.equals( SpecialCharacters, SF6       ) ) return InputConstants.KEY_SF6;
        if( Arrays.equals( SpecialCharacters, SF7       ) ) return InputConstants.KEY_SF7;
        if( Arrays.equals( SpecialCharacters, SF8       ) ) return InputConstants.KEY_SF8;
        if( Arrays.equals( SpecialCharacters, SF9       ) ) return InputConstants.KEY_SF9;
        if( Arrays.equals( SpecialCharacters, SF10      ) ) return InputConstants.KEY_SF10;
        if( Arrays.equals( SpecialCharacters, SF11      ) ) return InputConstants.KEY_SF11;
        if( Arrays.equals( SpecialCharacters, SF12      ) ) return InputConstants.KEY_SF12;
        if( Arrays.equals( SpecialCharacters, BKSP      ) ) return InputConstants.KEY_BACK_SPACE;
        return SpecialCharacters;
    }
}
