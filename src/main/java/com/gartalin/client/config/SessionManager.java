/*
 * Tracks which session configuration file the client is using and moves it through the open, save
 * and new-session flows. The path is held in static state that every method shares: LoadSession
 * replaces it, AskToSaveCurrentSession sets it from a save dialog, and SaveSession writes to it.
 * Before a new file is read, loading tears down the connection, window, input and printer state.
 * Opening a file or starting a session while a connection is live starts a separate Java process
 * instead. The folder of each loaded or saved file is stored in the shared config, so later file
 * dialogs open there.
 */
package com.gartalin.client.config;

import com.gartalin.client.Main;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.input.InputManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.BasicTextWindow;
import com.gartalin.client.printing.PrinterManager;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.stage.FileChooser;

public class SessionManager 
{
	/**
	 * Path of the current session file, or null after Reset and before any load or save.
	 */
	private static String sessionConfigFile = null;
	/**
	 * Previous session path; SaveSession compares it with sessionConfigFile to tell whether the
	 * path changed since the last load or save.
	 */
	private static String lastSessionConfigFile = null;
	public static final String EXTENSION = ".fjcfg";
	
	public static void Reset()
	{
		sessionConfigFile = null;		
	}
	
	/**
	 * Reduces the session path to a bare name: for "/tmp/work.fjcfg" the extension is cut to give
	 * "/tmp/work", then everything up to the last separator is dropped, leaving "work". Returns
	 * null when no path is set. On an exception it shows a window and still returns whatever had
	 * been trimmed so far.
	 */
	public static String GetCleanSessionConfigFile()
	{
		String strTemp = sessionConfigFile;
		if(strTemp == null || strTemp.isEmpty())
			return null;
		
		try
		{
			if(strTemp.endsWith(EXTENSION))
				strTemp = strTemp.substring(0, strTemp.length() - EXTENSION.length());
			
			String fileSep = System.getProperty("file.separator");		
			
			if(fileSep != null && !fileSep.isEmpty())
			{
				int fileSepIdx = strTemp.lastIndexOf(fileSep);
				if(fileSepIdx >= 0 && fileSepIdx < strTemp.length())
					strTemp = strTemp.substring(fileSepIdx + 1);
			}
		}
		catch(Exception e)
		{
			BasicTextWindow tmp = new BasicTextWindow(null);
			tmp.SetTitle("Exception");
			tmp.SetMessage(e.toString());
			tmp.Show();
		}
		
		return strTemp;
	}
	
	public static String GetRawSessionConfigFile()
	{
		return sessionConfigFile;
	}
	
	/**
	 * A null or empty location resets the saved directory to the working directory. A location
	 * that is not an existing directory is ignored and the previous value is kept.
	 */
	public static void SetLastSaveLocation(String LastSaveLocation)
	{
		if(LastSaveLocation == null || LastSaveLocation.isEmpty())
			ConfigManager.GetSharedConfig().LastSaveDirectory.SetValue((new File("")).getAbsolutePath());
		else
		{
			File lastSaveDir = new File(LastSaveLocation);
			if(lastSaveDir.exists() && lastSaveDir.isDirectory())
				ConfigManager.GetSharedConfig().LastSaveDirectory.SetValue(LastSaveLocation);
		}
	}
	
	public static boolean LoadSession(String FileNameToLoad)
	{
		// Computed before the fallback below, so a null argument never counts as the previous
		// session, even when the current session path is reused.
		boolean isAlreadyPreviousSession = FileNameToLoad != null && FileNameToLoad.equals(ConfigManager.GetSharedConfig().LastSessionFileName.GetValue());
		// With no usable name, the current session path is loaded again; with neither, the method
		// returns false.
		if(!StringUtils.isStringValid(FileNameToLoad) && StringUtils.isStringValid(sessionConfigFile))
			FileNameToLoad = sessionConfigFile;
		
		if(!StringUtils.isStringValid(FileNameToLoad))
			return false;
		
		//Check if we are able to load the file
		try
		{
			File fileToLoad = new File(FileNameToLoad);
			if(!fileToLoad.exists() || !fileToLoad.canRead())
			{
				String strText = "Unable to load session file " + FileNameToLoad + '\n';
				strText += "File does not exist or isn't readable.";
				// Thrown and caught right here, so the failure is shown at critical level and
				// false is returned before any running state is torn down.
				throw new FSIException("Cannot Load Session", strText, null);
			}
		}
		catch(FSIException e)
		{
			LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, e, null);
			return false;
		}
		
