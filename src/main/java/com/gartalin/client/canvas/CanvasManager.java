package com.gartalin.client.canvas;

import com.gartalin.client.Main;
import com.gartalin.client.Version;
import com.gartalin.client.canvas.interactive.BaseGUIInteractionObject;
import com.gartalin.client.canvas.interactive.BaseScreenInteractionObject;
import com.gartalin.client.canvas.interactive.ConsoleButtonObject;
import com.gartalin.client.canvas.interactive.ConsoleGUIButtonIndex;
import com.gartalin.client.canvas.interactive.FieldObject;
import com.gartalin.client.canvas.interactive.MenuBoxObject;
import com.gartalin.client.canvas.interactive.ScrollBoxObject;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.input.InputConstants;
import com.gartalin.client.input.InputManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.objects.ScreenDataObject;
import com.gartalin.client.objects.SizeObject;
import com.gartalin.client.output.BufferCursorObject;
import com.gartalin.client.printing.PrinterManager;
import com.gartalin.client.processor.Colors;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.settings.SettingObject;
import com.gartalin.library.javafx.concurrent.AsyncTaskExecuteListener;
import com.gartalin.library.javafx.concurrent.AsyncTaskFinishedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Dimension2D;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;

/**
 * Static manager for the console view: a 1-based character grid plus six stacked canvases, all
 * bound to Console_Pane's size; drawing runs on the FX thread, while updates and the blink timer
 * come from other threads.
 */
public class CanvasManager {
    // <editor-fold defaultstate="collapsed" desc="class declarations">

    // Canvas's to draw characters, cursor and fields
    private static Canvas characterBackgroundCanvas;
    private static Canvas interactiveOutputCanvas;
    private static Canvas characterForegroundCanvas;
    static Canvas blinkingCanvas;
    static Canvas SelectionCanvas;
    private static Canvas developmentCanvas;

    // Screen storage objects
    private static final CharacterObject[][] characters = new CharacterObject[44][133];
    /**
     * Parallel to characters; written only while both locks are held, in reallyUpdateScreen.
     */
    private static final boolean[][] blinkingChars = new boolean[44][133];
    private static final SizeObject size = new SizeObject();
    private static final CanvasCursorObject cursor = new CanvasCursorObject();

    // Text editable values
    private static final ObjectProperty<Color> backgroundColor = new SimpleObjectProperty<>();
    /**
     * Collections.synchronizedList locks single calls only; every iteration here is wrapped in
     * synchronized on the list itself, and anything that iterates must do the same.
     */
    private static final List<BaseScreenInteractionObject> interactionItems = Collections.synchronizedList(new ArrayList<>());
    private static final ObjectProperty<ScrollBoxObject> scrollBox = new SimpleObjectProperty<>();
    /**
     * GUI items whose nodes are already in Console_Pane.
     */
    private static final List<BaseGUIInteractionObject> guiInteractiveItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * GUI items waiting to be built into nodes on the next drawGUIInteractionItems run.
     */
    private static final List<BaseGUIInteractionObject> newGuiInteractiveItems = Collections.synchronizedList(new ArrayList<>());

    // font stuff
    private static FontObject font;

    // some values calculated so we don't calculate them over and over
    private static int padding_leftRight;
    private static int padding_topBottom;

    // some booleans for doing stuff
    private static boolean initialized = false;
    /**
     * Atomic because it is written by Start/Stop and read by the timer thread and by runnables on
     * the FX thread.
     */
    private static final AtomicBoolean stopped = new AtomicBoolean(false);

    // Text blinking runnable to handle... well, blinking text
    private static final Timer BlinkingTimer = new Timer("Blinking Timer");
    private static BlinkingTimerTaskClass BlinkingTimerTask;

    // some integers to use when calculating cursor stuff
    private static int cursorCharX;
    private static int cursorCharY;
    private static int cursorBackX;
    private static int cursorBackY;
    private static int cursorBackWidth;
    private static int cursorBackHeight;
    /**
     * 0 is never a valid 1-based position, so resetting these to 0 forces drawCursor to recompute.
     */
    private static int cursorLastLine = 0;
    private static int cursorLastColumn = 0;

    // a reference to the background task that'll capture a snap shot of the screen
    private static ScreenCaptureTask captureTask;

    // some double variables used for watching GUI windows for reposition or movement
    private static double guiLastWidth;
    private static double guiLastHeight;
    private static int guiLastItemsCount = 0;

    // JavaFX font used to draw the cursor character
    private static Font cursorFont;
    // </editor-fold>

    /**
     * do we need to initialize stuff yet?
     */
    public static void Initialize() {
        // check
        if (initialized) {
            // done already
            return;
        }
        // set it
        initialized = true;
        // initialize these
        CanvasConstants.Initialize();
        // setup array space
        for (int line = 1; line <= SizeObject.MAXLINES; line++) {
            // 1-based: every cell in lines 1–43, columns 1–132 is non-null after this, and updates
            // only replace cells with non-null clones.
            for (int column = 1; column <= SizeObject.MAXCOLUMNS; column++) {
                characters[line][column] = new CharacterObject();
            }
        }
        // setup canvases
        characterBackgroundCanvas = new Canvas();
        interactiveOutputCanvas = new Canvas();
        characterForegroundCanvas = new Canvas();
        blinkingCanvas = new Canvas();
        SelectionCanvas = new Canvas();
        developmentCanvas = new Canvas();
        // get it all in one place as we're going to clear and put it back
        Canvas[] canvases = {characterBackgroundCanvas, interactiveOutputCanvas, characterForegroundCanvas, blinkingCanvas, SelectionCanvas, developmentCanvas};
        // clear out and add everything back
        Main.getWindowController().Console_Pane.getChildren().clear();
        Main.getWindowController().Console_Pane.getChildren().addAll(canvases);
        // setup the graphics context
        for (Canvas canvas : canvases) {
            // get it to the front
            canvas.toFront();

            // get it's graphics context
            GraphicsContext GC = canvas.getGraphicsContext2D();
            GC.setTextAlign(TextAlignment.LEFT);
            // With a TOP baseline, fillText's y is the top of the glyph box, which is why the
            // draws below subtract CharacterYOffset from the row top.
            GC.setTextBaseline(VPos.TOP);
            GC.setLineWidth(1.25F);
        }
        // setup listeners
        Main.getWindowController().Console_Pane.widthProperty().addListener(widthListener);
        Main.getWindowController().Console_Pane.heightProperty().addListener(heightListener);
        Main.getWindowController().Console_Pane.setOnMouseClicked(mouseClicked);
        Main.getWindowController().Console_Pane.setOnScroll(scrollListener);
        Main.getWindowController().Developer_Crosshairs.selectedProperty().addListener(crosshairsListener);
        Main.getWindowController().Developer_Grid.selectedProperty().addListener(fullGridListener);
        Main.getWindowController().Developer_Partial_Grid.selectedProperty().addListener(partialGridListener);
        Main.getWindowController().Developer_Center_Partial_Grid.selectedProperty().addListener(centerPartialGridListener);
        Main.getWindowController().Developer_Number_Grid.selectedProperty().addListener(numberGridListener);
        Main.getWindowController().Developer_Show_Brackets.selectedProperty().addListener(showBracketListener);

        // bind each canvas
        for (Canvas canvas : canvases) {
            // A bound property can no longer be set directly; the canvases follow the pane's size
            // from here on.
            canvas.widthProperty().bind(Main.getWindowController().Console_Pane.widthProperty());
            canvas.heightProperty().bind(Main.getWindowController().Console_Pane.heightProperty());
        }

        // create the font
        font = new FontObject();
        // The font must exist before any resize or redraw; the listeners above catch the null
        // pointer if they fire first.
        font.SetFont(ConfigManager.GetSharedConfig().SelectedFont.GetValueAsString());

        // send off to the selection manager... he needs to do stuff too
        SelectionManager.Initialize();
        ConfigManager.GetSharedConfig().SelectedFont.AddChangeListener(fontListener);

        // clear this guy
        interactionItems.clear();

    }

    /**
     * capture a snapshot of the console screen
     *
     * @param Listener the caller of this function used to pick up the
     * asynchronous result
     */
    public static void CaptureScreen(AsyncTaskFinishedListener<Image> Listener) {
        // When shutting down, or while a capture is still running, the request is dropped and this
        // Listener is never called.
        if (stopped.get()) {
            // shutting down
            return;
        }
        if (captureTask == null || !captureTask.isRunning()) {
            // make it
            captureTask = new ScreenCaptureTask();
            // add the listener first in case the task finishes quickly
            captureTask.AddFinishedListener(Listener);

            // Blinking is paused for the capture and restarted when it ends, so the blink canvas
            // is not redrawn during the capture.
            captureTask.AddExecuteListener(new AsyncTaskExecuteListener() {
                @Override
                public void onPreExecute() {
                    stopBlinking();
                }

                @Override
                public void onPostExecute() {
                    startBlinking();
                }
            });

            // now start it
            captureTask.Start(null, false);
        }
    }

    /**
     * get a copy of the characters on the screen
     *
     * @return
     */
    public static CharacterObject[][] GetCharacters() {
        synchronized (characters) {
            // clone copies only the outer array; the row arrays and the CharacterObjects in them
            // are still shared with this class.
            return characters.clone();
        }
    }

    /**
     * the Font currently used by the console
     *
     * @return
     */
    public static FontObject GetFont() {
        return font;
    }

    /**
     * the size of the console view canvas
     *
     * @return
     */
    public static SizeObject GetSize() {
        // The shared instance is returned, so callers see every later SetSize; the lock covers
        // only the read.
        synchronized (size) {
            return size;
        }
    }

    /**
     * get a specific character from the console
     *
     * @param Line the line the character is located at
     * @param Column the column the character is located at
     * @return
     */
    public static CharacterObject GetCharacterAt(int Line, int Column) {
        // No bounds check: a Line outside 0–43 or a Column outside 0–132 throws
        // ArrayIndexOutOfBoundsException. A null slot gives a blank character, so this never
        // returns null.
        if (characters[Line][Column] != null) {
            return characters[Line][Column].clone();
        }
        return new CharacterObject();
    }

    /**
     * start the stuff!
     */
    public static void Start() {
        try {
            // set this guy so we can do things
            stopped.set(false);
            startBlinking();
        } catch (NullPointerException e) {
            handleException("Start Command", e);
        }
    }

    /**
     * stop the stuff!
     */
    public static void Stop() {
        try {
            // Set first so the timer task and any updateConsoleScreen already queued return
            // without drawing.
            stopped.set(true);
            if (captureTask != null && captureTask.isRunning()) {// kill it
                captureTask.Cancel();
            }
            stopBlinking();
            // java.util.Timer cannot schedule anything once cancelled; the timer thread ends here.
            BlinkingTimer.cancel();
        } catch (NullPointerException e) {
            handleException("stop Command", e);
        }
    }

    /**
     * Update the cursor position only
     *
     * @param Cursor the new cursor object
     */
    public static void UpdateCursorOnly(BufferCursorObject Cursor) {
        try {
            // stop blinking while the cursor is updated
            stopBlinking();
            // make it have it
            cursor.SetOverrideMode(Cursor.InOverrideMode());
            // Uses the current size, not one from new screen data.
            cursor.SetPosition(Cursor.GetLine(), Cursor.GetColumn(), size);
            // recalulate it
            cursor.Recalculate(new Dimension2D(padding_leftRight, padding_topBottom), font);
            // start it going again
            startBlinking();
        } catch (Exception e) {
            handleException("update cursor only Command", e);
        }
    }

    /**
     * Update the screen of the data currently being processed
     *
     * @param ScreenData
     */
    public static void UpdateScreen(ScreenDataObject ScreenData) {
        try {
            reallyUpdateScreen(ScreenData, false);
        } catch (NullPointerException e) {
            handleException("Updating Screen", e);
        }
    }

