package com.gartalin.client.input;

import com.gartalin.client.Main;
import com.gartalin.client.autoresponse.AutoResponseManager;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.input.KeyboardShortcut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Routes keyboard events from the console pane to the connection. KEY_PRESSED handles shortcuts
 * and mapped keys, and KEY_TYPED handles character input. The key handlers do not consult input
 * blockers, but Paste and EmulateKeyPress do.
 */
public class InputManager {
	/**
	 * The list is synchronized, but every check-then-act step and every iteration still locks on
	 * the list itself so the steps stay atomic.
	 */
	private static final List<InputBlockerObject> inputBlockers = Collections.synchronizedList(new ArrayList<InputBlockerObject>());
	
	private static final Map<KeyCode, char[]> FSHPALKeyCodes = new HashMap<KeyCode, char[]>();
	private static final List<KeyboardShortcut> customShortcuts = new ArrayList<KeyboardShortcut>();
	private static boolean initialized = false;
	
	//When set, sent data is also echoed to the screen
	private static final AtomicBoolean echoMode = new AtomicBoolean(false);
	
	//Set while the last key pressed ran a custom shortcut, so the character it types is not sent
	private static boolean shortcutPressed = false;
	
	/**
	 * Set only by Initialize, so it is false until Initialize has run.
	 */
	private static boolean isMACOSX = false;
	
	/**
	 * Runs once, and later calls return at once, so the handlers are registered a single time. The
	 * window controller must already exist. The handlers are attached to the console pane's
	 * parent.
	 */
	public static void Initialize(){
		if(initialized){
			return;
		}
		
		isMACOSX = SystemExecutor.isMacOSX();
		
		//Map FSHPAL key codes
		FSHPALKeyCodes.clear();
		FSHPALKeyCodes.put(KeyCode.UP, InputConstants.KEY_UP);
		FSHPALKeyCodes.put(KeyCode.DOWN, InputConstants.KEY_DOWN);
		FSHPALKeyCodes.put(KeyCode.RIGHT, InputConstants.KEY_RIGHT);
		FSHPALKeyCodes.put(KeyCode.LEFT, InputConstants.KEY_LEFT);
		FSHPALKeyCodes.put(KeyCode.HOME, InputConstants.KEY_HOME);
		FSHPALKeyCodes.put(KeyCode.INSERT, InputConstants.KEY_INSERT);
		FSHPALKeyCodes.put(KeyCode.END, InputConstants.KEY_END);
		FSHPALKeyCodes.put(KeyCode.PAGE_UP, InputConstants.KEY_PAGE_UP);
		FSHPALKeyCodes.put(KeyCode.PAGE_DOWN, InputConstants.KEY_PAGE_DOWN);
		
		FSHPALKeyCodes.put(KeyCode.F1, InputConstants.KEY_F1);
		FSHPALKeyCodes.put(KeyCode.F2, InputConstants.KEY_F2);
		FSHPALKeyCodes.put(KeyCode.F3, InputConstants.KEY_F3);
		FSHPALKeyCodes.put(KeyCode.F4, InputConstants.KEY_F4);
		FSHPALKeyCodes.put(KeyCode.F5, InputConstants.KEY_F5);
		FSHPALKeyCodes.put(KeyCode.F6, InputConstants.KEY_F6);
		FSHPALKeyCodes.put(KeyCode.F7, InputConstants.KEY_F7);
		FSHPALKeyCodes.put(KeyCode.F8, InputConstants.KEY_F8);
		FSHPALKeyCodes.put(KeyCode.F9, InputConstants.KEY_F9);
		FSHPALKeyCodes.put(KeyCode.F10, InputConstants.KEY_F10);
		FSHPALKeyCodes.put(KeyCode.F11, InputConstants.KEY_F11);
		FSHPALKeyCodes.put(KeyCode.F12, InputConstants.KEY_F12);
		
		FSHPALKeyCodes.put(KeyCode.F13, InputConstants.KEY_SF1);
		FSHPALKeyCodes.put(KeyCode.F14, InputConstants.KEY_SF2);
		FSHPALKeyCodes.put(KeyCode.F15, InputConstants.KEY_SF3);
		FSHPALKeyCodes.put(KeyCode.F16, InputConstants.KEY_SF4);
		FSHPALKeyCodes.put(KeyCode.F17, InputConstants.KEY_SF5);
		FSHPALKeyCodes.put(KeyCode.F18, InputConstants.KEY_SF6);
		FSHPALKeyCodes.put(KeyCode.F19, InputConstants.KEY_SF7);
		FSHPALKeyCodes.put(KeyCode.F20, InputConstants.KEY_SF8);
		FSHPALKeyCodes.put(KeyCode.F21, InputConstants.KEY_SF9);
		FSHPALKeyCodes.put(KeyCode.F22, InputConstants.KEY_SF10);
		FSHPALKeyCodes.put(KeyCode.F23, InputConstants.KEY_SF11);
		FSHPALKeyCodes.put(KeyCode.F24, InputConstants.KEY_SF12);
		
		//On Mac OS X, map the editing keys directly
		if(isMACOSX){
			FSHPALKeyCodes.put(KeyCode.ENTER, InputConstants.KEY_ENTER);
			FSHPALKeyCodes.put(KeyCode.DELETE, InputConstants.KEY_DELETE);
			FSHPALKeyCodes.put(KeyCode.BACK_SPACE, InputConstants.KEY_BACK_SPACE);
			FSHPALKeyCodes.put(KeyCode.ESCAPE, InputConstants.KEY_ESCAPE);
		}
		
		Main.getWindowController().Console_Pane.getParent().addEventHandler(KeyEvent.KEY_TYPED, TypedHandler);
		Main.getWindowController().Console_Pane.getParent().addEventHandler(KeyEvent.KEY_PRESSED, PressedHandler);
		
		//Clear input blockers
		inputBlockers.clear();
		initialized = true;
	}
	
