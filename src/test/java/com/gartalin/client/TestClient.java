package com.gartalin.client;

import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.client.objects.CharacterObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the program once per test JVM through Main, as the jar does, in the working directory
 * that surefire gives (target/test-run). The vendor's addresses in the shared settings point at a
 * closed port on this machine.
 */
public final class TestClient
{
	private static boolean started = false;

	public static synchronized void Start(final String... Args) throws Exception
	{
		if (started)
			return;
		started = true;
		final String closed = "http://127.0.0.1:9/";
		WriteSharedConfig("<update-url encrypted=\"false\">" + closed + "update</update-url>"
				+ "<update-notes-url encrypted=\"false\">" + closed + "notes</update-notes-url>"
				+ "<license-url encrypted=\"false\">" + closed + "license</license-url>");
		// Main hands its own thread to the toolkit as a runnable, so run() must do nothing there.
		final Thread main = new Thread("Test Main")
		{
			@Override
			public void run()
			{
				if (Thread.currentThread() == this)
					Main.main(Args);
			}
		};
		main.setDaemon(true);
		main.start();
		final long end = System.currentTimeMillis() + 60000;
		while (Main.getWindowController() == null || Main.Stage == null)
		{
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("The program did not start");
			Thread.sleep(100);
		}
		// start() runs as one event on the JavaFX thread, so it is done once a later event runs.
		OnFx(() -> null);
	}

	/** Writes the shared settings file with the given plain XML settings in its general section. **/
	public static void WriteSharedConfig(final String GeneralSettings) throws Exception
	{
		Files.write(new File("fsiclient.shared.cfg").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><FSI-Client><general>"
				+ GeneralSettings + "</general></FSI-Client>").getBytes(StandardCharsets.UTF_8));
	}

	/** Puts the setting into its container in the shared settings file in place of the one there, as a user's edit does. **/
	public static void EditSharedConfig(final String Container, final String Tag, final String Attributes, final String Value) throws Exception
	{
		final File shared = new File("fsiclient.shared.cfg");
		Files.writeString(shared.toPath(), Files.readString(shared.toPath()).replaceAll("<" + Tag + "[^>]*>[^<]*</" + Tag + ">", "")
				.replace("</" + Container + ">", "<" + Tag + " " + Attributes + ">" + Value + "</" + Tag + "></" + Container + ">"));
	}

	/** Runs the call on the JavaFX thread and waits for its result. **/
	public static <T> T OnFx(final Callable<T> Call) throws Exception
	{
		final CompletableFuture<T> result = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try
			{
				result.complete(Call.call());
			}
			catch (Throwable e)
			{
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Types the path into the desktop's file chooser with this title and presses Enter, as its
	 * user does. The chooser is native, so xdotool types it; one that never opens fails the test.
	 */
	public static void Choose(final String Title, final String Path) throws Exception
	{
		final Process xdotool = new ProcessBuilder("xdotool", "search", "--sync", "--name", "^" + Title + "$",
				"windowfocus", "--sync", "%1", "key", "ctrl+l", "sleep", "0.5", "key", "ctrl+a", "type", "--delay", "20", Path).start();
		final boolean opened = xdotool.waitFor(30, TimeUnit.SECONDS);
		xdotool.destroy();
		if (!opened)
			throw new AssertionError("No file chooser " + Title);
		// Enter again while the chooser stays, as it may still be checking the path or completing it.
		for (int tries = 0; tries < 5 && new ProcessBuilder("xdotool", "search", "--name", "^" + Title + "$").start().waitFor() == 0; tries++)
			new ProcessBuilder("xdotool", "sleep", "0.5", "key", "Return", "sleep", "1").start().waitFor();
	}

	/** Hands the host's characters to the processor, as a connection's read thread does. **/
	public static void Receive(final String Data)
	{
		for (char data : Data.toCharArray())
			DataProcessor.ProcessData(data);
	}

	/** The text of a screen line, 1-based, with trailing blanks cut. **/
	public static String Line(final int Line)
	{
		final StringBuilder text = new StringBuilder();
		for (CharacterObject character : ScreenBufferManager.GetCharactersAt(Line, 1, 1, 132)[0])
			text.append(character == null || character.GetCharacter() == 0 ? ' ' : character.GetCharacter());
		return text.toString().replaceAll("\\s+$", "");
	}

	/** The cell at a screen line and column, 1-based. **/
	public static CharacterObject Cell(final int Line, final int Column)
	{
		return ScreenBufferManager.GetCharactersAt(Line, Column, 1, 1)[0][0];
	}
}
