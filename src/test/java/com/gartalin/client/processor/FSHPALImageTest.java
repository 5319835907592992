package com.gartalin.client.processor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.window.BufferedImageManager;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Side-pane and buffered images the host sends through the data processor, by URL and by bytes,
 * and a raw file saved where the user chooses.
 */
class FSHPALImageTest
{
	private static final Semaphore slow = new Semaphore(0);
	private static final AtomicInteger slowAsked = new AtomicInteger();
	private static final AtomicInteger slowServed = new AtomicInteger();
	private static String web;

	@BeforeAll
	static void start() throws Exception
	{
		// "/WxH.png" serves a PNG of that size, "/slow/WxH.png" the same once the test lets it.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			final Matcher size = Pattern.compile("/(slow/)?(\\d+)x(\\d+)\\.png").matcher(exchange.getRequestURI().getPath());
			try
			{
				if (!size.matches())
				{
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				if (size.group(1) != null)
				{
					slowAsked.incrementAndGet();
					slow.acquire();
				}
				final byte[] png = image("png", Integer.parseInt(size.group(2)), Integer.parseInt(size.group(3)));
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
				if (size.group(1) != null)
					slowServed.incrementAndGet();
			}
			catch (Exception e)
			{
			}
			finally
			{
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		web = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		TestClient.Start();
		TestClient.Receive("\u0010I");
	}

	@Test
	void urlImageLoadsIntoItsSlotWithTitleAndAFailedOneClearsIt() throws Exception
	{
		TestClient.Receive("\u0010JI1Logo\u001C" + web + "40x30.png\u0003");
		await(() -> width(1) == 40 && "Logo".equals(title(1)));

		TestClient.Receive("\u0010JI1Gone\u001C" + web + "missing.png\u0003");
		await(() -> slot(1) == null && "".equals(title(1)));
	}

	@Test
	void urlLoadsAreCancelledByANewerOneForTheSlotAndByJI0() throws Exception
	{
		TestClient.Receive("\u0010JI2A\u001C" + web + "slow/50x10.png\u0003");
		await(() -> slowAsked.get() == 1);
		TestClient.Receive("\u0010JI2B\u001C" + web + "60x10.png\u0003");
		await(() -> width(2) == 60);
		slow.release();
		await(() -> slowServed.get() == 1);
		Thread.sleep(1000);
		assertEquals(60, width(2));

		TestClient.Receive("\u0010JI3C\u001C" + web + "slow/70x10.png\u0003");
		await(() -> slowAsked.get() == 2);
		TestClient.Receive("\u0010JI0");
		slow.release();
		await(() -> slowServed.get() == 2);
		Thread.sleep(1000);
		assertNull(slot(3));
	}

	@Test
	void imageBytesOfEachTypeDecodeIntoTheirSlotWithTitle() throws Exception
	{
		final String[][] types = { { "g", "gif" }, { "b", "bmp" }, { "j", "jpg" }, { "p", "png" } };
		for (int i = 0; i < types.length; i++)
		{
			final int wide = 21 + i;
			TestClient.Receive("\u0010Ji3" + types[i][0] + data(image(types[i][1], wide, 9), "Chart " + i + "\u001C"));
			final String title = "Chart " + i;
			await(() -> width(3) == wide && title.equals(title(3)));
		}
	}

	@Test
	void rawFileIsSavedWhereTheUserChooses(@TempDir final Path Dir) throws Exception
	{
		final byte[] bytes = { 1, 2, 0, 3, (byte) 0x83, (byte) 0xFF, 'x' };
		final Path chosen = Dir.resolve("saved.bin");
		final Thread host = new Thread(() -> TestClient.Receive("\u0010Ji1F" + data(bytes, "report.bin\u0003")));
		host.start();
		// The user types where to save into the native save dialog and presses Enter.
		TestClient.Choose("Save File As", chosen.toString());
		host.join(20000);

		assertArrayEquals(bytes, Files.readAllBytes(chosen));
	}

	@Test
	void rawFileReplacesALongerFileWhole(@TempDir final Path Dir) throws Exception
	{
		final byte[] bytes = { 1, 2, 3 };
		final Path chosen = Files.write(Dir.resolve("saved.bin"), new byte[64]);
		final Thread host = new Thread(() -> TestClient.Receive("\u0010Ji1F" + data(bytes, "report.bin\u0003")));
		host.start();
		TestClient.Choose("Save File As", chosen.toString());
		host.join(20000);

		assertArrayEquals(bytes, Files.readAllBytes(chosen));
	}

	@Test
	void bufferedImagesByBytesAndUrlShowFullAndClose() throws Exception
	{
		TestClient.Receive("\u0010JMRAb" + data(image("bmp", 33, 11), ""));
		await(() -> BufferedImageManager.GetImage('A') != null);
		assertEquals(33, BufferedImageManager.GetImage('A').getWidth());
		TestClient.Receive("\u0010JMUB" + web + "44x12.png\u0003");
		assertEquals(44, BufferedImageManager.GetImage('B').getWidth());
		TestClient.Receive("\u0010JMUB" + web + "missing.png\u0003");
		assertNull(BufferedImageManager.GetImage('B'));

		TestClient.Receive("\u0010JMSA");
		await(() -> BufferedImageManager.GetImage('A') == fullImage());
		TestClient.Receive("\u0010JMC");
		await(() -> fullImage() == null);
	}

	/** The image of the full-screen window that is showing, if any. **/
	private static Image fullImage() throws Exception
	{
		return TestClient.OnFx(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof Stage && window.isShowing() && window.getScene().getRoot() instanceof BorderPane
						&& ((BorderPane) window.getScene().getRoot()).getCenter() instanceof ImageView)
					return ((ImageView) ((BorderPane) window.getScene().getRoot()).getCenter()).getImage();
			return null;
		});
	}

	private static Image slot(final int Slot) throws Exception
	{
		return TestClient.OnFx(() -> new ImageView[] { Main.getWindowController().Image1, Main.getWindowController().Image2,
				Main.getWindowController().Image3 }[Slot - 1].getImage());
	}

	private static double width(final int Slot) throws Exception
	{
		final Image image = slot(Slot);
		return image == null ? -1 : image.getWidth();
	}

	private static String title(final int Slot) throws Exception
	{
		return TestClient.OnFx(() -> ((Label) Main.Stage.getScene().lookup("#ImageLabel" + Slot)).getText());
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

	private static byte[] image(final String Format, final int Width, final int Height) throws Exception
	{
		final BufferedImage image = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, 0x3366CC);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, Format, out);
		return out.toByteArray();
	}

	/** The 4-byte big-endian size of the bytes, the lead text, then the bytes, one char a byte. **/
	private static String data(final byte[] Bytes, final String Lead)
	{
		final StringBuilder text = new StringBuilder();
		for (int shift = 24; shift >= 0; shift -= 8)
			text.append((char) ((Bytes.length >> shift) & 0xFF));
		text.append(Lead);
		for (byte b : Bytes)
			text.append((char) (b & 0xFF));
		return text.toString();
	}
}
