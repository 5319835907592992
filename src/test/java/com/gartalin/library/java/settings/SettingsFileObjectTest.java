package com.gartalin.library.java.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Each setting changed writes itself into the file on its own thread, as the Settings window's
 * Save sets several at once.
 */
class SettingsFileObjectTest
{
	@Test
	void settingsSetTogetherAreAllKeptInTheFile() throws Exception
	{
		final File file = File.createTempFile("settings", ".cfg");
		final IntegerSettingObject[] values = new IntegerSettingObject[8];
		final SettingsFileObject settings = new SettingsFileObject(file.getPath(), "settings", e -> e.printStackTrace(), null, null) {};
		for (int idx = 0; idx < values.length; idx++)
			settings.AddSetting(values[idx] = new IntegerSettingObject("value" + idx, 0, null));
		settings.WriteToFile(true);
		settings.StartUpdatingOnChanges();

		for (IntegerSettingObject value : values)
			value.SetValue(1);

		final long end = System.currentTimeMillis() + 10000;
		while (Saved(file) < values.length && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals(values.length, Saved(file));
		file.delete();
	}

	/** How many settings the file holds as 1. **/
	private static int Saved(final File File) throws Exception
	{
		return Files.readString(File.toPath()).split(">1<").length - 1;
	}
}
