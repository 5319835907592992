/*
 * Keeps the main window in step with the shared configuration and runs the settings dialog.
 * Initialize adds listeners to three settings once and applies the stored image side at once. Two
 * of those listeners move their work onto the JavaFX application thread before touching controls.
 * DisplaySettingsWindow opens a new dialog only when none is showing. The shared callback fills
 * that dialog from the shared config when it is shown, and copies its values back and saves them
 * when it closes with a positive response. The callback reads the static settingsWindow field, so
 * it always acts on the dialog created last.
 */
package com.gartalin.client.config;

import com.gartalin.client.Main;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.input.InputManager;
import com.gartalin.client.window.ImageManager;
import com.gartalin.library.java.settings.SettingObject;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;

public class SettingsWindowManager
{
    /**
     * The dialog created last, or null before the first one. It is replaced only when it is null
     * or no longer showing.
     */
    private static SettingsWindow settingsWindow = null;
    /**
     * Set before the listeners are added, so any later call returns early instead of adding each
     * listener again.
     */
    private static boolean initialized = false;


    public static void Initialize()
    {
        if(initialized)
            return;
        initialized = true;
        ConfigManager.GetSharedConfig().ControlCQuits.AddChangeListener(ctrlCForceQuitsChanged);
        ConfigManager.GetSharedConfig().ImagesOnLeft.AddChangeListener(imageOnLeftChanged);
        ConfigManager.GetSharedConfig().ImagePaneWidth.AddChangeListener(imagePaneWidthChanged);
        // Applies the stored side at start-up by calling the boolean helper directly, so the move
        // runs on the caller's thread rather than being posted with runLater.
        imageOnLeftChanged(ConfigManager.GetSharedConfig().ImagesOnLeft.GetValue());
    } //end Initialize();


    public static void DisplaySettingsWindow()
    {
        // A dialog that is still showing is left in place, so repeated calls never stack dialogs;
        // a closed one is not shown again but replaced by a fresh one.
        if(settingsWindow == null || !settingsWindow.isShowing())
        {
            settingsWindow = new SettingsWindow(callback);
            settingsWindow.Show();
        } //end if we need to create

    } //end DisplaySettingsWindow();


    /**
     * Ignores the old and new widths and only asks ImageManager.ShowIfAnyImages to act; unlike the
     * two Boolean listeners it does not switch threads itself.
     */
    private static final SettingObject.SettingChangedListener<Integer> imagePaneWidthChanged = (Setting, OldValue, NewValue, FromFile) ->
    {
        ImageManager.ShowIfAnyImages();
    };


    /**
     * Runs the move at once on the FX thread, and otherwise posts it with runLater, because live
     * scene graph nodes such as the split pane items must be changed on that thread.
     */
    private static final SettingObject.SettingChangedListener<Boolean> imageOnLeftChanged = (Setting, OldValue, NewValue, FromFile) ->
    {
        if(Platform.isFxApplicationThread())
            imageOnLeftChanged(NewValue);
        else
            Platform.runLater(new SafeRunnable("Images On Left Setting Changed")
            {
                @Override
                public void runThis()
                {
                    imageOnLeftChanged(NewValue);
                } //end runThis();


            }); //end runnable than post;
    };


    /**
     * Removing the pane first keeps it listed once. For example, [image, other] becomes [other]
     * and then, for the right side, [other, image]. Adding at index 1 needs at least one other
     * item left, or List.add throws.
     */
    private static void imageOnLeftChanged(boolean onLeft)
    {
        // Input stays blocked while the pane is taken out and put back, and the blocker is removed
        // after the move.
        InputManager.InputBlockerObject blocker = new InputManager.InputBlockerObject("Changing Image Position");
        InputManager.AddInputBlocker(blocker);
        ObservableList<Node> items = Main.getWindowController().MainSplitPane.getItems();
        if(onLeft)
        {
            items.remove(Main.getWindowController().Image_Pane);
            items.add(0, Main.getWindowController().Image_Pane);
        }
        else
        {
            items.remove(Main.getWindowController().Image_Pane);
            items.add(1, Main.getWindowController().Image_Pane);
        } //end if on left / else on right
        InputManager.RemoveInputBlocker(blocker);
    } //end imageOnLeftChanged();


