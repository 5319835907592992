package com.gartalin.client.fileio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gartalin.client.TestClient;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JfU and Jfu: the host names where a file goes, the user picks it, and it goes up over SFTP with
 * the session's login; an image is first converted to the type the name asks for, without its
 * alpha where that type holds none.
 */
class UploadFileTest
{
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		TransferPeers.Start();
		TransferPeers.Connect();
	}

	@AfterEach
	void close() throws Exception
	{
		TransferPeers.CloseAll();
	}

	@Test
	void aChosenFileGoesToTheNamedPathOnTheHost() throws Exception
	{
		final Path local = Files.writeString(dir.resolve("notes.txt"), "notes for the host");
		TestClient.Receive("\u0010I\u0010JfUnotes.txt\u0003");
		TestClient.Choose("Select File To Upload", local.toString());

		TransferPeers.Shown("Done uploading file");
		assertEquals("notes for the host", Files.readString(TransferPeers.Root.resolve("notes.txt")));
	}

	@Test
	void aChosenImageArrivesAsTheTypeItsNameAsks() throws Exception
	{
		final Path png = dir.resolve("picture.png");
		ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
		TestClient.Receive("\u0010I\u0010Jfupicture.jpg\u0003");
		TestClient.Choose("Select Image to Upload", png.toString());

		TransferPeers.Shown("Done uploading file");
		final byte[] sent = Files.readAllBytes(TransferPeers.Root.resolve("picture.jpg"));
		assertEquals(0xD8FF, (sent[1] & 0xFF) << 8 | sent[0] & 0xFF);
		assertEquals(150, ImageIO.read(TransferPeers.Root.resolve("picture.jpg").toFile()).getHeight());
	}
}
