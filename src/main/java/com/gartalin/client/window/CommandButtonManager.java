/*
 * Drives the twelve command buttons of the main window from a parallel array of state objects,
 * each holding the button text, icon index, click handler and a changed flag. Setters only change
 * that state and mark it changed. Update then pushes the changed entries to the real Buttons on
 * the JavaFX thread, but only while the buttons are displayed. Mouse clicks and keyboard shortcuts
 * both reach the same per-button handler, which runs the stored action at once or first asks for
 * confirmation when the confirm flag is on.
 */
package com.gartalin.client.window;

import com.gartalin.client.Main;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.input.InputManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.ButtonActionObject;
import com.gartalin.client.popups.AcceptTextWindow;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.input.KeyboardShortcut;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.text.Font;

/**
 * Handles the command buttons
 */
public class CommandButtonManager {

    //PUBLIC CONSTANTS
    public static final int COUNT = 12;
    //PRIVATE OBJECTS
    private static final commandButtonObject[] buttons = new commandButtonObject[COUNT];
    /**
     * One shortcut per button: the digit keys 1 to 9, then 0, minus and equals, all created and
     * registered in Initialize.
     */
    private static final KeyboardShortcut[] keyboardShortcuts = new KeyboardShortcut[COUNT];
    /**
     * When true, every triggered action waits for a Yes in a confirmation window before it runs.
     */
    private static boolean confirmPrompt = false;
    /**
     * Whether the buttons are shown; update redraws changed buttons only while this is true, and
     * otherwise hides all of them.
     */
    private static boolean displaying = false;

    /**
     * Needs the window controller to exist already, because it wires each UI Button to its handler
     * and indexes the controller's CommandButtons array from 0 to COUNT - 1.
     */
    static void Initialize() {
        Button[] btns = Main.getWindowController().CommandButtons;
        //Create the objects
        for (short cur = 0; cur < COUNT; cur++) {
            buttons[cur] = new commandButtonObject(cur);
            btns[cur].setOnAction(buttons[cur].specialAction);
        }
        //Add keyboard shortcuts
        for (short cur = 1; cur < 10; cur++) {
            // The counter cur runs from 1 to 9 so that its text names the digit key, while the
            // array slot and button index are cur - 1; for example, cur 3 binds the 3 key to index
            // 2, which users see as button 3.
            keyboardShortcuts[cur - 1] = new KeyboardShortcut("Command Button " + cur, KeyCode.getKeyCode("" + cur), false, false, true, new commandKeyboardShortcut(cur - 1), LoggingManager.GetLowLevelLoggerObject());
        }
        keyboardShortcuts[9] = new KeyboardShortcut("Command Button 10", KeyCode.DIGIT0, false, false, true, new commandKeyboardShortcut(9), LoggingManager.GetLowLevelLoggerObject());
        keyboardShortcuts[10] = new KeyboardShortcut("Command Button 11", KeyCode.MINUS, false, false, true, new commandKeyboardShortcut(10), LoggingManager.GetLowLevelLoggerObject());
        keyboardShortcuts[11] = new KeyboardShortcut("Command Button 12", KeyCode.EQUALS, false, false, true, new commandKeyboardShortcut(11), LoggingManager.GetLowLevelLoggerObject());
        for (KeyboardShortcut shortcut : keyboardShortcuts) {
            InputManager.AddKeyboardShortcut(shortcut);
        }
        //Update the appearance
        update();
    }

    /**
     * Resets all the buttons and hides them.
     */
    public static void Reset() {
        // Clears each button's action and text, keeps its icon index, and marks it changed. Hide
        // runs before Update on the JavaFX thread in either case, because runLater tasks run in
        // posting order. So update sees displaying as false and only hides the buttons, and the
        // changed flags stay set for the first update after Show.
        SetConfirmPrompt(false);
        for (commandButtonObject cmdButton : buttons) {
            cmdButton.specialAction.buttonAction = null;
            cmdButton.text = null;
            cmdButton.changed = true;
        }
        Hide();

        Update();

    }