    /**
     * update the screen of the current data being processed
     *
     * @param ScreenData the screen to be printed
     * @param ForceRecalculate
     */
    private static void reallyUpdateScreen(ScreenDataObject ScreenData, boolean ForceRecalculate) {
        try {
            // first, grab all the stuff
            SizeObject Size = ScreenData.getSize();
            CanvasCursorObject Cursor = CanvasCursorObject.ConvertFromBuffer(ScreenData.getCursor());
            CharacterObject[][] Characters = ScreenData.getCharacters();
            Color BackgroundColor = ScreenData.getBackgroundColor();

            // make sure the character arrays are the same size
            if (Characters.length != characters.length || Characters[0].length != characters[0].length) {
                // uh oh, error
                try {
                    // Thrown and caught at once so the log gets a stack trace; the update is
                    // dropped and nothing is redrawn.
                    throw new IllegalArgumentException("Cannot draw characters, incorrect array dimensions");
                } catch (Exception e) {
                    LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, e, null);
                    return;
                }
            }

            // stop it from flashing
            stopBlinking();

            // recalulate font size if width and heights of thing is different
            if (size.Columns() != Size.Columns() || size.Lines() != Size.Lines() || ForceRecalculate) {
                // set the new size, then force the font to fit it
                size.SetSize(Size.Lines(), Size.Columns());
                font.ResizeFont();
                CanvasConstants.CalculateValues(font);
                // get the width and height of the drawable caharacter area
                int textAreaWidth = CanvasConstants.Round(font.GetWidth() * Size.Columns());
                // E.g. font height 20 x 24 lines = 480 px; on a 600 px canvas the top and bottom
                // padding is 60.
                int textAreaHeight = CanvasConstants.Round(font.GetHeight() * Size.Lines());
                // get the spaces on the sides and top and bottom
                padding_leftRight = CanvasConstants.Round((characterBackgroundCanvas.getWidth() - textAreaWidth) / 2.0F);
                padding_topBottom = CanvasConstants.Round((characterBackgroundCanvas.getHeight() - textAreaHeight) / 2.0F);
            }

            // set the background color
            if (backgroundColor.get() != BackgroundColor) {
                backgroundColor.set(BackgroundColor);
            }

            // only if the cursor has changed do we need to set the cursor
            if (cursor.GetColumn() != Cursor.GetColumn() || cursor.GetLine() != Cursor.GetLine()) {
                // set it
                cursor.SetPosition(Cursor.GetLine(), Cursor.GetColumn(), Size);
                cursor.SetOverrideMode(Cursor.InOverrideMode());
                // recalculates it
                cursor.Recalculate(new Dimension2D(padding_leftRight, padding_topBottom), font);
            }

            // this is the only way to do it for a threaded system
            synchronized (characters) {
                synchronized (blinkingChars) {
                    // Arrays.equals on these grids compares each row array by reference, so this
                    // is true unless both grids share the same row arrays; in practice the copy
                    // below runs on every update.
                    if (!Arrays.equals(characters, Characters)) {
                        // copy over the new characters
                        for (int line = 0; line < characters.length; line++) {
                            for (int column = 0; column < characters[line].length; column++) {
                                // A null incoming cell leaves the previous character and blink
                                // flag in place; it does not blank the cell.
                                if (Characters[line][column] != null) {
                                    // set it
                                    characters[line][column] = Characters[line][column].clone();
                                    // know if it blinks or not too
                                    blinkingChars[line][column] = Characters[line][column].IsBlink();
                                }
                            }
                        }

                        // if we're in FSHPAL mode, there are a few things we need to do
                        if (DataProcessor.isInFSHPALMode()) {
                            // fill the background of scaled characters across their whole
                            // scaled area, except for characters inside a field
                            // <editor-fold defaultstate="collapsed">
                            boolean inField = false;
                            boolean isBracket = false;
                            for (int line = 0; line < characters.length; line++) {
                                for (int column = 0; column < characters[line].length; column++) {
                                    if (characters[line][column] != null && characters[line][column].GetScale() != 1) {
                                        // set the background
                                        int scale = characters[line][column].GetScale();
                                        Color bkgColor = characters[line][column].GetBackgroundColor();

                                        if (characters[line][column].GetCharacter() == '[') {
                                            // we're in the field
                                            inField = true;
                                            isBracket = true;
                                        } else if (characters[line][column].GetCharacter() == ']') {
                                            // leaving the field
                                            inField = false;
                                            isBracket = true;
                                        } else if (isBracket) {
                                            // past the bracket now
                                            isBracket = false;
                                        }

                                        // is it okay to jump into this loop of code?
                                        if (!inField || isBracket) {
                                            // The colour spreads over a scale x scale block
                                            // starting at this cell and is clipped at the array
                                            // edges; e.g. scale 2 at screen line 5, column 10
                                            // fills lines 5–6, columns 10–11.
                                            for (int scaleLine = line; scaleLine < line + scale && scaleLine < characters.length; scaleLine++) {
                                                for (int scaleCol = column; scaleCol < column + scale && scaleCol < characters[scaleLine].length; scaleCol++) {
                                                    // set it
                                                    characters[scaleLine][scaleCol].SetBackgroundColor(bkgColor);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // </editor-fold>
                        }
                    }
                }
            }
            // need to redraw to the new changes
            redrawCurrentData();
        } catch (NullPointerException e) {
            // Only null pointers are caught; any other runtime exception reaches the caller.
            handleException("update screen Command", e);
        }
    }

    /**
     * the size or position changed of the canvas view
     */
    private static void heightOrWidthChanged() {
        // Order matters: the font is resized first because CalculateValues and the padding depend
        // on its width and height.
        try {
            // recalculate the font stuff
            font.ResizeFont();
            // then get the other size related stuff
            CanvasConstants.CalculateValues(font);
            // get the width and height of the drawable caharacter area
            int textAreaWidth = CanvasConstants.Round(font.GetWidth() * size.Columns());
            int textAreaHeight = CanvasConstants.Round(font.GetHeight() * size.Lines());
            // get the spaces on the sides and top and bottom
            padding_leftRight = CanvasConstants.Round((characterBackgroundCanvas.getWidth() - textAreaWidth) / 2.0F);
            padding_topBottom = CanvasConstants.Round((characterBackgroundCanvas.getHeight() - textAreaHeight) / 2.0F);
            // change the cursor position
            cursorLastColumn = 0;
            cursorLastLine = 0;
            cursor.Recalculate(new Dimension2D(padding_leftRight, padding_topBottom), font);
            // re-draw the data
            redrawCurrentData();
            // give the canvas a chance to redraw too
            if (Platform.isFxApplicationThread()) {
                // The developer overlay is redrawn only on the FX thread and on the alpha or
                // higher channel.
                if (Version.isUpdateChannelOrHigher(Version.UpdateChannelTypes.ALPHA)) {
                    new drawDevelopmentCanvas().run();
                }
            } else {
                System.err.println("**** Unable to update development canvas, not on FX thread");
            }
        } catch (NullPointerException e) {
            handleException("height or width changed Command", e);
        }
    }

    /**
     * If screen needs some type of re-drawing, do it again...
     */
    private static void redrawCurrentData() {
        try {
            // stop blinking before redrawing
            stopBlinking();
            if (stopped.get()) {
                // shutting down
                return;
            }
            // make a call
            Platform.runLater(new updateConsoleScreen(size, characters, backgroundColor.get()));
        } catch (NullPointerException e) {
            handleException("redraw current data Command", e);
        }
    }

    /**
     * the amount of area that pads the text on the view
     *
     * @return
     */
    static Dimension2D GetPadding() {
        // Whole pixels between the canvas edge and the text area, set by the last resize.
        return new Dimension2D(padding_leftRight, padding_topBottom);
    }

    /**
     * set a scroll box of the scrolled content
     *
     * @param ScrollBox
     */
    public static void SetScrollBox(ScrollBoxObject ScrollBox) {
        // Only replaces the property; unlike AddInteractionObject it clears no area and schedules
        // no redraw.
        scrollBox.set(ScrollBox);
    }

    /**
     * remove a scroll box from the canvas. Will remove regardless of whether
     * there is a box or not
     */
    public static void RemoveScrollBox() {
        scrollBox.set(null);
    }

    /**
     * add an interactive item to the screen
     *
     * @param Object the object to add. Interactive objects within its bounds
     * are cleared first
     */
    public static void AddInteractionObject(BaseScreenInteractionObject Object) {
        // clear the area this object covers
        ClearInteractiveAreasWithin(Object.Line, Object.GetEndLine(), Object.Column, Object.GetEndColumn());

        // need to do some sorting through
        if (Object instanceof BaseGUIInteractionObject) {
            // add to GUI interactive
            synchronized (newGuiInteractiveItems) {
                // GUI objects are only queued; no node is built until drawGUIInteractionItems
                // runs. Nothing in this method schedules a redraw.
                newGuiInteractiveItems.add((BaseGUIInteractionObject) Object);
            }
        } else if (Object instanceof ScrollBoxObject) {
            // just hang this on there
            debugOutput("Adding scroll box");
            // A new scroll box replaces the old one rather than adding a second.
            if (scrollBox.get() != null) {
                interactionItems.remove(scrollBox.get());
            }
            // replace the scroll box
            scrollBox.set((ScrollBoxObject) Object);
        } else {
            if (Object instanceof MenuBoxObject) {
                debugOutput("Adding menu box on line %d, column %d, %d lines, %d columns",
                        Object.Line, Object.Column, Object.Lines, Object.Columns);
            }
            // add to plain interactive, we good
            synchronized (interactionItems) {
                // The list is re-sorted after every add; that order decides which object a click
                // finds first and the tab count used for fields.
                interactionItems.add(Object);
                Collections.sort(interactionItems);
            }
        }
    }

    /**
     * add a list of interactive objects to the screen to be displayed
     *
     * @param Objects
     */
    public static void AddInteractionObjects(List<? extends BaseScreenInteractionObject> Objects) {
        // if null or empty, can't load
        if (Objects == null || Objects.size() < 1) {
            // A null or empty list does nothing.
            return;
        }
        debugOutput("adding %d interactive objects", Objects.size());
        // can just throw them in
        synchronized (interactionItems) {
            // Lock order interactionItems, then newGuiInteractiveItems. Unlike
            // AddInteractionObject this clears no area, and a scroll box goes in as a plain item.
            synchronized (newGuiInteractiveItems) {
                // loop and add
                for (BaseScreenInteractionObject Object : Objects) {
                    if (Object instanceof BaseGUIInteractionObject) {
                        // add to GUI interactive
                        newGuiInteractiveItems.add((BaseGUIInteractionObject) Object);
                    } else {
                        // add to plain interactive, we good
                        interactionItems.add(Object);
                    }
                }
                // One sort for the whole batch.
                Collections.sort(interactionItems);
            }
        }
    }

    /**
     * clear all the interactive non field objects
     */
    public static void ClearAllInteractiveAreas() {
        // Fields survive this; everything else, GUI items and the scroll box included, is dropped.
        // Nothing is redrawn here, and GUI nodes stay in the pane until the next GUI draw sees the
        // count change.
        debugOutput("Clearing all interactive areas");
        // loop over the list of interactive items
        synchronized (interactionItems) {
            if (interactionItems.size() > 0) {
                // determine a list to remove
                List<BaseScreenInteractionObject> objectsToRemove = new ArrayList<>();
                // loop
                for (BaseScreenInteractionObject interactionObj : interactionItems) {
                    if (!(interactionObj instanceof FieldObject)) {
                        // add to the list
                        objectsToRemove.add(interactionObj);
                    }
                }
                // should we remove this?
                if (!objectsToRemove.isEmpty()) {
                    // removing
                    interactionItems.removeAll(objectsToRemove);
                }
            }
        }
        // clear the GUI interactive items
        synchronized (guiInteractiveItems) {
            // just clear it
            guiInteractiveItems.clear();
        }
        // clear the GUI interactive items also
        synchronized (newGuiInteractiveItems) {
            // just clear it
            newGuiInteractiveItems.clear();
        }
        // also the scroll box
        scrollBox.set(null);
    }

    /**
     * clear any interactive areas within a range
     *
     * @param StartLine the starting line to clear...
     * @param EndLine to the ending line
     * @param StartColumn with the starting column...
     * @param EndColumn going to the ending one
     * @return true if something was cleared, false otherwise
     */
    public static boolean ClearInteractiveAreasWithin(short StartLine, short EndLine, short StartColumn, short EndColumn) {
        // boolean determining if this search cleared something
        boolean clearedSomething = false;
        // simple stuff, output
        debugOutput("Clearing Interactive Areas from %d line, %d column", StartLine, StartColumn);
        debugOutput("  to %d line, %d column", EndLine, EndColumn);

        // will run down the list of item to clear and clear them
        synchronized (interactionItems) {
            // Fields are never removed by an area clear; GUI items and the scroll box are removed
            // whatever their type.
            if (!interactionItems.isEmpty()) {
                // create a list to remove
                List<BaseScreenInteractionObject> objectsToRemove = new ArrayList<>();
                for (BaseScreenInteractionObject interactionObj : interactionItems) {
                    if (interactionObj.IsWithin(StartLine, EndLine, StartColumn, EndColumn)
                            && !(interactionObj instanceof FieldObject)) {
                        // add to clear list
                        objectsToRemove.add(interactionObj);
                    }
                }
                // are there items to remove?
                if (!objectsToRemove.isEmpty()) {
                    debugOutput("  clearing %d basic interactive objects", objectsToRemove.size());
                    // removing
                    interactionItems.removeAll(objectsToRemove);
                    // set the clear set
                    clearedSomething = true;
                    // fire the plain interactive runnable
                    drawInteractionItems runMe = new drawInteractionItems();
                    // should we fire it now?
                    if (Platform.isFxApplicationThread()) {
                        // On the FX thread this draws while the interactionItems lock is held; the
                        // runnable takes the same lock again, which a Java monitor allows for the
                        // same thread.
                        runMe.run();
                    } else {
                        Platform.runLater(runMe);
                    }
                }
            }
        }

        // should GUI interactive object's be removed?
        boolean drawGUIInteractive = false;
        // a rummaging through GUI interactive items list is in order...
        synchronized (guiInteractiveItems) {
            if (!guiInteractiveItems.isEmpty()) {
                // list of items to remove
                List<BaseGUIInteractionObject> objectsToRemove = new ArrayList<>();
                // loop
                for (BaseGUIInteractionObject interactionObj : guiInteractiveItems) {
                    if (interactionObj.IsWithin(StartLine, EndLine, StartColumn, EndColumn)) {
                        // add to list of objects to clear
                        objectsToRemove.add(interactionObj);
                    }
                }
                // is there objects to clear out?
                if (!objectsToRemove.isEmpty()) {
                    // Nodes for removed GUI items are taken out of the pane on the next GUI draw,
                    // when the visible count no longer matches.
                    debugOutput("  clearing %d GUI interactive objects", objectsToRemove.size());
                    // remove them
                    guiInteractiveItems.removeAll(objectsToRemove);
                    // set that we cleared something
                    drawGUIInteractive = true;
                    clearedSomething = true;
                }
            }
        }

        // a rummaging through GUI interactive items list is in order...
        synchronized (newGuiInteractiveItems) {
            if (!newGuiInteractiveItems.isEmpty()) {
                // list of items to remove
                List<BaseGUIInteractionObject> objectsToRemove = new ArrayList<>();
                // loop
                for (BaseGUIInteractionObject interactionObj : newGuiInteractiveItems) {
                    if (interactionObj.IsWithin(StartLine, EndLine, StartColumn, EndColumn)) {
                        // add to list of objects to clear
                        objectsToRemove.add(interactionObj);
                    }
                }
                // is there objects to clear out?
                if (!objectsToRemove.isEmpty()) {
                    debugOutput("  clearing %d new GUI interactive objects", objectsToRemove.size());
                    // remove them
                    newGuiInteractiveItems.removeAll(objectsToRemove);
                    // set that we cleared something
                    drawGUIInteractive = true;
                    clearedSomething = true;
                }
            }
        }

        // if we cleared a GUI interactive item, fire it off
        if (drawGUIInteractive) {
            drawGUIInteractionItems runMe = new drawGUIInteractionItems();
            if (Platform.isFxApplicationThread()) {
                runMe.run();
            } else {
                Platform.runLater(runMe);
            }
        }

        // should we clear the scroll bar?
        if (scrollBox.get() != null
                && scrollBox.get().IsWithin(StartLine, EndLine, StartColumn, EndColumn)) {
            debugOutput("  clearing scroll box");
            scrollBox.set(null);
            // The return value is true if anything was removed from any list or the scroll box was
            // cleared.
            clearedSomething = true;
        }

        // did we clear anything?
        return clearedSomething;
    }

    /**
     * any interactive objects currently being displayed?
     *
     * @return true if there are, false otherwise
     */
    public static boolean HasInteractiveObjects() {
        // The scroll box is not counted here.
        synchronized (interactionItems) {
            if (!interactionItems.isEmpty()) {
                return true;
            }
        }

        synchronized (guiInteractiveItems) {
            if (!guiInteractiveItems.isEmpty()) {
                return true;
            }
        }

        synchronized (newGuiInteractiveItems) {
            if (!newGuiInteractiveItems.isEmpty()) {
                return true;
            }
        }

        // none found
        return false;
    }

    /**
     * the number of fields existing on screen
     *
     * @return the field count or 0 if none
     */
    public static int NumberOfFields() {
        // starting out at none
        int count = 0;
        // loop over the list
        synchronized (interactionItems) {
            for (BaseScreenInteractionObject interactionObj : interactionItems) {
                if (interactionObj instanceof FieldObject) {
                    // add to the count
                    count++;
                }
            }
        }
        // return the count of fields
        return count;
    }

    /**
     * are there any fields on the screen
     *
     * @return true if fields are found, false otherwise
     */
    public static boolean HasFields() {
        // loop over the list
        synchronized (interactionItems) {
            for (BaseScreenInteractionObject interactionObj : interactionItems) {
                if (interactionObj instanceof FieldObject) {
                    // one has fields
                    return true;
                }
            }
        }
        // if we're here, no fields
        return false;
    }

    /**
     * clear all the fields on the screen
     */
    public static void ClearFields() {
        SetFields(null);
    }

    /**
     * set all the fields on the screen. This will remove any the screen
     * contains already and set these
     *
     * @param FieldsFound
     */
    public static void SetFields(List<FieldObject> FieldsFound) {
        // remove all the fields now
        synchronized (interactionItems) {
            // Replaces every field; a null or empty list just removes them all and disables Copy
            // Field.
            if (!interactionItems.isEmpty()) {
                // the fields to remove
                List<BaseScreenInteractionObject> toRemove = new ArrayList<>();
                // loop over the list
                for (BaseScreenInteractionObject interactionObj : interactionItems) {
                    if (interactionObj instanceof FieldObject) {
                        // add it to remove
                        toRemove.add(interactionObj);
                    }
                }
                // remove all of the found fields
                interactionItems.removeAll(toRemove);
            }
            // now add the fields found, if any are to be added
            if (FieldsFound != null && !FieldsFound.isEmpty()) {
                // just add the entire list, no reference involved
                interactionItems.addAll(FieldsFound);
                // enable the copy field command
                Main.getWindowController().Edit_Copy_Field.setDisable(false);
            } else {
                // disable the copy field command
                Main.getWindowController().Edit_Copy_Field.setDisable(true);
            }
        }
        // force the canvas to draw
        drawInteractionItems runMe = new drawInteractionItems();
        if (Platform.isFxApplicationThread()) {
            runMe.run();
        } else {
            Platform.runLater(runMe);
        }
        // do the same for GUI interactive items
        if (newGuiInteractiveItems.size() > 0 || guiInteractiveItems.size() > 0) {
            drawGUIInteractionItems runMe2 = new drawGUIInteractionItems();
            if (Platform.isFxApplicationThread()) {
                runMe2.run();
            } else {
                Platform.runLater(runMe2);
            }
        }
    }

    /**
     * the field the cursor is currently over
     *
     * @return the field object if the current cursor is within a field, null
     * otherwise
     */
    public static FieldObject GetCurrentField() {
        try {
            // first, get the cursor
            short curCol = cursor.GetColumn();
            short curLine = cursor.GetLine();

            // loop over the list, find the field
            synchronized (interactionItems) {
                // The first field in list order that contains the cursor wins.
                if (interactionItems.isEmpty()) {
                    return null;
                }
                for (BaseScreenInteractionObject field : interactionItems) {
                    if (field instanceof FieldObject && field.IsWithin(curLine, curCol)) {
                        // found it
                        return (FieldObject) field;
                    }
                }
            }
        } catch (NullPointerException e) {
            handleException("get current field Command", e);
        }
        // if we're down here, not in a field or an error
        return null;
    }

    /**
     * get a field at a specific location
     *
     * @param Line the line to look on
     * @param Column the column to find the field on
     * @return the field found or null if not found at this location
     */
    private static FieldObject GetFieldAt(short Line, short Column) {
        // look at the given area
        synchronized (interactionItems) {
            // The first field in list order that covers the cell wins; null if none.
            if (interactionItems.isEmpty()) {
                return null;
            }
            // loop over the items
            for (BaseScreenInteractionObject field : interactionItems) {
                // is this at that location?
                if (field instanceof FieldObject && field.IsWithin(Line, Column)) {
                    // found it
                    return (FieldObject) field;
                }
            }
        }
        // return nothing found
        return null;
    }

    /**
     * gets the color used by interactive console items to draw the box around
     * the object to make it stick out
     *
     * @param backgroundColor the background color of the console
     * @return if the background is above a certain brightness, this will return
     * a darker color, otherwise a lighter one will be returned
     */
    private static Color getButtonBoxColor(Color backgroundColor) {
        // do these first so we don't call the method repetitively
        boolean redHigh = backgroundColor.getRed() > 0.5F;
        boolean greenHigh = backgroundColor.getGreen() > 0.5F;
        boolean blueHigh = backgroundColor.getBlue() > 0.5F;

        // Darker only when all three channels are above 0.5; e.g. grey (0.8, 0.8, 0.8) gets
        // darker, yellow (1, 1, 0) gets brighter because its blue is low.
        if (redHigh && greenHigh && blueHigh) {
            // really bright, return darker
            return backgroundColor.darker();
        } else {
            // return brighter
            return backgroundColor.brighter();
        }
    }

    /**
     * start the blinking of the text to blink
     */
    private static void startBlinking() {
        // make sure we're allowed to do this
        if (stopped.get()) {
            // shutting down
            return;
        }
        synchronized (BlinkingTimer) {
            // A TimerTask cannot be scheduled again once cancelled or scheduled, so each start
            // uses a new instance after cancelling the old one.
            if (BlinkingTimerTask != null) {
                BlinkingTimerTask.cancel();
            }
            // get rid of leftover tasks that were cancelled
            BlinkingTimer.purge();
            // make a task and set it going
            BlinkingTimerTask = new BlinkingTimerTaskClass();
            // start it going. every second with a .5 second wait to start
            BlinkingTimer.scheduleAtFixedRate(BlinkingTimerTask, 500L, 1000L);
        }
    }

    /**
     * stop the blinking of the text
     */
    private static void stopBlinking() {
        // The blink canvas is not cleared here, and a draw already posted with runLater still
        // runs, so the last blink state can stay on screen until the next redraw.
        synchronized (BlinkingTimer) {
            // if we have a timer task, cancel it
            if (BlinkingTimerTask != null) {
                BlinkingTimerTask.cancel();
            }
            // get rid of leftover tasks that were cancelled
            BlinkingTimer.purge();
        }
    }

    /**
     * draw the cursor on the console
     */
    private static void drawCursor() {
        // Draws onto blinkingCanvas, so it must run on the FX thread; called at the end of each
        // screen draw and on non-blink ticks.
        try {
            verboseOutput("Drawing Cursor at %d line, %d column", cursor.GetLine(), cursor.GetColumn());
            // need to get the character too so we can do blinking properly
            CharacterObject cursorCharacter = GetCharacterAt(cursor.GetLine(), cursor.GetColumn());
            // need the graphics context
            GraphicsContext blinkGC = blinkingCanvas.getGraphicsContext2D();

            // determine if we need to redraw the cursor values
            if (cursorLastLine != cursor.GetLine() || cursorLastColumn != cursor.GetColumn()) {
                cursorLastLine = cursor.GetLine();
                cursorLastColumn = cursor.GetColumn();
                // if we're in a field, we need to work with that too
                FieldObject cursorField = CanvasManager.GetCurrentField();
                // In a field the cursor takes the field's scale for its box, font size and clip
                // width.
                if (cursorField != null) {
                    // the cursor is in a field, so it's styled with the field's scale
                    short fieldScale = cursorField.FieldScale;
                    // find the x position of the cursor column
                    cursorCharX = (padding_leftRight - font.GetWidth());
                    // Equivalent to padding + width x (column - 1); e.g. padding 40, width 9,
                    // column 5 gives 31 + 45 = 76.
                    for (short c = 1; c <= cursor.GetColumn(); c++) {
                        // add the width
                        cursorCharX = cursorCharX + font.GetWidth();
                    }
                    cursorCharY = cursor.GetCharY() - CanvasConstants.CharacterYOffset();
                    // so it doesn't get flashed over during blinking redraw
                    cursorBackX = CanvasConstants.Round(cursorCharX - 0.5);
                    // Matches the field box's top in drawInteractionItems (half of
                    // FieldBoxYSpacing minus FieldBoxYAdjust) so the cursor fits inside the drawn
                    // field.
                    cursorBackY = CanvasConstants.Round(cursor.GetCharY() + CanvasConstants.FieldBoxYSpacing() / 2.0F - CanvasConstants.FieldBoxYAdjust());
                    // the width of the styled cursor
                    cursorBackWidth = CanvasConstants.Round((font.GetWidth() * fieldScale) + 1);
                    // the height of the styled cursor
                    cursorBackHeight = CanvasConstants.Round((font.GetHeight() * fieldScale) - CanvasConstants.FieldBoxYSpacing() - CanvasConstants.FieldBoxYAdjust());
                    // using a JavaFX font
                    cursorFont = Font.font(font.GetJavaFont().getFamily(), CanvasConstants.FontWeight(), font.GetFontSize() * fieldScale);
                } else {
                    // not scaled
                    cursorCharX = cursor.GetCharX();
                    cursorCharY = cursor.GetCharY() - CanvasConstants.CharacterYOffset();
                    // so it doesn't get flashed over during blinking redraw
                    cursorBackX = CanvasConstants.Round(cursorCharX - 0.5);
                    cursorBackY = CanvasConstants.Round(cursor.GetCharY() - 0.5F);
                    // the width of the styled cursor
                    cursorBackWidth = CanvasConstants.Round(font.GetWidth() + 1);
                    // the height of the styled cursor
                    cursorBackHeight = CanvasConstants.Round(font.GetHeight() + 1);
                    cursorFont = font.GetJavaFont();
                }
            }
            // now we can just fill the rectangle
            blinkGC.setFill(cursorCharacter.GetForegroundColor());
            // if in override mode, fill the whole width
            // need to setup the overall width to fill
            if (cursor.InOverrideMode()) {
                // Override mode fills the whole cell; insert mode draws a 4 px bar at the bottom
                // of the glyph box.
                blinkGC.fillRect(cursorBackX, cursorBackY, cursorBackWidth, cursorBackHeight);
            } else {
                // we're cool, just use the bottom portion
                blinkGC.fillRect(cursorBackX, cursorCharY + font.GetHeight() - 4, cursorBackWidth, 4);
            }
            // draw the string pressent where the cursor is
            // change the stroke color
            blinkGC.setFill(cursorCharacter.GetBackgroundColor());
            // set the font
            blinkGC.setFont(cursorFont);
            // draw it
            blinkGC.fillText(cursorCharacter.toString(), cursorCharX, cursorCharY, cursorBackWidth - 1);
        } catch (Exception e) {
            // Any failure is logged and the cursor is left as it was.
            LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, e);
        }
    }

    /**
     * print out the characters on the console screen
     */
    public static void PrintCharacters() {
        // get the characters
        CharacterObject[][] screenChars;
        synchronized (characters) {
            // Shallow: the row arrays are still shared, so cells can change while the job is
            // built.
            screenChars = characters.clone();
        }
        SizeObject screenSize = new SizeObject();
        synchronized (size) {
            screenSize.SetSize(size.Lines(), size.Columns());
        }

        // clear any print jobs
        PrinterManager.ClearPrintData(1);
        // open the printer
        PrinterManager.OpenPrinterOnPort(1);

        // loop through lines
        for (int line = 1; line <= screenSize.Lines(); line++) {
            // loop through columns
            for (int col = 1; col <= screenSize.Columns(); col++) {
                // get the character at this point
                PrinterManager.DataForJob(1, screenChars[line][col].GetCharacter());
            }
            // only if we're not on the last line
            if (line < screenSize.Lines()) {
                // line break please
                PrinterManager.DataForJob(1, '\r');
                PrinterManager.DataForJob(1, '\n');
            }
        }

        // now we print the job then
        PrinterManager.PrintJob(1);
    }

    /**
     * debug mode output to the console to view the characters on the canvas
     * console
     */
    public static void OutputCharactersToConsole() {
        // The dump runs only when the ERROR level is being logged; otherwise only the current
        // level is printed.
        if (!LoggingManager.IsLoggingLevel(LoggerObject.LOGLEVEL.ERROR)) {
            System.out.println("Current level is " + LoggingManager.GetLoggingLevel());
            return;
        }
        // first, create our output builder
        StringBuilder strBld = new StringBuilder();

        synchronized (characters) {
            // output size
            strBld.append("\nSize: ").append(size.Lines()).append(" Lines, ");
            strBld.append(size.Columns()).append(" Columns");
            strBld.append("\nOutputing Canvas Characters:\n");
            // output the column numbers
            strBld.append("   ");
            // loop through column numbers
            for (int column = 1; column <= size.Columns(); column++) {
                if (column < 10) {
                    strBld.append(column);
                } else {
                    strBld.append(column % 10);
                }
            }
            // A prefix one space shorter than the digit row, starting at column 0, so the tens
            // markers line up: "0---------1---------2" marks columns 0, 10 and 20.
            strBld.append('\n');
            // output the collector of line numbers
            strBld.append("  ");
            // loop through column numbers
            int tens = 0;
            for (int column = 0; column <= size.Columns(); column++) {
                if (column % 10 == 0) {
                    if (tens < 10) {
                        strBld.append(tens);
                    } else {
                        strBld.append(tens % 10);
                    }
                    tens++;
                } else {
                    strBld.append("-");
                }
            }
            strBld.append('\n');
            // now loop through the characters
            for (int line = 1; line <= size.Lines(); line++) {
                // add a space so the columns line up
                if (line < 10) {
                    // Line numbers up to 9 get a leading space so every row prefix is three
                    // characters wide; the grid has at most 43 lines.
                    strBld.append(" ");
                }
                // add the line number
                strBld.append(line).append("|");
                for (int column = 1; column <= size.Columns(); column++) {
                    if (characters[line][column] != null) {
                        // add this character
                        strBld.append(characters[line][column].GetCharacter());
                    } else {
                        // else irregular space
                        strBld.append(" ");
                    }
                }
                strBld.append("|\n");
            }
            // output the bottom of the display
            strBld.append("   ");
            // loop through column numbers
            for (int column = 1; column <= size.Columns(); column++) {
                strBld.append("-");
            }
            strBld.append('\n');
            // print it out
            LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, strBld.toString());
            // clear the string builder
            strBld.setLength(0);

            // print sizes out
            strBld.append("\nOutput Character Sizes:\n");
            // output the column numbers
            strBld.append("   ");
            // loop through column numbers
            for (int column = 0; column <= size.Columns(); column++) {
                if (column < 10) {
                    strBld.append(column);
                } else {
                    strBld.append(column % 10);
                }
            }
            strBld.append('\n');
            // output the collector of line numbers
            strBld.append("  ");
            // loop through column numbers
            tens = 0;
            for (int column = 0; column <= size.Columns(); column++) {
                if (column % 10 == 0) {
                    if (tens < 10) {
                        strBld.append(tens);
                    } else {
                        strBld.append(tens % 10);
                    }
                    tens++;
                } else {
                    strBld.append("-");
                }
            }
            strBld.append('\n');
            // now loop through the characters
            short curScale = 0;
            for (int line = 1; line <= size.Lines(); line++) {
                // add a space so the columns line up
                if (line < 10) {
                    strBld.append(" ");
                }
                // add the line number
                strBld.append(line).append("|");
                for (int column = 1; column <= size.Columns(); column++) {
                    // determine the size of this character
                    curScale = 0;
                    if (characters[line][column] != null) {
                        curScale = characters[line][column].GetScale();
                    }
                    // Unscaled cells show a blank, scales 2–9 show the digit, and 10 or more shows
                    // x.
                    if (curScale > 1 && curScale < 10) {
                        strBld.append(curScale);
                    } else if (curScale > 9) {
                        strBld.append("x");
                    } else {
                        strBld.append(" ");
                    }
                }
                strBld.append("|\n");
            }
            // output the bottom of the display
            strBld.append("   ");
            // loop through column numbers
            for (int column = 1; column <= size.Columns(); column++) {
                strBld.append("-");
            }
            strBld.append('\n');
            // print it out
            LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, strBld.toString());
            // clear the string builder
            strBld.setLength(0);

            // output foreground colors
            strBld.append("\nOutput Character Foreground Colors: (in r-g-b)\n");
            // output the column numbers
            strBld.append("   ");
            // loop through column numbers
            for (int column = 1; column <= size.Columns(); column++) {
                // color will be in 255-255-255 format
                strBld.append(String.format("%6d     |", column));
            }
            strBld.append('\n');
            // now loop through the characters
            for (int line = 1; line <= size.Lines(); line++) {
                // add a space so the columns line up
                if (line < 10) {
                    strBld.append(" ");
                }
                // add the line number
                strBld.append(line).append("|");
                for (int column = 1; column <= size.Columns(); column++) {
                    // color components from 0-255
                    String curColor = "           |";
                    // Compared by reference with the default colour; only other instances are
                    // printed.
                    if (characters[line][column] != null
                            && characters[line][column].GetForegroundColor() != Colors.DefaultForegroundColor()) {
                        // Each cell is 12 characters, matching the "%6d     |" header; e.g. (1.0,
                        // 0.5, 0) prints "255-127-  0|" since 0.5 x 255 truncates to 127.
                        curColor = String.format("%3d-%3d-%3d|",
                                (int) (characters[line][column].GetForegroundColor().getRed() * 255),
                                (int) (characters[line][column].GetForegroundColor().getGreen() * 255),
                                (int) (characters[line][column].GetForegroundColor().getBlue() * 255)
                        );
                    }
                    strBld.append(curColor);
                }
                strBld.append("|\n");
            }
            // output the bottom of the display
            strBld.append("   ");
            // loop through column numbers
            for (int column = 1; column <= size.Columns(); column++) {
                strBld.append("------------");
            }
            strBld.append('\n');
            // print it out
            LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, strBld.toString());
            // clear the string builder
            strBld.setLength(0);

            // output background colors
            strBld.append("\nOutput Character Background Colors: (in r-g-b)\n");
            // output the column numbers
            strBld.append("   ");
            // loop through column numbers
            for (int column = 1; column <= size.Columns(); column++) {
                // color will be in 255-255-255 format
                strBld.append(String.format("%6d     |", column));
            }
            strBld.append('\n');
            // now loop through the characters
            for (int line = 1; line <= size.Lines(); line++) {
                // add a space so the columns line up
                if (line < 10) {
                    strBld.append(" ");
                }
                // add the line number
                strBld.append(line).append("|");
                for (int column = 1; column <= size.Columns(); column++) {
                    // color components from 0-255
                    String curColor = "           |";
                    if (characters[line][column] != null
                            && characters[line][column].GetBackgroundColor() != Colors.DefaultBackgroundColor()) {
                        curColor = String.format("%3d-%3d-%3d|",
                                (int) (characters[line][column].GetBackgroundColor().getRed() * 255),
                                (int) (characters[line][column].GetBackgroundColor().getGreen() * 255),
                                (int) (characters[line][column].GetBackgroundColor().getBlue() * 255)
                        );
                    }
                    strBld.append(curColor);
                }
                strBld.append("|\n");
            }
            // output the bottom of the display
            strBld.append("   ");
            // loop through column numbers
            for (int column = 1; column <= size.Columns(); column++) {
                strBld.append("------------");
            }
            strBld.append('\n');
            // print it out
            LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, strBld.toString());
            // clear the string builder
            strBld.setLength(0);
        }
    }

