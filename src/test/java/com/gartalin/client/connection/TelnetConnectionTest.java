/*
 * Plays a telnet server on loopback port 23 against the client, which it reaches through the same
 * connection dialog a user fills in. The server accepts the client, negotiates options, prompts
 * for a login and echoes typed keys. Meanwhile a daemon thread running Read records everything the
 * client sends into data, options and subnegotiations, and both that thread and the test thread
 * write through the synchronized Send. Repeated logins then check that a user's disconnect never
 * reports an error, while a final reset from the host must be reported.
 */
package com.gartalin.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.window.ButtonsTest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.event.Event;

import org.junit.jupiter.api.Test;

/**
 * A telnet session on port 23 against a peer that negotiates options, prompts for a login and
 * echoes, driven from the Connect button as a user does it.
 */
class TelnetConnectionTest
{
	/**
	 * Standard telnet codes: IAC escapes a command, SB and SE frame a subnegotiation, and WILL and
	 * DO offer or request an option. ECHO, SGA, TTYPE and NAWS are option numbers.
	 */
	private static final int IAC = 255, SB = 250, SE = 240, WILL = 251, DO = 253, ECHO = 1, SGA = 3, TTYPE = 24, NAWS = 31;
	private final StringBuffer data = new StringBuffer();
	/**
	 * Option commands the client sent, each stored as "command option", for example "251 24" for
	 * WILL TTYPE.
	 */
	private final Set<String> options = ConcurrentHashMap.newKeySet();
	/**
	 * The last subnegotiation payload for each option, with bytes stored as chars and without the
	 * closing IAC SE.
	 */
	private final Map<Integer, String> subnegotiations = new ConcurrentHashMap<Integer, String>();
	private volatile boolean closed = false;
	private OutputStream out;

	@Test
	void telnetSessionFromConnectButton() throws Exception
	{
		TestClient.Start();
		try (ServerSocket server = new ServerSocket(23, 1, InetAddress.getLoopbackAddress()))
		{
			// Makes accept fail after 20 seconds instead of waiting forever if the client never
			// connects.
			server.setSoTimeout(20000);
			SSHConnectionTest.Login(23, "tester", "secret", "");
			final Socket socket = server.accept();
			out = socket.getOutputStream();
			final Thread reader = new Thread(() -> Read(socket));
			reader.setDaemon(true);
			reader.start();

			Send(IAC, DO, TTYPE, IAC, DO, NAWS, IAC, WILL, ECHO, IAC, WILL, SGA);
			SSHConnectionTest.Until(() -> subnegotiations.get(NAWS));
			// NAWS carries width and then height as two-byte big-endian values, so 0,132 means 132
			// columns and 0,43 means 43 rows.
			assertEquals(new String(new char[] { 0, 132, 0, 43 }), subnegotiations.get(NAWS));
			// This is SB TTYPE SEND; the client answers IS (0) followed by its terminal name,
			// which gives "\0ansi".
			Send(IAC, SB, TTYPE, 1, IAC, SE);
			assertEquals("\0ansi", SSHConnectionTest.Until(() -> subnegotiations.get(TTYPE)));
			// Besides WILL TTYPE, WILL NAWS, DO ECHO and DO SGA, the client must both offer and
			// request option 0, binary transmission.
			assertTrue(options.containsAll(Set.of("251 24", "251 31", "253 1", "253 3", "251 0", "253 0")), options.toString());

			SSHConnectionTest.Until(ConnectionManager::IsConnected);
			Send("\r\nhost login: ");
			SSHConnectionTest.Until(() -> data.toString().endsWith("tester\r"));
			Send("\r\nPassword: ");
			SSHConnectionTest.Until(() -> data.toString().endsWith("secret\r"));

			Send("\u001b[2J\u001b[H$ ");
			TestClient.OnFx(() -> {
				for (Event key : new Event[] { SSHConnectionTest.Typed("l"), SSHConnectionTest.Typed("s"), SSHConnectionTest.Typed("\r") })
					Event.fireEvent(Main.getWindowController().Console_Pane.getParent(), key);
				return null;
			});
			SSHConnectionTest.Until(() -> data.toString().endsWith("ls\r"));
			SSHConnectionTest.Until(() -> TestClient.Line(1).equals("$ ls"));

			// In FSHPAL mode the host asks for 25 lines of 80 columns; the client sends the new size.
			Send("\u0010I\u0010JS\u0019\u0050\u0010i");
			SSHConnectionTest.Until(() -> subnegotiations.get(NAWS).equals(new String(new char[] { 0, 80, 0, 25 })));

			TestClient.OnFx(() -> { Main.getWindowController().Connection_Disconnect.fire(); return null; });
			SSHConnectionTest.Until(() -> closed && !ConnectionManager.IsConnected());

			// The user's own disconnect ends the read quietly, however the closed socket ends it;
			// a host that drops the session is reported.
			for (int round = 0; round <= 8; round++)
			{
				SSHConnectionTest.Login(23, "tester", "secret", "");
				final Socket again = server.accept();
				SSHConnectionTest.Until(ConnectionManager::IsConnected);
				if (round == 8)
				{
					// Once the client has done its option requests, the host resets the session.
					Thread.sleep(1000);
					// A linger time of zero makes close reset the connection instead of closing it
					// normally.
					again.setSoLinger(true, 0);
					again.close();
					ButtonsTest.Fire(ButtonsTest.Stage("Disconnected From Server"), "Close");
					break;
				}
				TestClient.OnFx(() -> { Main.getWindowController().Connection_Disconnect.fire(); return null; });
				SSHConnectionTest.Until(() -> !ConnectionManager.IsConnected());
				Thread.sleep(300);
				assertNull(TestClient.OnFx(() -> ButtonsTest.Find("Disconnected From Server")));
				again.close();
			}
		}
	}

	/** Reads the client: data is kept and echoed, option commands and subnegotiations recorded. **/
	private void Read(Socket Socket)
	{
		try
		{
			final InputStream in = Socket.getInputStream();
			for (int next; (next = in.read()) != -1;)
			{
				if (next != IAC)
				{
					// NUL and LF are dropped, so a CR sent as CR NUL or as CR LF is kept as a
					// single \r, which the endsWith checks rely on.
					if (next != 0 && next != '\n')
					{
						data.append((char) next);
						Send(next);
					}
					continue;
				}
				final int command = in.read();
				if (command == SB)
				{
					final int option = in.read();
					final StringBuilder bytes = new StringBuilder();
					while ((next = in.read()) != IAC)
						bytes.append((char) next);
					// Skips the SE that follows the IAC ending the payload.
					in.read();
					subnegotiations.put(option, bytes.toString());
				}
				else if (command >= WILL)
					options.add(command + " " + in.read());
			}
		}
		catch (Exception e)
		{
		}
		closed = true;
	}

	/**
	 * Synchronized because the reader thread echoes through this method while the test thread is
	 * sending.
	 */
	private synchronized void Send(int... Bytes) throws Exception
	{
		for (int data : Bytes)
			out.write(data);
		out.flush();
	}

	private void Send(String Text) throws Exception
	{
		Send(Text.chars().toArray());
	}
}
