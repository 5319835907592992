package com.gartalin.client.input;

import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.canvas.SelectionManager;
import com.gartalin.client.canvas.interactive.FieldObject;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.popups.AcceptTextWindow;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.client.window.StatusManager;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;

/**
 * Static entry points between the system clipboard and the terminal. Each public copy or cut
 * method checks its own precondition and does nothing when that check fails.
 */
public class ClipboardManager {
	//Maximum length of text to swap to a paste dialog
	private static final int PASTE_MAX_LENGTH = 40;
	
	/**
	 * Picks the narrowest source available: the selection first, then the current field, then the
	 * whole screen. Each branch returns, so only one copy happens.
	 */
	public static void CopyGeneric(){
		//First check for selected text
		if(SelectionManager.isSomethingSelected()){
			CopySelectedToClipboard();
			return;
		}
		
		//If there is no selection, check for current field
		if(CanvasManager.HasFields() && CopyCurrentFieldToClipboard()){
			return;
		}
		
		//No selection and no current field, copy entire screen
		CopyEntireScreenToClipboard();
		return;
	} 
	
	public static void CopySelected(){
		if(SelectionManager.isSomethingSelected()){
			CopySelectedToClipboard();
		}
	}
	
	public static void CopyField(){
		if(CanvasManager.HasFields()){
			CopyCurrentFieldToClipboard();
		}
	}
	
	public static void CopyScreen(){
		CopyEntireScreenToClipboard();
	}
	
	public static void CutField(){
		if(CanvasManager.HasFields()){
			CutCurrentFieldToClipboard();
		}
	}
	
