/*
 * Holds the drawing font weight and a set of pixel sizes for field boxes and character placement,
 * each derived from a FontObject's cell width and height. CalculateValues recomputes all the sizes
 * at once from the given font and stores them in static fields, which the getters return; until it
 * runs, they read 0. Rounding goes through RoundUp, which rounds at one decimal place and then
 * truncates.
 */
package com.gartalin.client.canvas;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.scene.text.FontWeight;

public final class CanvasConstants
{
	//Font Name
	public static final String FONTNAME = "Cousine";
	public static final String BACKUPFONTNAME = "Monospace";
	
	private static final FontWeight currentFontWeight = FontWeight.EXTRA_BOLD;
	
	/**
	 * These four factors are divisors in CalculateValues, while the FIELD_BOX and CHAR factors
	 * below are multipliers.
	 */
	private static final double FIELD_ROUND_SIDE_WIDTH = 1.0;
	private static final double FIELD_ROUND_SIDE_HEIGHT = 0.75;
	private static final double FIELD_ROUND_CORNER_WIDTH = 2.0;
	private static final double FIELD_ROUND_CORNER_HEIGHT = 2.5;
	private static int currentFieldRoundSideWidth;
	private static int currentFieldRoundSideHeight;
	private static int currentFieldRoundCornerWidth;
	private static int currentFieldRoundCornerHeight;
	private static final double FIELD_BOX_Y_SPACING = 0.15;
	private static final double FIELD_BOX_PADDING_WIDTH = 0.35;
	private static final double FIELD_BOX_Y_ADJUST = 0.035;
	private static int currentFieldBoxPaddingWidth;
	private static int currentFieldBoxYSpacing;
	private static int currentFieldBoxYAdjust;
	
	private static final double CHAR_Y_OFFSET = 0.08;
	private static int characterYOffset;
	
	static void Initialize()
	{}
	
	//Return the actual drawing font weight
	public static FontWeight FontWeight()
	{
		return currentFontWeight;
	}
	
	public static int FieldBoxWidthPadding()
	{
		return currentFieldBoxPaddingWidth;
	}
	
	public static int FieldBoxYSpacing()
	{
		return currentFieldBoxYSpacing;
	}
	
	public static int FieldBoxYAdjust()
	{
		return currentFieldBoxYAdjust;
	}
	
	public static int FieldStyleRoundCornerWidth()
	{
		return currentFieldRoundCornerWidth;
	}
	
	public static int FieldStyleRoundCornerHeight()
	{
		return currentFieldRoundCornerHeight;
	}
	
	public static int FieldStyleRoundSideWidth()
	{
		return currentFieldRoundSideWidth;
	}
	
	public static int FieldStyleRoundSideHeight()
	{
		return currentFieldRoundSideHeight;
	}
	
	public static int CharacterYOffset()
	{
		return characterYOffset;
	}
	
	/**
	 * Round is RoundUp, so every derived size uses its tenth-place rounding.
	 */
	public static int Round(double Value)
	{
		return RoundUp(Value);
	}

	//Round using BigDecimal
	public static int RoundDown(double Value)
	{
		// new BigDecimal(double) keeps the exact binary value; setScale then cuts it to one
		// decimal toward zero and intValue truncates, so the result is the integer part, for
		// example 3.99 gives 3.9 and then 3.
		BigDecimal Value2 = new BigDecimal(Value); 
		Value2 = Value2.setScale(1, RoundingMode.DOWN);
		return Value2.intValue();
	}
	
	//Round using BigDecimal
		public static int RoundUp(double Value)
		{
			// Rounding up happens only at the tenths place, and intValue then truncates: 2.04
			// becomes 2.1 and then 2, while 2.96 becomes 3.0 and then 3. Negative input truncates
			// toward zero, so -0.5 gives 0.
			BigDecimal Value2 = new BigDecimal(Value);
			Value2 = Value2.setScale(1, RoundingMode.UP);
			return Value2.intValue();
		}
	
	static void CalculateValues(FontObject Font)
	{
		// Example with a 10 by 20 cell: padding width Round(3.5) = 3, Y spacing 3, Y adjust
		// Round(0.7) = 0, corners 5 by 8, sides 10 by Round(26.67) = 26, and character Y offset
		// Round(1.6) = 1.
		currentFieldBoxPaddingWidth = Round(Font.GetWidth() * FIELD_BOX_PADDING_WIDTH);

		currentFieldBoxYSpacing = Round(Font.GetHeight() * FIELD_BOX_Y_SPACING);
		
		currentFieldBoxYAdjust = Round(Font.GetHeight() * FIELD_BOX_Y_ADJUST);
		
		currentFieldRoundCornerWidth = Round((Font.GetWidth()/FIELD_ROUND_CORNER_WIDTH));		
		currentFieldRoundCornerHeight = Round((Font.GetHeight()/FIELD_ROUND_CORNER_HEIGHT));
		
		currentFieldRoundSideWidth = Round((Font.GetWidth()/FIELD_ROUND_SIDE_WIDTH));
		currentFieldRoundSideHeight = Round((Font.GetHeight()/FIELD_ROUND_SIDE_HEIGHT));
		
		characterYOffset = RoundUp(Font.GetHeight() * CHAR_Y_OFFSET);
	}

}//End Class
