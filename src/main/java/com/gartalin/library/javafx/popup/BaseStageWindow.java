package com.gartalin.library.javafx.popup;

import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.input.KeyboardShortcut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * <pre>
 * Base Stage for building any window through JavaFX.
 * 
 * <b><u>Implementing Builds</u></b><br/>
 * Builds that implement this must include the <i>onBuildStage</i> method which
 * creates the stage. This particular build builds the scene itself, which then
 * gets assigned immediately afterwards to the stage. You will want to include
 * the following commands:<br/>
 * 
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>stage.setTitle("Custom stage title");</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>stage.centerOnScreen();</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>stage.setScene(scene);</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>stage.setMinWidth(scene.getWidth);</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>stage.setMinHeight(scene.getHeight);</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>stage.setWidth(scene.getWidth());</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>stage.setHeight(scene.getHeight());</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>stage.onCloseRequestProperty().set(new
 * EventHandler<WindowEvent>()</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>{</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>&nbsp;&nbsp;&nbsp;&nbsp;public void
 * handle(WindowEvent arg0)</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>&nbsp;&nbsp;&nbsp;&nbsp;{</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;response
 * = STAGE_RESPONSE.DENY;</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;stage.hide();</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>&nbsp;&nbsp;&nbsp;&nbsp;}</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>});</i><br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;<i>return true;</i><br/>
 */
public abstract class BaseStageWindow
{
	/** Stage to display. **/
	protected Stage stage;

	/** Tracking the "response" property of this stage. */
	protected StageCallback.STAGE_RESPONSE response = StageCallback.STAGE_RESPONSE.NEUTRAL;

	// Internal
	private final List<KeyboardShortcut> customShortcuts;
	/**
	 * Wrapped as synchronized lists so single add, remove and contains calls can come from any
	 * thread.
	 */
	private final List<StageCallback> callbacks;

	private boolean built = false;
	/**
	 * Key handler the scene had after onBuildStage. It runs ahead of the custom shortcuts.
	 */
	private EventHandler<? super KeyEvent> customKeyPressed;

	private final LoggerObject log;

	/**
	 * Callback may be null, and then no listener is registered.
	 */
	public BaseStageWindow(StageCallback Callback, LoggerObject Logger)
	{		
		callbacks = Collections.synchronizedList(new ArrayList<StageCallback>());

		customShortcuts = Collections.synchronizedList(new ArrayList<KeyboardShortcut>());

		if (Callback != null)
			callbacks.add(Callback);

		log = Logger;
	}

	/**
	 * Add a listener to recieve callbacks when a various states of the stage
	 * occurs (forwards to lsitener).
	 * 
	 * @param Callback
	 *            Listener to recieve callbacks.
	 */
	public final void AddCallback(StageCallback Callback)
	{
		// Null is ignored. The same callback can be added twice and is then notified twice.
		if (Callback != null)
			callbacks.add(Callback);
	}

	/**
	 * Removes listener from receiving callbacks when various states of the
	 * stage occurs.
	 * 
	 * @param Callback
	 *            Listener to remove from list of callbacks.
	 */
	public final void RemoveCallback(StageCallback Callback)
	{
		if (Callback != null)
			callbacks.remove(Callback);
	}

	/**
	 * Determine if an event listener is already attached.
	 * 
	 * @param Callback
	 *            Listener for event.
	 * @return Boolean indicating presence of callback in current list of
	 *         callbacks.
	 */
	public final boolean ContainsCallback(StageCallback Callback)
	{
		if (Callback != null)
			return callbacks.contains(Callback);

		return false;
	}

	/**
	 * Adds a new custom keyboard shortcut to this window. 
	 * This will allow custom shortcut keys that can be disabled if this window does not have focus.
	 * (Focus on a child window will disable shortcuts)
	 * 
	 * @param Shortcut Shortcut to add to stage inputs.
	 */
	public final void AddKeyboardShortcut(KeyboardShortcut Shortcut) {
		// Duplicates are judged by KeyboardShortcut.equals. A shortcut on the same key and
		// modifiers as one already added is ignored, even if its action differs.
		if(!customShortcuts.contains(Shortcut))
			customShortcuts.add(Shortcut);
	}
	
	/**
	 * Removes a keyboard shortcut from the stage.
	 * 
	 * @param Shortcut Shortcut to remove.
	 */
	public final void RemoveKeyboardShortcut(KeyboardShortcut Shortcut) {
		customShortcuts.remove(Shortcut);
	}
	
	/**
	 * Get the width of this stage.
	 * @return Double indicating width of stage.
	 */
	public final double getWidth() {
		// Only valid once Show has created the stage.
		return stage.getWidth();
	}
	
