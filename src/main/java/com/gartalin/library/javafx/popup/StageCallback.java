package com.gartalin.library.javafx.popup;

/**
 * Listener for a BaseStageWindow. Shown is called once the stage is on screen, hidden once it is
 * gone, with the response the window recorded.
 */
public interface StageCallback
{
	/** The answer a window closes with. NEUTRAL until the window sets another. **/
	public enum STAGE_RESPONSE
	{
		NEUTRAL, POSITIVE, NEGATIVE, OPTIONAL, OPTION_1
	}

	public void onWindowShown(BaseStageWindow Window);

	public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response);
}
