package com.gartalin.client.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.output.ScreenBufferManager;

import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Buttons, menus, scroll boxes and fields the host puts up send what the user picks back to it.
 */
class FSHPALButtonTest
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
		TestClient.Receive("\u0010I\u0010V0001");
		FSHPALHost.Sent();
	}

	private static Button button(final String Id) throws Exception
	{
		return TestClient.OnFx(() -> (Button) Main.Stage.getScene().lookup("#" + Id));
	}

	private static List<Node> onConsole() throws Exception
	{
		return TestClient.OnFx(() -> Main.getWindowController().Console_Pane.getChildren().stream()
				.filter(node -> !(node instanceof Canvas)).collect(Collectors.toList()));
	}

	@Test
	void commandButtonSendsItsCommandByClickAltKeyAndConfirmPrompt() throws Exception
	{
		TestClient.Receive("\u0010JC01001Go\u001cgo\u0011 \u0003");
		FSHPALHost.Flush();
		final Button go = button("Command1");
		assertEquals("Go", TestClient.OnFx(() -> go.getText()));
		assertTrue(TestClient.OnFx(() -> go.isVisible()));
		TestClient.OnFx(() -> { go.fire(); return null; });
		assertEquals("go\r", FSHPALHost.Sent());
		// Alt+1 as the toolkit delivers it: the key press, then the character it types.
		TestClient.OnFx(() -> {
			Event.fireEvent(Main.getWindowController().Console_Pane, new KeyEvent(KeyEvent.KEY_PRESSED, "1", "1", KeyCode.DIGIT1, false, false, true, false));
			Event.fireEvent(Main.getWindowController().Console_Pane, new KeyEvent(KeyEvent.KEY_TYPED, "1", "", KeyCode.UNDEFINED, false, false, true, false));
			return null;
		});
		assertEquals("go\r", FSHPALHost.Sent());
		TestClient.Receive("\u0010Jc\u0001");
		TestClient.OnFx(() -> { go.fire(); return null; });
		final Stage prompt = FSHPALHost.Popup("Confirm Command");
		assertEquals("", FSHPALHost.Sent());
		FSHPALHost.Press(prompt, "Yes");
		assertEquals("go\r", FSHPALHost.Sent());
		TestClient.Receive("\u0010Jc\u0000");
	}

	@Test
	void commandAfterAClientActionIsSentWhole() throws Exception
	{
		TestClient.Receive("\u0010JC01001Go\u001c\u0012$go\u0011 \u0003");
		FSHPALHost.Flush();
		final Button go = button("Command1");
		TestClient.OnFx(() -> { go.fire(); return null; });
		assertEquals("go\r", FSHPALHost.Sent());
	}

	@Test
	void functionButtonLabelsFollowTheHost() throws Exception
	{
		TestClient.Receive("\u0010JB\u0001Help\u0003\u0010Jb\u000e");
		FSHPALHost.Flush();
		assertEquals("F1 Help", button("Function1").getText());
		assertEquals("", button("Function14").getText());
		assertTrue(button("Function14").isDisabled());
	}

	@Test
	void consoleButtonClickSendsItsCommand() throws Exception
	{
		TestClient.Receive("\u0010B\u0005\n\u0010JO\u0002\u0008\u0000\u00ff\u0000menu\u0003");
		FSHPALHost.Flush();
		FSHPALHost.Click(6, 17);
		assertEquals("menu", FSHPALHost.Sent());
		FSHPALHost.Click(7, 12);
		assertEquals("", FSHPALHost.Sent());
	}

	@Test
	void menuBoxLineClickSendsItsNumber() throws Exception
	{
		assertEquals("2", secondMenuLineClicked(" 1. Alpha\r\n 2. Beta"));
	}

	@Test
	void menuBoxLineEndsItsNumberAtTheNearerSpace() throws Exception
	{
		assertEquals("2", secondMenuLineClicked(" 1 Exit.\r\n 2 Quit."));
	}

	/** Puts the two menu lines at line 3, column 1, makes them a menu box and clicks the second. **/
	private static String secondMenuLineClicked(final String Lines) throws Exception
	{
		TestClient.Receive("\u0010B\u0003\u0001" + Lines + "\u0010B\u0003\u0001\u0010M\u0002\u0014\u0000\u0000\u00ff");
		Thread.sleep(500);
		FSHPALHost.Flush();
		FSHPALHost.Click(4, 6);
		return FSHPALHost.Sent();
	}

	@Test
	void scrollBoxWheelSendsUpAndDown() throws Exception
	{
		TestClient.Receive("\u0010B\u0005\u0001\u0010S\u0005\n");
		FSHPALHost.Scroll(6, 3, 40);
		assertEquals("\u001b[A", FSHPALHost.Sent());
		FSHPALHost.Scroll(6, 3, -40);
		assertEquals("\u001b[B", FSHPALHost.Sent());
		FSHPALHost.Scroll(6, 20, -40);
		assertEquals("", FSHPALHost.Sent());
	}

	@Test
	void fieldClickMovesTheCursorUntilFieldsAreCleared() throws Exception
	{
		TestClient.Receive("\u0010B\u0003\u0001A [abc   ] B [   ]\u0010K");
		Thread.sleep(500);
		FSHPALHost.Flush();
		assertEquals(2, CanvasManager.NumberOfFields());
		FSHPALHost.Click(3, 15);
		assertEquals("\u001b[I\t", FSHPALHost.Sent());
		TestClient.Receive("\u0010B\u0003\u0004");
		FSHPALHost.Flush();
		FSHPALHost.Click(3, 8);
		assertEquals("\u001b[C\u001b[C\u001b[C", FSHPALHost.Sent());
		TestClient.Receive("\u0010k");
		FSHPALHost.Click(3, 15);
		assertEquals("", FSHPALHost.Sent());
	}

	@Test
	void guiButtonsAndImagesAreDrawnAndClickSends() throws Exception
	{
		TestClient.Receive("\u0010B\u0005\u0005\u0010JU\u0002\n\u0000\u0000ok\u001cOK\u0003\u0010B\u0005\u0014\u0010Ju\u0002\nA\u0001no\u001cNo\u0003"
				+ "\u0010B\n\u0005\u0010JGI\u0003\u0003\u0001\u0010B\n\u0014\u0010JGi\u0003\u0003A");
		FSHPALHost.Flush();
		final List<Node> nodes = onConsole();
		assertEquals(4, nodes.size());
		for (Node node : nodes)
			if (node instanceof Button && ((Button) node).getText().equals("No"))
				TestClient.OnFx(() -> { ((Button) node).fire(); return null; });
		assertEquals("no", FSHPALHost.Sent());
	}
}
