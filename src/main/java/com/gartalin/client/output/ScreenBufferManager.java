/*
 * Keeps a single static grid of CharacterObject cells, indexed from 1, that holds the terminal
 * screen, and feeds it to CanvasManager in batches. Text, erase, scroll and box operations build
 * small blocks of cells and hand them to updateCharacters. That method clears any canvas
 * interactive areas the block overlaps, stores clones into the grid and counts each write against
 * a budget. ForceFlush sends a ScreenDataObject snapshot of size, grid, cursor and background to
 * the canvas and refills the budget. Cursor moves reach the canvas through UpdateCursorOnly
 * without a flush, field detection runs as an asynchronous task, and every access to the grid
 * locks on the characters array.
 */
package com.gartalin.client.output;

import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.canvas.interactive.BaseGUIInteractionObject;
import com.gartalin.client.canvas.interactive.ConsoleButtonObject;
import com.gartalin.client.canvas.interactive.ConsoleGUIButton;
import com.gartalin.client.canvas.interactive.CreateMenuBoxTask;
import com.gartalin.client.canvas.interactive.FieldObject;
import com.gartalin.client.canvas.interactive.FindFieldsTask;
import com.gartalin.client.canvas.interactive.OnScreenButtonObject;
import com.gartalin.client.canvas.interactive.ScrollBoxObject;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.objects.ScreenDataObject;
import com.gartalin.client.objects.SizeObject;
import com.gartalin.client.processor.Colors;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.concurrent.AsyncTaskFinishedListener;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.paint.Color;

/**
 * All state is static, so the class is used only through its static methods and there is exactly
 * one screen buffer per class loader.
 */
public class ScreenBufferManager
{
   // Indexed from 1, sized for at most 43 lines by 132 columns
   private static final CharacterObject[][] characters = new CharacterObject[SizeObject.MAXLINES + 1][SizeObject.MAXCOLUMNS + 1];
   /**
    * Current logical screen size; GetSize hands out this same instance, so callers see later
    * resizes through it.
    */
   private static final SizeObject size = new SizeObject();
   /**
    * Cursor position, always set through SetPosition with the current size so the cursor object
    * can bound it.
    */
   private static final BufferCursorObject cursor = new BufferCursorObject();
   /**
    * Fields from the last successful field search; ClearFields walks them to undo their scaling,
    * and nothing here sets this back to null.
    */
   private static List<FieldObject> lastFields;
   /**
    * Background color sent with every flush snapshot and used to fill blank cells in
    * SetBackgroundColorOnEmptySpace.
    */
   private static Color backgroundColor;
   /**
    * bufferMaxCount is recomputed as the screen area. A 43 by 132 screen flushes after 5676
    * counted writes, and a 25 by 80 screen after 2000.
    */
   private static int bufferMaxCount = 1000, bufferLeft = bufferMaxCount;
   /**
    * Guards Initialize so a second call leaves the grid and counters untouched.
    */
   private static boolean initialized = false;
   /**
    * Most recent field search task; Reset cancels it only if it is still running.
    */
   private static FindFieldsTask findFieldsTask;
   
   /**
    * Must run before any call that clones existing cells, such as scrolling or the shadow and list
    * boxes, because those call clone on grid cells and need them filled in.
    */
   public static void Initialize()
   {
      if (initialized) return;
      initialized = true;
      // The flush budget is the cell count of whatever size the SizeObject holds at this moment.
      bufferMaxCount = size.Columns() * size.Lines();
      backgroundColor = Colors.DefaultBackgroundColor();
      SetBackgroundColor(Colors.DefaultBackgroundColor());
      // Fills the whole maximum area, not just the current size, so every line and column a later
      // resize can expose already holds a cell.
      for (int line = 1; line <= SizeObject.MAXLINES; line++)
         for (int column = 1; column <= SizeObject.MAXCOLUMNS; column++)
            characters[line][column] = new CharacterObject();
   }
   
   /**
    * Returns the screen to the maximum size with the cursor at 1,1, override mode off and every
    * cell blank.
    */
   public static void Reset()
   {
      DataProcessor.Reset();
      backgroundColor = Colors.DefaultBackgroundColor();
      size.SetSize(SizeObject.MAXLINES, SizeObject.MAXCOLUMNS);
      cursor.SetPosition((short) 1, (short) 1, size);
      cursor.SetOverrideMode(false);
      for (int line = 1; line <= SizeObject.MAXLINES; line++)
         for (int column = 1; column <= SizeObject.MAXCOLUMNS; column++)
            characters[line][column] = new CharacterObject();
      // The running search is cancelled so that its result cannot apply field scales to the
      // freshly blanked grid.
      if (findFieldsTask != null && findFieldsTask.isRunning())
      {
         findFieldsTask.Cancel();
         findFieldsTask = null;
      }
      // The blank screen is flushed first; interactive areas and fields are then dropped from the
      // canvas.
      ForceFlush();
      CanvasManager.ClearAllInteractiveAreas();
      CanvasManager.ClearFields();
   }
   