		//Close all existing sessions.
		ConnectionManager.Disconnect();
		Main.getWindowController().Reset();
		InputManager.Reset();
		PrinterManager.Reset();
		
		// The old path is remembered before being overwritten, so the next SaveSession sees the
		// two paths differ.
		if(StringUtils.isStringValid(sessionConfigFile))
			lastSessionConfigFile = sessionConfigFile;
		
		sessionConfigFile = FileNameToLoad;
		sessionConfigFileChanged();
		
		//Load in our newly selected session.
		ConfigManager.LoadSessionFile(FileNameToLoad, true);		
		Main.SetTitle();
		
		File selectedFile = new File(sessionConfigFile);
		// Skips updating LastSaveDirectory when this file matches LastSessionFileName in the
		// shared config.
		if(selectedFile.getParent() != null && !isAlreadyPreviousSession)
		{			
			// The directory change and the explicit write sit between StopUpdatingOnChanges and
			// StartUpdatingOnChanges, the same bracket used wherever several config values are
			// changed together.
			ConfigManager.GetSharedConfig().StopUpdatingOnChanges();
			ConfigManager.GetSharedConfig().LastSaveDirectory.SetValue(selectedFile.getParent());
			ConfigManager.GetSharedConfig().WriteToFile(false);
			ConfigManager.GetSharedConfig().StartUpdatingOnChanges();
		}
		
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Session "+FileNameToLoad+" loaded");
		
