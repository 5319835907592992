/*
 * Drives the Settings window through the running client and checks two things: saved options take
 * effect on the main window and reach fsiclient.shared.cfg, and edits made to that file on disk
 * are picked up. The @Order(1) and @Order(2) tests run first and in that order, because the second
 * one waits on the first one's save. Controls are filled on the FX thread through ButtonsTest, and
 * results are polled with ButtonsTest.Until because they arrive asynchronously. Every test shares
 * one client and one shared config, so values left by one test are where the next one starts.
 */
package com.gartalin.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.gartalin.client.Main;
import com.gartalin.client.TestClient;
import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.window.ButtonsTest;
import com.gartalin.client.window.WindowController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The Settings window applies its options and keeps them in fsiclient.shared.cfg, which is read
 * again when it is edited while the program runs.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsTest
{
	private static final File SHARED = new File("fsiclient.shared.cfg");

	@BeforeAll
	static void start() throws Exception
	{
		// One client serves every test in the class, and the windows it has open are closed before
		// the first test opens Settings.
		TestClient.Start();
		ButtonsTest.CloseWindows();
	}

	/** First, before an edit of the file is still being read. **/
	@Test
	@Order(1)
	void saveAppliesEachOptionAndKeepsItInTheSharedFile() throws Exception
	{
		final WindowController controller = Main.getWindowController();
		final SharedConfigFile shared = ConfigManager.GetSharedConfig();
		// These are the file tags of the five boxes and the width set below.
		final String[] tags = { "images-on-left", "leave-img-pane-open", "ctrl-c-quits", "capture-console-only", "auto-open-images", "image-pane-width" };
		final String before = Files.readString(SHARED.toPath());
		Settings(Map.of("Images on Left Hand Side", true, "Leave Image Pane Open", true, "Ctrl-C Always Force Quits", true,
				"Capture Console Only", true, "Images Automatically Display", false), "25");

		// Ticking Images on Left puts the image pane first in the split pane, and Leave Image Pane
		// Open keeps it visible. A width of 25 sizes the pane to a quarter of the stage width, for
		// example 300 for a stage 1200 wide.
		ButtonsTest.Until(() -> controller.MainSplitPane.getItems().indexOf(controller.Image_Pane) == 0 && controller.Image_Pane.isVisible()
				&& controller.Image_Pane.getPrefWidth() == Main.Stage.getWidth() / 4);
		// With Ctrl-C Always Force Quits ticked, the generic copy item is expected to show Shift +
		// Ctrl + C.
		assertEquals("Shift + Ctrl + C", controller.Edit_Copy_Generic.getTooltip().getText());
		assertEquals(true, shared.CaptureConsoleOnly.GetValue() && !shared.AutoShowImages.GetValue());
		ButtonsTest.Until(() -> {
			final String after = Files.readString(SHARED.toPath());
			// Passes only when each of the six tags holds text different from what it held before
			// Save; any tag whose text is unchanged keeps the wait going.
			return Arrays.stream(tags).noneMatch(tag -> Saved(before, tag).equals(Saved(after, tag)));
		});
	}

	/** The text the file holds for the setting. **/
	private static String Saved(final String File, final String Tag)
	{
		// Finds the first element whose name starts with the tag and captures its text up to the
		// next '<'. For <image-pane-width encrypted="false">25</…> it gives 25, and no match gives
		// an empty string.
		final Matcher saved = Pattern.compile("<" + Tag + "[^>]*>([^<]*)<").matcher(File);
		return saved.find() ? saved.group(1) : "";
	}

	@Test
	void editedSharedFileIsReadAgainAfterASave() throws Exception
	{
		final WindowController controller = Main.getWindowController();
		Settings(Map.of("Images on Left Hand Side", true, "Leave Image Pane Open", true), "30");
		ButtonsTest.Until(() -> controller.MainSplitPane.getItems().indexOf(controller.Image_Pane) == 0);
		// Lets the save's own write of the file finish, so that write does not replace the edit
		// below.
		Thread.sleep(2000);

		// Setting images-on-left to false in the file alone must move the image pane back to index
		// 1, which shows the running client read the file again.
		TestClient.EditSharedConfig("general", "images-on-left", "encrypted=\"false\"", "false");

		ButtonsTest.Until(() -> controller.MainSplitPane.getItems().indexOf(controller.Image_Pane) == 1);
	}

	/** The file's older date loses to a value just set, and the program's own write is not read back over it. **/
	@Test
	@Order(2)
	void aValueJustSetIsNotLostToTheFile() throws Exception
	{
		final SharedConfigFile shared = ConfigManager.GetSharedConfig();
		// Yesterday's date as yyyyMMdd with a fixed suffix, so the file's value carries a date
		// older than the value set below.
		final String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000l)) + "1000";
		// The first test's Save may still be updating the file, which would write over this edit.
		Thread.sleep(2000);
		TestClient.EditSharedConfig("general", "image-pane-width", "date=\"" + yesterday + "\" encrypted=\"false\"", "20");
		// The file edit is read in first, so the value is 20 before the program sets a newer one.
		ButtonsTest.Until(() -> shared.ImagePaneWidth.GetValue() == 20);
		shared.ImagePaneWidth.SetValue(35);
		// The program rewrites the file with the newer value, which drops the old date, and the
		// value must still be 35 afterwards.
		ButtonsTest.Until(() -> !Files.readString(SHARED.toPath()).contains(yesterday));
		assertEquals(35, shared.ImagePaneWidth.GetValue());
		// The watcher may still be on the edit's later events.
		Thread.sleep(1500);

		// The program's own write of 35 must not be read back over the 15 that is set while file
		// watching is paused, even once watching resumes.
		shared.WriteToFile(true);
		shared.StopUpdatingOnChanges();
		shared.ImagePaneWidth.SetValue(15);
		Thread.sleep(1500);
		shared.StartUpdatingOnChanges();
		assertEquals(15, shared.ImagePaneWidth.GetValue());
	}

	@Test
	void changeFontPicksTheConsoleFont() throws Exception
	{
		ButtonsTest.Fx(() -> Main.getWindowController().Settings.fire());
		final Stage settings = ButtonsTest.Stage("Settings");
		ButtonsTest.Fire(settings, "Change Font");
		final Stage picker = ButtonsTest.Stage("Please Select a Font");
		final String font = TestClient.OnFx(() -> {
			final ComboBox<String> fonts = ButtonsTest.Find(picker, ".combo-box", ComboBox.class);
			// Picks the first listed font, or the second when the first is already shown, so the
			// choice always differs from the combo's current value. For example, with items [A, B]
			// and A shown, it picks B.
			fonts.setValue(fonts.getItems().get(fonts.getItems().get(0).equals(fonts.getValue()) ? 1 : 0));
			return fonts.getValue();
		});
		// Checked before Accept, so the later wait shows that the console font really changed.
		assertNotEquals(font, CanvasManager.GetFont().GetFontName());

		ButtonsTest.Fire(picker, "Accept");
		ButtonsTest.Fire(settings, "Save");

		assertEquals(font, ConfigManager.GetSharedConfig().SelectedFont.GetValue());
		ButtonsTest.Until(() -> font.equals(CanvasManager.GetFont().GetFontName()));
	}

	/** Opens the Settings window, ticks the boxes as given, types the width and saves. **/
	private static void Settings(final Map<String, Boolean> Boxes, final String Width) throws Exception
	{
		ButtonsTest.Fx(() -> Main.getWindowController().Settings.fire());
		final Stage settings = ButtonsTest.Stage("Settings");
		ButtonsTest.Fx(() -> {
			// Only boxes whose label is a key are set, and the rest keep their state, so choices
			// made by earlier tests stay in effect.
			for (Node node : settings.getScene().getRoot().lookupAll(".check-box"))
				if (Boxes.containsKey(((CheckBox) node).getText()))
					((CheckBox) node).setSelected(Boxes.get(((CheckBox) node).getText()));
			ButtonsTest.Find(settings, ".text-field", TextField.class).setText(Width);
		});
		ButtonsTest.Fire(settings, "Save");
	}
}