   public static CharacterObject[][] GetCharactersAt(int Line, int Column, int Lines, int Columns)
   {
      CharacterObject[][] chars = new CharacterObject[Lines][Columns];
      synchronized (characters) {
         for (int line = 0; line < Lines && line + Line < characters.length; line++)
            for (int col = 0; col < Columns && col + Column < characters[line].length; col++) {
               chars[line][col] = characters[line + Line][col + Column];
               if (chars[line][col] == null) chars[line][col] = new CharacterObject();
            }
      }
      return chars;
   }
   
   /**
    * Returns the live cell with no bounds check; indices start at 1.
    */
   static CharacterObject GetCharacterAt(int Line, int Column)
   {
      synchronized (characters) {
         return characters[Line][Column];
      }
   }
   
   public static void SetBackgroundColor(Color newColor)
   {
      // A null color falls back to the default, so the stored background is never null after this
      // call.
      if (newColor == null) newColor = Colors.DefaultBackgroundColor();
      backgroundColor = newColor;
      // A flush is needed because the background only reaches the canvas inside a snapshot.
      ForceFlush();
   }
   
   public static void SetBackgroundColorOnEmptySpace()
   {
      // Only blank cells whose background is null or transparent are filled in; cells with their
      // own background keep it, and missing cells are created with the screen background.
      if (backgroundColor == null)
         backgroundColor = Colors.DefaultBackgroundColor();
      synchronized (characters) {
         for (int line = 1; line < size.Lines(); line++)
            for (int column = 1; column <= size.Columns(); column++) {
               CharacterObject character = characters[line][column];
               if (character == null) {
                  character = new CharacterObject();
                  character.SetBackgroundColor(backgroundColor);
                  characters[line][column] = character;
               } else if ((character.GetCharacter() == ' ') &&
                       ((character.GetBackgroundColor() == null) ||
                         character.GetBackgroundColor().equals(Color.TRANSPARENT))) {
                  character.SetBackgroundColor(backgroundColor);
                  characters[line][column] = character;
               }
            }
      }
      ForceFlush();
   }
   
   // NOTE: You should not modify this color, setBackgroundColor instead
   public static Color GetBackgroundColor()
   {
      // The lock is the color object itself, not the grid, so this does not wait for grid writers.
      synchronized (backgroundColor) {
         return backgroundColor;
      }
   }
   
   public static void ResizeTerminal(short Lines, short Columns)
   {
      // The early return compares the raw request, before clamping, with the current size.
      if ((Lines == size.Lines()) && (Columns == size.Columns())) return;
      if (Lines > SizeObject.MAXLINES) Lines = SizeObject.MAXLINES; if (Lines < SizeObject.MINLINES) Lines = SizeObject.MINLINES;
      if (Columns > SizeObject.MAXCOLUMNS) Columns = SizeObject.MAXCOLUMNS; if (Columns < SizeObject.MINCOLUMNS) Columns = SizeObject.MINCOLUMNS;
      short oldLines = size.Lines();
      short oldColumns = size.Columns();
      size.SetSize(Lines, Columns);
      cursor.SetPosition(cursor.GetLine(), cursor.GetColumn(), size);
      // Pad newly exposed areas with blanks
      CharacterObject character = new CharacterObject();
      synchronized (characters) {
         if (Columns > oldColumns)
            for (int column = oldColumns + 1; column <= Columns; column++)
               for (int line = 1; line <= oldLines; line++)
                  characters[line][column] = character.clone();
         if (Lines > oldLines)
            for (int line = oldLines + 1; line <= Lines; line++)
               for (int column = 1; column <= Columns; column++)
                  characters[line][column] = character.clone();
      }
      bufferMaxCount = size.Columns() * size.Lines();
      ForceFlush();
      debugOutput("Resized Terminal to %d lines, %d columns", Lines, Columns);
   }

   public static SizeObject GetSize()
   {
      // The live size object is returned, not a copy.
      synchronized (size) {
         return size;
      }
   }
   
   /**
    * On the last line the screen scrolls up one line before the cursor is moved down to column 1.
    */
   public static void NewLine()
   {
      if (cursor.GetLine()+1 > size.Lines())
         ScrollDataUp();
      MoveCursorTo((short) (cursor.GetLine()+1), (short) 1);
      debugOutput("New Line");
   }
   
   /**
    * Moves down one line keeping the column, scrolling first when the cursor is on the last line.
    */
   public static void CarriageReturn()
   {
      if (cursor.GetLine()+1 > size.Lines())
         ScrollDataUp();
      MoveCursorTo((short) (cursor.GetLine()+1), cursor.GetColumn());
      debugOutput("Carriage Return");      
   }
   
