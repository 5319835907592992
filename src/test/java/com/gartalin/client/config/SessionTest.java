/*
 * Drives the File buttons on the running program and checks the session files and window state
 * they produce. Two print services are registered before the program starts, so port 1 can be
 * switched between their names. The test marked Order(1) runs first, before any test connects
 * through the Host helper. Saving must write an encrypted file that holds neither the password,
 * the host address nor the printer name, and opening it must bring all three back. Open and New
 * while connected run "FSI Client.jar" from the working directory, which here is a small jar that
 * records its arguments in a text file.
 */
package com.gartalin.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.printing.PrinterManager;
import com.gartalin.client.window.ButtonsTest;
import com.gartalin.client.window.ButtonsTest.Host;
import com.gartalin.client.window.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javafx.scene.image.WritableImage;
import javafx.stage.Stage;

import javax.print.PrintServiceLookup;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Sessions through the File buttons: New, Open, Open Here, Save As.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SessionTest
{
	private static final File SECOND = new File("second-client.txt");

	@BeforeAll
	static void start() throws Exception
	{
		// Both services exist before Start, and the save test later switches port 1 from one to
		// the other.
		PrintServiceLookup.registerService(ButtonsTest.PrintService("Desk Printer"));
		PrintServiceLookup.registerService(ButtonsTest.PrintService("Back Printer"));
		TestClient.Start();
		ButtonsTest.CloseWindows();
	}

	/** First, while there is no connection. **/
	@Test
	@Order(1)
	void newWithoutAConnectionResetsTheWindow() throws Exception
	{
		// An image in slot 1 gives New something to clear, and the wait makes sure it is
		// registered before New fires.
		ImageManager.SetImage(1, new WritableImage(8, 8));
		ButtonsTest.Until(() -> ImageManager.HasImages());

		ButtonsTest.Fx(() -> Main.getWindowController().Session_New.fire());

		ButtonsTest.Until(() -> !ImageManager.HasImages());
	}

	@Test
	void saveAsWritesAnEncryptedSessionThatOpenHereRestores() throws Exception
	{
		Host.Connect();
		final File session = new File("round.fjcfg").getAbsoluteFile();
		final File other = new File("other.fjcfg").getAbsoluteFile();
		session.delete();
		Files.writeString(other.toPath(), "<FSI-Client/>");
		// The printer on port 1 and the window's X position are set before saving, so the restore
		// can be checked against them later.
		ButtonsTest.Fx(() -> { PrinterManager.SetPrinterOnPort(1, "Back Printer"); Main.Stage.setX(40); });

		ButtonsTest.Choose(() -> Main.getWindowController().Session_Save.getItems().get(0).fire(), "Save Current Session As...", session);
		ButtonsTest.Until(() -> session.length() > 0);
		final String saved = Files.readString(session.toPath());
		assertTrue(saved.contains("encrypted=\"true\""));
		// The password, the host address and the printer name may appear only in encrypted form.
		assertFalse(saved.contains("secret") || saved.contains("127.0.0.1") || saved.contains("Back Printer"));

		ButtonsTest.Choose(() -> Main.getWindowController().Session_Open.getItems().get(0).fire(), "Open Session File", other);
		// Opening a bare file first empties the password, so the password that comes back later
		// can only come from the saved session.
		ButtonsTest.Until(() -> other.getPath().equals(SessionManager.GetRawSessionConfigFile()) && ConnectionManager.GetPassword().isEmpty());
		ButtonsTest.CloseWindows();
		// A different printer and window position are set, so the values restored from the session
		// stand out.
		ButtonsTest.Fx(() -> { PrinterManager.SetPrinterOnPort(1, "Desk Printer"); Main.Stage.setX(200); });
		ButtonsTest.Choose(() -> Main.getWindowController().Session_Open.getItems().get(0).fire(), "Open Session File", session);
		Host.Accept();

		assertEquals("secret", ConnectionManager.GetPassword());
		assertEquals("Back Printer", PrinterManager.GetPrinterName(1));
		// X was 40 at save time and 200 just before opening, so reaching 40 shows the session
		// restored it.
		ButtonsTest.Until(() -> Main.Stage.getX() == 40);

		// Settings' Reset Image Windows rewrites the session file, and does not load it again.
		ButtonsTest.Fx(() -> { Main.getWindowController().Connection_Disconnect.fire(); Main.getWindowController().Settings.fire(); });
		final Stage settings = ButtonsTest.Stage("Settings");
		ButtonsTest.Fire(settings, "Reset Image Windows");
		ButtonsTest.Fire(settings, "Cancel");
		// The pause gives any reconnect time to begin before the check that none did.
		Thread.sleep(2000);
		assertFalse(TestClient.OnFx(() -> ConnectionManager.IsConnected() || ConnectionManager.IsConnecting() || ButtonsTest.Find("SSH Server Verification") != null));
	}

	@Test
	void openAndNewWhileConnectedStartASecondClient() throws Exception
	{
		Host.Connect();
		final File session = new File("other.fjcfg").getAbsoluteFile();
		Files.writeString(session.toPath(), "<FSI-Client/>");
		SecondClientJar();

		ButtonsTest.Choose(() -> Main.getWindowController().Session_Open.fire(), "Open Session File", session);
		ButtonsTest.Until(() -> SECOND.length() > 0);
		// The session path arrives quoted inside -config as a single argument.
		assertEquals("-config=\"" + session.getPath() + "\"", Files.readString(SECOND.toPath()));

		SECOND.delete();
		ButtonsTest.Fx(() -> Main.getWindowController().Session_New.fire());
		ButtonsTest.Until(() -> SECOND.length() > 0);
		assertEquals("-new-session", Files.readString(SECOND.toPath()));
		new File("FSI Client.jar").delete();
	}

	/** A "FSI Client.jar" in the working directory that writes down the arguments it is started with. **/
	private static void SecondClientJar() throws Exception
	{
		SECOND.delete();
		final Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, SecondClient.class.getName());
		// The entry path mirrors the class name, so the jar's Main-Class resolves to this class.
		final String entry = SecondClient.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream("FSI Client.jar"), manifest))
		{
			jar.putNextEntry(new JarEntry(entry));
			// Copies this test's own compiled class bytes into the jar.
			jar.write(SecondClient.class.getResourceAsStream("/" + entry).readAllBytes());
		}
	}

	/** Stands in for the program in the second client. **/
	public static final class SecondClient
	{
		public static void main(final String[] Args) throws Exception
		{
			// The path is relative, like SECOND, so the test only sees the file if the child runs
			// in the same working directory.
			Files.write(Paths.get("second-client.txt"), String.join(" ", Args).getBytes(StandardCharsets.UTF_8));
		}
	}
}
