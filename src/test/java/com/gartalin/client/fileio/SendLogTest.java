package com.gartalin.client.fileio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.control.Button;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Send Log File in the Help window and Send Log in an exception report go to the log server of
 * the shared settings, which here is the SFTP server on this machine.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SendLogTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TransferPeers.Start();
	}

	@AfterEach
	void close() throws Exception
	{
		TransferPeers.CloseAll();
	}

	private static File[] logs(final String Prefix)
	{
		return TransferPeers.Root.resolve("fsiclientlogs").toFile().listFiles((dir, name) -> name.startsWith(Prefix));
	}

	private static void sendFromHelp() throws Exception
	{
		TestClient.OnFx(() -> {
			((Button) Main.Stage.getScene().lookup("#General_Help")).fire();
			return null;
		});
		TransferPeers.Press("Send Log File", "Send Log File");
	}

	@Test
	void helpWindowSendsTheClientLog() throws Exception
	{
		sendFromHelp();

		TransferPeers.Shown("Done uploading file");
		assertEquals(1, logs("fulllog.").length);
	}

	@Test
	void anExceptionReportSendsWhatHappened() throws Exception
	{
		TestClient.OnFx(() -> {
			LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, new IllegalStateException("broken on purpose"), null, "Test Problem", "It broke");
			return null;
		});
		TransferPeers.Press("broken on purpose", "Send Log");

		TransferPeers.Shown("Done uploading file");
		assertTrue(Files.readString(logs("exception.")[0].toPath()).contains("broken on purpose"));
	}

	/**
	 * Runs last: it changes a setting the other tests need, and the settings file does not reliably
	 * keep a setting changed back seconds later.
	 */
	@Test
	@Order(Integer.MAX_VALUE)
	void aRefusedLoginOrAnUnknownHostKeySendsNothing() throws Exception
	{
		final int sent = logs("").length;
		final String password = TransferPeers.USERS.remove("sftp-user");
		sendFromHelp();
		TransferPeers.Shown("Authentication Failed");
		TransferPeers.CloseAll();
		TransferPeers.USERS.put("sftp-user", password);

		ConfigManager.GetSharedConfig().LogServerAddresses.SetValue("203.0.113.10, 203.0.113.11");
		sendFromHelp();
		TransferPeers.Shown("Transport Exception");

		assertEquals(sent, logs("").length);
	}
}