   /**
    * Returns to column 1 on the same line without scrolling.
    */
   public static void LineFeed()
   {
      MoveCursorTo(cursor.GetLine(), (short) 1);
      debugOutput("Line Feed");
   }
   
   /**
    * The blanked cell is the one the cursor lands on. It is counted against the budget but not
    * checked, so it shows at the next flush; the cursor itself reaches the canvas at once.
    */
   public static void Backspace()
   {
      short col = (short) (cursor.GetColumn() - 1);
      short line = cursor.GetLine();
      // At column 1 the cursor wraps to the last column of the previous line, e.g. column 80 on an
      // 80-column screen. On line 1, column 1 itself is blanked and the cursor stays.
      if ((col < 1) && (line > 1)) {
         col = size.Columns();
         line--;
      }
      if (line < 1) line = 1;
      if (col < 1) col = 1;
      synchronized (characters) {
         characters[line][col] = new CharacterObject();
         bufferLeft--;
      }
      MoveCursorTo(line, col);
      debugOutput("Backspace");
   }
   
   /**
    * Blanks the cell under the cursor and leaves the cursor in place; like Backspace it waits for
    * a later flush.
    */
   public static void Delete()
   {
      int col = cursor.GetColumn(), line = cursor.GetLine();
      synchronized (characters) {
         characters[line][col] = new CharacterObject();
         bufferLeft--;
      }
      debugOutput("Delete");
   }
   
   public static void PageUp()
   {
      short destLine = 1;
      short destCol = cursor.GetColumn();
      if (cursor.GetLine() == destLine) // Already on first line, go to beginning
         destCol = 1;
      MoveCursorTo(destLine, destCol);
      debugOutput("Page Up");
   }
   
   /**
    * The first press keeps the column on the last line; a second press there goes to the last
    * column.
    */
   public static void PageDown()
   {
      short destLine = size.Lines();
      short destCol = cursor.GetColumn();
      if (cursor.GetLine() == destLine) // Already on last line, go to end
         destCol = size.Columns();
      MoveCursorTo(destLine, destCol);
      debugOutput("Page Down");
   }
   
   /**
    * Copies each line below the cursor line into the line above it, then blanks the bottom line.
    * With the cursor on line 1, line 2 lands on line 1. Nothing moves on the last line, but the
    * flush still happens.
    */
   public static void ScrollBelowDataUp()
   {
      int curLine = cursor.GetLine();
      if (curLine < size.Lines()) {
         synchronized (characters) {
            for (int line = curLine + 1; line <= size.Lines(); line++)
               if (line != 1)
                  for (int column = 1; column <= size.Columns(); column++) {
                     // Each cell is cloned so that the two lines do not end up sharing objects
                     // after the shift.
                     characters[line - 1][column] = characters[line][column].clone();
                     bufferLeft--;
                  }
            for (int column = 1; column <= size.Columns(); column++) {
               characters[size.Lines()][column] = new CharacterObject();
               bufferLeft--;
            }
         }
      }
      ForceFlush();
      debugOutput("Scroll Data Below Line %d Up", curLine);
   }

   public static void ScrollDataUp()
   {
      CharacterObject[][] newCharacters = new CharacterObject[size.Lines() + 1][size.Columns() + 1];
      synchronized (characters) {
         for (int line = 2; line <= size.Lines(); line++)
            for (int column = 1; column <= size.Columns(); column++)
                  newCharacters[line - 1][column] = characters[line][column].clone();
         for (int column = 1; column <= size.Columns(); column++) {
            newCharacters[size.Lines()][column] = new CharacterObject();
         }
      }
      updateCharacters(newCharacters, 0, 0, true);
      debugOutput("Scroll Data Up");
   }

   public static void ScrollDataDown()
   {
      CharacterObject[][] newCharacters = new CharacterObject[size.Lines() + 1][size.Columns() + 1];
      synchronized (characters) {
         for (int line = size.Lines(); line > 1; line--)
            for (int column = 1; column <= size.Columns(); column++)
               newCharacters[line][column] = characters[line-1][column].clone();
         for (int column = 1; column <= size.Columns(); column++) {
            newCharacters[1][column] = new CharacterObject();
         }         
      }
      updateCharacters(newCharacters, 0, 0, true);
      debugOutput("Scroll Data Down");
   }
   
   public static short CurrentLine()
   {
      return cursor.GetLine();
   }
   
   public static short CurrentColumn()
   {
      return cursor.GetColumn();
   }