	/**
	 * Get the height of this stage.
	 * @return Double indicating height of stage.
	 */
	public final double getHeight() {
		return stage.getHeight();
	}
	
	/**
	 * Returns the indicator of this stage showing or not.
	 * @return Boolean indicating state of the stage.
	 */
	public final boolean isShowing() {
		if(stage != null)
			return stage.isShowing();
		
		return false;
	}
	
	/** Main method to instantiate the stage. This will initialize the stage and
	 *  show it.  
	 * 	If the stage has already been created (and is still active) then the focus will be requested instead. */
	public final void Show() {
		// A stage must be created and shown on the FX application thread. Calls from other threads
		// are queued to run there.
		if (Platform.isFxApplicationThread())
			show();
		else
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					show();
				}
			});	
	}

	private final void show() {
		try {
			// A window that is already showing is only brought to focus, and no second stage is
			// made.
			if (stage != null && stage.isShowing()) {
				RequestFocus();
				return;
			}

			if (stage == null) {
				stage = new Stage();
			} else if (built) {
				stage.show();
				return;
			}

			// The build runs only while built is false, and a successful build sets it for good.
			if (built == false) {
				preBuildStage();
				if (buildStage()) {
					built = true;
					stage.show();					
				}
			}
		} catch (Exception e) {
			StringBuilder msg = new StringBuilder();
			msg.append("Exception when attempting to show window\n");

			msg.append(Arrays.toString(e.getStackTrace()) + "\n");
			msg.append(e.toString());

			log.LogMessage(msg.toString(), LoggerObject.LOGLEVEL.ERROR);
		}
	}

	/** Main method to close the stage.
	 *  If the stage has already been initialized in the dialog, then
	 *  this will close and destroy the stage. */
	public final void Close()
	{
		// Nothing to close before the first Show.
		if(stage == null)
			return;
		
		if(Platform.isFxApplicationThread()) {
			stage.close();
		} else {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					stage.close();
				}
			});
		}
	}
	
	/** Pre-build invoking method for building the stage. Use this to set
	 * any specific data for building the stage. Defaulted to not implemented.
	 * This will be called prior to onBuild being triggered. **/
	private final void preBuildStage() {
		onPreBuildStage();
	}
	

	/** 
	 * <p>Pre-build invoking method for building the stage. Use this to set
	 * any specific data for building the stage. Defaulted to not implemented.
	 * This will be called prior to onBuild being triggered.</p>
	 */
	protected void onPreBuildStage() {
		// Does nothing
	}
	
	/**
	 * Forces request of focus to this window if currently displayed.
	 */
	public final void RequestFocus()
	{
		// The stage may only be touched on the FX application thread, so other threads queue this
		// call there, as Show does.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(this::RequestFocus);
			return;
		}

		if(stage != null)
			stage.requestFocus();

		// onRequestFocus runs even when no stage exists yet.
		onRequestFocus();
	}

	protected abstract void onRequestFocus();

	/** Builds the stage through onBuildStage and attaches the window and key listeners. **/
	private final boolean buildStage() {
		try {
			// onBuildStage works on the stage assigned here.
			stage = new Stage();

			if (onBuildStage() == false)
				return false;

			// onBuildStage must have given the stage a scene, or the exception below makes the
			// build return false. The scene's own key handler is saved before it is replaced, so
			// it keeps running.
			customKeyPressed = stage.getScene().getOnKeyPressed();

			stage.setOnShowing(showingListener);
			stage.setOnShown(shownListener);
			stage.setOnHiding(hidingListener);
			stage.setOnHidden(hiddenListener);

			stage.getScene().setOnKeyPressed(onKeyPressed);

			return true;
		} catch (Exception e) {
			StringBuilder msg = new StringBuilder();
			msg.append("Exception when attempting to build stage for window\n");

			msg.append(e.toString() + "\n" + Arrays.toString(e.getStackTrace()));

			log.LogMessage(msg.toString(), LoggerObject.LOGLEVEL.ERROR);

			return false;
		}
	}

	/** 
	 * <p>Method that gets invoked for building the stage.</p>
	 *
	 * <p><b>Important Notes when implementing:</b><br/> 
	 * - Stage should be created.<br/>
	 * - If anything fails in this, then stage should not be created.
	 *
	 * @return <b>True</b> if successful.  <b>False</b> otherwise and must halt procedure.
	 */
	protected abstract boolean onBuildStage();

	/**
	 * Event handler for key pressed events. 
	 * This may be internally called if a custom key pressed handler is set for this stage.
	 * @see Stage
	 */
	private final EventHandler<KeyEvent> onKeyPressed = new EventHandler<KeyEvent>()
	{
		@Override
		public void handle(KeyEvent arg0)
		{
			// The saved handler runs first. If it consumes the event, no shortcut is checked. Only
			// the first matching shortcut runs, and the event is then consumed.
			if(customKeyPressed != null)
				customKeyPressed.handle(arg0);

			if(arg0.isConsumed())
				return;
			
			for(KeyboardShortcut custom : new ArrayList<KeyboardShortcut>(customShortcuts)) {
				if(custom.isShortcut(arg0)) {
					custom.doShortcut();
					
					arg0.consume();
					
					return;
				}
			}
		}
	};

	private final EventHandler<WindowEvent> showingListener = new EventHandler<WindowEvent>()
	{
		@Override
		public void handle(WindowEvent arg0)
		{
			// Only DetailedStageCallback listeners get the showing and hiding events. Every
			// listener gets shown and hidden.
			for (StageCallback callback : new ArrayList<StageCallback>(callbacks)) {
				if (callback instanceof DetailedStageCallback)
					((DetailedStageCallback) callback).onWindowShowing(BaseStageWindow.this);
			}
		}
	};

	private final EventHandler<WindowEvent> shownListener = new EventHandler<WindowEvent>()
	{
		@Override
		public void handle(WindowEvent arg0)
		{
			built = true;

			for (StageCallback callback : new ArrayList<StageCallback>(callbacks)) {
				callback.onWindowShown(BaseStageWindow.this);
			}
		}
	};

	private final EventHandler<WindowEvent> hidingListener = new EventHandler<WindowEvent>()
	{
		@Override
		public void handle(WindowEvent arg0)
		{
			for (StageCallback callback : new ArrayList<StageCallback>(callbacks)) {
				if (callback instanceof DetailedStageCallback)
					((DetailedStageCallback) callback).onWindowHiding(BaseStageWindow.this, response);
			}
		}
	};

	private final EventHandler<WindowEvent> hiddenListener = new EventHandler<WindowEvent>()
	{
		@Override
		public void handle(WindowEvent arg0)
		{
			for (StageCallback callback : new ArrayList<StageCallback>(callbacks)) {
				callback.onWindowHidden(BaseStageWindow.this, response);
			}
		}
	};

	/**
	 * ENTER fires the Button that is the event's target or, failing that, its source. Other keys
	 * pass through unconsumed.
	 */
	protected final EventHandler<KeyEvent> EnterOnlyInputHandler = new EventHandler<KeyEvent>() {
		@Override
		public void handle(KeyEvent arg0)
		{
			// Any exception in these handlers is swallowed.
			try
			{
				if (arg0.getCode().equals(KeyCode.ENTER))
				{
					if (arg0.getTarget() instanceof Button)
						((Button) arg0.getTarget()).fire();
					else if (arg0.getSource() instanceof Button)
						((Button) arg0.getSource()).fire();

					arg0.consume();
				}
			}
			catch (Exception e)
			{

			}
		}
	};

	protected final EventHandler<KeyEvent> ESCOnlyInputHandler = new EventHandler<KeyEvent>() {
		@Override
		public void handle(KeyEvent arg0)
		{
			try
			{
				if (arg0.getCode().equals(KeyCode.ESCAPE))
				{
					if (arg0.getTarget() instanceof Button)
						((Button) arg0.getTarget()).fire();
					else if (arg0.getSource() instanceof Button)
						((Button) arg0.getSource()).fire();

					// Only ESCAPE is consumed; other keys pass through.
					arg0.consume();
				}
			}
			catch (Exception e)
			{

			}
		}
	};

	protected final EventHandler<KeyEvent> ESCOrEnterInputHandler = new EventHandler<KeyEvent>() {
		@Override
		public void handle(KeyEvent arg0)
		{
			try
			{
				if (arg0.getCode().equals(KeyCode.ESCAPE) || arg0.getCode().equals(KeyCode.ENTER))
				{
					if (arg0.getTarget() instanceof Button)
						((Button) arg0.getTarget()).fire();
					else if (arg0.getSource() instanceof Button)
						((Button) arg0.getSource()).fire();

					arg0.consume();
				}
			}
			catch (Exception e)
			{

			}
		}
	};

	protected final EventHandler<KeyEvent> ESCOrEnterToCloseHandler = new EventHandler<KeyEvent>() {
		@Override
		public void handle(KeyEvent arg0)
		{
			try
			{
				if (arg0.getCode().equals(KeyCode.ESCAPE) || arg0.getCode().equals(KeyCode.ENTER))
				{
					// Target and source are checked separately, and each that is a Stage gets
					// closed.
					if (arg0.getTarget() instanceof Stage)
						((Stage) arg0.getTarget()).close();
					if (arg0.getSource() instanceof Stage)
						((Stage) arg0.getSource()).close();

					arg0.consume();
				}
			}
			catch (Exception e)
			{

			}
		}
	};
}