	/**
	 * Does nothing while any input blocker is registered or when the clipboard has no valid plain
	 * text. Text containing a line break or longer than PASTE_MAX_LENGTH is sent only after the
	 * user confirms. Shorter single-line text is sent at once.
	 */
	public static void Paste(){
		if(!InputManager.isInputEnabled()){
			return;
		}
		
		Clipboard clipboard = Clipboard.getSystemClipboard();
        String text = (String) clipboard.getContent(DataFormat.PLAIN_TEXT);
        
        if(!StringUtils.isStringValid(text)){
        	return;
        }
        
        //Handle braces in FSHPAL Mode
		if(DataProcessor.isInFSHPALMode()){
			if(text.contains("[")){
				text = text.replace("[", "{");
			}
			
			if(text.contains("]")){
				text = text.replace("]", "}");
			}
		}
        
		//Tie the content to a final text for a stage callback later
        final String finalText = text;

        
        if(finalText != null){
            //Test if we need to alert user before sending or if we can send immediately
            if ((finalText.indexOf('\n') >= 0) || (finalText.indexOf('\r') >= 0) || (finalText.length() > PASTE_MAX_LENGTH)) {
                AcceptTextWindow atw = new AcceptTextWindow(new StageCallback(){
                    @Override
                    public void onWindowShown(BaseStageWindow Window) {
                    }

                    @Override
                    public void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response) {
                        if(Response == StageCallback.STAGE_RESPONSE.POSITIVE){
                            // Runs after the window closes. Cancel or any other non-positive
                            // response discards the paste.
                            ConnectionManager.SendData(finalText.toCharArray());
                        }
                    }
                });
                atw.SetTitle("Confirm Paste");
                StringBuilder msg = new StringBuilder();
                msg.append("You're about to paste text that ");
                if ((finalText.indexOf('\n') >= 0) || (finalText.indexOf('\r') >= 0)) msg.append("contains multiple lines");
                // " and " is added only when both reasons apply, so the message always reads as
                // one sentence.
                if (((finalText.indexOf('\n') >= 0) || (finalText.indexOf('\r') >= 0)) && finalText.length() > PASTE_MAX_LENGTH) msg.append(" and ");
                if (finalText.length() > PASTE_MAX_LENGTH) msg.append("is longer than ").append(PASTE_MAX_LENGTH).append(" characters");
                msg.append(".\n\nPlease confirm that you want to paste this information.");
                atw.SetMessage(msg.toString());
                atw.SetAcceptButtonText("Confirm");
                atw.SetCancelButtonText("Cancel");
                atw.Show();
            } else {
                ConnectionManager.SendData(finalText.toCharArray());
            }
        }
	}
	
	/**
	 * The selection is cleared in the finally block, so it is cleared even when nothing was
	 * selected or copying throws. The status message is set before setContent, so it appears even
	 * if the clipboard refuses the content.
	 */
	private static final boolean CopySelectedToClipboard(){
		//Get the char array
		final String selected = SelectionManager.GetSelectedCharacters();
		try {
			if(selected == null){
				return false;
			}
			
			//Set as string
			final Clipboard clipboard = Clipboard.getSystemClipboard();
			final ClipboardContent content = new ClipboardContent();
			content.putString(selected);
			StatusManager.Set(StatusManager.PARTS.MESSAGE, "Copied selected text");
			return clipboard.setContent(content);
		} finally {
			SelectionManager.ClearSelection();
		}
	}

	/**
	 * The keys that clear the field are sent only after a successful copy, so a failed copy leaves
	 * the field as it was. Home must go first so that the delete starts at the field's first
	 * character.
	 */
	private static final boolean CutCurrentFieldToClipboard() {
		//Pull the text from the field and store it to the clipboard
		boolean copied = CopyCurrentFieldToClipboard();
		
		//If it was successful, clear the field as well
		if(copied){
			//Go to the first character of this field
			ConnectionManager.SendData(InputConstants.KEY_HOME);
			//Delete through end of line
			ConnectionManager.SendData(new char[]{0x05});
		}
		
		return copied;
	}
	
	/**
	 * Works only in FSHPAL mode and reads only the field's start line. Both boundary columns are
	 * excluded: a field from column 10 to 20 copies columns 11 to 19, which is 9 cells. Leading
	 * and trailing blanks are then trimmed.
	 */
	private static final boolean CopyCurrentFieldToClipboard(){
		if(!DataProcessor.isInFSHPALMode() || !CanvasManager.HasFields()){
			return false;
		}
		
		//Find the field we're in
		FieldObject currentField = CanvasManager.GetCurrentField();
		if(currentField == null){
			return false;
		}
		
		//Get all of it's contents
		StringBuilder bld = new StringBuilder();
		for(int i=currentField.GetStartColumn() + 1; i<currentField.GetEndColumn(); i++){
			bld.append(SelectionManager.GetCleanedCharacter(currentField.GetStartLine(), i));
		}
		String fieldText = bld.toString().trim();
		
		
		//Copy the text
		final Clipboard clipboard = Clipboard.getSystemClipboard();
		final ClipboardContent content = new ClipboardContent();
		content.putString(fieldText);
		StatusManager.Set(StatusManager.PARTS.MESSAGE, "Copied text from current field");
		return clipboard.setContent(content);
	}
	
	/**
	 * Lines and columns are 1-based. Every row gets a line separator and only the last one is
	 * removed. A 24x80 screen gives 24 rows of 80 characters with 23 separators, and trailing
	 * blanks inside rows are kept.
	 */
	private static final boolean CopyEntireScreenToClipboard(){
		//Get the entire contents of the screen
		StringBuilder text = new StringBuilder();
		for(int L=1; L<=CanvasManager.GetSize().Lines(); L++){
			for(int C=1; C<=CanvasManager.GetSize().Columns(); C++){
				text.append(SelectionManager.GetCleanedCharacter(L, C));
			}
			
			//Line break for copy
			text.append(System.getProperty("line.separator"));
		}
		
		//Get the string version
		String fullText = text.toString();
		
		//Trim an extra line breaks from the end
		if(fullText.endsWith(System.getProperty("line.separator"))){
			fullText = fullText.substring(0, fullText.lastIndexOf(System.getProperty("line.separator")));
		}
		
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putString(fullText);
        StatusManager.Set(StatusManager.PARTS.MESSAGE, "Copied entire screen's text");
        return clipboard.setContent(content);
	}
}