	/**
	 * Clears only the blockers. Key maps and custom shortcuts stay as they are.
	 */
	public static void Reset(){
		synchronized(inputBlockers){
			inputBlockers.clear();
		}
	}
	
	public static void AddKeyboardShortcut(KeyboardShortcut Shortcut){
		if(customShortcuts.contains(Shortcut)){
			return;
		}
		
		customShortcuts.add(Shortcut);
	}
	
	public static void RemoveKeyboardShortcut(KeyboardShortcut Shortcut){
		customShortcuts.remove(Shortcut);
	}
	
	public static void AddInputBlocker(InputBlockerObject blocker){
		if(blocker == null){
			return;
		}
		
		synchronized(inputBlockers){
			if(inputBlockers.contains(blocker)){
				return;
			}
			
			inputBlockers.add(blocker);
		}
	}
	
	public static void RemoveInputBlocker(InputBlockerObject blocker){
		if(blocker == null){
			return;
		}
		
		synchronized(inputBlockers){
			inputBlockers.remove(blocker);
		}
	}
	
	private static final EventHandler<KeyEvent> TypedHandler = new EventHandler<KeyEvent>(){
		@Override
		public void handle(KeyEvent event) {
			//Don't bother with consumed events, or with the character of a key that ran a shortcut
			if(event.isConsumed() || shortcutPressed){
				return;
			}
			
			//Only process undefined keys, a PRESSED event may send data for defined keys
			if(event.getCode() != KeyCode.UNDEFINED){
				return;
			}
			
			//Don't process if this Key isn't associated to any characters
			if(event.getCharacter() == null){
				return;
			}
			if(event.getCharacter().isEmpty()){
				return;
			}
			
			if(isMACOSX){
				//Drop typed ENTER on Mac OS X
				if(event.getCharacter().charAt(0) == 0x0D){
					return;
				}
				
				// On macOS a typed 0x03 is sent only while Control is held.
				if((event.getCharacter().charAt(0) == 0x03) && !event.isControlDown()){
					return;
				}
			}
			
			//Send the value of this event
        	char[] charsTyped = event.getCharacter().toCharArray();
        	
        	//For FSHPAL make sure we drop any braces
        	if(DataProcessor.isInFSHPALMode()){
        		// Only the first character is checked. Square brackets typed in FSHPAL mode are
        		// never sent.
        		if((charsTyped[0] == 0x5B) || (charsTyped[0] == 0x5D)){
        			return;
        		}
        		
        		//If we're in FSHPAL and using Control-C, only send the character if allowed
        		if((charsTyped[0] == 0x03) && !ConfigManager.GetSharedConfig().ControlCQuits.GetValue()){
        			return;
        		}
        	}
        	
        	if(LoggingManager.IsLoggingLevel(LoggerObject.LOGLEVEL.VERBOSE)){
        		StringBuilder chars = new StringBuilder();
				for(char typed : charsTyped){
					chars.append(String.format(" .%d", (int)typed));
					if((typed > 32) & (typed < 127)){
						chars.append(String.format(" %c", typed));
					}
				}
				
				verboseLog("KeyTyped %s: %s", event.getCode().getName(), chars.toString());
			}

			
			//Send the character data, this will be unaffected by FSHPAL mapping
        	event.consume();
        	sendData(charsTyped);

            //Pause the auto-response listener
            AutoResponseManager.StopListening();
		}
	};
	