   public static void MoveCursorTo(short Line, short Column)
   {
      // Any bounding of the position happens inside SetPosition against the current size; the
      // canvas only redraws the cursor, with no flush.
      cursor.SetPosition(Line, Column, size);
      CanvasManager.UpdateCursorOnly(cursor);
   }

   public static void MoveCursorBy(short Lines, short Columns)
   {
      // Relative moves are plain short sums; negative or oversized results are left for
      // SetPosition to handle.
      short line = (short) (cursor.GetLine() + Lines);
      short column = (short) (cursor.GetColumn() + Columns);
      MoveCursorTo(line, column);
   }

   public static void SetCursorOverrideMode(boolean OverrideMode)
   {
      // The mode is only stored on the cursor; no write in this class reads it.
      cursor.SetOverrideMode(OverrideMode);
   }

   public enum ERASE_TYPE { Entire, BeginToCursor, CursorToEnd }

   public static void EraseScreen(ERASE_TYPE Type)
   {
      int startLine = 0, endLine = size.Lines();
      int startCol = 0, endCol = size.Columns();
      if (Type == ERASE_TYPE.BeginToCursor) {
         endLine = cursor.GetLine() - 1;
         EraseLine(Type);
      } else if (Type == ERASE_TYPE.CursorToEnd) {
         startLine = cursor.GetLine() + 1;
         EraseLine(Type);
      }
      if ((startLine <= size.Lines()) && (endLine >= 1))
         eraseCharacters(startLine, endLine, startCol, endCol);
   }

   public static void EraseLine(ERASE_TYPE Type)
   {
      // Both partial modes include the cursor cell; the end column is inclusive.
      int line = cursor.GetLine(), startColumn = 1, endColumn = size.Columns();
      if (Type == ERASE_TYPE.BeginToCursor)
         endColumn = cursor.GetColumn();
      else if (Type == ERASE_TYPE.CursorToEnd)
         startColumn = cursor.GetColumn();
      eraseCharacters(line, line, startColumn, endColumn);
   }

   public static void EraseCharacters(int NumberOfCharacters)
   {
      int startColumn = cursor.GetColumn();
      // These trace lines go to standard error on every call, whatever the logging level.
      System.err.printf("  SBM: Asked to erase %d characters\n", NumberOfCharacters);
      // Caps the count at the right edge: 10 from column 75 on an 80-column screen becomes 6,
      // ending at column 80. The end column passed on is inclusive.
      if (NumberOfCharacters < 1) NumberOfCharacters = 1;
      if (startColumn + NumberOfCharacters > size.Columns() + 1)
         NumberOfCharacters = size.Columns() - startColumn + 1;
      int line = cursor.GetLine();
      System.err.printf("  SBM: Will erase %d characters\n", NumberOfCharacters);
      eraseCharacters(line, line, startColumn, startColumn + NumberOfCharacters - 1);
   }

   private static void eraseCharacters(int startLine, int endLine, int startColumn, int endColumn)
   {
      if (startLine < 1) startLine = 1;
      if (endLine > size.Lines()) endLine = size.Lines();
      if (startColumn < 1) startColumn = 1;
      if (endColumn > size.Columns()) endColumn = size.Columns();
      int lines = endLine - startLine;
      if (lines < 0) lines = startLine - endLine;
      int columns = endColumn - startColumn;
      if (columns < 0) columns = startColumn - endColumn;
      lines++; columns++;
      CharacterObject[][] newCharacters = new CharacterObject[lines][columns];
      for (int line = 0; line < lines; line++)
         for (int column = 0; column < columns; column++) {
            newCharacters[line][column] = new CharacterObject();
            // Each cell is counted here and again when updateCharacters stores it, so an erase
            // uses up the flush budget at twice the rate of other writes.
            bufferLeft--;
         }
      updateCharacters(newCharacters, startLine, startColumn);
   }
   
   /**
    * Writes one character at a time, so each character moves the cursor and may wrap to the next
    * line.
    */
   public static void WriteText(String Text, CharacterObject Format)
   {
      for (char text : Text.toCharArray())
         WriteText(text, Format);
   }

