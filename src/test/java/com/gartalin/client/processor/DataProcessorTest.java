package com.gartalin.client.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.client.window.ButtonsTest;

import javafx.scene.image.WritableImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * How escape sequences, UTF-8 and control characters from the host render, in the screen buffer
 * and on the console.
 */
class DataProcessorTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestClient.Start();
	}

	@BeforeEach
	void clear() throws Exception
	{
		TestClient.OnFx(() -> { ScreenBufferManager.Reset(); return null; });
	}

	@Test
	void sgrParametersOfOneAndTwoDigits()
	{
		TestClient.Receive("\u001b[1mB\u001b[4mU\u001b[0;31mR\u001b[01;44mX\u001b[mN");

		final CharacterObject bold = TestClient.Cell(1, 1), underline = TestClient.Cell(1, 2);
		assertTrue(bold.IsBold() && !bold.IsUnderline());
		assertTrue(underline.IsBold() && underline.IsUnderline());
		final CharacterObject red = TestClient.Cell(1, 3), onBlue = TestClient.Cell(1, 4), plain = TestClient.Cell(1, 5);
		assertFalse(red.IsBold());
		assertEquals(Colors.GetColor(1), red.GetForegroundColor());
		assertTrue(onBlue.IsBold());
		assertEquals(Colors.GetColor(1), onBlue.GetForegroundColor());
		assertEquals(Colors.GetColor(12), onBlue.GetBackgroundColor());
		assertFalse(plain.IsBold());
		assertEquals(Colors.DefaultForegroundColor(), plain.GetForegroundColor());
	}

	@Test
	void eraseInDisplayAroundTheCursor()
	{
		TestClient.Receive("one\ntwo\nthree\nfour\u001b[2;2H\u001b[1J\u001b[3;3H\u001b[J");

		assertEquals("", TestClient.Line(1));
		assertEquals("  o", TestClient.Line(2));
		assertEquals("th", TestClient.Line(3));
		assertEquals("", TestClient.Line(4));
	}

	@Test
	void cursorPositionWithOnlyALineKeepsThatLine()
	{
		TestClient.Receive("one\ntwo\nthree\u001b[2HX");

		assertEquals("one", TestClient.Line(1));
		assertEquals("Xwo", TestClient.Line(2));
	}

	@Test
	void csiSequencesOfOtherFinalBytesAreDropped()
	{
		TestClient.Receive("\u001b[?2004htester@vm:~$ \u001b[1mls");

		assertEquals("tester@vm:~$ ls", TestClient.Line(1));
		assertTrue(TestClient.Cell(1, 14).IsBold());
	}

	@Test
	void utf8ThreeByteSequencesAndControlCharacters()
	{
		TestClient.Receive("\u00e2\u0094\u0080 \u00e2\u0082\u00ac\nab\bc\tX\u0001\nY\nabcdef\rXY");
		// A full line leaves the cursor on the next line; a backspace goes back to the last column.
		final String line = "z".repeat(CanvasManager.GetSize().Columns() - 1);
		TestClient.Receive("\n" + line + "z\bQ");

		assertEquals("\u2500 \u20ac", TestClient.Line(1));
		assertEquals("ac    X", TestClient.Line(2));
		assertEquals("Y", TestClient.Line(3));
		assertEquals("XYcdef", TestClient.Line(4));
		assertEquals(line + "Q", TestClient.Line(5));
	}

	@Test
	void theFontFitsEachSizeTheHostSets() throws Exception
	{
		final double width = TestClient.OnFx(() -> Main.getWindowController().Console_Pane.getWidth());
		TestClient.Receive("\u0010I\u0010JS\u0019\u0050");
		ButtonsTest.Until(() -> CanvasManager.GetSize().Columns() == 80);
		assertTrue(CanvasManager.GetFont().GetWidth() * 100 > width);
		TestClient.Receive("\u0010JS\u002b\u0084\u0010iX");
		ButtonsTest.Until(() -> CanvasManager.GetSize().Columns() == 132);
		assertTrue(CanvasManager.GetFont().GetWidth() * 132 < width);
	}

	@Test
	void reversedTextCutsIntoABlockOfTheTextColour() throws Exception
	{
		final int block = lightPixels("\u001b[7m    \u001b[0m");
		assertTrue(lightPixels("\u001b[7mMMMM\u001b[0m") < block - 20);
	}

	/** The light pixels of the console once the text is drawn on a cleared screen. **/
	private int lightPixels(final String Text) throws Exception
	{
		clear();
		TestClient.Receive(Text);
		ScreenBufferManager.ForceFlush();
		ButtonsTest.Until(() -> CanvasManager.GetCharacterAt(1, 4).GetCharacter() == Text.charAt(7));
		final WritableImage screen = TestClient.OnFx(() -> Main.getWindowController().Console_Pane.snapshot(null, null));
		int light = 0;
		for (int x = 0; x < screen.getWidth(); x++)
			for (int y = 0; y < screen.getHeight(); y++)
				if (screen.getPixelReader().getColor(x, y).getBrightness() > 0.3)
					light++;
		return light;
	}
}
