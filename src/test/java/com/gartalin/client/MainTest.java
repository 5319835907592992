package com.gartalin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.window.ImageManager;
import com.gartalin.client.window.WindowController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.image.WritableImage;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start-up, the arguments, the top pane's buttons and the close box. The program runs here once
 * with no arguments; the starts with arguments, and the ones that end the process, run the
 * program as its own process in a folder of its own, as a user starts the jar.
 */
class MainTest
{
	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception
	{
		TestClient.Start();
	}

	@Test
	void startShowsTheWindowAndOpensConnectWithNoLastSession() throws Exception
	{
		final WindowController window = Main.getWindowController();
		final long end = System.currentTimeMillis() + 20000;
		while (!TestClient.OnFx(() -> Windows().contains("Connection Information")) && System.currentTimeMillis() < end)
			Thread.sleep(100);

		// The splash has closed; the update notes and the Connect dialog showed
		assertEquals(Set.of("FSI Client - Java", "Web Viewer", "Connection Information"), TestClient.OnFx(() -> Set.copyOf(Windows())));
		assertEquals(List.of("General", "Commands", "Functions"), TestClient.OnFx(() -> window.TabPane.getTabs().stream().map(Tab::getText).toList()));
		assertEquals(List.of(window.Console_Pane, window.Image_Pane), window.MainSplitPane.getItems());
		assertFalse(window.Image_Pane.isVisible());
		assertEquals(window.AppPane.getBottom(), window.Status_Connection.getParent());
		assertEquals("", TestClient.Line(1));
	}

	@Test
	void hideTabsHideImagesAndFullScreenButtonsToggle() throws Exception
	{
		final WindowController window = Main.getWindowController();
		assertEquals(29.0, Click(window.Hide_Tab_Button, () -> window.TopPane.getHeight()));
		assertEquals(130.0, Click(window.Hide_Tab_Button, () -> window.TopPane.getHeight()));

		assertTrue(window.Hide_Images_Button.isDisabled());
		ImageManager.SetImage(1, new WritableImage(8, 8));
		assertTrue(TestClient.OnFx(() -> window.Image_Pane.isVisible() && !window.Hide_Images_Button.isDisabled()));
		assertFalse(Click(window.Hide_Images_Button, window.Image_Pane::isVisible));
		assertTrue(Click(window.Hide_Images_Button, () -> window.Image_Pane.isVisible() && window.Image_Pane.getWidth() > 100));
		ImageManager.SetImage(0, null);

		assertTrue(Click(window.Toggle_Full_Screen, Main.Stage::isFullScreen));
		assertFalse(Click(window.Toggle_Full_Screen, Main.Stage::isFullScreen));
	}

	@Test
	void versionArgumentPrintsTheVersionAndExits() throws Exception
	{
		try (Program program = new Program(Launcher.class, "version"))
		{
			assertEquals(0, program.Exit());
			assertTrue(program.Await("FSI Client").matches("FSI Client \\(Java\\) v[0-9.]+ \\([0-9.]+\\) delta"), program.output.toString());
		}
	}

	@Test
	void lastSessionPromptLoadsItAndTheCloseBoxSavesItAndExits() throws Exception
	{
		Files(true);
		try (Program program = new Program(MainTest.class))
		{
			program.Await("Load Last Used Session?");
			program.Send("Last Used");
			program.Await("FSI Client - Java - x");
			program.Send("close");
			assertEquals(0, program.Exit());
		}
		// The teardown wrote the window's state into the session, and no popup failed to show
		assertTrue(Files.readString(new File(dir, "x.fjcfg").toPath()).contains("<client>"));
		assertFalse(Files.readString(new File(dir, "fsiclient.log").toPath()).contains("Exception when attempting to show window"));
	}

	@Test
	void sessionFileArgumentsOpenThatSession() throws Exception
	{
		Files(true);
		for (String argument : List.of("x.fjcfg", "config=\"x.fjcfg\""))
			try (Program program = new Program(MainTest.class, argument))
			{
				assertFalse(program.Await("FSI Client - Java - x").contains("Load Last"));
			}
	}

	@Test
	void newSessionArgumentSkipsTheLastSessionPrompt() throws Exception
	{
		Files(true);
		try (Program program = new Program(MainTest.class, "new-session"))
		{
			assertFalse(program.Await("Connection Information").contains("Load Last"));
		}
	}

