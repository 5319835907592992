/*
 * Captures an image of either the console pane or the whole main scene, returns it as the task's
 * result, and logs and displays an error on failure. onExecute posts the snapshot to the JavaFX
 * application thread, then blocks on locker until snapshotCallback or the catch block sets
 * snapshotDone; the image or exception comes back through fields. GetSaveChooser separately builds
 * a PNG save dialog.
 */
package com.gartalin.client.canvas;

import com.gartalin.client.Main;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.concurrent.AsyncTask;

import java.io.File;

import javafx.application.Platform;
import javafx.scene.SnapshotResult;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.stage.FileChooser;
import javafx.util.Callback;

public class ScreenCaptureTask extends AsyncTask<Void, Image>
{
	private static final String InitialFileName = "ScreenCapture.png";
	
	//Variables
	private final Object locker;
	private WritableImage canvasSnapshot;
	/**
	 * Never reset, so each instance waits for only one capture.
	 */
	private boolean snapshotDone;
	private RuntimeException snapshotFailure;
	
	//Constructor
	public ScreenCaptureTask()
	{
		locker = new Object();
	}

	/**
	 * Blocks until work posted to the JavaFX application thread finishes, so it must not run on
	 * that thread or it would wait forever.
	 */
	@Override
	protected Image onExecute(Void useless) throws Exception
	{
		//Screenshot of the main stage or of the canvas pane
		Platform.runLater(() -> {
			try
			{
				// canvasSnapshot is still null here, so snapshot creates a new image rather than
				// drawing into an existing one.
				if(ConfigManager.GetSharedConfig().CaptureConsoleOnly.GetValue())
					Main.getWindowController().Console_Pane.snapshot(new snapshotCallback(), null, canvasSnapshot);
				else
					Main.Stage.getScene().snapshot(new snapshotCallback(), canvasSnapshot);
			}
			catch(RuntimeException e)
			{
				// Only exceptions thrown while starting the snapshot land here; the waiter is
				// woken so it can rethrow them instead of waiting forever.
				snapshotFailure = e;
				synchronized(locker) {snapshotDone = true; locker.notifyAll();}
			}
		});
		
		//Wait until above snapshot is completed
		synchronized(locker) {while(!snapshotDone) locker.wait();}
		if(snapshotFailure != null)
			throw snapshotFailure;
		return canvasSnapshot;
	}
	
	//Inner class used by the above as a call back
	private class snapshotCallback implements Callback<SnapshotResult, Void>
	{
		@Override
		public Void call(SnapshotResult snapshot)
		{
			canvasSnapshot = snapshot.getImage();
			synchronized(locker) {snapshotDone = true; locker.notifyAll();}
			return null;
		}//End call()
	}//End snapshotCallback

	@Override
	protected void onSuccessful(Image Result) { }

	@Override
	protected void onCancelled() { }

	@Override
	protected void onFailed(Throwable Problem)
	{
		System.err.println("Screen Capture Failed");
		LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, Problem, null, "Cannot Capture Screen", "Failed capturing screen");
	}
	
	public static FileChooser GetSaveChooser()
	{
		FileChooser fc = new FileChooser();
		fc.setTitle("Save Screen Capture As");
		fc.setInitialFileName(InitialFileName);
		
		// Opens in the user's home directory only when StringUtils accepts the user.home property,
		// and offers only a PNG filter.
		String userHomeStr = System.getProperty("user.home");
		if(StringUtils.isStringValid(userHomeStr))
		{
			File userHome = new File(userHomeStr);
			fc.setInitialDirectory(userHome);
		}//End if
		
		fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("Screen Capture (*.png)", "*.png"));
		return fc;
	}//End GetSaveChooser
	
}//End Class
