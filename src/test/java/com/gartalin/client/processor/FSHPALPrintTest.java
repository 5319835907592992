/*
 * Registers a print service proxy named by PRINTER with the Java print service lookup, so the
 * client's printer dialog can list it, and records every document printed to it. The test assigns
 * that printer to port 2 through the status-bar dialog. It then sends a print job through the data
 * stream and checks three things: the bytes and flavour that reach the printer, that the console
 * resumes after the job, and that verbose logging writes a full-size job to the log file. The
 * three lists are filled on the print call's thread and read by the test, so they are
 * copy-on-write.
 */
package com.gartalin.client.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.client.window.ButtonsTest;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A print job the host sends goes to the printer the user chose for its port.
 */
class FSHPALPrintTest
{
	private static final String PRINTER = "Test Line Printer";
	/**
	 * Each print call adds one entry to all three lists at the same index, so index 0 is the first
	 * job's document, bytes and request.
	 */
	private static final List<Doc> docs = new CopyOnWriteArrayList<Doc>();
	private static final List<byte[]> printed = new CopyOnWriteArrayList<byte[]>();
	private static final List<PrintRequestAttributeSet> requests = new CopyOnWriteArrayList<PrintRequestAttributeSet>();

	@BeforeAll
	static void start() throws Exception
	{
		// The printer is a device: this print service keeps what the program hands it.
		final InvocationHandler job = (proxy, method, args) -> {
			if (method.getName().equals("print"))
			{
				docs.add((Doc) args[0]);
				// The stream is read to the end inside the print call, so the assertions compare
				// finished bytes rather than a stream.
				printed.add(((InputStream) ((Doc) args[0]).getPrintData()).readAllBytes());
				requests.add((PrintRequestAttributeSet) args[1]);
			}
			// The print method is void, and every other job method also answers null.
			return null;
		};
		PrintServiceLookup.registerService((PrintService) Proxy.newProxyInstance(FSHPALPrintTest.class.getClassLoader(),
				new Class<?>[] { PrintService.class }, (proxy, method, args) -> {
					switch (method.getName())
					{
					case "getName":
					case "toString":
						return PRINTER;
					case "equals":
						// Identity equality paired with the identity hash code makes this proxy
						// equal only to itself, so lookup collections keep it as a single service.
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "isDocFlavorSupported":
					case "isAttributeCategorySupported":
					case "isAttributeValueSupported":
						return true;
					case "getSupportedDocFlavors":
						// Only the auto-sense input-stream flavour is offered, which the assertion
						// on the document's flavour below relies on.
						return new DocFlavor[] { DocFlavor.INPUT_STREAM.AUTOSENSE };
					case "getSupportedAttributeCategories":
						return new Class<?>[0];
					case "getAttributes":
						return new HashPrintServiceAttributeSet();
					case "createPrintJob":
						return Proxy.newProxyInstance(FSHPALPrintTest.class.getClassLoader(), new Class<?>[] { DocPrintJob.class }, job);
					default:
						// Any other service method, such as one asking for a UI factory, answers
						// null.
						return null;
					}
				}));
		TestClient.Start();
		TestClient.Receive("\u0010I");
	}

	@Test
	void printJobGoesToThePrinterChosenForItsPortAndTheConsoleComesBack() throws Exception
	{
		// The user clicks the port 2 printer button, picks the printer and accepts.
		TestClient.OnFx(() -> { Main.getWindowController().Status_Printer2.fire(); return null; });
		TestClient.OnFx(() -> {
			// The list is copied first because firing Accept closes the dialog, which changes the
			// live window list during the loop.
			for (Window window : new ArrayList<Window>(Window.getWindows()))
				if (window instanceof Stage && "Select Printer For Port 2".equals(((Stage) window).getTitle()))
				{
					((ComboBox<String>) window.getScene().lookup(".combo-box")).setValue(PRINTER);
					for (Node button : window.getScene().getRoot().lookupAll(".button"))
						if ("Accept".equals(((Button) button).getText()))
							((Button) button).fire();
				}
			return null;
		});
		TestClient.OnFx(() -> { ScreenBufferManager.Reset(); return null; });

		TestClient.Receive("\u0010F2Total: 12\r\n\u0010xline two\u0010f\u0010F0after");

		// One job is expected: it runs from the port 2 select up to the f command, and F0 sends
		// the following text to the screen.
		assertEquals(1, printed.size());
		assertEquals("Total: 12\r\n\u0010xline two", new String(printed.get(0), StandardCharsets.ISO_8859_1));
		assertEquals(DocFlavor.INPUT_STREAM.AUTOSENSE, docs.get(0).getDocFlavor());
		assertNotNull(requests.get(0).get(JobName.class));
		assertEquals("after", TestClient.Line(1));

		// At the verbose level a job is logged whole, also one that fills its buffer exactly.
		final String full = "x".repeat(99_990) + "last chars";
		// The 99,990 x's plus the 10 closing characters give 100,000 characters, all sent before
		// the job ends.
		TestClient.Receive("\u0010F2" + full);
		// The level is raised after the data arrives but before the job is ended, so the full text
		// must appear in the log when the job ends.
		TestClient.OnFx(() -> { LoggingManager.SetLoggingLevel("Verbose"); return null; });
		try
		{
			TestClient.Receive("\u0010f\u0010F0");
			ButtonsTest.Until(() -> Files.readString(Path.of("fsiclient.log")).contains(full));
		}
		finally
		{
			// The level goes back to Warning even if the wait times out.
			TestClient.OnFx(() -> { LoggingManager.SetLoggingLevel("Warning"); return null; });
		}
	}
}