		return true;
	}
	
	/**
	 * Writes only when a session path is set and the connection is valid, and returns true only
	 * then. With AskIfEmpty, a missing connection shows a message and a missing path opens the
	 * save dialog; without it, both cases return false silently.
	 */
	public static boolean SaveSession(boolean AskIfEmpty)
	{
		if(StringUtils.isStringValid(sessionConfigFile))
		{
			if(ConnectionManager.IsValidConnection() == true)
			{
				LoggingManager.Log(LoggerObject.LOGLEVEL.EMERGENCY, "Saving session");
				
				//If we haven't already setup our session configuration file, let's do it.
				if(ConfigManager.GetSessionConfig() == null)
					ConfigManager.CreateSessionFile(sessionConfigFile);
				
				// Right after LoadSession the previous and current paths differ, so the session
				// file is loaded again with false before writing. After the save the two paths
				// match, and later saves skip this step.
				if(StringUtils.isStringValid(lastSessionConfigFile) && !lastSessionConfigFile.equals(sessionConfigFile))
					ConfigManager.LoadSessionFile(sessionConfigFile, false);
				
				ConfigManager.GetSessionConfig().WriteToFile(true);
				lastSessionConfigFile = sessionConfigFile;
				
				File selectedFile = new File(sessionConfigFile);
				if(selectedFile.getParent() != null)
				{
					ConfigManager.GetSharedConfig().StopUpdatingOnChanges();
					ConfigManager.GetSharedConfig().LastSaveDirectory.SetValue(selectedFile.getParent());
					ConfigManager.GetSharedConfig().WriteToFile(false);
					ConfigManager.GetSharedConfig().StartUpdatingOnChanges();
					Main.SetTitle();
				}
				
				return true;
			}
			else if(AskIfEmpty)
			{
				BasicTextWindow btw = new BasicTextWindow(null);
				btw.SetTitle("No Session To Save");
				btw.SetMessage("The current session doesn't yet include a connection.\nPlease connect to an FSI server before trying to save.");				
				btw.Show();
			}
		}		
		else if(AskIfEmpty)
			AskToSaveCurrentSession();
		
		return false;
	}
	
	/**
	 * Without a live connection, the current window is cleared and reused. With one, a new client
	 * process is started with -new-session, so the connected session keeps running.
	 */
	public static void CreateNewSession()
	{
		if(ConnectionManager.IsValidConnection() == false)
		{
			ConnectionManager.Disconnect();
			Main.getWindowController().Reset();
			PrinterManager.Reset();
		}
		else
		{
			List<String> cmd = new ArrayList<String>();
			cmd.add("-new-session");
			SystemExecutor.ExecuteJavaCommand("FSI Client.jar", cmd);
		}
	}
	
	public static void AskToOpenExistingSession(boolean OpenInCurrentWindow)
	{		
		FileChooser fileChooser = getFileChooser();		
		fileChooser.setTitle("Open Session File");
		
		// The blocker is added before the dialog and removed after it returns, so input elsewhere
		// in the client is held back only while the dialog is open.
		InputManager.InputBlockerObject inputBlocker = new InputManager.InputBlockerObject("Open Session Dialog");
		InputManager.AddInputBlocker(inputBlocker);
		File selectedFile = fileChooser.showOpenDialog(Main.Stage);
		InputManager.RemoveInputBlocker(inputBlocker);
		
		if(selectedFile != null && selectedFile.canRead())
		{
			// Unless the caller asks for the current window, a live connection is kept by opening
			// the chosen file in a new client process.
			if(OpenInCurrentWindow || ConnectionManager.IsValidConnection() == false)
				LoadSession(selectedFile.getAbsolutePath());
			else
			{
				List<String> cmd = new ArrayList<String>();
				// The path is wrapped in quotes so that a path with spaces stays one argument
				// value.
				cmd.add("-config=\"" + selectedFile.getAbsolutePath() + "\"");
				SystemExecutor.ExecuteJavaCommand("FSI Client.jar", cmd);
			}
		}		
	}
	
	public static void AskToSaveCurrentSession()
	{
		if(ConnectionManager.IsValidConnection() == true)
		{
			FileChooser fileChooser = getFileChooser();
			fileChooser.setTitle("Save Current Session As...");		
			if(sessionConfigFile != null)
			{
				File file = new File(sessionConfigFile);
				fileChooser.setInitialFileName(file.getName());
			}
			
			InputManager.InputBlockerObject inputBlocker = new InputManager.InputBlockerObject("Open Session Dialog");
			InputManager.AddInputBlocker(inputBlocker);
			File selectedFile = fileChooser.showSaveDialog(Main.Stage);
			InputManager.RemoveInputBlocker(inputBlocker);
			
			if(selectedFile != null)
			{
				// Checks run from folder to file: the parent must be writable, the file is created
				// if missing, then the file must be writable. Each failure shows an error and
				// leaves sessionConfigFile unchanged.
				if(selectedFile.getParentFile().canWrite() == false)
				{
					LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, "Unable To Save Session", "We are unable to write to the directory containing specified file, " + selectedFile.getAbsolutePath() + ". Please try a different directory.", null);
					return;
				}
				
				if(selectedFile.exists() == false)
				{
					try
					{
						if(selectedFile.createNewFile() == false)
						{
							LoggingManager.Display(LoggerObject.LOGLEVEL.EMERGENCY, "Unable To Save Session", "We were unable to create the specified file, " + selectedFile.getAbsolutePath() + ". Please try saving somewhere else.", null);
							return;
						}
					}
					catch(IOException e)
					{
						LoggingManager.Display(LoggerObject.LOGLEVEL.EMERGENCY, e, null, "Unable To Save Session", "We were unable to create the specified file, " + selectedFile.getAbsolutePath() + ". Please try saving somewhere else.");
						return;
					}
				}
				
				if(selectedFile.canWrite() == false)
				{
					LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, "Unable To Save Session", "We are unable to write to the specified file, " + selectedFile.getAbsolutePath() + ". Please try saving somewhere else.", null);
					return;
				}
				
				sessionConfigFile = selectedFile.getAbsolutePath();

				// The extension test ignores case, so "work.FJCFG" is kept as it is, while "work"
				// becomes "work.fjcfg".
				if(sessionConfigFile.toLowerCase(Locale.getDefault()).endsWith(EXTENSION) == false)
					sessionConfigFile += EXTENSION;

				// Passing false keeps SaveSession from opening this dialog again if the save
				// cannot go ahead.
				SaveSession(false);
			}
		}
		else
		{
			BasicTextWindow btw = new BasicTextWindow(null);
			btw.SetTitle("No Session To Save");
			btw.SetMessage("The current session doesn't yet include a connection.\nPlease connect to an FSI server before trying to save.");				
			btw.Show();
		}
	}
	
	private static void sessionConfigFileChanged()
	{
		
	}
	
	/**
	 * Builds a chooser limited to session files. It opens in the last save directory only while
	 * that path still exists as a directory; otherwise the chooser's default location is used.
	 */
	private static FileChooser getFileChooser()
	{
		FileChooser fileChooser = new FileChooser();
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("FSI Client Session File (" + EXTENSION + ")", "*" + EXTENSION));
		
		if(StringUtils.isStringValid(ConfigManager.GetSharedConfig().LastSaveDirectory.GetValue()))
		{
			File lastLocation = new File(ConfigManager.GetSharedConfig().LastSaveDirectory.GetValue());
			if(lastLocation.exists() && lastLocation.isDirectory())
				fileChooser.setInitialDirectory(lastLocation);
		}
		
		return fileChooser;
	}
}
