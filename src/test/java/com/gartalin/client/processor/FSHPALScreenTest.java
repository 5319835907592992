package com.gartalin.client.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.output.ScreenBufferManager;

import javafx.scene.canvas.Canvas;
import javafx.scene.control.Labeled;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * FSHPAL mode, drawing, format, status and version commands from the host reach the screen buffer,
 * the status bar and the host.
 */
class FSHPALScreenTest
{
	@BeforeAll
	static void start() throws Exception
	{
		FSHPALHost.Connect();
	}

	@BeforeEach
	void clear() throws Exception
	{
		TestClient.OnFx(() -> { ScreenBufferManager.Reset(); return null; });
		TestClient.Receive("\u0010I");
	}

	private static String text(final String Id) throws Exception
	{
		return TestClient.OnFx(() -> ((Labeled) Main.Stage.getScene().lookup("#" + Id)).getText());
	}

	@Test
	void drawingAndFormatReachTheScreen() throws Exception
	{
		TestClient.Receive("\u0010G\u00ff\u0000\u0000\u0000\u0000\u00ff\u0000X");
		assertEquals(Color.rgb(255, 0, 0), TestClient.Cell(1, 1).GetForegroundColor());
		assertEquals(Color.rgb(0, 0, 255), TestClient.Cell(1, 1).GetBackgroundColor());
		TestClient.Receive("\u0010B\u0003\u0005\u0010A\u0003\u0004");
		assertEquals("    \u250c\u2500\u2500\u2510", TestClient.Line(3));
		assertEquals("    \u2502  \u2502", TestClient.Line(4));
		assertEquals("    \u2514\u2500\u2500\u2518", TestClient.Line(5));
		TestClient.Receive("\u0010B\u0007\u0002\u0010a\u0002\u0003*\u0010B\u0007\u0003\u0010a\u0001\u0001\u0001");
		assertEquals(" ***", TestClient.Line(8));
		assertEquals(Color.rgb(0, 0, 255), TestClient.Cell(7, 3).GetBackgroundColor());
		TestClient.Receive("\u0010D");
		assertEquals(" *", TestClient.Line(7));
		TestClient.Receive("\u0010B\n\u0001\u0010b\u0002\u0004\u0001\u0002\u0003\u0004\u0005\u0006");
		assertEquals(Color.rgb(4, 5, 6), TestClient.Cell(10, 1).GetBackgroundColor());
		assertEquals(Color.rgb(1, 2, 3), TestClient.Cell(11, 4).GetBackgroundColor());
		TestClient.Receive("\u0010Js02\u0010TBBY");
		assertEquals(2, TestClient.Cell(10, 1).GetScale());
		assertTrue(TestClient.Cell(10, 1).IsUnderline());
		TestClient.Receive("\u0010JS\u0019\u0050");
		assertEquals(25, ScreenBufferManager.GetSize().Lines());
		assertEquals(80, ScreenBufferManager.GetSize().Columns());
		TestClient.Receive("\u0010C");
		assertEquals("", TestClient.Line(3));
		assertEquals(Color.rgb(0, 0, 255), ScreenBufferManager.GetBackgroundColor());
		assertEquals(1, ScreenBufferManager.CurrentLine());
	}

	@Test
	void boxOneColumnWideDrawsAVerticalLineOfItsHeight() throws Exception
	{
		TestClient.Receive("\u0010B\u0003\u0005\u0010A\u0005\u0001");
		for (int line = 3; line <= 7; line++)
			assertEquals("    \u2502", TestClient.Line(line));
	}

	@Test
	void eraseLineScrollsOnlyTheLinesBelowUp() throws Exception
	{
		TestClient.Receive("one\r\ntwo\r\nthree\r\nfour\u0010B\u0002\u0003\u0010E");
		assertEquals("one", TestClient.Line(1));
		assertEquals("three", TestClient.Line(2));
		assertEquals("four", TestClient.Line(3));
		assertEquals(2, ScreenBufferManager.CurrentLine());
		assertEquals(1, ScreenBufferManager.CurrentColumn());
	}

	@Test
	void statusLineAndBusyReachTheStatusBar() throws Exception
	{
		TestClient.Receive("\u0010HReady  Name T01 now LASER1  term2   term3   term4   \u0003\u0010hB");
		FSHPALHost.Flush();
		assertEquals("Ready  Name T01 now", text("Status_FSHPAL"));
		assertEquals("LASER1", text("Status_Printer1"));
		assertEquals("Busy", text("Status_Busy"));
		TestClient.Receive("\u0010hI");
		FSHPALHost.Flush();
		assertEquals("Idle", text("Status_Busy"));
	}

	@Test
	void versionHandshakeAnswersTheHost() throws Exception
	{
		FSHPALHost.Sent();
		TestClient.Receive("\u0010V0001");
		assertEquals("v0002JA0001.0V", FSHPALHost.Sent());
	}

	@Test
	void modeOffClearsTheInteractiveAreasAndTheFormat() throws Exception
	{
		TestClient.Receive("\u0010V0001\u0010G\u00ff\u0000\u0000\u0000\u0000\u0000\u0000\u0010HReady\u0003"
				+ "\u0010B\u0005\u0005\u0010JO\u0002\u0006\u0000\u00ff\u0000go\u0003\u0010B\u0009\u0005\u0010JU\u0002\u0006\u0000\u0000go\u001cGo\u0003");
		FSHPALHost.Flush();
		assertTrue(CanvasManager.HasInteractiveObjects());
		assertEquals(1, TestClient.OnFx(() -> Main.getWindowController().Console_Pane.getChildren().filtered(node -> !(node instanceof Canvas)).size()));
		TestClient.Receive("\u0010iX");
		FSHPALHost.Flush();
		assertFalse(CanvasManager.HasInteractiveObjects());
		assertEquals(0, TestClient.OnFx(() -> Main.getWindowController().Console_Pane.getChildren().filtered(node -> !(node instanceof Canvas)).size()));
		assertEquals("", text("Status_FSHPAL"));
		assertEquals(Colors.DefaultForegroundColor(), TestClient.Cell(9, 5).GetForegroundColor());
		FSHPALHost.Sent();
	}
}
