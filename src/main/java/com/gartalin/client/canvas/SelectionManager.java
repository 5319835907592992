/*
 * Tracks a rectangular block of selected console characters and paints it as a yellow highlight on
 * the selection canvas. Mouse handlers on the console pane record the primary press event. On each
 * drag, and on release after a drag, they build a findSelectedTask from that press and the current
 * event. The task clamps both points into the current grid size, orders them into start and end
 * cells, and fills a boolean grid. Its succeeded() callback copies that grid into the shared
 * selectedChars array and redraws the highlight. A right-click shows a context menu whose copy and
 * paste items delegate to ClipboardManager, and drags select only while selectionPossible is
 * switched on.
 */
package com.gartalin.client.canvas;

import com.gartalin.client.Main;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.input.ClipboardManager;
import com.gartalin.client.input.InputConstants;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.objects.SizeObject;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.WindowEvent;

public class SelectionManager
{
    /**
     * Press event that anchors the current gesture; it is reset after every release and on
     * right-click, so a drag without a fresh primary press selects nothing.
     */
    private static MouseEvent mousePressedEvent;
	/**
	 * Set false on a primary press and true on a drag; release recomputes only after a drag, so a
	 * plain click leaves the previous selection in place.
	 */
	static boolean isSelectionHappening = false;
	/**
	 * Most recently started task; if it is still running, it is cancelled before a new one
	 * replaces it.
	 */
	private static findSelectedTask currentSelectedTask;
	/**
	 * Indexed from 1 for both lines and columns, so index 0 of each row is not used by this class;
	 * copies into and reads out of it lock on the array itself.
	 */
	@SuppressWarnings("MismatchedReadAndWriteOfArray")
	private static final boolean[][] selectedChars = new boolean[44][133];
    private static final ContextMenu ContextMenu = new ContextMenu();
	private static final MenuItem contextBack = new MenuItem("Back");
	private static final MenuItem contextSelectControl = new MenuItem("Start Selection");
	private static final MenuItem contextCopySelected = new MenuItem("Copy Selected");
	private static final MenuItem contextCopyField = new MenuItem("Copy Current Field");
	private static final MenuItem contextCopyScreen = new MenuItem("Copy Screen");
	private static final MenuItem contextPaste = new MenuItem("Paste");
	/**
	 * Whether primary-button drags select text; it is flipped only by the Start/End Selection menu
	 * item's action.
	 */
	private static final BooleanProperty selectionPossible = new SimpleBooleanProperty();
	private static boolean initialized = false;
	
	/**
	 * Builds the context menu and wires every handler; the initialized guard makes repeat calls
	 * return early, so handlers are registered once.
	 */
	static void Initialize()
	{
		if(initialized)
			return;
		
		initialized = true;
		
		ContextMenu.getItems().clear();
		ContextMenu.getItems().addAll(contextBack, contextSelectControl, contextCopySelected, contextCopyField, contextCopyScreen, contextPaste);
		
		ContextMenu.setOnShowing(onContextShowing);
		contextBack.setOnAction(event ->
		                        {
			                        // Sends F1 only in FSHPAL mode; otherwise the item does
			                        // nothing.
			                        if(DataProcessor.isInFSHPALMode())
				                        ConnectionManager.SendData(InputConstants.KEY_F1);
		                        });
		
		contextSelectControl.setOnAction(event ->
		                                 {
			                                 // The check runs before the flip, so true here means
			                                 // selection is being switched off and the highlight
			                                 // is cleared first.
			                                 if(selectionPossible.get())
				                                 ClearSelection();
			                                 
			                                 selectionPossible.set(!selectionPossible.get());
			                                 
			                                 if(selectionPossible.get())
				                                 contextSelectControl.setText("End Selection");
			                                 else
				                                 contextSelectControl.setText("Start Selection");
		                                 });
		
		contextCopySelected.setOnAction(event -> ClipboardManager.CopySelected());
		contextCopyField.setOnAction(event -> ClipboardManager.CopyField());
		contextCopyScreen.setOnAction(event -> ClipboardManager.CopyScreen());
		contextPaste.setOnAction(event -> ClipboardManager.Paste());
		
		// The menu-bar item fires the context item, so both share one toggle and one label.
		Main.getWindowController().Edit_Select_Control.setOnAction(event -> ToggleSelectionPossible());
		
		Main.getWindowController().Console_Pane.setOnMousePressed(MousePressed);
		Main.getWindowController().Console_Pane.setOnMouseReleased(MouseReleased);
		Main.getWindowController().Console_Pane.setOnMouseDragged(MouseDragged);
	}
	
