/*
 * A log file that starts over its limit must shrink once a message is written, and the newest
 * message must stay at the end.
 */
package com.gartalin.library.java.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The log file is kept under its maximum size by dropping its oldest part.
 */
class LoggerObjectTest
{
	@Test
	void aShrunkLogKeepsTheNewestMessages() throws Exception
	{
		final File file = File.createTempFile("client", ".log");
		// 200,000 lines of 12 bytes make 2,400,000 bytes, above the 2,000,000 limit set below.
		Files.writeString(file.toPath(), "old message\n".repeat(200_000));
		final LoggerObject logger = new LoggerObject(file.getPath());
		logger.SetMaxFileSize(2_000_000);
		logger.StartWritingThread();
		logger.LogMessage("newest message", LoggerObject.LOGLEVEL.ERROR);

		final long end = System.currentTimeMillis() + 10000;
		// Polls for up to ten seconds; the asserts below report a failure.
		while (file.length() > 1_800_000 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		logger.StopWritingThread();
		assertTrue(file.length() <= 1_800_000);
		assertTrue(Files.readString(file.toPath()).endsWith("ERROR: newest message\n"));
	}
}