   public static void WriteText(char Text, CharacterObject Format)
   {
      // The format is cloned before the character is set, so the caller's Format is not changed.
      if (Format == null) Format = new CharacterObject();
      CharacterObject character = Format.clone();
      short line = cursor.GetLine(), column = cursor.GetColumn();
      debugOutput("Writing Text |%s| @ %d, %d", Text, line, column);
      verboseOutput("             Fore Color %f, %f, %f", Format.GetForegroundColor().getRed(),
                                   Format.GetForegroundColor().getGreen(), Format.GetForegroundColor().getBlue());
      verboseOutput("             Back Color %f, %f, %f", Format.GetBackgroundColor().getRed(),
                                   Format.GetBackgroundColor().getGreen(), Format.GetBackgroundColor().getBlue());
      verboseOutput("             Font Scale %d", Format.GetScale());
      CharacterObject[][] charArray = new CharacterObject[1][1];
      character.SetCharacter(Text);
      charArray[0][0] = character.clone();
      updateCharacters(charArray, line, column);
      // The cursor advances one column and wraps at the right edge: on 80 columns, writing at
      // column 80 leaves the cursor at column 1 of the next line.
      column++;
      while (column > size.Columns()) {
         column -= size.Columns(); line++;
      }
      // Past the last line the cursor goes to the line before the last; nothing is scrolled here.
      if (line > size.Lines()) line = (short) (size.Lines() - 1);
      // Scaled text takes extra columns: at scale 2, writing at column 10 leaves the cursor at 12.
      // This push stops at the last column and does not wrap.
      if (Format.GetScale() > 1) {
         column += Format.GetScale() - 1;
         if (column > size.Columns()) column = size.Columns();
      }
      MoveCursorTo(line, column);
   }
   
   /**
    * Recolors the background of a rectangle starting at the cursor while keeping its characters.
    */
   public static void WriteShadowBox(short Height, short Width, Color Color)
   {
      if (Height < 1) Height = 1;
      if (Width < 1) Width = 1;
      short startLine = cursor.GetLine();
      short startColumn = cursor.GetColumn();
      if (Height + startLine > size.Lines())
         Height = (short) (size.Lines() - startLine);
      // The width may reach the last column: from column 75 on 80 columns, 10 becomes 6, covering
      // 75 to 80.
      if (Width + startColumn > size.Columns() + 1)
         Width = (short) (size.Columns() - startColumn + 1);
      CharacterObject[][] newCharacters = new CharacterObject[Height][Width];
      synchronized (characters) {
         for (int line = startLine, newLine = 0; line < Height + startLine; line++, newLine++) {
            for (int column = startColumn, newColumn = 0; column < Width + startColumn; column++, newColumn++) {
               newCharacters[newLine][newColumn] = characters[line][column].clone();
               newCharacters[newLine][newColumn].SetBackgroundColor(Color);
            }
         }
      }
      updateCharacters(newCharacters, startLine, startColumn);
      debugOutput("Write Shadow Box of %d lines,  %d columns with color %s", Height, Width, Color.toString());
   }
   
   /**
    * Fills the rectangle at the cursor with clones of CopyThis, bounded the same way as
    * WriteShadowBox.
    */
   public static void WriteAreaText(int Height, int Width, CharacterObject CopyThis)
   {
      if (Height < 1) Height = 1;
      if (Width < 1) Width = 1;
      if (CopyThis == null) CopyThis = new CharacterObject();
      int startLine = cursor.GetLine();
      int startColumn = cursor.GetColumn();
      if (Height + startLine > size.Lines())
         Height = size.Lines() - startLine;
      if (Width + startColumn > size.Columns() + 1)
         Width = size.Columns() - startColumn + 1;
      CharacterObject[][] newCharacters = new CharacterObject[Height][Width];
      for (int newLine = 0; newLine < Height; newLine++) {
         for (int newColumn = 0; newColumn < Width; newColumn++) {
            newCharacters[newLine][newColumn] = CopyThis.clone();
         }
      }
      updateCharacters(newCharacters, startLine, startColumn);
      debugOutput("Write Area Text %d lines,  %d columns of character %s", Height, Width, CopyThis.toString());
   }
   
   public static void WriteListBox(short Height, short Width, Color OddColor, Color EvenColor)
   {
      if (Height < 1) Height = 1;
      if (Width < 1) Width = 1;
      short startLine = cursor.GetLine();
      short startColumn = cursor.GetColumn();
      if (Height + startLine > size.Lines())
         Height = (short) (size.Lines() - startLine);
      if (Width + startColumn > size.Columns() + 1)
         Width = (short) (size.Columns() - startColumn + 1);
      CharacterObject[][] newCharacters = new CharacterObject[Height][Width];
      synchronized (characters) {
         for (int line = startLine, newLine = 0; line < Height + startLine; line++, newLine++) {
            for (int column = startColumn, newColumn = 0; column < Width + startColumn; column++, newColumn++) {
               newCharacters[newLine][newColumn] = characters[line][column].clone();
               if (line%2 == 0)
                  newCharacters[newLine][newColumn].SetBackgroundColor(EvenColor);
               else newCharacters[newLine][newColumn].SetBackgroundColor(OddColor);
            }
         }
      }
      updateCharacters(newCharacters, startLine, startColumn);
      debugOutput("Write List Box %d Lines, %d Columns", Height, Width);
   }
   
