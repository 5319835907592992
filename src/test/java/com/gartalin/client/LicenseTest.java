package com.gartalin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.popups.LicenseWindow;
import com.gartalin.client.popups.PopupManager;
import com.gartalin.library.java.settings.LongSettingObject;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The 30-day trial and the licence window, opened directly as nothing in the program opens it. Its
 * check goes to the stand-in licensing server, which refuses every licence.
 */
class LicenseTest
{
	private static final long DAY = TimeUnit.DAYS.toMillis(1);
	private static LongSettingObject trialStart;
	private StageCallback.STAGE_RESPONSE response;

	@BeforeAll
	static void start() throws Exception
	{
		TestClient.Start();
		trialStart = ConfigManager.GetSharedConfig().TrialStartDate;
	}

	@AfterEach
	void close() throws Exception
	{
		TestClient.OnFx(() -> { PopupManager.CloseAll(); return null; });
	}

	/** Opens the licence window and returns it with its text. **/
	private Stage open() throws Exception
	{
		TestClient.OnFx(() -> {
			new LicenseWindow(new StageCallback()
			{
				@Override
				public void onWindowShown(BaseStageWindow Window)
				{
				}

				@Override
				public void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response)
				{
					response = Response;
				}
			}).Show();
			return null;
		});
		return StandIns.Popup("License Contoso Client");
	}

	private static String text(final Stage Window)
	{
		return StandIns.Text(Window.getScene().getRoot());
	}

	@Test
	void theTrialStartsWhenFirstAskedAndCountsDown() throws Exception
	{
		trialStart.SetValue(0l);
		Stage window = open();
		assertTrue(text(window).contains("You have 30 days left of the 30 day trial period"));
		assertTrue(System.currentTimeMillis() - trialStart.GetValue() < 60000);
		StandIns.Press(window, "Trial");

		trialStart.SetValue(System.currentTimeMillis() - 29 * DAY - DAY / 2);
		window = open();
		assertTrue(text(window).contains("You have 1 days left of the 30 day trial period"));
		StandIns.Press(window, "Trial");
		assertEquals(StageCallback.STAGE_RESPONSE.NEGATIVE, response);
	}

	@Test
	void anExpiredTrialOffersOnlyExit() throws Exception
	{
		trialStart.SetValue(System.currentTimeMillis() - 30 * DAY);
		final Stage window = open();
		assertTrue(text(window).contains("The trial has expired."));
		StandIns.Press(window, "Exit");
		assertEquals(StageCallback.STAGE_RESPONSE.NEGATIVE, response);
	}

	@Test
	void theLicensingServerRefuses() throws Exception
	{
		trialStart.SetValue(System.currentTimeMillis());
		try (StandIns.Server server = new StandIns.Server("LicenseServer"))
		{
			ConfigManager.GetSharedConfig().LicenseURL.SetValue(server.Url("check"));
			final Stage window = open();
			TestClient.OnFx(() -> { StandIns.Lookup(window.getScene().getRoot(), TextField.class, null).setText("ABCD 1234"); return null; });
			StandIns.Press(window, "License");

			StandIns.Press(StandIns.Popup("403: Refused by the stand-in licensing server"), "Close");
			StandIns.Await("the request", () -> server.Requests.equals(List.of("GET /check?license=ABCD_1234")));
			assertTrue(window.isShowing());
			StandIns.Press(window, "Trial");
			assertEquals(StageCallback.STAGE_RESPONSE.NEGATIVE, response);
		}
	}
}
