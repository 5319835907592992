package com.gartalin.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.processor.Colors;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.schmizz.sshj.common.Buffer;

import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SSH sessions against an in-process server, driven from the Connect button as a user does it.
 */
class SSHConnectionTest
{
	private static final File KEYS = new File("ssh_host_keys.cfg");
	private static SshServer sshd;
	private static KeyPair hostKey;
	/** The last shell's environment and output, and what it was sent. **/
	private static volatile Environment env;
	private static volatile OutputStream shellOut;
	private static final StringBuffer received = new StringBuffer();

	@BeforeAll
	static void start() throws Exception
	{
		TestClient.Start();
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		SetHostKey();
		sshd.setPasswordAuthenticator((user, password, session) -> user.equals("tester") && password.equals("secret"));
		sshd.setShellFactory(channel -> new Shell());
		sshd.start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		sshd.stop(true);
	}

	@AfterEach
	void disconnect() throws Exception
	{
		TestClient.OnFx(() -> { Main.getWindowController().Connection_Disconnect.fire(); return null; });
		Until(() -> !ConnectionManager.IsConnected());
		received.setLength(0);
	}

	@Test
	void sshSessionFromConnectButton() throws Exception
	{
		KEYS.delete();
		Login(sshd.getPort(), "tester", "secret", "vt100");
		Press(Window("SSH Server Verification"), "Accept");
		Until(ConnectionManager::IsConnected);
		assertTrue(Files.readString(KEYS.toPath()).contains("127.0.0.1:" + sshd.getPort()));
		assertEquals("ansi 132x43", env.getEnv().get("TERM") + " " + env.getEnv().get("COLUMNS") + "x" + env.getEnv().get("LINES"));

		Host("Terminal Name.");
		Until(() -> received.toString().equals("vt100\r"));
		TestClient.OnFx(() -> {
			for (Event key : new Event[] { Typed("l"), Typed("s"), Pressed(KeyCode.F1), Typed("\u0003"), Pressed(KeyCode.UP) })
				Event.fireEvent(Main.getWindowController().Console_Pane.getParent(), key);
			return null;
		});
		Until(() -> received.toString().equals("vt100\rls\u001b[M\u0003\u001b[A"));

		Host("\u001b[2J\u001b[H\u001b[1;31mred\u001b[0m");
		Until(() -> TestClient.Line(1).equals("red"));
		assertTrue(TestClient.Cell(1, 1).IsBold());
		assertEquals(Colors.GetColor(9), TestClient.Cell(1, 1).GetForegroundColor());

		// In FSHPAL mode the host asks for 25 lines of 80 columns; the client passes the new size on.
		Host("\u0010I\u0010JS\u0019\u0050\u0010i");
		Until(() -> "80x25".equals(env.getEnv().get("COLUMNS") + "x" + env.getEnv().get("LINES")));

		TestClient.OnFx(() -> { Main.getWindowController().Status_Connection.fire(); return null; });
		Stage details = Window("Connection Info - View Only");
		assertTrue(TestClient.OnFx(() -> Fields(details)[0].isDisabled() && Fields(details)[0].getText().equals("127.0.0.1")));
		Press(details, "OK");

		TestClient.OnFx(() -> { Main.getWindowController().Connection_Disconnect.fire(); return null; });
		Until(() -> TestClient.OnFx(() -> Main.getWindowController().Status_Connection.getText().equals("Disconnected")));
		TestClient.OnFx(() -> { Main.getWindowController().Connection_Connect.fire(); return null; });
		Stage login = Window("Connection Information");
		assertEquals(String.valueOf(sshd.getPort()), TestClient.OnFx(() -> Fields(login)[1].getText()));
		Press(login, "Cancel");
	}