	public static void ToggleSelectionPossible()
	{
		// fire() runs the item's action handler, keeping the flag and the Start/End label in step.
		contextSelectControl.fire();
	}
	
	public static boolean IsSelectionPossible()
	{
		return selectionPossible.get();
	}
	
	static final EventHandler<MouseEvent> MouseDragged = new EventHandler<>()
	{
		@Override
		public void handle(MouseEvent event)
		{
			// Right-button drags are ignored so opening the context menu does not change the
			// selection.
			if(event.isSecondaryButtonDown())
				return;
			
			if(!selectionPossible.get())
				return;
			
			isSelectionHappening = true;
			if(mousePressedEvent != null)
			{
				if(currentSelectedTask != null && currentSelectedTask.isRunning())
					currentSelectedTask.cancel(true);
				
				// Each drag recomputes the whole rectangle from the original press to the pointer,
				// so the highlight follows the mouse as it moves.
				currentSelectedTask = new findSelectedTask(mousePressedEvent, event);
				currentSelectedTask.run();
			}
		}
	};
	
	static final EventHandler<MouseEvent> MousePressed = new EventHandler<>()
	{
		@Override
		public void handle(MouseEvent event)
		{
			if(event.isSecondaryButtonDown())
			{
				// Clearing the press event means a drag that follows a right-click cannot extend
				// the old selection.
				ContextMenu.show(CanvasManager.SelectionCanvas, event.getScreenX(), event.getScreenY());
                mousePressedEvent = null;
                isSelectionHappening = true;
                return;
			}
			
			if(!selectionPossible.get())
				return;
			
			isSelectionHappening = false;
			mousePressedEvent = event;
		}
	};
	
	static final EventHandler<MouseEvent> MouseReleased = new EventHandler<>()
	{
		@Override
		public void handle(MouseEvent event)
		{
			try
			{
				if(!selectionPossible.get())
					return;

				// A release while the right button is still held is ignored.
				if(event.isSecondaryButtonDown())
					return;
				
				if(mousePressedEvent == null)
					return;
				
				if(!isSelectionHappening)
					return;
				
				if(currentSelectedTask != null && currentSelectedTask.isRunning())
					currentSelectedTask.cancel(true);
				
				currentSelectedTask = new findSelectedTask(mousePressedEvent, event);
				currentSelectedTask.run();
			}
			finally
			{
				// Runs on every early return as well, so each release ends the gesture.
				mousePressedEvent = null;
			}
		}
	};
	
	/**
	 * Text rejected by StringUtils.isStringValid falls back to the label "Back".
	 */
	public static void SetBackText(String Text)
	{
		if(StringUtils.isStringValid(Text))
			contextBack.setText(Text);
		else
			contextBack.setText("Back");
	}
	
	/**
	 * Re-evaluated each time the menu opens: Back shows only in FSHPAL mode, Copy Selected needs a
	 * selected cell, and Copy Current Field needs FSHPAL mode plus fields on the canvas.
	 */
	private static final EventHandler<WindowEvent> onContextShowing = event ->
	{
		contextBack.setVisible(DataProcessor.isInFSHPALMode());
		contextCopySelected.setDisable(!isSomethingSelected());
		contextCopyField.setDisable(!DataProcessor.isInFSHPALMode() || !CanvasManager.HasFields());
	};
	
	/**
	 * Scans only cells within the current grid size, from 1, and returns at the first selected
	 * one.
	 */
	public static boolean isSomethingSelected()
	{
		for(int line = 1; line <= CanvasManager.GetSize().Lines(); line++)
			for(int col = 1; col <= CanvasManager.GetSize().Columns(); col++)
				if(selectedChars[line][col])
					return true;
		
		return false;
	}
	