	private static final EventHandler<KeyEvent> PressedHandler = new EventHandler<KeyEvent>(){
		@Override
		public void handle(KeyEvent event) {
			shortcutPressed = false;
			
			//Don't bother with consumed events
			if(event.isConsumed()){
				return;
			}
			
			//Ignore all modifier keys
			if(event.getCode().isModifierKey()){
				return;
			}
			
			//Check custom shortcuts **before** sending modified keys to client
			for (KeyboardShortcut shortcut:customShortcuts){
				if(shortcut.isShortcut(event)){
					shortcut.doShortcut();
					shortcutPressed = true;
					event.consume();
					//These should never require characters to be sent to client
					return;
				}
			}
			
			//Any pressed keys need to be mapped to their terminal code and sent to modem
			char[] charsToSend = GetKeyMapCode(event);
			
			// Unmapped keys return without consuming the event, so other handlers still see it.
			if(charsToSend == null || charsToSend.length == 0){
				//Don't process if we don't have anything mapped
				return;
			}
			
			if(LoggingManager.IsLoggingLevel(LoggerObject.LOGLEVEL.VERBOSE)){
				StringBuilder chars = new StringBuilder();
				for(char typed : charsToSend){
					if((typed > 32) & (typed < 127)){
						chars.append(String.format(" %c", typed));
					} else {
						chars.append(String.format(".%d", (int)typed));
					}
				}
				
				verboseLog("KeyPressed %s: %s", event.getCode().getName(), chars.toString());
			}

			
			//Send the key code we have mapped, this will be unaffected by FSHPAL mapping
        	event.consume();
        	sendData(charsToSend);

            //Pause the auto-response listener
            AutoResponseManager.StopListening();				
		} 	
	};
	
	//Only be concerned with functional keys as printable keys will already be sent
	private static char[] GetKeyMapCode(KeyEvent event){
		KeyCode keyPressed = event.getCode();
		
		//Enforce 3270 shift-function keys
		if(event.isShiftDown()){
			// With Shift held, Tab sends the Up sequence and F1 to F12 send the F13 to F24
			// sequences. For example, Shift+F3 sends KEY_SF3. Any other shifted key falls through
			// to its unshifted mapping.
			switch(event.getCode()){
				case TAB:
					return FSHPALKeyCodes.get(KeyCode.UP);
				case F1:
					return FSHPALKeyCodes.get(KeyCode.F13);
				case F2:
					return FSHPALKeyCodes.get(KeyCode.F14);
				case F3:
					return FSHPALKeyCodes.get(KeyCode.F15);
				case F4:
					return FSHPALKeyCodes.get(KeyCode.F16);
				case F5:
					return FSHPALKeyCodes.get(KeyCode.F17);
				case F6:
					return FSHPALKeyCodes.get(KeyCode.F18);
				case F7:
					return FSHPALKeyCodes.get(KeyCode.F19);
				case F8:
					return FSHPALKeyCodes.get(KeyCode.F20);
				case F9:
					return FSHPALKeyCodes.get(KeyCode.F21);
				case F10:
					return FSHPALKeyCodes.get(KeyCode.F22);
				case F11:
					return FSHPALKeyCodes.get(KeyCode.F23);
				case F12:
					return FSHPALKeyCodes.get(KeyCode.F24);
				default:
					break;
			}
		}
		
		//Deal with base key codes
		return FSHPALKeyCodes.get(keyPressed);
	}
	