    /**
     * Hides all the command buttons.
     */
    public static void Hide() {
        // Runs at once when already on the JavaFX thread and otherwise queues the work, because
        // Button properties must be changed only on that thread.
        if (Platform.isFxApplicationThread()) {
            hide();
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });
        }
    }

    private static void hide() {
        for (Button uiButton : Main.getWindowController().CommandButtons) {
            uiButton.setVisible(false);
        }
        displaying = false;
    }

    /**
     * Shows all the command buttons.
     */
    public static void Show() {
        if (Platform.isFxApplicationThread()) {
            show();
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        }
    }

    /**
     * Sets only visibility from each state object; text, icon and handler are not redrawn here, so
     * changed entries still need Update afterwards.
     */
    private static void show() {
        for (commandButtonObject cmdButton : buttons) {
            Main.getWindowController().CommandButtons[cmdButton.buttonIndex].setVisible(cmdButton.isVisible());
        }
        displaying = true;
    }

    /**
     * Activates or deactivates a display prompt before any command execution.
     * @param DisplayConfirmPrompt Whether to display a prompt
     */
    public static void SetConfirmPrompt(boolean DisplayConfirmPrompt) {
        confirmPrompt = DisplayConfirmPrompt;
    }

    /**
     * Sets up a single command button with an action
     * @param Number Which button to set (1-12, 0 = all)
     * @param ImageIndex Which icon to show (1-999; any other value hides the button)
     * @param Text Text for the button
     * @param Action Action to execute
     */
    public static void SetButton(short Number, short ImageIndex, String Text, ButtonActionObject Action) {
        //If we're setting only one button
        if (Number >= 1 && Number <= COUNT) {
            // Converts the 1-based number to an array index; Number 5 changes buttons[4]. Nothing
            // reaches the screen until Update runs.
            Number--;
            buttons[Number].imageIndex = ImageIndex;
            buttons[Number].text = Text;
            buttons[Number].specialAction.buttonAction = Action;
            buttons[Number].changed = true;
        } else {
            // Any number outside 1 to COUNT, including 0 and negatives, gives the same icon, text
            // and action object to all twelve buttons by recursing with each valid number.
            for (short num = 1; num <= COUNT; num++) {
                SetButton(num, ImageIndex, Text, Action);
            }
        }

    }

    /**
     * Updates the button frame.
     */
    public static void Update() {
        if (Platform.isFxApplicationThread()) {
            update();
        } else {
            Platform.runLater(new SafeRunnable("Command Button Update") {
                @Override
                public void runThis() {
                    update();
                }
            });
        }
    }

    private static void update() {
        if (displaying) {
            for (commandButtonObject cmdButton : buttons) {
                // Only entries marked changed are redrawn, and the flag is cleared first so each
                // change is applied once. buttons[cmdButton.buttonIndex] is cmdButton itself,
                // because Initialize stores each object at its own index.
                if (cmdButton.changed) {
                    buttons[cmdButton.buttonIndex].changed = false;
                    Button uiButton = Main.getWindowController().CommandButtons[cmdButton.buttonIndex];
                    boolean visible = cmdButton.isVisible();
                    uiButton.setVisible(visible);
                    uiButton.setOnAction(cmdButton.specialAction);
                    //Set button text and help
                    if (StringUtils.isStringValid(cmdButton.text)) {
                        // Valid text also becomes the tooltip; otherwise both the text and the
                        // tooltip are cleared.
                        uiButton.setText(cmdButton.text);
                        uiButton.setTooltip(new Tooltip(cmdButton.text));
                    } else {
                        uiButton.setText("");
                        uiButton.setTooltip(null);
                    }//END IF txt VALID
                    //Set icon
                    IconManager.SetLabeledIcon(uiButton, buttons[cmdButton.buttonIndex].imageIndex);
                    //Set the button width and font size
                    uiButton.setPrefWidth(UITools.BUTTON_WIDTH);
                    uiButton.setFont(Font.font(15));
                }
            }
        } else {
            // While hidden, every UI button is forced invisible and the changed flags are left
            // set, so pending changes are drawn on the first update after Show.
            for (Button button : Main.getWindowController().CommandButtons) {
                button.setVisible(false);
            }
        }

    }

    //INTERNAL CLASSES
    private static class SpecialButtonAction implements EventHandler<ActionEvent> {

        /**
         * Fixed index into buttons, used to read the current button text for the confirmation
         * message.
         */
        private final short buttonIndex;
        /**
         * Replaced by SetButton and cleared by Reset; while it is null, a click does nothing
         * except return focus to the console.
         */
        private ButtonActionObject buttonAction = null;

        private SpecialButtonAction(short Index) {
            buttonIndex = Index;
        }

        @Override
        public void handle(ActionEvent event) {
            if (buttonAction != null) {
                //Launch the confirm window, if necessary
                if (confirmPrompt) {
                    // Captured in a final local, so a confirmed click runs the action that was set
                    // when the click happened, even if SetButton replaces it while the window is
                    // open.
                    final ButtonActionObject action = buttonAction;
                    //Create confirm window
                    AcceptTextWindow atw = new AcceptTextWindow(new StageCallback() {
                        @Override
                        public void onWindowShown(BaseStageWindow Window) {
                            // Do nothing
                        }

                        @Override
                        public void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response) {
                            if (Response == StageCallback.STAGE_RESPONSE.POSITIVE) {
                                // Only a POSITIVE response runs the action; any other response
                                // drops it. Locking on the action object keeps two handle calls on
                                // the same object from overlapping, which applies when one action
                                // has been shared across all buttons.
                                synchronized (action) {
                                    action.handle(null);
                                }
                            }
                        }
                    });
                    //Set title, message, and buttons
                    atw.SetTitle("Confirm Command");
                    final commandButtonObject btn = CommandButtonManager.buttons[buttonIndex];
                    StringBuilder msg = new StringBuilder();
                    // The message uses the button text as it is when the click happens.
                    msg.append("By executing the ").append(btn.text).append(" command, you may leave your current location within the software and be unable to return.\n\n");
                    msg.append("Are you sure you want to continue?");
                    atw.SetMessage(msg.toString());
                    atw.SetAcceptButtonText("Yes");
                    atw.SetCancelButtonText("No");
                    atw.FocusOnAccept(true);
                    //Display the window
                    atw.Show();
                } else {
                    synchronized (buttonAction) {
                        // The action receives null instead of the original ActionEvent.
                        buttonAction.handle(null);
                    }
                }
            }
            //Give focus back to the console
            Main.getWindowController().RefocusOnConsole();
        }
    }

    /**
     * Per-button state that SetButton writes and update reads; changed starts as true so that the
     * first update after Show draws every button.
     */
    private static class commandButtonObject {

        private final short buttonIndex;
        private final SpecialButtonAction specialAction;
        private String text;
        private boolean changed;
        private short imageIndex;

        private commandButtonObject(short ButtonIndex) {
            buttonIndex = ButtonIndex;
            specialAction = new SpecialButtonAction(ButtonIndex);
            text = "";
            changed = true;
            imageIndex = 0;
        }

        /**
         * Visible only with a handler, valid text and an icon index from 1 to 999. For example,
         * text with icon 0 stays hidden, while icon 120 is visible even though
         * IconManager.IndexToName has no name for it.
         */
        private boolean isVisible() {
            if (specialAction == null) {
                return false;           //No action
            } else if (!StringUtils.isStringValid(text)) {
                return false;           //No text
            } else if (imageIndex < 1 || imageIndex > 999) {
                return false;           //Invalid image index
            } else {
                return true;            //Visible
            }
        }
    }

    /**
     * Binds a key to button index num. The shortcut fires only when both the state object and the
     * real Button are visible and the Button is enabled, so hidden or disabled buttons ignore
     * their keys.
     */
    private static class commandKeyboardShortcut implements KeyboardShortcut.KeyboardShortcutInterface {

        private final short num;

        private commandKeyboardShortcut(int Num) {
            this.num = (short) Num;
        }

        @Override
        public void doKeyboardShortcut() {
            if (buttons[num].isVisible()) {
                Button btn = Main.getWindowController().CommandButtons[num];
                if (btn.isVisible() && !btn.isDisabled()) {
                    // fire() runs the same SpecialButtonAction as a mouse click, including the
                    // confirmation prompt.
                    btn.fire();
                }
            }
        }

    }
}
