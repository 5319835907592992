/*
 * Resolves bundled stylesheet resources on the classpath to URL strings, either as the list of
 * main sheets or as the single material sheet.
 */
package com.gartalin.client.css;

import java.util.ArrayList;
import java.util.List;

public class cssManager
{
	public static List<String> GetAllStyleSheets()
	{
		List<String> sheets = new ArrayList<String>();
		sheets.add(cssManager.class.getResource("/fsi-resources/css/Main.css").toExternalForm());
		
		return sheets;
	}
	
	public static String GetMaterialStyleSheet()
	{
		return cssManager.class.getResource("/fsi-resources/css/MaterialDesign.css").toExternalForm();
	}
}
