package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.css.cssManager;
import com.gartalin.client.exceptions.ExceptionOccurredWindow;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.input.InputManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.DetailedStageCallback;
import com.gartalin.library.javafx.popup.StageCallback;

import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.text.Font;
import javafx.stage.Screen;

public abstract class BasePopupWindow extends BaseStageWindow
{

	/**
	 * Explicitly force this popup to close
	 * without triggering the close notifications.
	 * USUALLY you should NOT use this function.
	 */
	final void ForceClose()
	{
		// Without a stage there is nothing to close, so this does nothing.
		if (stage != null)
		{
			// The stage must be touched on the FX thread; from any other thread the close is
			// queued with runLater instead.
			if (Platform.isFxApplicationThread())
			{
				if (inputBlocker != null)
				{
					InputManager.RemoveInputBlocker(inputBlocker);
				}
				//Don't trigger close notifications
				stage.setOnHidden(null);
				stage.setOnHiding(null);
				stage.close();
			}
			else
			{
				Platform.runLater(new SafeRunnable("Force Close")
				{
	
					@Override
					public void runThis()
					{
						if (inputBlocker != null)
						{
							InputManager.RemoveInputBlocker(inputBlocker);
						}
						//Don't trigger close notifications
						stage.setOnHidden(null);
						stage.setOnHiding(null);
						stage.close();
					}
				});
			}
		}
	}
	
	
	protected final Font BUTTON_FONT;
	


	public BasePopupWindow(StageCallback Callback)
	{
		super(Callback, LoggingManager.GetLowLevelLoggerObject());
		
		double fontSize = 12;
		
		try
		{
			// Buttons use the platform default font size plus 2, e.g. 13 becomes 15. If that
			// lookup fails, 12 is used.
			fontSize = Font.getDefault().getSize() + 2;
		}
		catch (Exception e)
		{
			fontSize = 12;
			e.printStackTrace();
		}
		
		Font font = null;
				
		try
		{
			font = Font.font(Font.getDefault().getName(), fontSize);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Falls back to the default family at the same size if the named font cannot be built.
			font = Font.font(fontSize);
		}
		
		BUTTON_FONT = font;
		
		AddCallback(new baseCallback());
	}
	
	
	protected abstract String getTitle();
	
	protected abstract boolean ShouldBlockInput();
	
    
    protected static double getButtonWidth()
    {
    	return 90D;
    }
    
    
    
    protected static double getButtonHeight()
    {
    	return 29D;
    }
	
	

    
    
    /**
     * Called as we're about to start building the stage
     * Here is where common elements are built 
     * i.e. input blocking 
     */
	@Override
	protected void onPreBuildStage()
	{
		// Only one blocker is ever created per window, even if the stage is built again. It is
		// registered when the window is shown, not here.
		if (inputBlocker == null && ShouldBlockInput())
		{
			inputBlocker = new InputManager.InputBlockerObject(this.getClass().getName());
		}
	}
	
	private InputManager.InputBlockerObject inputBlocker;
	
