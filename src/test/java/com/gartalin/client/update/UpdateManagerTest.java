package com.gartalin.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.StandIns;
import com.gartalin.client.TestClient;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.config.SharedConfigFile;
import com.gartalin.client.popups.PopupManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The General tab's Check for Update against the stand-in update server and updater, and the
 * update notes.
 */
class UpdateManagerTest
{
	private static final File UPDATER = new File("FSI Client Updater.jar"), NEW_UPDATER = new File("Client Updates", "FSI Client Updater.jar"),
			ARGS = new File("updater-args.txt");
	/**
	 * Every check in these tests asks for delta updates newer than version 0001.000 in XML.
	 */
	private static final String ASKED = "GET /update?xml=true&type=delta&version=0001.000";
	private static SharedConfigFile shared;

	@BeforeAll
	static void start() throws Exception
	{
		TestClient.Start();
		shared = ConfigManager.GetSharedConfig();
	}

	@BeforeEach
	@AfterEach
	void clean() throws Exception
	{
		// Closing popups stops a popup left over from another test from satisfying this test's
		// popup waits; deleting a missing file just returns false.
		TestClient.OnFx(() -> { PopupManager.CloseAll(); return null; });
		for (File file : new File[] { UPDATER, NEW_UPDATER, ARGS })
			file.delete();
	}

	private static void checkForUpdate() throws Exception
	{
		TestClient.OnFx(() -> { Main.getWindowController().General_CheckUpdate.fire(); return null; });
	}

	/** The threads waiting for the next check. **/
	private static List<Thread> waiting()
	{
		final List<Thread> threads = new ArrayList<Thread>();
		// Names are compared in lower case, so the prefix matches whatever its capitalisation.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.isAlive() && thread.getName().toLowerCase().startsWith("wait to check"))
				threads.add(thread);
		return threads;
	}

	@Test
	void noUpdateIsSaidAndTheNextCheckWaitsADay() throws Exception
	{
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (StandIns.Server server = new StandIns.Server("UpdateServer"))
		{
			shared.UpdateURL.SetValue(server.Url("update"));
			// Autoflush makes each printed line reach the buffer at once, so the polling below can
			// see it.
			System.setOut(new PrintStream(out, true));
			checkForUpdate();
			StandIns.Press(StandIns.Popup("No Update Available"), "Close");
			StandIns.Await("the request", () -> server.Requests.equals(List.of(ASKED)));
			// 86,400,000 ms is 24 × 60 × 60 × 1000, that is, one day.
			StandIns.Await("the wait for the next check", () -> waiting().size() == 1 && out.toString().contains("Waiting 86400000 milliseconds"));

			// A new check ends the wait, and its answer starts one new wait
			final Thread first = waiting().get(0);
			checkForUpdate();
			StandIns.Popup("No Update Available");
			// The object comparison shows that the single waiting thread is a new one, not the
			// first wait carried on.
			StandIns.Await("one new wait", () -> waiting().size() == 1 && waiting().get(0) != first);
		}
		finally
		{
			System.setOut(stdout);
		}
	}

	@Test
	void aNewerVersionMovesTheUpdaterInThenStartsIt() throws Exception
	{
		StandIns.UpdaterJar(NEW_UPDATER);
		// The server offers delta 0001.001, which is newer than 0001.000, so an update is found.
		try (StandIns.Server server = new StandIns.Server("UpdateServer", "delta=0001.001"))
		{
			shared.UpdateURL.SetValue(server.Url("update"));
			checkForUpdate();
			StandIns.Popup("The Northwind Client Updater was updated.");
			StandIns.Await("the updater to start", () -> ARGS.exists() && Files.readAllLines(ARGS.toPath()).size() == 2);

			assertEquals(List.of("-version=0001.000", "-channel=delta"), Files.readAllLines(ARGS.toPath()));
			assertEquals(List.of(ASKED), server.Requests);
			assertTrue(UPDATER.isFile());
			// The new updater is moved rather than copied: it exists only in the working directory
			// afterwards.
			assertFalse(NEW_UPDATER.exists());
			assertNull(TestClient.OnFx(() -> StandIns.Find("No Update Available")));
			// Once the updater starts, no wait for a next check is left running.
			assertEquals(0, waiting().size());
		}
	}

	@Test
	void aMissingUpdaterOrServerIsReportedWhenAsked() throws Exception
	{
		try (StandIns.Server server = new StandIns.Server("UpdateServer", "delta=0001.001"))
		{
			shared.UpdateURL.SetValue(server.Url("update"));
			checkForUpdate();
			// The server offers a newer version, but the cleanup has deleted every updater jar.
			StandIns.Popup("The updater program is missing.");
		}
		shared.UpdateURL.SetValue("http://127.0.0.1:9/update");
		checkForUpdate();
		StandIns.Popup("Unable to check for an update.");
	}

	/** The showing web view window, or null. **/
	private static Stage notes() throws Exception
	{
		return TestClient.OnFx(() -> (Stage) Window.getWindows().stream()
				.filter(window -> window.isShowing() && StandIns.Lookup(window.getScene().getRoot(), WebView.class, null) != null).findFirst().orElse(null));
	}

	@Test
	void updateNotesShowOncePerVersion() throws Exception
	{
		try (StandIns.Server server = new StandIns.Server("UpdateServer"))
		{
			shared.UpdateNotesURL.SetValue(server.Url("notes"));
			// A stored version of 0.0 makes the notes due; closing them stores 1.0, so the second
			// call neither shows them nor asks the server again.
			shared.UpdateNotesVersion.SetValue(0.0);
			TestClient.OnFx(() -> { UpdateNotes.ShowIfNecessary(); return null; });
			StandIns.Await("the notes page", () -> notes() != null && "Update Notes".equals(notes().getTitle()));
			assertEquals(List.of("GET /notes"), server.Requests);

			StandIns.Press(notes(), "Close");
			assertEquals(1.0, shared.UpdateNotesVersion.GetValue());
			TestClient.OnFx(() -> { UpdateNotes.ShowIfNecessary(); return null; });
			assertNull(notes());
			assertEquals(List.of("GET /notes"), server.Requests);
		}
	}
}
