package com.gartalin.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.spi.ToolProvider;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Starts the stand-ins under stubs/ as their own programs, and finds the program's popups by what
 * they show, as a user does.
 */
public final class StandIns
{
	/** The java of this JVM, and the stubs folder of the repository. **/
	public static final String JAVA = System.getProperty("java.home") + "/bin/java";
	public static final File STUBS = new File(System.getProperty("basedir", "."), "stubs");

	/** A stand-in server running on 127.0.0.1: its port and the requests it has printed. **/
	public static final class Server implements AutoCloseable
	{
		public final List<String> Requests = new CopyOnWriteArrayList<String>();
		public final int Port;
		private final Process process;

		/** Starts stubs/Name.java on a free port with the given arguments. **/
		public Server(final String Name, final String... Args) throws Exception
		{
			final List<String> command = new ArrayList<String>(Arrays.asList(JAVA, new File(STUBS, Name + ".java").getPath(), "0"));
			command.addAll(Arrays.asList(Args));
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			final String first = out.readLine();
			if (first == null || !first.startsWith("port "))
				throw new IllegalStateException(Name + " did not start: " + first);
			Port = Integer.parseInt(first.substring(5).trim());
			final Thread reader = new Thread(() -> {
				try
				{
					for (String line; (line = out.readLine()) != null;)
						Requests.add(line);
				}
				catch (Exception e)
				{
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		public String Url(final String Path)
		{
			return "http://127.0.0.1:" + Port + "/" + Path;
		}

		@Override
		public void close()
		{
			process.destroy();
		}
	}

	/** Builds the updater stand-in, stubs/Updater.java, as the jar at the given path. **/
	public static void UpdaterJar(final File Jar) throws Exception
	{
		final File classes = Files.createTempDirectory("updater").toFile();
		ToolProvider.findFirst("javac").get().run(System.out, System.err, "-d", classes.getPath(), new File(STUBS, "Updater.java").getPath());
		Jar.getAbsoluteFile().getParentFile().mkdirs();
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "--create", "--file", Jar.getPath(), "--main-class", "Updater", "-C", classes.getPath(), ".");
	}

	/** Waits up to 30 seconds for the condition. **/
	public static void Await(final String What, final Callable<Boolean> Condition) throws Exception
	{
		final long end = System.currentTimeMillis() + 30000;
		while (!Condition.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + What);
			Thread.sleep(100);
		}
	}

	/** Waits for a showing popup (a window other than the main one) that shows the text, and returns it. **/
	public static Stage Popup(final String Text) throws Exception
	{
		final Stage[] found = new Stage[1];
		Await("a popup showing \"" + Text + "\"", () -> (found[0] = TestClient.OnFx(() -> Find(Text))) != null);
		return found[0];
	}

	/** The newest showing popup that shows the text, or null; on the JavaFX thread. **/
	public static Stage Find(final String Text)
	{
		Stage found = null;
		for (Window window : Window.getWindows())
			if (window instanceof Stage && window != Main.Stage && window.isShowing() && window.getScene() != null
					&& Text(window.getScene().getRoot()).contains(Text))
				found = (Stage) window;
		return found;
	}

	/** The text the node and the nodes under it show, one a line. **/
	public static String Text(final Node Node)
	{
		final StringBuilder text = new StringBuilder();
		if (Node instanceof Labeled)
			text.append(((Labeled) Node).getText()).append('\n');
		if (Node instanceof TextInputControl)
			text.append(((TextInputControl) Node).getText()).append('\n');
		if (Node instanceof Parent)
			for (Node child : ((Parent) Node).getChildrenUnmodifiable())
				text.append(Text(child));
		return text.toString();
	}

	/** The node of the given type under the root whose text is Text, or the first of that type for null. **/
	public static <T extends Node> T Lookup(final Node Root, final Class<T> Type, final String Text)
	{
		if (Type.isInstance(Root) && (Text == null || Text(Root).startsWith(Text + "\n")))
			return Type.cast(Root);
		if (Root instanceof Parent)
			for (Node child : ((Parent) Root).getChildrenUnmodifiable())
			{
				final T found = Lookup(child, Type, Text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Fires the button labelled Text in the popup, on the JavaFX thread. **/
	public static void Press(final Stage Popup, final String Text) throws Exception
	{
		TestClient.OnFx(() -> {
			Lookup(Popup.getScene().getRoot(), ButtonBase.class, Text).fire();
			return null;
		});
	}
}