	@Test
	void aKnownKeyConnectsAndAChangedKeyPromptsAgain() throws Exception
	{
		final String oldKey = StoreHostKey();
		// The server also offers an Ed25519 key, which the client takes first unless it prefers
		// the type of the key it knows.
		sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey, KeyPairGenerator.getInstance("Ed25519", "BC").generateKeyPair()));
		Login(sshd.getPort(), "tester", "secret", "");
		Until(ConnectionManager::IsConnected);
		assertFalse(TestClient.OnFx(() -> Showing("SSH Server Verification") != null));
		disconnect();

		SetHostKey();
		Login(sshd.getPort(), "tester", "secret", "");
		Stage prompt = Window("SSH Server Verification");
		assertTrue(TestClient.OnFx(() -> ((TextArea) prompt.getScene().getRoot().lookup(".text-area")).getText()).contains("under a different key"));
		Press(prompt, "Accept");
		Until(ConnectionManager::IsConnected);
		final String keys = Files.readString(KEYS.toPath());
		assertTrue(keys.contains(KeyText(hostKey)));
		assertFalse(keys.contains(oldKey));
	}

	@Test
	void autoResponsesAnswerInOrderAndCase() throws Exception
	{
		ConnectWithResponses("Proceed?", "y^M", "Menu:", "%A");

		// Wait-for text is case sensitive, and the second pair waits until the first has answered.
		Host("proceed? Menu: ");
		Thread.sleep(1000);
		assertEquals("", received.toString());
		Host("Proceed?");
		Until(() -> received.toString().equals("y\r\u001b[M"));
	}

	@Test
	void aHalfFilledResponseRowIsDroppedWhenSaved() throws Exception
	{
		ConnectWithResponses("Later", "", "Proceed?", "y^M");

		Host("Proceed?");
		Until(() -> received.toString().equals("y\r"));
	}

	@Test
	void loginErrorsShowAndReopenTheDialog() throws Exception
	{
		StoreHostKey();
		Login(sshd.getPort(), "tester", "wrong", "");
		Press(Window("Disconnected: Authentication Failed"), "Close");
		Press(Window("Connection Information"), "Cancel");

		final int closed;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			closed = socket.getLocalPort();
		}
		Login(closed, "tester", "secret", "");
		Press(Window("Disconnected: Unable to Connect"), "Close");
		Press(Window("Connection Information"), "Cancel");
		assertFalse(ConnectionManager.IsConnected());
	}

	/** A shell that keeps its environment, echoes what it is sent and records it. **/
	private static class Shell implements Command
	{
		private InputStream in;

		public void setInputStream(InputStream In) { in = In; }
		public void setOutputStream(OutputStream Out) { shellOut = Out; }
		public void setErrorStream(OutputStream Err) { }
		public void setExitCallback(ExitCallback Callback) { }
		public void destroy(ChannelSession Channel) { }

		public void start(ChannelSession Channel, Environment Env)
		{
			env = Env;
			final OutputStream out = shellOut;
			final Thread echo = new Thread(() -> {
				try
				{
					for (int data; (data = in.read()) != -1; out.flush())
					{
						received.append((char) data);
						out.write(data);
					}
				}
				catch (Exception e)
				{
				}
			});
			echo.setDaemon(true);
			echo.start();
		}
	}

	/** Gives the server a new host key. **/
	private static void SetHostKey() throws Exception
	{
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		hostKey = generator.generateKeyPair();
		sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
	}

	/** Writes the server's key to the host key file as an accepted key, and returns its text. **/
	private static String StoreHostKey() throws Exception
	{
		Files.writeString(KEYS.toPath(), "<SSHHostKeys><hostkey><hostname>127.0.0.1:" + sshd.getPort() + "</hostname><key>"
				+ KeyText(hostKey) + "</key></hostkey></SSHHostKeys>");
		return KeyText(hostKey);
	}

	private static String KeyText(KeyPair Key) throws Exception
	{
		final StringBuilder text = new StringBuilder();
		// Encoded as the client reads the key from the server.
		for (byte data : new Buffer.PlainBuffer().putPublicKey(Key.getPublic()).readPublicKey().getEncoded())
			text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", data));
		return text.toString();
	}

	/** Saves the editor's wait-for / then-send fields as given, the rest blank, and logs in. **/
	private static void ConnectWithResponses(String... Pairs) throws Exception
	{
		StoreHostKey();
		Press(LoginWindow(), "Auto Responses");
		final Stage editor = Window("Auto Responses");
		TestClient.OnFx(() -> {
			for (int x = 0; x < Fields(editor).length; x++)
				Fields(editor)[x].setText(x < Pairs.length ? Pairs[x] : "");
			return null;
		});
		Press(editor, "OK");
		Fill(Window("Connection Information"), sshd.getPort(), "tester", "secret", "");
		Until(ConnectionManager::IsConnected);
	}

	private static void Host(String Text) throws Exception
	{
		shellOut.write(Text.getBytes(StandardCharsets.ISO_8859_1));
		shellOut.flush();
	}

	/** Waits until the check gives true or a value. **/
	static <T> T Until(Callable<T> Check) throws Exception
	{
		final long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			final T value = Check.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(50);
		}
		throw new AssertionError("Timed out");
	}

	static Stage Showing(String Title)
	{
		for (Window window : Window.getWindows())
			if (window.isShowing() && window instanceof Stage && Title.equals(((Stage) window).getTitle()))
				return (Stage) window;
		return null;
	}

	/** The showing window of this title, once it appears. **/
	static Stage Window(String Title) throws Exception
	{
		return Until(() -> TestClient.OnFx(() -> Showing(Title)));
	}

	static void Press(Stage Window, String Text) throws Exception
	{
		TestClient.OnFx(() -> {
			for (Node node : Window.getScene().getRoot().lookupAll(".button"))
				if (((Button) node).getText().equals(Text))
				{
					((Button) node).fire();
					return null;
				}
			throw new AssertionError("No button " + Text);
		});
	}

	/** The text fields of a window, in the order they were laid out. **/
	static TextInputControl[] Fields(Stage Window)
	{
		return Window.getScene().getRoot().getChildrenUnmodifiable().stream().filter(TextInputControl.class::isInstance).toArray(TextInputControl[]::new);
	}

	/** Fills the connection dialog and presses its Connect. **/
	static void Fill(Stage Dialog, int Port, String User, String Password, String TTY) throws Exception
	{
		TestClient.OnFx(() -> {
			final String[] values = { "127.0.0.1", String.valueOf(Port), User, Password, TTY };
			for (int x = 0; x < values.length; x++)
				Fields(Dialog)[x].setText(values[x]);
			return null;
		});
		Press(Dialog, "Connect");
	}

	/** The connection dialog: the one showing, as at start-up, or else the Connect button's. **/
	static Stage LoginWindow() throws Exception
	{
		if (TestClient.OnFx(() -> Showing("Connection Information")) == null)
			TestClient.OnFx(() -> { Main.getWindowController().Connection_Connect.fire(); return null; });
		return Window("Connection Information");
	}

	/** Fills the connection dialog and connects. **/
	static void Login(int Port, String User, String Password, String TTY) throws Exception
	{
		Fill(LoginWindow(), Port, User, Password, TTY);
	}

	static KeyEvent Typed(String Character)
	{
		return new KeyEvent(KeyEvent.KEY_TYPED, Character, "", KeyCode.UNDEFINED, false, false, false, false);
	}

	static KeyEvent Pressed(KeyCode Code)
	{
		return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", Code, false, false, false, false);
	}
}
