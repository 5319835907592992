/*
 * Brings up the program together with a local SSH/SFTP server for the file transfer tests, then
 * points the shared log server settings at that server. Start must run before Connect, since
 * Connect reads the server's port. The UI helpers poll on the FX thread until a showing popup
 * other than the main stage contains the given text. Find walks the scene graph for a Labeled or
 * text input whose text matches, and Press uses it to fire a button.
 */
package com.gartalin.client.fileio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.config.SharedConfigFile;
import com.gartalin.client.connection.ConnectionManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * The peer of the transfer tests: an SSH server on 127.0.0.1 whose SFTP root is a temporary
 * folder, taking the terminal's login and the log server's. The shared settings point the log
 * server at it. Also the user's steps: the desktop's file chooser and the program's popups.
 */
final class TransferPeers
{
	/**
	 * Logins the password check accepts; a user missing from the map gets null, which never equals
	 * a password.
	 */
	static final Map<String, String> USERS = new ConcurrentHashMap<String, String>(Map.of("tester", "secret", "sftp-user", "PASSWORD_PLACEHOLDER"));
	/**
	 * Folder the SFTP sessions see as their root, so tests read uploaded files straight from disk
	 * here.
	 */
	static Path Root;
	static SshServer Server;

	static void Start() throws Exception
	{
		TestClient.Start();
		Root = Files.createTempDirectory("sftp-root");
		Files.createDirectories(Root.resolve("fsiclientlogs"));
		Server = SshServer.setUpDefaultServer();
		Server.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port, and Server.getPort() reports the real one once
		// the server has started.
		Server.setPort(0);
		Server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Passes only when the password is the one stored for that user name.
		Server.setPasswordAuthenticator((user, password, session) -> password.equals(USERS.get(user)));
		// The shell echoes back what it receives, so the terminal session has a live process
		// behind it.
		Server.setShellFactory(new ProcessShellFactory("cat", "cat"));
		Server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Every SFTP path is resolved under Root.
		Server.setFileSystemFactory(new VirtualFileSystemFactory(Root));
		Server.start();
		final SharedConfigFile shared = ConfigManager.GetSharedConfig();
		shared.LogServerHost.SetValue("127.0.0.1");
		// Read after Server.start(), because the port is only known once the server is bound.
		shared.LogServerPort.SetValue(Server.getPort());
		shared.LogServerUser.SetValue("sftp-user");
		shared.LogServerAddresses.SetValue("127.0.0.1");
	}

	/** Logs the terminal in over SSH as the user does, accepting the new host key. **/
	static void Connect() throws Exception
	{
		TestClient.OnFx(() -> {
			ConnectionManager.SetHostname("127.0.0.1");
			ConnectionManager.SetPort(Server.getPort());
			ConnectionManager.SetUsername("tester");
			ConnectionManager.SetPassword("secret");
			ConnectionManager.Connect();
			return null;
		});
		// The server key is new to the client, so the host key popup for this host has to be
		// accepted before the login finishes.
		Press("Hostname: 127.0.0.1", "Accept");
		WaitFor(ConnectionManager::IsConnected);
	}

	/** Waits for a showing window holding the text and fires its enabled button. **/
	static void Press(final String Text, final String ButtonText) throws Exception
	{
		WaitFor(() -> TestClient.OnFx(() -> {
			for (Window window : Window.getWindows())
			{
				// The window text may be part of a longer label, but the button text must match
				// exactly, so "Accept" cannot match a longer caption.
				final Node button = Shows(window, Text) ? Find(window.getScene().getRoot(), ButtonText, true) : null;
				// A disabled button is skipped, and the wait goes on until it becomes enabled.
				if (button instanceof Button && !button.isDisabled())
				{
					((Button) button).fire();
					return true;
				}
			}
			return false;
		}));
	}

	/** Waits for a showing window holding the text. **/
	static void Shown(final String Text) throws Exception
	{
		WaitFor(() -> TestClient.OnFx(() -> Window.getWindows().stream().anyMatch(window -> Shows(window, Text))));
	}

	/** Closes every popup. **/
	static void CloseAll() throws Exception
	{
		TestClient.OnFx(() -> {
			// Works on a copy, because closing a stage removes it from Window.getWindows() while
			// the loop is still running.
			for (Window window : new ArrayList<Window>(Window.getWindows()))
				if (window != Main.Stage && window instanceof Stage)
					((Stage) window).close();
			return null;
		});
	}

	static void WaitFor(final Callable<Boolean> Check) throws Exception
	{
		// Check is always called at least once, and it fails the test after 30 seconds, polling
		// every 100 ms.
		final long end = System.currentTimeMillis() + 30000;
		while (!Check.call())
		{
			assertTrue(System.currentTimeMillis() < end, "Timed out");
			Thread.sleep(100);
		}
	}

	static boolean Shows(final Window Window, final String Text)
	{
		// The main stage is never treated as a popup, even when it shows the text.
		return Window.isShowing() && Window != Main.Stage && Find(Window.getScene().getRoot(), Text, false) != null;
	}

	/**
	 * Depth first in child order. A node whose own text matches is returned before its children
	 * are searched, and Root itself is never checked.
	 */
	private static Node Find(final Parent Root, final String Text, final boolean Exact)
	{
		for (Node node : Root.getChildrenUnmodifiable())
		{
			final String text = node instanceof Labeled ? ((Labeled) node).getText()
					: node instanceof TextInputControl ? ((TextInputControl) node).getText() : null;
			if (text != null && (Exact ? text.equals(Text) : text.contains(Text)))
				return node;
			final Node found = node instanceof Parent ? Find((Parent) node, Text, Exact) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
