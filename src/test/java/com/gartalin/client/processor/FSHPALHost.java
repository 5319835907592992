package com.gartalin.client.processor;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.output.ScreenBufferManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

/**
 * An SSH host on this machine that the program logs into through its own connection, keeping what
 * the program sends it, and the user's side of the console: clicks and popups.
 */
final class FSHPALHost
{
	private static final StringBuffer sent = new StringBuffer();
	private static SshServer server;

	/** Starts the program and connects it to the host, once per test JVM. **/
	static synchronized void Connect() throws Exception
	{
		TestClient.Start();
		if (server != null)
			return;
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		final KeyPair key = generator.generateKeyPair();
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setKeyPairProvider(KeyPairProvider.wrap(key));
		server.setPasswordAuthenticator((user, password, session) -> true);
		server.setShellFactory(channel -> new Command()
		{
			private InputStream in;

			public void setInputStream(InputStream In) { in = In; }
			public void setOutputStream(java.io.OutputStream Out) { }
			public void setErrorStream(java.io.OutputStream Err) { }
			public void setExitCallback(ExitCallback Callback) { }
			public void destroy(ChannelSession Channel) { }

			public void start(ChannelSession Channel, Environment Env)
			{
				final Thread reader = new Thread(() -> {
					try
					{
						for (int data = in.read(); data >= 0; data = in.read())
							sent.append((char) data);
					}
					catch (Exception e) { }
				});
				reader.setDaemon(true);
				reader.start();
			}
		});
		server.start();
		// The key is known, as if the user had accepted it on an earlier visit.
		final StringBuilder hex = new StringBuilder();
		for (byte data : key.getPublic().getEncoded())
			hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02x", data));
		Files.write(Paths.get("ssh_host_keys.cfg"), ("<SSHHostKeys><hostkey><hostname>127.0.0.1:" + server.getPort()
				+ "</hostname><key>" + hex + "</key></hostkey></SSHHostKeys>").getBytes(StandardCharsets.UTF_8));
		// The user closes the notes shown on a first start and fills in the login window.
		final Stage login = Popup("Connection Information");
		for (Window window : TestClient.OnFx(() -> new java.util.ArrayList<Window>(Window.getWindows())))
			if (window != login && window != Main.Stage)
				Press((Stage) window, "Close");
		TestClient.OnFx(() -> {
			final String[] values = { "127.0.0.1", String.valueOf(server.getPort()), "test", "test" };
			int field = 0;
			for (Node node : login.getScene().getRoot().lookupAll(".text-field"))
				if (field < values.length)
					((TextField) node).setText(values[field++]);
			return null;
		});
		Press(login, "Connect");
		final long end = System.currentTimeMillis() + 30000;
		while (!ConnectionManager.IsConnected() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// The user widens the window, which lays the console out afresh.
		TestClient.OnFx(() -> { Main.Stage.setWidth(Main.Stage.getWidth() + 20); return null; });
		TestClient.OnFx(() -> null);
	}

	/** What the host received since the last call, once nothing more has come for a moment. **/
	static String Sent() throws Exception
	{
		int length;
		do
		{
			length = sent.length();
			Thread.sleep(400);
		}
		while (length != sent.length());
		final String data = sent.toString();
		sent.setLength(0);
		return data;
	}

	/** Clicks the console in the middle of a cell, 1-based, as the mouse does. **/
	static void Click(final int Line, final int Column) throws Exception
	{
		mouse(Line, Column, 0);
	}

	/** Turns the mouse wheel over a cell, 1-based: a positive amount scrolls up. **/
	static void Scroll(final int Line, final int Column, final double Amount) throws Exception
	{
		mouse(Line, Column, Amount);
	}

	private static void mouse(final int Line, final int Column, final double Amount) throws Exception
	{
		TestClient.OnFx(() -> {
			final Node pane = Main.getWindowController().Console_Pane;
			final double width = CanvasManager.GetFont().GetWidth(), height = CanvasManager.GetFont().GetHeight();
			// Events take scene coordinates, which the pane turns back into its own.
			final Point2D at = pane.localToScene(Math.round((pane.getLayoutBounds().getWidth() - width * CanvasManager.GetSize().Columns()) / 2) + width * (Column - 0.5),
					Math.round((pane.getLayoutBounds().getHeight() - height * CanvasManager.GetSize().Lines()) / 2) + height * (Line - 0.5));
			final double x = at.getX(), y = at.getY();
			Event.fireEvent(pane, Amount == 0
					? new MouseEvent(MouseEvent.MOUSE_CLICKED, x, y, x, y, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null)
					: new ScrollEvent(ScrollEvent.SCROLL, x, y, x, y, false, false, false, false, false, false, 0, Amount, 0, Amount,
							ScrollEvent.HorizontalTextScrollUnits.NONE, 0, ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
			return null;
		});
	}

	/** The newest popup showing with the title, or with any title for null, waiting for it to open. **/
	static Stage Popup(final String Title) throws Exception
	{
		final long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			final Stage stage = TestClient.OnFx(() -> {
				Stage newest = null;
				for (Window window : Window.getWindows())
					if (window instanceof Stage && window.isShowing() && window != Main.Stage && (Title == null || Title.equals(((Stage) window).getTitle())))
						newest = (Stage) window;
				return newest;
			});
			if (stage != null)
				return stage;
			Thread.sleep(100);
		}
		throw new AssertionError("No popup opened");
	}

	/** Fires the popup's button with the text, as a click does. **/
	static void Press(final Stage Popup, final String Text) throws Exception
	{
		TestClient.OnFx(() -> {
			for (Node node : Popup.getScene().getRoot().lookupAll(".button"))
				if (Text.equals(((Button) node).getText()))
					((Button) node).fire();
			return null;
		});
	}

	/** Flushes the screen as the read thread does when the host goes quiet, and lets it draw. **/
	static void Flush() throws Exception
	{
		ScreenBufferManager.ForceFlush();
		Thread.sleep(300);
		TestClient.OnFx(() -> null);
	}
}
