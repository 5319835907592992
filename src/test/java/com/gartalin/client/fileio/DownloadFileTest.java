package com.gartalin.client.fileio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.TestClient;
import com.gartalin.client.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JfD: the host names a location, the user picks where to save it, and the file comes over HTTP
 * or over the session's SFTP.
 */
class DownloadFileTest
{
	private static final byte[] BODY = "A line of the report\n".repeat(200).getBytes();
	private static final CountDownLatch slowSent = new CountDownLatch(1);
	private static HttpServer http;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception
	{
		TransferPeers.Start();
		TransferPeers.Connect();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/report.txt", exchange -> {
			exchange.sendResponseHeaders(200, BODY.length);
			exchange.getResponseBody().write(BODY);
			exchange.close();
		});
		http.createContext("/slow.bin", exchange -> {
			try (OutputStream out = exchange.getResponseBody())
			{
				exchange.sendResponseHeaders(200, 64 * 1024);
				for (int chunk = 0; chunk < 64; chunk++, Thread.sleep(50))
					out.write(new byte[1024]);
			}
			catch (Exception e)
			{
			}
			slowSent.countDown();
		});
		http.start();
		// Open hands the file to the custom command, which copies it here.
		Files.createDirectories(dir.resolve("opened"));
		ConfigManager.GetCustomConfig().GeneralCommand.SetValue("cp -t " + dir.resolve("opened"));
	}

	@AfterEach
	void close() throws Exception
	{
		TransferPeers.CloseAll();
	}

	private static String url(final String Path)
	{
		return "http://127.0.0.1:" + http.getAddress().getPort() + Path;
	}

	@Test
	void httpLocationIsSavedWhereTheUserChoosesAndOpens() throws Exception
	{
		TestClient.Receive("\u0010I\u0010JfD" + url("/report.txt") + "\u0003");
		TestClient.Choose("Save report.txt As", dir.resolve("chosen.txt").toString());

		TransferPeers.Press("Download finished", "Open");
		TransferPeers.WaitFor(() -> Files.exists(dir.resolve("opened/chosen.txt")));
		assertArrayEquals(BODY, Files.readAllBytes(dir.resolve("chosen.txt")));
	}

	@Test
	void aGivenFileIsReplacedOnlyWhenTheUserAgreesAndOpensByItsPath() throws Exception
	{
		final Path file = Files.writeString(dir.resolve("given.txt"), "old");
		new DownloadFileTask(DownloadFileTask.DOWNLOAD_XFER_TYPE.HTTP).Start(new DownloadFileObject(url("/report.txt"), file.toFile()), false);

		TransferPeers.Press("given.txt already exists", "Accept");
		TransferPeers.Press("Download finished", "Open");
		TransferPeers.WaitFor(() -> Files.exists(dir.resolve("opened/given.txt")));
		assertArrayEquals(BODY, Files.readAllBytes(file));
	}

	@Test
	void cancelStopsTheTransfer() throws Exception
	{
		TestClient.Receive("\u0010I\u0010JfD" + url("/slow.bin") + "\u0003");
		TestClient.Choose("Save slow.bin As", dir.resolve("slow.bin").toString());

		TransferPeers.Press("slow.bin", "Cancel");
		slowSent.await();
		Thread.sleep(500);
		assertTrue(Files.size(dir.resolve("slow.bin")) < 64 * 1024);
	}

	@Test
	void otherLocationsComeFromTheHostOverSftp() throws Exception
	{
		Files.writeString(TransferPeers.Root.resolve("remote.txt"), "from the host");
		TestClient.Receive("\u0010I\u0010JfD/remote.txt\u0003");
		TestClient.Choose("Save remote.txt As", dir.resolve("remote.txt").toString());

		TransferPeers.Press("Download finished", "OK");
		assertArrayEquals("from the host".getBytes(), Files.readAllBytes(dir.resolve("remote.txt")));
	}

	@Test
	void aMissingRemoteFileIsReported() throws Exception
	{
		TestClient.Receive("\u0010I\u0010JfD/missing.txt\u0003");
		TestClient.Choose("Save missing.txt As", dir.resolve("missing.txt").toString());

		TransferPeers.Shown("No such file");
		Thread.sleep(1000);
		assertFalse(TestClient.OnFx(() -> Window.getWindows().stream().anyMatch(window -> TransferPeers.Shows(window, "Failed when downloading file"))));
		assertFalse(Files.exists(dir.resolve("missing.txt")));
	}
}
