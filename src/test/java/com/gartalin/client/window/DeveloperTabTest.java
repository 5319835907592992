/*
 * Drives the Development tab of the running client against a local SSH host. Each overlay box must
 * change the console's top rows, and the material box adds or removes its style sheet. The output
 * level lifts Error to Warning, the characters button dumps the screen to standard output, and the
 * shared file's channel shows or hides the tab. All tests share the client and host that start
 * brings up once.
 */
package com.gartalin.client.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.css.cssManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.client.window.ButtonsTest.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javafx.scene.control.CheckBox;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Development tab's overlays, style sheet, output level and tools, and the exception window.
 */
class DeveloperTabTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestClient.Start();
		Host.Connect();
	}

	@Test
	void gridCrosshairAndBracketOverlaysDrawOverTheConsole() throws Exception
	{
		final WindowController controller = Main.getWindowController();
		// The escape sequences clear the screen and move the cursor, so the text starts at the top
		// left, where Changed looks.
		Host.Send("\u0010I\u001b[2J\u001b[1;1H[Alice]\u001b[10;10H\u0010K");
		// Polls on the JavaFX thread every 50 ms for up to 20 seconds before any snapshot is
		// taken.
		ButtonsTest.Until(() -> !controller.Edit_Copy_Field.isDisable());

		for (CheckBox overlay : new CheckBox[] { controller.Developer_Grid, controller.Developer_Crosshairs, controller.Developer_Show_Brackets })
		{
			final Image plain = Console();
			ButtonsTest.Fx(() -> overlay.setSelected(true));
			// More than 20 of the top rows' pixels must differ; the checkbox text names the
			// overlay that failed.
			assertTrue(Changed(plain, Console()) > 20, overlay.getText());
			// Turning the overlay off again keeps the next one's plain picture free of it.
			ButtonsTest.Fx(() -> overlay.setSelected(false));
		}
		Host.Send("\u0010i");
	}

	@Test
	void materialDesignStyleSheetFollowsItsBox() throws Exception
	{
		final CheckBox material = Main.getWindowController().Developer_UseMaterial;
		ButtonsTest.Fx(() -> material.setSelected(true));
		assertTrue(Main.Stage.getScene().getStylesheets().contains(cssManager.GetMaterialStyleSheet()));
		ButtonsTest.Fx(() -> material.setSelected(false));
		assertTrue(!Main.Stage.getScene().getStylesheets().contains(cssManager.GetMaterialStyleSheet()));
	}

	@Test
	void outputLevelIsSetAndKeptButNeverBelowWarning() throws Exception
	{
		ButtonsTest.Fx(() -> Main.getWindowController().Developer_OutputMode.setValue("Debug"));
		assertEquals("Debug", LoggingManager.GetLoggingLevel());
		assertEquals("debug", ConfigManager.GetSharedConfig().LogLevel.GetValue());

		ButtonsTest.Fx(() -> Main.getWindowController().Developer_OutputMode.setValue("Error"));
		// Error is not kept: both the logger and the box read back Warning.
		assertEquals("Warning", LoggingManager.GetLoggingLevel());
		assertEquals("Warning", Main.getWindowController().Developer_OutputMode.getValue());
	}

	@Test
	void canvasCharactersPrintsTheScreen() throws Exception
	{
		Host.Send("\u001b[2J\u001b[1;1HHello");
		// Waits for the 'o' that ends Hello, so the dump below sees the whole word.
		ButtonsTest.Until(() -> ScreenBufferManager.GetCharactersAt(1, 5, 1, 1)[0][0].GetCharacter() == 'o');
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		final PrintStream out = System.out;
		// Standard output is swapped for a buffer, and the finally block puts it back even when
		// firing throws.
		System.setOut(new PrintStream(printed, true));
		try
		{
			ButtonsTest.Fx(() -> Main.getWindowController().Developer_CanvasCharacters.fire());
		}
		finally
		{
			System.setOut(out);
		}
		// The dump is expected to show the row number, a bar, then the row's text.
		assertTrue(printed.toString().contains(" 1|Hello "), printed.toString());
	}

	@Test
	void scenicViewOpensOnTheWindow() throws Exception
	{
		ButtonsTest.Fx(() -> Main.getWindowController().Developer_ShowScenicView.fire());
		// String.valueOf turns a null title into "null", so windows without a title don't throw
		// here.
		ButtonsTest.Until(() -> Window.getWindows().stream().anyMatch(window -> window instanceof Stage && window.isShowing()
				&& String.valueOf(((Stage) window).getTitle()).contains("Scenic View")));
		ButtonsTest.CloseWindows();
	}

	@Test
	void theChannelEditedInTheSharedFileShowsOrHidesTheTab() throws Exception
	{
		final WindowController controller = Main.getWindowController();
		for (String channel : new String[] { "ALPHA", "DELTA" })
		{
			TestClient.EditSharedConfig("FSI-Client", "update-channel", "encrypted=\"false\"", channel);
			ButtonsTest.Until(() -> controller.TabPane.getTabs().contains(controller.Development_Tab) == channel.equals("ALPHA"));
			// The pause gives a failed reload time to open the exception window that the next line
			// must not find.
			Thread.sleep(500);
			assertNull(TestClient.OnFx(() -> ButtonsTest.Find("Unhandled Exception Occured")));
		}
	}

	@Test
	void uncaughtErrorShowsTheExceptionWindow() throws Exception
	{
		// Nothing catches this throw, so the client's handler for uncaught errors must open the
		// window that the next line closes.
		new Thread(() -> { throw new IllegalStateException("Nobody caught this"); }).start();

		ButtonsTest.Fire(ButtonsTest.Stage("Unhandled Exception Occured"), "Close");
	}

	private static Image Console() throws Exception
	{
		// The pause lets pending redraws land before the picture is taken.
		Thread.sleep(300);
		// With null arguments, snapshot uses default parameters and makes a new image.
		return TestClient.OnFx(() -> Main.getWindowController().Console_Pane.snapshot(null, null));
	}

	/** How many pixels of the top line differ between the pictures; the cursor is further down. **/
	private static int Changed(final Image Before, final Image After)
	{
		int changed = 0;
		// Only the first 30 rows are compared; both images are read at the width of Before.
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < Before.getWidth(); x++)
				if (Before.getPixelReader().getArgb(x, y) != After.getPixelReader().getArgb(x, y))
					changed++;
		return changed;
	}
}
