/*
 * Tracks popups in a static stack ordered by registration, so that focus can go back to the most
 * recently added popup that blocks input. AddToFocusStack registers a popup once and attaches a
 * callback; when that popup is hidden, the callback removes it and refocuses the next popup down.
 * CloseAll force-closes every registered popup.
 */
package com.gartalin.client.popups;

import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.util.Stack;

public class PopupManager
{
	private static final Stack<BasePopupWindow> focusStack = new Stack<>();

	/**
	 * A duplicate is ignored, so each popup gets one removal callback.
	 */
	static void AddToFocusStack(BasePopupWindow Popup)
	{
		if (!focusStack.contains(Popup))
		{
			Popup.AddCallback(new removeFromStackPopupCallback(Popup));
			focusStack.addElement(Popup);
		}
	}

	/**
	 * Loops until every occurrence of the popup is removed.
	 */
	private static void removeFromFocusStack(BasePopupWindow Popup)
	{
		while (focusStack.contains(Popup))
		{
			focusStack.removeElement(Popup);
		}
	}

	/**
	 * Walks from the top of the stack and focuses only the first popup that is showing and blocks
	 * input; popups such as LargeTextWindow, which do not block input, are skipped.
	 */
	public static void FocusOnMostRecentPopup()
	{
		synchronized (focusStack)
		{
			if (focusStack.empty())
			{
				return;
			}
			// Traverse popups from most recent down until
			// we find one that should be focused
			for (int idx = focusStack.size() - 1 ; idx >= 0 ; --idx)
			{
				BasePopupWindow popup = focusStack.elementAt(idx);
				if (popup != null && popup.isShowing() &&
						popup.ShouldBlockInput())
				{
					popup.RequestFocus();
					break;
				}
			}
		}
	}

	public static void CloseAll()
	{
		synchronized (focusStack)
		{
			if (focusStack.empty())
			{
				return;
			}
			for (BasePopupWindow window : focusStack)
			{
				window.ForceClose();
			}
		}
	}

	private static class removeFromStackPopupCallback implements StageCallback
	{
		private final BasePopupWindow forPopup;

		private removeFromStackPopupCallback(BasePopupWindow ForPopup)
		{
			forPopup = ForPopup;
		}

		@Override
		public void onWindowShown(BaseStageWindow Window) { /* Do Nothing */ }

		@Override
		public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response)
		{
			// Popup was removed from screen
			removeFromFocusStack(forPopup);
			// Focus on the next topmost popup
			FocusOnMostRecentPopup();
		}
	}
}
