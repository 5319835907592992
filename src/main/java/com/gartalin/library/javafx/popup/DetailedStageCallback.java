package com.gartalin.library.javafx.popup;

/**
 * StageCallback that also hears the stage before it is shown and before it is hidden.
 */
public interface DetailedStageCallback extends StageCallback
{
	public void onWindowShowing(BaseStageWindow Window);

	public void onWindowHiding(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response);
}
