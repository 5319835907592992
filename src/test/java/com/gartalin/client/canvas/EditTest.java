package com.gartalin.client.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.config.SharedConfigFile;
import com.gartalin.client.window.ButtonsTest;
import com.gartalin.client.window.ButtonsTest.Host;
import com.gartalin.client.window.WindowController;

import java.io.File;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Edit buttons, the console's mouse selection and right-click menu, and the edit shortcuts.
 */
class EditTest
{
	private static final String NL = System.lineSeparator();

	@BeforeAll
	static void start() throws Exception
	{
		TestClient.Start();
		Host.Connect();
	}

	@BeforeEach
	void screen() throws Exception
	{
		Host.Send("\u001b[2J");
		ButtonsTest.Until(() -> CanvasManager.GetCharacterAt(2, 5).GetCharacter() != 'd');
		Host.Send("\u001b[1;1HHello\r\nWorld");
		ButtonsTest.Until(() -> CanvasManager.GetCharacterAt(2, 5).GetCharacter() == 'd');
		// A redraw clears the selection: it is done before a user's hand gets to the mouse.
		Thread.sleep(500);
	}

	@Test
	void dragSelectionCopiesTheSelectedBlock() throws Exception
	{
		final WindowController controller = Main.getWindowController();
		ButtonsTest.Fx(() -> {
			controller.Edit_Select_Control.fire();
			Mouse(MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 1, 2);
			Mouse(MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 2, 4);
			Mouse(MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 2, 4);
		});
		ButtonsTest.Until(() -> !controller.Edit_Copy_Selected.isDisable());

		ButtonsTest.Fx(() -> { controller.Edit_Copy_Selected.fire(); controller.Edit_Select_Control.fire(); });

		assertEquals("ell" + NL + "orl", Clipboard());
	}

	@Test
	void rightClickMenuCopiesTheScreen() throws Exception
	{
		ButtonsTest.Fx(() -> {
			Mouse(MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY, 1, 1);
			for (Window window : Window.getWindows().toArray(new Window[0]))
				if (window instanceof ContextMenu)
				{
					for (MenuItem item : ((ContextMenu) window).getItems())
						if (item.getText().equals("Copy Screen"))
							item.fire();
					window.hide();
				}
		});

		final String[] lines = Clipboard().split(NL);
		assertEquals(CanvasManager.GetSize().Lines(), lines.length);
		assertEquals("World", lines[1].trim());
	}

	@Test
	void copyTakesTheFieldUnderTheCursor() throws Exception
	{
		final WindowController controller = Main.getWindowController();
		Host.Send("\u0010I\u001b[2J\u001b[1;1HName: [Alice     ]\u001b[1;9H\u0010K");
		ButtonsTest.Until(() -> !controller.Edit_Copy_Field.isDisable());

		ButtonsTest.Fx(() -> controller.Edit_Copy_Generic.fire());
		assertEquals("Alice", Clipboard());
		ButtonsTest.Fx(() -> { Clipboard.getSystemClipboard().clear(); controller.Edit_Copy_Field.fire(); });
		assertEquals("Alice", Clipboard());
		Host.Send("\u0010i");
	}

	@Test
	void pasteSendsShortTextAndAsksBeforeLongOrMultiLineText() throws Exception
	{
		Paste("x".repeat(40));
		Host.Expect("x".repeat(40));

		Paste("y".repeat(41));
		ButtonsTest.Fire(ButtonsTest.Stage("Confirm Paste"), "Confirm");
		Host.Expect("y".repeat(41));

		Paste("one\ntwo");
		ButtonsTest.Fire(ButtonsTest.Stage("Confirm Paste"), "Cancel");
		Paste("end");
		Host.Expect("end");
	}

	@Test
	void saveScreenOnShiftPrintScreenWritesThePicture() throws Exception
	{
		final File picture = new File("screen.png").getAbsoluteFile();
		picture.delete();

		ButtonsTest.Choose(() -> Event.fireEvent(Main.getWindowController().Console_Pane, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.PRINTSCREEN, true, false, false, false)),
				"Save Screen Capture As", picture);