	@Test
	void outputLevelAndAlphaChannelArguments() throws Exception
	{
		Files(false);
		try (Program program = new Program(MainTest.class, "outputLevel=DEBUG", "updateChannel=alpha"))
		{
			program.Await("is now Debug, asked for DEBUG");
			assertTrue(program.Await("windows:").endsWith("[General, Commands, Functions, Development]"));
		}
	}

	/** Fires the button as a click does, lays the window out and reads the result. **/
	private static <T> T Click(final Button Button, final Callable<T> Result) throws Exception
	{
		return TestClient.OnFx(() -> {
			Button.fire();
			Main.Stage.getScene().getRoot().applyCss();
			Main.Stage.getScene().getRoot().layout();
			return Result.call();
		});
	}

	/** The titles of the windows that show, on the JavaFX thread. **/
	private static List<String> Windows()
	{
		return Window.getWindows().stream().filter(window -> window instanceof Stage && window.isShowing()).map(window -> ((Stage) window).getTitle()).toList();
	}

	/**
	 * Writes the shared settings into the test's folder, the vendor's addresses at a closed port,
	 * and the session x.fjcfg for a host on this machine, recorded as the last session if asked.
	 */
	private void Files(final boolean LastSession) throws Exception
	{
		final String closed = "http://127.0.0.1:9/";
		Files.writeString(new File(dir, "fsiclient.shared.cfg").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><FSI-Client><general>"
				+ "<update-url>" + closed + "update</update-url><update-notes-url>" + closed + "notes</update-notes-url><license-url>" + closed + "license</license-url>"
				+ (LastSession ? "<last-session>x.fjcfg</last-session>" : "") + "</general></FSI-Client>");
		Files.writeString(new File(dir, "x.fjcfg").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><FSI-Client><connection>"
				+ "<hostname>127.0.0.1</hostname><port>9</port><username>user</username><password>secret</password></connection></FSI-Client>");
	}

	/**
	 * Runs the program as the jar does, in a process of its own: prints the titles of its windows
	 * and the main window's tabs when they change, fires the button named by a line on its input,
	 * or on "close" asks the main window to close, as its close box does.
	 */
	public static void main(final String[] Args)
	{
		final Thread probe = new Thread(() -> {
			try
			{
				final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				String shown = "";
				while (true)
				{
					Thread.sleep(100);
					if (Main.Stage == null)
						continue;
					final String now = TestClient.OnFx(() -> Windows() + " " + Main.getWindowController().TabPane.getTabs().stream().map(Tab::getText).toList());
					if (!now.equals(shown))
						System.out.println("windows: " + (shown = now));
					final String line = in.ready() ? in.readLine() : null;
					if ("close".equals(line))
					{
						Platform.runLater(() -> Main.Stage.fireEvent(new WindowEvent(Main.Stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
						return;
					}
					if (line != null)
						TestClient.OnFx(() -> {
							for (Window window : Window.getWindows())
								for (Node node : window.getScene().getRoot().lookupAll(".button"))
									if (window.isShowing() && node instanceof Button && line.equals(((Button) node).getText()))
									{
										((Button) node).fire();
										return null;
									}
							return null;
						});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		probe.setDaemon(true);
		probe.start();
		Launcher.main(Args);
	}

	/** The program started in its own process in the test's folder, ended when the test is done. **/
	private final class Program implements AutoCloseable
	{
		final Process process;
		final List<String> output = new ArrayList<String>();
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

		Program(final Class<?> MainClass, final String... Args) throws Exception
		{
			final List<String> command = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), MainClass.getName()));
			command.addAll(List.of(Args));
			process = new ProcessBuilder(command).directory(dir).redirectError(new File(dir, "stderr.txt")).start();
			final Thread reader = new Thread(() -> {
				try
				{
					new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).lines().forEach(lines::add);
				}
				catch (UncheckedIOException e)
				{
					// The process was ended
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		/** Waits for an output line that holds the text, and returns it. **/
		String Await(final String Text) throws Exception
		{
			for (String line; (line = lines.poll(60, TimeUnit.SECONDS)) != null; )
				if (output.add(line) && line.contains(Text))
					return line;
			throw new AssertionError("No \"" + Text + "\" in " + output);
		}

		void Send(final String Line) throws Exception
		{
			process.getOutputStream().write((Line + "\n").getBytes(StandardCharsets.UTF_8));
			process.getOutputStream().flush();
		}

		int Exit() throws Exception
		{
			assertTrue(process.waitFor(60, TimeUnit.SECONDS), "The program did not exit");
			return process.exitValue();
		}

		@Override
		public void close() throws Exception
		{
			process.destroyForcibly().waitFor();
		}
	}
}
