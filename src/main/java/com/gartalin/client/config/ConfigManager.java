package com.gartalin.client.config;

import com.gartalin.client.Main;
import com.gartalin.client.Version;
import com.gartalin.client.autoresponse.AutoResponseManager;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.UITools;
import com.gartalin.library.java.exceptions.FSIExceptionHandler;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.settings.SettingsFileObject;
import com.gartalin.library.java.settings.SettingsFilesWatcherObject;
import com.gartalin.library.javafx.concurrent.AsyncTask;

import java.io.File;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * Static holder for the shared, custom and current session settings files. All state is static, so
 * there is one configuration per process.
 */
public class ConfigManager {
	/*
	 * Constants for storing config files
	 */
	private static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	private static final String IVDATA = "IV_PLACEHOLDER";
	private static final String ROOT_TAG = "FSI-Client";
	
	/*
	 * Settings Objects for holding and interacting with settings
	 */
	private static SettingsFilesWatcherObject fileWatcher;
	private static SharedConfigFile sharedFile;
	private static SessionConfigFile sessionFile;
	private static CustomConfigFile customFile;
	
	private static boolean initialized = false;
	private static boolean resizeClient = true;

	/**
	 * Initialize the ConfigManager.<br>
	 * This creates the {@link SettingsFilesWatcherObject} to update the settings on changes, and 
	 * creates all of the {@link SettingsFileObject} that will be updated when files change.
	 */
	public static void Initialize() {
		// Repeated calls are ignored. The flag is set before the try, so a call after a failed
		// first attempt does not try again.
		if (initialized) { return; }
		initialized = true;
		
		try {
			// File(".") is the process working directory, so the watched files are found relative
			// to where the client was started.
			fileWatcher = new SettingsFilesWatcherObject(new File(".").toPath(), exceptionHandler);
			sharedFile = new SharedConfigFile(ROOT_TAG, exceptionHandler, ENCRYPTION_KEY, IVDATA);
			customFile = new CustomConfigFile(ROOT_TAG, exceptionHandler);
			
			// The channel is read once, when the shared file is created. A later change to
			// UpdateChannel does not reach Version through this method.
			Version.SetChannelType(sharedFile.UpdateChannel.GetValue());
		}
		catch (Exception e) {
			// Errors go to the same handler the settings files use and are not rethrown.
			exceptionHandler.ExceptionOccured(e);
		}
	}
	
	/**
	 * Start watching files, and start updating settings on changes
	 */
	public static void Start() {
		// Needs Initialize to have run first. Updating is turned on before the files are
		// registered and watching starts. The session file is never registered with the watcher.
		sharedFile.StartUpdatingOnChanges();
		customFile.StartUpdatingOnChanges();
		
		fileWatcher.AddFileToWatchFor(sharedFile);
		fileWatcher.AddFileToWatchFor(customFile);
		fileWatcher.StartWatching();
	}
	
	/**
	 * Stop watching files, and stop updating settings on changes
	 */
	public static void Stop() {
		// Runs in the reverse order of Start.
		fileWatcher.StopWatching();
		
		sharedFile.StopUpdatingOnChanges();
		customFile.StopUpdatingOnChanges();
		// The session file exists only after CreateSessionFile or LoadSessionFile, so it may still
		// be null here.
		if (sessionFile != null) { sessionFile.StopUpdatingOnChanges(); }
	}

	/**
	 * Create a session file with the given file name (this does not save the session file). 
	 */
	static void CreateSessionFile(String FileName) {
		// The previous session object stops updating before it is replaced. It is not written out.
		if (sessionFile != null) {
			sessionFile.StopUpdatingOnChanges();
		}
		
		sharedFile.LastSessionFileName.SetValue(FileName);
		sessionFile = new SessionConfigFile(FileName, ROOT_TAG, exceptionHandler, ENCRYPTION_KEY, IVDATA);
	}
	
	/**
	 * Replaces the current session with the file FileName, optionally writing the old session
	 * first, and then reads the new file. The loaded listener applies window geometry and
	 * connection settings once the read reports an update.
	 */
	static void LoadSessionFile(String FileName, boolean SaveLastSession) {
		if (sessionFile != null) {
			sessionFile.StopUpdatingOnChanges();
			
			if (SaveLastSession) {
				// The old session is written before the name and the object are replaced, so its
				// values go to the old file.
				sessionFile.WriteToFile(false);
			}
		}
			
		sharedFile.LastSessionFileName.SetValue(FileName);
		// Re-arms the window restore. The loaded listener clears this flag after its first run, so
		// only the first update after a load moves the window.
		resizeClient = true;
		sessionFile = new SessionConfigFile(FileName, ROOT_TAG, exceptionHandler, ENCRYPTION_KEY, IVDATA);
		// The listener is added before the read so that it sees the update that read produces.
		sessionFile.AddUpdateListener(sessionFileLoadedListener);
		sessionFile.ReadFromFile(true);
	}
	
	/**
	 * Get the current session file
	 */
	public static SessionConfigFile GetSessionConfig() {
		return sessionFile;
	}
	/**
	 * Get the current shared config file 
	 */
	public static SharedConfigFile GetSharedConfig() {
		return sharedFile;
	}
	/**
	 * Get the current custom config file
	 */
	public static CustomConfigFile GetCustomConfig() {
		return customFile;
	}
	
