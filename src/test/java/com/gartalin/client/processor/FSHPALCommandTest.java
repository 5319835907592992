package com.gartalin.client.processor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.TestClient;
import com.gartalin.client.config.ConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Operating system and raw commands the host sends start real processes on this machine.
 */
class FSHPALCommandTest
{
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		TestClient.Start();
		TestClient.Receive("\u0010I");
	}

	@Test
	void osCommandRunsTheGeneralCommandAndAWebAddressTheWebCommand() throws Exception
	{
		final Path web = dir.resolve("web.sh");
		final Path opened = dir.resolve("opened");
		Files.writeString(web, "#!/bin/sh\necho \"$1\" > " + opened + "\n");
		web.toFile().setExecutable(true);
		ConfigManager.GetCustomConfig().GeneralCommand.SetValue("touch");
		ConfigManager.GetCustomConfig().WebCommand.SetValue(web.toString());
		try
		{
			TestClient.Receive("\u0010JE" + dir.resolve("made") + "\u0003\u0010JEhttp://127.0.0.1:9/page\u0003");

			await(() -> Files.exists(dir.resolve("made")) && Files.exists(opened)
					&& Files.readString(opened).equals("http://127.0.0.1:9/page\n"));
		}
		finally
		{
			ConfigManager.GetCustomConfig().GeneralCommand.SetValue("");
			ConfigManager.GetCustomConfig().WebCommand.SetValue("");
		}
	}

	@Test
	void rawCommandRunsItsCodeWithItsArguments() throws Exception
	{
		TestClient.Receive("\u0010Jetouch-" + dir.resolve("one") + " " + dir.resolve("two") + "]");

		await(() -> Files.exists(dir.resolve("one")) && Files.exists(dir.resolve("two")));
	}

	private static void await(final Callable<Boolean> Done) throws Exception
	{
		final long end = System.currentTimeMillis() + 10000;
		while (!Done.call())
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}
}