    /**
     * Uses the same thread rule as the image listener, since it replaces a tooltip on a window
     * control.
     */
    private static final SettingObject.SettingChangedListener<Boolean> ctrlCForceQuitsChanged = (Observable, OldValue, NewValue, FromFile) ->
    {
        if(Platform.isFxApplicationThread())
            changeCtrlCQuits(NewValue);
        else
            Platform.runLater(new SafeRunnable("Ctrl C Force Quits Setting Changed")
            {
                @Override
                public void runThis()
                {
                    changeCtrlCQuits(NewValue);
                } //end runThis();


            }); //end runnable than post());

    }; //end ctrlCForceQuitsChanged();


    /**
     * True labels the copy item "Shift + Ctrl + C" and false labels it "Ctrl + C"; this changes
     * only the tooltip, not any key handling.
     */
    private static void changeCtrlCQuits(boolean NewValue)
    {
        if(NewValue)
            Main.getWindowController().Edit_Copy_Generic.setTooltip(new Tooltip("Shift + Ctrl + C"));
        else
            Main.getWindowController().Edit_Copy_Generic.setTooltip(new Tooltip("Ctrl + C"));

    } //end changeCtrlCQuits();


    /**
     * One callback shared by every dialog this class creates. It fills and reads controls through
     * the static field, not through its Window argument.
     */
    private static final StageCallback callback = new StageCallback()
    {
        @Override
        public void onWindowShown(BaseStageWindow Window)
        {
            // Copies six values into the controls; the pane width goes into a text field through
            // GetValueAsString.
            final SharedConfigFile configFile = ConfigManager.GetSharedConfig();
            settingsWindow.CtrlCForceQuits.setSelected(configFile.ControlCQuits.GetValue());
            settingsWindow.AutoOpenImages.setSelected(configFile.AutoShowImages.GetValue());
            settingsWindow.ImagesOnLeft.setSelected(configFile.ImagesOnLeft.GetValue());
            settingsWindow.LeaveImagePaneOpen.setSelected(configFile.LeaveImagePaneOpen.GetValue());
            settingsWindow.ImagePaneWidth.setText(configFile.ImagePaneWidth.GetValueAsString());
            settingsWindow.ConsoleOnly.setSelected(configFile.CaptureConsoleOnly.GetValue());

        } //end onWindowShown();


        @Override
        public void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response)
        {
            // Only a POSITIVE response saves. Any other response leaves the config as it was, and
            // the dialog's edits are lost.
            if(Response == StageCallback.STAGE_RESPONSE.POSITIVE)
            {
                // All six values are set while the shared file stops updating on changes, and the
                // file is written only after it starts again. The file watcher keeps running, so
                // later edits of the file are still read.
                final SharedConfigFile configFile = ConfigManager.GetSharedConfig();
                configFile.StopUpdatingOnChanges();
                configFile.ControlCQuits.SetValue(settingsWindow.CtrlCForceQuits.isSelected());
                configFile.AutoShowImages.SetValue(settingsWindow.AutoOpenImages.isSelected());
                configFile.ImagesOnLeft.SetValue(settingsWindow.ImagesOnLeft.isSelected());
                configFile.LeaveImagePaneOpen.SetValue(settingsWindow.LeaveImagePaneOpen.isSelected());
                // The width is read back as text and parsed by the setting itself through
                // SetValueFromString.
                configFile.ImagePaneWidth.SetValueFromString(settingsWindow.ImagePaneWidth.getText());
                configFile.CaptureConsoleOnly.SetValue(settingsWindow.ConsoleOnly.isSelected());
                configFile.StartUpdatingOnChanges();
                configFile.WriteToFile(false);
            } //end if positive

        } //end onWindowHidden();


    }; //end StageCallback();


} //end SettingsWindowManager CLass