	public static String GetSelectedCharacters()
	{
		synchronized(selectedChars)
		{
			StringBuilder text = new StringBuilder();
			for(int line = 1; line < selectedChars.length; line++)
			{
				boolean endTheLine = false;
				for(int col = 1; col < selectedChars[line].length; col++)
				{
					if(selectedChars[line][col])
					{
						endTheLine = true;
						text.append(GetCleanedCharacter(line, col));
					}
				}
				if(endTheLine)
					text.append(System.getProperty("line.separator"));
			}
			
			String fullText = text.toString();
			
			// Only the final separator is removed, via lastIndexOf, so blank-free joins stay
			// intact.
			if(fullText.endsWith(System.getProperty("line.separator")))
				fullText = fullText.substring(0, fullText.lastIndexOf(System.getProperty("line.separator")));
			
			return fullText;
		}
	}
	
	/**
	 * Control characters below 32, DEL (127), and chars not defined in Unicode become spaces, so
	 * copied text holds only printable characters.
	 */
	public static char GetCleanedCharacter(int Line, int Column)
	{
		final char data = CanvasManager.GetCharacterAt(Line, Column).GetCharacter();
		// Don't allow any character less than Space.
		if(data < 32 || data == 127)
			return ' ';
		
		if(!Character.isDefined(data))
			return ' ';
		
		// If we get this far, it's valid.
		return data;
	}
	
	/**
	 * Posted with runLater so it runs on the FX thread; a task with null events returns null,
	 * which succeeded() treats as a request to clear every cell and the canvas.
	 */
	public static void ClearSelection()
	{
		Platform.runLater(new SafeRunnable("Clear Selected Text")
        {
            @Override
            public void runThis()
            {
                if(currentSelectedTask != null && currentSelectedTask.isRunning())
                    currentSelectedTask.cancel(true);

                currentSelectedTask = new findSelectedTask(null, null);
                currentSelectedTask.run();
                Main.getWindowController().Edit_Copy_Selected.setDisable(true);
            }
        });
	}
	
	/**
	 * Computes a selection grid from a press and a current event; its value is null when either
	 * event is null.
	 */
	private static class findSelectedTask extends Task<boolean[][]>
    {
        private final MouseEvent pressedEvent;
        private final MouseEvent releasedEvent;
        
        findSelectedTask(MouseEvent PressedEvent, MouseEvent ReleasedEvent)
        {
            this.pressedEvent = PressedEvent;
            this.releasedEvent = ReleasedEvent;
        }
        
        @Override
        protected boolean[][] call()
        {
			if(pressedEvent == null || releasedEvent == null)
				return null;
			
			int MAXCOLUMNS = CanvasManager.GetSize().Columns();
			int MAXLINES = CanvasManager.GetSize().Lines();
			
			// Pixel positions become 1-based cell indices, then are clamped to 1..size, so a press
			// in the padding or past the last column lands on the edge cell.
			int pressedColumn = CanvasManager.getClickedColumn(pressedEvent.getX());
			int pressedLine = CanvasManager.getClickedLine(pressedEvent.getY());
			
			if(pressedColumn < 1)
				pressedColumn = 1;
			if(pressedLine < 1)
				pressedLine = 1;
			if(pressedColumn > MAXCOLUMNS)
				pressedColumn = MAXCOLUMNS;
			if(pressedLine > MAXLINES)
				pressedLine = MAXLINES;
			
			int releasedColumn = CanvasManager.getClickedColumn(releasedEvent.getX());
			int releasedLine = CanvasManager.getClickedLine(releasedEvent.getY());
			
			if(releasedColumn < 1)
				releasedColumn = 1;
			if(releasedLine < 1)
				releasedLine = 1;
			if(releasedColumn > MAXCOLUMNS)
				releasedColumn = MAXCOLUMNS;
			if(releasedLine > MAXLINES)
				releasedLine = MAXLINES;
			
			int startLine = pressedLine;
			int startColumn = pressedColumn;
			int endLine = releasedLine;
			int endColumn = releasedColumn;
			
			// The event on the earlier line becomes the start and carries its own column; on the
			// same line only the columns are swapped.
			if(releasedLine < pressedLine)
			{
				startLine = releasedLine;
				startColumn = releasedColumn;
				endLine = pressedLine;
				endColumn = pressedColumn;
			}
			else if(releasedLine == pressedLine && releasedColumn < pressedColumn)
			{
				startColumn = releasedColumn;
				endColumn = pressedColumn;
			}
			
			// Diagonal drags can leave the columns reversed.
			if(startColumn > endColumn)
			{
				int tempColumn = startColumn;
				startColumn = endColumn;
				endColumn = tempColumn;
			}
			
			boolean[][] selected = new boolean[44][133];
			
			for(int curLine = 1; curLine <= SizeObject.MAXLINES; curLine++)
				for(int curCol = 1; curCol <= SizeObject.MAXCOLUMNS; curCol++)
					selected[curLine][curCol] = false;
			
			for(int curLine = startLine; curLine <= endLine; curLine++)
				for(int curCol = startColumn; curCol <= endColumn; curCol++)
					selected[curLine][curCol] = true;
			
			set(selected);
			return selected;
        }
        
