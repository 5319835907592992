/*
 * Shows a text popup whose close button reacts to Escape or Ctrl+P: the key handler records a
 * response and fires the button, and when the window hides, the callback sends a one-character
 * message through ConnectionManager, 16 for the Ctrl+P response and 6 for any other.
 */
package com.gartalin.client.popups;

import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class FSHPALPopupWindow extends BasicTextWindow
{
	public FSHPALPopupWindow()
	{
		super(null);
	}

	@Override
	protected boolean childOnBuildStage()
	{
		boolean value = super.childOnBuildStage();

		// The close button and callback are set up only when the base build succeeded; the result
		// is passed back unchanged either way.
		if(value == true)
		{
			AddCallback(callback);

			closeButton.setOnKeyPressed(inputHandler);
			closeButton.setText("Close (ESC)");
			closeButton.setTooltip(new Tooltip("Press Escape to close"));
		}

		return value;
	}

	/** This is a listener for key presses */
	private final EventHandler<KeyEvent> inputHandler = new EventHandler<KeyEvent>()
	{
		@Override
		public void handle(final KeyEvent event)
		{
			try
			{
				if(event.getCode().equals(KeyCode.ESCAPE))
				{
					// The response is stored before firing so it is already in place when the
					// button's action runs.
					response = StageCallback.STAGE_RESPONSE.POSITIVE;

					// Fire the button that received the key
					((Button) event.getTarget()).fire();
				}
				else if(event.getCode().equals(KeyCode.P) && event.isControlDown() && !event.isAltDown() && !event.isShiftDown())
				{
					response = StageCallback.STAGE_RESPONSE.OPTION_1;

					// Fire the button that received the key
					((Button) event.getTarget()).fire();
				}

				// Every key is consumed, matched or not, unless an earlier step threw (for example
				// a target that isn't a Button), which skips this and is silently dropped.
				event.consume();
			}
			catch(Exception e){}
		}
	};

	private final StageCallback callback = new StageCallback()
	{
		@Override
		public void onWindowShown(BaseStageWindow Window) {}

		@Override
		public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Accepted)
		{
			// A null response also takes the else branch and sends 6.
			if(Accepted == STAGE_RESPONSE.OPTION_1)
			{
				ConnectionManager.SendData(new char[]{16});
			}
			else
			{
				ConnectionManager.SendData(new char[]{6});
			}
		}
	};
}
