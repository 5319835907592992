/*
 * Runs the Help and About buttons of the main window and follows their popups through StandIns,
 * which waits for popups and fires their buttons. Each test closes every popup afterwards. The
 * help test swaps the web command for a shell script that records the addresses it is asked to
 * open. The channel test moves from beta to another channel, then checks the About text, the
 * shared setting and the update request built from the new channel.
 */
package com.gartalin.client.popups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.StandIns;
import com.gartalin.client.TestClient;
import com.gartalin.client.Version;
import com.gartalin.client.config.ConfigManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.PasswordField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The General tab's Help and About windows, with the program started on the beta channel.
 */
class HelpAboutTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestClient.Start("updateChannel=beta");
	}

	@AfterEach
	void close() throws Exception
	{
		// Leaves no popup behind, so the next test's popup lookups find only its own windows.
		TestClient.OnFx(() -> { PopupManager.CloseAll(); return null; });
	}

	private static void press(final ButtonBase Button) throws Exception
	{
		TestClient.OnFx(() -> { Button.fire(); return null; });
	}

	@Test
	void helpLinksOpenThroughTheWebCommand() throws Exception
	{
		// The web command is a browser that only writes down what it is asked to open
		final File browser = new File("browser.sh").getAbsoluteFile(), opened = new File("opened.txt").getAbsoluteFile();
		// Appends the script's first argument to opened.txt, one line for each call, so the line
		// count shows how many pages have been opened.
		Files.write(browser.toPath(), ("echo \"$1\" >> '" + opened + "'\n").getBytes(StandardCharsets.UTF_8));
		// Removes lines left over from an earlier run before any are counted.
		opened.delete();
		ConfigManager.GetCustomConfig().WebCommand.SetValue("sh " + browser);
		try
		{
			press(Main.getWindowController().General_Help);
			final Stage help = StandIns.Popup("Help Website");
			StandIns.Press(help, "Help Website");
			// Choosing a link closes the Help popup.
			assertFalse(help.isShowing());
			StandIns.Await("the help website", () -> opened.exists() && Files.readAllLines(opened.toPath()).size() == 1);

			press(Main.getWindowController().General_Help);
			StandIns.Press(StandIns.Popup("ScreenConnect"), "ScreenConnect");
			// Waits for the second line, because the command runs as a separate process and writes
			// its line later.
			StandIns.Await("the ScreenConnect page", () -> Files.readAllLines(opened.toPath()).size() == 2);
			// The order of the lines follows the order of the presses: the help website first,
			// then ScreenConnect.
			assertEquals(List.of("http://help.vendor.example/", "http://help.vendor.example/screenconnect/"), Files.readAllLines(opened.toPath()));
		}
		finally
		{
			// Resets the setting so later tests do not run the deleted script.
			ConfigManager.GetCustomConfig().WebCommand.SetValue("");
			browser.delete();
			opened.delete();
		}
	}

	/** Picks the channel in the channel window, gives the password and presses Save. **/
	private static void save(final Stage Window, final String Channel, final String Password) throws Exception
	{
		TestClient.OnFx(() -> {
			StandIns.Lookup(Window.getScene().getRoot(), ChoiceBox.class, null).setValue(Channel);
			StandIns.Lookup(Window.getScene().getRoot(), PasswordField.class, null).setText(Password);
			return null;
		});
		StandIns.Press(Window, "Save");
	}

	@Test
	void aboutMovesToASaferChannelFreelyAndTheUpdateCheckAsksAboutIt() throws Exception
	{
		press(Main.getWindowController().General_About);
		final Stage about = StandIns.Popup("Client Version: 0001.000.00.00 beta");
		StandIns.Press(about, "Update Channel");
		final Stage channels = StandIns.Popup("Codes: ");

		// With a wrong password the window stays open and the channel is still beta.
		save(channels, "ALPHA", "not the password");
		assertTrue(channels.isShowing());
		assertEquals(Version.UpdateChannelTypes.BETA, Version.GetUpdateChannel());

		// DELTA is saved with an empty password and the window closes.
		save(channels, "DELTA", "");
		assertFalse(channels.isShowing());
		assertEquals(Version.UpdateChannelTypes.DELTA, Version.GetUpdateChannel());
		assertEquals("DELTA", ConfigManager.GetSharedConfig().UpdateChannel.GetValue());
		// The About popup is refreshed in place and shows the shorter version without the channel
		// suffix.
		assertTrue(StandIns.Text(about.getScene().getRoot()).contains("Client Version: 0001.000 \nJava Version: "));

		try (StandIns.Server server = new StandIns.Server("UpdateServer"))
		{
			ConfigManager.GetSharedConfig().UpdateURL.SetValue(server.Url("update"));
			press(Main.getWindowController().General_CheckUpdate);
			StandIns.Popup("No Update Available");
			// The update check asks for the new channel's type and the shortened version.
			StandIns.Await("the request", () -> server.Requests.equals(List.of("GET /update?xml=true&type=delta&version=0001.000")));
		}
	}
}