	/**
	 * Auto-response is stopped before the data goes out. In echo mode each character is echoed
	 * after sending.
	 */
	private static void sendData(char[] DataToSend){
    	//Any manual keyboard input should suspend auto-response
    	AutoResponseManager.StopListening();
		
		//Send the data
		ConnectionManager.SendData(DataToSend);
		
		//If we're echoing to screen as well, do so
		if(echoMode.get()){
			//Echo the data sent to the output
			for(char data : DataToSend){
				DataProcessor.EchoCharacter(data);
			}
		}
	}
	
	/**
	 * Looks only at the FSHPAL map and ignores Shift. Does nothing when input is blocked or the
	 * key is unmapped.
	 */
	public static void EmulateKeyPress(KeyCode Key){
		//Because most "manual" triggers deal with keyboard shortcuts, we should ignore disabled input here
		if(!isInputEnabled()){
			return;
		}
		
		//Check for the key code on reserved keycodes
		char[] keyData = FSHPALKeyCodes.get(Key);
		if(keyData == null || keyData.length == 0){
			return;
		}
		
		sendData(keyData);
	}
	
	/**
	 * Return true if there are no input blockers indicating user won't see output.
	 * @return
	 * 		True if input is enabled, false if there are input blockers attempting
	 * 		to prevent a user from seeing output.
	 */
	public static boolean isInputEnabled(){
		// Returns true only when no blocker is registered. In verbose mode it logs the names of
		// the blockers.
		synchronized(inputBlockers){
			if(!inputBlockers.isEmpty()){
				//Write out blockers, this will help find blockers if they exist
        		if(LoggingManager.IsLoggingLevel(LoggerObject.LOGLEVEL.VERBOSE)){
        			StringBuilder bld = new StringBuilder();
        			bld.append("User input being blocked by ").append(inputBlockers.size()).append(" input blockers.");
        			for(InputBlockerObject blocker : inputBlockers){
        				bld.append("\n  Input Blocker: ").append(blocker.name);
        			}
        			verboseLog(bld.toString());
        		}
			}
			
			return inputBlockers.isEmpty();
		}
	}
	
	/**
	 * Identity is the name plus an ID in 0 to 999. contains and remove depend on equals, so
	 * removal needs a blocker with the same name and ID. The ID is checked only against blockers
	 * registered at construction time.
	 */
	public static final class InputBlockerObject{
		private final String name;
		private final int blockerID;
		public InputBlockerObject(String Name){
			if(!StringUtils.isStringValid(Name)){
				throw new IllegalArgumentException("Input Blocker Name is Invalid");
			}
			
			name = Name;
			int randomID = -1;
			int attemptsLeft = 100;
			// If all 100 tries collide, the ID stays -1.
			while(randomID < 0 && attemptsLeft > 0){
				// Truncating Math.random() * 1000 gives 0 to 999.
				randomID = (int)(Math.random() * 1000d);
				
				synchronized(inputBlockers){
					for(InputBlockerObject blocker : inputBlockers){
						if(blocker.blockerID == randomID)
							if(blocker.name.equals(name)){
								randomID = -1;
								break;
							}
					}
					
					attemptsLeft-=1;
				}
			}
			
			blockerID = randomID;
		}
		
		@Override
		public boolean equals(Object testObj){
			if(testObj instanceof InputBlockerObject){
				InputBlockerObject test = (InputBlockerObject)testObj;
				
				if(!name.equals(test.name)){
					return false;
				}
				
				return blockerID == test.blockerID;
			}
			
			return false;
		}
	}
	
    private static void verboseLog(String message, Object... extra){
    	LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "InputManager: " + message.trim(), extra);
    }
    
    /**
     * The message is passed as an argument rather than as the format, so a '%' in a blocker name
     * is not read as a format specifier.
     */
    private static void verboseLog(String message){
    	LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "InputManager: %s", message);
    }
}
