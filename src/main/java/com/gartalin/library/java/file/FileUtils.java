/*
 * Finds the directory that contains a class's code source location, as an absolute path ending in
 * the platform separator.
 */
package com.gartalin.library.java.file;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class FileUtils
{
	public static String GetJARFilePath(final Class rootClass)
	{
		try
		{
			final String path = rootClass.getProtectionDomain().getCodeSource().getLocation().getPath();
			// Plus signs are escaped to %2B first so URLDecoder keeps them literal rather than
			// turning them into spaces; e.g. "a+b%20c" decodes to "a+b c".
			final String decodedPath = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
			final File file = new File(decodedPath);
			final String fileLocation = file.getAbsolutePath();
			final int idx = fileLocation.lastIndexOf(System.getProperty("file.separator"));
			return fileLocation.substring(0, idx) + System.getProperty("file.separator");
		}
		catch (final UnsupportedEncodingException e)
		{
			return null;
		}
	}
}
