package com.gartalin.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.StandIns;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start-up update check, in the program started as its own process in a fresh working
 * directory that holds the skip file and a new updater in the update folder.
 */
class UpdateStartupTest
{
	@TempDir
	File dir;

	/**
	 * Starts the program with the given arguments and waits for the updater to start, or, when none
	 * is awaited, a while after the notes; the update server's requests come back.
	 */
	private List<String> startUp(final boolean AwaitUpdater, final String... Args) throws Exception
	{
		try (StandIns.Server server = new StandIns.Server("UpdateServer", "delta=0001.001", "alpha=0001.001000000"))
		{
			Files.write(new File(dir, "fsiclient.shared.cfg").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><FSI-Client><general>"
					+ "<update-url encrypted=\"false\">" + server.Url("update") + "</update-url>"
					+ "<update-notes-url encrypted=\"false\">" + server.Url("notes") + "</update-notes-url>"
					+ "<license-url encrypted=\"false\">http://127.0.0.1:9/license</license-url></general></FSI-Client>").getBytes(StandardCharsets.UTF_8));
			new File(dir, UpdateManager.SKIPFILENAME).createNewFile();
			StandIns.UpdaterJar(new File(dir, "Client Updates/FSI Client Updater.jar"));

			final List<String> command = new ArrayList<String>(Arrays.asList(StandIns.JAVA, "--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED",
					"-cp", System.getProperty("java.class.path"), "com.gartalin.client.Launcher"));
			command.addAll(Arrays.asList(Args));
			final Process program = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "program.out")).start();
			try
			{
				// The notes are shown after the start-up check has begun, or been skipped
				StandIns.Await("the update notes", () -> server.Requests.contains("GET /notes"));
				final File args = new File(dir, "updater-args.txt");
				if (AwaitUpdater)
					StandIns.Await("the updater to start", () -> args.exists() && Files.readAllLines(args.toPath()).size() == 2);
				else
					Thread.sleep(2000);
				return server.Requests;
			}
			finally
			{
				program.destroyForcibly().waitFor();
			}
		}
	}

	@Test
	void startUpMovesTheUpdaterInAsksTheServerThenStartsTheUpdater() throws Exception
	{
		// The skip file skips nothing here: the channel is delta
		assertTrue(startUp(true).contains("GET /update?xml=true&type=delta&version=0001.000"));
		assertEquals(List.of("-version=0001.000", "-channel=delta"), Files.readAllLines(new File(dir, "updater-args.txt").toPath()));
		assertTrue(new File(dir, "FSI Client Updater.jar").isFile());
		assertFalse(new File(dir, "Client Updates/FSI Client Updater.jar").exists());
	}

	@Test
	void skipFileSkipsTheStartUpCheckOnAlpha() throws Exception
	{
		assertEquals(List.of("GET /notes"), startUp(false, "updateChannel=alpha"));
		assertTrue(new File(dir, "Client Updates/FSI Client Updater.jar").exists());
		assertFalse(new File(dir, "updater-args.txt").exists());
	}
}
