package com.gartalin.client.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gartalin.client.TestClient;
import com.gartalin.client.output.ScreenBufferManager;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Popups the host opens show its text, and the user's answer goes back to the host.
 */
class FSHPALPopupTest
{
	@BeforeAll
	static void start() throws Exception
	{
		FSHPALHost.Connect();
	}

	@BeforeEach
	void clear() throws Exception
	{
		TestClient.OnFx(() -> { ScreenBufferManager.Reset(); return null; });
		TestClient.Receive("\u0010I");
		FSHPALHost.Sent();
	}

	@Test
	void colourPickerSendsTheChosenColoursBack() throws Exception
	{
		TestClient.Receive("\u0010g\n\u0014\u001e\u00c8\u0064\u0000");
		final Stage picker = FSHPALHost.Popup("Please Select a Color");
		TestClient.OnFx(() -> {
			((ColorPicker) picker.getScene().getRoot().lookup(".color-picker")).setValue(Color.rgb(1, 2, 255));
			return null;
		});
		FSHPALHost.Press(picker, "Accept");
		assertEquals("001002255200100000", FSHPALHost.Sent());
	}

	@Test
	void popupShowsTheHostTextAndClosingAnswers() throws Exception
	{
		TestClient.Receive("\u0010JPNotice\u001cSaved\u0003");
		final Stage popup = FSHPALHost.Popup(null);
		assertEquals("Notice", TestClient.OnFx(() -> ((Label) popup.getScene().getRoot().lookup(".label")).getText()));
		assertEquals("Saved", TestClient.OnFx(() -> ((TextArea) popup.getScene().getRoot().lookup(".text-area")).getText()));
		FSHPALHost.Press(popup, "Close (ESC)");
		assertEquals("\u0006", FSHPALHost.Sent());
		TestClient.Receive("\u0010JPNotice\u001cPrint it\u0003");
		final Stage print = FSHPALHost.Popup(null);
		TestClient.OnFx(() -> {
			final Button close = (Button) print.getScene().getRoot().lookup(".button");
			Event.fireEvent(close, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.P, false, true, false, false));
			return null;
		});
		assertEquals("\u0010", FSHPALHost.Sent());
	}

	@Test
	void largePopupShowsTextTablesAndPages() throws Exception
	{
		TestClient.Receive("\u0010JTPNotes\u001cline one\u0003");
		final Stage text = FSHPALHost.Popup("Notes");
		assertEquals("line one", TestClient.OnFx(() -> ((TextArea) text.getScene().getRoot().lookup(".text-area")).getText()));
		FSHPALHost.Press(text, "Close");
		TestClient.Receive("\u0010JTTPeople\u001cName,Age;Ann,30;Bob,41\u0003");
		final Stage table = FSHPALHost.Popup("People");
		final TableView<?> rows = TestClient.OnFx(() -> (TableView<?>) table.getScene().getRoot().lookup(".table-view"));
		assertEquals("Age", TestClient.OnFx(() -> rows.getColumns().get(1).getText()));
		assertEquals(2, TestClient.OnFx(() -> rows.getItems().size()));
		FSHPALHost.Press(table, "Close");
		TestClient.Receive("\u0010JTHPage\u001c<p>hello</p>\u0003");
		final Stage page = FSHPALHost.Popup("Page");
		Thread.sleep(1000);
		assertEquals("hello", TestClient.OnFx(() -> ((WebView) page.getScene().getRoot().lookup(".web-view")).getEngine().executeScript("document.body.textContent")));
		FSHPALHost.Press(page, "Close");
		assertEquals("", FSHPALHost.Sent());
	}
}
