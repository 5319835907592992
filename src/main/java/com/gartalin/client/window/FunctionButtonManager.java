/*
 * Keeps the label and enabled state of twenty-four function buttons: the first twelve are labelled
 * F1 to F12 and the rest Shift F1 to Shift F12. Setters change parallel arrays and mark entries as
 * changed, and Update draws only the changed entries on the JavaFX thread. SaveCurrent and
 * RestorePrevious keep one saved copy of all labels and states, which can be restored once per
 * save.
 */
package com.gartalin.client.window;

import com.gartalin.client.Main;
import com.gartalin.client.canvas.SelectionManager;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;

/**
 * Handles the function buttons
 */
public class FunctionButtonManager {

    //CONSTANTS
    static final int COUNT = 24;
    //PRIVATE OBJECTS
    private static final String[] text = new String[COUNT];
    /**
     * Set by every setter and cleared by update, so each change is drawn once.
     */
    private static final boolean[] changed = new boolean[COUNT];
    private static final boolean[] active = new boolean[COUNT];
    private static final String[] savedText = new String[COUNT];
    private static final boolean[] savedActive = new boolean[COUNT];
    /**
     * Lets RestorePrevious work only after SaveCurrent; a second save overwrites the first instead
     * of stacking.
     */
    private static boolean somethingSaved = false;

    /**
     * Starts every button active with empty text, so the first update labels each one with only
     * its key name, such as F3 or Shift F3.
     */
    static void Initialize() {
        //Initialize arrays
        for (int cur = 0; cur < COUNT; cur++) {
            text[cur] = "";
            active[cur] = true;
            changed[cur] = true;
            savedText[cur] = "";
            savedActive[cur] = true;
        }
        //Update the window (for the first time)
        update();
    }

    /**
     * Resets the entire array of function buttons.
     */
    static void Reset() {
        // Walks numbers 1 to 24 so each call takes the single-button path, and each call logs its
        // own line. Clearing makes a button active again, so the deactivate that follows is what
        // leaves it disabled. Nothing is drawn until Update runs.
        for (int idx = 1; idx <= text.length; idx++) {
            ClearButtonText(idx);
            DeactivateButton(idx);
        }
    }

    /**
     * Saves current assigned buttons.
     */
    public static void SaveCurrent() {
        for (int cur = 0; cur < COUNT; cur++) {
            // Copies the current label references and active flags; the changed flags are not
            // saved.
            savedText[cur] = text[cur];
            savedActive[cur] = active[cur];
        }
        somethingSaved = true;
    }

    /**
     * Returns to the previous set of shortcuts.
     */
    public static void RestorePrevious() {
        if (!somethingSaved) {
            return;
        }
        for (int cur = 0; cur < COUNT; cur++) {
            text[cur] = savedText[cur];
            active[cur] = savedActive[cur];
            changed[cur] = true;
        }
        // Cleared so that a second RestorePrevious without a new SaveCurrent does nothing. Unlike
        // the setters, a restore calls Update itself.
        somethingSaved = false;
        Update();
    }

    /**
     * Clears the text on a function button
     *
     * @param Number Button number (use 0 for all)
     */
    public static void ClearButtonText(int Number) {
        ClearButtonText(Number, false);
    }

    /**
     * The internal flag turns off logging for the per-button calls made by the all-buttons loop,
     * so clearing all buttons logs one line instead of twenty-five.
     */
    private static void ClearButtonText(int Number, boolean internal) {
        //Log
        if (!internal) {
            LoggingManager.Log(LoggerObject.LOGLEVEL.INFO, "Clearing text in function button " + Number);
        }
        //Clear text
        if (Number >= 1 && Number <= COUNT) {
            // Clearing the text also enables the button again.
            Number--;
            text[Number] = "";
            active[Number] = true;
            changed[Number] = true;
        } else {
            for (int num = 1; num <= COUNT; num++) {
                ClearButtonText(num, true);
            }
        }
    }

