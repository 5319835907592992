/*
 * Registers fonts with JavaFX so they can later be looked up by family name, and builds Font
 * objects for the two display faces. Initialize first loads a fixed set of bundled font files from
 * classpath resources, then any .ttf or .otf file in a Fonts folder next to the JAR. Load failures
 * are printed and skipped, so a missing font never stops startup.
 */
package com.gartalin.client.fonts;

import com.gartalin.library.java.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.text.Font;

public class FontManager
{
	// Enumerations
	public enum FONT_TYPES { STEELFISH, ABRAHAM_LINCOLN }
	
	// Declarations
	private static final String FONTDIR = FileUtils.GetJARFilePath(FontManager.class) + "Fonts" + System.getProperty("file.separator");
	
	// Methods
	public static void Initialize()
	{
		// Load bundled fonts
		loadFromResource("Abraham Lincoln.ttf");
		loadFromResource("Steelfish.ttf");
		loadFromResource("Liberation Mono Bold.ttf");
		loadFromResource("Liberation Mono.ttf");
		loadFromResource("Monospace Bold.ttf");
		loadFromResource("Monospace.ttf");
		loadFromResource("Cousine.ttf");
		loadFromResource("Anonymous_Pro.ttf");
		loadFromResource("DroidSansMono.ttf");
		loadFromResource("luximr.ttf");
		loadFromResource("UbuntuMono-R.ttf");
		loadFromResource("BPmono.ttf");
		
		// Find other fonts
		File fontDir = new File(FONTDIR);
		// A missing folder, or a path that is a plain file, skips this step; listFiles can still
		// return null, which is checked below.
		if (fontDir.exists() && fontDir.isDirectory())
		{
			// Search for valid files
			File [] fonts = fontDir.listFiles();
			if (fonts != null)
			{
				for (File fontFile: fonts)
				{
					// Test if valid
					if (fontFile.getName().toLowerCase().endsWith(".ttf") || fontFile.getName().toLowerCase().endsWith(".otf"))
					{
						// If working, accept it
						loadFromFile(fontFile.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Returns a new fixed list of family names on each call; it is not checked against what
	 * Initialize actually loaded.
	 */
	public static List<String> GetValidFontsLoaded()
	{
		List<String> fonts = new ArrayList<>();
		fonts.add("Cousine");
		fonts.add("Liberation Mono");
		fonts.add("Anonymous Pro");
		fonts.add("Droid Sans Mono");
		fonts.add("Luxi Mono");
		fonts.add("Source Code Pro");
		fonts.add("Ubuntu Mono");
		fonts.add("BPmono");
		fonts.add("Monospace");
		return fonts;
	}
	
	/**
	 * Returns null only if Type matches neither constant, for example a null Type, or if font
	 * creation throws.
	 */
	public static Font LoadFont(FONT_TYPES Type, int Size)
	{
		Font newFont = null;
		
		try
		{
			// Get font
			if (Type == FONT_TYPES.STEELFISH)
				newFont = Font.font("Steelfish Rg", Size);
			else if (Type == FONT_TYPES.ABRAHAM_LINCOLN)
				newFont = Font.font("Abraham Lincoln", Size);
			
			// Test again
			if (newFont == null)
				newFont = Font.font(Size);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Done
		return newFont;
	}
	
	/**
	 * First tries the name relative to this class's package, then the absolute
	 * /fsi-resources/fonts/ path; a failure on both is printed, not thrown.
	 */
	private static void loadFromResource(final String name)
	{		
        InputStream is = null;
        try
        {
        	is = FontManager.class.getResourceAsStream(name);
            Font n = Font.loadFont(is, 12);
            if (n == null)  // fall back to the bundled fonts directory
            {
            	// Closes the first stream before the variable is reused, since the finally block
            	// closes only the second one.
            	if (is != null)
            		is.close();
            	is = FontManager.class.getResourceAsStream("/fsi-resources/fonts/" + name);
            	n = Font.loadFont(is, 12);
            }
            if (n != null)
            {
            	// Exists
            }
            else
            {
                throw new Exception("Unable to load " + name + " from resources");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (is != null)
            {
                try //close immediately
                {
                    is.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
	
    /**
     * Loads one font file from disk at size 12, which registers its family; an unreadable file or
     * a null load result is printed and skipped.
     */
    private static void loadFromFile(String fileName)
    {
        InputStream is = null;
        try
        {
        	File fontFile = new File(fileName);
        	if (!fontFile.exists() || !fontFile.canRead())
        		throw new Exception("File " + fileName + " not found or not readable");
        	is = new FileInputStream(fontFile);
            Font n = Font.loadFont(is, 12);
            if (n == null)
            {
                throw new Exception("font is empty");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (is != null) 
            {
                try //close immediately
                {
                    is.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
