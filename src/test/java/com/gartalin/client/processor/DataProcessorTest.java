package com.gartalin.client.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.TestClient;
import com.gartalin.client.objects.CharacterObject;
import com.gartalin.client.output.ScreenBufferManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * How escape sequences, UTF-8 and control characters from the host render.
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
	void csiSequencesOfOtherFinalBytesAreDropped()
	{
		TestClient.Receive("\u001b[?2004htester@vm:~$ \u001b[1mls");

		assertEquals("tester@vm:~$ ls", TestClient.Line(1));
		assertTrue(TestClient.Cell(1, 14).IsBold());
	}

	@Test
	void utf8ThreeByteSequencesAndControlCharacters()
	{
		TestClient.Receive("\u00e2\u0094\u0080 \u00e2\u0082\u00ac\nab\bc\tX\u0001\nY");

		assertEquals("\u2500 \u20ac", TestClient.Line(1));
		assertEquals("ac    X", TestClient.Line(2));
		assertEquals("Y", TestClient.Line(3));
	}
}