   public static void WriteBox(int Height, int Width, CharacterObject Format)
   {
      if (Height < 0) Height = 0;
      if (Width < 0) Width = 0;
      if (Format == null) Format = new CharacterObject();
      int startLine = cursor.GetLine();
      int endLine = startLine + Height - 1;
      int startCol = cursor.GetColumn();
      int endCol = startCol + Width - 1;
      if (endLine > size.Lines()) endLine = size.Lines();
      if (endCol > size.Columns()) endCol = size.Columns();
      // From here Height and Width hold the spans between the end and start cells, one less than
      // the drawn size, which is what isBox and the bar lengths test.
      Height = endLine - startLine; Width = endCol - startCol;
      boolean doubleBox = (startCol==1) && (endCol==size.Columns()) && (startLine==1) && (endLine==size.Lines()-1);
      boolean isBox = (Width > 1) && (Height > 1);
      if (Width > 1){
         Format.SetCharacter(OutputConstants.gfxBoxHL); //┌, ─, ┐, │, └, ┘, ┴, ┬, ├, ┤, ┼
         if (doubleBox) Format.SetCharacter(OutputConstants.gfxDBoxHL); //═, ║, ╔, ╝, ╚, ╗
         int startC = startCol, endC = endCol;
         // Without corners the bar covers the full width, so a one-line box draws one bar, written
         // twice on the same line.
         if (isBox) startC++;
         else endC++;
         int barWidth = endC - startC;
         CharacterObject[][] newCharacters = new CharacterObject[1][barWidth];
         for (int idx = 0; idx < barWidth; idx++)
            newCharacters[0][idx] = Format.clone();
         updateCharacters(newCharacters, startLine, startC);
         if (Width > 1)
            updateCharacters(newCharacters.clone(), endLine, startC);
      }
      if (Height > 1){
         Format.SetCharacter(OutputConstants.gfxBoxVL); //┌, ─, ┐, │, └, ┘, ┴, ┬, ├, ┤, ┼
         if (doubleBox) Format.SetCharacter(OutputConstants.gfxDBoxVL); //═, ║, ╔, ╝, ╚, ╗
         int startL = startLine, endL = endLine;
         if (isBox) startL++;
         else endL++;
         int barHeight = endL - startL;
         CharacterObject[][] newCharacters = new CharacterObject[barHeight][1];
         for (int idx = 0; idx < barHeight; idx++)
            newCharacters[idx][0] = Format.clone();
         updateCharacters(newCharacters, startL, startCol);
         if (Height > 1)
            updateCharacters(newCharacters.clone(), startL, endCol);
      }
      if (isBox) {
         Format.SetCharacter(OutputConstants.gfxBoxULC); // Top Left Corner
         if (doubleBox) Format.SetCharacter(OutputConstants.gfxDBoxULC); // 2x Top Left Corner
         CharacterObject[][] newCharacters = new CharacterObject[1][1];
         newCharacters[0][0] = Format.clone();
         updateCharacters(newCharacters, startLine, startCol);

         Format.SetCharacter(OutputConstants.gfxBoxURC); // Top Right Corner
         if (doubleBox) Format.SetCharacter(OutputConstants.gfxDBoxURC); // 2x Top Right Corner
         newCharacters = new CharacterObject[1][1];
         newCharacters[0][0] = Format.clone();
         updateCharacters(newCharacters, startLine, endCol);

         Format.SetCharacter(OutputConstants.gfxBoxLLC); // Bottom Left Corner
         if (doubleBox) Format.SetCharacter(OutputConstants.gfxDBoxLLC); // 2x Bottom Left Corner
         newCharacters = new CharacterObject[1][1];
         newCharacters[0][0] = Format.clone();
         updateCharacters(newCharacters, endLine, startCol);

         Format.SetCharacter(OutputConstants.gfxBoxLRC); // Bottom Right Corner
         if (doubleBox) Format.SetCharacter(OutputConstants.gfxDBoxLRC); // 2x Bottom Right Corner
         newCharacters = new CharacterObject[1][1];
         newCharacters[0][0] = Format.clone();
         updateCharacters(newCharacters, endLine, endCol);
      }
      debugOutput("Write Box %d wide, %d tall", Width, Height);
   }
   
   private static void updateCharacters(CharacterObject[][] NewCharacters,
                                        int StartingLine, int StartingColumn)
   {
         updateCharacters(NewCharacters, StartingLine, StartingColumn, false);
   }
   
