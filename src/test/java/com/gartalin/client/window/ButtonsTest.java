package com.gartalin.client.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.input.InputConstants;
import com.gartalin.client.printing.PrinterManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;

import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The buttons of the main window send the host its keys and commands, choose printers and open
 * the side pane's images. Also holds the helpers the other window tests share.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ButtonsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		PrintServiceLookup.registerService(PrintService("Desk Printer"));
		TestClient.Start();
		CloseWindows();
	}

	@Test
	void functionButtonsSendTheirKeys() throws Exception
	{
		Host.Connect();
		Fx(() -> { Main.getWindowController().FunctionButtons[0].fire(); Main.getWindowController().FunctionButtons[12].fire(); });

		Host.Expect(new String(InputConstants.KEY_F1) + new String(InputConstants.KEY_SF1));
	}

	@Test
	void hostCommandButtonSendsItsCommandOnClickAndAltKey() throws Exception
	{
		Host.Connect();
		TestClient.Receive("\u0010I\u0010JC01005List\u001cls\u0003");
		Until(() -> Main.getWindowController().CommandButtons[0].isVisible());
		assertEquals("List", Main.getWindowController().CommandButtons[0].getText());

		Fx(() -> Main.getWindowController().CommandButtons[0].fire());
		Host.Expect("ls");
		Key(Main.getWindowController().Console_Pane, KeyCode.DIGIT1, false, false, true);
		Host.Expect("ls");
		TestClient.Receive("\u0010i");
	}

	/** First, before anything redraws the status bar. The host's print job: FSHPALPrintTest. **/
	@Test
	@Order(1)
	void printerButtonChoosesAPrintServiceForItsPort() throws Exception
	{
		Fx(() -> Main.getWindowController().Status_Printer2.fire());
		final Stage config = Stage("Select Printer For Port 2");
		Until(() -> !Find(config, ".text-area", TextArea.class).getText().isEmpty());
		Fx(() -> Find(config, ".combo-box", ComboBox.class).setValue("Desk Printer"));
		Fire(config, "Accept");
		Until(() -> "Desk Printer".equals(PrinterManager.GetPrinterName(2)));
	}

	@Test
	void sidePaneImageOpensAWindowThatZoomsRotatesAndClosesOnAltF1() throws Exception
	{
		WindowController controller = Main.getWindowController();
		ImageManager.SetTitle(1, "Chart");
		ImageManager.SetImage(1, new WritableImage(80, 60));
		Until(() -> controller.Image_Pane.isVisible() && controller.Image1.getBoundsInParent().getWidth() > 0);
		Fx(() -> {
			Bounds image = controller.Image_Pane.localToScene(controller.Image1.getBoundsInParent());
			Event.fireEvent(controller.Image_Pane, new MouseEvent(MouseEvent.MOUSE_CLICKED, image.getCenterX(), image.getCenterY(), 0, 0,
					MouseButton.PRIMARY, 1, false, false, false, false, false, false, false, false, false, true, null));
		});
		Stage window = Stage("Chart");
		Fire(window, "In");
		Fire(window, "CW");
		assertTrue(TestClient.OnFx(() -> window.getScene().getRoot().lookupAll(".label").stream()
				.map(label -> ((Label) label).getText()).toList()).containsAll(List.of("Zoom: 125%", "Rotated: 90")));

		Key(window.getScene().getRoot(), WindowKeyboardShortcuts.Image1KeyCode, false, false, true);
		Until(() -> !window.isShowing());
	}

	/** Runs on the JavaFX thread and waits for it. **/
	public static void Fx(final Runnable Run) throws Exception
	{
		TestClient.OnFx(() -> { Run.run(); return null; });
	}

	/** Waits up to 20 seconds for the condition. **/
	public static void Until(final Callable<Boolean> Condition) throws Exception
	{
		final long end = System.currentTimeMillis() + 20000;
		while (!TestClient.OnFx(Condition))
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out");
			Thread.sleep(50);
		}
	}

	/** Waits for a window with the title to show. **/
	public static Stage Stage(final String Title) throws Exception
	{
		final Stage[] found = new Stage[1];
		Until(() -> (found[0] = Find(Title)) != null);
		return found[0];
	}

	/** The showing window with the title, or null. Call on the JavaFX thread. **/
	public static Stage Find(final String Title)
	{
		for (Window window : Window.getWindows())
			if (window instanceof Stage && window.isShowing() && Title.equals(((Stage) window).getTitle()))
				return (Stage) window;
		return null;
	}

	/** The first node of the window that the selector finds. **/
	public static <T extends Node> T Find(final Stage Window, final String Selector, final Class<T> Type)
	{
		return Type.cast(Window.getScene().getRoot().lookup(Selector));
	}

	/** Fires the window's button with the text, as a click does. **/
	public static void Fire(final Stage Window, final String Text) throws Exception
	{
		TestClient.OnFx(() -> {
			for (Node node : Window.getScene().getRoot().lookupAll(".button"))
				if (Text.equals(((Button) node).getText()))
				{
					((Button) node).fire();
					return null;
				}
			throw new AssertionError("No button " + Text);
		});
	}

	/** Presses the key on the node, as the keyboard does. **/
	public static void Key(final Node Target, final KeyCode Code, final boolean Shift, final boolean Control, final boolean Alt) throws Exception
	{
		Fx(() -> {
			Event.fireEvent(Target, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", Code, Shift, Control, Alt, false));
		});
	}

	/** Clicks, then types the path into the file chooser the click opens with xdotool, as its user does. **/
	public static void Choose(final Runnable Click, final String Title, final File Path) throws Exception
	{
		Platform.runLater(Click);
		TestClient.Choose(Title, Path.getPath());
	}

	/** Closes every window but the main one, as its user would. **/
	public static void CloseWindows() throws Exception
	{
		Fx(() -> {
			for (Window window : Window.getWindows().toArray(new Window[0]))
				if (window instanceof Stage && window != Main.Stage)
					((Stage) window).close();
			Main.Stage.requestFocus();
		});
	}

	/** A print service of this machine, a printer as the program finds one. **/
	public static PrintService PrintService(final String Name)
	{
		return (PrintService) Proxy.newProxyInstance(ButtonsTest.class.getClassLoader(), new Class<?>[] { PrintService.class }, (proxy, method, args) -> {
			switch (method.getName())
			{
				case "getName": case "toString": return Name;
				case "isDocFlavorSupported": return true;
				case "getSupportedDocFlavors": return new DocFlavor[] { DocFlavor.INPUT_STREAM.AUTOSENSE };
				case "getSupportedAttributeCategories": return new Class<?>[0];
				case "getAttributes": return new HashPrintServiceAttributeSet(new PrinterName(Name, null));
				case "equals": return proxy == args[0];
				case "hashCode": return Name.hashCode();
				default: return method.getReturnType() == boolean.class ? false : null;
			}
		});
	}

	/** An SSH host on this machine that keeps what the client sends it. **/
	public static final class Host implements Command
	{
		private static final StringBuffer received = new StringBuffer();
		private static SshServer server;
		private static OutputStream output;
		private InputStream input;

		/** Connects the client to the host once, accepting its key as the user does. **/
		public static void Connect() throws Exception
		{
			if (server != null)
				return;
			server = SshServer.setUpDefaultServer();
			server.setHost("127.0.0.1");
			server.setPort(0);
			server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
			server.setPasswordAuthenticator((user, password, session) -> true);
			server.setShellFactory(channel -> new Host());
			server.start();
			Fx(() -> {
				ConnectionManager.SetHostname("127.0.0.1");
				ConnectionManager.SetPort(server.getPort());
				ConnectionManager.SetUsername("user");
				ConnectionManager.SetPassword("secret");
				ConnectionManager.Connect();
			});
			Accept();
		}

		/** Waits for the connection, accepting the host's key if the user is asked. **/
		public static void Accept() throws Exception
		{
			final Stage[] ask = new Stage[1];
			Until(() -> ConnectionManager.IsConnected() || (ask[0] = Find("SSH Server Verification")) != null);
			if (ask[0] != null)
				Fire(ask[0], "Accept");
			Until(ConnectionManager::IsConnected);
			CloseWindows();
		}

		/** Sends the client the text, one byte a character. **/
		public static void Send(final String Text) throws Exception
		{
			output.write(Text.getBytes(StandardCharsets.ISO_8859_1));
			output.flush();
		}

		/** Waits for the text to be the next the host receives, and takes it. **/
		public static void Expect(final String Text) throws Exception
		{
			Until(() -> received.length() >= Text.length());
			assertEquals(Text, received.substring(0, Text.length()));
			received.delete(0, Text.length());
		}

		@Override
		public void setInputStream(final InputStream In)
		{
			input = In;
		}

		@Override
		public void start(final ChannelSession Channel, final Environment Env)
		{
			new Thread(() -> {
				try
				{
					for (int data = input.read(); data >= 0; data = input.read())
						received.append((char) data);
				}
				catch (Exception e)
				{
				}
			}).start();
		}

		@Override
		public void setOutputStream(final OutputStream Out)
		{
			output = Out;
		}

		@Override public void setErrorStream(final OutputStream Err) {}
		@Override public void setExitCallback(final ExitCallback Callback) {}
		@Override public void destroy(final ChannelSession Channel) {}
	}
}
