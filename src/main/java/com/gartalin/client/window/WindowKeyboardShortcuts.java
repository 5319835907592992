package com.gartalin.client.window;

import com.gartalin.client.Main;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.input.InputManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.javafx.input.KeyboardShortcut;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Keyboard shortcuts of the main window. Each one fires the matching button of the window
 * controller, so it runs the same handler as a click. Alt with a digit, minus or equals belongs to
 * the command buttons.
 */
public class WindowKeyboardShortcuts {
    /** With Alt held, closes image window 1, 2 or 3 while that window has the focus. **/
    public static final KeyCode Image1KeyCode = KeyCode.F1;
    public static final KeyCode Image2KeyCode = KeyCode.F2;
    public static final KeyCode Image3KeyCode = KeyCode.F3;

    /**
     * Registers the edit shortcuts that the tooltips name: Ctrl/Cmd+V pastes, Shift+Print Screen
     * saves the screen and Ctrl/Cmd+Print Screen prints it. Needs the window controller.
     */
    public static void SetShortcuts() {
        WindowController controller = Main.getWindowController();
        InputManager.AddKeyboardShortcut(new KeyboardShortcut("Paste", KeyCode.V, false, true, false, () -> controller.Edit_Paste.fire(), null));
        InputManager.AddKeyboardShortcut(new KeyboardShortcut("Save Screen", KeyCode.PRINTSCREEN, true, false, false, () -> controller.Edit_Save_Screen.fire(), null));
        InputManager.AddKeyboardShortcut(new KeyboardShortcut("Print Screen", KeyCode.PRINTSCREEN, false, true, false, () -> controller.Edit_Print_Screen.fire(), null));
    }

    /**
     * Registers the copy shortcut once logging and the settings are up. Ctrl+C copies unless the
     * Ctrl+C quits setting is on, when it is no shortcut and goes to the host; Shift+Ctrl+C always
     * copies.
     */
    public static void Initialize() {
        WindowController controller = Main.getWindowController();
        InputManager.AddKeyboardShortcut(new KeyboardShortcut("Copy", KeyCode.C, false, true, false, () -> controller.Edit_Copy_Generic.fire(), LoggingManager.GetLowLevelLoggerObject()) {
            @Override
            public boolean isShortcut(KeyEvent Event) {
                return !ConfigManager.GetSharedConfig().ControlCQuits.GetValue() && super.isShortcut(Event);
            }
        });
        InputManager.AddKeyboardShortcut(new KeyboardShortcut("Copy", KeyCode.C, true, true, false, () -> controller.Edit_Copy_Generic.fire(), LoggingManager.GetLowLevelLoggerObject()));
    }
}