    /**
     * Sets the text on a function button
     *
     * @param Number Button number (use 0 for all)
     * @param Text New text
     */
    public static void SetButtonText(int Number, String Text) {
        SetButtonText(Number, Text, false);
    }

    private static void SetButtonText(int Number, String Text, boolean internal) {
        //Log
        if (!internal) {
            LoggingManager.Log(LoggerObject.LOGLEVEL.INFO, "Setting function button " + Number + " to " + Text);
        }
        //Set text
        if (Number >= 1 && Number <= COUNT) {
            Number--;
            // Setting text always makes the button active again. Text is stored as given, and
            // update treats null and empty text alike, showing only the key name.
            text[Number] = Text;
            active[Number] = true;
            changed[Number] = true;
        } else {
            for (int num = 1; num <= COUNT; num++) {
                SetButtonText(num, Text, true);
            }
        }

    }

    /**
     * Activates a function button
     *
     * @param Number Button number (use 0 for all)
     */
    public static void ActivateButton(int Number) {
        ActivateButton(Number, false);
    }

    private static void ActivateButton(int Number, boolean internal) {
        //Log
        if (!internal) {
            LoggingManager.Log(LoggerObject.LOGLEVEL.INFO, "Activating function button " + Number);
        }
        //Activate
        if (Number >= 1 && Number <= COUNT) {
            active[Number - 1] = true;
            changed[Number - 1] = true;
        } else {
            // The loop counter is a char, but it is passed as the int numbers 1 to 24.
            for (char num = 1; num <= COUNT; num++) {
                ActivateButton(num, true);
            }
        }

    }

    /**
     * Deactivates a function button
     *
     * @param Number Button number (use 0 for all)
     */
    public static void DeactivateButton(int Number) {
        DeactivateButton(Number, false);
    }

    private static void DeactivateButton(int Number, boolean internal) {
        //Log
        if (!internal) {
            LoggingManager.Log(LoggerObject.LOGLEVEL.INFO, "Deactivating function button " + Number);
        }
        //Deactivate
        if (Number >= 1 && Number <= COUNT) {
            active[Number - 1] = false;
            changed[Number - 1] = true;
        } else {
            for (char num = 1; num <= COUNT; num++) {
                DeactivateButton(num, true);

            }
        }

    }

    /**
     * Updates the appearance of the buttons.
     */
    public static void Update() {
        if (Platform.isFxApplicationThread()) {
            update();
        } else {
            Platform.runLater(new SafeRunnable("Update Function Buttons") {
                @Override
                public void runThis() {
                    update();
                }
            });
        }
    }

    private static void update() {
        for (int number = 1; number <= COUNT; number++) {
            if (changed[number - 1]) {
                changed[number - 1] = false;
                int num = number;
                //Determine if the button is unshifted or shifted
                boolean shift = (num > 12);
                if (shift) {
                    num -= 12;
                }
                String defText = "F" + num;
                if (shift) {
                    defText = "Shift " + defText;
                }
                String btnText;
                // An inactive button shows no text and is disabled. An active one shows its key
                // name, followed by its text when present; text Edit on number 3 gives F3 Edit.
                if (!active[number - 1]) {
                    btnText = "";
                } else {
                    btnText = text[number - 1];
                    if (btnText != null && !btnText.isEmpty()) {
                        btnText = defText + " " + btnText;
                    } else {
                        btnText = defText;
                    }
                }//END IF ACTIVE
                //Set the button text
                LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Setting Button %d to %s", num, btnText);
                // FunctionButtons is indexed from 0, so number 1 uses slot 0.
                Button button = Main.getWindowController().FunctionButtons[number - 1];
                //Active?
                button.setDisable(!active[number - 1]);
                //Text
                button.setText(btnText);
                button.setTooltip(new Tooltip(btnText));
                // The first button's label is also passed to SelectionManager as its back text, so
                // a change to button 1 updates both.
                if (number == 1) {
                    SelectionManager.SetBackText(btnText);
                }
            }
        }

    }
}