	/**
	 * <br>This class is used when the session file has been read on the UI thread, 
	 * and then updates the size, location, etc of the UI
	 */
	private static class DelayedUIChangeTask extends AsyncTask<SessionConfigFile, SessionConfigFile> {
		@Override protected SessionConfigFile onExecute(SessionConfigFile Value) {
			try {
				// Waits 250 ms before onSuccessful applies the maximized, full-screen and tab
				// state. Those are then applied after the position and size the listener set just
				// before starting this task. An interrupt ends the wait early, and the state is
				// still applied.
				synchronized (Thread.currentThread()) {
					Thread.sleep(250);
				}
			}
			catch (InterruptedException e) {
				//nothing
			}
			
			return Value;
		}

		@Override protected void onSuccessful(SessionConfigFile Result) {
			Main.Stage.setMaximized(Result.ClientMaximized.GetValue());
			Main.Stage.setFullScreen(Result.ClientFullScreen.GetValue());
			UITools.ToggleTopPane(!Result.ClientHideTabs.GetValue());
		}

		/**
		 * On cancel or failure the window keeps the geometry the listener already set.
		 */
		@Override protected void onCancelled() {}

		@Override protected void onFailed(Throwable Problem) {}
	}
	
	/**
	 * <br>This listener listens to when the session file has been loaded. 
	 * When the listener is run it removes itself from the session file, so it runs once a load.
	 */
	private static final SettingsFileObject.SettingsUpdateListener sessionFileLoadedListener = new SettingsFileObject.SettingsUpdateListener() {
		@Override public void SettingsWillBeUpdated(SettingsFileObject SettingsFile) {
			//no-op
		}
		// Stage and scene changes are posted with Platform.runLater because JavaFX requires them
		// on the FX application thread.
		@Override public void SettingsWereUpdated(SettingsFileObject SettingsFile) {
			final SettingsFileObject.SettingsUpdateListener loadedListener = this;
			Platform.runLater(new SafeRunnable("Settings Were Updated") {
				@Override public void runThis() {
					// Removed here, after the file has finished telling its listeners.
					SettingsFile.RemoveUpdateListener(loadedListener);
					if (resizeClient) {
						// Builds the box around the visual bounds of all screens, truncated to
						// int. Example: two 1920-wide screens side by side, each 1040 high, give
						// minX 0, maxX 3840, minY 0, maxY 1040. With no screens the minimums stay
						// at MAX_VALUE, so every saved position is rejected.
						int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, 
							minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
						List<Screen> allScreens = Screen.getScreens();
						for (Screen screen : allScreens) {
							Rectangle2D bounds = screen.getVisualBounds();
							if (bounds.getMinX() < minX) { minX = (int)bounds.getMinX(); }
							if (bounds.getMaxX() > maxX) { maxX = (int)bounds.getMaxX(); }
							if (bounds.getMinY() < minY) { minY = (int)bounds.getMinY(); }
							if (bounds.getMaxY() > maxY) { maxY = (int)bounds.getMaxY(); }
						}
						
						boolean doResize = true;
						int x = sessionFile.ClientX.GetValue();
						int y = sessionFile.ClientY.GetValue();
						int width = sessionFile.ClientWidth.GetValue();
						int height = sessionFile.ClientHeight.GetValue();
						
						// Only the saved top-left corner is checked, and only against the box
						// around all screens.
						if (minX > x || x > maxX) {
							System.err.printf("Problem with X: minX %d, X %d, maxX %d\n", minX, x, maxX);
							doResize = false;
						}
						if (minY > y || y > maxY) {
							System.err.printf("Problem with Y: minY %d, Y %d, maxY %d\n", minY, y, maxY);
							doResize = false;
						}
						// A size under 400x300 keeps the current geometry. This includes the
						// default 0 of a session with no saved size. The maximized, full-screen
						// and tab state is applied only when the geometry is applied.
						if(width < 400) { doResize = false; }
						if (height < 300) { doResize = false; }
						
						if(doResize) {
							Main.Stage.setX(x);
							Main.Stage.setY(y);
							Main.Stage.setWidth(width);
							Main.Stage.setHeight(height);
							
							new DelayedUIChangeTask().Start(sessionFile, false);
						}
					}
					// Cleared whether or not the geometry was applied, so later updates to the
					// session file do not move the window.
					resizeClient = false;
					
					// Connection and auto-response settings are reloaded on every run, not only
					// the first one.
					ConnectionManager.LoadFromSessionInfo();
					AutoResponseManager.LoadFromSession(sessionFile);
					
					boolean isValid = ConnectionManager.IsValidConnection();
					// Connects only when the connection is valid and neither connected nor
					// connecting. An invalid connection fires the Connection_Connect control
					// instead.
					if (isValid && !ConnectionManager.IsConnected() && !ConnectionManager.IsConnecting()){
						ConnectionManager.Connect();
					}
					else if (!isValid){
						Main.getWindowController().Connection_Connect.fire();
					}
				}
			 });
		}
	};
	/**
	 * Every configuration error is shown as an error log entry under one fixed title. Nothing is
	 * rethrown.
	 */
	private static final FSIExceptionHandler exceptionHandler = (Exception)-> {
		LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, Exception, null, "Problem Reading Configuration", null);
	};
	
}