   /**
    * Writes the block with its corner at StartingLine, StartingColumn and stops at the grid
    * array's edge, not the current screen size. Null entries are replaced by blanks in the
    * caller's array, and each cell is stored as a clone so callers may reuse their objects. Every
    * stored cell costs one unit of the flush budget.
    */
   private static void updateCharacters(CharacterObject[][] NewCharacters,
                                        int StartingLine, int StartingColumn,
                                        boolean ForceFlush)
   {
      // An empty block returns before any area is cleared or any write is counted.
      if (NewCharacters.length < 1 || NewCharacters[0].length < 1) return;
      boolean forceFlush = ForceFlush;
      int endLine = StartingLine + NewCharacters.length - 1;
      int endCol = StartingColumn + NewCharacters[0].length - 1;
      // When the canvas removes an interactive area under the block, the screen is flushed at once
      // so the removed item does not stay visible.
      if (CanvasManager.ClearInteractiveAreasWithin((short) StartingLine,
            (short) endLine, (short) StartingColumn, (short) endCol))
         forceFlush = true;
      synchronized (characters) {
         for (int line = 0, charLine = StartingLine; line < NewCharacters.length &&
            charLine < characters.length; line++, charLine++) {
            for (int column = 0, charColumn = StartingColumn; column < NewCharacters[line].length &&
               charColumn < characters[charLine].length; column++, charColumn++) {
               if (NewCharacters[line][column] == null) NewCharacters[line][column] = new CharacterObject();
               characters[charLine][charColumn] = NewCharacters[line][column].clone();
               bufferLeft--;
            }
         }
      }
      if (forceFlush) ForceFlush();
      else flushIfNecessary();
   }
   
   private static void flushIfNecessary()
   {
      // On a 24 by 80 screen the budget is 1920, so a flush follows the 1920th counted write since
      // the last one.
      if (bufferLeft <= 0) {
         ForceFlush();
      }
   }
   
   public static void ForceFlush()
   {
      synchronized (characters) {
         // The snapshot is built under the grid lock so no write can land in the middle of it; the
         // budget is then refilled.
         ScreenDataObject screenData = new ScreenDataObject(size, characters, cursor, backgroundColor);
         CanvasManager.UpdateScreen(screenData);
         bufferLeft = bufferMaxCount;
      }
   }
   
   /**
    * Each call starts a new task on the live grid without cancelling the previous one; the result
    * arrives through FieldsFoundListener.
    */
   public static void FindFields()
   {
      synchronized (characters) {
         findFieldsTask = new FindFieldsTask();
         findFieldsTask.AddFinishedListener(FieldsFoundListener);
         findFieldsTask.Start(characters, true);
      }
   }
   
   /**
    * Sets the scale back to 1 on every cell of the last found fields that had a scale above 1,
    * then clears the canvas fields and flushes. The stored field list itself is kept.
    */
   public static void ClearFields()
   {
      synchronized (characters) {
         if (lastFields != null) {
            for (FieldObject field : lastFields)
               if (field.FieldScale > 1) {
                  for (short l = field.Line; l < field.Line + field.Lines; l++)
                     for (short c = field.Column; c < field.Column + field.Columns; c++)
                        characters[l][c].SetFieldScale((short) 1);
               }
         }
      }
      CanvasManager.ClearFields();
      ForceFlush();
   }
   
   /**
    * A cancelled or failed search leaves the grid, lastFields and the canvas fields as they were.
    */
   private static final AsyncTaskFinishedListener<List<FieldObject>> FieldsFoundListener =
         new AsyncTaskFinishedListener<List<FieldObject>>() {
      
      @Override
      public void onCancelled() { }
      
      @Override
      public void onFailed(Throwable Exception) { }
      
      @Override
      public void onSuccessful(List<FieldObject> Result) {
         // Cells covered by a scaled field, Lines by Columns from the field's Line and Column,
         // take its scale; the grid is flushed before the canvas receives the field list.
         lastFields = Result;
         synchronized (characters) {
            for (FieldObject field : Result)
               if (field.FieldScale > 1) {
                  for (short l = field.Line; l < field.Line + field.Lines; l++)
                     for (short c = field.Column; c < field.Column + field.Columns; c++)
                        characters[l][c].SetFieldScale(field.FieldScale);
               }
         }
         ForceFlush();
         CanvasManager.SetFields(Result);
      }
   };
      
   /**
    * Adding a button counts as one write, so a batch of buttons can trigger a flush.
    */
   public static void CreateOnScreenButton(OnScreenButtonObject CopyThis)
   {
      CanvasManager.AddInteractionObject(CopyThis);
      bufferLeft--; // CreateOnScreenButton
      flushIfNecessary();
   }
   
   public static void CreateConsoleButton(ConsoleButtonObject CopyThis)
   {
      CanvasManager.AddInteractionObject(CopyThis);
      bufferLeft--; // CreateConsoleButton
      flushIfNecessary();
   }
   
   /**
    * This older button builds its own node, so it joins the canvas as a GUI item around it.
    */
   public static void CreateConsoleGUIButton(final ConsoleGUIButton CopyThis)
   {
      // The wrapper takes the button's position and extent, and calls back into the button only
      // when the canvas asks for the node.
      AddConsoleGUIInteraction(new BaseGUIInteractionObject(CopyThis.Line, CopyThis.Column, CopyThis.Lines, CopyThis.Columns) {
         @Override
         public Node BuildNode(int Width, int Height) { return CopyThis.BuildGUIButton(Width, Height); }
      });
   }
   
