package com.gartalin.client.printing;

import com.gartalin.client.canvas.ScreenCaptureTask;
import com.gartalin.client.popups.PrintImageWindow;

import javafx.scene.image.Image;

/**
 * Captures the screen and shows the captured image in the print image window
 * @see com.gartalin.client.canvas.ScreenCaptureTask
 */
public class PrintScreenTask extends ScreenCaptureTask{
	@Override
	protected Image onExecute(Void Useless) throws Exception {
		// The captured image goes to the print image window here rather than back to the caller.
		Image captured = super.onExecute(Useless);
		PrintImageWindow.Show(null, captured);
		// The result is always null, so any caller of this task gets no image back.
		return null;
	}
}
