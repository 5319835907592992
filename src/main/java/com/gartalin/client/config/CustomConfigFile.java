/*
 * Defines the two custom command strings, web and general, both empty by default and grouped under
 * one XML container, kept in a file with a fixed name.
 */
package com.gartalin.client.config;

import com.gartalin.library.java.exceptions.FSIExceptionHandler;
import com.gartalin.library.java.settings.SettingsFileObject;
import com.gartalin.library.java.settings.StringSettingObject;

public class CustomConfigFile extends SettingsFileObject {
	private static final String FILENAME = "fsiclient.custom.cfg";
	private static final String CONTAINER = "customCommands";
	private static final String TAG_WEB_CMD = "web";
	private static final String TAG_GENERAL_CMD = "general";
	
	public final StringSettingObject WebCommand = new StringSettingObject(TAG_WEB_CMD, "", null);
	public final StringSettingObject GeneralCommand = new StringSettingObject(TAG_GENERAL_CMD, "", null);

	CustomConfigFile(String RootTag, FSIExceptionHandler ExceptionHandler) {
		// The last two arguments are null here, while the shared and session files get a key and
		// IV.
		super(FILENAME, RootTag, ExceptionHandler, null, null);
		
		WebCommand.SetXMLContainerName(CONTAINER);
		GeneralCommand.SetXMLContainerName(CONTAINER);
		
		AddSettings(WebCommand, GeneralCommand);
	}
	
}