   /**
    * GUI items are only queued by the canvas; their nodes are built on the next flush.
    */
   public static void AddConsoleGUIInteraction(BaseGUIInteractionObject CopyThis)
   {
      CanvasManager.AddInteractionObject(CopyThis);
      bufferLeft--; // AddConsoleGUIInteraction
      flushIfNecessary();
   }
   
   /**
    * Creating a menu box counts as one write against the flush budget.
    */
   public static void CreateMenuBox(short Lines, short Columns, Color BorderColor)
   {
      CreateMenuBoxTask.CreateMenuBox(Lines, Columns, BorderColor);
      bufferLeft--; // CreateMenuBox
      flushIfNecessary();
   }
   
   /**
    * Removes every interactive area from the canvas and flushes so they disappear at once.
    */
   public static void ClearOnScreenButtons()
   {
      CanvasManager.ClearAllInteractiveAreas();
      ForceFlush();
   }
   
   /**
    * Drops every interactive item but the fields, GUI items and the scroll box included.
    */
   public static void ClearAllInteractiveAreas()
   {
      ClearOnScreenButtons();
   }
   
   /**
    * Unlike the shadow box, both limits stop short of the edge: from column 75 on 80 columns a
    * width of 10 becomes 5. The box lives only on the canvas; the grid is untouched and nothing is
    * flushed.
    */
   public static void CreateScrollBox(short Height, short Width)
   {
      if (Height < 1) Height = 1;
      if (Width < 1) Width = 1;
      short startLine = cursor.GetLine();
      short startColumn = cursor.GetColumn();
      if (Height + startLine > size.Lines())
         Height = (short) (size.Lines() - startLine);
      if (Width + startColumn > size.Columns())
         Width = (short) (size.Columns() - startColumn);
      CanvasManager.SetScrollBox(new ScrollBoxObject(startLine, startColumn, Height, Width));
      debugOutput("Write Scroll Box %d Lines, %d Columns", Height, Width);
   }
   
   public static void OutputCharactersToConsole()
   {
      // Builds the dump only at verbose level, so the grid is not locked or walked otherwise.
      if (!LoggingManager.IsLoggingLevel(LoggerObject.LOGLEVEL.VERBOSE)) return;
      StringBuilder strBld = new StringBuilder();
      synchronized (characters) {
         strBld.append("\nSize: " + size.Lines() + " Lines, " + size.Columns() + " Columns");
         strBld.append("\nOutputing Screen Buffer Characters:\n");
         strBld.append("   ");
         for (int column = 1; column <= size.Columns(); column++)
            if (column < 10) strBld.append(column); else strBld.append(column%10);
         strBld.append('\n');
         strBld.append("  ");
         // The second header row prints the tens digit at every multiple of ten, starting with 0
         // above column 0, and a dash elsewhere; with the first row this labels each column.
         int tens = 0;
         for (int column = 0; column <= (size.Columns()); column++)
            if ((column%10==0)||(column==0)) {
               if (tens < 10) strBld.append(tens); else strBld.append(tens%10);
               tens++;
            } else strBld.append("-");
         strBld.append('\n');
         for (int line = 1; line <= size.Lines(); line++) {
            // Line numbers under 10 get a leading space so the bars line up for up to 99 lines.
            if (line < 10) strBld.append(" ");
            strBld.append(line + "|");
            for (int column = 1; column <= size.Columns(); column++)
               if (characters[line][column] != null)
                  strBld.append(characters[line][column].GetCharacter());
               else strBld.append(" ");
            strBld.append("|\n");
         }
         strBld.append("   ");
         for (int column = 1; column <= size.Columns(); column++)
            strBld.append("-");
         strBld.append('\n');
      }
      // Trimming drops the leading newline and spaces, so a newline is put back in front.
      verboseOutput("\n" + strBld.toString().trim());
   }
   
   private static final void debugOutput(String message)
   {
      // The message is trimmed and prefixed with the class name before it is logged at debug
      // level.
      LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "ScreenBufferManager: " + message.trim());
   }
   
   private static final void debugOutput(String message, Object... objs)
   {
      LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "ScreenBufferManager: " + message.trim(), objs);
   }
   
   private static final void verboseOutput(String message)
   {
      LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "ScreenBufferManager: " + message.trim());
   }
   
   private static final void verboseOutput(String message, Object... objs)
   {
      // Arguments are passed on to LoggingManager with the trimmed, prefixed message.
      LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "ScreenBufferManager: " + message.trim(), objs);
   }
}