	/**
	 * Called after we've created the stage and common elements
	 * <b>DO NOT EVER DO ANYTHING TO SHOW THE WINDOW</b>
	 * @return true if stage is ready to go
	 */
	@Override
	protected final boolean onBuildStage()
	{
		try
		{
			LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Popup Window - Building Stage");
			// The child builds the scene and stage first; everything below assumes
			// stage.getScene() is set.
			if(!childOnBuildStage())
				return false;
			
			if(stage == null)
				return false;
			// if we're off the screen, bring back to screen
			
			List<Screen> screens = Screen.getScreensForRectangle(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
			
			// Only the top-left corner is clamped to the smallest screen origin; a window that
			// runs past the right or bottom edge is left as is.
			if (screens.size() > 0)
			{
				double minX = Double.MAX_VALUE;
				double minY = Double.MAX_VALUE;
				
				for (Screen screen : screens)
				{
					Rectangle2D b = screen.getBounds();
					
					if (b.getMinX() < minX)
					{
						minX = b.getMinX();
					}
					
					if (b.getMinY() < minY)
					{
						minY = b.getMinY();
					}
				}
				
				if (stage.getX() < minX)
				{
					stage.setX(minX);
				}
				
				if (stage.getY() < minY)
				{
					stage.setY(minY);
				}
			}
			else
			{
				//Place it in the middle of the primary display
				Screen primaryScreen = Screen.getPrimary();
				
				if (primaryScreen != null)
				{
					stage.setX(primaryScreen.getBounds().getMinX() + (primaryScreen.getBounds().getWidth() - stage.getWidth()) / 2);
					stage.setY(primaryScreen.getBounds().getMinY() + (primaryScreen.getBounds().getHeight() - stage.getHeight()) / 2);
				}
				else
				{
					stage.setX(0);
					stage.setY(0);
				}
				
			}
			
			//Apply filters to the stage
			stage.getScene().getStylesheets().addAll(cssManager.GetAllStyleSheets());
			stage.getScene().setOnKeyPressed(ESCOrEnterToCloseHandler);
			
			// give ourselves input blocking if we should
			stage.setAlwaysOnTop(ShouldBlockInput());
			
			return true;
		}
		catch (Exception e)
		{
			// An error popup does not report its own build failure, so a failing error window
			// cannot open another one.
			if (!(this instanceof ExceptionOccurredWindow))
			{
				LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, e, null, "Cannot Create Popup", "Something happened when trying to create a popup");
			}
			
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * After all the generic setup is complete, children can finish the stage
	 * build
	 * @return true if the stage was built
	 */
	protected abstract boolean childOnBuildStage();
	
	/**
	 * Shared by every popup; each method checks that the event is for this window before acting.
	 */
	private class baseCallback implements DetailedStageCallback
	{

		
		@Override
		public final void onWindowShowing(BaseStageWindow Window)
		{
			if (Window == BasePopupWindow.this)
				{
					LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Popup Window Showing");
					
					//Verify we're in bounds
					Rectangle2D stageBounds = new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
					List<Screen> inScreens = Screen.getScreensForRectangle(stageBounds);
					
					if (inScreens.isEmpty())
					{
						//We're not in any screen - THIS IS BAD!
						LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Popup %s not within bounds of any screen", getClass().getName());
						
						//Lets put us in the main screens
						if (Main.Stage.isShowing() && !Main.Stage.isIconified())
						{
							//Put me within this stage. 
							//I want to be smaller than this screen
							stage.setX(Main.Stage.getX() + Main.Stage.getWidth() * 0.2);
							stage.setY(Main.Stage.getY() + Main.Stage.getHeight() * 0.2);
							stage.setWidth(Main.Stage.getWidth() * 0.6);
							stage.setHeight(Main.Stage.getHeight() * 0.6);
						}
						else
						{
							// Offsets use only the visual width and height, so the position is
							// measured from 0,0, not from the screen's origin.
							Rectangle2D priScr = Screen.getPrimary().getVisualBounds();
							
							stage.setX(priScr.getWidth() * 0.2);
							stage.setY(priScr.getHeight() * 0.2);
							stage.setWidth(priScr.getWidth() * 0.6);
							stage.setHeight(priScr.getHeight() * 0.6);
						}
					}
				}
			
		}
		
		@Override
		public final void onWindowShown(BaseStageWindow Window)
		{
			if (Window == BasePopupWindow.this)
				{
					//Add input blocker
					if (inputBlocker != null)
					{
						// The blocker is added only once the window is actually shown and removed
						// in onWindowHidden, keeping the two calls paired.
						InputManager.AddInputBlocker(inputBlocker);
					}
					
					PopupManager.AddToFocusStack(BasePopupWindow.this);
					
					LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Popup Window Shown");
				}
		}
		
		@Override
		public final void onWindowHiding(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response)
		{
			if (Window == BasePopupWindow.this)
				{
					LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Popup Window Hidding");
				}
		}
		
		@Override
		public final void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response)
		{
			if (Window == BasePopupWindow.this)
				{
					if (inputBlocker != null)
					{
						InputManager.RemoveInputBlocker(inputBlocker);
					}
					
					LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "Popup Window Hidden");
				}
			
			// This runs for every hidden window, not only this one, so focus returns to the most
			// recent popup.
			PopupManager.FocusOnMostRecentPopup();
			
		}
		
	}

}
