/*
 * Starts the program once, resets the screen buffer before each test, then feeds host text
 * character by character and checks the buffer's lines and cursor.
 */
package com.gartalin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gartalin.client.output.ScreenBufferManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What the host sends reaches the screen buffer through the data processor.
 */
class ScreenOutputTest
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
	void hostTextLandsOnTheScreenLineByLine()
	{
		TestClient.Receive("Hello\r\nWorld");

		assertEquals("Hello", TestClient.Line(1));
		assertEquals("World", TestClient.Line(2));
		assertEquals(2, ScreenBufferManager.CurrentLine());
		assertEquals(6, ScreenBufferManager.CurrentColumn());
	}
}