        @Override
        protected void failed()
        {
			// Wipes the highlight but leaves selectedChars unchanged.
			LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Clearing Selected Characters");
			GraphicsContext GC = CanvasManager.SelectionCanvas.getGraphicsContext2D();
			GC.clearRect(0, 0, CanvasManager.SelectionCanvas.getWidth(), CanvasManager.SelectionCanvas.getHeight());
        }
        
        @Override
        protected void succeeded()
        {
            boolean[][] thisSelected = getValue();
            
            GraphicsContext GC = CanvasManager.SelectionCanvas.getGraphicsContext2D();
            // The canvas is cleared before redrawing so a shrinking selection leaves no stale
            // highlight behind.
            GC.clearRect(0, 0, CanvasManager.SelectionCanvas.getWidth(), CanvasManager.SelectionCanvas.getHeight());
            
            synchronized(selectedChars)
            {
                if(thisSelected == null)
                {
                    // A null value means clear: every cell from index 1 is reset and the method
                    // returns before drawing.
                    for(int line = 1; line < selectedChars.length; line++)
                        for(int col = 1; col < selectedChars[line].length; col++)
                            selectedChars[line][col] = false;
                    return;
                }
                
                for(int line = 1; line < selectedChars.length; line++)
                {
                    // Copies columns 1 to the end of each line, skipping index 0; both arrays
                    // share the 44 by 133 shape.
                    if((selectedChars[line].length - 1) >= 0)
                        System.arraycopy(thisSelected[line], 1, selectedChars[line], 1, selectedChars[line].length - 1);
                }
            }
            
            LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Drawing Selected Characters");
            Main.getWindowController().Edit_Copy_Selected.setDisable(false);
            
            FontObject font = CanvasManager.GetFont();
            SizeObject size = CanvasManager.GetSize();
            
            GC.setFont(CanvasManager.GetFont().GetJavaFont());
            
            // Drawing starts at the padding; each background is shifted half a pixel up and left
            // and is one pixel larger than a cell, so adjacent highlights meet without gaps.
            int startX = CanvasConstants.Round(CanvasManager.GetPadding().getWidth());
            int charY = CanvasConstants.Round(CanvasManager.GetPadding().getHeight());
            int backgroundWidth = CanvasConstants.RoundUp(font.GetWidth() + 1);
            int backgroundHeight = CanvasConstants.RoundUp(font.GetHeight() + 1);
            Color backColor = Color.YELLOW;
            Color foreColor = Color.BLACK;
            int backgroundY = CanvasConstants.Round(charY - 0.5);
            charY -= CanvasConstants.CharacterYOffset();
            
            // Only the current visible size is drawn; x positions advance every column, selected
            // or not, so each highlight stays on its grid cell.
            for(int line = 1; line <= size.Lines(); line++)
            {
                int charX = startX;
                int backgroundX = CanvasConstants.Round(charX - 0.5);
                
                for(int column = 1; column <= size.Columns(); column++)
                {
                    if(thisSelected[line][column])
                    {
                        CharacterObject character = CanvasManager.GetCharacterAt(line, column);
                        // Cells without a character object get no highlight.
                        if(character != null)
                        {
                            GC.setFill(backColor);
                            GC.fillRect(backgroundX, backgroundY, backgroundWidth, backgroundHeight);
                            GC.setFont(font.GetJavaFont());
                            GC.setFill(foreColor);
                            // The maxWidth argument squeezes the glyph to fit its highlight box.
                            GC.fillText(character.toString(), charX, charY, backgroundWidth);
                        }
                    }
                    
                    charX += font.GetWidth();
                    backgroundX += font.GetWidth();
                }
                
                // Both baselines move down one cell height after each line.
                charY += font.GetHeight();
                backgroundY += font.GetHeight();
            }
        }
    }
}
