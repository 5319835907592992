package com.gartalin.client.fileio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.TestClient;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A zip file is extracted into a folder, with its progress in a window that can cancel it.
 */
class UnzipFileTaskTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestClient.Start();
	}

	/** A zip of the named entries; a name ending in "/" is a folder, a file holds its own name. **/
	private static UnzipFileTask unzip(final Path Folder, final String... Names) throws Exception
	{
		final Path zip = Files.createTempFile("entries", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile())))
		{
			for (String name : Names)
			{
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/"))
					out.write(name.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return TestClient.OnFx(() -> new UnzipFileTask(zip.toFile(), Folder.toString()));
	}

	@Test
	void folderEntriesBecomeFoldersForTheFilesInThem() throws Exception
	{
		final Path folder = Files.createTempDirectory("unzip");
		final UnzipFileTask task = unzip(folder, "docs/", "docs/a.txt");
		task.run();

		assertTrue(task.get());
		assertEquals("docs/a.txt", Files.readString(folder.resolve("docs/a.txt")));
	}

	@Test
	void cancelInTheProgressWindowStopsTheExtraction() throws Exception
	{
		final Path folder = Files.createTempDirectory("unzip");
		// The first file is a pipe, so the extraction waits in it until the test reads it.
		new ProcessBuilder("mkfifo", folder.resolve("big.txt").toString()).start().waitFor();
		final Thread extraction = new Thread(unzip(folder, "big.txt", "after.txt"));
		extraction.start();

		TransferPeers.Press("Current: big.txt", "Cancel");
		Files.readAllBytes(folder.resolve("big.txt"));
		extraction.join(10000);
		assertFalse(Files.exists(folder.resolve("after.txt")));
		TransferPeers.CloseAll();
	}
}
