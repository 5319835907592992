package com.gartalin.library.javafx.input;

import com.gartalin.library.java.log.LoggerObject;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Keyboard shortcut class
 * Allows application to manage shortcuts and intercept them from a custom listener through a common
 * KeyboardShortcutInterface interface.
 * 
 * For the KeyCode, each keyboard shortcut will usually bind to specific keys.  Those keys will need to
 * be translated from whatever input library used to actual software JavaFX KeyCode values.  There
 * may be modifiers that need to be used as well depending on key (such as CapsLock or Alt), however
 * Shift/Control/Alt should be good for most use cases.
 * 
 * Any modifiers set to true will require those modifier keys be down.  If they are false, then the
 * modifier keys need to be up for a keyboard shortcut. 
 *
 */
public class KeyboardShortcut {
	/**
	 * Action run by doShortcut once a key event has matched this shortcut.
	 */
	public interface KeyboardShortcutInterface {
		public void doKeyboardShortcut();
	}
	
	private final KeyboardShortcutInterface ShortcutInterface;
	
	private final boolean useShift, useShortcut, useAlt;
		
	private final KeyCode keyCode;
	private final String description;
	
	private final LoggerObject logger;
	
	/**
	 * Code and Interface are required. Description and Logger may be null, and with a null Logger
	 * matches are not logged.
	 */
	public KeyboardShortcut(String Description, KeyCode Code, boolean UseShift, boolean UseShortcut, boolean UseAlt, KeyboardShortcutInterface Interface, LoggerObject Logger) {
		if(Code == null)
			throw new IllegalArgumentException("KeyCode cannot be empty");
		
		if (Interface == null)
			throw new IllegalArgumentException("KeyboardShortcutInterface cannot be empty");
		
		ShortcutInterface = Interface;
		
		useShift = UseShift;
		useShortcut = UseShortcut;
		useAlt = UseAlt;
		keyCode = Code;
		
		description = Description;
		
		logger = Logger; 
	}
	
	public void doShortcut() {
		ShortcutInterface.doKeyboardShortcut();
	}
	
	/**
	 * A match needs the same key code and the exact state of Alt, Shortcut and Shift. A modifier
	 * set false must be up, so Shortcut+S does not match a plain S binding. Other modifiers are
	 * not checked.
	 */
	public boolean isShortcut(KeyEvent Event) {
		if(!Event.getCode().equals(keyCode)) return false;
		if(!(useAlt == Event.isAltDown())) return false;
		if(!(useShortcut == Event.isShortcutDown())) return false;
		if(!(useShift == Event.isShiftDown())) return false;
		
		if(logger != null)
			logger.LogMessage("Custom Keyboard Shortcut: " + description, LoggerObject.LOGLEVEL.VERBOSE);
		
		return true;
	}
	
	/**
	 * Only the key and the modifiers are compared. Description and action are ignored, so two
	 * bindings of the same keys count as equal.
	 */
	@Override
	public boolean equals(Object E) {
		if(!KeyboardShortcut.class.isInstance(E))
			return false;
		
		KeyboardShortcut S = (KeyboardShortcut)E;
		
		if(S.keyCode != keyCode)
			return false;
		if(S.useAlt != useAlt)
			return false;
		if(S.useShortcut != useShortcut)
			return false;
		if(S.useShift != useShift)
			return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return java.util.Objects.hash(keyCode, useAlt, useShortcut, useShift);
	}
}