		ButtonsTest.Until(() -> picture.length() > 0);
		assertEquals(Main.Stage.getScene().getWidth(), ImageIO.read(picture).getWidth());
	}

	@Test
	void printScreenOpensThePrintWindow() throws Exception
	{
		ButtonsTest.Fx(() -> Main.getWindowController().Edit_Print_Screen.fire());
		ButtonsTest.Fire(ButtonsTest.Stage("Print an Image"), "Cancel");
	}

	@Test
	void shortcutsPasteCopyAndPrint() throws Exception
	{
		final WindowController controller = Main.getWindowController();
		ButtonsTest.Fx(() -> Clipboard.getSystemClipboard().setContent(Content("ls")));
		ButtonsTest.Key(controller.Console_Pane, KeyCode.V, false, true, false);
		Host.Expect("ls");

		ButtonsTest.Key(controller.Console_Pane, KeyCode.C, true, true, false);
		assertTrue(Clipboard().startsWith("Hello"));

		ButtonsTest.Key(controller.Console_Pane, KeyCode.PRINTSCREEN, false, true, false);
		ButtonsTest.Fire(ButtonsTest.Stage("Print an Image"), "Cancel");
	}

	@Test
	void ctrlCGoesToTheHostWhenItForceQuits() throws Exception
	{
		final SharedConfigFile shared = ConfigManager.GetSharedConfig();
		ButtonsTest.Fx(() -> Clipboard.getSystemClipboard().setContent(Content("ls")));
		shared.ControlCQuits.SetValue(true);
		CtrlC();
		Host.Expect("\u0003");
		assertEquals("ls", Clipboard());

		shared.ControlCQuits.SetValue(false);
		CtrlC();
		assertTrue(Clipboard().startsWith("Hello"));
	}

	/** Ctrl+C as the keyboard gives it: the key pressed, then the character it types. **/
	private static void CtrlC() throws Exception
	{
		ButtonsTest.Key(Main.getWindowController().Console_Pane, KeyCode.C, false, true, false);
		ButtonsTest.Fx(() -> Event.fireEvent(Main.getWindowController().Console_Pane,
				new KeyEvent(KeyEvent.KEY_TYPED, "\u0003", "", KeyCode.UNDEFINED, false, true, false, false)));
	}

	/** Presses, drags or releases a mouse button over the cell. Call on the JavaFX thread. **/
	private static void Mouse(final EventType<MouseEvent> Type, final MouseButton Button, final int Line, final int Column)
	{
		final Point2D cell = Main.getWindowController().Console_Pane.localToScene(CanvasManager.GetPadding().getWidth() + (Column - 0.5) * CanvasManager.GetFont().GetWidth(),
				CanvasManager.GetPadding().getHeight() + (Line - 0.5) * CanvasManager.GetFont().GetHeight());
		final boolean down = Type != MouseEvent.MOUSE_RELEASED;
		Event.fireEvent(Main.getWindowController().Console_Pane, new MouseEvent(Type, cell.getX(), cell.getY(), 0, 0, Button, 1, false, false, false, false,
				down && Button == MouseButton.PRIMARY, false, down && Button == MouseButton.SECONDARY, false, false, true, null));
	}

	private static void Paste(final String Text) throws Exception
	{
		ButtonsTest.Fx(() -> {
			Clipboard.getSystemClipboard().setContent(Content(Text));
			Main.getWindowController().Edit_Paste.fire();
		});
	}

	private static ClipboardContent Content(final String Text)
	{
		final ClipboardContent content = new ClipboardContent();
		content.putString(Text);
		return content;
	}

	private static String Clipboard() throws Exception
	{
		return TestClient.OnFx(() -> Clipboard.getSystemClipboard().getString());
	}
}