    /**
     * get the clicked column off the x axis of the mouse click
     *
     * @param ClickedX the x axis click
     * @return the column
     */
    static short getClickedColumn(double ClickedX) {
        // if the click was on the pad, return -1
        if (ClickedX - padding_leftRight < 0) {
            // A click in the left padding gives -1; there is no upper bound, so clicks right of
            // the text area give columns beyond size.Columns().
            return -1;
        }
        // remove the padding, calculate the character, return
        return (short) (((ClickedX - padding_leftRight) / font.GetWidth()) + 1);
    }

    /**
     * get the clicked line off the y axis of the mouse click
     *
     * @param ClickedY the y axis click
     * @return the line
     */
    static short getClickedLine(double ClickedY) {
        // if the click was on the pad, return -1
        if (ClickedY - padding_topBottom < 0) {
            // A click in the top padding gives -1; clicks below the text area give lines beyond
            // size.Lines().
            return -1;
        }
        // remove the padding, calculate the character, return
        return (short) (((ClickedY - padding_topBottom) / font.GetHeight()) + 1);
    }

    /**
     * the background color property of the console
     *
     * @return
     */
    public static ObjectProperty<Color> BackgroundColorProperty() {
        return backgroundColor;
    }

    // <editor-fold defaultstate="collapsed" desc="output">
    /**
     * format and output to the console
     *
     * @param Message
     * @param MessageParts the parts of the message
     */
    static void debugOutput(String Message, Object... MessageParts) {
        // A message with no arguments goes to the plain overload and is never passed through
        // String.format, so a '%' in it is safe there.
        debugOutput(String.format(Message, MessageParts));
    }

    /**
     * send formatted strings to logging manager
     *
     * @param Message
     */
    static void debugOutput(String Message) {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Canvas Manager: " + Message);
    }

    /**
     * format and output to the console
     *
     * @param Message
     * @param MessageParts the parts of the message
     */
    static void verboseOutput(String Message, Object... MessageParts) {
        verboseOutput(String.format(Message, MessageParts));
    }

    /**
     * output verbose information to the console
     *
     * @param Message
     */
    static void verboseOutput(String Message) {
        LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Canvas Manager: " + Message);
    }
    // </editor-fold>

    /**
     * log an exception
     *
     * @param title where the exception happened
     * @param e the exception to be handled
     */
    private static void handleException(String title, Exception e) {
        LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, e, null);
    }

    // <editor-fold defaultstate="collapsed" desc="Nested classes">
    /**
     * this is the runnable to run that will draw characters on the console.
     */
    private static final class updateConsoleScreen implements Runnable {

        /**
         * These are the live shared objects, not copies.
         */
        private final SizeObject Size;
        private final CharacterObject[][] Characters;
        private final Color BackgroundColor;
        /**
         * lastScale is reset to 0 at each line, so this font is rebuilt at the first cell of every
         * line.
         */
        private Font currentFont;

        public updateConsoleScreen(SizeObject size, CharacterObject[][] characters, Color backgroundColor) {
            this.Size = size;
            this.Characters = characters;
            this.BackgroundColor = backgroundColor;
        }

        @Override
        public void run() {
            if (stopped.get()) {
                // shutting down
                return;
            }
            // first, make sure we exist
            if (Size == null || Characters == null || BackgroundColor == null) {
                // can't do anything, sorry
                return;
            }

            try {
                // told ya
                verboseOutput("Drawing Characters on Canvas");
                // clear the selection at this point
                SelectionManager.ClearSelection();

                // clear the blinking canvas
                blinkingCanvas.getGraphicsContext2D().clearRect(0, 0, blinkingCanvas.getWidth(), blinkingCanvas.getHeight());

                // first, get references to graphics architecture stuff
                GraphicsContext foreGC = characterForegroundCanvas.getGraphicsContext2D();
                GraphicsContext backGC = characterBackgroundCanvas.getGraphicsContext2D();

                // the background color
                backGC.setFill(BackgroundColor);
                // set the canvas canvas to the correct color
                backGC.fillRect(0, 0, characterBackgroundCanvas.getWidth(), characterBackgroundCanvas.getHeight());

                // clear the previous screen, so just redraw the whole thang
                foreGC.clearRect(0, 0, characterForegroundCanvas.getWidth(), characterForegroundCanvas.getHeight());

                // make the initial x and y locations
                int startX = padding_leftRight;
                int charY = padding_topBottom;

                // the JavaFX font so we don't call the function every time we use it
                Font normalFont = font.GetJavaFont();

                foreGC.setFont(normalFont);
                // the width and height of the font, only calculate once
                int fontWidth = font.GetWidth();
                int fontHeight = font.GetHeight();

                // the width of the background rectangle. At this point
                // it's not scaled.
                int backgroundWidth = fontWidth + 1;
                // the width of a scaled character
                int scaleWidth = fontWidth;
                // keep track of where we draw the background stuff
                int backgroundY = CanvasConstants.RoundUp(charY - 0.5);
                // offset the text from the background
                charY = charY - CanvasConstants.CharacterYOffset();

                // check if we need to hide the brackets
                boolean showBrackets = true;
                // are we in FSHPAL Mode?
                if (DataProcessor.isInFSHPALMode()) {
                    // hide the brackets when there are fields
                    showBrackets = !HasFields();

                    // are the developer options present to override this?
                    if (Main.getWindowController().Developer_Show_Brackets.isSelected()) {
                        showBrackets = true;
                    }
                }

                // loop over the characters and draw 'em
                short lastScale = 0;
                short currentScale = 1;
                for (short line = 1; line <= Size.Lines(); line++) {
                    // re-set the X value for the next line
                    int charX = startX;
                    // so we're not drawing characters on top of the background color
                    int backgroundX = CanvasConstants.Round(charX - 0.5);

                    // the default background color of a fields
                    Color fieldBkgColor = Characters[line][1].GetBackgroundColor();
                    // the current field looping thru
                    FieldObject currentField = null;
                    // last scale
                    lastScale = 0;

                    for (short column = 1; column <= Size.Columns(); column++) {
                        // get the character
                        CharacterObject character = Characters[line][column];
                        // first get the location we're drawing to
                        charX = startX + (fontWidth * (column - 1));
                        // the background moves too :)
                        // can only draw fillRect wiith ints, so make sure it's rounded
                        backgroundX = CanvasConstants.Round(charX - 0.5);

                        // A null cell draws nothing and keeps the full-canvas background fill.
                        if (character != null) {
                            // are we in FSHPAL Mode?
                            if (DataProcessor.isInFSHPALMode() && character.GetCharacter() == ']') {
                                // end of field no matter how you look at it
                                currentField = null;
                            }

                            // use the field's scale inside a field
                            if (currentField != null) {
                                // sup, we in a field, use the fields scale
                                currentScale = currentField.FieldScale;
                            } else {
                                // use this guy's thing
                                currentScale = character.GetScale();
                            }
                            // need new font if scale changed
                            if (lastScale != currentScale) {
                                // E.g. width 9 at scale 2 gives 18 px of clip width and twice the
                                // font size.
                                scaleWidth = fontWidth * currentScale;
                                currentFont = Font.font(normalFont.getFamily(), CanvasConstants.FontWeight(), normalFont.getSize() * currentScale);
                                foreGC.setFont(currentFont);
                                // set the last scale
                                lastScale = currentScale;
                            }

                            // draw the text, first the background, in reverse? check
                            if (character.IsReverse()) {
                                // just set the foreground color as our fill color
                                backGC.setFill(character.GetForegroundColor());
                            } else {
                                // just set the background color as our fill color
                                backGC.setFill(character.GetBackgroundColor());
                            }
                            // need to style the background if the character is in a field
                            if (currentField != null) {
                                // draw it
                                backGC.fillRect(backgroundX, backgroundY + CanvasConstants.FieldBoxYSpacing(), backgroundWidth, fontHeight - (CanvasConstants.FieldBoxYSpacing() * 2));
                                // reset
                                backGC.setFill(fieldBkgColor);
                            }
                            // draw the background
                            backGC.fillRect(backgroundX, backgroundY, backgroundWidth, fontHeight);

                            // draw it now or not
                            boolean doForeGC = true;
                            // hide the brackets if needed
                            if (!showBrackets && (character.GetCharacter() == '[' || character.GetCharacter() == ']')) {
                                // we don't want to draw this
                                doForeGC = false;
                            }
                            // is it invisible?
                            if (character.IsInvisible()) {
                                // do not draw
                                doForeGC = false;
                            }
                            // is it whitespace?
                            if (Character.isWhitespace(character.GetCharacter())) {
                                // theres no foreground for spacing
                                doForeGC = false;
                            }

                            // draw the foreground if needed
                            if (doForeGC) {
                                foreGC.setFont(currentFont);
                                // set the foreground color
                                if (character.IsReverse()) {
                                    // the default background is transparent, so the console's own is drawn
                                    foreGC.setFill(character.GetBackgroundColor().equals(Color.TRANSPARENT) ? Colors.DefaultBackgroundColor() : character.GetBackgroundColor());
                                } else {
                                    foreGC.setFill(character.GetForegroundColor());
                                }

                                // clip the string to the scaled width
                                foreGC.fillText(character.toString(), charX, charY, scaleWidth);
                            }
                            // adjust field information on whether or not we're in a field
                            // FSHPAL Mode Only
                            if (DataProcessor.isInFSHPALMode() && character.GetCharacter() == '[') {
                                // found a bracket, let's save the background color
                                fieldBkgColor = character.GetBackgroundColor();
                                // mark that we're here
                                currentField = CanvasManager.GetFieldAt(line, column);
                            }
                        }// else, irregular space
                    }
                    // y increases by one row at a time
                    charY = charY + (fontHeight);
                    // increase the background at the same time for the same reason
                    backgroundY += fontHeight;
                }

                // restart the blinking
                startBlinking();
                // draw the cursor, needs to happen at the end
                drawCursor();
                // draw the field's too please
                (new drawInteractionItems()).run();
                // draw GUI'S too
                (new drawGUIInteractionItems()).run();
            } catch (NullPointerException e) {
                // Only null pointers are handled; other exceptions propagate on the FX thread.
                handleException("update screen frame", e);
            }
        }
    }

    /**
     * this class will be in charge of drawing the blinking characters and
     * the cursor on the blinking canvas
     */
    private static class drawBlinkingCharacters implements Runnable {
        // a simple variable to know if we have to draw or not

        private final AtomicBoolean blinkNow = new AtomicBoolean(false);
        /**
         * Starts true so the first timer tick posts a draw; both flags are atomic because the
         * timer thread and the FX thread use them.
         */
        private final AtomicBoolean doneDrawing = new AtomicBoolean(true);

        void setBlinkNow(boolean BlinkNow) {
            blinkNow.set(BlinkNow);
        }

        boolean isDoneDrawing() {
            return doneDrawing.get();
        }

        @Override
        public void run() {
            try {

                // reset the draw the characters mode of the thing
                doneDrawing.set(false);

                // output yo
                CanvasManager.verboseOutput("Drawing Blinking Characters. Blink this time? %s", blinkNow);

                // this is the only way to do it for a threaded system
                synchronized (blinkingChars) {
                    GraphicsContext blinkGC = blinkingCanvas.getGraphicsContext2D();

                    // Cleared with the foreground canvas's size, which is the same since every
                    // canvas is bound to the pane.
                    blinkGC.clearRect(0, 0, characterForegroundCanvas.getWidth(), characterForegroundCanvas.getHeight());

                    // the normal font
                    Font normalFont = font.GetJavaFont();
                    // the width and height of the font, only calculate once
                    int fontWidth = CanvasConstants.RoundUp(font.GetWidth());
                    int fontHeight = CanvasConstants.RoundUp(font.GetHeight());
                    // the width and height of the background rectangle. At this point
                    // it's not scaled.
                    int backgroundWidth = CanvasConstants.RoundUp(fontWidth + 1);
                    int backgroundHeight = CanvasConstants.RoundUp(fontHeight + 1);

                    // the current font so we don't have to calculate the same font more than once
                    Font currentFont = normalFont;
                    // set the font
                    blinkGC.setFont(currentFont);

                    // make the initial x and y locations
                    int startX = CanvasConstants.Round(padding_leftRight);
                    int charY = CanvasConstants.Round(padding_topBottom);
                    int thisWidth = backgroundWidth;
                    int thisHeight = backgroundHeight;
                    // keep track of where we draw the background stuff
                    int backgroundY = CanvasConstants.Round(charY - 0.5);
                    // offset the text from the background
                    charY = charY - CanvasConstants.CharacterYOffset();

                    // check if we need to hide the brackets
                    boolean showBrackets = true;
                    // are we in FSHPAL Mode?
                    if (DataProcessor.isInFSHPALMode()) {
                        // hide the brackets when there are fields
                        showBrackets = !CanvasManager.HasFields();

                        // are the developer options present to override this?
                        if (Main.getWindowController().Developer_Show_Brackets.isSelected()) {
                            showBrackets = true;
                        }
                    }

                    // information about the last scale used
                    short lastScale = 0;

                    // character reference
                    CharacterObject character;

                    // Reads the shared size, not a snapshot.
                    for (short line = 1; line <= size.Lines(); line++) {
                        // re-set the X value for the next line
                        int charX = startX;
                        // so we're not drawing characters on top of the background color
                        // box-thing
                        int backgroundX = CanvasConstants.Round(charX - 0.5);

                        for (short column = 1; column <= size.Columns(); column++) {
                            // Only blinkingChars is locked here; GetCharacterAt reads the
                            // characters grid without its lock and returns a clone of the cell.
                            if (blinkingChars[line][column]) {
                                // get the character and make sure it exists
                                character = GetCharacterAt(line, column);
                                if (character != null) {
                                    // recalculate if the scale is different
                                    if (lastScale != character.GetScale()) {
                                        // set the width and the height
                                        thisWidth = backgroundWidth * character.GetScale();
                                        thisHeight = backgroundHeight * character.GetScale();
                                        currentFont = Font.font(normalFont.getFamily(), CanvasConstants.FontWeight(), normalFont.getSize() * character.GetScale());
                                        blinkGC.setFont(currentFont);
                                        // set the last scale
                                        lastScale = character.GetScale();
                                    }
                                    // draw the background first
                                    blinkGC.setFill(character.GetBlinkingBackground(blinkNow.get()));
                                    blinkGC.fillRect(backgroundX, backgroundY, thisWidth, thisHeight);

                                    // draw it now or not
                                    boolean doForeGC = true;
                                    // hide the brackets if needed
                                    if (!showBrackets && (character.GetCharacter() == '[' || character.GetCharacter() == ']')) {
                                        // we don't want to draw this
                                        doForeGC = false;
                                    }
                                    // is it invisible?
                                    if (character.IsInvisible()) {
                                        // do not draw
                                        doForeGC = false;
                                    }
                                    // is it whitespace?
                                    if (Character.isWhitespace(character.GetCharacter())) {
                                        // theres no foreground for spacing
                                        doForeGC = false;
                                    }

                                    // draw the foreground if needed
                                    if (doForeGC) {
                                        blinkGC.setFont(currentFont);
                                        blinkGC.setFill(character.GetBlinkingForeground(blinkNow.get()));
                                        blinkGC.fillText(character.toString(), charX, charY, thisWidth);
                                    }
                                }
                            }
                            // foreground, background
                            charX = charX + fontWidth;
                            backgroundX = backgroundX + fontWidth;
                        }
                        // y increases by one row at a time
                        charY = charY + (fontHeight);
                        // increase the background at the same time for the same reason
                        backgroundY += fontHeight;
                    }

                    // only if this isn't meant to blink
                    if (!blinkNow.get()) {
                        // draw the cursor, needs to happen at the end
                        CanvasManager.drawCursor();
                    }

                    doneDrawing.set(true);
                }
            } catch (Exception e) {
                LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, e);
                doneDrawing.set(true);
            }
        }
    }

    /**
     * this is the boss class that fires the drawBlinkingCharacters class runnable
     */
    private static class BlinkingTimerTaskClass extends TimerTask {

        private boolean blinkNow = false;
        // just so we don't keep creating the same task over and over
        private drawBlinkingCharacters blinkingRunnable;

        @Override
        public void run() {
            // The task keeps running after Stop only until the timer is cancelled; it posts
            // nothing meanwhile.
            if (stopped.get()) {
                // shutting down
                return;
            }
            // make sure we exist
            if (blinkingRunnable == null) {
                blinkingRunnable = new drawBlinkingCharacters();
            }
            // make sure we're done drawing BEFORE firing off another to run
            if (blinkingRunnable.isDoneDrawing()) {
                // The runnable gets the value blinkNow is about to take, e.g. first tick: field
                // false, runnable true, field then true; second tick: runnable false.
                blinkingRunnable.setBlinkNow(!blinkNow);
                // fire me
                Platform.runLater(blinkingRunnable);
            }
            // toggle the blink state for the next run
            blinkNow = !blinkNow;
        }
    }

    /**
     * the class that will update the GUI interactive view if needed
     */
    private static class drawGUIInteractionItems implements Runnable {

        @Override
        public void run() {
            try {
                // has the console view been resized?
                double guiThisWidth = Main.getWindowController().Console_Pane.getWidth();
                double guiThisHeight = Main.getWindowController().Console_Pane.getHeight();

                // see if it changed and should such warrant a change in the GUI interactive
                // items
                boolean keepExisting = guiLastHeight == guiThisHeight && guiLastWidth == guiThisWidth;

                // Lock order guiInteractiveItems, then newGuiInteractiveItems.
                synchronized (guiInteractiveItems) {
                    synchronized (newGuiInteractiveItems) {
                        // should we just clear all those nodes?
                        if (!keepExisting || guiInteractiveItems.size() != guiLastItemsCount) {
                            // clear all of the children, but retain the canvas's
                            List<Node> retainTheseNodes = new ArrayList<>();
                            // Only Canvas children are kept, so every GUI node is dropped and each
                            // visible item is queued again to be rebuilt at the new size.
                            for (Node childNode : Main.getWindowController().Console_Pane.getChildren()) {
                                if (childNode instanceof Canvas) {
                                    // retain this
                                    retainTheseNodes.add(childNode);
                                }
                            }
                            // now just retain those items
                            Main.getWindowController().Console_Pane.getChildren().retainAll(retainTheseNodes);
                            // add everything to the new List so we can loop over them
                            newGuiInteractiveItems.addAll(guiInteractiveItems);
                            // clear the visible ones
                            guiInteractiveItems.clear();
                            // some sorting needs to happen so we don't overlap controls, particularly buttons
                            Collections.sort(newGuiInteractiveItems);
                        }

                        // if there's not any items to add....
                        if (newGuiInteractiveItems.isEmpty()) {
                            // done
                            return;
                        }

                        // font width and height, declared here so they can be calculated only once
                        int fontWidth = font.GetWidth();
                        int fontHeight = font.GetHeight();

                        // loop over and add the children
                        for (BaseGUIInteractionObject obj : newGuiInteractiveItems) {
                            // get the x of the button
                            int x = CanvasConstants.Round(padding_leftRight + (fontWidth * (obj.Column - 1)));
                            // and the y
                            int y = CanvasConstants.Round(padding_topBottom + (fontHeight * (obj.Line - 1)));
                            // the width and height of the button
                            int width = CanvasConstants.Round(fontWidth * obj.Columns);
                            int height = CanvasConstants.Round(fontHeight * obj.Lines);

                            // now make the node to add
                            Node button = obj.BuildNode(width, height);
                            button.setLayoutX(x);
                            button.setLayoutY(y);

                            // add the node if it doesn't exist
                            if (!Main.getWindowController().Console_Pane.getChildren().contains(button)) {
                                Main.getWindowController().Console_Pane.getChildren().add(button);
                            }
                        }
                        // clear the new list and add all back into visible
                        guiInteractiveItems.addAll(newGuiInteractiveItems);
                        newGuiInteractiveItems.clear();
                    }
                }
            } catch (Exception e) {
                handleException("drawing GUI interactive items runnable", e);
            } finally {
                // for watching size changes of the screen
                guiLastHeight = Main.getWindowController().Console_Pane.getHeight();
                guiLastWidth = Main.getWindowController().Console_Pane.getWidth();
                guiLastItemsCount = guiInteractiveItems.size();
            }
        }
    }

    /**
     * the class responsible for drawing all the plain interactive objects on the
     * console view canvas
     */
    private static class drawInteractionItems implements Runnable {

        @Override
        public void run() {
            try {
                // copy this list
                List<BaseScreenInteractionObject> interactiveObjs;
                synchronized (interactionItems) {
                    // Copied under the lock so drawing runs without holding it.
                    interactiveObjs = new ArrayList<>(interactionItems);
                }

                // the CANVAS, need reference to graphics stuff
                GraphicsContext fieldGC = interactiveOutputCanvas.getGraphicsContext2D();
                // Cleared even when the list is empty, so removed items disappear.
                fieldGC.clearRect(0, 0, interactiveOutputCanvas.getWidth(), interactiveOutputCanvas.getHeight());
                // just don't add anything if there's nothing to add
                if (interactiveObjs.isEmpty()) {
                    return;
                }

                // font width and height, declared here so they can be calculated only once
                int fontWidth = font.GetWidth();
                int fontHeight = font.GetHeight();
                // we'll need the amount of lines and columns too
                int maxOpenColumn = size.Columns() - 1;
                int maxLine = size.Lines();
                // pre-calculated for position and size calculation
                int paddingWidth = CanvasConstants.FieldBoxWidthPadding();
                int paddingHeight = CanvasConstants.FieldBoxYSpacing();
                int heightAdjust = CanvasConstants.FieldBoxYAdjust();

                // the rectangle that will go around the field so it's really visible
                int fieldBoxX = 0;
                int fieldBoxY = 0;
                int fieldBoxWidth = 0;
                int fieldBoxHeight = 0;

                // the original line width so we can set it back after using it
                double origLineWidth = fieldGC.getLineWidth();
                // just a little off from the button box so we don't over lap
                int menuBoxAdjust = (int) (fontHeight * 0.1F);

                // sort the object list so everything shows up in the right order
                Collections.sort(interactiveObjs);

                // loop over them
                for (BaseScreenInteractionObject obj : interactiveObjs) {
                    // only draw if the dimension and position is okay
                    if (obj.Columns >= 1 && obj.Lines >= 1 && obj.Column >= 1 && obj.Column <= maxOpenColumn
                            && obj.Line >= 1 && obj.Line <= maxLine) {
                        // should this draw a shadow on the right and below sides
                        boolean drawShadow = false;
                        // if it's a button, we jump in here and deal w/ how to adjust it
                        if (obj instanceof ConsoleButtonObject) {
                            // it will have a shadow
                            drawShadow = true;
                            ConsoleButtonObject button = (ConsoleButtonObject) obj;
                            // is it okay to draw the box?
                            if (!button.decorateButton) {
                                // An undecorated button gets no box and no shadow.
                                continue;
                            }
                            // bein all fancy and stuff
                            fieldGC.setLineWidth(1.5F);
                            // assign the x and the y
                            fieldBoxX = CanvasConstants.Round(padding_leftRight + (fontWidth * (button.Column - 1)));
                            fieldBoxY = CanvasConstants.Round(padding_topBottom + (fontHeight * (button.Line - 1)));
                            // the width and height of the button
                            fieldBoxWidth = CanvasConstants.Round(fontWidth * button.Columns);
                            fieldBoxHeight = CanvasConstants.Round(fontHeight * button.Lines);
                            // subtract for the line width
                            fieldBoxX = (int) (fieldBoxX - 0.5);
                            fieldBoxY = (int) (fieldBoxY - 0.5);
                            // add to the width and height for the same reason
                            fieldBoxWidth = fieldBoxWidth + 1;
                            fieldBoxHeight = (int) (fieldBoxHeight + 0.5);

                            // first, fill the box so it's covered underneath when the border is drawn
                            fieldGC.setFill(button.buttonColor);
                            fieldGC.fillRect(fieldBoxX, fieldBoxY, fieldBoxWidth, fieldBoxHeight);

                            // now draw the border
                            fieldBoxX = (int) (fieldBoxX + 0.5);
                            fieldBoxY = (int) (fieldBoxY + 0.5);
                            // the width and height of the button
                            fieldBoxWidth = CanvasConstants.Round(fontWidth * button.Columns);
                            fieldBoxHeight = CanvasConstants.Round(fontHeight * button.Lines);

                            // get the color we should draw the box around the button to help make it stick out
                            fieldGC.setStroke(CanvasManager.getButtonBoxColor(button.buttonColor));
                            // draw the rectangle around the field
                            fieldGC.strokeRect(fieldBoxX, fieldBoxY, fieldBoxWidth, fieldBoxHeight);
                        } else if (obj instanceof MenuBoxObject) {
                            // just draw a rectangle around the menu
                            // going to draw a shadow around here
                            drawShadow = true;
                            // take up a bit more space
                            fieldGC.setLineWidth(1.5F);
                            // cast it for how we need to draw it
                            MenuBoxObject menuBox = (MenuBoxObject) obj;
                            // calculate the first X and Y
                            fieldBoxX = CanvasConstants.Round(padding_leftRight + (fontWidth * (menuBox.Column - 1)) - menuBoxAdjust);
                            fieldBoxY = CanvasConstants.Round(padding_topBottom + (fontHeight * (menuBox.Line - 1)) - menuBoxAdjust);
                            // width and height of the box
                            fieldBoxWidth = CanvasConstants.Round((fontWidth * menuBox.Columns) + menuBoxAdjust);
                            fieldBoxHeight = CanvasConstants.Round((fontHeight * menuBox.Lines) + menuBoxAdjust);
                            // determine a color to draw around it
                            fieldGC.setStroke(CanvasManager.getButtonBoxColor(menuBox.BorderColor));
                            fieldGC.strokeRect(fieldBoxX, fieldBoxY, fieldBoxWidth, fieldBoxHeight);
                        } else if (obj instanceof ScrollBoxObject) {
                            // only the shadow is drawn for a scroll box
                            drawShadow = true;
                            // take up a bit more space
                            fieldGC.setLineWidth(1.5F);
                            // cast it for how we need to draw it
                            ScrollBoxObject scrollBox = (ScrollBoxObject) obj;
                            // calculate the first X and Y
                            fieldBoxX = CanvasConstants.Round(padding_leftRight + (fontWidth * (scrollBox.Column - 1)) - menuBoxAdjust);
                            fieldBoxY = CanvasConstants.Round(padding_topBottom + (fontHeight * (scrollBox.Line - 1)) - menuBoxAdjust);
                            // width and height of the box
                            fieldBoxWidth = CanvasConstants.Round((fontWidth * scrollBox.Columns) + menuBoxAdjust);
                            fieldBoxHeight = CanvasConstants.Round((fontHeight * scrollBox.Lines) + menuBoxAdjust);
                        } else if (obj instanceof FieldObject) {
                            // first, need a reference to a character
                            FieldObject field = (FieldObject) obj;
                            // The colour comes from the cell just past the opening bracket, which
                            // is FieldScale columns wide; e.g. Column 10 at scale 2 reads column
                            // 12.
                            CharacterObject character = CanvasManager.GetCharacterAt(field.Line, field.Column + field.FieldScale);
                            // if the character is null, make a bogus one
                            if (character == null) {
                                character = new CharacterObject();
                            }
                            // field's need shadows
                            drawShadow = true;

                            // get the border width and height for the field
                            fieldGC.setLineWidth(origLineWidth);
                            // assign the x and the y
                            fieldBoxX = CanvasConstants.Round((padding_leftRight - font.GetWidth()) + (font.GetWidth() * field.Column) + (font.GetWidth() * field.FieldScale) - paddingWidth);
                            fieldBoxY = CanvasConstants.Round(padding_topBottom + (fontHeight * (field.Line - 1)) + (paddingHeight / 2.0F) - heightAdjust);
                            // the columns and lines of the field
                            short cols = (short) (field.Columns - 1);
                            short lines = field.Lines;
                            // The bracket column is left out and the padding is added on both
                            // sides; e.g. 12 columns, scale 1, width 9, padding 2 gives 99 + 4 =
                            // 103.
                            fieldBoxWidth = CanvasConstants.Round((fontWidth * (cols * field.FieldScale)) + (paddingWidth * 2));
                            fieldBoxHeight = CanvasConstants.Round((fontHeight * (lines * field.FieldScale)) - paddingHeight - heightAdjust);

                            // fill the field, the color it
                            fieldGC.setFill(character.GetBackgroundColor());
                            fieldGC.fillRect(fieldBoxX, fieldBoxY, fieldBoxWidth, fieldBoxHeight);
                        }
                        // draw the shadow if it should
                        if (drawShadow) {

                            // the shadow covers the right and bottom sides
                            int xAdjust = (fontWidth / 4);
                            int x1 = fieldBoxX + fieldBoxWidth;
                            int x3 = fieldBoxX;
                            int x4 = x3 + xAdjust;
                            int x5 = x1 + xAdjust;
                            int yAdjust = xAdjust;
                            int y1 = fieldBoxY;
                            int y2 = y1 + fieldBoxHeight;
                            int y4 = y2 + yAdjust;
                            int y6 = y1 + yAdjust;

                            // create point arrays
                            double[] Xs = {x1, x1, x3, x4, x5, x5};
                            double[] Ys = {y1, y2, y2, y4, y4, y6};
                            // set the fill color
                            fieldGC.setFill(CanvasManager.getButtonBoxColor(backgroundColor.get()));
                            // draw it
                            fieldGC.fillPolygon(Xs, Ys, 6);
                        } // end shadow
                    } // end range check
                }// end object loop
            } catch (NullPointerException e) {
                handleException("draw plain interactive items runnable", e);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="listeners">
    /**
     * for handling of the scroll wheel to send up and down key events when
     * scrolling within the scroll box
     */
    private static final EventHandler<ScrollEvent> scrollListener = new EventHandler<ScrollEvent>() {
        @Override
        public void handle(ScrollEvent event) {
            // make sure something is in the scroll box
            if (scrollBox.get() == null) {
                // just bail
                return;
            }
            // if input isn't enabled, stop
            if (!InputManager.isInputEnabled()) {
                // Scrolling is ignored while a selection is possible, in progress, or already
                // made.
                return;
            }
            // is selection possible?
            if (SelectionManager.IsSelectionPossible()) {
                // don't scroll
                return;
            }
            // is selection happening still?
            if (SelectionManager.isSelectionHappening) {
                return;
            }
            // is something already selected?
            if (SelectionManager.isSomethingSelected()) {
                return;
            }

            // get the column
            short column = CanvasManager.getClickedColumn(event.getX());
            short line = CanvasManager.getClickedLine(event.getY());

            // make sure this thing is there
            ScrollBoxObject box = scrollBox.get();
            // Read again because the box can be cleared from another thread after the check above.
            if (box == null) {
                // the box disappeared?
                return;
            }
            if (box.IsWithin(line, column)) {
                // true if down, false otherwise
                boolean goDown = true;
                // A positive deltaY means up; zero counts as down, and one key is sent per event
                // whatever the amount.
                if (event.getDeltaY() > 0) {
                    // up
                    goDown = false;
                }

                if (goDown) {
                    // send off the key down
                    ConnectionManager.SendData(InputConstants.KEY_DOWN);
                } else {
                    // send off the key up
                    ConnectionManager.SendData(InputConstants.KEY_UP);
                }
                // don't actually let this do anything up the chain
                event.consume();
            }
        }
    };

    /**
     * this is for the interactive items on the screen. If a field is clicked
     * on, move the cursor to that field and then to the clicked column
     */
    private static final EventHandler<MouseEvent> mouseClicked = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            try {
                // if input isn't enabled, stop
                if (!InputManager.isInputEnabled()) {
                    return;
                }
                // need to refocus so we can get input
                Main.getWindowController().RefocusOnConsole();

                // is a selection happening yet here?
                if (SelectionManager.isSelectionHappening) {
                    // don't do anything here, we're selecting
                    SelectionManager.isSelectionHappening = false;
                    // The click that ends a drag selection is used up here and does nothing else.
                    return;
                }

                // clear the selection, in case there is one
                SelectionManager.ClearSelection();
                // find the clicked line and column
                short clickColumn = CanvasManager.getClickedColumn(event.getX());
                short clickLine = CanvasManager.getClickedLine(event.getY());
                // clicks on the padding are ignored
                if (clickColumn < 1 || clickLine < 1) {
                    // don't successfully do anything
                    return;
                }

                // looking for click
                if (interactionItems.isEmpty()) {
                    // just bail
                    return;
                }
                // the interactive items, need to look and possibly take action
                synchronized (interactionItems) {
                    for (BaseScreenInteractionObject obj : interactionItems) {
                        // we can ignore menu box objects in this loop for right here
                        if (obj instanceof MenuBoxObject) {
                            continue;
                        }
                        // skip objects with bad dimensions or positions
                        if (obj.Columns < 1 || obj.Lines < 1 || obj.Column < 1
                                || obj.Column > size.Columns() || obj.Line < 1
                                || obj.Line > size.Lines()) {
                            continue;
                        }
                        // was the click within this object?
                        if (!obj.IsWithin(clickLine, clickColumn)) {
                            continue;
                        }
                        // first, what about a button
                        if (obj instanceof ConsoleButtonObject) {
                            // cast it
                            ConsoleButtonObject button = (ConsoleButtonObject) obj;
                            // handle buttons
                            button.ButtonClicked();
                            // really, get out of here
                            event.consume();
                            // The first matching button in list order handles the click.
                            break;
                            // then a GUI button index
                        } else if (obj instanceof ConsoleGUIButtonIndex) {
                            // just swallow the click
                            event.consume();
                            break;
                            // if a field, we need to move the cursor right/left or to the field
                        } else if (obj instanceof FieldObject) {
                            // get the field
                            FieldObject field = (FieldObject) obj;

                            // copy the cursor position
                            int cursorColumn;
                            int cursorLine;
                            synchronized (cursor) {
                                // get the cursor column
                                cursorColumn = cursor.GetColumn();
                                cursorLine = cursor.GetLine();
                            }

                            // determine how many tabs underneath the top-most field we are
                            int fieldIndex = 0;
                            // fieldIndex counts the FieldObjects that come before the clicked one
                            // in list order; moveToField sends that many tabs after a page up, so
                            // the list order decides which field is reached.
                            for(BaseScreenInteractionObject obj2 : interactionItems) {
                                // don't need to evaluate non fields
                                if(!(obj2 instanceof FieldObject)) {
                                    continue;
                                }
                                // are we there yet? or at least where this field is
                                if(obj2.equals(obj)) {
                                    break;
                                }
                                fieldIndex++;
                            }

                            // is the cursor already in this field?
                            if (cursorLine == field.Line && cursorColumn >= field.Column
                                    && cursorColumn <= field.GetEndColumn()) {
                                // lets just move the cursor within the bounds of this field, but
                                // not past all the characters in here
                                // initial position is at the click
                                int destPosition = clickColumn;
                                // default is then next to the '[' character
                                int eotPosition = field.Column + 1;
                                // This takes characters while interactionItems is already held, so
                                // the order here is interactionItems, then characters.
                                synchronized (characters) {
                                    // Scans from the last column before ']' back to Column+2 for
                                    // the last non-space; e.g. field Column 10, text "abc" in
                                    // columns 11–13, end column 20: the scan stops at 13, so
                                    // eotPosition is 14.
                                    for (int eotIndex = field.GetEndColumn() - 1; eotIndex > field.Column + 1; eotIndex--) {
                                        if (characters[clickLine][eotIndex].GetCharacter() != ' ') {
                                            // A field holding only one character at Column+1 is
                                            // never reached by the scan, so eotPosition stays at
                                            // Column+1.
                                            eotPosition = eotIndex + 1;
                                            break;
                                        }
                                    }
                                }

                                // if the destination is past the EOT position, move it
                                if (clickColumn > eotPosition) {
                                    destPosition = eotPosition;
                                }

                                // now we have how many characters we need to move over
                                int moveBy = destPosition - cursorColumn;
                                // if none, don't freak...
                                if (moveBy != 0) {
                                    moveInField(moveBy);
                                }
                            } else {
                                // a different field, page up then tab down to it
                                moveToField(fieldIndex);
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                // Also printed to stderr before the usual handling.
                System.err.println("Null pointer exception occured");
                e.printStackTrace();
                CanvasManager.handleException("mouse clicked", e);
            }
        }

        /**
         * move the cursor by a certain amount. Called when an interactive field
         * is clicked on.
         *
         * @param MoveBy
         */
        private void moveInField(int MoveBy) {
            // output that we're moving
            debugOutput("Moving cursor in Field by %d positions", MoveBy);

            // the string builder class thingy
            StringBuilder toSend = new StringBuilder();
            // move
            while (MoveBy > 0) {
                // push a right key to move the cursor to the right
                toSend.append(InputConstants.KEY_RIGHT);
                // little lower
                MoveBy--;
            }

            // Left and right are built into one string and sent in a single call.
            while (MoveBy < 0) {
                // push a left key to move the cursor to the left
                toSend.append(InputConstants.KEY_LEFT);
                // little higher
                MoveBy++;
            }
            // now we send it
            ConnectionManager.SendData(toSend.toString().toCharArray());
        }

        /**
         * move the cursor to a certain field based on how many times we hit tab
         * after a page up
         *
         * @param TabCount the number of tabs down from the top field
         */
        private void moveToField(int TabCount) {
            // output that we're moving
            debugOutput("Moving cursor to Field %d tabs down from top", TabCount);

            // the string builder class thingy
            StringBuilder toSend = new StringBuilder();
            // send to the top of the console
            toSend.append(InputConstants.KEY_PAGE_UP);
            // Page up first, then one tab for each field ahead of the target.
            while (TabCount > 0) {
                // push a tab in to the queue
                toSend.append(InputConstants.KEY_TAB);
                TabCount--;
            }

            // now send it to the connection manager
            ConnectionManager.SendData(toSend.toString().toCharArray());
        }
    };

    /**
     * this will handle setting of some variables so relative calculations are
     * done only once instead of everywhere.
     */
    private static final ChangeListener<Number> widthListener = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            try {
                // Runs on the FX thread for every width change, so a window drag resizes the font
                // and posts a redraw each time.
                CanvasManager.heightOrWidthChanged();
            } catch (NullPointerException e) {
                CanvasManager.handleException("width listener", e);
            }
        }
    };

    /**
     * look to above listener for documentation on *how* everything works
     */
    private static final ChangeListener<Number> heightListener = (ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
        try {
            CanvasManager.heightOrWidthChanged();
        } catch (NullPointerException e) {
            CanvasManager.handleException("height listener", e);
        }
    };

    /**
     * the crosshairs got checked or unchecked, redraw the development canvas
     */
    private static final ChangeListener<Boolean> crosshairsListener = (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
        try {
            // Each run builds a new instance, which reads the checkbox states when it is
            // constructed.
            new drawDevelopmentCanvas().run();
            Main.getWindowController().RefocusOnConsole();
        } catch (NullPointerException e) {
            CanvasManager.handleException("crosshairs changed", e);
        }
    };

    /**
     * the partial grid got checked or unchecked, redraw the development canvas
     */
    private static final ChangeListener<Boolean> partialGridListener = (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
        try {
            new drawDevelopmentCanvas().run();
            Main.getWindowController().RefocusOnConsole();
        } catch (NullPointerException e) {
            CanvasManager.handleException("partial grid changed", e);
        }
    };

    /**
     * the full grid got checked or unchecked, redraw the development canvas
     */
    private static final ChangeListener<Boolean> fullGridListener = (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
        try {
            new drawDevelopmentCanvas().run();
            Main.getWindowController().RefocusOnConsole();
        } catch (NullPointerException e) {
            CanvasManager.handleException("full grid changed", e);
        }
    };

    /**
     * the center partial grid got checked or unchecked, redraw the development
     * canvas
     */
    private static final ChangeListener<Boolean> centerPartialGridListener = (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
        try {
            new drawDevelopmentCanvas().run();
            Main.getWindowController().RefocusOnConsole();
        } catch (NullPointerException e) {
            CanvasManager.handleException("center partial grid changed", e);
        }
    };

    /**
     * the number grid got checked or unchecked, redraw the development canvas
     */
    private static final ChangeListener<Boolean> numberGridListener = (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
        try {
            new drawDevelopmentCanvas().run();
            Main.getWindowController().RefocusOnConsole();
        } catch (NullPointerException e) {
            CanvasManager.handleException("number grid option changed", e);
        }
    };

    /**
     * the show brackets option got checked or unchecked, redraw the screen
     */
    private static final ChangeListener<Boolean> showBracketListener = (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
        try {
            // need to refocus so we can get input
            Main.getWindowController().RefocusOnConsole();
            // A full recalculation is used to redraw with the new bracket visibility.
            CanvasManager.heightOrWidthChanged();
        } catch (NullPointerException e) {
            CanvasManager.handleException("show bracket", e);
        }
    };

    /**
     * the font changed, we need to act upon this information
     */
    private static final SettingObject.SettingChangedListener<String> fontListener = new SettingObject.SettingChangedListener<String>() {
        @Override
        public void SettingChanged(SettingObject<String> Setting, String OldValue, String NewValue, boolean FromFile) {
            // set the font and recalculate the width and height
            Platform.runLater(new SafeRunnable("Font Changed") {
                @Override
                public void runThis() {
                    // heightOrWidthChanged then redraws, and that draw restarts blinking.
                    stopBlinking();
                    font.SetFont(NewValue);
                    heightOrWidthChanged();
                }
            });
        }
    };
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="for watching the development mode">
    /**
     * draws the developer crosshairs, grids and grid numbers
     */
    private static class drawDevelopmentCanvas implements Runnable {

        // copy the options so if they change while we're running, we're not affected
        private final boolean showCrosshairs = Main.getWindowController().Developer_Crosshairs.isSelected();
        /**
         * Initialisers read the checkboxes on the constructing thread; the values stay fixed for
         * this run.
         */
        private final boolean showPartialGrid = Main.getWindowController().Developer_Partial_Grid.isSelected();
        private final boolean showFullGrid = Main.getWindowController().Developer_Grid.isSelected();
        private final boolean centerPartialGrid = Main.getWindowController().Developer_Center_Partial_Grid.isSelected();
        private final boolean numberGrid = Main.getWindowController().Developer_Number_Grid.isSelected();

        @Override
        public void run() {
            try {
                // things were set null
                if (developmentCanvas == null) {
                    return;
                }

                verboseOutput("Drawing Development Canvas. Crosshairs: %s, Partial Grid: %s," + " Full Grid: %s",
                        String.valueOf(showCrosshairs), String.valueOf(showPartialGrid), String.valueOf(showFullGrid));

                GraphicsContext gc = developmentCanvas.getGraphicsContext2D();

                // clear the previous
                gc.clearRect(0, 0, developmentCanvas.getWidth(), developmentCanvas.getHeight());

                // are we done yet?
                if (!showCrosshairs && !showPartialGrid && !showFullGrid) {
                    // done here
                    return;
                }

                // draw some grid lines
                // first X and Y
                int gridX;
                int gridY;
                int gridBottomY;
                int gridTopY;
                int gridLeftX;
                int gridRightX;
                int gridX2;
                int gridY2;

                // offsets to center the grid
                int centerColumnOffset;
                int centerLineOffset;

                // first grid, full
                if (showFullGrid) {
                    // set the stroke
                    gc.setLineWidth(1.0F);
                    // inverse of the background color
                    gc.setStroke(backgroundColor.get().invert());

                    // start at the padding
                    gridX = padding_leftRight;
                    // bottom Y
                    gridBottomY = CanvasConstants.Round(developmentCanvas.getHeight() - padding_topBottom);
                    // start vertical
                    for (int col = 0; col <= size.Columns(); col++) {
                        // Columns + 1 vertical lines, both edges included, each stepping by the
                        // rounded font width.
                        gc.strokeLine(gridX, padding_topBottom, gridX, gridBottomY);
                        gridX += CanvasConstants.Round(font.GetWidth());
                    }

                    gridY = padding_topBottom;
                    // right X
                    gridRightX = CanvasConstants.Round(developmentCanvas.getWidth() - padding_leftRight);
                    // next, horizontal
                    for (int line = 0; line <= size.Lines(); line++) {
                        // start at padding
                        gc.strokeLine(padding_leftRight, gridY, gridRightX, gridY);
                        gridY += CanvasConstants.Round(font.GetHeight());
                    }

                }

                // next the 10x10 and 5x5 grid
                if (showPartialGrid) {
                    // set the stroke style
                    if (centerPartialGrid) {
                        // offset the grid so it is aligned with the center
                        centerColumnOffset = (size.Columns() / 2);
                        while (centerColumnOffset > 5) {
                            centerColumnOffset = centerColumnOffset - 5;
                        }

                        centerLineOffset = (size.Lines() / 2);
                        while (centerLineOffset > 5) {
                            centerLineOffset = centerLineOffset - 5;
                        }
                    } else {
                        // no offset please!
                        centerColumnOffset = 0;
                        centerLineOffset = 0;
                    }

                    gc.setLineWidth(1.0F);

                    // start at the padding
                    gridY = padding_topBottom;
                    gridX = padding_leftRight;
                    // bottom Y
                    gridBottomY = CanvasConstants.Round(developmentCanvas.getHeight() - padding_topBottom);
                    // TOP Y
                    gridTopY = padding_topBottom;
                    // left X
                    gridLeftX = padding_leftRight;
                    // right X
                    gridRightX = CanvasConstants.Round(developmentCanvas.getWidth() - padding_leftRight);

                    for (int col = 0; col <= size.Columns(); col++) {
                        // the finally block always moves to the next column
                        try {
                            if (col < 1) {
                                continue;
                            }
                            // find the value to get the offset drawn correctly
                            int value = col - centerColumnOffset;
                            // Every tenth column from the offset gets fuchsia, every fifth lime,
                            // the rest nothing; e.g. with offset 5 column 45 is fuchsia.
                            if (value % 10 == 0) {
                                // LINES!!!
                                gc.setStroke(Color.FUCHSIA);
                            } else if (value % 5 == 0) {
                                // lines still but not as visible
                                gc.setStroke(Color.LIME);
                            } else {
                                // no line on this column
                                continue;
                            }
                            gc.strokeLine(gridX, gridTopY, gridX, gridBottomY);
                        } finally {
                            gridX += CanvasConstants.Round(font.GetWidth());
                        }
                    }

                    // next up, horizontal
                    for (int line = 0; line <= size.Lines(); line++) {
                        // the finally block always moves to the next line
                        try {
                            if (line < 1) {
                                continue;
                            }
                            // find the value to get the offset drawn correctly
                            int value = line - centerLineOffset;

                            if (value % 10 == 0) {
                                // LINES!!!
                                gc.setStroke(Color.FUCHSIA);
                            } else if (value % 5 == 0) {
                                // lines still but not as visible
                                gc.setStroke(Color.LIME);
                            } else {
                                continue;
                            }
                            // draw a line
                            gc.strokeLine(gridLeftX, gridY, gridRightX, gridY);
                        } finally {
                            gridY += CanvasConstants.Round(font.GetHeight());
                        }
                    }
                }

                // drawing the crosshairs
                if (showCrosshairs) {
                    // calculate it out
                    int centerX = padding_leftRight + ((size.Columns() / 2) * font.GetWidth());
                    int centerY = padding_topBottom + ((size.Lines() / 2) * font.GetHeight());
                    // set the stroke
                    gc.setLineWidth(3.0);
                    gc.setStroke(Color.AQUA);
                    // draw the horizontal line
                    gc.strokeLine(0, centerY, developmentCanvas.getWidth(), centerY);
                    // draw the vertical line
                    gc.strokeLine(centerX, 0, centerX, developmentCanvas.getHeight());
                }

                // number the grid lines
                if (numberGrid && (showFullGrid || showPartialGrid)) {
                    // Numbers are right-aligned so each ends at its grid line.
                    gc.setTextAlign(TextAlignment.RIGHT);
                    // inverse of the background color
                    gc.setFill(backgroundColor.get().invert());

                    // set the font cause it is necessary
                    gc.setFont(font.GetJavaFont());

                    // half a character offsets
                    int XOffset = CanvasConstants.Round(font.GetWidth() / 2.0F);
                    int YOffset = CanvasConstants.Round(font.GetHeight() / 2.0F);

                    // offsets to center the numbers
                    centerColumnOffset = 0;
                    centerLineOffset = 0;
                    if (centerPartialGrid) {
                        // offset the numbers so they are aligned with the center
                        centerColumnOffset = (size.Columns() / 2);
                        while (centerColumnOffset > 5) {
                            centerColumnOffset = centerColumnOffset - 5;
                        }

                        centerLineOffset = (size.Lines() / 2);
                        while (centerLineOffset > 5) {
                            centerLineOffset = centerLineOffset - 5;
                        }
                    }

                    // increase by 5
                    int increaseBy = 5;

                    // over the top row
                    gridX = CanvasConstants.Round(padding_leftRight + font.GetWidth());

                    // Column numbers go half a character above the first row, and gridY2 the same
                    // distance below the last.
                    gridY = CanvasConstants.Round(padding_topBottom - (font.GetHeight()) + YOffset);
                    // the bottom row
                    gridY2 = CanvasConstants.Round(gridY + (font.GetHeight()) * size.Lines());

                    // the string to output
                    String str = "";
                    // add some space if needed
                    if (centerColumnOffset > 0) {
                        // add this much space if necessary
                        gridX += CanvasConstants.Round(font.GetWidth() * centerColumnOffset);
                    }

                    // column numbers
                    for (int col = centerColumnOffset; col <= size.Columns(); col += increaseBy) {
                        // finally steps gridX by five characters even for the skipped col 0,
                        // keeping the labels in step with col.
                        try {
                            if (col < 1) {
                                continue;
                            }
                            str = String.valueOf(col);

                            // change the X to account for bigger numbers
                            if (col < 10) {
                                // single digit
                                gridX -= font.GetWidth();
                            } else if (col < 100) {
                                // 2 digit
                                gridX -= XOffset;
                            }
                            gc.fillText(str, gridX, gridY);
                            gc.fillText(str, gridX, gridY2);

                            // put the X back
                            if (col < 10) {
                                // single digit
                                gridX += font.GetWidth();
                            } else if (col < 100) {
                                // 2 digit
                                gridX += XOffset;
                            }
                        } finally {
                            // increase X for next go around
                            gridX += CanvasConstants.Round(font.GetWidth() * increaseBy);
                        }
                    }

                    // line numbers go on the left and the right
                    gridX = CanvasConstants.Round(padding_leftRight);
                    // right x is then based off of that
                    gridX2 = CanvasConstants.Round(gridX + (font.GetWidth() * size.Columns()));
                    // start back at top padding
                    gridY = CanvasConstants.Round(padding_topBottom - font.GetHeight());
                    if (centerLineOffset > 0) {
                        // add this much space if necessary
                        gridY += CanvasConstants.Round(font.GetHeight() * centerLineOffset);
                    }

                    // line numbers
                    for (int line = centerLineOffset; line <= size.Lines(); line += increaseBy) {
                        // finally steps gridY by five lines even for the skipped line 0.
                        try {
                            if (line < 1) {
                                continue;
                            }
                            str = String.valueOf(line);

                            // first, draw on the left
                            gc.setTextAlign(TextAlignment.RIGHT);
                            gc.fillText(str, gridX, gridY);
                            // then on the right
                            gc.setTextAlign(TextAlignment.LEFT);
                            gc.fillText(str, gridX2, gridY);
                        } finally {
                            gridY += CanvasConstants.Round(font.GetHeight() * increaseBy);
                        }
                    }

                    // be nice and put it back please
                    gc.setTextAlign(TextAlignment.LEFT);
                }
            } catch (NullPointerException e) {
                handleException("draw development runnable", e);
            }
        }
    }
    // </editor-fold>

}
